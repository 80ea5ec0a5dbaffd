package dead.biathlonity.data;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.networking.BiathlonSync;
import dead.biathlonity.registry.ModAttachments;
import dead.biathlonity.server.BiathlonAttributes;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_3222;

/**
 * Handles all PlayerData lifecycle with client-side cleanup via delayed timer.
 */
public final class PlayerDataHandler {

    private PlayerDataHandler() {}

    // Server-side: stores data for all connected players
    private static final Map<UUID, PlayerData> serverSideData = new ConcurrentHashMap<>();

    // Client-side: cached player data
    private static final Map<UUID, PlayerData> clientSideData = new ConcurrentHashMap<>();

    // 2-minute cleanup timer for client-side
    private static final ScheduledExecutorService CLEANUP_SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Biathlonity-DataCleanup");
        t.setDaemon(true);
        return t;
    });
    private static final Map<UUID, ScheduledFuture<?>> pendingClientCleanup = new ConcurrentHashMap<>();

    /**
     * Registers all PlayerData lifecycle events.
     */
    public static void registerEvents() {
        // Initialize player data when they join
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            UUID uuid = player.method_5667();

            // Reuses an existing entry if one is already present for this UUID, so a join never
            // discards data already held on the server.
            PlayerData data = serverSideData.computeIfAbsent(uuid, id -> new PlayerData(player));
            // The saved kit is applied before ensureBiathlonKit, so a restored inventory is in
            // place when the kit is checked.
            restoreKit(player, data);
            data.ensureBiathlonKit();

            // Resume biathlon mode across relog; we stashed the player's original
            // gamemode so we can swap back when leaving.
            if (player.getAttached(ModAttachments.BIATHLON_PREV_GAMEMODE) != null) {
                data.setBiathlonMode(true);
                enterBiathlonGameMode(player);
            }

            BiathlonAttributes.resetBiathlonSpeed(player);
            BiathlonSync.syncBiathlonInventory(player, data);
            BiathlonSync.syncFullPlayerData(player, data);
        });

        // Clean up when player leaves - IMMEDIATE removal on server
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            PlayerData data = serverSideData.get(player.method_5667());
            if (data != null) {
                // The kit is written to the player attachment before the entry is removed, because
                // after removal the in-memory inventory is gone.
                persistKit(player, data);
            }
            // Removal happens even when no data existed, so the server map only ever holds
            // connected players.
            serverSideData.remove(player.method_5667());
        });

        // Reset biathlon speed on respawn
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            UUID uuid = newPlayer.method_5667();
            // The looked-up data is not used here; only the speed attribute is reset on the new
            // player entity.
            PlayerData data = serverSideData.get(uuid);
            BiathlonAttributes.resetBiathlonSpeed(newPlayer);
        });
    }

    /**
     * Does nothing on a null or empty saved list, leaving the inventory from construction or
     * earlier restores as it is.
     */
    private static void restoreKit(class_3222 player, PlayerData data){
        List<class_1799> saved = player.getAttached(ModAttachments.BIATHLON_KIT);
        if(null != saved && !saved.isEmpty()){
            data.applySavedBiathlonInventory(saved);
            Biathlonity.LOGGER.debug("[kit] restored {} slots for {}", saved.size(), player.method_5477().getString());
        }
    }

    public static void persistKit(class_3222 player, PlayerData data){
        player.setAttached(ModAttachments.BIATHLON_KIT, data.snapshotBiathlonInventory());
    }

    /**
     * Client-only: Schedules cleanup for all stored player data.
     */
    public static void scheduleAllClientCleanup() {
        // Each UUID gets its own two-minute timer; entries are removed only when their timer
        // fires, not here.
        for (UUID uuid : clientSideData.keySet()) {
            scheduleClientCleanup(uuid);
        }
    }

    /**
     * Client-only: Schedules a 2-minute cleanup timer for the player's data.
     * If the data is accessed within 2 minutes, the timer is cancelled.
     */
    private static void scheduleClientCleanup(UUID uuid) {
        // Cancel any existing timer
        ScheduledFuture<?> existingTask = pendingClientCleanup.get(uuid);
        // Cancelling with false lets a cleanup that is already running finish; it removes the
        // entry only while it is still the tracked timer.
        if (existingTask != null && !existingTask.isDone()) {
            existingTask.cancel(false);
        }

        // Start new 2-minute timer
        ScheduledFuture<?>[] task = new ScheduledFuture<?>[1];
        task[0] = CLEANUP_SCHEDULER.schedule(() -> {
            // In one step with its own entry, so an access or a newer timer that got in first
            // keeps the data and stays tracked.
            pendingClientCleanup.computeIfPresent(uuid, (id, tracked) -> {
                if (tracked != task[0]) {
                    return tracked;
                }
                clientSideData.remove(uuid);
                Biathlonity.LOGGER.debug("Cleaned up client data for player UUID: {}", uuid);
                return null;
            });
        }, 2, TimeUnit.MINUTES);

        // Replaces any earlier future for this UUID, so only the newest timer is tracked and
        // cancellable.
        pendingClientCleanup.put(uuid, task[0]);
    }

    /**
     * Gets player data. Cancels any pending client cleanup on access.
     * @param player The player (either server or client player)
     * @return The player's data, or null if the player is null
     */
    public static PlayerData getPlayerData(class_1657 player) {
        if (player == null) {
            return null;
        }

        // The entity's world decides which map is used, so the same UUID can have separate client
        // and server entries.
        boolean isClient = player.method_73183().method_8608();
        UUID uuid = player.method_5667();

        if (isClient) {
            // Client side: cancel any pending cleanup when data is accessed
            cancelPendingCleanup(uuid);
            return clientSideData.computeIfAbsent(uuid, id -> new PlayerData(player));
        } else {
            // Server side: data is kept until the player disconnects
            return serverSideData.computeIfAbsent(uuid, id -> new PlayerData(player));
        }
    }

    /**
     * Client-only: Get player data by UUID.
     */
    public static PlayerData getClientData(UUID uuid) {
        // Unlike getPlayerData, this never creates an entry and returns null for an unknown UUID.
        cancelPendingCleanup(uuid);
        return clientSideData.get(uuid);
    }

    /**
     * Cancels any pending client-side cleanup for the given player.
     */
    private static void cancelPendingCleanup(UUID uuid) {
        ScheduledFuture<?> pendingTask = pendingClientCleanup.get(uuid);
        if (pendingTask != null && !pendingTask.isDone()) {
            pendingTask.cancel(false);
            // The map entry is removed only for a task not yet done; a finished task removes its
            // own entry.
            pendingClientCleanup.remove(uuid);
        }
    }

    /**
     * Switches a player into the biathlon gamemode, saving their previous
     * mode as an attachment so we can restore it when biathlon ends.
     */
    public static void enterBiathlonGameMode(class_3222 player) {
        // Only the first call stores the previous mode, so calling this twice keeps the mode from
        // before biathlon, not the biathlon mode itself.
        if (player.getAttached(ModAttachments.BIATHLON_PREV_GAMEMODE) == null) {
            player.setAttached(ModAttachments.BIATHLON_PREV_GAMEMODE, player.method_68876());
        }
        player.method_7336(class_1934.field_9216);
    }

    /**
     * Restores the gamemode stashed by {@link #enterBiathlonGameMode}. No-op if no stash
     * exists, so idempotent across repeated calls.
     */
    public static void leaveBiathlonGameMode(class_3222 player) {
        class_1934 previous = player.getAttached(ModAttachments.BIATHLON_PREV_GAMEMODE);
        if (previous == null) return;
        // The stash is removed before switching, so a second call finds nothing and returns
        // without changing the mode.
        player.removeAttached(ModAttachments.BIATHLON_PREV_GAMEMODE);
        player.method_7336(previous);
    }

    /**
     * Puts the player into biathlon mode unless already in it: resets dynamic state,
     * switches the gamemode, ensures the kit and syncs the data.
     */
    public static void forceBiathlonMode(class_3222 player, PlayerData data) {
        // Returning early keeps dynamic state and the stashed gamemode from being reset when the
        // player is already in biathlon mode.
        if (data.isBiathlonMode()) {
            return;
        }
        data.setBiathlonMode(true);
        data.resetDynamicState();
        enterBiathlonGameMode(player);
        data.ensureBiathlonKit();
        BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
        BiathlonSync.syncPlayerDataToAll(player, data);
    }

    /**
     * Resets all cached client-side player data and cancels pending cleanup tasks.
     */
    public static void resetClientData() {
        clientSideData.clear();
        // Tasks are cancelled before the map is cleared so no scheduled cleanup keeps a reference
        // to a now-cleared entry.
        for (ScheduledFuture<?> task : pendingClientCleanup.values()) {
            task.cancel(false);
        }
        pendingClientCleanup.clear();
    }
}
