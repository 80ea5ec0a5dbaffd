/*
 * Keeps per-player race records for checkpoint timing, driven by a server tick that reads the
 * checkpoints each registered player is touching and turns new contacts into splits, laps, penalty
 * counts, ammo handouts and finishes. All state is static and shared. RECORDS holds each player's
 * current run, ARCHIVED holds finished runs pushed out by a newer run, TIMED is the set of
 * registered players, and OFFLINE_SINCE notes when a registered player was first missed. A
 * separate session display clock is sent to every client in per-player state payloads, on join and
 * after each state change. register() must run once to hook the tick, the shutdown result log and
 * the join sync, while relay and site race rules are handed to RelayManager, SiteRaceController
 * and SiteTimingReporter.
 */
package dead.biathlonity.timing;

import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.RaceMode;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.hud.ShootingHudManager;
import dead.biathlonity.networking.s2c.SyncTimerStatePayload;
import dead.biathlonity.relay.ExtraAmmoRules;
import dead.biathlonity.relay.RelayManager;
import dead.biathlonity.site.SiteRaceController;
import dead.biathlonity.site.SiteTimingReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/** Per-athlete timestamp timer driven by checkpoint crossing. */
public final class ManualTimer {
    /**
     * A registered player missing from the server for at least this many milliseconds is finished
     * and unregistered by the tick.
     */
    private static final long OFFLINE_REMOVE_GRACE_MS = BiathlonBalance.OFFLINE_REMOVE_MS;

    /**
     * Current run per player UUID, in insertion order. A record stays here after its player leaves
     * TIMED, so lookups that care about registration check TIMED as well. A finished record is
     * only moved out when the same player begins another run.
     */
    private static final Map<UUID, ManualTimingParticipant> RECORDS = new LinkedHashMap<>();
    /**
     * Finished runs displaced by a newer run of the same player, oldest first; emptied only by
     * reset.
     */
    private static final List<ManualTimingParticipant> ARCHIVED = new ArrayList<>();
    /**
     * Registered players; insertion order fixes the iteration order of tick, participants,
     * startAll and stopAll.
     */
    private static final Set<UUID> TIMED = new LinkedHashSet<>();
    /**
     * Time of the first tick on which a registered player was not online; cleared whenever the
     * player is seen online, re-added or unregistered.
     */
    private static final Map<UUID, Long> OFFLINE_SINCE = new HashMap<>();

    /** Visible session timer, independent from per-athlete timing. */
    private static long displayStartMs = -1L;
    /**
     * Together with displayStartMs this gives three display states: running when the start is at
     * least 0, frozen when the start is -1 and this holds the captured elapsed time, hidden when
     * both are -1.
     */
    private static long displayFrozenMs = -1L;

    /** True while a site race is active. */
    private static boolean siteRaceActive;

    /**
     * Static-only holder; never instantiated.
     */
    private ManualTimer() {
    }

    /**
     * The shutdown hook writes every started run, archived ones included, to the result log before
     * the server stops.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(ManualTimer::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> TimerResultLog.write(server, snapshotRecords(), "server_stopping"));
        // Each joining player receives the current timer state.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                ServerPlayNetworking.send(handler.method_32311(), buildStatePayload(handler.method_32311())));
    }

    /**
     * Registers the player for timing. While the session timer is running, a
     * run that has not started yet is started at the session start.
     */
    public static boolean add(class_3222 player) {
        UUID uuid = player.method_5667();
        OFFLINE_SINCE.remove(uuid);
        boolean added = TIMED.add(uuid);
        ManualTimingParticipant record = beginRun(uuid, player.method_5477().getString());
        // A run is only started here while the session display is running, and then at the session
        // start rather than now. For example, with the display started at 10000 and the player
        // added at 14000, the run starts at 10000 and already shows 4000 ms. The touched set
        // records what the player is standing on at that moment.
        if (displayStartMs >= 0L && !record.hasStarted()) {
            record.start(displayStartMs);
            record.setTouched(CheckpointScanner.touchedCheckpoints(player));
        }
        // Preparation and the state broadcast happen only on first registration. A repeated add
        // still reuses or renews the record and may start a pending run, but returns false.
        if (added) {
            prepareTimerParticipant(player);
            broadcastState(player.method_51469().method_8503());
        }
        return added;
    }

