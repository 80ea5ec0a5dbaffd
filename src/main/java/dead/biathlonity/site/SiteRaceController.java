/*
 * Keeps the server's local biathlon race in step with a remote race site. It binds a site race
 * snapshot, turns that snapshot's roster into timer participants with scheduled starts, runs the
 * countdown and start announcements on server ticks, and reports status and finish events through
 * the event queue. HTTP work runs on one daemon executor thread, and its results are passed back
 * to the server thread with server.execute before they touch players, the timer or the static
 * start maps. The phase goes from IDLE to COUNTDOWN in startWithSnapshot or startRelay, then to
 * RUNNING in tickCountdown, and returns to IDLE through clearRaceState on stop, cancel, site close
 * or reset. init has to run before any site request, because client is dereferenced without a null
 * check.
 */
package dead.biathlonity.site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.SiteSettings;
import dead.biathlonity.networking.s2c.SyncPlayerTeamsPayload;
import dead.biathlonity.networking.s2c.SyncSiteLinkPayload;
import dead.biathlonity.registry.ModSounds;
import dead.biathlonity.relay.ExtraAmmoRules;
import dead.biathlonity.relay.RelayLegRun;
import dead.biathlonity.relay.RelayManager;
import dead.biathlonity.relay.RelayTeam;
import dead.biathlonity.timing.ManualTimer;
import dead.biathlonity.timing.ManualTimingParticipant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2767;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

public final class SiteRaceController {
    /**
     * Minimum gap between refreshes of the bound race. tick only tests it every REFRESH_TICKS
     * ticks, so both gates must pass before refresh is called.
     */
    private static final long REFRESH_INTERVAL_MS = 10_000L;
    /**
     * Minimum gap between live-place polls while the race is active. The poll timestamp is
     * separate from the refresh timestamp, so the two requests are throttled independently.
     */
    private static final long LIVE_POLL_MS = 10_000L;
    /**
     * Number of ticks between refresh checks. The counter is reset only when it reaches this
     * value, so the wall-clock test in tick runs once per 100 ticks.
     */
    private static final int REFRESH_TICKS = 100;
    /**
     * Default countdown length. It is also the threshold in tickCountdown: a countdown shorter
     * than this plays no countdown sound.
     */
    private static final long COUNTDOWN_MS = 5_000L;
    /**
     * Age past which a snapshot used for a start only produces a warning. The start is not
     * refused.
     */
    private static final long STALE_SNAPSHOT_MS = 300_000L;
    /**
     * A cached live snapshot loaded within this window is started from directly. An older one is
     * refetched first.
     */
    private static final long START_FRESH_MS = 10_000L;
    /**
     * Shared by tryAutoBind and tryActiveBind through lastActiveAttemptMs, so together they send
     * at most one active lookup per 10 s.
     */
    private static final long ACTIVE_RETRY_MS = 10_000L;
    /**
     * Length cap applied by errorMessage before the text is stored in lastError or shown to
     * players.
     */
    private static final int MAX_ERROR_LENGTH = 200;
    /**
     * A single worker thread, so site requests run one at a time in the order they were submitted.
     * It is a daemon thread, so it does not keep the JVM alive at shutdown.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Biathlonity-Site");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Written from both the executor thread and the server thread. Readers copy it into a local
     * variable first, so a check and the use that follows it see the same snapshot.
     */
    private static volatile SiteRaceSnapshot context;
    /**
     * Last site failure, as shortened by errorMessage, or null after any successful bind or
     * refresh.
     */
    private static volatile String lastError;
    // Live position per site participant (uuid -> place) for ride time gaps, polled from the site.
    private static volatile Map<UUID, Integer> livePlaces = Map.of();
    /**
     * Wall-clock time of the last refresh request, compared with REFRESH_INTERVAL_MS in tick.
     */
    private static long lastRefreshAttemptMs;
    /**
     * Set before the active lookup is queued, so a slow or failing request is not repeated until
     * ACTIVE_RETRY_MS has passed.
     */
    private static long lastActiveAttemptMs;
    /**
     * Wall-clock time of the last live-place poll. It is set before the request runs.
     */
    private static long lastLivePollMs;
    /**
     * Ticks counted since the last refresh check. It wraps to 0 at REFRESH_TICKS.
     */
    private static int refreshTicks;
    /**
     * Volatile because inProgress and isActive may be read off the server thread. It is only
     * changed by start, beginRunning and clearRaceState.
     */
    private static volatile Phase phase = Phase.IDLE;
    // Countdown used for the next site start. 0 = immediate start.
    private static long pendingCountdownMs = COUNTDOWN_MS;
    /**
     * Length of the countdown now running. tickCountdown uses it to decide whether the countdown
     * sound plays, and clearRaceState resets it to the default.
     */
    private static long countdownTotalMs = COUNTDOWN_MS;
    /**
     * Absolute wall-clock end of the countdown, which is T=0 of the local race. It is 0 when no
     * race is running, and plannedStart treats a value of 0 or less as "no countdown".
     */
    private static long countdownEndMs;
    // Earliest per-participant start of the race (site absolute time). In mass race it coincides
    // with the race start, so all clocks run from zero. When intervals
    // exist, anyone who started later waits proportionally after the countdown.
    private static long raceMinStartMs;
    /**
     * -1 means no second has been shown yet, so the first countdown tick always sends a title.
     */
    private static int lastCountdownSecond = -1;
    /**
     * Makes sure the countdown sound plays at most once per countdown.
     */
    private static boolean countdownSoundPlayed;
    // Admin bound the race manually: we don't replace it with a newer "active"
    // from the auto-poll — until the race closes on the site.
    private static volatile boolean manualBinding;
    /**
     * Minecraft player UUID mapped to the absolute local time at which that player's stopwatch
     * must start. An entry is removed once it starts, once its player leaves the timer, or once it
     * is overdue while the player is offline.
     */
    private static final Map<UUID, Long> SCHEDULED_STARTS = new HashMap<>();
    /**
     * Last countdown second shown to each interval starter, so that each second's title is sent
     * only once.
     */
    private static final Map<UUID, Integer> START_COUNTDOWN_SECONDS = new HashMap<>();
    /**
     * Players whose personal start sound has already played for the current start.
     */
    private static final Set<UUID> START_SOUND_PLAYED = new HashSet<>();
    /**
     * Players that this controller put on the timer. stop, cancelCountdown and onRaceClosed remove
     * exactly these players.
     */
    private static final Set<UUID> ADDED_PLAYERS = new HashSet<>();
    /**
     * Players who may not be started again: those given a manual status, timed out, or removed by
     * reconcileTimer. The set is cleared by clearRaceState, and by a rebind while idle.
     */
    private static final Set<UUID> BLOCKED_PLAYERS = new HashSet<>();
    private static SiteClient client;
    private static SiteEventQueue queue;

    private SiteRaceController() {
    }

    /**
     * Stores the HTTP client and event queue that every later request uses. The fields are not
     * volatile, so this is expected to run before the executor does its first work.
     */
    public static void init(SiteClient siteClient, SiteEventQueue siteQueue) {
        client = siteClient;
        queue = siteQueue;
    }

    /**
     * Hooks tick to the end of every server tick. On disconnect, the leaving player's team and
     * observer state are dropped and the remaining players get the updated team list.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(SiteRaceController::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            SiteTeamRegistry.remove(handler.method_32311().method_5667());
            RaceObserverState.clear(handler.method_32311().method_5667());
            broadcastTeams(server);
        });
    }

    /** Bind to the current active once on server start. */
    public static void autoBind(MinecraftServer server) {
        // Goes through the same 10 s throttle as the tick-driven lookups, so a call soon after
        // another active lookup does nothing.
        tryAutoBind(server, System.currentTimeMillis());
    }

