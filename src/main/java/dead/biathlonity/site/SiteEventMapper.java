/*
 * Builds, from timing data, the JSON objects that the site receives as race events, with one
 * static method per event kind. Participant events start from base(), which returns null without a
 * UUID, and the participant builders then return null so callers can skip the event. Relay team
 * events are addressed by relayEntryId instead. Times and durations are clamped to zero or above.
 * shootingStage derives the stage, hits, misses and penalties from a participant's lap record and
 * the race rules.
 */
package dead.biathlonity.site;

import com.google.gson.JsonObject;

import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.timing.ManualTimingParticipant;

import java.util.List;
import java.util.UUID;

/**
 * Преобразование данных тайминга в события для сайта.
 * Все отметки времени и длительности ограничиваются снизу нулём.
 */
public final class SiteEventMapper {

    /**
     * Laps are numbered from 1; isLapValid accepts 1 through this value.
     */
    public static final int MAX_LAP = 50;
    /** Верхняя граница счётчиков (доп. патроны, штрафные круги) в событиях. */
    private static final int MAX_COUNT = 100;

    private SiteEventMapper() {
    }

    /** Допустимость номера круга. */
    public static boolean isLapValid(int lap) {
        return lap >= 1 && lap <= MAX_LAP;
    }

    public static JsonObject raceStarted(String sessionId, long atMs) {
        JsonObject m = new JsonObject();
        m.addProperty("atMs", Math.max(0, atMs));
        // sessionId добавляется только непустой.
        if (sessionId != null && !sessionId.isBlank()) {
            m.addProperty("sessionId", sessionId);
        }
        return m;
    }

    public static JsonObject raceFinished(long atMs) {
        JsonObject m = new JsonObject();
        m.addProperty("atMs", Math.max(0, atMs));
        return m;
    }

    /**
     * Завершение сессии заезда; null при пустом sessionId.
     */
    public static JsonObject sessionFinished(String sessionId, long atMs) {
        if (sessionId == null || sessionId.isBlank()) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("sessionId", sessionId);
        m.addProperty("atMs", Math.max(0, atMs));
        return m;
    }

    /** Старт участника; null без UUID. */
    public static JsonObject participantStarted(UUID site, int leg, String relay, long atMs, String sessionId) {
        JsonObject m = base(site);
        if (m == null) {
            return null;
        }
        addRelay(m, leg, relay);
        m.addProperty("atMs", Math.max(0, atMs));
        if (sessionId != null && !sessionId.isBlank()) {
            m.addProperty("sessionId", sessionId);
        }
        return m;
    }

    public static JsonObject split(UUID site, int lap, int leg, String relay, CheckpointMode type,
                                   long atMs, long elapsedMs) {
        JsonObject m = base(site);
        if (m == null) {
            return null;
        }
        m.addProperty("lap", lap);
        addRelay(m, leg, relay);
        // The checkpoint field is the mode's string from method_15434, and source is always AUTO
        // for the splits built here.
        m.addProperty("checkpoint", type.method_15434());
        m.addProperty("atMs", Math.max(0, atMs));
        m.addProperty("elapsedMs", Math.max(0, elapsedMs));
        m.addProperty("source", "AUTO");
        return m;
    }

