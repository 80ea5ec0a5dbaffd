/*
 * Defines a message holding one boolean, isShiftHeld. A one-pair codec reads and writes that flag
 * and rebuilds the record from it.
 */
package dead.biathlonity.networking.c2s;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record RequestPoseChangePayload(boolean isShiftHeld) implements class_8710 {
    public static final class_8710.class_9154<RequestPoseChangePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "request_pose"));
    /**
     * The buffer type here is netty's plain ByteBuf, unlike the other records here, which name
     * class_2540 or class_9129.
     */
    public static final class_9139<ByteBuf, RequestPoseChangePayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48547, RequestPoseChangePayload::isShiftHeld, RequestPoseChangePayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
