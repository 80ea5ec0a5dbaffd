/*
 * Runs relay races on top of the manual timer. It keeps one race's teams in static state and feeds
 * each team's RelayStateMachine with checkpoint, handover-zone, touch-click, disconnect and DNF
 * input. It turns the events the machine returns into timer starts and finishes, site reports,
 * chat messages, receiver effects and HUD updates. prepare or restore loads the teams; startLegOne
 * starts leg 1, and stop or clear discards everything. register hooks the server tick, which polls
 * armed runners for the handover checkpoint and resends HUDs every HUD_SYNC_TICKS ticks. Players
 * are tied to legs by bound UUID, by username or by the site identity resolved against the
 * snapshot held in context.
 */
package dead.biathlonity.relay;

import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.site.RaceObserverState;
import dead.biathlonity.site.SiteIdentity;
import dead.biathlonity.site.SiteRaceController;
import dead.biathlonity.site.SiteRaceRules;
import dead.biathlonity.site.SiteRaceSnapshot;
import dead.biathlonity.site.SiteTimingReporter;
import dead.biathlonity.timing.CheckpointScanner;
import dead.biathlonity.timing.ManualTimer;
import dead.biathlonity.timing.ManualTimingParticipant;
import dead.biathlonity.timing.TimingFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * All state is static and shared by every caller, and nothing here is synchronized.
 */
public final class RelayManager {
    /**
     * A fixed id lets applySlow skip a second add and lets clearEffects remove the modifier by id
     * alone.
     */
    private static final class_2960 TOUCH_SLOW_ID = class_2960.method_60655("biathlonity", "relay_touch_slow");
    private static final class_1322 TOUCH_SLOW =
            new class_1322(TOUCH_SLOW_ID, -0.50D, class_1322.class_1323.field_6331);
    /**
     * Number of server ticks between full HUD resends for every team.
     */
    private static final int HUD_SYNC_TICKS = 20;
    /**
     * Teams keyed by entry id. Insertion order matches the list given to prepare or restore, so
     * every scan below checks teams in that order. A duplicate entry id replaces the earlier team.
     */
    private static final Map<String, RelayTeam> TEAMS = new LinkedHashMap<>();
    /**
     * UUIDs of players that currently carry a relay glow or slow, mapped to their team.
     * clearEffects uses a successful removal here as the signal to undo the glow.
     */
    private static final Map<UUID, RelayTeam> GLOWING = new LinkedHashMap<>();
    /**
     * Set by prepare and restore; isActive also requires at least one loaded team.
     */
    private static boolean active;
    /**
     * Snapshot used for site identity matching and the shooting stage count. It is null when no
     * race is loaded.
     */
    private static SiteRaceSnapshot context;
    private static int hudTicks;

    private RelayManager() {
    }

    /**
     * Once registered, stopping the server runs stop, which clears HUDs, effects and relay timers.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(RelayManager::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> onDisconnect(handler.method_32311()));
        ServerLifecycleEvents.SERVER_STOPPING.register(RelayManager::stop);
    }

    public static boolean isActive() {
        return active && !TEAMS.isEmpty();
    }

    public static Collection<RelayTeam> teams() {
        return TEAMS.values();
    }

    /**
     * A participant counts as relay only when its relay entry id is non-null and not blank.
     */
    public static boolean isRelayParticipant(ManualTimingParticipant participant) {
        return participant != null && participant.getRelayEntryId() != null && !participant.getRelayEntryId().isBlank();
    }

    /**
     * A participant with no resolvable team counts as final. For example, with legCount 3, leg 3
     * gives true and leg 2 gives false.
     */
    public static boolean isFinalLeg(ManualTimingParticipant participant) {
        RelayTeam team = teamFor(participant);
        return team == null || participant.getLeg() >= team.legCount();
    }

    /**
     * Discards previously loaded teams through clear, then loads the new ones and pushes an
     * initial HUD to their online players. An empty list leaves the manager inactive.
     */
    public static void prepare(MinecraftServer server, SiteRaceSnapshot snapshot, List<RelayTeam> teams) {
        clear();
        context = snapshot;
        for (RelayTeam team : teams) {
            TEAMS.put(team.entryId(), team);
        }
        active = !TEAMS.isEmpty();
        if (server != null) {
            for (RelayTeam team : TEAMS.values()) {
                syncHud(server, team);
            }
        }
    }