    /** Tells us whether a site race is active. */
    public static void setSiteRaceActive(boolean active) {
        siteRaceActive = active;
    }

    /** The race record for the player; {@code null} if there is none. */
    public static ManualTimingParticipant getParticipant(@Nullable class_1657 player) {
        // Also returns records of players that are no longer registered, such as finished or
        // removed runs.
        return player == null ? null : RECORDS.get(player.method_5667());
    }

    public static ManualTimingParticipant getParticipant(UUID uuid) {
        return uuid == null ? null : RECORDS.get(uuid);
    }

    /** Adds a player for a site race without starting any timer. */
    public static boolean addForSite(class_3222 player) {
        // Same registration as add, but the record is never started here; it waits for startAt,
        // startRelayLeg or the tick's start-crossing rule.
        UUID uuid = player.method_5667();
        OFFLINE_SINCE.remove(uuid);
        boolean added = TIMED.add(uuid);
        beginRun(uuid, player.method_5477().getString());
        if (added) {
            prepareTimerParticipant(player);
            broadcastState(player.method_51469().method_8503());
        }
        return added;
    }

    /** Forces biathlon mode on timer participants and clears their timing ammo. */
    private static void prepareTimerParticipant(class_3222 player) {
        // Without player data nothing is changed. The tick retries this only once data exists and
        // biathlon mode is still off.
        PlayerData playerData = PlayerDataHandler.getPlayerData(player);
        if (playerData == null) {
            return;
        }

        PlayerDataHandler.forceBiathlonMode(player, playerData);
        TimingAmmo.clearAmmo(player);
    }

    /**
     * Starts or restarts {@code player}'s own timer at the given epoch.
     * The player is registered for timing first.
     */
    public static void startAt(class_3222 player, long startEpochMs) {
        // A null player is ignored. Otherwise registration runs first so a record is guaranteed to
        // exist below.
        if (player == null) {
            return;
        }
        addForSite(player);
        ManualTimingParticipant record = RECORDS.get(player.method_5667());
        if (record == null) {
            return;
        }
        // Reset before start so splits and laps of an unfinished current record do not carry into
        // the new run. A finished record was already archived by beginRun and replaced with a
        // fresh one.
        record.reset();
        record.start(startEpochMs);
        record.setTouched(CheckpointScanner.touchedCheckpoints(player));
        broadcastState(player.method_51469().method_8503());
    }

    /** Anchors the visible session timer to the given epoch. */
    public static void startDisplayAt(MinecraftServer server, long startEpochMs) {
        startDisplay(server, startEpochMs);
    }

    /**
     * Starts a relay leg for the player at the given epoch and tags the run
     * with its relay entry, leg and relay site.
     */
    @Nullable
    public static ManualTimingParticipant startRelayLeg(class_3222 player, long startEpochMs,
                                                        String relayEntryId, int leg, UUID relaySiteUuid) {
        if (player == null) {
            return null;
        }
        addForSite(player);
        ManualTimingParticipant record = RECORDS.get(player.method_5667());
        if (record == null) {
            return null;
        }
        record.reset();
        // The start epoch is clamped to at least 1, so a requested start of 0 or -5 is stored as
        // 1.
        record.start(Math.max(1L, startEpochMs));
        record.setTouched(CheckpointScanner.touchedCheckpoints(player));
        record.setRelay(relayEntryId, leg, relaySiteUuid);
        broadcastState(player.method_51469().method_8503());
        return record;
    }

    /**
     * Archives a finished run, so a fresh run of the same player starts a new
     * record instead of overwriting the old one.
     */
    private static ManualTimingParticipant beginRun(UUID uuid, String name) {
        // A finished run is moved to ARCHIVED and replaced, while an unfinished one (running or
        // not yet started) is returned as is. For example, a player who finished and is added
        // again gets a new empty record under the same UUID, and the old result stays reachable
        // through snapshotRecords and findRuns.
        ManualTimingParticipant existing = RECORDS.get(uuid);
        if (existing != null && existing.isFinished()) {
            ARCHIVED.add(existing);
            existing = null;
        }
        if (existing == null) {
            existing = new ManualTimingParticipant(uuid, name);
            RECORDS.put(uuid, existing);
        }
        return existing;
    }

