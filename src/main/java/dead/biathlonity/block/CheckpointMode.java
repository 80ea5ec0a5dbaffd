package dead.biathlonity.block;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * The role of a checkpoint block. The declaration order is the wrench cycle order and the order
 * splits are listed in.
 */
public enum CheckpointMode implements class_3542 {
    /**
     * Reordering these constants changes the wrench cycle and the split order. Renaming one
     * changes a block state value and a config id.
     */
    START,
    LEG1,
    LEG2,
    BEFORE_SHOOTING,
    AFTER_SHOOTING,
    FINISH,
    PREVIEW,
    HANDOVER,
    PENALTY_ENTER,
    PENALTY_OUT,
    LEAVE_SHOOTING;

    /** Lower-case name, e.g. "leg1"; it is the block state value and the config id. */
    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Next mode for the wrench, wrapping from the last back to the first. */
    public CheckpointMode next() {
        CheckpointMode[] modes = values();
        // For example, LEAVE_SHOOTING has ordinal 10, and (10 + 1) % 11 = 0 gives START.
        return modes[(ordinal() + 1) % modes.length];
    }

    /** The inverse of {@link #next()}. */
    public CheckpointMode previous() {
        CheckpointMode[] modes = values();
        // Adding the length before subtracting keeps the index non-negative: START gives (0 + 10)
        // % 11 = 10, which is LEAVE_SHOOTING.
        return modes[(ordinal() + modes.length - 1) % modes.length];
    }

    /**
     * Whether the relay highlight may be bound to this mode. Only modes that reach
     * RelayManager.onCheckpoint qualify: the timer handles the others before that call.
     */
    public boolean isHighlightTrigger() {
        return this == LEG1 || this == LEG2 || this == BEFORE_SHOOTING || this == LEAVE_SHOOTING;
    }

    public static CheckpointMode byId(String id) {
        // Returns null on null or unknown ids, like RelayHandoverMode.byId; callers pick the fallback.
        if (id == null) return null;
        for (CheckpointMode mode : values()) {
            // The match ignores case and surrounding spaces, so " LEG1 " finds LEG1.
            if (mode.method_15434().equalsIgnoreCase(id.trim())) {
                return mode;
            }
        }
        return null;
    }
}