    /**
     * Skips clients that have not registered the payload channel. unlinked=true tells the client
     * that the site has no user for this player.
     */
    public static void sendLinkState(class_3222 player, boolean unlinked) {
        if (player == null || !ServerPlayNetworking.canSend(player, SyncSiteLinkPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new SyncSiteLinkPayload(unlinked));
    }

    /** A race is running (countdown or in progress): manual actions are blocked. */
    public static boolean inProgress() {
        return phase != Phase.IDLE;
    }

    public static String phaseName() {
        return phase.name();
    }

    static SiteClient client() {
        return client;
    }

    static SiteEventQueue queue() {
        return queue;
    }

    public static SiteRaceSnapshot current() {
        return context;
    }

    public static String lastError() {
        return lastError;
    }

    /** Race is running (not countdown) for results characterization. */
    public static boolean isActive() {
        // Requires RUNNING, so a countdown does not count. A closed snapshot also makes this
        // false, even before onRaceClosed has reset the phase.
        SiteRaceSnapshot current = context;
        return phase == Phase.RUNNING && current != null && !current.closed();
    }

    /** Live position from the site for this player (for ride gaps). 0 = none. */
    public static int livePlace(class_3222 player) {
        // Resolves the player's site UUID against the current snapshot through SiteIdentity, then
        // reads the last polled map. An unlinked player, a missing entry or no snapshot all give
        // 0.
        SiteRaceSnapshot current = context;
        if (player == null || current == null) {
            return 0;
        }
        UUID siteUuid = SiteIdentity.match(player, current).siteUuid();
        Integer place = siteUuid == null ? null : livePlaces.get(siteUuid);
        return place == null ? 0 : place;
    }

    /** ms until this player's exact scheduled site start; 0 — not scheduled / already started. */
    public static long startCountdownMs(UUID playerUuid, long now) {
        // Clamped at 0, so a start that has passed also reports 0. For example, a start at 12_000
        // with now = 9_500 gives 2_500.
        Long start = playerUuid == null ? null : SCHEDULED_STARTS.get(playerUuid);
        return start == null ? 0L : Math.max(0L, start - now);
    }

    /**
     * When the race is not active, clears the map and broadcasts only if it held entries, so an
     * idle server does not broadcast every tick. Otherwise it polls the site at most every
     * LIVE_POLL_MS on the executor.
     */
    private static void tickLivePlaces(MinecraftServer server, long now) {
        SiteRaceSnapshot snapshot = context;
        if (snapshot == null || !isActive()) {
            if (!livePlaces.isEmpty()) {
                livePlaces = Map.of();
                ManualTimer.broadcastState(server);
            }
            return;
        }
        // A blank race id cannot be polled. The throttle check comes after the active check, so a
        // cleared map is not delayed by it.
        if (snapshot.raceId().isBlank() || now - lastLivePollMs < LIVE_POLL_MS) {
            return;
        }
        lastLivePollMs = now;
        // The race id is captured now, so the request targets the race that was active at poll
        // time even if context changes meanwhile.
        String raceId = snapshot.raceId();
        EXECUTOR.execute(() -> {
            try {
                Map<UUID, Integer> places = parseLivePlaces(client.getLive(raceId));
                // The map is swapped on the server thread, and a broadcast happens only when the
                // places actually differ.
                server.execute(() -> {
                    if (!places.equals(livePlaces)) {
                        livePlaces = places;
                        ManualTimer.broadcastState(server);
                    }
                });
            } catch (SiteClient.SiteApiException e) {
                Biathlonity.LOGGER.warn("Site live places failed: {}", errorMessage(e));
            } catch (RuntimeException e) {
                Biathlonity.LOGGER.warn("Site live places failed: {}", e.getMessage());
            }
        });
    }

    /**
     * Builds a map from site UUID to live place. A missing array gives an empty map. Non-object
     * elements, places that are null, zero or negative, and bad or missing uuid strings (an empty
     * default makes UUID.fromString throw) are skipped. A duplicated uuid keeps the last place.
     */
    static Map<UUID, Integer> parseLivePlaces(JsonObject response) {
        Map<UUID, Integer> places = new HashMap<>();
        JsonArray participants = SiteJson.arrayValue(response, "participants");
        if (participants == null) {
            return places;
        }
        for (JsonElement element : participants) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject participant = element.getAsJsonObject();
            Integer place = SiteJson.nullableInt(participant, "livePlace");
            try {
                if (place != null && place > 0) {
                    places.put(
                            UUID.fromString(SiteJson.stringValue(participant, "uuid", "")),
                            place
                    );
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return places;
    }

    /**
     * Returns the rules only while isActive holds, so countdown and idle phases give an empty
     * result.
     */
    public static Optional<SiteRaceRules> activeRules() {
        SiteRaceSnapshot current = context;
        return isActive() && current != null
                ? Optional.of(current.rules())
                : Optional.empty();
    }

    /**
     * Returns false without queuing when there is no open bound race, its id is blank, the queue
     * is missing, or an argument is null. Otherwise it returns the queue's own result. Each event
     * is tagged with the race id as it is when enqueued.
     */
    public static boolean enqueue(String type, JsonObject payload) {
        SiteRaceSnapshot current = context;
        SiteEventQueue currentQueue = queue;
        if (current == null || current.closed() || current.raceId().isBlank()
                || currentQueue == null || type == null || payload == null) {
            return false;
        }
        return currentQueue.enqueue(current.raceId(), type, payload);
    }

    /**
     * Start handling runs before binding and refresh, so countdown titles and due starts are not
     * held up by network bookkeeping on the same tick.
     */
    private static void tick(MinecraftServer server) {
        // Site sync only runs with a configured site.
        if (!BiathlonConfig.getSite().configured()) {
            return;
        }
        // When the countdown ends, beginRunning already runs the scheduled starts, so the RUNNING
        // branch takes over only from the next tick.
        if (phase == Phase.COUNTDOWN) {
            tickCountdown(server);
        } else if (phase == Phase.RUNNING) {
            tickScheduledStarts(server);
        }

        long now = System.currentTimeMillis();
        // Auto-bind to the current active if there is no open race context.
        SiteRaceSnapshot snapshot = context;
        // With no open context, the tick keeps trying to bind the site's active race, limited by
        // ACTIVE_RETRY_MS.
        if (snapshot == null || snapshot.closed()) {
            tryAutoBind(server, now);
        } else if (phase == Phase.IDLE && !manualBinding) {
            // Idle without a manual binding: look for a newer active once the
            // selected session is no longer running.
            SiteSession selected = snapshot.selectedSession();
            // A null status is not a running status, so a snapshot without a selected session also
            // triggers a lookup for a newer active race.
            if (selected == null || !isRunningStatus(selected.status())) {
                tryActiveBind(server, now);
            }
        }
        tickLivePlaces(server, now);

        // Counts ticks even when no context is bound, so the first refresh after binding can
        // happen within 100 ticks.
        if (++refreshTicks < REFRESH_TICKS) {
            return;
        }
        refreshTicks = 0;
        // Read again because a background refresh or bind may have replaced context since the top
        // of the method.
        snapshot = context;
        if (snapshot == null || snapshot.closed() || now - lastRefreshAttemptMs < REFRESH_INTERVAL_MS) {
            return;
        }
        lastRefreshAttemptMs = now;
        refresh(server, snapshot);
    }

    /**
     * Loads the active race, falling back to the saved code, on the executor, and applies it on
     * the server thread. A 404 race_not_found clears the saved code and session id, so later
     * attempts stop asking for a race the site no longer has. It also clears lastError.
     */
    private static void tryAutoBind(MinecraftServer server, long now) {
        if (server == null || !BiathlonConfig.getSite().configured()
                || now - lastActiveAttemptMs < ACTIVE_RETRY_MS) {
            return;
        }
        lastActiveAttemptMs = now;
        EXECUTOR.execute(() -> {
            try {
                SiteRaceSnapshot next = loadLiveSnapshot(BiathlonConfig.getSite());
                if (next == null) {
                    return;
                }
                // applySnapshot runs on the server thread because it calls rememberMatches, which
                // touches the timer and online players.
                server.execute(() -> applySnapshot(server, next));
            } catch (SiteClient.SiteApiException e) {
                if (isStaleBinding(e.status(), e.code())) {
                    // Race no longer exists on site: drop the outdated config race code/session id.
                    SiteSettings settings = BiathlonConfig.getSite();
                    if (!settings.raceCode().isBlank() || !settings.sessionId().isBlank()) {
                        BiathlonConfig.setSite(settings.withRaceCode("").withSessionId(""));
                        Biathlonity.LOGGER.info("Stale site binding {} cleared: race_not_found",
                                settings.raceCode());
                    }
                    lastError = null;
                    return;
                }
                lastError = errorMessage(e);
                Biathlonity.LOGGER.warn("Site auto-bind failed: {}", lastError);
            } catch (RuntimeException e) {
                // Falls back to the exception's simple class name when the exception has no
                // message, so lastError is not null after a failure.
                lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                Biathlonity.LOGGER.error("Site auto-bind failed", e);
            }
        });
    }

    /** There is no race on site: 404 race_not_found — outdated session_id/config. */
    static boolean isStaleBinding(int status, String code) {
        return status == 404 && "race_not_found".equals(code);
    }

    /**
     * Looks only at the active endpoint, with no fallback to the saved code. The result is applied
     * only when isLiveForStart accepts it, so a newer race that is not running never replaces the
     * idle binding.
     */
    private static void tryActiveBind(MinecraftServer server, long now) {
        if (server == null || !BiathlonConfig.getSite().configured()
                || now - lastActiveAttemptMs < ACTIVE_RETRY_MS) {
            return;
        }
        lastActiveAttemptMs = now;
        EXECUTOR.execute(() -> {
            try {
                SiteRaceSnapshot next = parseActive(client.getActive(null));
                if (next == null || !isLiveForStart(next)) {
                    return;
                }
                server.execute(() -> applySnapshot(server, next));
            } catch (SiteClient.SiteApiException e) {
                lastError = errorMessage(e);
                Biathlonity.LOGGER.warn("Site active lookup failed: {}", lastError);
            } catch (RuntimeException e) {
                lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                Biathlonity.LOGGER.error("Site active lookup failed", e);
            }
        });
    }

    /** Current race snapshot: active first, then by the saved code. */
    private static SiteRaceSnapshot loadLiveSnapshot(SiteSettings settings)
            throws SiteClient.SiteApiException {
        SiteRaceSnapshot next = parseActive(client.getActive(null));
        if (next == null || !isLiveForStart(next)) {
            String code = settings.raceCode();
            if (!code.isBlank()) {
                // A null preferred session lets SiteRaceSnapshot.fromJson pick the session itself.
                next = SiteRaceSnapshot.fromJson(client.getRaceByCode(code), null);
            }
        }
        return next == null || !isLiveForStart(next) ? null : next;
    }

    /**
     * The active endpoint can answer with no race object. That case, a null response and a
     * non-object race all give null instead of a snapshot.
     */
    private static SiteRaceSnapshot parseActive(JsonObject response) {
        if (response == null) {
            return null;
        }
        // Site can return race: null — no race is loaded.
        JsonElement race = response.get("race");
        return race == null || !race.isJsonObject() ? null : SiteRaceSnapshot.fromJson(response, null);
    }

    /**
     * In individual and sprint modes the selected session's status decides, so a RUNNING race
     * whose selected session is not RUNNING or LIVE is not startable. Other modes use the race
     * state. Closed and draft snapshots are never live.
     */
    static boolean isLiveForStart(SiteRaceSnapshot snapshot) {
        if (snapshot == null || snapshot.closed() || snapshot.isDraft()) {
            return false;
        }
        String startMode = snapshot.rules().startMode();
        if ("INDIVIDUAL".equalsIgnoreCase(startMode) || "SPRINT".equalsIgnoreCase(startMode)) {
            SiteSession session = snapshot.selectedSession();
            return session != null && isRunningStatus(session.status());
        }
        return isRunningStatus(snapshot.state());
    }

    // Site running statuses: RUNNING, LIVE.
    private static boolean isRunningStatus(String status) {
        return "RUNNING".equalsIgnoreCase(status) || "LIVE".equalsIgnoreCase(status);
    }

    /**
     * Ignores drafts. It also ignores a snapshot of the same open race that was loaded earlier
     * than the current one, so a late background result cannot roll the context back. Otherwise it
     * stores the snapshot, saves the binding and refreshes identity matches, which also reconciles
     * the timer.
     */
    private static void applySnapshot(MinecraftServer server, SiteRaceSnapshot next) {
        if (next == null || next.isDraft()) {
            return;
        }
        SiteRaceSnapshot current = context;
        if (current != null && !current.closed() && current.raceId().equals(next.raceId())
                && current.loadedAtMs() > next.loadedAtMs()) {
            return;
        }
        context = next;
        lastError = null;
        persistBinding(next);
        rememberMatches(server, next);
        if (next.closed()) {
            // A closed race keeps its context for status/results.
            return;
        }
    }

    /** Save code/session_id for autobind between restarts and statuses without a code. */
    private static void persistBinding(SiteRaceSnapshot snapshot) {
        SiteSettings settings = BiathlonConfig.getSite();
        if (snapshot.code().equals(settings.raceCode()) && snapshot.sessionId().equals(settings.sessionId())) {
            return;
        }
        BiathlonConfig.setSite(settings.withRaceCode(snapshot.code()).withSessionId(snapshot.sessionId()));
    }

    // Only approved (APPROVED) or already started (STARTED) relay entries take part in the start.
    private static boolean relayEntryStartable(SiteRelayEntry entry) {
        return "APPROVED".equals(entry.status()) || "STARTED".equals(entry.status());
    }

    /**
     * Leg statuses for which a relay team cannot start.
     */
    private static boolean isRelayOutStatus(String status) {
        return "DNF".equals(status) || "DNS".equals(status) || "DSQ".equals(status)
                || "CANCELLED".equals(status);
    }

    /** Periodic site refresh of the bound race (order/status). */
    private static void refresh(MinecraftServer server, SiteRaceSnapshot snapshot) {
        EXECUTOR.execute(() -> {
            try {
                JsonObject response = client.getRaceByCode(snapshot.code());
                SiteRaceSnapshot latest = context;
                // Prefers the session chosen in the latest context over the one in the snapshot
                // that scheduled this refresh, so a session change made meanwhile is not undone.
                String preferred = latest != null && snapshot.raceId().equals(latest.raceId())
                        ? latest.sessionId()
                        : snapshot.sessionId();
                SiteRaceSnapshot next = SiteRaceSnapshot.fromJson(response, preferred);
                if (context == null || !snapshot.raceId().equals(context.raceId())) {
                    return;
                }
                // Finished/cancelled on site: stop flushing the queue to a dead race, and then
                // drop the queued events of this race.
                boolean justClosed = next.closed() && !snapshot.closed();
                context = next;
                lastError = null;
                if (justClosed) {
                    if (queue != null) {
                        // Deliver already-queued events before clearing the race.
                        queue.flushNow();
                        queue.clearRace(next.raceId());
                    }
                    Biathlonity.LOGGER.warn("Site race {} is closed, event queue cleared", next.code());
                    // onRaceClosed touches the timer and players, so it is passed to the server
                    // thread.
                    server.execute(() -> onRaceClosed(server, next));
                }
                // Runs after every successful refresh, so identity links and timer reconciliation
                // follow roster changes on the site.
                server.execute(() -> rememberMatches(server, next));
            } catch (SiteClient.SiteApiException e) {
                lastError = errorMessage(e);
                Biathlonity.LOGGER.warn("Site refresh failed for {}: {}", snapshot.code(), lastError);
            } catch (RuntimeException e) {
                lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                Biathlonity.LOGGER.error("Site refresh failed for {}", snapshot.code(), e);
            }
        });
    }

    /**
     * Refused unless idle. An empty code binds the live active race or the saved one. A code binds
     * that race whatever its state. Either way manualBinding is set, so the idle tick stops
     * swapping in newer active races. It returns 1 once the request is queued, and the result is
     * reported later.
     */
    public static int bindRace(String code, class_2168 source) {
        SiteSettings settings = BiathlonConfig.getSite();
        if (!settings.configured()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.not_configured"));
            return 0;
        }
        if (phase != Phase.IDLE) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.race_running"));
            return 0;
        }
        // Codes are compared in upper case with the root locale, so " ab12 " and "AB12" load the
        // same race.
        String normalized = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        MinecraftServer server = source.method_9211();
        // Without code — sync with the current active.
        // Manually bind the race: the active refresh won't replace it with a newer one.
        if (queue != null) {
            queue.resume();
        }
        if (normalized.isEmpty()) {
            send(source, class_2561.method_43471("message.biathlonity.site.sync.active"));
            submit(server, source, () -> {
                SiteRaceSnapshot next = loadLiveSnapshot(settings);
                if (next == null) {
                    server.execute(() -> replyError(server, source,
                            class_2561.method_43471("message.biathlonity.site.sync.no_active")));
                    return;
                }
                // context is set on the executor thread as soon as the load succeeds. Config,
                // players and replies are handled afterwards on the server thread.
                context = next;
                lastError = null;
                manualBinding = true;
                server.execute(() -> {
                    BiathlonConfig.setSite(BiathlonConfig.getSite()
                            .withRaceCode(next.code()).withSessionId(next.sessionId()));
                    // The command was only accepted while idle, so clearing the blocked set here
                    // cannot release someone blocked during a running race.
                    BLOCKED_PLAYERS.clear();
                    rememberMatches(server, next);
                    send(source, class_2561.method_43469("message.biathlonity.site.race.bound",
                            next.code(), next.name(), next.state()));
                    sendSession(source, next);
                });
            });
            return 1;
        }
        send(source, class_2561.method_43469("message.biathlonity.site.race.loading", normalized));
        submit(server, source, () -> {
            JsonObject response = client.getRaceByCode(normalized);
            // Preserve the selected session between refreshes for the same race.
            SiteRaceSnapshot currentContext = context;
            // Keeps the selected session only when rebinding the race that is already bound. A
            // different code lets fromJson choose.
            String keepSession = currentContext != null
                    && normalized.equalsIgnoreCase(currentContext.code())
                    ? currentContext.sessionId() : null;
            SiteRaceSnapshot next = SiteRaceSnapshot.fromJson(response, keepSession);
            context = next;
            lastError = null;
            manualBinding = true;
            server.execute(() -> {
                BiathlonConfig.setSite(BiathlonConfig.getSite()
                        .withRaceCode(next.code()).withSessionId(next.sessionId()));
                BLOCKED_PLAYERS.clear();
                rememberMatches(server, next);
                send(source, class_2561.method_43469("message.biathlonity.site.race.bound",
                        next.code(), next.name(), next.state()));
                sendSession(source, next);
            });
        });
        return 1;
    }

    /**
     * Reloads the bound race, falling back to the saved code. With neither, it binds the active
     * race, which, unlike bindRace, is not checked for being live. Players blocked during a
     * countdown or race stay blocked.
     */
    public static int sync(class_2168 source) {
        SiteSettings settings = BiathlonConfig.getSite();
        if (!settings.configured()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.not_configured"));
            return 0;
        }
        // Explicit "sync with the site" command: prefer the current bound race,
        // and if it is missing in config take the active.
        SiteRaceSnapshot current = context;
        // The in-memory binding takes priority over config, so a sync during a race reloads that
        // race even if config was changed.
        String code = current != null ? current.code() : settings.raceCode();
        MinecraftServer server = source.method_9211();
        if (queue != null) {
            queue.resume();
        }
        if (code.isBlank()) {
            send(source, class_2561.method_43471("message.biathlonity.site.sync.active"));
            submit(server, source, () -> {
                SiteRaceSnapshot next = parseActive(client.getActive(null));
                if (next == null) {
                    server.execute(() -> replyError(server, source,
                            class_2561.method_43471("message.biathlonity.site.sync.no_active")));
                    return;
                }
                context = next;
                lastError = null;
                manualBinding = true;
                server.execute(() -> {
                    persistBinding(next);
                    // Players blocked during a race stay blocked until it ends.
                    if (phase == Phase.IDLE) {
                        BLOCKED_PLAYERS.clear();
                    }
                    rememberMatches(server, next);
                    send(source, class_2561.method_43471("message.biathlonity.site.sync.done"));
                    sendSession(source, next);
                });
            });
            return 1;
        }
        send(source, class_2561.method_43469("message.biathlonity.site.sync.loading", code));
        submit(server, source, () -> {
            JsonObject response = client.getRaceByCode(code);
            SiteRaceSnapshot latest = context;
            // Prefers the in-memory session when the codes match, otherwise the session id saved
            // in config.
            String preferred = latest != null && latest.code().equalsIgnoreCase(code)
                    ? latest.sessionId() : settings.sessionId();
            SiteRaceSnapshot next = SiteRaceSnapshot.fromJson(response, preferred);
            context = next;
            lastError = null;
            manualBinding = true;
            server.execute(() -> {
                BiathlonConfig.setSite(BiathlonConfig.getSite()
                        .withRaceCode(next.code()).withSessionId(next.sessionId()));
                if (phase == Phase.IDLE) {
                    BLOCKED_PLAYERS.clear();
                }
                rememberMatches(server, next);
                send(source, class_2561.method_43471("message.biathlonity.site.sync.done"));
                sendSession(source, next);
            });
        });
        return 1;
    }

    public static int start(class_2168 source) {
        return start(source, 5);
    }

    /**
     * The clamp turns 90 into 60_000 ms and -3 into 0. The value is stored before the checks below
     * and stays pending until a start consumes it and resets it to 5 s. A fresh live context
     * starts at once. An older live context is refetched. Otherwise the live race is loaded.
     */
    public static int start(class_2168 source, int seconds) {
        // Countdown length, clamped to 0..60 s. 0 — immediate start without countdown.
        pendingCountdownMs = Math.max(0, Math.min(60, seconds)) * 1000L;
        SiteSettings settings = BiathlonConfig.getSite();
        if (!settings.configured()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.not_configured"));
            return 0;
        }
        if (phase != Phase.IDLE) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.already_running"));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        if (queue != null) {
            queue.resume();
        }
        SiteRaceSnapshot current = context;
        // isLiveForStart already rejects closed and draft snapshots, so the two extra checks only
        // short-circuit it.
        boolean contextLive = current != null && !current.closed() && !current.isDraft()
                && isLiveForStart(current);
        // Only this path returns the real number of started participants. The async paths return
        // 1, and their outcome is reported to the source later.
        if (contextLive && System.currentTimeMillis() - current.loadedAtMs() <= START_FRESH_MS) {
            return startWithSnapshot(source, current);
        }
        // The cached RUNNING may lag behind the site (race already closed): refresh before start.
        send(source, class_2561.method_43471("message.biathlonity.site.start.refreshing"));
        if (contextLive) {
            // If the refetch fails, the cached snapshot is started anyway: with a warning for a
            // site error, and without one for any other runtime exception.
            EXECUTOR.execute(() -> {
                try {
                    JsonObject response = client.getRaceByCode(current.code());
                    SiteRaceSnapshot latest = context;
                    // Uses the session selected in context if the race is still the same, so a
                    // session change made during the request is kept.
                    String preferred = latest != null && latest.raceId().equals(current.raceId())
                            ? latest.sessionId() : current.sessionId();
                    SiteRaceSnapshot next = SiteRaceSnapshot.fromJson(response, preferred);
                    server.execute(() -> safeStart(source, next));
                } catch (SiteClient.SiteApiException e) {
                    lastError = errorMessage(e);
                    Biathlonity.LOGGER.warn("Site start refresh failed: {}", lastError);
                    server.execute(() -> {
                        source.method_9226(() -> class_2561.method_43471(
                                "message.biathlonity.site.start.stale_fallback").method_27692(class_124.field_1054), false);
                        safeStart(source, current);
                    });
                } catch (RuntimeException e) {
                    lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                    Biathlonity.LOGGER.error("Site start refresh failed", e);
                    server.execute(() -> safeStart(source, current));
                }
            });
            return 1;
        }
        submit(server, source, () -> {
            // No usable context: the live race is loaded as the bind paths do, then started on the
            // server thread.
            SiteRaceSnapshot next = loadLiveSnapshot(settings);
            if (next == null) {
                server.execute(() -> replyError(server, source,
                        class_2561.method_43471("message.biathlonity.site.start.not_live")));
                return;
            }
            context = next;
            lastError = null;
            manualBinding = true;
            // Start the fresh race through the same roster path.
            server.execute(() -> {
                // Safe to clear because the start command was only accepted while idle, and a new
                // race is about to be bound.
                BLOCKED_PLAYERS.clear();
                safeStart(source, next);
            });
        });
        return 1;
    }

    /** Start from a refreshed snapshot; a failure is logged and kept as the last error. */
    private static void safeStart(class_2168 source, SiteRaceSnapshot snapshot) {
        try {
            startWithSnapshot(source, snapshot);
        } catch (RuntimeException e) {
            lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
            Biathlonity.LOGGER.warn("Site start failed: {}", lastError);
        }
    }

    /**
     * Checks run in order: no context, closed, draft, not live, relay (handed to startRelay), no
     * session, not idle, timer not empty. Each failure replies and returns 0. On success it puts
     * online linked roster players on the timer, schedules each start relative to the earliest
     * site start, and enters COUNTDOWN.
     */
    private static int startWithSnapshot(class_2168 source, SiteRaceSnapshot current) {
        if (current == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.no_context"));
            return 0;
        }
        if (current.closed()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.closed"));
            return 0;
        }
        if (current.isDraft()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.draft"));
            return 0;
        }
        if (!isLiveForStart(current)) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.not_live"));
            return 0;
        }
        if (current.isRelay()) {
            return startRelay(source, current);
        }
        SiteSession session = current.selectedSession();
        if (session == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.no_session"));
            return 0;
        }
        if (phase != Phase.IDLE) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.already_running"));
            return 0;
        }
        if (!ManualTimer.participants().isEmpty()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.timer_not_empty"));
            return 0;
        }

