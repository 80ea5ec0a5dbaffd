/*
 * Keeps a process-wide map from player UUID to country in a ConcurrentHashMap that is reached only
 * through static methods. put stores a trimmed country or deletes the entry when the country is
 * blank, country returns an empty string for unknown players, and snapshot hands out an immutable
 * copy.
 */
package dead.biathlonity.site;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Страны игроков по UUID. */
public final class SiteTeamRegistry {
    private static final Map<UUID, String> COUNTRIES = new ConcurrentHashMap<>();

    private SiteTeamRegistry() {}

    public static void put(UUID uuid, String country) {
        if (uuid == null) return;
        // Blank values are never stored, so country() cannot tell a cleared player from an unknown
        // one; both read as "".
        if (country == null || country.isBlank()) COUNTRIES.remove(uuid);
        else COUNTRIES.put(uuid, country.trim());
    }

    public static void remove(UUID uuid) {
        if (uuid != null) COUNTRIES.remove(uuid);
    }

    public static String country(UUID uuid) {
        return uuid == null ? "" : COUNTRIES.getOrDefault(uuid, "");
    }

    /**
     * The copy reflects the map at the time of the call; later puts and removals do not show up in
     * it.
     */
    public static Map<UUID, String> snapshot() {
        return Map.copyOf(COUNTRIES);
    }

    public static void clear() {
        COUNTRIES.clear();
    }
}
