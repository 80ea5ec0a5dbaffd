/*
 * Keeps the mod's runtime settings in static fields, fills them from a JSON file in load, and
 * writes the complete state back each time a setter runs. load parses the file with Gson and hands
 * the root object to one loader per section. Each loader keeps the current value when a key is
 * absent or an id is unknown, and resets its section when reading it throws. save serialises every
 * field again and then narrows the file's permissions. load should run before any setter, because
 * a setter's save overwrites the whole file with whatever is in memory.
 */
package dead.biathlonity.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.relay.RelayHandoverMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * {@code config/biathlonity.json}: race mode, wind, debug, relay and site
 * settings.
 */
public final class BiathlonConfig {
    /**
     * Pretty printing keeps the written file readable by hand, and the same instance parses it
     * back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class initialisation from Fabric's config directory, so every load and save
     * uses the same file.
     */
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("biathlonity.json");

    /**
     * These fields hold the live settings and start at their defaults. load replaces only what the
     * file supplies validly, and every setter writes all of them to disk through save.
     */
    private static RaceMode raceMode = RaceMode.DEFAULT;
    private static WindSettings wind = WindSettings.DEFAULT;
    private static boolean windAuto = true;
    private static double windValue = 0.0;
    private static boolean swayEnabled = BiathlonBalance.SWAY_ENABLED;
    private static DebugPassword password = DebugPassword.NONE;
    private static SiteSettings site = SiteSettings.DISABLED;
    private static RelayHandoverMode relayHandoverMode = RelayHandoverMode.DEFAULT;
    private static CheckpointMode relayHighlightAfter = CheckpointMode.LEG1;

    private BiathlonConfig() {
    }

    public static RaceMode getRaceMode() {
        return raceMode;
    }

    public static WindSettings getWind() {
        return wind;
    }

    public static boolean isWindAuto() {
        return windAuto;
    }

    public static double getWindValue() {
        return windValue;
    }

    public static boolean isSwayEnabled() {
        return swayEnabled;
    }

    public static DebugPassword getPassword() {
        return password;
    }

    public static SiteSettings getSite() {
        return site;
    }

    public static RelayHandoverMode getRelayHandoverMode() {
        return relayHandoverMode;
    }

    /** Sets and persists the relay handover mode. */
    public static void setRelayHandoverMode(RelayHandoverMode mode) {
        // A null mode becomes the default rather than being stored, so save can call asString on
        // it directly.
        relayHandoverMode = mode == null ? RelayHandoverMode.DEFAULT : mode;
        save();
    }

    public static CheckpointMode getRelayHighlightAfter() {
        return relayHighlightAfter;
    }

    /** Sets and persists the highlight trigger checkpoint. */
    public static void setRelayHighlightAfter(CheckpointMode mode) {
        // Only modes whose isHighlightTrigger is true are kept; null or any other mode becomes
        // LEG1, the same rule loadRelay applies.
        relayHighlightAfter = mode != null && mode.isHighlightTrigger() ? mode : CheckpointMode.LEG1;
        save();
    }

    /** Sets and persists the site settings. */
    public static void setSite(SiteSettings settings) {
        // Null becomes DISABLED, so saveSite can call every accessor without a null check.
        site = settings == null ? SiteSettings.DISABLED : settings;
        save();
    }

    /** Sets and persists the wind state. */
    public static void setWindState(boolean auto, double value) {
        windAuto = auto;
        // NaN and infinities are stored as 0.0, matching the check loadWind makes on the stored
        // value.
        windValue = Double.isFinite(value) ? value : 0.0;
        save();
    }

    /** Sets and persists the sway toggle. */
    public static void setSwayEnabled(boolean enabled) {
        swayEnabled = enabled;
        save();
    }

    /** Sets and persists the debug password. */
    public static void setPassword(DebugPassword value) {
        // Null becomes NONE, so save can call isSet without a null check.
        password = value == null ? DebugPassword.NONE : value;
        save();
    }

    /** Sets and persists the race mode. */
    public static void setRaceMode(RaceMode mode) {
        raceMode = mode == null ? RaceMode.DEFAULT : mode;
        save();
    }

