/*
 * Caches the last relay status pushed to the client and runs the relay clock forward locally.
 * apply stores the values with a wall-clock timestamp, millis adds the time since then while the
 * relay is active and not waiting, and clear resets everything to zero, false or an empty name.
 */
package dead.biathlonity.client.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class RelayHudState {
    private static boolean active;
    private static String teamName = "";
    private static int leg;
    private static int legCount;
    private static long baseElapsedMs;
    /**
     * Wall-clock time of the last apply; millis measures local elapsed time from it, and clear
     * sets it back to zero.
     */
    private static long syncedAtMs;
    private static int teamPlace;
    private static boolean waiting;
    private static boolean handoverOpen;
    private static boolean touchReady;

    private RelayHudState() {}

    public static void apply(
            boolean isActive,
            String name,
            int legNumber,
            int legs,
            long elapsedMs,
            int place,
            boolean isWaiting,
            boolean isHandoverOpen,
            boolean isTouchReady) {
        active = isActive;
        // A null name becomes empty so teamName() never returns null.
        teamName = name == null ? "" : name;
        leg = legNumber;
        legCount = legs;
        baseElapsedMs = elapsedMs;
        teamPlace = place;
        waiting = isWaiting;
        handoverOpen = isHandoverOpen;
        touchReady = isTouchReady;
        syncedAtMs = System.currentTimeMillis();
    }

    public static void clear() {
        active = false;
        teamName = "";
        leg = 0;
        legCount = 0;
        baseElapsedMs = 0;
        syncedAtMs = 0;
        teamPlace = 0;
        waiting = false;
        handoverOpen = false;
        touchReady = false;
    }

    /**
     * Example: synced with 60000 ms, it returns 61500 ms 1500 ms later; while inactive or waiting
     * the clock stays frozen at the synced value.
     */
    public static long millis() {
        if (!active || waiting) {
            return baseElapsedMs;
        }
        return baseElapsedMs + (System.currentTimeMillis() - syncedAtMs);
    }

    public static boolean isActive() {
        return active;
    }

    public static String teamName() {
        return teamName;
    }

    public static int leg() {
        return leg;
    }

    public static int legCount() {
        return legCount;
    }

    public static int teamPlace() {
        return teamPlace;
    }

    public static boolean isWaiting() {
        return waiting;
    }

    public static boolean isHandoverOpen() {
        return handoverOpen;
    }

    public static boolean isTouchReady() {
        return touchReady;
    }
}