    public static boolean remove(class_3222 player) {
        // The state broadcast is sent only when the player was actually registered.
        if (player != null && finishAndRemove(player.method_5667(), System.currentTimeMillis())) {
            broadcastState(player.method_51469().method_8503());
            return true;
        }
        return false;
    }

    /**
     * Unregisters {@code uuid} from timing and, if its run was still live,
     * stamps the finish immediately. Works for offline players too.
     * Returns {@code false} if the player was not registered.
     */
    public static boolean finishAndRemove(UUID uuid, long now) {
        // The record itself stays in RECORDS, so a finished result still appears in snapshots. A
        // record that never started gets no finish and remains excluded from snapshotRecords.
        if (uuid == null) {
            return false;
        }
        OFFLINE_SINCE.remove(uuid);
        if (!TIMED.remove(uuid)) {
            return false;
        }
        ManualTimingParticipant record = RECORDS.get(uuid);
        if (record != null && record.isRunning()) {
            record.finish(now);
        }
        return true;
    }

    /**
     * Unlike finishAndRemove, this leaves the record untouched, even a running one, and sends no
     * broadcast.
     */
    public static void removeTimed(UUID uuid) {
        if (uuid != null) {
            TIMED.remove(uuid);
            OFFLINE_SINCE.remove(uuid);
        }
    }

    /** Whether the player is registered for timing. */
    public static boolean isParticipant(@Nullable class_1657 player) {
        return player != null && TIMED.contains(player.method_5667());
    }

    public static boolean isRacing(@Nullable class_1657 player) {
        return player != null && isRacing(player.method_5667());
    }

    /** True while the player is registered and their run is running. */
    public static boolean isRacing(UUID uuid) {
        // Both registration and a running record are required; a running run whose player was
        // unregistered through removeTimed does not count.
        if (uuid == null || !TIMED.contains(uuid)) {
            return false;
        }
        ManualTimingParticipant record = RECORDS.get(uuid);
        return record != null && record.isRunning();
    }