    /** Loads the file, creating it with defaults when it is missing. A file
     *  that fails to parse is left untouched. */
    public static void load() {
        // A missing file is created from the current in-memory values, which are the defaults when
        // load runs first, and nothing is read back.
        if (!Files.exists(PATH)) {
            save();
            return;
        }

        // Site settings are re-read each time; a missing or broken section
        // leaves them disabled.
        site = SiteSettings.DISABLED;

        // Any error caught here, such as unparsable JSON or a race_mode that getAsString cannot
        // read, skips every remaining section. site then stays disabled from the reset above, and
        // the other fields keep their earlier values.
        try {
            // Gson returns null for empty input, which is why each use of root is guarded.
            JsonObject root = GSON.fromJson(Files.readString(PATH, StandardCharsets.UTF_8), JsonObject.class);

            if (root != null && root.has("race_mode")) {
                // An unknown id yields null and leaves the current race mode in place.
                RaceMode stored = RaceMode.byId(root.get("race_mode").getAsString());
                if (stored != null) {
                    raceMode = stored;
                }
            }

            if (root != null) {
                // Each section loader catches its own errors, so one bad section resets only
                // itself while the later ones still load.
                loadWind(root);
                loadDebug(root);
                loadRelay(root);
                site = loadSite(root);
            }
        } catch (IOException | RuntimeException e) {
            Biathlonity.LOGGER.error("Failed to read {}", PATH, e);
        }
    }

    private static void loadWind(JsonObject root) {
        // A missing or non-object wind section leaves all three wind fields as they were.
        if (!root.has("wind") || !root.get("wind").isJsonObject()) {
            return;
        }

        try {
            JsonObject section = root.getAsJsonObject("wind");
            // Without a weights object each weight defaults to 1.0. For example,
            // {"wind":{"weights":{"calm":2}}} gives calm 2, windy 1 and stormy 1, with the default
            // period, auto true and value 0.0.
            JsonObject weights = section.has("weights") && section.get("weights").isJsonObject()
                    ? section.getAsJsonObject("weights") : new JsonObject();
            double calm = weightOrDefault(weights, "calm");
            double windy = weightOrDefault(weights, "windy");
            double stormy = weightOrDefault(weights, "stormy");
            double period = section.has("period_seconds")
                    ? section.get("period_seconds").getAsDouble() : WindSettings.DEFAULT.periodSeconds();
            wind = WindSettings.of(calm, windy, stormy, period);
            // auto is true unless the key is present and false.
            windAuto = !section.has("auto") || section.get("auto").getAsBoolean();
            double storedValue = section.has("value") ? section.get("value").getAsDouble() : 0.0;
            windValue = Double.isFinite(storedValue) ? storedValue : 0.0;
        } catch (RuntimeException e) {
            // Any error resets all three wind fields together, including any already assigned
            // earlier in this call, so a partly valid section is not kept.
            wind = WindSettings.DEFAULT;
            windAuto = true;
            windValue = 0.0;
            Biathlonity.LOGGER.warn("Invalid wind settings in {} ({}), using defaults", PATH, e.getMessage());
        }
    }

    private static void loadDebug(JsonObject root) {
        if (!root.has("debug") || !root.get("debug").isJsonObject()) {
            return;
        }

        JsonObject section = root.getAsJsonObject("debug");

        try {
            // A missing key keeps the current toggle; a value that is not a boolean resets it to
            // the balance default.
            if (section.has("sway_enabled")) {
                swayEnabled = section.get("sway_enabled").getAsBoolean();
            }
        } catch (RuntimeException e) {
            swayEnabled = BiathlonBalance.SWAY_ENABLED;
            Biathlonity.LOGGER.warn("Invalid debug settings in {} ({}), using defaults", PATH, e.getMessage());
        }

        // Runs outside the sway try block, so the password is read even when sway_enabled was
        // invalid.
        loadPassword(section);
    }

    /** Accepts only a complete, valid debug password; an invalid password
     *  section clears it. */
    private static void loadPassword(JsonObject debugSection) {
        // A missing password object leaves the current password unchanged, whereas a present but
        // invalid one clears it.
        if (!debugSection.has("password") || !debugSection.get("password").isJsonObject()) {
            return;
        }

        try {
            JsonObject section = debugSection.getAsJsonObject("password");
            // Missing fields fall back to an empty string or zero iterations, and isSet then
            // decides whether the combination is accepted.
            DebugPassword loaded = DebugPassword.of(
                    sectionString(section, "algorithm", ""),
                    sectionInt(section, "iterations", 0),
                    sectionString(section, "salt", ""),
                    sectionString(section, "hash", ""));

            if (loaded.isSet()) {
                password = loaded;
            } else {
                password = DebugPassword.NONE;
                Biathlonity.LOGGER.warn("Invalid debug password in {}, ignoring", PATH);
            }
        } catch (RuntimeException e) {
            password = DebugPassword.NONE;
            Biathlonity.LOGGER.warn("Invalid debug password in {} ({}), ignoring", PATH, e.getMessage());
        }
    }