        MinecraftServer server = source.method_9211();
        long now = System.currentTimeMillis();
        // Earliest per-participant start of the race (site absolute time). In mass race it coincides
        // with the race start; with intervals it's the first starter.
        List<SiteParticipant> roster = current.participantsForSession();
        long minStart = Long.MAX_VALUE;
        for (int i = 0; i < roster.size(); i++) {
            minStart = Math.min(minStart, siteStartMs(session, roster.get(i), i));
        }
        // An empty roster leaves the sentinel, so minStart falls back to now. planned then stays
        // empty and the start is refused below.
        if (minStart == Long.MAX_VALUE) {
            minStart = now;
        }
        List<PlannedStart> planned = new ArrayList<>();
        Set<UUID> taken = new HashSet<>();
        // Skips site-blocked entries, offline athletes, players already matched to an earlier
        // entry, locally blocked players, and players whose linked site UUID differs from the
        // entry's. The roster index i feeds the interval fallback in siteStartMs.
        for (int i = 0; i < roster.size(); i++) {
            SiteParticipant participant = roster.get(i);
            if (participant.blockedFromStart()) {
                continue;
            }
            class_3222 player = findOnline(server, current, participant);
            if (player == null || taken.contains(player.method_5667())
                    || BLOCKED_PLAYERS.contains(player.method_5667())) {
                continue;
            }
            SiteIdentity.Match match = SiteIdentity.match(player, current);
            if (!match.linked() || !participant.uuid().equals(match.siteUuid())) {
                continue;
            }
            taken.add(player.method_5667());
            planned.add(new PlannedStart(player.method_5667(), siteStartMs(session, participant, i)));
        }
        if (planned.isEmpty()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.no_online"));
            return 0;
        }