    private static void tick(MinecraftServer server) {
        if (!isActive()) {
            return;
        }
        long now = System.currentTimeMillis();
        // The counter reaches 20 on the twentieth tick after a reset, so the full HUD resend
        // happens once per 20 ticks.
        boolean doSync = ++hudTicks >= HUD_SYNC_TICKS;
        if (doSync) {
            hudTicks = 0;
        }
        // Iterates over a copy so the loop is not disturbed if handling changes TEAMS.
        for (RelayTeam team : new ArrayList<>(TEAMS.values())) {
            if (doSync) {
                syncHud(server, team);
            }
            // Only a LEG_ARMED runner is checked. Standing in a HANDOVER checkpoint is detected
            // here on each tick, not only at a crossing.
            if (team.machine().state() != RelayStateMachine.State.LEG_ARMED) {
                continue;
            }
            RelayLegRun run = team.currentRun();
            class_3222 player = findPlayer(server, run);
            if (player == null) {
                continue;
            }
            ManualTimingParticipant participant = ManualTimer.getParticipant(player);
            if (participant == null || !CheckpointScanner.touchedCheckpoints(player).contains(CheckpointMode.HANDOVER)) {
                continue;
            }
            onHandover(server, participant, player, now);
        }
    }

    /**
     * Teams already done, or without a leg 1, are skipped. reportStart is true, so each leg's
     * scheduled start is reported at most once.
     */
    public static void startLegOne(MinecraftServer server, long startMs) {
        if (!isActive()) {
            return;
        }
        for (RelayTeam team : new ArrayList<>(TEAMS.values())) {
            if (team.machine().isDone()) {
                continue;
            }
            RelayLegRun run = team.legAt(1);
            if (run != null) {
                startRun(server, team, run, startMs, true);
            }
        }
    }

    public static void onCheckpoint(
            MinecraftServer server,
            ManualTimingParticipant participant,
            class_3222 player,
            CheckpointMode mode,
            int lapBefore,
            long now
    ) {
        // Checkpoints from a participant whose leg differs from the machine's current leg are
        // ignored, for example a runner who already handed over and crosses again.
        if (!isActive() || !isRelayParticipant(participant)) {
            return;
        }
        RelayTeam team = teamFor(participant);
        if (team == null || participant.getLeg() != team.machine().currentLeg()) {
            return;
        }
        switch (mode) {
            case LEG2 -> {
                // With zero shooting stages no leave-shooting crossing happens, so LEG2 triggers
                // the last-leave-shooting transition instead.
                if (shootingStages() <= 0) {
                    applyEvents(server, team, team.machine().onLastLeaveShooting(), now);
                }
            }
            case LEAVE_SHOOTING -> {
                // Fires only once the lap count before this crossing reaches the stage count. With
                // 2 stages, lapBefore 1 does nothing and lapBefore 2 calls onLastLeaveShooting.
                if (lapBefore >= shootingStages()) {
                    applyEvents(server, team, team.machine().onLastLeaveShooting(), now);
                }
            }
            case FINISH -> applyEvents(server, team, team.machine().onFinish(), now);
            default -> {
            }
        }
        // Checked after the switch, so the configured mode can trigger both its own case and the
        // highlight transition.
        if (mode == BiathlonConfig.getRelayHighlightAfter()) {
            applyEvents(server, team, team.machine().onHighlightCrossed(), now);
        }
    }

    /**
     * Returns false only for non-relay participants. A relay participant whose leg or team does
     * not match still returns true without changing the machine, and isActive is not checked here.
     */
    public static boolean onHandover(MinecraftServer server, ManualTimingParticipant participant, class_3222 player, long now) {
        if (!isRelayParticipant(participant)) {
            return false;
        }
        RelayTeam team = teamFor(participant);
        if (team == null || participant.getLeg() != team.machine().currentLeg()) {
            return true;
        }
        applyEvents(server, team, team.machine().onHandoverCrossed(), now);
        return true;
    }

    public static boolean tryHandoverClick(class_1657 clicker, class_1297 target) {
        // The click counts only when both sides are the same player type, the team uses TOUCH
        // mode, the clicker is the current runner, the machine is TOUCH_READY, and the target
        // matches the next leg. A true result means the click was consumed.
        if (!isActive() || !(clicker instanceof class_3222 runner) || !(target instanceof class_3222 receiver)) {
            return false;
        }
        RelayTeam team = teamForPlayer(runner);
        if (team == null || team.machine().mode() != RelayHandoverMode.TOUCH) {
            return false;
        }
        if (!matches(team.currentRun(), runner) || team.machine().state() != RelayStateMachine.State.TOUCH_READY) {
            return false;
        }
        RelayLegRun next = team.nextRun();
        if (next == null || !matches(next, receiver)) {
            return false;
        }
        // The server is taken from the clicker's world because no server is passed in.
        MinecraftServer server = runner.method_51469().method_8503();
        applyEvents(server, team, team.machine().onTouchClick(next.siteUuid()), System.currentTimeMillis());
        return true;
    }

