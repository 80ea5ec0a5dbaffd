/*
 * Replicates server-side biathlon state to clients: each player's kit contents with a revision
 * number, the pose and transition fields from PlayerData, the global wind value and the sway debug
 * flag. Kit and player-data packets are built once and sent to the owner and then to each player
 * returned by PlayerLookup.tracking. The kit path also clears the dirty flag and persists the kit
 * before sending. Wind and debug packets go only to clients whose canSend check passes for that
 * payload ID, either one player at a time or to the whole player list.
 */
package dead.biathlonity.networking;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.networking.s2c.SyncBiathlonInventoryPayload;
import dead.biathlonity.networking.s2c.SyncDebugPayload;
import dead.biathlonity.networking.s2c.SyncPlayerDataPayload;
import dead.biathlonity.networking.s2c.SyncWindPayload;
import dead.biathlonity.server.SwayState;
import dead.biathlonity.wind.WindManager;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Thin sync-helper layer for the biathlon inventory (custom-slot storage) and
 * player state replication. {@link SyncBiathlonInventoryPayload} carries the
 * freeform list directly, sent to the owner plus every tracking player.
 */
public final class BiathlonSync {

    private BiathlonSync() {}

    /**
     * Sends one tracked player's kit to a single recipient without touching the dirty flag or
     * persisting anything, for example when a new watcher starts tracking.
     */
    public static void syncBiathlonInventoryToRecipient(class_3222 recipient, class_3222 player, PlayerData data) {
        SyncBiathlonInventoryPayload packet = new SyncBiathlonInventoryPayload(player.method_5667(),
                data.getBiathlonInventoryRevision(), data.snapshotBiathlonInventory());
        ServerPlayNetworking.send(recipient, packet);
    }

    /**
     * Contents and revision are read before markBiathlonInventoryClean and persistKit run, so the
     * packet carries the state as captured here; one packet object is reused for every recipient.
     */
    public static void syncBiathlonInventory(class_3222 player, PlayerData data) {
        List<class_1799> contents = data.snapshotBiathlonInventory();
        long revision = data.getBiathlonInventoryRevision();
        data.markBiathlonInventoryClean();
        PlayerDataHandler.persistKit(player, data);
        SyncBiathlonInventoryPayload packet = new SyncBiathlonInventoryPayload(player.method_5667(), revision, contents);
        ServerPlayNetworking.send(player, packet);
        // The owner is sent the packet separately above, and every player in the tracking list
        // then gets the same packet.
        for (class_3222 watcher : PlayerLookup.tracking(player)) {
            ServerPlayNetworking.send(watcher, packet);
        }
    }

    /**
     * Skips the clean, persist and send steps when nothing is flagged dirty, so callers can invoke
     * this after any change attempt.
     */
    public static void syncBiathlonInventoryIfDirty(class_3222 player, PlayerData data) {
        if (!data.isBiathlonInventoryDirty()) {
            return;
        }
        syncBiathlonInventory(player, data);
    }

    public static void syncFullPlayerData(class_3222 player, PlayerData data) {
        ServerPlayNetworking.send(player, buildPlayerDataPayload(player, data));
    }

    public static void syncPlayerDataToRecipient(class_3222 recipient, class_3222 player, PlayerData data) {
        ServerPlayNetworking.send(recipient, buildPlayerDataPayload(player, data));
    }

    /**
     * Unlike syncFullPlayerData, this also reaches every tracking player so that other clients can
     * show this player's pose.
     */
    public static void syncPlayerDataToAll(class_3222 player, PlayerData data) {
        SyncPlayerDataPayload packet = buildPlayerDataPayload(player, data);
        ServerPlayNetworking.send(player, packet);
        for (class_3222 watcher : PlayerLookup.tracking(player)) {
            ServerPlayNetworking.send(watcher, packet);
        }
    }

    /**
     * Argument order must match the SyncPlayerDataPayload constructor; the transition target is
     * sent as its id rather than as the enum.
     */
    private static SyncPlayerDataPayload buildPlayerDataPayload(class_3222 player, PlayerData data) {
        return new SyncPlayerDataPayload(player.method_5667(), data.isBiathlonMode(), data.isStand(),
                data.isProne(), data.getTransitionTarget().getId(), data.getTransitionProgress(),
                data.isEntering());
    }

    public static void sendWind(class_3222 player) {
        // Clients that have not registered a receiver for the wind payload are skipped silently
        // instead of being sent a packet they cannot handle.
        if (!ServerPlayNetworking.canSend(player, SyncWindPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new SyncWindPayload(WindManager.value()));
    }

    public static void broadcastWind(MinecraftServer server) {
        // Iterates the server's full player list; each player still passes through the canSend
        // check in sendWind.
        for (class_3222 player : server.method_3760().method_14571()) {
            sendWind(player);
        }
    }

    public static void sendDebug(class_3222 player) {
        if (!ServerPlayNetworking.canSend(player, SyncDebugPayload.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new SyncDebugPayload(SwayState.isEnabled()));
    }

    public static void broadcastDebug(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            sendDebug(player);
        }
    }
}