    /**
     * Case-insensitive match, limited to currently registered players.
     */
    public static boolean isTimedName(String name) {
        for (UUID uuid : TIMED) {
            ManualTimingParticipant record = RECORDS.get(uuid);
            if (record != null && record.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns registered players' current records in registration order; UUIDs without a record
     * are skipped.
     */
    public static List<ManualTimingParticipant> participants() {
        List<ManualTimingParticipant> snapshot = new ArrayList<>();
        for (UUID uuid : TIMED) {
            ManualTimingParticipant record = RECORDS.get(uuid);
            if (record != null) {
                snapshot.add(record);
            }
        }
        return snapshot;
    }

    /**
     * Names are de-duplicated in first-seen order, archived runs first, so a player with three
     * runs appears once.
     */
    public static Collection<String> recordedNames() {
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (ManualTimingParticipant record : snapshotRecords()) {
            names.add(record.getName());
        }
        return names;
    }

    /**
     * Returns a new list of the same record objects: archived runs first, then current ones,
     * leaving out any run that never started.
     */
    public static List<ManualTimingParticipant> snapshotRecords() {
        List<ManualTimingParticipant> snapshot = new ArrayList<>();
        for (ManualTimingParticipant record : ARCHIVED) {
            if (record.hasStarted()) {
                snapshot.add(record);
            }
        }
        for (ManualTimingParticipant record : RECORDS.values()) {
            if (record.hasStarted()) {
                snapshot.add(record);
            }
        }
        return snapshot;
    }

    /**
     * Returns the first case-insensitive name match in insertion order, whether or not that player
     * is still registered.
     */
    private static ManualTimingParticipant findRecord(String name) {
        if (name == null) {
            return null;
        }
        for (ManualTimingParticipant record : RECORDS.values()) {
            if (record.getName().equalsIgnoreCase(name)) {
                return record;
            }
        }
        return null;
    }

    /** Every started run carrying this name, oldest first, current run last. */
    static List<ManualTimingParticipant> findRuns(String name) {
        // Archived runs come first in archive order, and then the current record, so the last
        // entry is the newest run.
        List<ManualTimingParticipant> runs = new ArrayList<>();
        if (name != null) {
            for (ManualTimingParticipant record : ARCHIVED) {
                if (record.getName().equalsIgnoreCase(name) && record.hasStarted()) {
                    runs.add(record);
                }
            }
        }
        ManualTimingParticipant current = findRecord(name);
        if (current != null && current.hasStarted()) {
            runs.add(current);
        }
        return runs;
    }

    /**
     * Returns false and changes nothing when no one is registered. Otherwise every registered
     * player is started at the same instant, a finished run is archived and replaced through
     * beginRun, and the display is anchored to that instant too. Offline players are started as
     * well, but without a touched baseline.
     */
    public static boolean startAll(MinecraftServer server) {
        if (TIMED.isEmpty()) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (UUID uuid : TIMED) {
            // A registered UUID with no record is skipped, since its name comes from the record.
            ManualTimingParticipant existing = RECORDS.get(uuid);
            if (existing == null) {
                continue;
            }
            OFFLINE_SINCE.remove(uuid);
            ManualTimingParticipant record = beginRun(uuid, existing.getName());
            record.reset();
            record.start(now);
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                record.setTouched(CheckpointScanner.touchedCheckpoints(player));
            }
        }
        startDisplay(server, now);
        broadcast(server, class_2561.method_43469("message.biathlonity.timer.started_all", TIMED.size()));
        return true;
    }

    /**
     * add may already have started the run at the display start; reset discards that and starts it
     * now. The session display is then re-anchored to this player's start. Only this player gets
     * the confirmation message.
     */
    public static void start(class_3222 player) {
        add(player);
        ManualTimingParticipant record = RECORDS.get(player.method_5667());
        record.reset();
        record.start(System.currentTimeMillis());
        record.setTouched(CheckpointScanner.touchedCheckpoints(player));
        startDisplay(player.method_51469().method_8503(), record.getStartMs());
        player.method_7353(class_2561.method_43471("message.biathlonity.timer.started"), false);
    }

    /**
     * Running runs are finished at one shared instant, but the players stay registered in TIMED.
     */
    public static void stopAll(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (UUID uuid : TIMED) {
            ManualTimingParticipant record = RECORDS.get(uuid);
            if (record != null && record.isRunning()) {
                record.finish(now);
            }
        }
        freezeDisplayIfIdle(server);
        broadcast(server, class_2561.method_43471("message.biathlonity.timer.stopped_all"));
    }

    /**
     * Does nothing unless the player's record is running. The player remains registered after the
     * finish.
     */
    public static void stop(class_3222 player) {
        ManualTimingParticipant record = RECORDS.get(player.method_5667());
        if (record == null || !record.isRunning()) {
            return;
        }
        record.finish(System.currentTimeMillis());
        freezeDisplayIfIdle(player.method_51469().method_8503());
        broadcast(player.method_51469().method_8503(), class_2561.method_43469(
                "message.biathlonity.timer.stopped",
                record.getName(),
                TimingFormat.formatTime(record.timeMs(System.currentTimeMillis()))));
    }

    /**
     * The log is written before clearing, so it holds exactly the runs being discarded, archived
     * ones included.
     */
    public static void reset(MinecraftServer server) {
        TimerResultLog.write(server, snapshotRecords(), "timer_reset");
        RECORDS.clear();
        ARCHIVED.clear();
        TIMED.clear();
        OFFLINE_SINCE.clear();
        ExtraAmmoRules.clear();
        hideDisplay(server);
        broadcast(server, class_2561.method_43471("message.biathlonity.timer.reset"));
        SiteTimingReporter.onReset(server);
    }

    /**
     * Expiry includes equality. A player first missed at 1000 expires on the first tick where now
     * - 1000 reaches the grace period.
     */
    static boolean offlineExpired(long offlineSinceMs, long nowMs) {
        return nowMs - offlineSinceMs >= OFFLINE_REMOVE_GRACE_MS;
    }

    /**
     * Grace expired: finish and unregister via {@link #finishAndRemove}, then
     * let {@link SiteRaceController} handle the timed-out participant.
     */
    private static void removeOffline(MinecraftServer server, UUID uuid, long now) {
        // The record is read before unregistering so it can be passed on to SiteRaceController; it
        // may be null if none exists.
        ManualTimingParticipant record = RECORDS.get(uuid);
        if (!finishAndRemove(uuid, now)) {
            return;
        }
        // The timed-out player may have been the last running run, so the display may need
        // freezing.
        freezeDisplayIfIdle(server);
        SiteRaceController.onParticipantTimedOut(server, record, now);
        broadcastState(server);
    }

    /**
     * Each tick handles every registered player: offline grace tracking, biathlon mode enforcement
     * and checkpoint detection.
     */
    private static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Iterates over a copy because removeOffline and the FINISH path of onCheckpoint remove
        // entries from TIMED during the loop.
        for (UUID uuid : new ArrayList<>(TIMED)) {
            ManualTimingParticipant record = RECORDS.get(uuid);
            if (record == null) {
                continue;
            }
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null) {
                // computeIfAbsent keeps the first missed time, so the grace period is measured
                // from when the player first went missing.
                long offlineSince = OFFLINE_SINCE.computeIfAbsent(uuid, ignored -> now);
                if (offlineExpired(offlineSince, now)) {
                    removeOffline(server, uuid, now);
                }
                continue;
            }
            // Coming back within the grace period restarts the offline measurement from scratch.
            OFFLINE_SINCE.remove(uuid);

            // Retry every tick until biathlon mode has been applied.
            var playerData = PlayerDataHandler.getPlayerData(player);
            if (playerData != null && !playerData.isBiathlonMode()) {
                prepareTimerParticipant(player);
            }

            Set<CheckpointMode> touched = CheckpointScanner.touchedCheckpoints(player);
            // A running record fires a checkpoint unless the record rejects the mode, a
            // non-repeatable mode was already passed, or the mode equals the last one fired.
            // Because of that last rule, standing on a repeatable checkpoint for many ticks fires
            // it once, while ENTER, OUT, ENTER fires ENTER twice. Before the start, only a fresh
            // step onto START (during a site race with correction) or onto BEFORE_SHOOTING is
            // acted on, by comparing with the previous tick's touched set.
            if (record.isRunning()) {
                for (CheckpointMode mode : touched) {
                    if (!record.acceptsCheckpoint(mode)) {
                        continue;
                    }
                    boolean repeatable = CheckpointScanner.isRepeatableCheckpoint(mode);
                    if (!repeatable && record.hasPassed(mode)) {
                        continue;
                    }
                    if (mode == record.getLastMode()) {
                        continue;
                    }

                    // The required checkpoint was reached.
                    if (mode == record.getRequiredCheckpoint()) {
                        // Clearing happens before onCheckpoint, so the required checkpoint is
                        // already cleared while this crossing is processed.
                        record.clearRequiredCheckpoint();
                    }

                    onCheckpoint(server, record, player, mode, now);
                }
            } else if (!record.hasStarted() && siteRaceActive && SiteTimingReporter.shouldCorrectStart(record)
                    && touched.contains(CheckpointMode.START)
                    && !record.getTouched().contains(CheckpointMode.START)) {
                // During a site race with individual starts, stepping onto the start counts as the
                // start crossing.
                onCheckpoint(server, record, player, CheckpointMode.START, now);
            } else if (!record.hasStarted() && touched.contains(CheckpointMode.BEFORE_SHOOTING)
                    && !record.getTouched().contains(CheckpointMode.BEFORE_SHOOTING)) {
                // Before the start, stepping onto the shooting entry only hands out ammo and
                // records no split.
                TimingAmmo.giveAmmo(player);
            }
            // The touched set is saved every tick as the baseline for next tick's fresh-contact
            // checks.
            record.setTouched(touched);
        }
    }