    public static void onJoin(MinecraftServer server, class_3222 player) {
        if (player == null) {
            return;
        }
        // Leftover effects are cleared first. The glow and slow are applied again below if this
        // player is still the waiting receiver.
        clearEffects(player);
        if (!isActive() || server == null) {
            sendInactive(player);
            return;
        }
        RelayTeam team = teamForPlayer(player);
        if (team == null) {
            sendInactive(player);
            return;
        }
        RelayLegRun run = runForPlayer(team, player);
        if (run == null) {
            sendInactive(player);
            return;
        }
        syncHud(server, team);
        if (team.machine().isDone()) {
            send(player, class_2561.method_43469("message.biathlonity.relay.join.closed", team.name()), false);
            return;
        }
        int current = team.machine().currentLeg();
        // Only the next-leg receiver gets the effects back, and only while the machine reports the
        // glow phase as active.
        if (team.machine().isGlowActive() && team.nextRun() == run) {
            applyGlow(server, team);
            applySlow(server, team);
        }
        // For example, a player holding leg 3 while leg 2 runs gets the future message with 3 and
        // 2.
        if (run.leg() > current) {
            send(player, class_2561.method_43469("message.biathlonity.relay.join.future", run.leg(), current), false);
            return;
        }
        // Legs above current were handled above, so this branch is the current leg when it is not
        // finished.
        if (run.leg() >= current && !run.isFinished()) {
            if (!run.hasStarted()) {
                if (run.leg() == 1) {
                    send(player, class_2561.method_43471("message.biathlonity.relay.join.waiting"), false);
                } else {
                    send(player, class_2561.method_43469("message.biathlonity.relay.join.handover", run.leg()), false);
                }
                return;
            }
            // Rebinds the UUID so that later lookups hit this connection directly.
            run.bindPlayer(player.method_5667());
            ManualTimingParticipant local = ManualTimer.getParticipant(player);
            // A timer still running for the same team and leg is kept and retagged. Otherwise a
            // new timer starts from the stored startMs, so elapsed time continues across the
            // reconnect; false avoids a second start report.
            boolean sameRun = local != null && local.isRunning() && local.getLeg() == run.leg()
                    && team.entryId().equals(local.getRelayEntryId());
            if (sameRun) {
                local.setRelay(team.entryId(), run.leg(), run.siteUuid());
            } else {
                startRun(server, team, run, run.startMs(), false);
            }
            send(player, class_2561.method_43469(
                    "message.biathlonity.relay.join.running",
                    run.leg(),
                    TimingFormat.formatTime(System.currentTimeMillis() - run.startMs())
            ), false);
            return;
        }
        // Reached for legs below current, or for a current leg that is already finished.
        send(player, class_2561.method_43469("message.biathlonity.relay.join.finished", run.leg()), false);
    }

    public static void onDisconnect(class_3222 player) {
        if (player == null) {
            return;
        }
        clearEffects(player);
        if (!isActive()) {
            return;
        }
        RelayTeam team = teamForPlayer(player);
        // Acts only when the team waits for a touch and the leaving player is the next-leg
        // receiver. The machine is then told the receiver went offline.
        if (team == null || team.machine().state() != RelayStateMachine.State.TOUCH_READY) {
            return;
        }
        RelayLegRun receiver = team.nextRun();
        if (receiver == null || !matches(receiver, player)) {
            return;
        }
        MinecraftServer server = player.method_51469().method_8503();
        applyEvents(server, team, team.machine().onReceiverOffline(receiver.siteUuid()), System.currentTimeMillis());
    }

    /**
     * Only the runner of the current leg can trigger this, and only when onTeamDnf yields DNF.
     * dnfTeam is called directly instead of passing the events to applyEvents; a null status
     * becomes "DNF".
     */
    public static boolean dnfCurrentRunner(MinecraftServer server, ManualTimingParticipant participant, String status, long now) {
        if (!isActive() || participant == null) {
            return false;
        }
        RelayTeam team = teamFor(participant);
        if (team == null || team.machine().isDone() || participant.getLeg() != team.machine().currentLeg()) {
            return false;
        }
        List<RelayStateMachine.Event> events = team.machine().onTeamDnf();
        if (!events.contains(RelayStateMachine.Event.DNF)) {
            return false;
        }
        dnfTeam(server, team, status == null ? "DNF" : status, now);
        return true;
    }