    private static void loadRelay(JsonObject root) {
        if (!root.has("relay") || !root.get("relay").isJsonObject()) {
            return;
        }

        try {
            JsonObject section = root.getAsJsonObject("relay");

            // An explicit JSON null is treated like a missing key, and an unknown id only logs;
            // both keep the current mode.
            if (section.has("handover_mode") && !section.get("handover_mode").isJsonNull()) {
                RelayHandoverMode stored = RelayHandoverMode.byId(section.get("handover_mode").getAsString());
                if (stored != null) {
                    relayHandoverMode = stored;
                } else {
                    Biathlonity.LOGGER.warn("Unknown relay.handover_mode in {}, using default", PATH);
                }
            }

            if (section.has("highlight_after") && !section.get("highlight_after").isJsonNull()) {
                CheckpointMode stored = CheckpointMode.byId(section.get("highlight_after").getAsString());
                // A known checkpoint that is not a highlight trigger is rejected the same way as
                // an unknown id, leaving the current value.
                if (stored != null && stored.isHighlightTrigger()) {
                    relayHighlightAfter = stored;
                } else {
                    Biathlonity.LOGGER.warn("Unsupported relay.highlight_after in {}, using leg1", PATH);
                }
            }
        } catch (RuntimeException e) {
            // A thrown error, for example from a value getAsString cannot read, resets both relay
            // settings to their defaults.
            relayHandoverMode = RelayHandoverMode.DEFAULT;
            relayHighlightAfter = CheckpointMode.LEG1;
            Biathlonity.LOGGER.warn("Invalid relay settings in {} ({}), using defaults", PATH, e.getMessage());
        }
    }

    private static SiteSettings loadSite(JsonObject root) {
        if (!root.has("site") || !root.get("site").isJsonObject()) {
            return SiteSettings.DISABLED;
        }

        try {
            JsonObject section = root.getAsJsonObject("site");
            // Absent or null keys give disabled, empty strings, a 10,000 ms timeout, batches of 50
            // and a 2,000 ms flush interval. A value of the wrong type throws, and the whole
            // section becomes DISABLED.
            SiteSettings settings = new SiteSettings(
                    sectionBoolean(section, "enabled", false),
                    sectionString(section, "base_url", ""),
                    sectionString(section, "api_key", ""),
                    sectionLong(section, "timeout_ms", 10_000L),
                    sectionInt(section, "batch_size", 50),
                    sectionLong(section, "flush_interval_ms", 2_000L),
                    sectionString(section, "race_code", ""),
                    sectionString(section, "session_id", ""));

            // These checks only log, and the parsed settings are returned as read in every branch.
            // Because they chain with else-if, only the first matching message is written, and the
            // insecure-URL warning is checked only when the first two conditions are false.
            if (settings.enabled() && settings.baseUrl().isEmpty()) {
                Biathlonity.LOGGER.error("site.enabled=true but site.base_url is empty; site features are disabled");
            } else if (settings.enabled() && settings.apiKey().length() < SiteSettings.MIN_API_KEY_LENGTH) {
                Biathlonity.LOGGER.error("site.enabled=true but api_key is missing or shorter than {} characters; site features are disabled",
                        SiteSettings.MIN_API_KEY_LENGTH);
            } else if (settings.insecureRemoteUrl()) {
                Biathlonity.LOGGER.warn("site.base_url uses http:// with a non-local host; the API key will be sent unencrypted");
            }

            return settings;
        } catch (RuntimeException e) {
            Biathlonity.LOGGER.warn("Invalid site settings in {} ({}), using defaults", PATH, e.getMessage());
            return SiteSettings.DISABLED;
        }
    }

    /**
     * Missing keys and JSON nulls both give the fallback. Any other value is converted by Gson and
     * throws if it cannot be, leaving the calling loader's catch to handle it.
     */
    private static String sectionString(JsonObject section, String key, String fallback) {
        return section.has(key) && !section.get(key).isJsonNull() ? section.get(key).getAsString() : fallback;
    }

