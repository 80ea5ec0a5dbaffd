/*
 * Keeps outbound race events in an in-memory deque mirrored to a JSONL file, and delivers them to
 * the site through SiteClient from a single daemon scheduler thread. enqueue appends to both the
 * deque and the file under lock. flush takes a batch, groups it by race, sends each group, then
 * removes finished events and rewrites the file. Failures push the next attempt later, auth errors
 * pause delivery until resume(), and a race the site no longer accepts has its events dropped. The
 * constructor reads the file back, so queued events survive a restart.
 */
package dead.biathlonity.site;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.config.SiteSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Durable outbound queue with offline-first behaviour.
 *
 * <p>Events stay in memory and in a JSONL file. Network failures never
 * affect the game simulation: the queue only retries in a background executor.
 */
public final class SiteEventQueue {
    /**
     * Cap for the deque: enqueue returns false once it is reached, and load counts lines beyond it
     * as skipped.
     */
    private static final int MAX_EVENTS = 10000;
    /**
     * Retry delays indexed by backoffIndex. Each failure advances the index by one before it is
     * read, capped at the last entry, so three consecutive failures after a reset reach 60000 ms
     * and later failures stay there.
     */
    private static final long[] BACKOFF_MS = { 2000L, 5000L, 15000L, 60000L };
    private static final long STOP_TIMEOUT_MS = 5000L;
    private static final Gson GSON = new Gson();
    /**
     * One file in the config directory. Each line is one QueuedEvent as JSON.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("biathlonity-site-queue.jsonl");

    private final SiteClient client;
    private final SiteSettings settings;
    /**
     * Guards events, lastSeq and overflowLogged, and serializes file writes. The instance monitor
     * is separate: it guards scheduler and started and keeps flushes from overlapping.
     */
    private final Object lock = new Object();
    private final ArrayDeque<QueuedEvent> events = new ArrayDeque<>();

    private ScheduledExecutorService scheduler;
    private boolean started;
    /**
     * Set by a 401 or 403 reply. While it is true, flush returns without sending, and only
     * resume() clears it.
     */
    private volatile boolean paused;
    private volatile String lastError;
    private volatile long lastErrorAtMs;
    private volatile long lastSuccessAtMs;
    private long lastSeq;
    /**
     * backoffIndex and nextAttemptAtMs are volatile because stop, resume and flushNow reset them
     * without the monitor. A nextAttemptAtMs of zero means the next flush may send at once.
     */
    private volatile int backoffIndex;
    private volatile long nextAttemptAtMs;
    /**
     * Limits the full-queue error to one log line per overflow episode. The next accepted event
     * resets it.
     */
    private boolean overflowLogged;

    public SiteEventQueue(SiteClient client, SiteSettings settings) {
        this.client = client;
        this.settings = settings;
        // Loading here puts events restored from disk into the deque before start() can schedule a
        // flush.
        load();
    }

