/*
 * Drives the shared TestHost console through joins, teleports, ticks and /biathlon commands while
 * the mod is linked to a local RaceSiteServer. After each step it waits for the chat or console
 * line that marks the next one. link() writes the site settings into BiathlonConfig and gives
 * SiteRaceController a fresh SiteClient and SiteEventQueue. It runs after the host is started and
 * again whenever a test switches sites. Each test lets its players leave and stops and resets any
 * race it ran, so the next test starts clean.
 */
package dead.biathlonity.site;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.SiteSettings;
import dead.biathlonity.timing.ManualTimer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import host.TestHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import racesite.RaceSiteServer;

/** The website jobs run from the host as an operator would, with the site link pointed at the stand-in. */
class SiteRaceHostTest {
    private static final Path SEED = Path.of("stubs/racesite/races.json");
    private static RaceSiteServer site;
    /**
     * The queue last started by link(), kept so the next link() stops it before starting its
     * replacement.
     */
    private static SiteEventQueue queue;

    @BeforeAll
    static void pointTheModAtTheStandIn() throws Exception {
        site = new RaceSiteServer(0, SEED);
        TestHost.host();
        link(site);
    }

    private static void link(RaceSiteServer to) {
        // The host is shared by the test JVM and read its config once, so the site link is set here.
        SiteSettings settings = new SiteSettings(true, to.url(), SiteClientTest.KEY, 5_000L, 50, 200L, "", "");
        BiathlonConfig.setSite(settings);
        SiteClient client = new SiteClient(settings);
        if (queue != null) {
            queue.stop();
        }
        queue = new SiteEventQueue(client, settings);
        // The controller and the queue post through the same client.
        SiteRaceController.init(client, queue);
        queue.start();
    }

    @AfterAll
    static void unlink() {
        // The config and controller are shared by the whole test JVM, so the link is disabled and
        // the controller reset before the site goes away.
        BiathlonConfig.setSite(SiteSettings.DISABLED);
        SiteRaceController.resetOnServerStopping();
        site.stop();
    }

    @Test
    void joiningPlayersLearnWhetherTheyAreLinked() {
        // Sam is expected to be registered with bib 3 on the seeded site, while Guest has no site
        // account.
        TestHost.runUntil("[Sam] chat: Race SPRINT1: you are registered, bib 3", "join Sam");
        TestHost.runUntil("[Guest] chat: Your Minecraft account has no account on the race site.", "join Guest");
        TestHost.run("leave Sam", "leave Guest");
    }

    @Test
    void sprintThenRelayAreStartedTimedReportedAndStopped() {
        TestHost.runUntil("[Steve] chat: Race SPRINT1", "join Alex", "join Kim", "join Steve");
        TestHost.runUntil("Bound race SPRINT1", "console /biathlon bind SPRINT1");
        TestHost.runUntil("[Alex] title: GO!", "console /biathlon start 1",
                "setblock 300 64 0 biathlonity:checkpoint[mode=finish]");
        TestHost.runUntil("[Alex] chat: [Finish] Alex", "as Alex", "tp 300 64 0");
        // Ticks advance the host until /biathlon live reports FINISHED, after which the site must
        // hold a participant_finished event.
        TestHost.runUntil("FINISHED", "tick 10", "console /biathlon live");
        assertTrue(site.events("race-sprint1").stream()
                .anyMatch(e -> e.get("type").getAsString().equals("participant_finished")));
        TestHost.runUntil("Steve: status DNF sent to the site.", "console /biathlon dnf Steve");
        TestHost.runUntil("Session stopped and closed on the site.", "console /biathlon stop");
        TestHost.runUntil("Timer reset.", "console /biathlon reset");

        TestHost.runUntil("Bound race RELAY1", "console /biathlon bind RELAY1");
        // Five checkpoints 4 blocks apart along z at x 310: leg1 at 0, before_shooting at 4,
        // leave_shooting at 8, handover at 12 and finish at 16.
        String[] modes = {"leg1", "before_shooting", "leave_shooting", "handover", "finish"};
        for (int i = 0; i < modes.length; i++) {
            TestHost.run("setblock 310 64 " + (i * 4) + " biathlonity:checkpoint[mode=" + modes[i] + "]");
        }
        TestHost.runUntil("Leg 1 for team Norway has started.", "console /biathlon start 1");
        for (int lap = 0; lap < 2; lap++) {
            // Alex runs two laps through leg start, before-shooting and leave-shooting before
            // reaching the handover at z 12.
            TestHost.run("tp 310 64 0", "tick 2", "tp 310 64 4", "tick 2", "tp 310 64 8", "tick 2");
        }
        TestHost.runUntil("Norway: handover from leg 1 to leg 2", "tp 310 64 12");
        // Kim runs the second leg from z 0 to the finish at z 16.
        TestHost.runUntil("Team Norway finished", "as Kim", "tp 310 64 0", "tick 2", "tp 310 64 16");
        TestHost.runUntil("Race stopped.", "console /biathlon stop");
        TestHost.run("console /biathlon reset", "leave Alex", "leave Kim", "leave Steve");
    }

    @Test
    void aLateJoinerOfAMassStartRunsFromTheLocalStart() throws Exception {
        // The site scheduled the race an hour ago; the organizer starts it here now.
        long siteStart = System.currentTimeMillis() - 3_600_000L;
        JsonObject seed = JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
        // Rewrites the seed's first race as a live mass start scheduled an hour ago with no start
        // interval, and gives its third participant that same start time.
        JsonObject sprint = seed.getAsJsonArray("races").get(0).getAsJsonObject();
        sprint.getAsJsonObject("race").addProperty("state", "LIVE");
        sprint.getAsJsonObject("race").getAsJsonObject("rules").addProperty("startMode", "MASS");
        JsonObject session = sprint.getAsJsonArray("sessions").get(0).getAsJsonObject();
        session.addProperty("startsAtMs", siteStart);
        session.addProperty("intervalMs", 0);
        sprint.getAsJsonArray("participants").get(2).getAsJsonObject().addProperty("startAtMs", siteStart);
        // The edited seed is written under the game folder and served by a second site; link()
        // moves the mod to it.
        RaceSiteServer mass = new RaceSiteServer(0, Files.writeString(TestHost.GAME_DIR.resolve("mass.json"), seed.toString()));
        link(mass);
        try {
            TestHost.runUntil("[Alex] chat: Race SPRINT1", "join Alex");
            TestHost.runUntil("Bound race SPRINT1", "console /biathlon bind SPRINT1");
            TestHost.runUntil("[Alex] title: GO!", "console /biathlon start 1");
            TestHost.runUntil("[Sam] chat: Race SPRINT1", "join Sam");
            // Offline players get the name-based UUID of "OfflinePlayer:" plus the name, which is
            // how Sam's timer entry is found.
            UUID sam = UUID.nameUUIDFromBytes("OfflinePlayer:Sam".getBytes(StandardCharsets.UTF_8));
            // Less than a minute means Sam's clock runs from the local start, not from the site's
            // start an hour earlier.
            assertTrue(ManualTimer.getParticipant(sam).timeMs(System.currentTimeMillis()) < 60_000L);
        } finally {
            TestHost.runUntil("Session stopped", "console /biathlon stop");
            TestHost.run("console /biathlon reset", "leave Alex", "leave Sam");
            // The controller is reset before link(site) so no state from the mass-start site
            // reaches the other tests, which expect the original seed.
            SiteRaceController.resetOnServerStopping();
            link(site);
            mass.stop();
        }
    }
}
