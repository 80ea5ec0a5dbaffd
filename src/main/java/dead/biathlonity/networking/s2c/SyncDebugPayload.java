/*
 * Defines a message holding a single boolean, swayEnabled, identified by the debug path and
 * encoded as one flag.
 */
package dead.biathlonity.networking.s2c;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncDebugPayload(boolean swayEnabled) implements class_8710 {
    public static final class_8710.class_9154<SyncDebugPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "debug"));
    /**
     * Built with the one-pair composer that the other single-field records here also use.
     */
    public static final class_9139<class_9129, SyncDebugPayload> CODEC =
            class_9139.method_56434(class_9135.field_48547, SyncDebugPayload::swayEnabled, SyncDebugPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
