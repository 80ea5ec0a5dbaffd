// Stand-in for the race website's biathlon API: the six paths site/SiteClient calls, seeded from races.json.
package racesite;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A small HTTP server on 127.0.0.1 that answers like the race website: races by code, the active
 * race, posted events (kept per race; they move race, session and participant states along), the
 * live table computed from those events, and the athletes with their teams.
 */
public final class RaceSiteServer {
    private static final Gson GSON = new Gson();
    private static final Set<String> CLOSED = Set.of("FINISHED", "CANCELLED");

    private final HttpServer http;
    private final String apiKey;
    private final List<JsonObject> races = new ArrayList<>();
    private final List<JsonObject> athletes = new ArrayList<>();
    private final Map<String, List<JsonObject>> events = new HashMap<>();
    private final Map<String, Long> updatedAtMs = new HashMap<>();
    private final Set<String> eventIds = new HashSet<>();

    /** Starts serving at once; port 0 takes a free port (see {@link #port()}). */
    public RaceSiteServer(int port, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        apiKey = data.get("apiKey").getAsString();
        data.getAsJsonArray("races").forEach(r -> races.add(r.getAsJsonObject()));
        data.getAsJsonArray("athletes").forEach(a -> athletes.add(a.getAsJsonObject()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        RaceSiteServer server = new RaceSiteServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                Path.of(args.length > 1 ? args[1] : "stubs/racesite/races.json"));
        System.out.println("Race website stand-in at " + server.url() + " (API key " + server.apiKey + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The events posted for a race, in the order they came. */
    public synchronized List<JsonObject> events(String raceId) {
        return List.copyOf(events.getOrDefault(raceId, List.of()));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] path = ex.getRequestURI().getPath().replaceFirst("^/api/biathlon/", "").split("/");
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String key = ex.getRequestHeaders().getFirst("X-Biathlon-Api-Key");
        // Every races/... path but the live table takes the key.
        boolean keyed = path[0].equals("races") && !(path.length == 3 && path[2].equals("live"));
        try {
            if (keyed && !apiKey.equals(key)) {
                throw new Failure(401, "unauthorized", "Missing or wrong API key");
            }
            JsonObject reply;
            if (method.equals("GET") && path.length == 3 && path[0].equals("races") && path[1].equals("by-code")) {
                reply = race(r -> r.getAsJsonObject("race").get("code").getAsString().equalsIgnoreCase(path[2]));
            } else if (method.equals("GET") && path.length == 2 && path[0].equals("races") && path[1].equals("active")) {
                reply = active(query.get("uuid"));
            } else if (method.equals("POST") && path.length == 3 && path[0].equals("races") && path[2].equals("events")) {
                reply = post(race(r -> id(r).equals(path[1])), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("races") && path[2].equals("live")) {
                reply = live(race(r -> id(r).equals(path[1])));
            } else if (method.equals("GET") && path.length == 1 && path[0].equals("athletes")) {
                reply = search(query.getOrDefault("search", ""), Integer.parseInt(query.getOrDefault("limit", "100")));
            } else if (method.equals("GET") && path.length == 2 && path[0].equals("athletes")) {
                JsonObject athlete = athlete(path[1]);
                if (athlete == null) throw new Failure(404, "user_not_found", "No athlete " + path[1]);
                reply = new JsonObject();
                reply.add("athlete", athlete);
            } else {
                throw new Failure(404, "not_found", "No route " + method + " " + ex.getRequestURI().getPath());
            }
            send(ex, 200, reply);
        } catch (Failure f) {
            sendError(ex, f.status, f.code, f.getMessage());
        } catch (RuntimeException e) {
            // A body that is not a JSON array of event objects.
            sendError(ex, 400, "bad_request", String.valueOf(e.getMessage()));
        }
    }

    private JsonObject race(Predicate<JsonObject> match) throws Failure {
        for (JsonObject race : races) if (match.test(race)) return race;
        throw new Failure(404, "race_not_found", "No such race");
    }

    /**
     * The first race that is neither a draft nor closed; with a uuid the site user is added as
     * {@code player}, and an unknown uuid is {@code user_not_found}.
     */
    private JsonObject active(String uuid) throws Failure {
        JsonObject athlete = uuid == null ? null : athlete(uuid);
        if (uuid != null && athlete == null) throw new Failure(404, "user_not_found", "No site user " + uuid);
        JsonObject reply = null;
        for (JsonObject race : races) {
            String state = str(race.getAsJsonObject("race"), "state").toUpperCase(Locale.ROOT);
            if (!state.equals("DRAFT") && !CLOSED.contains(state)) {
                reply = race.deepCopy();
                break;
            }
        }
        if (reply == null) {
            reply = new JsonObject();
            reply.add("race", JsonNull.INSTANCE);
        }
        if (athlete != null) {
            JsonObject player = new JsonObject();
            player.addProperty("uuid", str(athlete, "uuid"));
            player.addProperty("username", str(athlete, "username"));
            String status = reply.get("race").isJsonNull() ? "" : signupStatus(reply, str(athlete, "uuid"));
            if (!status.isEmpty()) {
                JsonObject signup = new JsonObject();
                signup.addProperty("status", status);
                player.add("signup", signup);
            }
            reply.add("player", player);
        }
        return reply;
    }

    private JsonObject post(JsonObject race, String body) {
        JsonArray posted = JsonParser.parseString(body).getAsJsonArray();
        List<JsonObject> stored = events.computeIfAbsent(id(race), k -> new ArrayList<>());
        int accepted = 0;
        for (JsonElement element : posted) {
            JsonObject event = element.getAsJsonObject();
            // A repeated eventId (a resend after a lost reply) is stored once.
            if (!eventIds.add(str(event, "eventId"))) continue;
            stored.add(event);
            apply(race, str(event, "type"), event.getAsJsonObject("payload"));
            accepted++;
        }
        updatedAtMs.put(id(race), System.currentTimeMillis());
        JsonObject reply = new JsonObject();
        reply.addProperty("accepted", accepted);
        return reply;
    }

    /** Moves the race, session, participant and relay states along as the site would. */
    private void apply(JsonObject race, String type, JsonObject p) {
        JsonObject info = race.getAsJsonObject("race");
        switch (type) {
            case "race_started" -> {
                info.addProperty("state", "RUNNING");
                JsonObject session = session(race, str(p, "sessionId"));
                if (session != null) session.addProperty("status", "RUNNING");
            }
            case "race_finished" -> info.addProperty("state", "FINISHED");
            case "session_finished" -> {
                JsonObject session = session(race, str(p, "sessionId"));
                if (session != null) session.addProperty("status", "FINISHED");
                boolean allClosed = true;
                for (JsonElement s : race.getAsJsonArray("sessions"))
                    allClosed &= CLOSED.contains(str(s.getAsJsonObject(), "status").toUpperCase(Locale.ROOT));
                if (allClosed) info.addProperty("state", "FINISHED");
            }
            case "participant_started" -> {
                setStatus(race, str(p, "uuid"), "STARTED");
                JsonObject entry = participant(race, str(p, "uuid"));
                if (entry != null) entry.add("startAtMs", p.get("atMs"));
            }
            case "participant_finished" -> setStatus(race, str(p, "uuid"), "FINISHED");
            case "participant_status" -> setStatus(race, str(p, "uuid"), str(p, "status"));
            case "team_finished", "team_status" -> {
                JsonObject entry = relayEntry(race, str(p, "relayEntryId"));
                if (entry != null) entry.addProperty("status", type.equals("team_finished") ? "FINISHED" : str(p, "status"));
            }
            default -> { }
        }
    }

    private void setStatus(JsonObject race, String uuid, String status) {
        JsonObject entry = participant(race, uuid);
        if (entry != null) entry.addProperty("status", status);
        JsonObject relay = race.getAsJsonObject("relay");
        if (relay == null) return;
        for (JsonElement e : relay.getAsJsonArray("entries"))
            for (JsonElement leg : e.getAsJsonObject().getAsJsonArray("legs"))
                if (str(leg.getAsJsonObject(), "uuid").equalsIgnoreCase(uuid)) leg.getAsJsonObject().addProperty("status", status);
    }

    /**
     * One row per participant from the stored events: status, splits done, the last elapsed time
     * (the total once finished) and the misses of each shooting stage. Place by status, then
     * splits done, then elapsed; behind is measured against the first row with the same progress.
     */
    private JsonObject live(JsonObject race) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        Map<String, Integer> splits = new HashMap<>();
        for (JsonElement e : race.getAsJsonArray("participants")) {
            JsonObject participant = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("uuid", str(participant, "uuid"));
            row.add("bib", participant.has("bib") ? participant.get("bib") : JsonNull.INSTANCE);
            row.addProperty("username", str(participant, "username"));
            row.addProperty("elapsedMs", 0L);
            row.addProperty("shooting", "");
            row.addProperty("status", participant.has("status") ? str(participant, "status") : "REGISTERED");
            rows.put(str(participant, "uuid").toLowerCase(Locale.ROOT), row);
            splits.put(str(participant, "uuid").toLowerCase(Locale.ROOT), 0);
        }
        for (JsonObject event : events.getOrDefault(id(race), List.of())) {
            JsonObject p = event.getAsJsonObject("payload");
            String uuid = str(p, "uuid").toLowerCase(Locale.ROOT);
            JsonObject row = rows.get(uuid);
            if (row == null) continue;
            switch (str(event, "type")) {
                case "split" -> {
                    splits.merge(uuid, 1, Integer::sum);
                    row.add("elapsedMs", p.get("elapsedMs"));
                }
                case "participant_finished" -> row.add("elapsedMs", p.get("totalTimeMs"));
                case "shooting_stage" -> {
                    String shooting = str(row, "shooting");
                    row.addProperty("shooting", (shooting.isEmpty() ? "" : shooting + "+") + str(p, "misses"));
                }
                default -> { }
            }
        }
        List<String> order = new ArrayList<>(rows.keySet());
        order.sort(Comparator.<String>comparingInt(u -> rank(str(rows.get(u), "status")))
                .thenComparing(u -> -splits.get(u))
                .thenComparingLong(u -> rows.get(u).get("elapsedMs").getAsLong()));
        JsonArray participants = new JsonArray();
        Map<String, Long> leaders = new HashMap<>();
        for (String uuid : order) {
            JsonObject row = rows.get(uuid);
            long elapsed = row.get("elapsedMs").getAsLong();
            long leader = leaders.computeIfAbsent(rank(str(row, "status")) + ":" + splits.get(uuid), k -> elapsed);
            row.addProperty("livePlace", participants.size() + 1);
            row.addProperty("behindMs", elapsed - leader);
            participants.add(row);
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", id(race));
        info.addProperty("code", str(race.getAsJsonObject("race"), "code"));
        info.addProperty("state", str(race.getAsJsonObject("race"), "state"));
        JsonObject reply = new JsonObject();
        reply.add("race", info);
        reply.addProperty("updatedAtMs", updatedAtMs.getOrDefault(id(race), System.currentTimeMillis()));
        reply.add("participants", participants);
        return reply;
    }

    private static int rank(String status) {
        return switch (status.toUpperCase(Locale.ROOT)) {
            case "FINISHED" -> 0;
            case "STARTED" -> 1;
            case "DNF", "DNS", "DSQ", "CANCELLED" -> 3;
            default -> 2;
        };
    }

    private JsonObject search(String text, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject athlete : athletes)
            if (str(athlete, "username").toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) found.add(athlete);
        found.sort(Comparator.comparing(a -> str(a, "username"), String.CASE_INSENSITIVE_ORDER));
        JsonArray list = new JsonArray();
        found.stream().limit(limit).forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.add("athletes", list);
        return reply;
    }

    private JsonObject athlete(String uuid) {
        for (JsonObject athlete : athletes) if (str(athlete, "uuid").equalsIgnoreCase(uuid)) return athlete;
        return null;
    }

    private static JsonObject participant(JsonObject race, String uuid) {
        for (JsonElement e : race.getAsJsonArray("participants"))
            if (str(e.getAsJsonObject(), "uuid").equalsIgnoreCase(uuid)) return e.getAsJsonObject();
        return null;
    }

    /** A participant's entry counts as approved; else the seed's signup for the uuid, if any. */
    private static String signupStatus(JsonObject race, String uuid) {
        if (participant(race, uuid) != null) return "APPROVED";
        JsonArray signups = race.getAsJsonArray("signups");
        if (signups != null) for (JsonElement e : signups)
            if (str(e.getAsJsonObject(), "uuid").equalsIgnoreCase(uuid)) return str(e.getAsJsonObject(), "status");
        return "";
    }

    private static JsonObject session(JsonObject race, String id) {
        for (JsonElement e : race.getAsJsonArray("sessions"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject relayEntry(JsonObject race, String id) {
        if (!race.has("relay")) return null;
        for (JsonElement e : race.getAsJsonObject("relay").getAsJsonArray("entries"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static String id(JsonObject race) {
        return str(race.getAsJsonObject("race"), "id");
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        send(ex, status, reply);
    }

    private static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
