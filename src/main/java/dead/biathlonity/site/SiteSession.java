/*
 * Describes one race session read from site JSON. fromJson supplies defaults and the compact
 * constructor normalizes the values: null text becomes empty, kind is upper-cased, a null or blank
 * status becomes OPEN, and intervalMs is clamped to the range 0 to 3,600,000 ms.
 */
package dead.biathlonity.site;

import com.google.gson.JsonObject;

import java.util.Locale;

public record SiteSession(String id, String name, String kind, long startsAtMs,
                          long endsAtMs, long intervalMs, String status) {
    public SiteSession {
        id = id == null ? "" : id;
        name = name == null ? "" : name;
        kind = kind == null ? "" : kind.toUpperCase(java.util.Locale.ROOT);
        status = status == null || status.isBlank() ? "OPEN" : status.toUpperCase(java.util.Locale.ROOT);
        // Limits the interval to one hour: 5,000,000 becomes 3,600,000 and -1 becomes 0.
        intervalMs = Math.max(0L, Math.min(3_600_000L, intervalMs));
    }

    static SiteSession fromJson(JsonObject json) {
        return new SiteSession(
                SiteJson.stringValue(json, "id", ""), SiteJson.stringValue(json, "name", ""),
                SiteJson.stringValue(json, "kind", ""), SiteJson.longValue(json, "startsAtMs", 0L),
                SiteJson.longValue(json, "endsAtMs", 0L), SiteJson.longValue(json, "intervalMs", 0L),
                SiteJson.stringValue(json, "status", "OPEN"));
    }

}