    public synchronized void start() {
        // Idempotent, and does nothing while the settings are not configured, so no worker thread
        // exists then. enqueue does not check started, so events still queue and persist
        // meanwhile.
        if (started || !settings.configured()) return;
        started = true;
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Biathlonity-SiteQueue");
            // A daemon thread, so a pending network call cannot keep the JVM alive on exit.
            thread.setDaemon(true);
            return thread;
        });
        // With a fixed delay, each run is timed from the end of the previous one, so a slow send
        // never stacks runs. Backoff works by flush skipping runs, not by rescheduling.
        scheduler.scheduleWithFixedDelay(this::flushOnce, settings.flushIntervalMs(),
                settings.flushIntervalMs(), TimeUnit.MILLISECONDS);
    }

    /** Stops the worker, gives it a chance to flush, then terminates it safely. */
    public void stop() {
        ScheduledExecutorService current;
        // The scheduler is swapped out under the monitor, so a concurrent resume sees null and a
        // second stop returns early. The wait happens outside the monitor because flush itself
        // synchronizes on this.
        synchronized (this) {
            if (!started) return;
            started = false;
            current = scheduler;
            scheduler = null;
        }
        // Clear the backoff so the final flush runs immediately.
        nextAttemptAtMs = 0L;
        try {
            // The final flush is queued behind any run already in progress. It still returns early
            // if the queue is paused.
            current.submit(this::flushOnce);
        } catch (RejectedExecutionException ignored) {
            // Already shut down — events remain in the JSONL queue.
        }
        // shutdown lets the submitted flush run. If it has not finished within STOP_TIMEOUT_MS,
        // shutdownNow interrupts it, and undelivered events stay in the file for the next start.
        current.shutdown();
        try {
            if (!current.awaitTermination(STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                current.shutdownNow();
            }
        } catch (InterruptedException exception) {
            current.shutdownNow();
            // Restores the interrupt flag so the caller still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /** Clears the pause and backoff and triggers an immediate flush. */
    public void resume() {
        // Read before clearing, so the log line appears only when the queue really leaves the
        // paused state.
        boolean wasPaused = paused;
        paused = false;
        backoffIndex = 0;
        nextAttemptAtMs = 0L;
        if (wasPaused) Biathlonity.LOGGER.info("Site event queue resumed");
        ScheduledExecutorService current;
        synchronized (this) {
            // Only the reference is read under the monitor. Submitting outside it keeps resume
            // from waiting on a flush that holds the monitor.
            current = scheduler;
        }
        if (current != null) {
            try {
                current.submit(this::flushOnce);
            } catch (RejectedExecutionException ignored) {
                // Executor already stopped; events stay queued.
            }
        }
    }

    /** Monotonic sequence shared by all events of a session; order is not lost after restart. */
    public long nextSeq() {
        synchronized (lock) {
            // The sequence is wall-clock milliseconds times 1000, bumped by one when the clock has
            // not advanced. For example, two calls at millisecond 1700 give 1700000 and 1700001.
            // After a restart, lastSeq already holds the largest seq read by load, so new values
            // stay above persisted ones even if the clock moved back.
            long base = System.currentTimeMillis() * 1000L;
            lastSeq = Math.max(base, lastSeq + 1);
            return lastSeq;
        }
    }

    public boolean enqueue(String raceId, String type, JsonObject data) {
        // Gives the event a fresh random id and the next sequence number. flush uses the id to
        // remove the event once it is finished.
        return enqueue(raceId, new SiteEvent(UUID.randomUUID().toString(), nextSeq(), type, data));
    }

    public boolean enqueue(String raceId, SiteEvent event) {
        // Null or blank race ids are rejected because sending, RACE_GONE handling and clearRace
        // all key on the race id.
        if (raceId == null || raceId.isBlank() || event == null) return false;
        synchronized (lock) {
            if (events.size() >= MAX_EVENTS) {
                if (!overflowLogged) {
                    overflowLogged = true;
                    Biathlonity.LOGGER.error("Site event queue is full ({}), new events are rejected", MAX_EVENTS);
                }
                return false;
            }
            overflowLogged = false;
            QueuedEvent queued = new QueuedEvent(raceId, event);
            // The deque and the file change under the same lock, so file lines stay in deque
            // order. If the append fails, the event remains in memory, and the next rewriteLocked
            // writes it back to disk.
            events.addLast(queued);
            appendLocked(queued);
            return true;
        }
    }

    public int size() {
        synchronized (lock) { return events.size(); }
    }

    public Status status() {
        synchronized (lock) {
            return new Status(events.size(), paused, lastError, lastSuccessAtMs, lastErrorAtMs);
        }
    }

    /** Single attempt that ignores the backoff; unsent events remain queued. */
    public void flushNow() {
        // Runs on the caller's thread. Unlike flushOnce, it does not advance the backoff on
        // failure, and a paused queue still sends nothing.
        nextAttemptAtMs = 0L;
        try {
            flush();
        } catch (RuntimeException exception) {
            setError("финальная отправка: " + exception.getMessage());
            Biathlonity.LOGGER.error("Site event queue final flush failed", exception);
        }
    }

    public void clearRace(String raceId) {
        if (raceId == null || raceId.isBlank()) return;
        int removed;
        synchronized (lock) {
            int before = events.size();
            // Removes matching events anywhere in the queue. The file is rewritten only when
            // something was removed, so a call with no matches costs no disk write.
            events.removeIf(queued -> queued.raceId().equals(raceId));
            removed = before - events.size();
            if (removed > 0) rewriteLocked();
        }
        if (removed > 0) Biathlonity.LOGGER.info("Site event queue cleared {} event(s) for race {}", removed, raceId);
    }

    /**
     * Scheduler entry point. A RuntimeException from flush is caught here and counted as a failed
     * attempt, so the next try is deferred and the periodic task is not cancelled by the
     * exception.
     */
    private void flushOnce() {
        try {
            flush();
        } catch (RuntimeException exception) {
            setError("ошибка отправки: " + exception.getMessage());
            Biathlonity.LOGGER.error("Site event queue flush failed", exception);
            backoffIndex = Math.min(backoffIndex + 1, BACKOFF_MS.length - 1);
            nextAttemptAtMs = System.currentTimeMillis() + BACKOFF_MS[backoffIndex];
        }
    }

    /**
     * Synchronized on the instance, so the scheduled run, flushNow and the stop flush never send
     * batches at the same time.
     */
    private synchronized void flush() {
        if (paused) return;
        long now = System.currentTimeMillis();
        // Inside the backoff window the call returns without touching the network. The scheduler
        // keeps ticking until the window passes.
        if (now < nextAttemptAtMs) return;
        List<QueuedEvent> batch = new ArrayList<>();
        // Copies up to batchSize events from the head under lock, then sends without holding the
        // lock, so enqueue is never blocked by network calls. A batch size of zero or less still
        // takes one event, because the size check comes after the add.
        synchronized (lock) {
            for (QueuedEvent queued : events) {
                batch.add(queued);
                if (batch.size() >= settings.batchSize()) break;
            }
        }
        if (batch.isEmpty()) return;
        // Groups keep the order in which races first appear in the batch, and the event order
        // within each race. For example, batch A1, B1, A2 gives A:[A1, A2] and then B:[B1].
        Map<String, List<QueuedEvent>> byRace = new LinkedHashMap<>();
        for (QueuedEvent queued : batch) {
            byRace.computeIfAbsent(queued.raceId(), ignored -> new ArrayList<>()).add(queued);
        }
        Set<String> done = new HashSet<>();
        boolean retry = false;
        for (Map.Entry<String, List<QueuedEvent>> entry : byRace.entrySet()) {
            String raceId = entry.getKey();
            List<SiteEvent> payload = new ArrayList<>(entry.getValue().size());
            for (QueuedEvent queued : entry.getValue()) payload.add(queued.event());
            // done collects the ids of events the site accepted or that were dropped as
            // unsendable. It spans all groups and includes the partial progress of a group that
            // ends in RETRY.
            SendResult result = sendGroup(raceId, payload, done);
            if (result == SendResult.RETRY) {
                retry = true;
                // Stops at the first RETRY. Groups not yet sent wait for the next attempt.
                break;
            }
            if (result == SendResult.RACE_GONE) {
                synchronized (lock) {
                    // A gone race loses all its queued events, including those beyond this batch.
                    // The loop stops here too, leaving later groups for the next pass.
                    events.removeIf(queued -> queued.raceId().equals(raceId));
                    rewriteLocked();
                }
                break;
            }
        }
        if (!done.isEmpty()) {
            synchronized (lock) {
                // Removal by event id runs even after RETRY or RACE_GONE, so anything already
                // delivered is not resent.
                events.removeIf(queued -> done.contains(queued.event().eventId()));
                rewriteLocked();
            }
        }
        if (retry) {
            // Auth failures also land here, because pause is followed by RETRY, so the backoff
            // advances while paused. resume() resets it.
            backoffIndex = Math.min(backoffIndex + 1, BACKOFF_MS.length - 1);
            nextAttemptAtMs = System.currentTimeMillis() + BACKOFF_MS[backoffIndex];
        } else if (!paused) {
            // A pass without RETRY resets the backoff even if nothing was sent. lastSuccessAtMs is
            // set and lastError cleared only when at least one event was delivered or dropped.
            backoffIndex = 0;
            nextAttemptAtMs = 0L;
            if (!done.isEmpty()) {
                lastSuccessAtMs = System.currentTimeMillis();
                lastError = null;
            }
        }
    }

    /**
     * Sends one group, shrinking it after HTTP 413. A final single event is dropped because
     * a valid queue must never block every future race behind an unacceptable payload.
     */
    private SendResult sendGroup(String raceId, List<SiteEvent> group, Set<String> done) {
        // Expects a non-empty group. Ids are added to done only after the site accepts the whole
        // group.
        try {
            client.sendEvents(raceId, group);
            for (SiteEvent event : group) done.add(event.eventId());
            return SendResult.OK;
        } catch (SiteClient.SiteApiException exception) {
            int status = exception.status();
            // 401 and 403 pause the queue, then return RETRY so flush stops and backs off.
            if (status == 401 || status == 403) {
                pause(exception);
                return SendResult.RETRY;
            }
            // 404 and 409 make flush remove every queued event of this race.
            if (status == 404 || status == 409) {
                setError("гонка " + raceId + " не найдена или уже закрыта: " + exception.getMessage());
                return SendResult.RACE_GONE;
            }
            if (status == 413) {
                if (group.size() <= 1) {
                    SiteEvent event = group.get(0);
                    Biathlonity.LOGGER.error("Site rejected event {} ({}): payload too large",
                            event.type(), event.eventId());
                    done.add(event.eventId());
                    return SendResult.OK;
                }
                // Splits at size/2 and sends the halves in order, stopping if the first half does
                // not return OK. For example, five events go as [0,2) and [2,5), and each half
                // splits again on another 413.
                int middle = group.size() / 2;
                SendResult first = sendGroup(raceId, new ArrayList<>(group.subList(0, middle)), done);
                return first == SendResult.OK
                        ? sendGroup(raceId, new ArrayList<>(group.subList(middle, group.size())), done)
                        : first;
            }
            // A 400 is handled by resending the group one event at a time, so only the events the
            // site rejects are dropped.
            if (status == 400) {
                return sendEach(raceId, group, done);
            }
            // Any other status is treated as temporary.
            setError("сайт недоступен (" + status + "): " + exception.getMessage());
            return SendResult.RETRY;
        }
    }

    private SendResult sendEach(String raceId, List<SiteEvent> group, Set<String> done) {
        // Events before a failing one are already in done, so they are removed even when this
        // returns RETRY or RACE_GONE.
        for (SiteEvent event : group) {
            try {
                client.sendEvents(raceId, List.of(event));
                done.add(event.eventId());
            } catch (SiteClient.SiteApiException exception) {
                int status = exception.status();
                if (status == 401 || status == 403) {
                    pause(exception);
                    return SendResult.RETRY;
                }
                if (status == 404 || status == 409) {
                    setError("гонка " + raceId + " не найдена или уже закрыта: "
                            + exception.getMessage());
                    return SendResult.RACE_GONE;
                }
                if (status == 400 || status == 413) {
                    Biathlonity.LOGGER.error("Site rejected event {} ({}): {} ({})",
                            event.type(), event.eventId(), exception.code(),
                            exception.getMessage());
                    // Drop the unsatisfiable event instead of blocking every later one.
                    done.add(event.eventId());
                    continue;
                }
                setError("сайт недоступен (" + status + "): " + exception.getMessage());
                return SendResult.RETRY;
            }
        }
        return SendResult.OK;
    }

    private void pause(SiteClient.SiteApiException exception) {
        // Only resume() clears this. Scheduled flushes keep returning early until then.
        paused = true;
        setError("нет доступа к сайту (" + exception.status() + ", " + exception.code()
                + "): " + exception.getMessage());
        Biathlonity.LOGGER.warn("Site event queue paused: {}", lastError);
    }

    private void setError(String message) {
        lastError = message;
        lastErrorAtMs = System.currentTimeMillis();
    }

    private void load() {
        // Called only from the constructor, so it fills the deque without taking the lock.
        if (!Files.exists(FILE)) return;
        int skipped = 0;
        try (BufferedReader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank()) continue;
                try {
                    // Each line is parsed on its own. A malformed line or a missing field counts
                    // as skipped and does not stop the load.
                    JsonObject json = JsonParser.parseString(line).getAsJsonObject();
                    String raceId = json.get("raceId").getAsString();
                    SiteEvent event = SiteEvent.fromJson(json.getAsJsonObject("event"));
                    // lastSeq tracks the highest seq seen, including lines skipped for exceeding
                    // MAX_EVENTS, so nextSeq never reissues a persisted value.
                    lastSeq = Math.max(lastSeq, event.seq());
                    if (events.size() < MAX_EVENTS) {
                        events.addLast(new QueuedEvent(raceId, event));
                    } else {
                        skipped++;
                    }
                } catch (RuntimeException exception) {
                    skipped++;
                }
            }
        } catch (IOException exception) {
            Biathlonity.LOGGER.error("Failed to read site event queue {}", FILE, exception);
            // A read error keeps whatever lines were parsed before it.
            return;
        }
        if (skipped > 0) {
            Biathlonity.LOGGER.warn("Skipped {} invalid or excess lines in site event queue {}", skipped, FILE);
        }
    }

    /**
     * The caller must hold lock. Appending one line avoids rewriting the whole file on every
     * enqueue.
     */
    private void appendLocked(QueuedEvent queued) {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(queued.toJson()) + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException exception) {
            setError("не удалось записать очередь: " + exception.getMessage());
            Biathlonity.LOGGER.error("Failed to append site event queue {}", FILE, exception);
        }
    }

    private void rewriteLocked() {
        // Writes the whole deque to a sibling .tmp file and moves it over the queue file, so an
        // interrupted write leaves the old file in place. A plain move is used where the
        // filesystem cannot move atomically. load uses readLine, which accepts both this newline
        // and the platform separator used by appendLocked.
        Path tmp = FILE.resolveSibling(FILE.getFileName().toString() + ".tmp");
        try {
            Files.createDirectories(FILE.getParent());
            StringBuilder text = new StringBuilder();
            for (QueuedEvent queued : events) text.append(GSON.toJson(queued.toJson())).append('\n');
            Files.writeString(tmp, text.toString(), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            setError("не удалось переписать очередь: " + exception.getMessage());
            Biathlonity.LOGGER.error("Failed to rewrite site event queue {}", FILE, exception);
        }
    }

    /**
     * OK covers delivered and dropped groups, RETRY stops the pass and backs off, and RACE_GONE
     * drops the race's events.
     */
    private enum SendResult { OK, RETRY, RACE_GONE }

    public record Status(int size, boolean paused, String lastError, long lastSuccessAtMs, long lastErrorAtMs) { }

    /**
     * toJson produces the per-line shape that load reads back: raceId plus the nested event
     * object.
     */
    private record QueuedEvent(String raceId, SiteEvent event) {
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("raceId", raceId);
            json.add("event", event.toJson());
            return json;
        }
    }
}
