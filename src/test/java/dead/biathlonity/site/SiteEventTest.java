/*
 * Round-trips a SiteEvent through toJson and fromJson, expecting an equal event whose payload
 * keeps the elapsed time. A field added to the source payload after construction is expected not
 * to appear, and JSON without eventId must be rejected.
 */
package dead.biathlonity.site;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

class SiteEventTest {
    @Test
    void writtenEventReadsBackEqual() {
        JsonObject payload = new JsonObject();
        payload.addProperty("elapsedMs", 83_456L);
        SiteEvent event = new SiteEvent("id-1", 1_700_000_000_000_001L, "split", payload);
        payload.addProperty("lap", 2);
        SiteEvent read = SiteEvent.fromJson(event.toJson());
        assertEquals(event, read);
        assertEquals(83_456L, read.payload().get("elapsedMs").getAsLong());
        assertEquals(1, read.payload().size());
        JsonObject noId = event.toJson();
        noId.remove("eventId");
        assertThrows(RuntimeException.class, () -> SiteEvent.fromJson(noId));
    }
}
