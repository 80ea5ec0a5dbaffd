// Stand-in for Minecraft's PacketCodecs (class_9135): the primitive and collection codecs this mod uses.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.function.IntFunction;

public final class class_9135 {
    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.of((buf, b) -> buf.writeBoolean(b), ByteBuf::readBoolean);
    /**
     * A negative int is widened to long before encoding, so it takes ten bytes where Minecraft's
     * VarInt takes five, and reading here has no five-byte cap.
     */
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.of((buf, i) -> writeVarLong(buf, i), buf -> (int) readVarLong(buf));
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.of((buf, l) -> writeVarLong(buf, l), class_9135::readVarLong);
    public static final class_9139<ByteBuf, Double> field_48553 = class_9139.of((buf, d) -> buf.writeDouble(d), ByteBuf::readDouble);
    /**
     * No length check here, unlike Minecraft's string codec, which rejects strings longer than
     * 32767 characters.
     */
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.of(
            (buf, s) -> {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                writeVarLong(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> buf.readCharSequence((int) readVarLong(buf), StandardCharsets.UTF_8).toString());

    private class_9135() {
    }

    private static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    private static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** A length-prefixed collection of values. */
    public static <B extends ByteBuf, V, C extends Collection<V>> class_9139<B, C> method_56376(
            IntFunction<C> factory, class_9139<? super B, V> element) {
        return class_9139.of(
                (buf, values) -> {
                    writeVarLong(buf, values.size());
                    values.forEach(v -> element.encode(buf, v));
                },
                buf -> {
                    int size = (int) readVarLong(buf);
                    C values = factory.apply(size);
                    for (int i = 0; i < size; i++) values.add(element.decode(buf));
                    return values;
                });
    }

    public static <B extends ByteBuf, V, C extends Collection<V>> class_9139.class_9140<B, V, C> method_56374(IntFunction<C> factory) {
        return codec -> method_56376(factory, codec);
    }
}
