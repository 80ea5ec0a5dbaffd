/*
 * Turns local timing callbacks (checkpoints, scheduled starts, relay handovers, leg and team
 * results) into typed JSON events that SiteRaceController queues, and does so only while a site
 * race is active. Before sending, each participant path resolves a site UUID, either from a stored
 * relay identity or by matching the local UUID and name against the race snapshot and its session.
 * Two static sets hold per-race state: starts already sent and participants already warned about.
 * onRaceStart and onReset clear both sets. Elapsed times are clamped at zero and turned into
 * absolute times using the participant's local start.
 */
package dead.biathlonity.site;

import com.google.gson.JsonObject;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.timing.ManualTimingParticipant;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Translates local timing callbacks into outbound site events while a site race is active
 * and the participant can be matched to a site participant.
 */
public final class SiteTimingReporter {
    /**
     * Local UUIDs whose START checkpoint has already been handled this race; shouldCorrectStart
     * reads it and onCheckpoint fills it, so a start is corrected at most once per race.
     */
    private static final Set<UUID> START_CORRECTED = new HashSet<>();
    /**
     * One set serves both skip warnings in siteUuid, so a participant gets at most one of them per
     * race, whichever happens first.
     */
    private static final Set<UUID> UNLINKED_WARNED = new HashSet<>();

    private SiteTimingReporter() {}

    public static boolean isActive() {
        return SiteRaceController.isActive();
    }

    /**
     * True only for non-relay participants without laps whose start has not been corrected
     * yet in this race, and only when the active rules use an INDIVIDUAL start.
     */
    public static boolean shouldCorrectStart(ManualTimingParticipant p) {
        // A participant with even one recorded lap is past its start, so a correction would
        // overwrite real progress.
        if (p == null || !p.getLaps().isEmpty() || !isActive()) {
            return false;
        }
        if (START_CORRECTED.contains(p.getUuid())) {
            return false;
        }
        if (p.isRelay()) {
            return false;
        }
        // With no active rules the result is false, and the comparison ignores case, so
        // "individual" also matches.
        return SiteRaceController.activeRules()
            .map(r -> "INDIVIDUAL".equalsIgnoreCase(r.startMode()))
            .orElse(false);
    }

    /**
     * lapBefore is the lap the participant was on before this checkpoint was applied.
     */
    public static void onCheckpoint(ManualTimingParticipant p, CheckpointMode mode, int lapBefore,
            long elapsedMs, long nowMs) {
        if (p == null || mode == null || !isActive()) {
            return;
        }
        SiteRaceSnapshot ctx = SiteRaceController.current();
        if (ctx == null) {
            return;
        }

        if (mode == CheckpointMode.START) {
            // Relay participants never send a start from a START checkpoint; the method returns
            // without touching START_CORRECTED.
            if (p.isRelay()) {
                return;
            }
            // add returns false when the UUID is already present, so only the first START per race
            // sends. The UUID is recorded even if the identity lookup below fails, so a later
            // START does not retry.
            if (START_CORRECTED.add(p.getUuid())) {
                UUID siteUuid = siteUuid(p, ctx);
                if (siteUuid != null) {
                    // A negative elapsed such as -200 becomes 0, so the reported time equals the
                    // local start time.
                    long e0 = clamp(elapsedMs);
                    send("participant_started", SiteEventMapper.participantStarted(
                        siteUuid, p.getLeg(), p.getRelayEntryId(), atMs(p, e0), ctx.sessionId()));
                }
            }
            return;
        }

        UUID siteUuid = siteUuid(p, ctx);
        if (siteUuid == null) {
            return;
        }
        // FINISH sends its split before participant_finished, and LEAVE_SHOOTING sends the
        // shooting stage before its split, so the site receives them in that order.
        switch (mode) {
            case FINISH -> {
                sendSplit(p, siteUuid, mode, lapBefore, elapsedMs);
                long e = clamp(elapsedMs);
                send("participant_finished", SiteEventMapper.participantFinished(
                    siteUuid, p.getLeg(), p.getRelayEntryId(), atMs(p, e), e));
            }
            case LEG1, LEG2, BEFORE_SHOOTING -> sendSplit(p, siteUuid, mode, lapBefore, elapsedMs);
            case LEAVE_SHOOTING -> {
                sendShooting(p, siteUuid, ctx, lapBefore, elapsedMs);
                sendSplit(p, siteUuid, mode, lapBefore, elapsedMs);
            }
            default -> {
                // START handled above.
            }
        }
    }