    /**
     * Огневой рубеж на заданном круге.
     * null — круг не отстрелян, вне диапазона {@code shootingStages}
     * или у участника нет момента старта.
     */
    public static JsonObject shootingStage(UUID site, ManualTimingParticipant pt, SiteRaceRules rules,
                                           int lap, long exitElapsedMs) {
        // site is checked here, so the later base(site) call cannot return null. A lap above
        // rules.shootingStages() is rejected; for example, lap 3 with two stages returns null.
        if (site == null || pt == null || rules == null
                || !isLapValid(lap) || lap > rules.shootingStages()) {
            return null;
        }
        List<ManualTimingParticipant.Lap> laps = pt.getLaps();
        if (lap > laps.size()) {
            return null; // круг ещё не начат
        }
        // Laps are stored from index 0, so lap 1 is laps.get(0).
        ManualTimingParticipant.Lap l = laps.get(lap - 1);
        if (!l.hasShot()) {
            return null; // круг не отстрелян
        }
        long start = pt.getStartMs();
        if (start < 0) {
            return null; // нет момента старта
        }

        String positions = rules.shootingPositions();
        // The positions are used in a cycle, one per lap. With "PPSS", lap 3 reads index 2, which
        // is 'S', giving STANDING. With "PS", lap 3 wraps to index 0, giving PRONE. Any letter
        // other than S means PRONE, and an empty string gives SHOOTING.
        String stage = positions.isEmpty() ? "SHOOTING"
                : (positions.charAt((lap - 1) % positions.length()) == 'S' ? "STANDING" : "PRONE");
        int unit = rules.targetUnits();

        // Промахи ограничены числом мишеней, попадания — остаток.
        int misses = Math.max(0, Math.min(unit, l.getMisses()));
        // With 5 targets, 7 recorded misses become 5 misses with 0 hits, and -1 becomes 0 misses
        // with 5 hits.
        int hits = Math.max(0, unit - misses);
        int extras = Math.max(0, Math.min(MAX_COUNT, l.getExtraAmmo()));

        int penaltyLoops = 0;
        long penaltyMs = 0;
        // Only the exact string TIME selects time penalties. Any other value, including null,
        // counts penalty loops.
        if ("TIME".equals(rules.penaltyMode())) {
            // Штраф временем за каждый промах.
            penaltyMs = misses * rules.penaltyMs();
        } else {
            // Штрафные круги суммируются по группам.
            for (int group : l.getPenaltyGroups()) {
                // Negative groups count as zero, so [2, -1, 1] gives 3 loops, and the total is
                // capped at MAX_COUNT. In this mode penaltyMs stays 0, and in time mode
                // penaltyLoops stays 0.
                penaltyLoops += Math.max(0, group);
            }
            penaltyLoops = Math.min(MAX_COUNT, penaltyLoops);
        }

        JsonObject m = base(site);
        m.addProperty("lap", lap);
        addRelay(m, pt.getLeg(), pt.getRelayEntryId());
        m.addProperty("stage", stage);
        m.addProperty("targetUnit", unit);
        // Split values are offsets from the participant's start, so the absolute time adds
        // startMs. For example, a start of 1000 with a split of 45000 gives an entryMs of 46000.
        Long entry = l.getSplits().get(CheckpointMode.BEFORE_SHOOTING);
        if (entry != null) {
            // Время входа на рубеж пишется, только если есть сплит перед стрельбой.
            m.addProperty("entryMs", Math.max(0, start + Math.max(0, entry)));
        }
        // exitMs is always written. It uses the elapsed time the caller passes, not a stored
        // split.
        m.addProperty("exitMs", Math.max(0, start + Math.max(0, exitElapsedMs)));
        m.addProperty("hits", hits);
        m.addProperty("misses", misses);
        m.addProperty("extraRounds", extras);
        m.addProperty("penaltyLoops", penaltyLoops);
        m.addProperty("penaltyMs", penaltyMs);
        return m;
    }

    public static JsonObject participantFinished(UUID site, int leg, String relay, long atMs, long totalMs) {
        JsonObject m = base(site);
        if (m == null) {
            return null;
        }
        addRelay(m, leg, relay);
        m.addProperty("atMs", Math.max(0, atMs));
        m.addProperty("totalTimeMs", Math.max(0, totalMs));
        return m;
    }

    /** Финиш команды эстафеты. */
    public static JsonObject teamFinished(String relay, long atMs, long totalMs) {
        if (relay == null || relay.isBlank()) {
            return null; // без relayEntryId событие не адресовать
        }
        // Unlike participant events, no uuid field is added; relayEntryId alone identifies the
        // team.
        JsonObject m = new JsonObject();
        m.addProperty("relayEntryId", relay);
        m.addProperty("atMs", Math.max(0, atMs));
        m.addProperty("totalTimeMs", Math.max(0, totalMs));
        return m;
    }

    /** Статус команды эстафеты. */
    public static JsonObject teamStatus(String relay, String status, long atMs) {
        // Both the relay id and the status must be non-blank; otherwise the method returns null.
        if (relay == null || relay.isBlank() || status == null || status.isBlank()) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("relayEntryId", relay);
        m.addProperty("status", status);
        m.addProperty("atMs", Math.max(0, atMs));
        return m;
    }

    /** Статус участника без эстафеты. */
    public static JsonObject participantStatus(UUID site, String status, long atMs) {
        // With leg 0 and a null relay, addRelay writes leg 0 and no relayEntryId.
        return participantStatus(site, 0, null, status, atMs);
    }

    /** Статус участника; leg и relayEntryId адресуют этап эстафеты. */
    public static JsonObject participantStatus(UUID site, int leg, String relay, String status, long atMs) {
        JsonObject m = base(site);
        // A blank status drops the event even when the UUID is present.
        if (m == null || status == null || status.isBlank()) {
            return null;
        }
        addRelay(m, leg, relay);
        m.addProperty("status", status);
        m.addProperty("atMs", Math.max(0, atMs));
        return m;
    }

    private static JsonObject base(UUID site) {
        if (site == null) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("uuid", site.toString());
        return m;
    }

    /** Этап эстафеты; relayEntryId добавляется только непустой. */
    private static void addRelay(JsonObject m, int leg, String relay) {
        // leg is always written, clamped at zero, so events outside a relay send 0.
        m.addProperty("leg", Math.max(0, leg));
        if (relay != null && !relay.isBlank()) {
            m.addProperty("relayEntryId", relay);
        }
    }

}
