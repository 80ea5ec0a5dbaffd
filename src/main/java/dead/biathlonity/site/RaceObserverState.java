/*
 * Keeps two in-memory sets of player UUIDs: players with highlighting enabled and players who
 * watch race starts. Both are concurrent key sets, so reads and writes from different threads need
 * no extra locking. A null UUID is never stored: queries for it return false and setters ignore
 * it.
 */
package dead.biathlonity.site;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Настройки наблюдателей заезда: подсветка и наблюдение за стартами.
 * Хранятся только в памяти.
 */
public final class RaceObserverState {

    private RaceObserverState() {
    }

    private static final Set<UUID> GLOW =
            ConcurrentHashMap.newKeySet();
    /** UUID игроков, наблюдающих за стартами. */
    private static final Set<UUID> STARTS =
            ConcurrentHashMap.newKeySet();

    public static boolean glow(UUID playerUuid) {
        return playerUuid != null && GLOW.contains(playerUuid);
    }

    public static boolean starts(UUID playerUuid) {
        return playerUuid != null && STARTS.contains(playerUuid);
    }

    public static void setGlow(UUID playerUuid, boolean enabled) {
        if (playerUuid == null) {
            return;
        }
        if (enabled) {
            GLOW.add(playerUuid);
        } else {
            GLOW.remove(playerUuid);
        }
    }

    public static void setStarts(UUID playerUuid, boolean enabled) {
        if (playerUuid == null) {
            return;
        }
        if (enabled) {
            STARTS.add(playerUuid);
        } else {
            STARTS.remove(playerUuid);
        }
    }

    /** Снимок UUID наблюдателей за стартами. */
    public static Set<UUID> startObservers() {
        // Returns an unmodifiable copy, so callers can iterate over it while players are added or
        // removed.
        return Set.copyOf(STARTS);
    }

    /**
     * Removes the player from both sets at once.
     */
    public static void clear(UUID playerUuid) {
        if (playerUuid != null) {
            GLOW.remove(playerUuid);
            STARTS.remove(playerUuid);
        }
    }

    public static void clearAll() {
        GLOW.clear();
        STARTS.clear();
    }
}