    /**
     * For each player whose team is loaded, not done and accepts onTeamDnf, marks the team with
     * the status. Every other player gets an error line. Returns how many teams were marked.
     */
    public static int participantStatus(class_2168 source, Collection<class_3222> players, String status) {
        int applied = 0;
        for (class_3222 player : players) {
            String name = player.method_5477().getString();
            RelayTeam team = teamForPlayer(player);
            if (team == null || team.machine().isDone()
                    || !team.machine().onTeamDnf().contains(RelayStateMachine.Event.DNF)) {
                source.method_9213(class_2561.method_43469("message.biathlonity.relay.error.not_active", name));
                continue;
            }
            dnfTeam(source.method_9211(), team, status, System.currentTimeMillis());
            source.method_9226(() -> class_2561.method_43469(
                    "message.biathlonity.relay.status.sent",
                    team.name(),
                    status
            ), false);
            applied++;
        }
        return applied;
    }

    /**
     * Rebuilds runtime state from persisted legs and resumes the leg in progress for each team.
     * Returns the earliest known start time in ms, or -1 when nothing is loaded or nothing has
     * started.
     */
    public static long restore(MinecraftServer server, SiteRaceSnapshot snapshot, List<RelayTeam> teams) {
        clear();
        if (snapshot == null || teams.isEmpty()) {
            return -1L;
        }
        context = snapshot;
        for (RelayTeam team : teams) {
            TEAMS.put(team.entryId(), team);
        }
        active = true;
        long now = System.currentTimeMillis();
        long earliest = Long.MAX_VALUE;
        for (RelayTeam team : TEAMS.values()) {
            for (RelayLegRun leg : team.legs()) {
                // Only positive start times count toward the earliest start.
                if (leg.startMs() > 0L) {
                    earliest = Math.min(earliest, leg.startMs());
                }
            }
        }
        for (RelayTeam team : TEAMS.values()) {
            int current = 1;
            // Finds the first leg not finished on the site. For example, with 3 legs where legs 1
            // and 2 are finished, current becomes 3; if all are finished the team is skipped.
            while (current <= team.legCount() && team.legAt(current).finishedOnSite()) {
                current++;
            }
            if (current > team.legCount()) {
                continue;
            }
            RelayLegRun run = team.legAt(current);
            // A leg already marked DNF, DNS, DSQ or CANCELLED is not resumed.
            if (isOutStatus(run.status())) {
                continue;
            }
            // Advances the team's state to the leg being resumed before the timer is started for
            // it.
            team.replayTo(current);
            long start;
            if (run.hasStarted()) {
                start = run.startMs();
            } else if (current > 1) {
                long handover = team.handoverStartMs(current);
                start = handover >= 0L ? handover : now;
                run.markStarted(start);
                SiteTimingReporter.reportLegStart(run.siteUuid(), team.entryId(), run.leg(), start);
                run.markStartReported();
            } else {
                continue;
            }
            startRun(server, team, run, start, false);
            earliest = Math.min(earliest, start);
        }
        for (RelayTeam team : TEAMS.values()) {
            syncHud(server, team);
        }
        return earliest == Long.MAX_VALUE ? -1L : earliest;
    }

    public static void stop(MinecraftServer server) {
        // HUDs and effects are cleared while the server is still available. Then every bound
        // runner's timer is removed and each machine is stopped before the state is cleared.
        if (server != null) {
            clearHudAll(server);
            clearAllEffects(server);
        }
        for (RelayTeam team : TEAMS.values()) {
            for (RelayLegRun run : team.legs()) {
                if (run.playerUuid() != null) {
                    ManualTimer.removeTimed(run.playerUuid());
                }
            }
            team.machine().onStop();
        }
        clear();
    }

    public static void clear() {
        TEAMS.clear();
        GLOWING.clear();
        active = false;
        context = null;
        hudTicks = 0;
    }

    /**
     * Marks the leg started, binds and times the runner if online, and reports the start at most
     * once, guarded by startReported. An online runner is reported as a scheduled start, an
     * offline one by site UUID. Finally it applies the machine's startLeg events and returns the
     * timer, or null when the runner is offline.
     */
    private static ManualTimingParticipant startRun(
            MinecraftServer server,
            RelayTeam team,
            RelayLegRun run,
            long startMs,
            boolean reportStart
    ) {
        run.markStarted(startMs);
        class_3222 player = findPlayer(server, run);
        ManualTimingParticipant participant = null;
        if (player != null) {
            run.bindPlayer(player.method_5667());
            participant = ManualTimer.startRelayLeg(player, startMs, team.entryId(), run.leg(), run.siteUuid());
            if (reportStart && participant != null && !run.startReported()) {
                SiteTimingReporter.reportScheduledStart(participant, startMs);
                run.markStartReported();
            }
        } else if (reportStart && !run.startReported()) {
            SiteTimingReporter.reportLegStart(run.siteUuid(), team.entryId(), run.leg(), startMs);
            run.markStartReported();
        }
        applyEvents(server, team, team.machine().startLeg(run.leg()), startMs);
        syncHud(server, team);
        return participant;
    }

