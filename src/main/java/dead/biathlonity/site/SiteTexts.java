/*
 * Formats timestamps, durations and on/off labels for display. Timestamps use the system default
 * time zone and print a dash for zero or negative values; durations are truncated rather than
 * rounded, and negative durations print as zero. onOff and sourceLabel look up text by keys under
 * message.biathlonity, and sourceLabel builds its key by appending the given source.
 */
package dead.biathlonity.site;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.class_2561;

public final class SiteTexts {
    /**
     * Has no year, so dates from different years print the same.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM HH:mm");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private SiteTexts() {}

    public static String formatTime(long epochMs) {
        // Zero is treated as "not set", for example a session with startsAtMs of 0 prints "—".
        if (epochMs <= 0L) return "—";
        return Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()).format(TIME);
    }

    public static String formatDateTime(long epochMs) {
        if (epochMs <= 0L) return "—";
        return Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()).format(DATE_TIME);
    }

    public static String formatDuration(long durationMs) {
        // Drops everything below a tenth of a second: 125,678 ms gives 1256 tenths, so minutes 2,
        // seconds 125 % 60 = 5, tenths 6, printed as "2:05.6".
        long totalTenths = Math.max(0L, durationMs) / 100L;
        long minutes = totalTenths / 600L;
        long seconds = totalTenths / 10L % 60L;
        long tenths = totalTenths % 10L;
        return String.format(Locale.ROOT, "%d:%02d.%d", minutes, seconds, tenths);
    }

    /**
     * Same layout with milliseconds: 125,678 ms prints "2:05.678". Minutes never roll over into
     * hours, so 3,600,000 ms prints "60:00.000".
     */
    public static String formatResult(long durationMs) {
        long totalMs = Math.max(0L, durationMs);
        long minutes = totalMs / 60_000L;
        long seconds = totalMs / 1_000L % 60L;
        long millis = totalMs % 1_000L;
        return String.format(Locale.ROOT, "%d:%02d.%03d", minutes, seconds, millis);
    }

    public static String bibText(Integer bib) {
        return bib == null ? "—" : String.valueOf(bib);
    }

    public static String onOff(boolean value) {
        return net.minecraft.class_2561.method_43471(value ? "message.biathlonity.debug.on" : "message.biathlonity.debug.off").getString();
    }

    public static net.minecraft.class_2561 sourceLabel(String source) {
        return net.minecraft.class_2561.method_48321("message.biathlonity.site.source." + source, source);
    }
}
