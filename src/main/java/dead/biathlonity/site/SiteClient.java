/*
 * Sends blocking HTTP requests to the site's biathlon API and returns JSON objects parsed with
 * Gson. Each public method builds a path with every supplied value URL-encoded and passes it to
 * request(). request() checks the settings, adds the API key header for calls that need it, and
 * sends the request. It turns any failure or non-2xx answer into a SiteApiException. The base URL
 * and key are read from SiteSettings on each request, while the connect timeout is fixed when the
 * client is built.
 */
package dead.biathlonity.site;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dead.biathlonity.config.SiteSettings;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * HTTP-клиент к API сайта. Все вызовы блокирующие.
 *
 * <p>Любая сетевая/HTTP-ошибка оборачивается в {@link SiteApiException}.
 */
public final class SiteClient {

    private static final Gson GSON = new Gson();

    /** Ошибка общения с сайтом; {@link #status()} 0 — ответа от сайта не получено. */
    public static final class SiteApiException extends Exception {
        private final int status;
        /**
         * A short machine-readable reason. It is either the site's own error code or one set here,
         * such as not_configured, invalid_url, interrupted, network or http_<status>.
         */
        private final String code;

        public SiteApiException(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        public int status() {
            return status;
        }

        public String code() {
            return code;
        }
    }

    /**
     * The mod version is read from Fabric metadata once, when the class loads. If no container
     * named biathlonity is found, the agent is Biathlonity/dev.
     */
    private static final String USER_AGENT = "Biathlonity/"
            + FabricLoader.getInstance().getModContainer("biathlonity")
                    .map(c -> c.getMetadata().getVersion().getFriendlyString())
                    .orElse("dev");

    private final SiteSettings settings;
    private final HttpClient http;

    public SiteClient(SiteSettings settings) {
        this.settings = settings;
        // Redirects are not followed, so a 3xx answer reaches the error path in request() and is
        // reported as a failure with its status.
        this.http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(settings.timeoutMs()))
                .followRedirects(HttpClient.Redirect.NEVER)
                .build();
    }

    // ── Заезды ──────────────────────────────────────────────────────────

    /** Заезд по коду. */
    public JsonObject getRaceByCode(String code) throws SiteApiException {
        return request("GET", "/api/biathlon/races/by-code/" + encode(code), true, null);
    }

    /** Активные заезды; {@code uuid} передаётся, если задан. */
    public JsonObject getActive(String playerUuid) throws SiteApiException {
        // A null or blank UUID leaves out the query string entirely instead of sending an empty
        // parameter.
        String q = (playerUuid == null || playerUuid.isBlank()) ? ""
                : "?uuid=" + encode(playerUuid);
        return request("GET", "/api/biathlon/races/active" + q, true, null);
    }

    /** Батч событий заезда. */
    public JsonObject sendEvents(String raceId, List<SiteEvent> events) throws SiteApiException {
        // Events are serialized in list order into one JSON array; an empty list still sends [].
        JsonArray body = new JsonArray();
        for (SiteEvent e : events) {
            body.add(e.toJson());
        }
        return request("POST", "/api/biathlon/races/" + encode(raceId) + "/events", true, body);
    }

    /** Live-таблица заезда. */
    public JsonObject getLive(String raceId) throws SiteApiException {
        // The live table is fetched without the API key.
        return request("GET", "/api/biathlon/races/" + encode(raceId) + "/live", false, null);
    }

    // ── Реестр участников ───────────────────────────────────────────────

    /** Поиск участников по строке, сортировка по нику. */
    public JsonObject searchAthletes(String search) throws SiteApiException {
        // The limit, sort field and order are fixed here; only the search text varies.
        return request("GET", "/api/biathlon/athletes?search=" + encode(search)
                + "&limit=100&sort=username&order=asc", false, null);
    }

    /** Карточка атлета по UUID. */
    public JsonObject getAthleteTeam(String uuid) throws SiteApiException {
        return request("GET", "/api/biathlon/athletes/" + encode(uuid) + "?limit=1", false, null);
    }

    // ── транспорт ───────────────────────────────────────────────────────

    private JsonObject request(String method, String path, boolean withKey, JsonElement body)
            throws SiteApiException {
        // The checks run in a fixed order: a missing base URL, then a malformed URL, then a
        // missing key. The first one that fails decides the reported code.
        if (settings.baseUrl().isEmpty()) {
            throw new SiteApiException(0, "not_configured", "Сайт не настроен");
        }
        URI uri;
        try {
            uri = URI.create(settings.baseUrl() + path);
        } catch (IllegalArgumentException e) {
            throw new SiteApiException(0, "invalid_url", "Некорректный base_url");
        }

        HttpRequest.Builder req = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofMillis(settings.timeoutMs()))
                .header("Accept", "application/json")
                .header("User-Agent", USER_AGENT);
        // Only calls made with withKey set to true require the key. The others go out without the
        // header even when a key is set.
        if (withKey) {
            if (settings.apiKey().isEmpty()) {
                throw new SiteApiException(0, "not_configured", "Не задан API-ключ");
            }
            req.header("X-Biathlon-Api-Key", settings.apiKey());
        }
        if (body != null) {
            req.header("Content-Type", "application/json");
            // Requests with a body are sent as UTF-8 JSON; the rest send an empty body with the
            // same method.
            req.method(method, HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8));
        } else {
            req.method(method, HttpRequest.BodyPublishers.noBody());
        }

        HttpResponse<String> resp;
        try {
            resp = http.send(req.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so the flag is
            // restored before the failure is reported.
            Thread.currentThread().interrupt();
            throw new SiteApiException(0, "interrupted", "Запрос к сайту прерван");
        } catch (IOException | IllegalArgumentException e) {
            // A null exception message is replaced by a fixed text, so the exception always
            // carries a message.
            throw new SiteApiException(0, "network", e.getMessage() == null ? "нет связи" : e.getMessage());
        }

        // The body is parsed before the status is checked, so error answers can supply their own
        // code and message.
        JsonObject res = parseObject(resp.body());
        int status = resp.statusCode();
        if (status >= 200 && status < 300) {
            // A successful answer with an empty or non-object body returns an empty JsonObject,
            // never null.
            return res == null ? new JsonObject() : res;
        }
        JsonObject error = res != null && res.has("error") && res.get("error").isJsonObject()
                ? res.getAsJsonObject("error") : null;
        // Without an error object, the status fills in. For example, a 404 with an HTML body gives
        // the code http_404 and the message HTTP 404.
        String code = error != null && error.has("code") ? error.get("code").getAsString() : "http_" + status;
        String message = error != null && error.has("message")
                ? error.get("message").getAsString() : "HTTP " + status;
        throw new SiteApiException(status, code, message);
    }

    /**
     * Returns null for a null or blank body, for any parse failure, and for JSON that is not an
     * object, such as an array.
     */
    private static JsonObject parseObject(String body) {
        if (body == null || body.isBlank()) {
            return null;
        }
        try {
            JsonElement el = JsonParser.parseString(body);
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null; // не JSON (например, HTML-ошибка прокси)
        }
    }

    private static String encode(String s) {
        // URLEncoder uses form encoding, which turns spaces into +. Replacing them gives %20, so
        // "a b" becomes a%20b, while a literal plus is already %2B and stays intact. A null value
        // becomes an empty segment.
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