    /**
     * Handles events in the order the machine returned them. TOUCH_READY can recurse into this
     * method with the receiver-offline events, and the HUD is resent after the whole list.
     */
    private static void applyEvents(MinecraftServer server, RelayTeam team, List<RelayStateMachine.Event> events, long now) {
        for (RelayStateMachine.Event event : events) {
            switch (event) {
                case LEG_STARTED -> {
                    RelayLegRun run = team.currentRun();
                    if (run != null) {
                        send(server, run, class_2561.method_43469(
                                "message.biathlonity.relay.leg.started",
                                run.leg(),
                                team.name()
                        ), false);
                    }
                }
                case ARMED -> send(server, team.currentRun(), class_2561.method_43471("message.biathlonity.relay.leg.armed"), true);
                case GLOW_ON -> applyGlow(server, team);
                case SLOW_ON -> applySlow(server, team);
                case TOUCH_READY -> {
                    RelayLegRun receiver = team.nextRun();
                    // A missing or offline receiver is reported to the machine at once, and the
                    // touch prompts are skipped.
                    if (receiver == null || findPlayer(server, receiver) == null) {
                        applyEvents(server, team, team.machine().onReceiverOffline(receiver == null ? null : receiver.siteUuid()), now);
                        continue;
                    }
                    send(server, team.currentRun(), class_2561.method_43469("message.biathlonity.relay.touch.ready", receiver.username()), false);
                    send(server, receiver, class_2561.method_43469("message.biathlonity.relay.touch.receiver", team.currentRun().username()), false);
                }
                case HANDOVER -> completeHandover(server, team, now);
                case FINISHED -> finishTeam(server, team, now);
                case DNF -> dnfTeam(server, team, "DNF", now);
                default -> {
                }
            }
        }
        syncHud(server, team);
    }

    /**
     * Expects the machine to have already advanced to the incoming leg. For example, current leg 2
     * gives outgoing leg 1 and incoming leg 2.
     */
    private static void completeHandover(MinecraftServer server, RelayTeam team, long now) {
        int incomingLeg = team.machine().currentLeg();
        RelayLegRun outgoing = team.legAt(incomingLeg - 1);
        RelayLegRun incoming = team.currentRun();
        if (outgoing == null || incoming == null) {
            return;
        }
        ManualTimingParticipant participant = outgoing.playerUuid() == null
                ? null : ManualTimer.getParticipant(outgoing.playerUuid());
        // With a running timer, the timer's finish is recorded and reported, and the timer is
        // removed. Otherwise the handover is recorded at now and reported by site UUID with max(1,
        // stages + 1) laps, which is 3 for 2 stages and 1 for 0 stages.
        if (participant != null && participant.isRunning()) {
            participant.finish(now);
            outgoing.markFinished(participant.getFinishMs());
            SiteTimingReporter.reportHandover(participant, now);
            ManualTimer.removeTimed(participant.getUuid());
        } else {
            // Uses the outgoing leg's start when it is non-negative, otherwise now.
            long start = outgoing.startMs() >= 0L ? outgoing.startMs() : now;
            outgoing.markFinished(now);
            SiteTimingReporter.reportHandover(outgoing.siteUuid(), team.entryId(), outgoing.leg(),
                    Math.max(1, shootingStages() + 1), start, now);
        }
        // The receiver's glow and slow are removed before its timer starts.
        clearEffects(server, incoming);
        ManualTimingParticipant incomingParticipant = startRun(server, team, incoming, now, true);
        if (incomingParticipant != null) {
            // The new leg's timer is made to require the LEG1 checkpoint.
            incomingParticipant.requireCheckpoint(CheckpointMode.LEG1);
        }
        serverBroadcast(server, class_2561.method_43469(
                "message.biathlonity.relay.handover.done",
                team.name(),
                outgoing.leg(),
                incoming.leg(),
                TimingFormat.formatTime(outgoing.durationMs())
        ));
        syncHud(server, team);
    }