    /**
     * Order matters: relay routing, then marking and penalty bookkeeping, then the split, lap and
     * finish updates, then relay and announcement.
     */
    private static void onCheckpoint(MinecraftServer server, ManualTimingParticipant record,
                                     class_3222 runner, CheckpointMode mode, long now) {
        // Relay handovers and non-final relay finishes are handled by RelayManager.
        if (mode == CheckpointMode.HANDOVER && RelayManager.isRelayParticipant(record)) {
            RelayManager.onHandover(server, record, runner, now);
            return;
        }
        // A relay finish on a non-final leg is ignored entirely: no mark, no split and no message.
        if (mode == CheckpointMode.FINISH && RelayManager.isRelayParticipant(record)
                && !RelayManager.isFinalLeg(record)) {
            return;
        }
        // Captured before any lap increment below, so the reporter and RelayManager see the lap
        // the crossing belonged to.
        int lapBefore = record.getLapNumber();
        record.markPassed(mode);
        // The previous mode is read before it is overwritten, so a penalty lap counts only when
        // PENALTY_OUT directly follows PENALTY_ENTER; ENTER, then another checkpoint, then OUT
        // counts none.
        var previousMode = record.getLastMode();
        record.setLastMode(mode);
        if (mode == CheckpointMode.PENALTY_OUT && previousMode == CheckpointMode.PENALTY_ENTER) {
            record.countPenaltyLap();
        }
        // Only non-repeatable checkpoints break the penalty streak.
        if (!CheckpointScanner.isRepeatableCheckpoint(mode)) {
            record.breakPenaltyStreak();
        }
        // Repeatable checkpoints record no split.
        if (CheckpointScanner.isRepeatableCheckpoint(mode)) {
            return;
        }

        // Misses are set to MISSES_MAX on entering the shooting area, and the runner is given
        // ammo.
        if (mode == CheckpointMode.BEFORE_SHOOTING) {
            record.setMisses(ManualTimingParticipant.MISSES_MAX);
            TimingAmmo.giveAmmo(runner);
        }
        // AFTER_SHOOTING is still marked passed and set as last mode above, but it returns before
        // any split, lap or relay update.
        if (mode == CheckpointMode.AFTER_SHOOTING) {
            ShootingHudManager.onAfterShooting(runner);
            // AFTER_SHOOTING only announces the shooting summary; it records no split.
            class_5250 message = class_2561.method_43469(
                            "message.biathlonity.timer.split",
                            TimingFormat.displayName(mode),
                            record.getName())
                    .method_27695(class_124.field_1056, class_124.field_1068);
            message.method_10852(class_2561.method_43469(
                            "message.biathlonity.timer.misses",
                            record.getMisses())
                    .method_27695(class_124.field_1056, class_124.field_1061));
            // Relay runs also show the extra ammo used in this lap.
            if (record.isRelay() || BiathlonConfig.getRaceMode() == RaceMode.RELAY) {
                message.method_10852(class_2561.method_43470(", ")
                        .method_27695(class_124.field_1056, class_124.field_1068));
                message.method_10852(class_2561.method_43469(
                                "message.biathlonity.timer.extra_ammo",
                                record.getCurrentLapExtraAmmo())
                        .method_27695(class_124.field_1056, class_124.field_1065));
            }
            broadcast(server, message);
            return;
        }

        // In a site race the start crossing may re-anchor the run's start time.
        if (mode == CheckpointMode.START
                && siteRaceActive && SiteTimingReporter.shouldCorrectStart(record)) {
            // Re-anchoring makes the START split below exactly 0. For example, a run started at
            // 10000 and crossed at 12500 gets start 12500 and a START split of 0.
            record.start(now);
        }

        // Split times are relative to the run start, after any re-anchoring just above.
        long time = now - record.getStartMs();
        record.addSplit(mode, time);
        SiteTimingReporter.onCheckpoint(record, mode, lapBefore, time, now);

        // The lap is incremented after the split, so the split and reporter use the old lap
        // number; the broadcast pushes the new lap to the clients.
        if (mode == CheckpointMode.LEAVE_SHOOTING) {
            record.addLap();
            broadcastState(server);
        }
        // The finish unregisters the player directly instead of through finishAndRemove; the
        // record stays in RECORDS with its result.
        if (mode == CheckpointMode.FINISH) {
            record.finish(now);
            TIMED.remove(record.getUuid());
            OFFLINE_SINCE.remove(record.getUuid());
            freezeDisplayIfIdle(server);
            broadcastState(server);
        }
        // Reached for every non-repeatable checkpoint except AFTER_SHOOTING, including a final-leg
        // relay finish.
        RelayManager.onCheckpoint(server, record, runner, mode, lapBefore, now);

        class_5250 message = class_2561.method_43469(
                        "message.biathlonity.timer.split",
                        TimingFormat.displayName(mode),
                        record.getName())
                .method_27695(class_124.field_1056, class_124.field_1068);
        message.method_10852(class_2561.method_43470(TimingFormat.formatTime(time))
                .method_27695(class_124.field_1056, class_124.field_1077));
        broadcast(server, message);
    }