        // Countdown requested for this start (default 5 s). 0 — start at once.
        long countdownMs = pendingCountdownMs;
        pendingCountdownMs = COUNTDOWN_MS;
        countdownTotalMs = countdownMs;
        countdownSoundPlayed = false;
        long countdownEnd = now + countdownMs;
        // Per-race maps are cleared only after all refusal checks, so a refused start leaves any
        // earlier state untouched.
        SCHEDULED_STARTS.clear();
        START_COUNTDOWN_SECONDS.clear();
        START_SOUND_PLAYED.clear();
        ADDED_PLAYERS.clear();
        for (PlannedStart entry : planned) {
            // planned holds UUIDs, so each player is looked up again. A player who left since the
            // first loop is skipped.
            class_3222 player = server.method_3760().method_14602(entry.playerUuid());
            if (player == null) {
                continue;
            }
            ManualTimer.addForSite(player);
            ADDED_PLAYERS.add(entry.playerUuid());
            // Each participant's personal site time becomes their exact start:
            // the person after the interval starts proportionally later.
            SCHEDULED_STARTS.put(entry.playerUuid(), countdownEnd + Math.max(0L, entry.siteStartMs() - minStart));
        }
        // Every planned player could have gone offline between the loops. In that case nothing was
        // added, and the start is refused.
        if (ADDED_PLAYERS.isEmpty()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.no_online"));
            return 0;
        }

