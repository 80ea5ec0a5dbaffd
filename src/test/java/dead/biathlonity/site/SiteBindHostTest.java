package dead.biathlonity.site;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.SiteSettings;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.TestHost;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import racesite.RaceSiteServer;

/** The host's site link pointed at the race website stand-in. */
class SiteBindHostTest {
    private static RaceSiteServer site;

    @BeforeAll
    static void pointTheModAtTheStandIn() throws Exception {
        site = new RaceSiteServer(0, Path.of("stubs/racesite/races.json"));
        TestHost.host();
        // The host is shared by the test JVM and read its config once, so the site link is set here.
        SiteSettings settings = new SiteSettings(true, site.url(), SiteClientTest.KEY, 5_000L, 50, 2_000L, "", "");
        BiathlonConfig.setSite(settings);
        SiteClient client = new SiteClient(settings);
        SiteRaceController.init(client, new SiteEventQueue(client, settings));
    }

    @AfterAll
    static void unlink() {
        BiathlonConfig.setSite(SiteSettings.DISABLED);
        SiteRaceController.resetOnServerStopping();
        site.stop();
    }

    @Test
    void consoleBindsARaceByCode() {
        List<String> out = new ArrayList<>(TestHost.run("join Sam", "console /biathlon bind sprint1"));
        for (int i = 0; i < 40 && out.stream().noneMatch(l -> l.contains("Bound race")); i++) {
            out.addAll(TestHost.run("tick"));
        }
        assertTrue(out.contains("[console] Bound race SPRINT1 \"Local sprint\" (OPEN)."), out.toString());
    }
}