    /**
     * Hits count only for registered players whose run is running.
     */
    public static void onTargetHit(class_3222 player, class_2338 pos, int targetIndex) {
        if (!TIMED.contains(player.method_5667())) {
            return;
        }
        ManualTimingParticipant record = RECORDS.get(player.method_5667());
        if (record == null || !record.isRunning()) {
            return;
        }
        record.registerTargetHit(pos, targetIndex);
    }

    /**
     * Only checks that the record is running, not that the player is still registered.
     */
    public static void countExtraAmmo(class_3222 player) {
        ManualTimingParticipant record = RECORDS.get(player.method_5667());
        if (record == null || !record.isRunning()) {
            return;
        }
        record.countExtraAmmo();
    }

    /**
     * A null server is ignored so callers need no check.
     */
    private static void broadcast(MinecraftServer server, class_2561 message) {
        if (server == null) {
            return;
        }
        server.method_3760().method_43514(message, false);
    }

    /**
     * Builds the per-player timer state; the lap number is only sent to
     * players registered for timing.
     */
    private static SyncTimerStatePayload buildStatePayload(class_3222 player) {
        long now = System.currentTimeMillis();
        ManualTimingParticipant record = player == null ? null : RECORDS.get(player.method_5667());
        boolean participant = player != null && isParticipant(player);
        // The lap is 0 for players not registered, even if they still have a record.
        int lapNumber = record == null ? 0 : (participant ? record.getLapNumber() : 0);
        long elapsedMs = 0;
        long countdownMs = 0;
        boolean timerRunning = false;
        // A run that has not started yet ships a countdown instead of elapsed time.
        if (record != null) {
            if (record.hasStarted()) {
                elapsedMs = record.timeMs(now);
                timerRunning = record.isRunning();
            } else {
                countdownMs = SiteRaceController.startCountdownMs(player.method_5667(), now);
            }
        }
        // For relay runs the team's elapsed time replaces the personal one; a negative value
        // leaves the personal time in place.
        if (record != null && record.isRelay()) {
            long teamElapsed = RelayManager.teamElapsedMs(player, now);
            if (teamElapsed >= 0) {
                elapsedMs = teamElapsed;
            }
        }
        boolean extraAmmoEnabled = ExtraAmmoRules.currentEnabled(
                BiathlonConfig.getRaceMode() == RaceMode.RELAY);
        boolean relayMode = BiathlonConfig.getRaceMode() == RaceMode.RELAY
                || RelayManager.isActive();
        int livePlace = SiteRaceController.livePlace(player);
        boolean displayRunning = displayStartMs >= 0;
        // Running gives now minus start, frozen gives the stored value, hidden gives 0. For
        // example, a display started at 5000 and read at 65000 shows 60000.
        long displayElapsedMs = displayRunning ? now - displayStartMs : displayFrozenMs >= 0 ? displayFrozenMs : 0L;
        return new SyncTimerStatePayload(
                timerRunning, elapsedMs, countdownMs, displayRunning, displayElapsedMs,
                lapNumber, livePlace, participant, extraAmmoEnabled, relayMode);
    }

