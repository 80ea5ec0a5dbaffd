/*
 * Sends relay HUD state and per-entity glow flags from the server to single players over Fabric
 * networking. sendState pushes one player's snapshot. broadcastGlow sends each player the server
 * lists a visible or hidden flag chosen by a predicate. clearGlow reuses it with an always-false
 * predicate to hide the glow for everyone.
 */
package dead.biathlonity.relay;

import dead.biathlonity.networking.s2c.SyncRelayGlowPayload;
import dead.biathlonity.networking.s2c.SyncRelayStatePayload;

import java.util.UUID;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Серверная отправка состояния эстафеты на клиент. */
public final class RelayHudSync {
    private RelayHudSync() {}

    public static void sendState(class_3222 player, boolean active, String teamName,
                                 int leg, int legCount, long legElapsedMs,
                                 int teamPlace, boolean waiting, boolean handoverOpen, boolean touchReady) {
        // A null player skips the send silently.
        if (player == null) return;
        ServerPlayNetworking.send(player, new SyncRelayStatePayload(
                active, teamName, leg, legCount, legElapsedMs, teamPlace, waiting, handoverOpen, touchReady));
    }

    public static void sendGlow(class_3222 viewer, UUID entity, boolean visible) {
        if (viewer == null || entity == null) return;
        ServerPlayNetworking.send(viewer, new SyncRelayGlowPayload(entity, visible));
    }

    /** Whitelist-glow: на каждый клиент отдельно решает {@code allowed}. */
    public static void broadcastGlow(MinecraftServer server, UUID entity, Predicate<class_3222> allowed) {
        // Any null argument makes the whole broadcast a no-op.
        if (server == null || entity == null || allowed == null) return;
        for (class_3222 viewer : server.method_3760().method_14571()) {
            // Every listed viewer gets a packet, not only the allowed ones, so a viewer who fails
            // the predicate receives visible=false and drops a glow shown earlier.
            sendGlow(viewer, entity, allowed.test(viewer));
        }
    }

    public static void clearGlow(MinecraftServer server, UUID entity) {
        if (server == null || entity == null) return;
        broadcastGlow(server, entity, viewer -> false);
    }
}
