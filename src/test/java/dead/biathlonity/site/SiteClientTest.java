package dead.biathlonity.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;

import dead.biathlonity.config.SiteSettings;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import racesite.RaceSiteServer;

/** SiteClient against the race website stand-in seeded from stubs/racesite/races.json. */
class SiteClientTest {
    static final String KEY = "local-race-site-key-0001";
    static final String ALEX = "36532b5e-c442-3dbb-a24c-c7e55d0f979a";
    static final String GUEST = "404198aa-cc64-3021-9fdf-8766c0d0096c";
    private static RaceSiteServer site;

    @BeforeAll
    static void startSite() throws Exception {
        site = new RaceSiteServer(0, Path.of("stubs/racesite/races.json"));
    }

    @AfterAll
    static void stopSite() {
        site.stop();
    }

    static SiteClient client(String url, String key) {
        return new SiteClient(new SiteSettings(true, url, key, 5_000L, 50, 2_000L, "", ""));
    }

    @Test
    void raceByCodeParsesIntoASnapshot() throws Exception {
        SiteRaceSnapshot snapshot = SiteRaceSnapshot.fromJson(client(site.url(), KEY).getRaceByCode("SPRINT1"), null);
        assertEquals("race-sprint1", snapshot.raceId());
        assertEquals("sprint1-main", snapshot.sessionId());
        assertEquals("RUNNING", snapshot.selectedSession().status());
        assertEquals(1, snapshot.bySiteUuid().get(UUID.fromString(ALEX)).bib());
    }

    @Test
    void activeRaceTellsALinkedPlayerFromAnUnknownOne() throws Exception {
        JsonObject linked = client(site.url(), KEY).getActive(ALEX);
        assertEquals("SPRINT1", linked.getAsJsonObject("race").get("code").getAsString());
        assertEquals(ALEX, linked.getAsJsonObject("player").get("uuid").getAsString());
        SiteClient.SiteApiException unknown = assertThrows(SiteClient.SiteApiException.class,
                () -> client(site.url(), KEY).getActive(GUEST));
        assertEquals("user_not_found", unknown.code());
    }

    @Test
    void wrongKeyIsRefused() {
        SiteClient.SiteApiException refused = assertThrows(SiteClient.SiteApiException.class,
                () -> client(site.url(), "wrong-key-wrong-key").getRaceByCode("SPRINT1"));
        assertEquals(401, refused.status());
    }
}