    /**
     * The caller's startMs is sent as given and START_CORRECTED is left alone, so a later START
     * checkpoint can still send its own participant_started.
     */
    public static void reportScheduledStart(ManualTimingParticipant p, long startMs) {
        if (p == null || !isActive()) {
            return;
        }
        SiteRaceSnapshot ctx = SiteRaceController.current();
        if (ctx == null) {
            return;
        }
        UUID siteUuid = siteUuid(p, ctx);
        if (siteUuid == null) {
            return;
        }
        send("participant_started", SiteEventMapper.participantStarted(
            siteUuid, p.getLeg(), p.getRelayEntryId(), startMs, ctx.sessionId()));
    }

    /** Relay handover: the outgoing leg is closed on site at the handover moment. */
    public static void reportHandover(ManualTimingParticipant outgoing, long nowMs) {
        if (outgoing == null || !isActive()) {
            return;
        }
        SiteRaceSnapshot ctx = SiteRaceController.current();
        if (ctx == null) {
            return;
        }
        UUID siteUuid = siteUuid(outgoing, ctx);
        // A negative start time means the leg has no local start, so no elapsed time can be
        // derived and nothing is sent.
        if (siteUuid == null || outgoing.getStartMs() < 0) {
            return;
        }
        // Example: start 10000 and now 95000 give e = 85000. The lap is at least 1, so lap 0 is
        // reported as lap 1.
        long e = clamp(nowMs - outgoing.getStartMs());
        int lap = Math.max(1, outgoing.getLapNumber());
        send("split", SiteEventMapper.split(
            siteUuid, lap, outgoing.getLeg(), outgoing.getRelayEntryId(),
            CheckpointMode.HANDOVER, nowMs, e));
        send("participant_finished", SiteEventMapper.participantFinished(
            siteUuid, outgoing.getLeg(), outgoing.getRelayEntryId(), nowMs, e));
    }

    /** Relay handover by site identity, without a local participant. */
    public static void reportHandover(UUID siteUuid, String relayEntryId, int leg, int lap,
            long startMs, long nowMs) {
        // Same two events as the overload above, built from explicit values; a negative startMs
        // sends nothing.
        if (!isActive() || siteUuid == null || startMs < 0) {
            return;
        }
        long e = clamp(nowMs - startMs);
        send("split", SiteEventMapper.split(
            siteUuid, Math.max(1, lap), leg, relayEntryId,
            CheckpointMode.HANDOVER, nowMs, e));
        send("participant_finished", SiteEventMapper.participantFinished(
            siteUuid, leg, relayEntryId, nowMs, e));
    }

    /** Reports the start of a relay leg by site identity. */
    public static void reportLegStart(UUID siteUuid, String relayEntryId, int leg, long atMs) {
        if (!isActive() || siteUuid == null) {
            return;
        }
        // The snapshot may be null here, unlike the other paths, which stop in that case; the
        // session id then falls back to an empty string.
        SiteRaceSnapshot ctx = SiteRaceController.current();
        send("participant_started", SiteEventMapper.participantStarted(
            siteUuid, leg, relayEntryId, atMs, ctx == null ? "" : ctx.sessionId()));
    }

    /**
     * Team events involve no identity lookup; only the active-race check gates them.
     */
    public static void reportTeamFinished(String relayEntryId, long atMs, long totalTimeMs) {
        if (!isActive()) {
            return;
        }
        send("team_finished", SiteEventMapper.teamFinished(relayEntryId, atMs, totalTimeMs));
    }

    /** Reports a relay team's final status. */
    public static void reportTeamStatus(String relayEntryId, String status, long atMs) {
        if (!isActive()) {
            return;
        }
        send("team_status", SiteEventMapper.teamStatus(relayEntryId, status, atMs));
    }

    /** Reports the status of a single relay leg. */
    public static void reportLegStatus(UUID siteUuid, String relayEntryId, int leg,
            String status, long atMs) {
        if (!isActive() || siteUuid == null) {
            return;
        }
        send("participant_status", SiteEventMapper.participantStatus(
            siteUuid, leg, relayEntryId, status, atMs));
    }

    /**
     * Clears both per-race sets before SiteRaceController.onLocalReset runs.
     */
    public static void onReset(MinecraftServer server) {
        START_CORRECTED.clear();
        UNLINKED_WARNED.clear();
        SiteRaceController.onLocalReset(server);
    }

