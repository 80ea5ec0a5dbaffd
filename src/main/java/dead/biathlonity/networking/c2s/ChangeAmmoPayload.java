/*
 * Defines a message record holding two ints, slot and delta, under a fixed identifier in the
 * biathlonity namespace. Its codec writes slot first and delta second with the same int field
 * codec, then rebuilds the record through the canonical constructor.
 */
package dead.biathlonity.networking.c2s;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ChangeAmmoPayload(int slot, int delta) implements class_8710 {
    public static final class_8710.class_9154<ChangeAmmoPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "change_ammo"));
    public static final class_9139<class_2540, ChangeAmmoPayload> CODEC =
            class_9139.method_56435(
                    class_9135.field_48550,
                    ChangeAmmoPayload::slot,
                    class_9135.field_48550,
                    ChangeAmmoPayload::delta,
                    ChangeAmmoPayload::new);

    /**
     * Returns the static ID, so every message of this type reports the same identifier instance.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