    private static boolean sectionBoolean(JsonObject section, String key, boolean fallback) {
        return section.has(key) && !section.get(key).isJsonNull() ? section.get(key).getAsBoolean() : fallback;
    }

    private static long sectionLong(JsonObject section, String key, long fallback) {
        return section.has(key) && !section.get(key).isJsonNull() ? section.get(key).getAsLong() : fallback;
    }

    private static int sectionInt(JsonObject section, String key, int fallback) {
        return section.has(key) && !section.get(key).isJsonNull() ? section.get(key).getAsInt() : fallback;
    }

    private static double weightOrDefault(JsonObject weights, String key) {
        // Unlike the section helpers, this checks only presence, so an explicit null weight throws
        // in getAsDouble and resets the whole wind section to defaults.
        return weights.has(key) ? weights.get(key).getAsDouble() : 1.0;
    }

    private static void save() {
        // Rebuilds the complete tree from the fields on every call, so any one setter rewrites
        // every section, including values that load skipped or reset.
        JsonObject root = new JsonObject();
        root.addProperty("race_mode", raceMode.asString());

        JsonObject weights = new JsonObject();
        weights.addProperty("calm", wind.calmWeight());
        weights.addProperty("windy", wind.windyWeight());
        weights.addProperty("stormy", wind.stormyWeight());
        JsonObject windSection = new JsonObject();
        windSection.addProperty("auto", windAuto);
        windSection.addProperty("value", windValue);
        windSection.addProperty("period_seconds", wind.periodSeconds());
        windSection.add("weights", weights);
        root.add("wind", windSection);

        JsonObject debugSection = new JsonObject();
        debugSection.addProperty("sway_enabled", swayEnabled);
        // Only a set password is written.
        if (password.isSet()) {
            JsonObject passwordSection = new JsonObject();
            passwordSection.addProperty("algorithm", password.algorithm());
            passwordSection.addProperty("iterations", password.iterations());
            passwordSection.addProperty("salt", password.salt());
            passwordSection.addProperty("hash", password.hash());
            debugSection.add("password", passwordSection);
        }
        root.add("debug", debugSection);

        JsonObject relaySection = new JsonObject();
        // The key names written here match the ones loadRelay reads, so the saved values load back
        // unchanged.
        relaySection.addProperty("handover_mode", relayHandoverMode.asString());
        relaySection.addProperty("highlight_after", relayHighlightAfter.method_15434());
        root.add("relay", relaySection);

        root.add("site", saveSite());

        try {
            // The parent directory is created first in case the config directory does not exist
            // yet. Write failures are only logged, so setters do not throw on I/O errors and the
            // in-memory value stays changed.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(root), StandardCharsets.UTF_8);
            // Runs after every write, so a file newly created by writeString is narrowed straight
            // away.
            restrictPermissions();
        } catch (IOException e) {
            Biathlonity.LOGGER.error("Failed to write {}", PATH, e);
        }
    }

    /** POSIX only: keeps the config (which may hold the site API key) readable
     *  by the file owner alone. Other file systems are left as they are. */
    private static void restrictPermissions() {
        try {
            // Checks the default file system's attribute views; where POSIX is not supported the
            // method returns without changing anything.
            if (!FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
                return;
            }
            // Owner read and write only, equivalent to mode 600.
            Files.setPosixFilePermissions(PATH, Set.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE));
        } catch (UnsupportedOperationException | IOException e) {
            Biathlonity.LOGGER.warn("Failed to restrict permissions on {}", PATH, e);
        }
    }

    private static JsonObject saveSite() {
        JsonObject section = new JsonObject();
        // Writes every site field, the API key included, under the same key names loadSite reads,
        // so a saved file loads back to the same settings.
        section.addProperty("enabled", site.enabled());
        section.addProperty("base_url", site.baseUrl());
        section.addProperty("api_key", site.apiKey());
        section.addProperty("timeout_ms", site.timeoutMs());
        section.addProperty("batch_size", site.batchSize());
        section.addProperty("flush_interval_ms", site.flushIntervalMs());
        section.addProperty("race_code", site.raceCode());
        section.addProperty("session_id", site.sessionId());
        return section;
    }
}