        ManualTimer.broadcastState(server);
        context = current;
        lastError = null;
        manualBinding = true;
        persistBinding(current);
        raceMinStartMs = minStart;
        countdownEndMs = countdownEnd;
        lastCountdownSecond = -1;
        phase = Phase.COUNTDOWN;
        // The timer is not marked as a running site race until beginRunning, at the end of the
        // countdown.
        ManualTimer.setSiteRaceActive(false);
        ExtraAmmoRules.activate(current.rules(), false);
        SiteTimingReporter.onRaceStart();
        // A snapshot older than STALE_SNAPSHOT_MS only triggers a warning to the source. The start
        // still goes ahead.
        if (now - current.loadedAtMs() > STALE_SNAPSHOT_MS) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.start.stale")
                    .method_27692(class_124.field_1054), false);
        }
        int count = ADDED_PLAYERS.size();
        source.method_9226(() -> class_2561.method_43469(
                "message.biathlonity.site.start.countdown", count)
                .method_27692(class_124.field_1065), false);
        return count;
    }

    /**
     * Relay start: teams are taken from the startable site relay entries whose leg 1 athlete
     * is online; the rest are skipped and counted.
     */
    private static int startRelay(class_2168 source, SiteRaceSnapshot current) {
        SiteSession session = current.selectedSession();
        if (session == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.no_session"));
            return 0;
        }
        if (phase != Phase.IDLE) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.already_running"));
            return 0;
        }
        if (!ManualTimer.participants().isEmpty()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.timer_not_empty"));
            return 0;
        }

        MinecraftServer server = source.method_9211();
        // Build teams from the startable relay entries.
        List<RelayTeam> teams = new ArrayList<>();
        Set<UUID> taken = new HashSet<>();
        int skipped = 0;
        // Counted as skipped: entries RelayTeam.from cannot build, leg 1 missing or without a site
        // UUID or finished or out, and leg 1 offline, already taken or locally blocked. Entries
        // that are not startable are not counted.
        for (SiteRelayEntry entry : current.relayEntries()) {
            if (!relayEntryStartable(entry)) {
                continue;
            }
            RelayTeam team = RelayTeam.from(entry, BiathlonConfig.getRelayHandoverMode());
            if (team == null) {
                skipped++;
                continue;
            }
            // Leg 1 needs a site UUID and must not be finished or out.
            RelayLegRun first = team.legAt(1);
            if (first == null || first.siteUuid() == null || first.isFinished()
                    || isRelayOutStatus(first.status())) {
                skipped++;
                continue;
            }
            class_3222 player = findOnline(server, current, first.siteUuid(), first.username());
            if (player == null || taken.contains(player.method_5667())
                    || BLOCKED_PLAYERS.contains(player.method_5667())) {
                // Leg 1 is not available: skip the entry, but don't stop the relay entirely.
                skipped++;
                Biathlonity.LOGGER.warn("Relay team {} skipped: leg 1 athlete {} is offline",
                        team.name(), first.username());
                continue;
            }
            taken.add(player.method_5667());
            // Only leg 1 is bound to a player here. Later legs are left to RelayManager.
            team.bindPlayer(1, player.method_5667());
            teams.add(team);
        }
        if (teams.isEmpty()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.relay.no_teams"));
            return 0;
        }

        long now = System.currentTimeMillis();
        long countdownMs = pendingCountdownMs;
        pendingCountdownMs = COUNTDOWN_MS;
        countdownTotalMs = countdownMs;
        countdownSoundPlayed = false;
        long countdownEnd = now + countdownMs;
        SCHEDULED_STARTS.clear();
        START_COUNTDOWN_SECONDS.clear();
        START_SOUND_PLAYED.clear();
        ADDED_PLAYERS.clear();
        List<RelayTeam> ready = new ArrayList<>();
        // A team whose leg 1 athlete went offline between the two loops is dropped without being
        // added to the skipped count.
        for (RelayTeam team : teams) {
            RelayLegRun first = team.legAt(1);
            class_3222 player = findOnline(server, current, first.siteUuid(), first.username());
            if (player == null) {
                continue;
            }
            ManualTimer.addForSite(player);
            ADDED_PLAYERS.add(player.method_5667());
            ready.add(team);
        }
        if (ADDED_PLAYERS.isEmpty()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.no_online"));
            return 0;
        }
        teams = ready;

        ManualTimer.broadcastState(server);
        context = current;
        lastError = null;
        manualBinding = true;
        persistBinding(current);
        // Relay offsets are not used, so the race minimum is just the start time.
        raceMinStartMs = now;
        countdownEndMs = countdownEnd;
        lastCountdownSecond = -1;
        phase = Phase.COUNTDOWN;
        ManualTimer.setSiteRaceActive(false);
        ExtraAmmoRules.activate(current.rules(), true);
        // RelayManager is prepared after the phase change, so RelayManager.isActive can select the
        // relay branch in beginRunning.
        RelayManager.prepare(server, current, teams);
        SiteTimingReporter.onRaceStart();
        if (now - current.loadedAtMs() > STALE_SNAPSHOT_MS) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.start.stale")
                    .method_27692(class_124.field_1054), false);
        }
        int count = teams.size();
        int skippedTeams = skipped;
        source.method_9226(() -> class_2561.method_43469(
                "message.biathlonity.site.start.countdown", count)
                .method_27692(class_124.field_1065), false);
        if (skippedTeams > 0) {
            source.method_9226(() -> class_2561.method_43469(
                    "message.biathlonity.site.start.relay.skipped", skippedTeams)
                    .method_27692(class_124.field_1054), false);
        }
        return count;
    }

    /**
     * A countdown is cancelled and the players it added are removed from the timer. A running race
     * has every stopwatch stopped, the added players taken off the timed list, and its state
     * cleared. Both cases queue a finish event for the context read at entry. When idle it only
     * replies and returns 0.
     */
    public static int stop(class_2168 source) {
        MinecraftServer server = source.method_9211();
        SiteRaceSnapshot current = context;
        if (phase == Phase.COUNTDOWN) {
            cancelCountdown(server);
            boolean sessionScoped = finishRaceOnSite(current);
            send(source, class_2561.method_43471(sessionScoped
                    ? "message.biathlonity.site.stop.session_cancelled"
                    : "message.biathlonity.site.stop.cancelled"));
            return 1;
        }
        if (phase == Phase.RUNNING) {
            ManualTimer.stopAll(server);
            RelayManager.stop(server);
            for (UUID uuid : ADDED_PLAYERS) {
                ManualTimer.removeTimed(uuid);
            }
            ManualTimer.broadcastState(server);
            clearRaceState();
            boolean sessionScoped = finishRaceOnSite(current);
            send(source, class_2561.method_43471(sessionScoped
                    ? "message.biathlonity.site.stop.session_stopped"
                    : "message.biathlonity.site.stop.stopped"));
            return 1;
        }
        send(source, class_2561.method_43471("message.biathlonity.site.stop.not_running"));
        return 0;
    }

    /**
     * Refused during a countdown or race, so the site start's timer state cannot be wiped out from
     * under it.
     */
    public static int resetTimer(class_2168 source) {
        if (phase != Phase.IDLE) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.reset.running"));
            return 0;
        }
        ManualTimer.reset(source.method_9211());
        send(source, class_2561.method_43471("message.biathlonity.site.reset.done"));
        return 1;
    }

    /**
     * Queues session_finished or race_finished for an open race and flushes on the executor only
     * when queuing succeeded. It returns whether the event is session-scoped, which picks the
     * reply text. Closed or id-less snapshots queue nothing.
     */
    private static boolean finishRaceOnSite(SiteRaceSnapshot snapshot) {
        if (snapshot == null || snapshot.closed() || snapshot.raceId().isBlank()) {
            return false;
        }
        long now = System.currentTimeMillis();
        String type = finishEventType(snapshot);
        boolean sessionScoped = "session_finished".equals(type);
        JsonObject payload = sessionScoped
                ? SiteEventMapper.sessionFinished(snapshot.sessionId(), now)
                : SiteEventMapper.raceFinished(now);
        if (enqueue(type, payload) && queue != null) {
            EXECUTOR.execute(queue::flushNow);
        }
        return sessionScoped;
    }

    /** Wave races (sprint/individual) finish the selected session, not the whole race. */
    static String finishEventType(SiteRaceSnapshot snapshot) {
        String sessionId = snapshot == null ? null : snapshot.sessionId();
        return isSessionScoped(snapshot) && sessionId != null && !sessionId.isBlank()
                ? "session_finished"
                : "race_finished";
    }

    /** Sprint and individual races are finished per session. */
    static boolean isSessionScoped(SiteRaceSnapshot snapshot) {
        if (snapshot == null || snapshot.type() == null) {
            return false;
        }
        String type = snapshot.type().toUpperCase(Locale.ROOT);
        return "SPRINT".equals(type) || "INDIVIDUAL".equals(type);
    }

    /** Player DNF on their own: same status event as a manual control by the organizer. */
    public static int selfDnf(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.player_only"));
            return 0;
        }
        if (!BiathlonConfig.getSite().configured()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.dnf.no_race"));
            return 0;
        }
        SiteRaceSnapshot current = context;
        if (current == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.dnf.no_race"));
            return 0;
        }
        if (current.closed()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.dnf.race_closed"));
            return 0;
        }
        if (current.isRelay()) {
            return RelayManager.participantStatus(source, List.of(player), "DNF");
        }
        SiteIdentity.Match match = SiteIdentity.match(player, current);
        if (!match.linked() || !inSession(current, match.siteUuid())) {
            source.method_9213(class_2561.method_43471("message.biathlonity.dnf.not_in_race"));
            return 0;
        }
        return participantStatus(source, List.of(player), "DNF");
    }

    /**
     * Organizer manually sets the participant's status on the site (DNF/DNS/DSQ): removes the
     * player from the timer, queues the site status event {@code participant_status}, and
     * blocks the next start.
     */
    public static int participantStatus(class_2168 source, Collection<class_3222> players,
                                        String status) {
        if (!BiathlonConfig.getSite().configured()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.not_configured"));
            return 0;
        }
        SiteRaceSnapshot current = context;
        if (current == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.error.no_context"));
            return 0;
        }
        if (current.closed()) {
            source.method_9213(class_2561.method_43471("message.biathlonity.site.start.closed"));
            return 0;
        }
        if (current.isRelay()) {
            return RelayManager.participantStatus(source, players, status);
        }
        long now = System.currentTimeMillis();
        int applied = 0;
        for (class_3222 player : players) {
            SiteIdentity.Match match = SiteIdentity.match(player, current);
            String playerName = player.method_5477().getString();
            if (!match.linked()) {
                source.method_9213(class_2561.method_43469(
                        "message.biathlonity.site.control.status_unlinked", playerName));
                continue;
            }
            if (!inSession(current, match.siteUuid())) {
                source.method_9213(class_2561.method_43469(
                        "message.biathlonity.site.control.not_in_roster", playerName));
                continue;
            }
            ManualTimer.stop(player);
            ManualTimer.removeTimed(player.method_5667());
            SCHEDULED_STARTS.remove(player.method_5667());
            ADDED_PLAYERS.remove(player.method_5667());
            BLOCKED_PLAYERS.add(player.method_5667());
            // The event is only queued, not flushed, so it is delivered whenever the queue sends
            // next.
            if (enqueue("participant_status",
                    SiteEventMapper.participantStatus(match.siteUuid(), status, now))) {
                applied++;
                source.method_9226(() -> class_2561.method_43469(
                        "message.biathlonity.site.control.status_done", playerName, status), false);
            } else {
                source.method_9213(class_2561.method_43471(
                        "message.biathlonity.site.control.queue_failed"));
            }
        }
        int offline = 0;
        // Counts every offline entry of the session roster, not just the players named in this
        // call.
        for (SiteParticipant participant : current.participantsForSession()) {
            if (findOnline(source.method_9211(), current, participant) == null) {
                offline++;
            }
        }
        ManualTimer.broadcastState(source.method_9211());
        if (offline > 0) {
            int offlineCount = offline;
            source.method_9226(() -> class_2561.method_43469(
                    "message.biathlonity.site.control.offline_hint", offlineCount)
                    .method_27692(class_124.field_1054), false);
        }
        return applied;
    }

    /**
     * The participant is always removed from scheduled and added starts, but blocked only during a
     * countdown or race. Relay runners are marked DNF through RelayManager. Otherwise a DNF is
     * queued and flushed, but only while the race is active and a site UUID resolves.
     */
    public static void onParticipantTimedOut(MinecraftServer server, ManualTimingParticipant participant, long now) {
        if (participant == null) {
            return;
        }
        UUID uuid = participant.getUuid();
        SCHEDULED_STARTS.remove(uuid);
        ADDED_PLAYERS.remove(uuid);
        if (inProgress()) {
            BLOCKED_PLAYERS.add(uuid);
        }
        if (participant.isRelay()) {
            RelayManager.dnfCurrentRunner(server, participant, "DNF", now);
            return;
        }
        SiteRaceSnapshot current = context;
        if (!isActive() || current == null) {
            return;
        }
        UUID siteUuid = siteUuidFor(participant, current);
        if (siteUuid != null
                && enqueue("participant_status", SiteEventMapper.participantStatus(siteUuid, "DNF", now))
                && queue != null) {
            EXECUTOR.execute(queue::flushNow);
        }
    }

    /** Site UUID of the timing participant: the relay site UUID, else the linked identity. */
    private static UUID siteUuidFor(ManualTimingParticipant participant, SiteRaceSnapshot snapshot) {
        if (participant == null || snapshot == null) {
            return null;
        }
        if (participant.getRelaySiteUuid() != null) {
            return participant.getRelaySiteUuid();
        }
        SiteIdentity.Match match = SiteIdentity.match(participant.getUuid(), participant.getName(), snapshot);
        return match.linked() ? match.siteUuid() : null;
    }

    /** Remove a local timer participant who is gone from the site session or blocked from start. */
    private static void reconcileTimer(MinecraftServer server, SiteRaceSnapshot snapshot) {
        if (server == null || snapshot == null || snapshot.closed() || phase == Phase.IDLE) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (ManualTimingParticipant participant : ManualTimer.participants()) {
            UUID siteUuid = siteUuidFor(participant, snapshot);
            if (siteUuid == null) {
                continue;
            }
            SiteParticipant siteParticipant = snapshot.bySiteUuid().get(siteUuid);
            boolean gone = siteParticipant == null || !inSession(snapshot, siteUuid);
            boolean out = siteParticipant != null && siteParticipant.blockedFromStart();
            if (!gone && !out) {
                continue;
            }
            // A relay runner is first marked DNF so that RelayManager's leg state matches the
            // removal.
            if (participant.isRelay()) {
                RelayManager.dnfCurrentRunner(server, participant, "DNF", now);
            }
            ManualTimer.finishAndRemove(participant.getUuid(), now);
            SCHEDULED_STARTS.remove(participant.getUuid());
            ADDED_PLAYERS.remove(participant.getUuid());
            BLOCKED_PLAYERS.add(participant.getUuid());
            changed = true;
            Biathlonity.LOGGER.info("Timer participant {} removed: site participant is gone or out",
                    participant.getName());
        }
        if (changed) {
            ManualTimer.broadcastState(server);
        }
    }

    /**
     * The team list is sent before anything else. Without a configured site only the link state is
     * sent. Otherwise a single active lookup on the executor both reports on the player and can
     * fill in a lost context. loadTeam is queued after it on the same single thread, so it runs
     * afterwards.
     */
    public static void onPlayerJoin(class_3222 player) {
        if (player == null) {
            return;
        }
        sendTeams(player);
        // Site sync is disabled without a configured site.
        if (!BiathlonConfig.getSite().configured()) {
            sendLinkState(player, false);
            return;
        }
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return;
        }
        // One request: the player's active race response both reports the player and
        // fills in a missing context.
        EXECUTOR.execute(() -> {
            try {
                JsonObject response = client.getActive(player.method_5845());
                SiteRaceSnapshot next = parseActive(response);
                server.execute(() -> applyJoin(server, player, response, next));
            } catch (SiteClient.SiteApiException e) {
                // The site has no user for this player: the client is told it is unlinked, but
                // only if the player is still online when the server thread runs the task.
                if ("user_not_found".equals(e.code())) {
                    server.execute(() -> {
                        class_3222 online = server.method_3760().method_14602(player.method_5667());
                        if (online != null) {
                            sendLinkState(online, true);
                            online.method_7353(
                                    class_2561.method_43471("message.biathlonity.race.join.no_site_user"),
                                    false
                            );
                        }
                    });
                    return;
                }
                if (e.status() == 404) {
                    // Fall back to the loaded context.
                    server.execute(() -> applyJoin(server, player, null, context));
                    return;
                }
                lastError = errorMessage(e);
                Biathlonity.LOGGER.warn("Site player lookup failed for {}: {}",
                        player.method_5477().getString(), lastError);
            } catch (RuntimeException e) {
                lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                Biathlonity.LOGGER.error("Site player lookup failed", e);
            }
        });
        loadTeam(player);
    }

    private static void sendTeams(class_3222 player) {
        if (player == null || !ServerPlayNetworking.canSend(player, SyncPlayerTeamsPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, teamsPayload());
    }

    /**
     * The payload is built once and sent to each player whose client accepts the channel.
     */
    private static void broadcastTeams(MinecraftServer server) {
        if (server == null) {
            return;
        }
        SyncPlayerTeamsPayload payload = teamsPayload();
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, SyncPlayerTeamsPayload.ID)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * Flattens the registry snapshot into payload entries, one per player UUID with its country.
     */
    private static SyncPlayerTeamsPayload teamsPayload() {
        Map<UUID, String> countries = SiteTeamRegistry.snapshot();
        List<SyncPlayerTeamsPayload.Entry> entries = new ArrayList<>(countries.size());
        for (Map.Entry<UUID, String> entry : countries.entrySet()) {
            entries.add(new SyncPlayerTeamsPayload.Entry(entry.getKey(), entry.getValue()));
        }
        return new SyncPlayerTeamsPayload(entries);
    }

    /** Re-fetch a player's team country from the site. */
    public static void refreshTeam(class_3222 player) {
        loadTeam(player);
    }

    /**
     * Looks up the team by the cached site UUID, or by the Minecraft UUID when none is cached. A
     * 404 with no cached link falls back to nickname search. Any other failure leaves the registry
     * unchanged. The result is stored only if the player is still online.
     */
    private static void loadTeam(class_3222 player) {
        if (!BiathlonConfig.getSite().configured()) {
            return;
        }
        MinecraftServer server = player.method_51469().method_8503();
        if (server == null) {
            return;
        }
        UUID minecraftUuid = player.method_5667();
        // Without a cached site UUID a 404 falls back to a nickname lookup, run on the executor.
        String playerName = player.method_5477().getString();
        // Read on the calling thread before the task is queued. A 404 for a player who already has
        // a link is not retried by nickname.
        boolean hasCachedSiteUuid = SiteIdentity.siteUuid(minecraftUuid) != null;
        EXECUTOR.execute(() -> {
            SiteTeam team;
            try {
                team = SiteTeam.fromAthlete(client.getAthleteTeam(resolveSiteUuid(minecraftUuid)));
            } catch (SiteClient.SiteApiException e) {
                if (e.status() != 404 || hasCachedSiteUuid) {
                    Biathlonity.LOGGER.debug("Site team lookup failed for {}: {}", playerName, e.code());
                    return;
                }
                // Not found by UUID and no cached link: try the nickname.
                team = teamByNickname(playerName);
            } catch (RuntimeException e) {
                Biathlonity.LOGGER.debug("Site team lookup failed for {}", playerName, e);
                return;
            }
            SiteTeam resolved = team;
            server.execute(() -> {
                class_3222 online = server.method_3760().method_14602(minecraftUuid);
                if (online == null) {
                    return;
                }
                // The country is stored even when the result is SiteTeam.NONE, and the updated
                // list then goes to every client.
                SiteTeamRegistry.put(minecraftUuid, resolved.country());
                broadcastTeams(server);
            });
        });
    }

    /** Resolve a Minecraft UUID to its cached site athlete UUID, else use the Minecraft UUID. */
    private static String resolveSiteUuid(UUID minecraftUuid) {
        UUID siteUuid = SiteIdentity.siteUuid(minecraftUuid);
        return siteUuid != null ? siteUuid.toString() : minecraftUuid.toString();
    }

    /**
     * Find the player's team by exact username. Several athletes sharing the nickname is
     * ambiguous, so we show no team rather than guess.
     */
    private static SiteTeam teamByNickname(String playerName) {
        // Nickname fallback is opt-in: an exact username match is not proof of ownership.
        if (!SiteIdentity.nicknameFallbackEnabled()) {
            return SiteTeam.NONE;
        }
        try {
            JsonObject response = client.searchAthletes(playerName);
            JsonArray athletes = SiteJson.arrayValue(response, "athletes");
            if (athletes == null) {
                return SiteTeam.NONE;
            }
            SiteTeam found = null;
            for (JsonElement element : athletes) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject athlete = element.getAsJsonObject();
                if (!playerName.equalsIgnoreCase(SiteJson.stringValue(athlete, "username", ""))) {
                    continue;
                }
                // A second match ends the search at once with no team.
                if (found != null) {
                    return SiteTeam.NONE;
                }
                found = SiteTeam.fromAthleteObject(athlete);
            }
            return found == null ? SiteTeam.NONE : found;
        } catch (SiteClient.SiteApiException e) {
            Biathlonity.LOGGER.debug("Site team search failed for {}: {}", playerName, e.code());
            return SiteTeam.NONE;
        } catch (RuntimeException e) {
            Biathlonity.LOGGER.debug("Site team search failed for {}", playerName, e);
            return SiteTeam.NONE;
        }
    }

    /**
     * Applies the active race response on join (race fields plus {@code player}): fills a lost
     * context and registers the participant without a second request.
     */
    private static void applyJoin(MinecraftServer server, class_3222 player,
                                  JsonObject response, SiteRaceSnapshot next) {
        class_3222 online = server.method_3760().method_14602(player.method_5667());
        if (online == null) {
            return;
        }
        // A player object in the response means the site knows this user, so the client is told it
        // is linked.
        if (response != null && SiteJson.objectValue(response, "player") != null) {
            sendLinkState(online, false);
        }
        // A draft race is not taken over — applySnapshot ignores it too.
        if (next != null && next.isDraft()) {
            next = null;
        }
        if (next != null) {
            SiteRaceSnapshot current = context;
            boolean localActive = phase != Phase.IDLE;
            // While the local race is running (countdown/active), we don't switch the context
            // to another race. Otherwise we update when fresher.
            if ((!localActive || current == null || current.raceId().equals(next.raceId()))
                    && (current == null || current.closed()
                    || !current.raceId().equals(next.raceId())
                    || current.loadedAtMs() < next.loadedAtMs())) {
                context = next;
                lastError = null;
                persistBinding(next);
                rememberMatches(server, next);
            }
        }
        SiteRaceSnapshot snapshot = context;
        if (snapshot == null || snapshot.closed()) {
            return;
        }
        if (snapshot.isRelay()) {
            RelayManager.onJoin(server, online);
            return;
        }
        // Tries the Minecraft UUID as a site UUID first, then falls back to the identity link,
        // which also covers players whose site UUID differs.
        SiteParticipant participant = snapshot.bySiteUuid().get(online.method_5667());
        if (participant == null) {
            SiteIdentity.Match match = SiteIdentity.match(online, snapshot);
            if (match.linked() && match.participant() != null) {
                participant = match.participant();
            }
        }
        // A participant of another session is ignored.
        if (participant != null && !inSession(snapshot, participant.uuid())) {
            participant = null;
        }
        // Outside a countdown or race, joining players who are not on the roster get no message.
        if (participant == null) {
            // Not in this session's roster: only tell the player while a race is running.
            if (phase != Phase.COUNTDOWN && phase != Phase.RUNNING) {
                return;
            }
            if ("PENDING".equalsIgnoreCase(signupStatus(response, online.method_5667()))) {
                online.method_7353(class_2561.method_43469(
                        "message.biathlonity.race.join.pending", snapshot.code()), false);
            } else {
                online.method_7353(class_2561.method_43469(
                        "message.biathlonity.race.join.not_in_roster", snapshot.code()), false);
            }
            return;
        }
        // Players blocked on the site get their status and are not attached to the timer.
        if (participant.blockedFromStart()) {
            online.method_7353(class_2561.method_43469(
                    "message.biathlonity.race.join.blocked", snapshot.code(), participant.status()), false);
            return;
        }
        // Joined during the countdown or race: attach to the timer.
        if (phase == Phase.COUNTDOWN || phase == Phase.RUNNING) {
            attachParticipant(server, online, snapshot, participant);
        }
        // The registration message shows the bib and the personal start time, or a dash when the
        // site gave no start time.
        if ("STARTED".equals(participant.status())) {
            online.method_7353(class_2561.method_43469(
                    "message.biathlonity.race.join.started", snapshot.code()), false);
        } else {
            online.method_7353(class_2561.method_43469(
                    "message.biathlonity.race.join.registered", snapshot.code(),
                    SiteTexts.bibText(participant.bib()),
                    participant.startAtMs() == null
                            ? "—" : SiteTexts.formatTime(participant.startAtMs())), false);
        }
    }

    /** Connect a site participant to the timer with their personal start time. */
    private static void attachParticipant(MinecraftServer server, class_3222 player,
                                          SiteRaceSnapshot snapshot, SiteParticipant participant) {
        if (participant == null || participant.blockedFromStart()
                || BLOCKED_PLAYERS.contains(player.method_5667())) {
            return;
        }
        if (!inSession(snapshot, participant.uuid())) {
            return;
        }
        SiteIdentity.Match match = SiteIdentity.match(player, snapshot);
        if (!match.linked() || !participant.uuid().equals(match.siteUuid())) {
            return;
        }
        ManualTimingParticipant local = ManualTimer.getParticipant(player);
        if (local != null && local.isRunning()) {
            ADDED_PLAYERS.add(player.method_5667());
            return;
        }
        // The official start has already happened on site — start the local stopwatch from its time.
        if ("STARTED".equals(participant.status()) && participant.startAtMs() != null) {
            ManualTimer.startAt(player, participant.startAtMs());
            ADDED_PLAYERS.add(player.method_5667());
            return;
        }
        // Already added to the timer.
        if (ADDED_PLAYERS.contains(player.method_5667())) {
            return;
        }
        ManualTimer.addForSite(player);
        ADDED_PLAYERS.add(player.method_5667());
        long now = System.currentTimeMillis();
        // The planned start is shifted onto the local countdown clock in the same way
        // startWithSnapshot shifts starts, so a player joining late lines up with the others.
        long planned = plannedStart(snapshot, participant);
        if (planned > now) {
            // The player's start is still ahead — schedule it.
            SCHEDULED_STARTS.put(player.method_5667(), planned);
            ManualTimer.broadcastState(server);
        } else if (!"INDIVIDUAL".equalsIgnoreCase(snapshot.rules().startMode())) {
            // Start already passed outside individual mode — start their stopwatch at their
            // planned start on the local clock. Individual starts leave the player added but not
            // started.
            // 0 means no start time could be found, so the stopwatch is not started at the epoch.
            if (planned > 0) {
                ManualTimer.startAt(player, planned);
            }
        }
    }

    /** Registration status from the /active response, if it was this player. */
    private static String signupStatus(JsonObject response, UUID uuid) {
        if (response == null) {
            return null;
        }
        JsonObject player = SiteJson.objectValue(response, "player");
        if (player == null || !SiteJson.stringValue(player, "uuid", "").equalsIgnoreCase(uuid.toString())) {
            return null;
        }
        JsonObject signup = SiteJson.objectValue(player, "signup");
        return signup == null ? null : SiteJson.stringValue(signup, "status", null);
    }

    /** Local race reset: relay and race state are cleared, the site context stays. */
    public static void onLocalReset(MinecraftServer server) {
        RelayManager.stop(server);
        clearRaceState();
    }

    /** Return to a clean idle state on server stop. */
    public static void resetOnServerStopping() {
        RelayManager.stop(null);
        clearRaceState();
        context = null;
        lastError = null;
        manualBinding = false;
        lastRefreshAttemptMs = 0;
        lastActiveAttemptMs = 0;
        refreshTicks = 0;
        SiteTeamRegistry.clear();
    }

    /**
     * Turns into RUNNING once countdownEndMs is reached. Until then it sends a title each time the
     * displayed second changes.
     */
    private static void tickCountdown(MinecraftServer server) {
        long now = System.currentTimeMillis();
        long remaining = countdownEndMs - now;
        if (remaining <= 0) {
            beginRunning(server);
            return;
        }
        // Rounds up, so 4_001 ms remaining shows 5, 4_000 shows 4, and 1 shows 1. The display
        // never reaches 0 before the switch to RUNNING.
        int seconds = (int) ((remaining + 999) / 1000);
        if (seconds == lastCountdownSecond) {
            return;
        }
        lastCountdownSecond = seconds;
        broadcastTitle(server, class_2561.method_43470(String.valueOf(seconds)), 0, 20, 0);
        // Plays once when 5 or fewer seconds remain, and only for countdowns of at least 5 s. For
        // example, a 10 s countdown plays at 5, while a 3 s countdown plays nothing.
        if (!countdownSoundPlayed && seconds <= 5 && countdownTotalMs >= COUNTDOWN_MS) {
            countdownSoundPlayed = true;
            playRaceCountdownSound(server);
        }
    }

    /**
     * Marks the timer as a running site race, starts the display stopwatch at T=0 and sends
     * race_started with the session id and T=0. Relay races start every first leg at T=0.
     * Otherwise scheduled starts run at once, so T=0 starters begin on this same tick.
     */
    private static void beginRunning(MinecraftServer server) {
        phase = Phase.RUNNING;
        ManualTimer.setSiteRaceActive(true);
        // The display stopwatch counts from the end of the countdown (site T=0).
        ManualTimer.startDisplayAt(server, countdownEndMs);
        broadcastTitle(server, class_2561.method_43471("message.biathlonity.site.start"), 0, 20, 10);
        SiteRaceSnapshot current = context;
        if (current != null && !current.sessionId().isBlank()) {
            enqueue("race_started", SiteEventMapper.raceStarted(current.sessionId(), countdownEndMs));
        }
        if (RelayManager.isActive()) {
            // Relay: the first leg of each team starts at the end of the countdown.
            RelayManager.startLegOne(server, countdownEndMs);
        } else {
            tickScheduledStarts(server);
        }
    }

    /**
     * Removes entries for offline players once they are due, and entries for players no longer on
     * the timer or already started. Before a start, interval starters get a per-player countdown.
     * When an entry is due, the stopwatch starts at the scheduled time rather than now, so a late
     * tick does not change the recorded time. That time is reported, and the entry is removed.
     */
    private static void tickScheduledStarts(MinecraftServer server) {
        if (SCHEDULED_STARTS.isEmpty()) {
            return;
        }
        SiteRaceSnapshot current = context;
        boolean interval = isIntervalStart(current);
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> iterator = SCHEDULED_STARTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            long start = entry.getValue();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                if (now >= start) {
                    // The scheduled start is already over — we no longer keep the entry.
                    iterator.remove();
                }
                continue;
            }
            if (!ManualTimer.isParticipant(player)) {
                // Left the timer on its own: drop the scheduled start.
                iterator.remove();
                continue;
            }
            ManualTimingParticipant participant = ManualTimer.getParticipant(player);
            if (participant == null || participant.hasStarted()) {
                iterator.remove();
                continue;
            }
            if (now < start) {
                if (interval) {
                    announceIndividualCountdown(server, player, start, now);
                }
                continue;
            }
            // Starters at T=0 already saw the broadcast start title in beginRunning, so only later
            // interval starters get their own.
            if (interval && start > countdownEndMs) {
                // A later interval start gets its own start title.
                announceIndividualStart(server, player);
            }
            ManualTimer.startAt(player, start);
            // Report the same scheduled start timestamp to the site.
            SiteTimingReporter.reportScheduledStart(participant, start);
            START_COUNTDOWN_SECONDS.remove(entry.getKey());
            START_SOUND_PLAYED.remove(entry.getKey());
            iterator.remove();
        }
    }

    /**
     * Only for starts after T=0, in the last 5 seconds, rounded up: start - now = 4_200 shows 5.
     * Each second is sent once to the starter and as a named title to start observers. The start
     * sound plays once per starter.
     */
    private static void announceIndividualCountdown(MinecraftServer server, class_3222 player, long start, long now) {
        if (start <= countdownEndMs) {
            return;
        }
        int seconds = (int) ((start - now + 999) / 1000);
        if (seconds < 1 || seconds > 5) {
            return;
        }
        UUID uuid = player.method_5667();
        Integer last = START_COUNTDOWN_SECONDS.get(uuid);
        if (last != null && last == seconds) {
            return;
        }
        START_COUNTDOWN_SECONDS.put(uuid, seconds);
        sendTitle(player, class_2561.method_43470(String.valueOf(seconds)), 0, 20, 0);
        for (class_3222 observer : startObservers(server)) {
            if (!observer.method_5667().equals(uuid)) {
                sendTitle(observer, class_2561.method_43469(
                        "hud.biathlonity.start.observer",
                        player.method_5477().getString(), seconds), 0, 20, 0);
            }
        }
        // START_SOUND_PLAYED.add returns false on repeats, so the sound is played only on the
        // first announced second.
        if (seconds <= 5 && START_SOUND_PLAYED.add(uuid)) {
            playStartSound(player);
            for (class_3222 observer : startObservers(server)) {
                if (!observer.method_5667().equals(uuid)) {
                    playStartSound(observer);
                }
            }
        }
    }

    private static void announceIndividualStart(MinecraftServer server, class_3222 player) {
        sendTitle(player, class_2561.method_43471("message.biathlonity.site.start"), 0, 20, 10);
        for (class_3222 observer : startObservers(server)) {
            if (!observer.method_5667().equals(player.method_5667())) {
                sendTitle(observer, class_2561.method_43469(
                        "hud.biathlonity.start.observer_start",
                        player.method_5477().getString()), 0, 20, 10);
            }
        }
    }

    /**
     * Only observers who are online. Observer UUIDs that are not online are skipped.
     */
    private static List<class_3222> startObservers(MinecraftServer server) {
        List<class_3222> observers = new ArrayList<>();
        for (UUID uuid : RaceObserverState.startObservers()) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                observers.add(player);
            }
        }
        return observers;
    }

    /**
     * A start mode beginning with "MASS" (case-sensitive) counts as a mass start. Relay races
     * never use interval handling.
     */
    private static boolean isIntervalStart(SiteRaceSnapshot snapshot) {
        return snapshot != null && !snapshot.isRelay()
                && !snapshot.rules().startMode().startsWith("MASS");
    }

    private static void broadcastTitle(MinecraftServer server, class_2561 text, int fadeIn, int stay, int fadeOut) {
        for (class_3222 player : server.method_3760().method_14571()) {
            sendTitle(player, text, fadeIn, stay, fadeOut);
        }
    }

    /**
     * The fade timing packet is sent before the text packet, so the text is shown with the given
     * fade values.
     */
    private static void sendTitle(class_3222 player, class_2561 text, int fadeIn, int stay, int fadeOut) {
        if (player == null) {
            return;
        }
        player.field_13987.method_14364(new class_5905(fadeIn, stay, fadeOut));
        player.field_13987.method_14364(new class_5904(text));
    }

    private static void playStartSound(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            playStartSound(player);
        }
    }

    /** Mass starts play the sound for everyone; interval starts only for those starting at the countdown end (and their observers). */
    private static void playRaceCountdownSound(MinecraftServer server) {
        if (!isIntervalStart(context)) {
            playStartSound(server);
            return;
        }
        for (Map.Entry<UUID, Long> entry : SCHEDULED_STARTS.entrySet()) {
            if (Math.abs(entry.getValue() - countdownEndMs) > 1L) {
                continue;
            }
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null) {
                continue;
            }
            playStartSound(player);
            for (class_3222 observer : startObservers(server)) {
                if (!observer.method_5667().equals(player.method_5667())) {
                    playStartSound(observer);
                }
            }
        }
    }

    /**
     * Sent through this player's own connection, so only that player hears this copy.
     */
    private static void playStartSound(class_3222 player) {
        if (player == null) {
            return;
        }
        player.field_13987.method_14364(new class_2767(
                class_6880.method_40223(ModSounds.START_COUNTDOWN), class_3419.field_15248,
                player.method_23317(), player.method_23318(), player.method_23321(),
                1.0F, 1.0F, player.method_59922().method_43055()));
    }

    /** When the participant should start the race according to the site — their personal start time. */
    private static long plannedStart(SiteRaceSnapshot current, SiteParticipant participant) {
        SiteSession session = current.selectedSession();
        int index = current.participantsForSession().indexOf(participant);
        long siteStart = siteStartMs(session, participant, Math.max(0, index));
        if (countdownEndMs <= 0) {
            return siteStart; // no countdown: the original site clock
        }
        // The earliest starts at the end of the countdown,
        // the person after the interval proportionally later.
        return countdownEndMs + Math.max(0L, siteStart - raceMinStartMs);
    }

    /** The participant's personal start from the site (site absolute clock), else computed from the session. */
    private static long siteStartMs(SiteSession session, SiteParticipant participant, int index) {
        if (participant.startAtMs() != null) {
            return participant.startAtMs();
        }
        // Without a session there is no base time. 0 here makes attachParticipant skip startAt,
        // because its planned > 0 guard rejects it.
        if (session == null) {
            return 0L;
        }
        if (participant.plannedStartOffsetMs() != null) {
            return session.startsAtMs() + participant.plannedStartOffsetMs();
        }
        return session.startsAtMs() + index * session.intervalMs();
    }

    /**
     * Linear scan of the selected session's roster. A null siteUuid never matches.
     */
    private static boolean inSession(SiteRaceSnapshot current, UUID siteUuid) {
        for (SiteParticipant participant : current.participantsForSession()) {
            if (participant.uuid().equals(siteUuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the relay and takes the added players off the timer before the shared state is
     * cleared, because clearRaceState empties ADDED_PLAYERS.
     */
    private static void cancelCountdown(MinecraftServer server) {
        RelayManager.stop(server);
        removeAdded(server);
        clearRaceState();
    }

    /**
     * Online players are removed through the player object. Offline ones are removed by UUID from
     * the timed list.
     */
    private static void removeAdded(MinecraftServer server) {
        for (UUID uuid : ADDED_PLAYERS) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null) {
                ManualTimer.remove(player);
            } else {
                ManualTimer.removeTimed(uuid);
            }
        }
        ManualTimer.broadcastState(server);
    }

    /**
     * Runs on the server thread after a refresh finds the race closed. Any running countdown or
     * race is taken down, manualBinding is released so the tick can bind the next active race, and
     * the closure is announced to every player.
     */
    private static void onRaceClosed(MinecraftServer server, SiteRaceSnapshot closed) {
        if (phase == Phase.COUNTDOWN) {
            // The site closed the race while the countdown was still running.
            RelayManager.stop(server);
            removeAdded(server);
        } else if (phase == Phase.RUNNING) {
            ManualTimer.stopAll(server);
            RelayManager.stop(server);
            removeAdded(server);
        }
        clearRaceState();
        manualBinding = false;
        server.method_3760().method_43514(
                class_2561.method_43469("message.biathlonity.site.race.closed", closed.code()),
                false
        );
    }

    /**
     * Returns to IDLE and empties all per-race maps and sets, including the blocked players.
     * context and manualBinding are left as they are.
     */
    private static void clearRaceState() {
        phase = Phase.IDLE;
        SCHEDULED_STARTS.clear();
        START_COUNTDOWN_SECONDS.clear();
        START_SOUND_PLAYED.clear();
        ADDED_PLAYERS.clear();
        BLOCKED_PLAYERS.clear();
        countdownEndMs = 0;
        countdownTotalMs = COUNTDOWN_MS;
        countdownSoundPlayed = false;
        raceMinStartMs = 0;
        lastCountdownSecond = -1;
        RaceObserverState.clearAll();
        ExtraAmmoRules.clear();
        RelayManager.clear();
        ManualTimer.setSiteRaceActive(false);
    }

    /**
     * The interval is shown in whole seconds, with the remainder dropped, so 45_500 ms shows as
     * "45".
     */
    private static void sendSession(class_2168 source, SiteRaceSnapshot current) {
        SiteSession session = current.selectedSession();
        if (session == null) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.site.info.session_none"), false);
            return;
        }
        source.method_9226(() -> class_2561.method_43469("message.biathlonity.site.session.line",
                session.name(),
                session.kind(),
                session.status(),
                SiteTexts.formatTime(session.startsAtMs()),
                String.valueOf(session.intervalMs() / 1000L)
        ), false);
    }

    static class_3222 findOnline(MinecraftServer server, SiteRaceSnapshot context, SiteParticipant participant) {
        return findOnline(server, context, participant.uuid(), participant.username());
    }

    /**
     * Tries three ways in order: the site UUID as an online player UUID, then a case-insensitive
     * username match, then any online player linked to that site UUID. With no site UUID, only the
     * username step runs.
     */
    static class_3222 findOnline(MinecraftServer server, SiteRaceSnapshot context,
                                 UUID siteUuid, String username) {
        if (siteUuid != null) {
            class_3222 direct = server.method_3760().method_14602(siteUuid);
            if (direct != null) {
                return direct;
            }
        }
        List<class_3222> players = server.method_3760().method_14571();
        if (username != null && !username.isBlank()) {
            for (class_3222 player : players) {
                if (player.method_5477().getString().equalsIgnoreCase(username)) {
                    return player;
                }
            }
        }
        if (siteUuid == null) {
            return null;
        }
        for (class_3222 player : players) {
            SiteIdentity.Match match = SiteIdentity.match(player, context);
            if (match.linked() && siteUuid.equals(match.siteUuid())) {
                return player;
            }
        }
        return null;
    }

    /**
     * Rebuilds the identity cache from every online player who links to this snapshot, then
     * reconciles the timer against it. Unlinked players are not included.
     */
    private static void rememberMatches(MinecraftServer server, SiteRaceSnapshot context) {
        if (server == null || context == null) {
            return;
        }
        Map<UUID, SiteIdentity.Entry> entries = new HashMap<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            SiteIdentity.Match match = SiteIdentity.match(player, context);
            if (!match.linked()) {
                continue;
            }
            entries.put(player.method_5667(), new SiteIdentity.Entry(
                    match.siteUuid(),
                    match.siteName(),
                    match.source()
            ));
        }
        SiteIdentity.rememberAll(entries);
        reconcileTimer(server, context);
    }

    /**
     * Runs the task on the executor. Site and runtime failures are stored in lastError and
     * reported to the source. The task sends its own success replies.
     */
    static void submit(MinecraftServer server, class_2168 source, SiteTask task) {
        EXECUTOR.execute(() -> {
            try {
                task.run();
            } catch (SiteClient.SiteApiException e) {
                lastError = errorMessage(e);
                Biathlonity.LOGGER.warn("Site request failed: {}", lastError);
                replyError(server, source,
                        class_2561.method_43469("message.biathlonity.site.error.http", lastError));
            } catch (RuntimeException e) {
                lastError = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                Biathlonity.LOGGER.error("Site request failed", e);
                replyError(server, source,
                        class_2561.method_43469("message.biathlonity.site.error.http", lastError));
            }
        });
    }

    static void send(class_2168 source, class_2561 text) {
        source.method_9226(() -> text, false);
    }

    /**
     * Error reply after an async HTTP failure. The reply must never crash the background
     * request thread, so it goes through the server thread and failures are ignored.
     */
    static void replyError(MinecraftServer server, class_2168 source, class_2561 text) {
        try {
            server.execute(() -> {
                try {
                    source.method_9213(text);
                } catch (RuntimeException ignored) {
                    // The source is no longer valid — there is no one to reply to.
                }
            });
        } catch (RuntimeException ignored) {
            // The server could not take the task — the reply is dropped.
        }
    }

    /**
     * A status of 0 keeps the bare message. Otherwise the format is "HTTP 404 race_not_found:
     * text". Section signs, newlines and tabs are removed or replaced, and the result is cut to
     * 200 characters. A null message becomes "unknown error".
     */
    private static String errorMessage(SiteClient.SiteApiException e) {
        String message = e.status() == 0
                ? e.getMessage()
                : "HTTP " + e.status() + " " + e.code() + ": " + e.getMessage();
        String cleaned = (message == null ? "unknown error" : message)
                .replace("§", "").replace("\n", " ").replace("\r", " ").replace("\t", " ");
        return cleaned.length() <= MAX_ERROR_LENGTH ? cleaned : cleaned.substring(0, MAX_ERROR_LENGTH);
    }

    @FunctionalInterface
    interface SiteTask {
        void run() throws SiteClient.SiteApiException;
    }

    /**
     * IDLE allows binding and manual timer actions. COUNTDOWN and RUNNING block them.
     */
    private enum Phase {
        IDLE,
        COUNTDOWN,
        RUNNING
    }

    /**
     * A roster player's Minecraft UUID paired with that player's start on the site's absolute
     * clock, before it is shifted onto the countdown.
     */
    private record PlannedStart(UUID playerUuid, long siteStartMs) {
    }
}
