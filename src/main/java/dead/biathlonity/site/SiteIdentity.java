/*
 * Maps Minecraft player UUIDs to site accounts using a static cache that is loaded from a JSON
 * file in the config directory when the class initializes. match resolves a player against a race
 * snapshot in priority order: a direct UUID hit, then a cached link, then a nickname lookup if the
 * fallback flag is on. rememberAll merges new links into the cache and writes the whole cache
 * back, keeping existing manual links and never storing nickname matches.
 */
package dead.biathlonity.site;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dead.biathlonity.Biathlonity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Кэш привязок Minecraft UUID к UUID сайта.
 *
 * <p>Источники привязки:</p>
 * <ol>
 *   <li><b>uuid</b> — участник найден в снимке гонки по UUID.</li>
 *   <li><b>nickname</b> — сопоставление по нику через снимок гонки, если включён fallback.
 *       В файл не сохраняется.</li>
 *   <li><b>manual</b> — ручная привязка; не перезаписывается при {@link #rememberAll}.</li>
 * </ol>
 *
 * <p>Запись идёт в {@code config/biathlonity-site-identities.json} и переживает рестарт.</p>
 */
public final class SiteIdentity {
    /**
     * Pretty printing keeps the file readable for hand edits, which load accepts even without a
     * source field.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("biathlonity-site-identities.json");

    /**
     * A concurrent map, because match reads it while rememberAll writes. save is synchronized, so
     * two saves never write the file at once.
     */
    private static final Map<UUID, Entry> CACHE = new ConcurrentHashMap<>();
    /**
     * False until set, and read by match on any thread.
     */
    private static volatile boolean nicknameFallbackEnabled;

    private static final String SOURCE_UUID = "uuid";
    private static final String SOURCE_NICKNAME = "nickname";
    private static final String SOURCE_MANUAL = "manual";
    private static final String SOURCE_NONE = "none";

    public record Entry(UUID siteUuid, String siteName, String source) { }

    public record Match(UUID siteUuid, String siteName, String source, SiteParticipant participant) {
        /**
         * Shared result for "no link": siteUuid is null, so linked() is false, and the source is
         * none.
         */
        public static final Match NONE = new Match(null, null, SOURCE_NONE, null);

        public boolean linked() { return siteUuid != null; }
    }

    static {
        // Runs once at class initialization, before any lookup, so no lookup sees an empty cache.
        load();
    }

    private SiteIdentity() { }

    public static void setNicknameFallbackEnabled(boolean enabled) {
        nicknameFallbackEnabled = enabled;
    }

    public static boolean nicknameFallbackEnabled() { return nicknameFallbackEnabled; }

    /**
     * Найти участника по игроку. Приоритет: текущий UUID → кэш UUID → ник → не найден.
     */
    public static Match match(class_3222 player, SiteRaceSnapshot context) {
        if (player == null) return Match.NONE;
        // Passes the values of method_5667 and method_5477().getString() as the UUID and nickname
        // of the overload below.
        return match(player.method_5667(), player.method_5477().getString(), context);
    }

    public static Match match(UUID minecraftUuid, String nickname, SiteRaceSnapshot context) {
        if (minecraftUuid == null) return Match.NONE;
        // 1. Прямой UUID из актуального снимка — самый надёжный.
        if (context != null) {
            // The Minecraft UUID is looked up directly among the snapshot's site UUIDs, so this
            // hits only when both ids are the same.
            SiteParticipant participant = context.bySiteUuid().get(minecraftUuid);
            if (participant != null) {
                return new Match(participant.uuid(), participant.username(), SOURCE_UUID, participant);
            }
        }
        // 2. Кэш Minecraft UUID → UUID сайта.
        Entry entry = CACHE.get(minecraftUuid);
        // Cache entries sourced from a nickname are used only while the fallback is on.
        // rememberAll never adds such entries, so they can only come from the file.
        if (entry != null && (nicknameFallbackEnabled || !SOURCE_NICKNAME.equals(entry.source()))) {
            SiteParticipant participant = context == null ? null
                    : context.bySiteUuid().get(entry.siteUuid());
            // The display name prefers the live snapshot, then the stored name, then the site UUID
            // as text when the stored name is blank.
            String name = participant != null ? participant.username()
                    : (entry.siteName().isBlank() ? entry.siteUuid().toString() : entry.siteName());
            return new Match(entry.siteUuid(), name, entry.source(), participant);
        }
        // 3. Fallback по нику.
        if (nicknameFallbackEnabled && context != null) {
            // The nickname is tried last, so a UUID-based or cached link wins even when the
            // nickname points to another participant.
            SiteParticipant participant = context.participantByUsername(nickname);
            if (participant != null) {
                return new Match(participant.uuid(), participant.username(), SOURCE_NICKNAME, participant);
            }
        }
        return Match.NONE;
    }

    /** UUID сайта из кэша без обращения к снимку. */
    public static UUID siteUuid(UUID minecraftUuid) {
        // Returns null for a null UUID or when no link exists. source below returns none in the
        // same cases.
        Entry entry = minecraftUuid == null ? null : CACHE.get(minecraftUuid);
        return entry == null ? null : entry.siteUuid();
    }

    /** Источник текущей привязки из кэша без обращения к снимку. */
    public static String source(UUID minecraftUuid) {
        Entry entry = minecraftUuid == null ? null : CACHE.get(minecraftUuid);
        return entry == null ? SOURCE_NONE : entry.source();
    }

    /**
     * Запоминает привязки и сохраняет их на диск; привязки по нику пропускаются,
     * ручные привязки не перезаписываются.
     */
    public static void rememberAll(Map<UUID, Entry> participants) {
        if (participants == null || participants.isEmpty()) return;
        boolean changed = false;
        for (Map.Entry<UUID, Entry> entry : participants.entrySet()) {
            Entry incoming = entry.getValue();
            // Null keys or values are skipped instead of failing the whole merge.
            if (entry.getKey() == null || incoming == null) continue;
            // Ник — только fallback, в кэш не пускаем.
            if (SOURCE_NICKNAME.equals(incoming.source())) continue;
            Entry previous = CACHE.get(entry.getKey());
            // Manual override важнее, не трогаем.
            if (previous != null && SOURCE_MANUAL.equals(previous.source())) continue;
            CACHE.put(entry.getKey(), incoming);
            changed = true;
        }
        // Saves only when something changed, and then writes the whole cache, not just the new
        // entries.
        if (changed) save();
    }

    // --- persistence ------------------------------------------------------

    private static synchronized void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<UUID, Entry> entry : CACHE.entrySet()) {
            if (SOURCE_NICKNAME.equals(entry.getValue().source())) continue; // не персистим эвристику
            JsonObject value = new JsonObject();
            value.addProperty("siteUuid", entry.getValue().siteUuid().toString());
            value.addProperty("siteName", entry.getValue().siteName());
            value.addProperty("source", entry.getValue().source());
            root.add(entry.getKey().toString(), value);
        }
        // Write failures are only logged. The in-memory cache keeps the new links either way.
        try {
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            Biathlonity.LOGGER.error("Failed to write {}", PATH, exception);
        }
    }

    private static void load() {
        // With no file, the cache starts empty.
        if (!Files.exists(PATH)) return;
        try {
            JsonObject root = GSON.fromJson(Files.readString(PATH, StandardCharsets.UTF_8),
                    JsonObject.class);
            if (root == null) return;
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                try {
                    JsonElement element = entry.getValue();
                    if (!element.isJsonObject()) continue;
                    JsonObject value = element.getAsJsonObject();
                    UUID minecraftUuid = UUID.fromString(entry.getKey());
                    UUID siteUuid = UUID.fromString(value.get("siteUuid").getAsString());
                    // A missing siteName becomes an empty string, which match displays as the site
                    // UUID.
                    String siteName = value.has("siteName") ? value.get("siteName").getAsString() : "";
                    // A missing source defaults to manual, so rememberAll will not overwrite a
                    // hand-written entry. Values are lowercased, so letter case in the file does
                    // not matter.
                    String source = value.has("source")
                            ? value.get("source").getAsString().toLowerCase(Locale.ROOT)
                            : SOURCE_MANUAL;
                    CACHE.put(minecraftUuid, new Entry(siteUuid, siteName, source));
                } catch (RuntimeException exception) {
                    Biathlonity.LOGGER.warn("Skipping invalid site identity entry {}", entry.getKey());
                }
            }
        } catch (IOException | RuntimeException exception) {
            // An unreadable or unparsable file is logged, and the cache keeps whatever was loaded
            // before the failure.
            Biathlonity.LOGGER.error("Failed to read {}", PATH, exception);
        }
    }
}
