/*
 * Turns one participant object from the site's start list into an immutable record, dropping
 * entries that have no parseable uuid or a blank username. The compact constructor normalizes
 * every instance, including those built by fromJson, so status is always non-blank upper case and
 * the text fields are never null; blockedFromStart relies on that upper-casing.
 */
package dead.biathlonity.site;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Участник гонки из стартового списка сайта.
 *
 * {@code startAtMs} — абсолютное стартовое время (epoch ms), вне окна ±30 суток
 * от текущего момента отбрасывается. {@code plannedStartOffsetMs} — плановое
 * смещение старта, не меньше нуля.
 *
 * {@code status} — статус сайта (REGISTERED/DNS/DNF/…), по умолчанию REGISTERED.
 * Терминальные статусы блокируют старт — см. {@link #blockedFromStart()}.
 */
public record SiteParticipant(
        UUID uuid,
        String username,
        String country,
        Integer bib,
        Long plannedStartOffsetMs,
        Long startAtMs,
        Long crossedStartAtMs,
        String sessionId,
        String status,
        String relayEntryId,
        int leg
) {
    /** Слот берёт стартовое время сайта в диапазоне ±30 суток. */
    private static final long START_AT_WINDOW_MS = 30L * 24 * 60 * 60 * 1000;

    public SiteParticipant {
        username = username == null ? "" : username;
        country = country == null ? "" : country;
        // Upper-casing here means a site value such as "dnf" still matches the terminal set in
        // blockedFromStart; null or blank becomes REGISTERED.
        status = status == null || status.isBlank() ? "REGISTERED" : status.toUpperCase(java.util.Locale.ROOT);
        relayEntryId = relayEntryId == null ? "" : relayEntryId;
        // Negative legs are clamped, e.g. -1 becomes 0.
        leg = Math.max(0, leg);
    }

    /** Терминальный статус с сайта — участник не может стартовать. */
    public boolean blockedFromStart() {
        return Set.of("FINISHED", "DNF", "DNS", "DSQ", "CANCELLED").contains(status);
    }

    /**
     * Returns null instead of throwing when the uuid fails to parse or the username is blank, so
     * callers must skip null results.
     */
    static SiteParticipant fromJson(JsonObject object) {
        UUID uuid;
        try {
            uuid = UUID.fromString(SiteJson.stringValue(object, "uuid", ""));
        } catch (IllegalArgumentException exception) {
            return null;
        }
        String username = SiteJson.stringValue(object, "username", "");
        if (username.isBlank()) {
            return null;
        }
        Integer bib = !object.has("bib") || object.get("bib").isJsonNull()
                ? null
                : SiteJson.intValue(object, "bib", 0);
        // A negative offset such as -500 is stored as 0; a missing key or a JSON null stays null
        // rather than 0.
        Long offset = !object.has("plannedStartOffsetMs") || object.get("plannedStartOffsetMs").isJsonNull()
                ? null
                : Math.max(0L, SiteJson.longValue(object, "plannedStartOffsetMs", 0L));
        Long startAtMs = !object.has("startAtMs") || object.get("startAtMs").isJsonNull()
                ? null
                : SiteJson.longValue(object, "startAtMs", 0L);
        // The window is 30 days, 2,592,000,000 ms, either side of the local clock at parse time; a
        // start 31 days away becomes null, as if the site had sent none.
        if (startAtMs != null) {
            long now = System.currentTimeMillis();
            if (startAtMs < now - START_AT_WINDOW_MS || startAtMs > now + START_AT_WINDOW_MS) {
                startAtMs = null;
            }
        }
        // Unlike startAtMs, this time is not checked against the window.
        Long crossedStartAtMs = !object.has("crossedStartAtMs") || object.get("crossedStartAtMs").isJsonNull()
                ? null
                : SiteJson.longValue(object, "crossedStartAtMs", 0L);
        String sessionId = !object.has("sessionId") || object.get("sessionId").isJsonNull()
                ? null
                : SiteJson.stringValue(object, "sessionId", "");
        return new SiteParticipant(uuid, username, SiteJson.stringValue(object, "country", ""), bib,
                offset, startAtMs, crossedStartAtMs, sessionId, SiteJson.stringValue(object, "status", "REGISTERED"),
                SiteJson.stringValue(object, "relayEntryId", ""), SiteJson.intValue(object, "leg", 0));
    }
}
