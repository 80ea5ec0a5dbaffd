/*
 * Defines a message with no data components, told apart from others only by its extra_ammo_reload
 * identifier.
 */
package dead.biathlonity.networking.c2s;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record ExtraAmmoReloadPayload() implements class_8710 {
    public static final class_8710.class_9154<ExtraAmmoReloadPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "extra_ammo_reload"));
    /**
     * The record has no components to encode, so the codec is built from one prebuilt instance
     * instead of from field codecs.
     */
    public static final class_9139<class_2540, ExtraAmmoReloadPayload> CODEC =
            class_9139.method_56431(new ExtraAmmoReloadPayload());

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