    private static void finishTeam(MinecraftServer server, RelayTeam team, long now) {
        RelayLegRun run = team.currentRun();
        if (run == null) {
            return;
        }
        ManualTimingParticipant participant = run.playerUuid() == null
                ? null : ManualTimer.getParticipant(run.playerUuid());
        // Prefers the timer's own non-negative finish time over now, so the recorded finish
        // matches the timer.
        long finish = participant != null && participant.getFinishMs() >= 0L ? participant.getFinishMs() : now;
        run.markFinished(finish);
        SiteTimingReporter.reportTeamFinished(team.entryId(), finish, team.totalTimeMs());
        // Clears effects for every leg of the team, not only the finishing runner.
        clearEffects(server, team);
        serverBroadcast(server, class_2561.method_43469(
                "message.biathlonity.relay.team.finished",
                team.name(),
                TimingFormat.formatTime(team.totalTimeMs())
        ));
        syncHud(server, team);
    }

    /**
     * Stops and removes the current runner's timer, stamps the status on that leg, and reports it
     * for both the team and the leg. The timer state is then broadcast so the change shows for
     * everyone.
     */
    private static void dnfTeam(MinecraftServer server, RelayTeam team, String status, long now) {
        RelayLegRun run = team.currentRun();
        if (run != null) {
            ManualTimingParticipant participant = run.playerUuid() == null
                    ? null : ManualTimer.getParticipant(run.playerUuid());
            if (participant != null) {
                if (participant.isRunning()) {
                    participant.finish(now);
                }
                ManualTimer.removeTimed(participant.getUuid());
            }
            run.markStatus(status);
        }
        SiteTimingReporter.reportTeamStatus(team.entryId(), status, now);
        if (run != null) {
            SiteTimingReporter.reportLegStatus(run.siteUuid(), team.entryId(), run.leg(), status, now);
        }
        clearEffects(server, team);
        if (server != null) {
            ManualTimer.broadcastState(server);
        }
        serverBroadcast(server, class_2561.method_43469("message.biathlonity.relay.team.status", team.name(), status));
        syncHud(server, team);
    }

    /**
     * Targets the next-leg receiver and only if that player is online. The GLOWING entry lets
     * clearEffects undo it later; visibility is sent per viewer through canSeeGlow.
     */
    private static void applyGlow(MinecraftServer server, RelayTeam team) {
        RelayLegRun next = team.nextRun();
        class_3222 receiver = findPlayer(server, next);
        if (receiver == null) {
            return;
        }
        receiver.method_5834(true);
        GLOWING.put(receiver.method_5667(), team);
        if (server != null) {
            RelayHudSync.broadcastGlow(
                    server,
                    receiver.method_5667(),
                    viewer -> canSeeGlow(viewer, team)
            );
        }
        RelayLegRun runner = team.currentRun();
        if (runner != null) {
            send(receiver, class_2561.method_43469("message.biathlonity.relay.touch.glow", runner.username()), false);
        }
    }

    /**
     * The modifier is added only when method_6196 reports false for TOUCH_SLOW_ID, so repeated
     * calls do not stack it.
     */
    private static void applySlow(MinecraftServer server, RelayTeam team) {
        class_3222 receiver = findPlayer(server, team.nextRun());
        if (receiver == null) {
            return;
        }
        class_1324 speed = receiver.method_5996(class_5134.field_23719);
        if (speed != null && !speed.method_6196(TOUCH_SLOW_ID)) {
            speed.method_26837(TOUCH_SLOW);
        }
        // Recorded in GLOWING as well, so clearEffects also reaches a receiver that only got the
        // slow.
        GLOWING.put(receiver.method_5667(), team);
    }

    public static void syncHud(MinecraftServer server, RelayTeam team) {
        if (server == null || team == null) {
            return;
        }
        // A team keeps showing as active until its machine is done, even when other teams are
        // still racing.
        boolean teamActive = active && !team.machine().isDone();
        int currentLeg = team.machine().currentLeg();
        boolean handoverOpen = team.machine().state() == RelayStateMachine.State.LEG_ARMED
                || team.machine().state() == RelayStateMachine.State.TOUCH_READY;
        boolean touchReady = team.machine().state() == RelayStateMachine.State.TOUCH_READY;
        long now = System.currentTimeMillis();
        // Each online leg holder gets the HUD state of their own team.
        for (RelayLegRun run : team.legs()) {
            class_3222 player = findPlayer(server, run);
            if (player == null) {
                continue;
            }
            RelayLegRun view = runForPlayer(team, player);
            // A player holding several legs gets only one update, for the leg runForPlayer
            // selects.
            if (view != run) {
                continue;
            }
            // Waiting stays true unless this is the current leg and it has started.
            boolean waiting = view.leg() != currentLeg || !view.hasStarted();
            long elapsed = 0L;
            // Elapsed time comes only from a running timer on the current started leg. It is 0 in
            // every other case and is clamped at 0.
            if (view.leg() == currentLeg && view.hasStarted()) {
                ManualTimingParticipant participant = view.playerUuid() == null
                        ? null : ManualTimer.getParticipant(view.playerUuid());
                if (participant != null && participant.isRunning()) {
                    elapsed = Math.max(0L, participant.timeMs(now));
                }
            }
            RelayHudSync.sendState(
                    player,
                    teamActive,
                    team.name(),
                    currentLeg, team.legCount(),
                    elapsed, 0,
                    waiting,
                    handoverOpen,
                    touchReady
            );
        }
    }

