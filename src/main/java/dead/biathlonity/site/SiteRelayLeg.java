/*
 * Represents one leg of a relay entry. fromJson reads the leg number, athlete UUID and name,
 * status and timing fields, and returns null for a missing or non-positive leg number so
 * SiteRelayEntry leaves that leg out. The constructor replaces a null username with an empty
 * string, upper-cases a non-blank status and clamps a negative rule penalty to zero; uuid stays
 * null when absent or malformed.
 */
package dead.biathlonity.site;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.UUID;

public record SiteRelayLeg(int leg, UUID uuid, String username, String status,
                           Long startAtMs, Long finishAtMs, Long totalTimeMs,
                           long rulePenaltyMs, Long resultTimeMs) {
    public SiteRelayLeg {
        username = username == null ? "" : username;
        status = status == null || status.isBlank() ? "" : status.toUpperCase(java.util.Locale.ROOT);
        rulePenaltyMs = Math.max(0L, rulePenaltyMs);
    }

    static SiteRelayLeg fromJson(JsonObject json) {
        int leg = SiteJson.intValue(json, "leg", 0);
        // A missing "leg" field defaults to 0 and is rejected here together with negative numbers.
        if (leg <= 0) return null;
        return new SiteRelayLeg(leg, parseUuid(SiteJson.stringValue(json, "uuid", "")),
                SiteJson.stringValue(json, "username", ""), SiteJson.stringValue(json, "status", ""),
                SiteJson.nullableLong(json, "startAtMs"), SiteJson.nullableLong(json, "finishAtMs"),
                SiteJson.nullableLong(json, "totalTimeMs"), SiteJson.longValue(json, "rulePenaltyMs", 0L),
                SiteJson.nullableLong(json, "resultTimeMs"));
    }

    /**
     * Returns null for blank or unparsable text instead of throwing, so one bad UUID does not stop
     * the whole snapshot from loading.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) return null;
        try { return UUID.fromString(value); } catch (IllegalArgumentException ignored) { return null; }
    }

}
