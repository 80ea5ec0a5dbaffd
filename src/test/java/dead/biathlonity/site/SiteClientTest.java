/*
 * Runs SiteClient against a local RaceSiteServer that is started once for the class and seeded
 * from a JSON file. It expects asking for the active race of a player the site does not know to
 * throw SiteApiException carrying the site's error code.
 */
package dead.biathlonity.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dead.biathlonity.config.SiteSettings;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import racesite.RaceSiteServer;

/** SiteClient against the race website stand-in seeded from stubs/racesite/races.json. */
class SiteClientTest {
    /**
     * Also used by SiteEventQueueTest and SiteRaceHostTest as the key the seeded site accepts.
     */
    static final String KEY = "local-race-site-key-0001";
    /**
     * A UUID with no user on the seeded site, so getActive answers user_not_found.
     */
    static final String GUEST = "404198aa-cc64-3021-9fdf-8766c0d0096c";
    private static RaceSiteServer site;

    @BeforeAll
    static void startSite() throws Exception {
        // Port 0 lets the system pick a free port, which url() then reports.
        site = new RaceSiteServer(0, Path.of("stubs/racesite/races.json"));
    }

    @AfterAll
    static void stopSite() {
        site.stop();
    }

    @Test
    void activeRaceRefusesAnUnknownPlayer() {
        SiteClient.SiteApiException unknown = assertThrows(SiteClient.SiteApiException.class,
                () -> new SiteClient(new SiteSettings(true, site.url(), KEY, 5_000L, 50, 2_000L, "", "")).getActive(GUEST));
        assertEquals("user_not_found", unknown.code());
    }
}