    /**
     * Clears the relay HUD for every player on the server.
     */
    private static void clearHudAll(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Resets the HUD of every online player, whether or not they were in a team.
        for (class_3222 player : server.method_3760().method_14571()) {
            sendInactive(player);
        }
    }

    /**
     * Sends the all-empty state used to mean no relay is shown.
     */
    private static void sendInactive(class_3222 player) {
        if (player != null) {
            RelayHudSync.sendState(player, false, "", 0, 0, 0L, 0, false, false, false);
        }
    }

    private static boolean canSeeGlow(class_3222 viewer, RelayTeam team) {
        // Checks in order: observer glow setting, the team's current runner, then holders of the
        // race-manage permission who are neither on a relay team nor a timing participant.
        if (RaceObserverState.glow(viewer.method_5667())) {
            return true;
        }
        if (matches(team.currentRun(), viewer)) {
            return true;
        }
        if (!Permissions.check(viewer, "biathlonity.command.race.manage", false)) {
            return false;
        }
        return teamForPlayer(viewer) == null && !ManualTimer.isParticipant(viewer);
    }

    /**
     * Resends the glow visibility of every glowing player to one viewer.
     */
    public static void refreshGlow(MinecraftServer server, class_3222 viewer) {
        if (server == null || viewer == null) {
            return;
        }
        for (Map.Entry<UUID, RelayTeam> entry : GLOWING.entrySet()) {
            RelayHudSync.sendGlow(viewer, entry.getKey(), canSeeGlow(viewer, entry.getValue()));
        }
    }

    /**
     * Returns -1 when the player is on no loaded team.
     */
    public static long teamElapsedMs(class_3222 player, long now) {
        RelayTeam team = teamForPlayer(player);
        return team == null ? -1L : team.liveTotalTimeMs(now);
    }

    /**
     * An online player gets the full reset. An offline one only loses the GLOWING entry, and
     * onJoin resets that player's effects on the next join.
     */
    private static void clearEffects(MinecraftServer server, RelayLegRun run) {
        if (server == null || run == null) {
            return;
        }
        class_3222 player = findPlayer(server, run);
        if (player != null) {
            clearEffects(player);
        } else if (run.playerUuid() != null) {
            GLOWING.remove(run.playerUuid());
        }
    }

    private static void clearEffects(MinecraftServer server, RelayTeam team) {
        for (RelayLegRun run : team.legs()) {
            clearEffects(server, run);
        }
    }

    /**
     * Each tracked UUID is looked up online before the map is emptied. The copy keeps iteration
     * apart from the removals done by clearEffects.
     */
    private static void clearAllEffects(MinecraftServer server) {
        if (server == null) {
            GLOWING.clear();
            return;
        }
        for (UUID uuid : new ArrayList<>(GLOWING.keySet())) {
            clearEffects(server.method_3760().method_14602(uuid));
        }
        GLOWING.clear();
    }

    private static void clearEffects(class_3222 player) {
        if (player == null) {
            return;
        }
        class_1324 speed = player.method_5996(class_5134.field_23719);
        if (speed != null) {
            // The modifier is removed by id without checking that it is present.
            speed.method_6200(TOUCH_SLOW_ID);
        }
        // The glow is turned off and its clear broadcast only when this player was tracked.
        if (GLOWING.remove(player.method_5667()) != null) {
            player.method_5834(false);
            MinecraftServer server = player.method_51469().method_8503();
            if (server != null) {
                RelayHudSync.clearGlow(server, player.method_5667());
            }
        }
    }

    /**
     * Matches by relay entry id first. The fallback looks in every team for a bound UUID at the
     * participant's leg number.
     */
    private static RelayTeam teamFor(ManualTimingParticipant participant) {
        if (participant == null) {
            return null;
        }
        RelayTeam byEntry = TEAMS.get(participant.getRelayEntryId());
        if (byEntry != null) {
            return byEntry;
        }
        for (RelayTeam team : TEAMS.values()) {
            RelayLegRun run = team.leg(participant.getLeg());
            if (run != null && participant.getUuid().equals(run.playerUuid())) {
                return team;
            }
        }
        return null;
    }

