package dead.biathlonity.config;

import java.net.URI;
import java.util.Locale;

/**
 * The {@code site} section of the config: where the race website is and how events are sent to
 * it. Strings are never null; the site features run only when {@link #configured()}.
 */
public record SiteSettings(boolean enabled, String baseUrl, String apiKey, long timeoutMs, int batchSize,
                           long flushIntervalMs, String raceCode, String sessionId) {
    public static final int MIN_API_KEY_LENGTH = 16;
    public static final SiteSettings DISABLED = new SiteSettings(false, "", "", 10_000L, 50, 2_000L, "", "");

    public SiteSettings {
        // SiteClient appends "/api/..." to the base URL, so a trailing slash is dropped.
        baseUrl = clean(baseUrl).replaceAll("/+$", "");
        apiKey = clean(apiKey);
        raceCode = clean(raceCode);
        sessionId = clean(sessionId);
        // The HTTP client and the flush scheduler reject values that are not positive.
        timeoutMs = timeoutMs > 0 ? timeoutMs : 10_000L;
        batchSize = batchSize > 0 ? batchSize : 50;
        flushIntervalMs = flushIntervalMs > 0 ? flushIntervalMs : 2_000L;
    }

    /** Enabled, with a base URL and an API key of at least {@value #MIN_API_KEY_LENGTH} characters. */
    public boolean configured() {
        return enabled && !baseUrl.isEmpty() && apiKey.length() >= MIN_API_KEY_LENGTH;
    }

    /** True for plain http:// to a host other than this machine, where the key would travel unencrypted. */
    public boolean insecureRemoteUrl() {
        if (!baseUrl.toLowerCase(Locale.ROOT).startsWith("http://")) {
            return false;
        }
        String host;
        try {
            host = URI.create(baseUrl).getHost();
        } catch (IllegalArgumentException e) {
            // An http URL that cannot be parsed is treated as remote.
            return true;
        }
        // A URL with no host counts as remote. Any host starting with "127." and both forms of the
        // IPv6 loopback count as local.
        return host == null || !(host.equalsIgnoreCase("localhost") || host.startsWith("127.")
                || host.equals("[::1]") || host.equals("::1"));
    }

    /** The key with all but its last four characters hidden; empty when no key is set. */
    public String maskedKey() {
        if (apiKey.isEmpty()) return "";
        // Keys of four characters or fewer show only the mask. A longer key ending in "wxyz" shows
        // "****wxyz".
        return apiKey.length() <= 4 ? "****" : "****" + apiKey.substring(apiKey.length() - 4);
    }

    public SiteSettings withRaceCode(String code) {
        // This goes through the canonical constructor, so the new code is trimmed as well.
        return new SiteSettings(enabled, baseUrl, apiKey, timeoutMs, batchSize, flushIntervalMs, code, sessionId);
    }

    public SiteSettings withSessionId(String id) {
        return new SiteSettings(enabled, baseUrl, apiKey, timeoutMs, batchSize, flushIntervalMs, raceCode, id);
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
