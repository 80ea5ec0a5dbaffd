/*
 * Defines a message holding one boolean, isBiathlonMode, under the toggle_mode identifier. Its
 * codec encodes only that flag.
 */
package dead.biathlonity.networking.c2s;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ToggleBiathlonModePayload(boolean isBiathlonMode) implements class_8710 {
    public static final class_8710.class_9154<ToggleBiathlonModePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "toggle_mode"));
    /**
     * Uses the same boolean field codec as the other single-flag records, but is typed over
     * class_9129 rather than class_2540 as ZoomPayload is.
     */
    public static final class_9139<class_9129, ToggleBiathlonModePayload> CODEC =
            class_9139.method_56434(
                    class_9135.field_48547, ToggleBiathlonModePayload::isBiathlonMode, ToggleBiathlonModePayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