    /** Resets the per-race start correction and warning state. */
    static void onRaceStart() {
        START_CORRECTED.clear();
        UNLINKED_WARNED.clear();
    }

    /**
     * lapBefore, the lap before this checkpoint was applied, is the lap the split is credited to.
     */
    private static void sendSplit(ManualTimingParticipant p, UUID siteUuid, CheckpointMode mode,
            int lapBefore, long elapsedMs) {
        // Out-of-range laps are logged and skipped rather than sent.
        if (!SiteEventMapper.isLapValid(lapBefore)) {
            Biathlonity.LOGGER.warn("Site split skipped for {} ({}): lap {} out of 1..{}",
                p.getName(), mode, lapBefore, SiteEventMapper.MAX_LAP);
            return;
        }
        long e = clamp(elapsedMs);
        send("split", SiteEventMapper.split(
            siteUuid, lapBefore, p.getLeg(), p.getRelayEntryId(), mode, atMs(p, e), e));
    }

    private static void sendShooting(ManualTimingParticipant p, UUID siteUuid,
            SiteRaceSnapshot ctx, int lapBefore, long elapsedMs) {
        SiteRaceRules rules = ctx.rules();
        // Example: with shootingStages 2, a LEAVE_SHOOTING on lapBefore 3 is logged and skipped.
        if (lapBefore > rules.shootingStages()) {
            Biathlonity.LOGGER.warn(
                "Site shooting_stage skipped for {}: lap {} > shootingStages {}",
                p.getName(), lapBefore, rules.shootingStages());
            return;
        }
        List<ManualTimingParticipant.Lap> laps = p.getLaps();
        // lapBefore is 1-based, so lap 1 reads laps.get(0). A missing lap or one without a shot is
        // skipped without a log entry.
        if (lapBefore < 1 || lapBefore > laps.size() || !laps.get(lapBefore - 1).hasShot()) {
            return;
        }
        JsonObject event = SiteEventMapper.shootingStage(siteUuid, p, rules, lapBefore, elapsedMs);
        // The mapper may return null, and then no shooting_stage event is queued.
        if (event != null) {
            send("shooting_stage", event);
        }
    }

    /**
     * Returns null when the participant cannot be placed in the selected session; callers then
     * send nothing.
     */
    private static UUID siteUuid(ManualTimingParticipant p, SiteRaceSnapshot ctx) {
        // Relay entries carry a stored site identity, so the name-based lookup is skipped.
        if (p.getRelaySiteUuid() != null) {
            return p.getRelaySiteUuid();
        }
        // The match uses both the local UUID and the name against the snapshot.
        SiteIdentity.Match match = SiteIdentity.match(p.getUuid(), p.getName(), ctx);
        if (!match.linked()) {
            if (UNLINKED_WARNED.add(p.getUuid())) {
                Biathlonity.LOGGER.warn("Site identity not found for {} ({}), site events are skipped",
                    p.getName(), p.getUuid());
            }
            return null;
        }
        // A linked identity still counts only if it belongs to the session the snapshot selects.
        if (!inSession(ctx, match.siteUuid())) {
            if (UNLINKED_WARNED.add(p.getUuid())) {
                Biathlonity.LOGGER.warn("{} is not in the selected site session, site events are skipped",
                    p.getName());
            }
            return null;
        }
        return match.siteUuid();
    }

    private static boolean inSession(SiteRaceSnapshot ctx, UUID siteUuid) {
        // Linear scan over the session's participants, comparing site UUIDs with equals.
        for (SiteParticipant sp : ctx.participantsForSession()) {
            if (sp.uuid().equals(siteUuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns an elapsed time into an absolute time: start 5000 and elapsed 1200 give 6200. A
     * negative start gives 0.
     */
    private static long atMs(ManualTimingParticipant p, long elapsedMs) {
        long startMs = p.getStartMs();
        if (startMs < 0) {
            return 0;
        }
        return Math.max(0, startMs + clamp(elapsedMs));
    }

    private static long clamp(long ms) {
        return Math.max(0, ms);
    }

    /**
     * Null payloads are dropped here, so no mapper result reaches the queue as null.
     */
    private static void send(String type, JsonObject payload) {
        if (payload != null) {
            SiteRaceController.enqueue(type, payload);
        }
    }
}