    /** Pushes the timer state (display, place, toggles) to every connected player. */
    public static void broadcastState(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Each player gets a payload built for them, since lap, place and participation differ per
        // player.
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, buildStatePayload(player));
        }
    }

    /**
     * Starting clears any frozen value, so the display always counts from the new start.
     */
    private static void startDisplay(MinecraftServer server, long startMs) {
        displayStartMs = startMs;
        displayFrozenMs = -1L;
        broadcastState(server);
    }

    /**
     * Freezes only when the display is running and no registered player has a running run. For
     * example, the display started at 5000 and the last runner finishing at 95000 freezes it at
     * 90000.
     */
    private static void freezeDisplayIfIdle(MinecraftServer server) {
        if (displayStartMs < 0) {
            return;
        }
        for (UUID uuid : TIMED) {
            ManualTimingParticipant record = RECORDS.get(uuid);
            if (record != null && record.isRunning()) {
                return;
            }
        }
        displayFrozenMs = System.currentTimeMillis() - displayStartMs;
        displayStartMs = -1L;
        broadcastState(server);
    }

    /**
     * Both values go back to -1, so the payload shows a stopped display at 0.
     */
    private static void hideDisplay(MinecraftServer server) {
        displayStartMs = -1L;
        displayFrozenMs = -1L;
        broadcastState(server);
    }
}
