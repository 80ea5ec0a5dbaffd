package dead.biathlonity.site;

import com.google.gson.JsonObject;

import java.util.Objects;

/**
 * One outbound event for the site. {@code eventId} is a random UUID the site can use to drop
 * repeats; {@code seq} orders the events of a server across restarts.
 */
public record SiteEvent(String eventId, long seq, String type, JsonObject payload) {
    public SiteEvent {
        Objects.requireNonNull(eventId, "eventId");
        Objects.requireNonNull(type, "type");
        // The payload is copied because the event is serialised later on the queue's thread.
        payload = payload == null ? new JsonObject() : payload.deepCopy();
    }

    /** {@code {"eventId", "seq", "type", "payload"}}, as sent to the site and kept in the queue file. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("eventId", eventId);
        json.addProperty("seq", seq);
        json.addProperty("type", type);
        // The payload is copied again so a caller editing the returned JSON cannot change this
        // event.
        json.add("payload", payload.deepCopy());
        return json;
    }

    /** The inverse of {@link #toJson()}; throws on a missing id, seq or type. */
    public static SiteEvent fromJson(JsonObject json) {
        if (json == null || !json.has("eventId") || !json.has("seq") || !json.has("type")) {
            throw new IllegalArgumentException("Malformed site event");
        }
        // A payload that is absent or not an object becomes an empty object.
        JsonObject payload = json.has("payload") && json.get("payload").isJsonObject()
                ? json.getAsJsonObject("payload") : null;
        // An id, seq or type of the wrong JSON type throws from Gson, not as
        // IllegalArgumentException.
        return new SiteEvent(json.get("eventId").getAsString(), json.get("seq").getAsLong(),
                json.get("type").getAsString(), payload);
    }
}
