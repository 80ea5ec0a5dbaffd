/*
 * apply stores clamped base values and one shared sync timestamp, and the three clock getters each
 * add or subtract the same local delta since that timestamp. clear zeroes the server data but
 * leaves the two display toggles alone, since those flip only through toggle calls and not through
 * syncs.
 */
package dead.biathlonity.client.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side copy of the server's timer, countdown and session timer data. Running clocks
 * advance from the last sync point; the session clock keeps its own base value.
 */
@Environment(EnvType.CLIENT)
public final class TimerHudState {
    private static boolean timerRunning;
    private static long baseElapsedMs;
    private static long baseCountdownMs;
    private static boolean sessionRunning;
    private static long baseSessionMs;
    private static int lap;
    private static int place;
    private static boolean ammoLocked;
    private static boolean extraAmmoEnabled;
    private static boolean relayMode;
    private static long syncedAtMs;
    /** Whether the timer HUD block is drawn. On by default. */
    private static boolean enabled = true;
    /** Whether the session-timer debug panel is drawn. Off by default. */
    private static boolean sessionDebug;

    private TimerHudState() {}

    public static void apply(
            boolean running,
            long elapsedMs,
            long countdownMs,
            boolean sessionActive,
            long sessionElapsedMs,
            int lapNumber,
            int placeNumber,
            boolean locked,
            boolean extraEnabled,
            boolean relay) {
        timerRunning = running;
        // Negative inputs are clamped to zero so no clock starts below zero.
        baseElapsedMs = Math.max(0, elapsedMs);
        baseCountdownMs = Math.max(0, countdownMs);
        sessionRunning = sessionActive;
        baseSessionMs = Math.max(0, sessionElapsedMs);
        lap = lapNumber;
        place = placeNumber;
        ammoLocked = locked;
        extraAmmoEnabled = extraEnabled;
        relayMode = relay;
        syncedAtMs = System.currentTimeMillis();
    }

    public static void clear() {
        timerRunning = false;
        baseElapsedMs = 0;
        baseCountdownMs = 0;
        sessionRunning = false;
        baseSessionMs = 0;
        lap = 0;
        place = 0;
        ammoLocked = false;
        extraAmmoEnabled = false;
        relayMode = false;
        syncedAtMs = 0;
    }

    /**
     * Flipped on the client only; neither apply nor clear touches it.
     */
    public static void toggle() {
        enabled = !enabled;
    }

    public static void toggleSessionDebug() {
        sessionDebug = !sessionDebug;
    }

    public static boolean isVisible() {
        return enabled;
    }

    public static boolean isSessionDebugVisible() {
        return sessionDebug;
    }

    /**
     * Zero until the first apply and again after clear, so the clocks don't jump by the whole
     * current epoch time before any sync.
     */
    private static long deltaMs() {
        return syncedAtMs == 0 ? 0 : System.currentTimeMillis() - syncedAtMs;
    }

    public static long millis() {
        if (!timerRunning) {
            return baseElapsedMs;
        }
        return baseElapsedMs + deltaMs();
    }

    /**
     * A zero base means no countdown. Otherwise it runs down from the sync point and stops at
     * zero: a base of 5000 ms gives 3000 two seconds later and 0 seven seconds later.
     */
    public static long countdownMillis() {
        if (baseCountdownMs == 0) {
            return 0;
        }
        return Math.max(0, baseCountdownMs - deltaMs());
    }

    /**
     * Uses the same sync timestamp as millis, so both running clocks advance by the same delta
     * between syncs.
     */
    public static long sessionMillis() {
        if (!sessionRunning) {
            return baseSessionMs;
        }
        return baseSessionMs + deltaMs();
    }

    public static boolean isAmmoLocked() {
        return ammoLocked;
    }

    public static boolean isExtraAmmoEnabled() {
        return extraAmmoEnabled;
    }

    public static boolean isRelayMode() {
        return relayMode;
    }

    public static int lap() {
        return lap;
    }

    public static int place() {
        return place;
    }
}