    private static RelayTeam teamForPlayer(class_3222 player) {
        if (player == null) {
            return null;
        }
        for (RelayTeam team : TEAMS.values()) {
            // A team where the player is the current runner wins over one where the player only
            // holds another leg. Ties resolve in insertion order.
            if (matches(team.currentRun(), player)) {
                return team;
            }
        }
        for (RelayTeam team : TEAMS.values()) {
            if (runForPlayer(team, player) != null) {
                return team;
            }
        }
        return null;
    }

    /**
     * Picks which of a player's legs applies now: the current leg, else the nearest upcoming one,
     * else any leg the player matches.
     */
    private static RelayLegRun runForPlayer(RelayTeam team, class_3222 player) {
        // Example: a player holding legs 1 and 3 gets leg 3 while leg 2 is current, and leg 1 once
        // the current leg passes 3.
        RelayLegRun current = team.currentRun();
        if (matches(current, player)) {
            return current;
        }
        RelayLegRun next = null;
        int currentLeg = team.machine().currentLeg();
        for (RelayLegRun run : team.legs()) {
            if (matches(run, player) && run.leg() >= currentLeg && (next == null || run.leg() < next.leg())) {
                next = run;
            }
        }
        if (next != null) {
            return next;
        }
        for (RelayLegRun run : team.legs()) {
            if (matches(run, player)) {
                return run;
            }
        }
        return null;
    }

    /**
     * Matches by bound UUID, then by case-insensitive username if that is not blank, then by a
     * linked site identity resolved through context.
     */
    private static boolean matches(RelayLegRun run, class_3222 player) {
        if (run == null || player == null) {
            return false;
        }
        if (run.playerUuid() != null && run.playerUuid().equals(player.method_5667())) {
            return true;
        }
        if (!run.username().isBlank() && run.username().equalsIgnoreCase(player.method_5477().getString())) {
            return true;
        }
        if (run.siteUuid() == null) {
            return false;
        }
        SiteIdentity.Match identity = SiteIdentity.match(player, context);
        return identity.linked() && run.siteUuid().equals(identity.siteUuid());
    }

    /**
     * Lookup order: bound UUID, then siteUuid tried as a player UUID, then username, then a scan
     * of linked site identities. The first online hit wins.
     */
    private static class_3222 findPlayer(MinecraftServer server, RelayLegRun run) {
        if (server == null || run == null) {
            return null;
        }
        if (run.playerUuid() != null) {
            class_3222 direct = server.method_3760().method_14602(run.playerUuid());
            if (direct != null) {
                return direct;
            }
        }
        if (run.siteUuid() != null) {
            class_3222 direct = server.method_3760().method_14602(run.siteUuid());
            if (direct != null) {
                return direct;
            }
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!run.username().isBlank() && run.username().equalsIgnoreCase(player.method_5477().getString())) {
                return player;
            }
        }
        if (run.siteUuid() == null) {
            return null;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            SiteIdentity.Match identity = SiteIdentity.match(player, context);
            if (identity.linked() && run.siteUuid().equals(identity.siteUuid())) {
                return player;
            }
        }
        return null;
    }

    /**
     * Uses the loaded snapshot's rules, else the controller's active rules, else 0.
     */
    private static int shootingStages() {
        SiteRaceSnapshot snapshot = context;
        if (snapshot == null) {
            return SiteRaceController.activeRules()
                    .map(SiteRaceRules::shootingStages)
                    .orElse(0);
        }
        return snapshot.rules().shootingStages();
    }

    /**
     * Statuses that take a leg out of the race, so restore does not resume it.
     */
    private static boolean isOutStatus(String status) {
        return "DNF".equals(status)
                || "DNS".equals(status)
                || "DSQ".equals(status)
                || "CANCELLED".equals(status);
    }

    /**
     * Sends nothing when the leg's player is offline.
     */
    private static void send(MinecraftServer server, RelayLegRun run, class_2561 text, boolean overlay) {
        send(findPlayer(server, run), text, overlay);
    }

    private static void send(class_3222 player, class_2561 text, boolean overlay) {
        if (player != null) {
            player.method_7353(text, overlay);
        }
    }

    /**
     * Sends to every player on the server's player list; a null server sends nothing.
     */
    private static void serverBroadcast(MinecraftServer server, class_2561 text) {
        if (server != null) {
            server.method_3760().method_43514(text, false);
        }
    }
}
