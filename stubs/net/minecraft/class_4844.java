// Stand-in for Minecraft's Uuids (class_4844): the UUID packet codec (two longs).
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public final class class_4844 {
    public static final class_9139<ByteBuf, UUID> field_48453 = class_9139.of(
            (buf, uuid) -> buf.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private class_4844() {
    }
}
