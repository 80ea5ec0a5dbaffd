/*
 * Holds one relay team entry with its legs as read from site JSON. The compact constructor turns
 * null text into empty strings, upper-cases a non-blank status, clamps a negative rule penalty to
 * zero and freezes the leg list, so fromJson can pass parsed values as they come. fromJson skips
 * non-object items and legs that SiteRelayLeg.fromJson rejects, and leg finds a leg by its number.
 */
package dead.biathlonity.site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public record SiteRelayEntry(String id, String teamId, String name, String country,
                             String status, Integer place, Long totalTimeMs,
                             long rulePenaltyMs, Long resultTimeMs, List<SiteRelayLeg> legs) {
    public SiteRelayEntry {
        id = id == null ? "" : id;
        teamId = teamId == null ? "" : teamId;
        name = name == null ? "" : name;
        country = country == null ? "" : country;
        // Upper-cases without trimming, so "dnf" becomes "DNF" and a blank status becomes an empty
        // string.
        status = status == null || status.isBlank() ? "" : status.toUpperCase(java.util.Locale.ROOT);
        // A penalty of -500 is stored as 0, so sums with it never shrink a time.
        rulePenaltyMs = Math.max(0L, rulePenaltyMs);
        legs = legs == null ? List.of() : List.copyOf(legs);
    }

    static SiteRelayEntry fromJson(JsonObject json) {
        List<SiteRelayLeg> legs = new ArrayList<>();
        JsonArray array = SiteJson.arrayValue(json, "legs");
        if (array != null) for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            SiteRelayLeg leg = SiteRelayLeg.fromJson(element.getAsJsonObject());
            if (leg != null) legs.add(leg);
        }
        return new SiteRelayEntry(
                SiteJson.stringValue(json, "id", ""), SiteJson.stringValue(json, "teamId", ""),
                SiteJson.stringValue(json, "name", ""), SiteJson.stringValue(json, "country", ""),
                SiteJson.stringValue(json, "status", ""), SiteJson.nullableInt(json, "place"),
                SiteJson.nullableLong(json, "totalTimeMs"), SiteJson.longValue(json, "rulePenaltyMs", 0L),
                SiteJson.nullableLong(json, "resultTimeMs"), legs);
    }

    /**
     * Linear scan in list order; legs are neither sorted nor deduplicated, so with two legs
     * numbered 2 the first one wins, and a missing number gives null.
     */
    public SiteRelayLeg leg(int number) {
        for (SiteRelayLeg leg : legs) if (leg.leg() == number) return leg;
        return null;
    }

}
