package dead.biathlonity.timing;

import dead.biathlonity.block.CheckpointMode;

import java.util.Locale;

import net.minecraft.class_2561;

/** Text forms of race times and checkpoint names. */
public final class TimingFormat {
    private TimingFormat() {
    }

    /**
     * {@code M:SS.t}, truncated to tenths; negatives print as zero. For example 83_456 ms gives
     * "1:23.4".
     */
    public static String formatTime(long ms) {
        // 83_456 ms is 834 tenths: 834 / 600 = 1 minute, 83 % 60 = 23 seconds, 4 tenths.
        long tenths = Math.max(0L, ms) / 100L;
        // Minutes never roll into hours: 3_600_000 ms prints "60:00.0". Locale.ROOT keeps ASCII
        // digits under any default locale.
        return String.format(Locale.ROOT, "%d:%02d.%d", tenths / 600L, tenths / 10L % 60L, tenths % 10L);
    }

    /** {@code M:SS.mmm}; for example 83_456 ms gives "1:23.456". */
    public static String formatTimeWithMillis(long ms) {
        long total = Math.max(0L, ms);
        return String.format(Locale.ROOT, "%d:%02d.%03d", total / 60_000L, total / 1_000L % 60L, total % 1_000L);
    }

    /**
     * Translated checkpoint name ({@code message.biathlonity.checkpoint.<id>}), falling back to the
     * id itself, e.g. "before shooting".
     */
    public static class_2561 displayName(CheckpointMode mode) {
        if (mode == null) {
            // A null mode shows "?" instead of throwing.
            return class_2561.method_43470("?");
        }
        String id = mode.method_15434();
        return class_2561.method_48321("message.biathlonity.checkpoint." + id, id.replace('_', ' '));
    }
}
