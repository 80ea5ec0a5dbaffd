/*
 * Builds an immutable view of one race from a site JSON response. fromJson reads the race object,
 * its sessions, participants and relay entries, picks a session, indexes participants by UUID and
 * by lower-cased username, and marks the snapshot closed when the race state or the picked
 * session's status is FINISHED or CANCELLED. withSession re-derives the chosen session and closed
 * flag from the stored data without reading JSON again, keeping loadedAtMs. The lookup methods
 * read only these fields and match session and relay entry ids case-insensitively.
 */
package dead.biathlonity.site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * sessionId holds the chosen session's id, or an empty string when none was chosen; closed is
 * computed by fromJson and withSession, not by the constructor.
 */
public record SiteRaceSnapshot(String raceId, String code, String name, String type, String state,
                               SiteRaceRules rules, List<SiteSession> sessions, String sessionId,
                               Map<UUID, SiteParticipant> bySiteUuid, Map<String, SiteParticipant> byUsernameLower,
                               long loadedAtMs, boolean closed, List<SiteRelayEntry> relayEntries) {
    /**
     * Checked against the upper-cased type, so "relay" and "Relay" also count as relay races.
     */
    private static final Set<String> RELAY_TYPES = Set.of("RELAY", "MIXED_RELAY", "SINGLE_MIXED_RELAY");
    private static final Set<String> CLOSED_STATUSES = Set.of("FINISHED", "CANCELLED");

    /**
     * Stores unmodifiable copies so later changes to the caller's collections do not reach the
     * snapshot; sessions and both maps must be non-null because List.copyOf and Map.copyOf reject
     * null, while a null relayEntries becomes an empty list.
     */
    public SiteRaceSnapshot {
        sessions = List.copyOf(sessions);
        bySiteUuid = Map.copyOf(bySiteUuid);
        byUsernameLower = Map.copyOf(byUsernameLower);
        relayEntries = relayEntries == null ? List.of() : List.copyOf(relayEntries);
    }

    /**
     * Throws IllegalArgumentException when "race" is missing or not an object; preferredSessionId
     * may be null or blank, in which case pickSession falls back to its other rules.
     */
    public static SiteRaceSnapshot fromJson(JsonObject root, String preferredSessionId) {
        JsonElement raceElement = root.get("race");
        if (raceElement == null || !raceElement.isJsonObject())
            throw new IllegalArgumentException("В ответе сайта нет race");
        JsonObject race = raceElement.getAsJsonObject();
        List<SiteSession> sessions = new ArrayList<>();
        JsonArray sessionsJson = SiteJson.arrayValue(root, "sessions");
        if (sessionsJson != null)
            for (JsonElement element : sessionsJson)
                if (element.isJsonObject())
                    sessions.add(SiteSession.fromJson(element.getAsJsonObject()));
        SiteSession session = pickSession(sessions, preferredSessionId);
        // An empty list of sessions gives a null session and an empty sessionId, which
        // participantsForSession treats as "include everyone".
        String chosenSession = session == null ? "" : session.id();
        Map<UUID, SiteParticipant> byUuid = new LinkedHashMap<>();
        Map<String, SiteParticipant> byUsername = new LinkedHashMap<>();
        Set<String> ambiguous = new HashSet<>();
        JsonArray participantsJson = SiteJson.arrayValue(root, "participants");
        if (participantsJson != null)
            for (JsonElement element : participantsJson) {
                if (!element.isJsonObject()) continue;
                SiteParticipant participant = SiteParticipant.fromJson(element.getAsJsonObject());
                if (participant == null) continue;
                // A repeated UUID replaces the earlier participant in the UUID index.
                byUuid.put(participant.uuid(), participant);
                String username = participant.username().toLowerCase(Locale.ROOT);
                // putIfAbsent keeps the first holder of a name. For example, "Alex" and "alex"
                // both become "alex", so the second put returns the first participant, the name is
                // marked ambiguous and removed below, and participantByUsername("ALEX") then
                // returns null while both stay in bySiteUuid.
                if (byUsername.putIfAbsent(username, participant) != null) ambiguous.add(username);
            }
        // Ники, встреченные больше одного раза, не попадают в индекс по имени.
        ambiguous.forEach(byUsername::remove);
        List<SiteRelayEntry> relayEntries = new ArrayList<>();
        JsonObject relayJson = SiteJson.objectValue(root, "relay");
        JsonArray relayEntriesJson = SiteJson.arrayValue(relayJson, "entries");
        if (relayEntriesJson != null)
            for (JsonElement element : relayEntriesJson)
                if (element.isJsonObject()) relayEntries.add(SiteRelayEntry.fromJson(element.getAsJsonObject()));
        String raceState = SiteJson.stringValue(race, "state", "");
        // && binds tighter than ||, so the session status only matters when a session was picked.
        boolean closed = isClosedStatus(raceState) || session != null && isClosedStatus(session.status());
        return new SiteRaceSnapshot(
                SiteJson.stringValue(race, "id", ""), SiteJson.stringValue(race, "code", ""),
                SiteJson.stringValue(race, "name", ""), SiteJson.stringValue(race, "type", ""), raceState,
                SiteRaceRules.fromJson(race.get("rules") != null && race.get("rules").isJsonObject() ? race.getAsJsonObject("rules") : null),
                sessions, chosenSession, byUuid, byUsername, System.currentTimeMillis(), closed, relayEntries);
    }

    /**
     * Unlike fromJson, an unknown or blank id is not replaced by a fallback: the result has an
     * empty sessionId and its closed flag depends only on the race state.
     */
    public SiteRaceSnapshot withSession(String newSessionId) {
        SiteSession session = session(newSessionId);
        String chosen = session == null ? "" : session.id();
        boolean closed = isClosedStatus(state) || session != null && isClosedStatus(session.status());
        return new SiteRaceSnapshot(raceId, code, name, type, state, rules, sessions, chosen,
                bySiteUuid, byUsernameLower, loadedAtMs, closed, relayEntries);
    }

    public SiteSession selectedSession() {
        return session(sessionId);
    }

    public SiteSession session(String id) {
        if (id == null || id.isBlank()) return null;
        for (SiteSession session : sessions) if (session.id().equalsIgnoreCase(id)) return session;
        return null;
    }

    /** Участники выбранной сессии; участники без сессии включаются всегда. */
    public List<SiteParticipant> participantsForSession() {
        List<SiteParticipant> result = new ArrayList<>();
        for (SiteParticipant participant : bySiteUuid.values()) {
            if (sessionId.isEmpty() || participant.sessionId() == null || participant.sessionId().isEmpty()
                    || participant.sessionId().equalsIgnoreCase(sessionId)) result.add(participant);
        }
        // Orders by bib ascending with missing bibs last, then by username ignoring case, so two
        // unnumbered participants "bob" and "Alice" come out as Alice, bob.
        result.sort(Comparator.comparing(SiteParticipant::bib, Comparator.nullsLast(Integer::compareTo))
                .thenComparing(SiteParticipant::username, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * Returns null for unknown names and for names shared by several participants, since those
     * were dropped from the index.
     */
    public SiteParticipant participantByUsername(String username) {
        if (username == null) return null;
        return byUsernameLower.get(username.toLowerCase(Locale.ROOT));
    }


    public boolean isRelay() {
        return RELAY_TYPES.contains(type.toUpperCase(Locale.ROOT));
    }

    public SiteRelayEntry relayEntry(String entryId) {
        if (entryId == null || entryId.isBlank()) return null;
        for (SiteRelayEntry entry : relayEntries) if (entry.id().equalsIgnoreCase(entryId)) return entry;
        return null;
    }

    /**
     * Null when either the entry or a leg with that number is missing.
     */
    public SiteRelayLeg relayLeg(String entryId, int leg) {
        SiteRelayEntry entry = relayEntry(entryId);
        return entry == null ? null : entry.leg(leg);
    }
    public boolean isDraft() {
        return "DRAFT".equalsIgnoreCase(state);
    }

    /**
     * Tries in order: the requested id, the first RUNNING session, the latest not-closed MAIN
     * session, the first not-closed session, then the first session of any status; null only for
     * an empty list. Example: MAIN sessions OPEN at 1000 and FINISHED at 2000 give the one at
     * 1000.
     */
    private static SiteSession pickSession(List<SiteSession> sessions, String requested) {
        if (requested != null && !requested.isBlank())
            for (SiteSession session : sessions) if (session.id().equalsIgnoreCase(requested)) return session;
        for (SiteSession session : sessions) if ("RUNNING".equalsIgnoreCase(session.status())) return session;
        // Среди незакрытых MAIN-сессий берём самую позднюю по startsAtMs.
        SiteSession selectedMain = null;
        for (SiteSession session : sessions)
            if ("MAIN".equalsIgnoreCase(session.kind()) && !isClosedStatus(session.status())
                    && (selectedMain == null || session.startsAtMs() > selectedMain.startsAtMs()))
                selectedMain = session;
        if (selectedMain != null) return selectedMain;
        for (SiteSession session : sessions) if (!isClosedStatus(session.status())) return session;
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    /**
     * Null-safe and case-insensitive, so "finished" counts as closed and null does not.
     */
    private static boolean isClosedStatus(String status) {
        return status != null && CLOSED_STATUSES.contains(status.toUpperCase(Locale.ROOT));
    }
}
