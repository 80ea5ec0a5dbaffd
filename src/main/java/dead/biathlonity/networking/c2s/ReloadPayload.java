/*
 * Defines a message with no data that is identified only by its reload path. It has the same
 * layout as ExtraAmmoReloadPayload apart from that path.
 */
package dead.biathlonity.networking.c2s;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ReloadPayload() implements class_8710 {
    public static final class_8710.class_9154<ReloadPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "reload"));
    /**
     * The codec is built from a single instance because there are no components to read or write.
     */
    public static final class_9139<class_2540, ReloadPayload> CODEC =
            class_9139.method_56431(new ReloadPayload());

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
