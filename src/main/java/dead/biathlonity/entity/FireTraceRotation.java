/*
 * Converts a facing into yaw and pitch angles in degrees, giving four facings quarter-turn yaws
 * and two facings a pitch of -90 or 90.
 */
package dead.biathlonity.entity;

import net.minecraft.class_2350;

public final class FireTraceRotation {
    private FireTraceRotation() {
    }

    public static float yawFor(class_2350 facing) {
        return switch (facing) {
            case field_11035 -> 0.0F;
            case field_11039 -> 90.0F;
            case field_11043 -> 180.0F;
            case field_11034 -> 270.0F;
            // Any other facing, including the two that get a nonzero pitch, gets yaw 0.
            default -> 0.0F;
        };
    }

    public static float pitchFor(class_2350 facing) {
        if (facing == class_2350.field_11036) {
            return -90.0F;
        } else if (facing == class_2350.field_11033) {
            return 90.0F;
        } else return 0.0F;
    }
}
