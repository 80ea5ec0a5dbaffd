/*
 * Gates debug toggles behind an optional password: with no password set, or from the console,
 * access is open; otherwise a player must unlock, which opens a timed session keyed by UUID.
 * Hashing and verification run on one background thread, and results are posted back with
 * server.execute, so the session, failure and lockout maps change on the server thread. Five wrong
 * tries lock a player out for a while, and PENDING stops a second check from being queued while
 * one is running. Setting or clearing the password, and server stop once register has been called,
 * wipe all of this state.
 */
package dead.biathlonity.debug;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.DebugPassword;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class DebugAuth {
    public static final int MIN_PASSWORD_LENGTH = 12;
    public static final int MAX_PASSWORD_LENGTH = 128;

    /**
     * 10 * 60 * 1000 = 600000 ms, shown to the player as 600000 / 60000 = 10 minutes on success.
     */
    private static final long SESSION_MS = 10 * 60 * 1000L;
    private static final int MAX_ATTEMPTS = 5;
    /**
     * 300000 ms, shown to the player as 300000 / 1000 = 300 seconds when the lockout starts.
     */
    private static final long LOCKOUT_MS = 5 * 60 * 1000L;

    /**
     * SESSIONS and LOCKED_UNTIL hold absolute expiry times in epoch milliseconds; FAILURES counts
     * wrong tries since the last success or lockout. PENDING is also written from the hasher
     * thread, hence the concurrent collections.
     */
    private static final Map<UUID, Long> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> FAILURES = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LOCKED_UNTIL = new ConcurrentHashMap<>();
    private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();
    /**
     * A single daemon thread runs every hash and verify in submission order, keeping that work off
     * the server thread and not holding the JVM open at shutdown.
     */
    private static final ExecutorService HASHER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "biathlonity-debug-auth");
        thread.setDaemon(true);
        return thread;
    });

    private DebugAuth() {}

    public static void register() {
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> clearAll());
        // Only the session is dropped on disconnect; failure counts and lockouts survive a relog,
        // so reconnecting does not reset the attempt limit.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SESSIONS.remove(handler.field_14140.method_5667()));
    }

    public static boolean isConsole(class_2168 source) {
        return source.method_44023() == null && source.method_75037().hasPermission(
                new class_12087.class_12089(class_12094.field_63200));
    }

    public static boolean isUnlocked(class_2168 source) {
        // With no password configured every source counts as unlocked.
        if (!BiathlonConfig.getPassword().isSet() || isConsole(source)) return true;
        class_3222 player = source.method_44023();
        return player != null && isUnlocked(player.method_5667());
    }

    public static boolean requireUnlocked(class_2168 source) {
        if (isUnlocked(source)) return true;
        source.method_9213(class_2561.method_43471("message.biathlonity.debug.password.required"));
        return false;
    }

    public static class_2561 accessText(class_2168 source) {
        if (!BiathlonConfig.getPassword().isSet()) {
            return class_2561.method_43471("message.biathlonity.debug.password.not_required");
        }
        if (isConsole(source)) {
            return class_2561.method_43471("message.biathlonity.debug.password.console");
        }
        return class_2561.method_43471(isUnlocked(source)
                ? "message.biathlonity.debug.password.open"
                : "message.biathlonity.debug.password.closed");
    }

    /**
     * The length limits are not checked here. Once the hash is stored, clearAll on the server
     * thread drops every existing session, so earlier unlocks do not carry over to the new
     * password.
     */
    public static void setPassword(class_2168 source, String raw) {
        MinecraftServer server = source.method_9211();
        String name = source.method_9214();
        HASHER.execute(() -> {
            try {
                DebugPassword hash = DebugPassword.create(raw);
                if (server.method_16043()) return;
                server.execute(() -> {
                    BiathlonConfig.setPassword(hash);
                    clearAll();
                    source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.set"), true);
                    Biathlonity.LOGGER.info("{} set debug password", name);
                });
            } catch (RuntimeException e) {
                Biathlonity.LOGGER.error("Failed to hash debug password", e);
                if (server.method_16043()) return;
                server.execute(() -> source.method_9213(
                        class_2561.method_43471("message.biathlonity.debug.password.set_failed")));
            }
        });
    }

    public static void clearPassword(class_2168 source) {
        BiathlonConfig.setPassword(DebugPassword.NONE);
        clearAll();
        source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.cleared"), true);
        Biathlonity.LOGGER.info("{} cleared debug password", source.method_9214());
    }

    public static void unlock(class_2168 source, String raw) {
        if (!BiathlonConfig.getPassword().isSet()) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.not_set_unlock"), false);
            return;
        }
        // Overlong input is rejected before it can reach the hasher.
        if (raw.length() > MAX_PASSWORD_LENGTH) {
            source.method_9213(class_2561.method_43469("message.biathlonity.debug.password.too_long", MAX_PASSWORD_LENGTH));
            return;
        }
        if (isConsole(source)) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.console_unlock"), false);
            return;
        }

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43471("message.biathlonity.debug.password.player_only"));
            return;
        }
        UUID id = player.method_5667();
        long wait = lockRemainingSeconds(id);
        if (wait > 0) {
            source.method_9213(class_2561.method_43469("message.biathlonity.debug.password.locked", wait));
            return;
        }
        // add returns false if this UUID already has a check queued, so each player has at most
        // one in flight; every later path removes the id again, whether through finishUnlock, the
        // changed-password branch or the method_16043 branch.
        if (!PENDING.add(id)) {
            source.method_9213(class_2561.method_43471("message.biathlonity.debug.password.pending"));
            return;
        }

        source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.checking"), false);
        MinecraftServer server = source.method_9211();
        String name = player.method_5477().getString();
        // Captured so the server-thread step can tell whether the password was replaced while
        // verification ran.
        DebugPassword password = BiathlonConfig.getPassword();
        HASHER.execute(() -> {
            boolean ok;
            try {
                ok = password.verify(raw);
            } catch (RuntimeException e) {
                Biathlonity.LOGGER.error("Failed to verify debug password", e);
                ok = false;
            }
            // Copied into an effectively final local so the lambda below can capture it.
            boolean valid = ok;
            if (server.method_16043()) {
                PENDING.remove(id);
                return;
            }
            server.execute(() -> {
                // A result checked against a password that has since been set or cleared is
                // dropped, neither opening a session nor counting as a failure.
                if (!BiathlonConfig.getPassword().equals(password)) {
                    PENDING.remove(id);
                    source.method_9213(class_2561.method_43471("message.biathlonity.debug.password.changed"));
                    return;
                }
                finishUnlock(source, id, name, valid);
            });
        });
    }

    private static void finishUnlock(class_2168 source, UUID id, String name, boolean valid) {
        PENDING.remove(id);
        if (valid) {
            // Success stores an expiry of now + 600000 ms and wipes both the failure count and any
            // lockout.
            SESSIONS.put(id, System.currentTimeMillis() + SESSION_MS);
            FAILURES.remove(id);
            LOCKED_UNTIL.remove(id);
            source.method_9226(() -> class_2561.method_43469("message.biathlonity.debug.password.ok", SESSION_MS / 60000L), true);
            Biathlonity.LOGGER.info("{} unlocked debug toggles", name);
            return;
        }

        // merge starts the count at 1 and adds 1 on each failure; on the fifth the count is
        // dropped and a lockout until now + 300000 ms is set, so after it expires the player again
        // gets five tries.
        int failures = FAILURES.merge(id, 1, Integer::sum);
        if (failures >= MAX_ATTEMPTS) {
            FAILURES.remove(id);
            LOCKED_UNTIL.put(id, System.currentTimeMillis() + LOCKOUT_MS);
            source.method_9213(class_2561.method_43469("message.biathlonity.debug.password.locked", LOCKOUT_MS / 1000L));
            Biathlonity.LOGGER.warn("{} failed debug password and is locked out", name);
        } else {
            source.method_9213(class_2561.method_43471("message.biathlonity.debug.password.bad"));
            Biathlonity.LOGGER.warn("{} failed debug password", name);
        }
    }

    /**
     * Ends only the caller's session; failures and lockouts are left as they are. A source with no
     * player gets the console message instead.
     */
    public static void lock(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.console_unlock"), false);
            return;
        }
        SESSIONS.remove(player.method_5667());
        source.method_9226(() -> class_2561.method_43471("message.biathlonity.debug.password.locked_now"), true);
    }

    private static boolean isUnlocked(UUID id) {
        Long until = SESSIONS.get(id);
        if (until == null) return false;
        // Expiry is checked on read: an entry whose time has passed is removed at the first lookup
        // and counts as locked.
        if (until <= System.currentTimeMillis()) {
            SESSIONS.remove(id);
            return false;
        }
        return true;
    }

    private static long lockRemainingSeconds(UUID id) {
        Long until = LOCKED_UNTIL.get(id);
        if (until == null) return 0;
        // Example: 1500 ms left gives (1500 + 999) / 1000 = 2 seconds and 1 ms gives 1, so an
        // active lockout never reports 0 and lets unlock through.
        long remaining = until - System.currentTimeMillis();
        if (remaining <= 0) {
            LOCKED_UNTIL.remove(id);
            return 0;
        }
        // Round up to whole seconds
        return (remaining + 999) / 1000;
    }

    /**
     * Clearing PENDING here also frees players whose check against the old password is still
     * queued; that late result then hits the changed-password branch.
     */
    private static void clearAll() {
        SESSIONS.clear();
        FAILURES.clear();
        LOCKED_UNTIL.clear();
        PENDING.clear();
    }
}
