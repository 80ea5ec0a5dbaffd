/*
 * Defines a message carrying a single double, value, identified by the wind path.
 */
package dead.biathlonity.networking.s2c;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncWindPayload(double value) implements class_8710 {
    public static final class_8710.class_9154<SyncWindPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "wind"));
    /**
     * The only record here with a double component, which is paired with field_48553; no other
     * record uses that field codec.
     */
    public static final class_9139<class_9129, SyncWindPayload> CODEC =
            class_9139.method_56434(class_9135.field_48553, SyncWindPayload::value, SyncWindPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
