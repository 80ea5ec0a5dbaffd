/*
 * Checks how SiteEventQueue answers each status the site returns for a posted batch. queue()
 * enqueues one empty-payload event per type; each test calls flushNow once, then reads size() and
 * status(). Accepted events leave the queue, a wrong key pauses it and keeps the event, and an
 * unknown race drops its events. A 413 halves the batch and a 400 retries events one at a time.
 * For those last two cases, fake() serves a local HttpServer whose status function answers each
 * batch and records it in posted.
 */
package dead.biathlonity.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import dead.biathlonity.config.SiteSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import racesite.RaceSiteServer;

/** The queue's answers to the site's statuses, sent through SiteClient. */
class SiteEventQueueTest {
    static {
        // SiteEventQueue keeps its file under the config folder in a static field: point the game
        // folder at a temp one before it loads, unless a host in this JVM has set its own already.
        if (FabricLoader.getInstance().getGameDir().equals(Path.of("run"))) {
            try {
                FabricLoader.getInstance().setGameDir(Files.createTempDirectory("biathlonity-queue"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Every batch fake() received, in arrival order; sizes() turns it into batch lengths for the
     * split assertions.
     */
    private final List<JsonArray> posted = new ArrayList<>();
    private RaceSiteServer site;
    private HttpServer fake;

    @BeforeEach
    void emptyQueueFile() throws IOException {
        // Deleting the queue's file before each test means every queue starts with no events
        // persisted by an earlier test.
        Files.deleteIfExists(FabricLoader.getInstance().getConfigDir().resolve("biathlonity-site-queue.jsonl"));
    }

    @AfterEach
    void stopServers() {
        // Either server may be null when a test used only the other.
        if (site != null) site.stop();
        if (fake != null) fake.stop(0);
    }

    private static SiteEventQueue queue(String url, String key, String raceId, String... types) {
        SiteSettings settings = new SiteSettings(true, url, key, 5_000L, 50, 2_000L, "", "");
        SiteEventQueue queue = new SiteEventQueue(new SiteClient(settings), settings);
        for (String type : types) queue.enqueue(raceId, type, new JsonObject());
        return queue;
    }

    private String standIn() throws IOException {
        // Kept in site so stopServers can stop it after the test.
        site = new RaceSiteServer(0, Path.of("stubs/racesite/races.json"));
        return site.url();
    }

    /** The test's own site: answers each posted batch with the status given, and records it. */
    private String fake(ToIntFunction<JsonArray> status) throws IOException {
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            JsonArray batch = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            posted.add(batch);
            // A length of -1 sends no response body, so the status alone carries the answer.
            ex.sendResponseHeaders(status.applyAsInt(batch), -1);
            ex.close();
        });
        fake.start();
        // Port 0 above picked a free port, which is read back here to build the URL.
        return "http://127.0.0.1:" + fake.getAddress().getPort();
    }

    private List<Integer> sizes() {
        return posted.stream().map(JsonArray::size).toList();
    }

    @Test
    void sentEventsReachTheSiteAndLeaveTheQueue() throws IOException {
        SiteEventQueue queue = queue(standIn(), SiteClientTest.KEY, "race-relay1", "split", "shooting_stage");
        queue.flushNow();
        assertEquals(0, queue.size());
        // The site holds both events, in the order they were enqueued.
        assertEquals(List.of("split", "shooting_stage"),
                site.events("race-relay1").stream().map(e -> e.get("type").getAsString()).toList());
    }

    @Test
    void wrongKeyPausesTheQueue() throws IOException {
        SiteEventQueue queue = queue(standIn(), "wrong-key-wrong-key", "race-sprint1", "split");
        queue.flushNow();
        assertTrue(queue.status().paused());
        // The event is kept, not dropped, while the queue is paused.
        assertEquals(1, queue.size());
    }

    @Test
    void unknownRaceDropsItsEvents() throws IOException {
        SiteEventQueue queue = queue(standIn(), SiteClientTest.KEY, "race-gone", "split", "split");
        queue.flushNow();
        assertEquals(0, queue.size());
        // An unknown race drops events without pausing the queue.
        assertFalse(queue.status().paused());
    }

    @Test
    void tooLargeSplitsTheBatchInHalves() throws IOException {
        SiteEventQueue queue = queue(fake(batch -> batch.size() > 2 ? 413 : 200), SiteClientTest.KEY,
                "race-sprint1", "a", "b", "c", "d");
        queue.flushNow();
        // Sizes above 2 get 413, so the first post of 4 is refused and split into two halves of 2,
        // which both get 200.
        assertEquals(List.of(4, 2, 2), sizes());
        assertEquals(0, queue.size());
    }

    @Test
    void badRequestSendsOneByOneAndDropsTheBadEvent() throws IOException {
        SiteEventQueue queue = queue(fake(batch -> batch.size() > 1
                || batch.get(0).getAsJsonObject().get("type").getAsString().equals("bad") ? 400 : 200),
                SiteClientTest.KEY, "race-sprint1", "a", "bad", "c");
        queue.flushNow();
        // Any batch of more than one event gets 400, as does a lone event of type bad. So the
        // batch of 3 fails, then a, bad and c are each sent alone, and bad is dropped rather than
        // kept, leaving the queue empty.
        assertEquals(List.of(3, 1, 1, 1), sizes());
        assertEquals(0, queue.size());
    }
}
