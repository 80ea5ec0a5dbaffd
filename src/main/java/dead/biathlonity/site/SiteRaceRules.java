/*
 * Holds the race format the site sends and clamps each numeric field into a fixed range in the
 * compact constructor, so fromJson and DEFAULT both yield normalized values. fromJson maps a null
 * object to DEFAULT and passes the same fallback values DEFAULT uses for absent keys.
 */
package dead.biathlonity.site;

import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Правила гонки с сайта: круги, огневые рубежи, старт, режим штрафа.
 */
public record SiteRaceRules(
        int laps,
        int shootingStages,
        String shootingPositions,
        String startMode,
        String penaltyMode,
        long penaltyMs,
        int targetUnits,
        boolean extraRounds,
        int extraRoundsCount,
        int relayLegs
) {
    public static final SiteRaceRules DEFAULT =
            new SiteRaceRules(0, 0, "PS", "INDIVIDUAL", "LOOP", 0L, 5, false, 0, 1);

    public SiteRaceRules {
        // Приводим значения к допустимым диапазонам и верхнему регистру.
        laps = Math.max(0, Math.min(SiteEventMapper.MAX_LAP, laps));
        // Shooting stages share the SiteEventMapper.MAX_LAP bound with laps; negative counts
        // become 0.
        shootingStages = Math.max(0, Math.min(SiteEventMapper.MAX_LAP, shootingStages));
        // Null shooting positions become an empty string, not the PS default used by fromJson.
        shootingPositions = shootingPositions == null ? "" : shootingPositions.toUpperCase(java.util.Locale.ROOT);
        startMode = startMode == null ? "INDIVIDUAL" : startMode.toUpperCase(java.util.Locale.ROOT);
        penaltyMode = penaltyMode == null ? "LOOP" : penaltyMode.toUpperCase(java.util.Locale.ROOT);
        penaltyMs = Math.max(0L, penaltyMs);
        // Target units stay within 1..10, e.g. 0 becomes 1 and 12 becomes 10; the extra rounds
        // count stays within 0..10, and relay legs never drop below 1.
        targetUnits = Math.max(1, Math.min(10, targetUnits));
        extraRoundsCount = Math.max(0, Math.min(10, extraRoundsCount));
        relayLegs = Math.max(1, relayLegs);
    }

    static SiteRaceRules fromJson(JsonObject object) {
        if (object == null) {
            return DEFAULT;
        }
        return new SiteRaceRules(
                SiteJson.intValue(object, "laps", 0),
                SiteJson.intValue(object, "shootingStages", 0),
                SiteJson.stringValue(object, "shootingPositions", "PS"),
                SiteJson.stringValue(object, "startMode", "INDIVIDUAL"),
                SiteJson.stringValue(object, "penaltyMode", "LOOP"),
                SiteJson.longValue(object, "penaltyMs", 0L),
                SiteJson.intValue(object, "targetUnits", 5),
                SiteJson.booleanValue(object, "extraRounds", false),
                SiteJson.intValue(object, "extraRoundsCount", 0),
                SiteJson.intValue(object, "relayLegs", 1));
    }
}
