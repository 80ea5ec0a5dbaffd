/*
 * Registers every custom payload type in both directions and wires up the server-side handlers
 * that change a player's biathlon state from client requests. Each client request handler runs its
 * work through context.server().execute, looks up PlayerData and returns early when it is null.
 * Accepted changes are then replicated through BiathlonSync. Join and start-tracking hooks push
 * wind, the debug flag, the HUD snapshot, and a tracked player's mode and kit to clients that lack
 * them. Timer participants are blocked from changing ammo or leaving biathlon mode, and entering a
 * shooting stance requires standing on the mod's carpet block.
 */
package dead.biathlonity.networking;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.data.ShootingStance;
import dead.biathlonity.hud.ShootingHudManager;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.networking.c2s.ChangeAmmoPayload;
import dead.biathlonity.networking.c2s.ExtraAmmoReloadPayload;
import dead.biathlonity.networking.c2s.ReloadPayload;
import dead.biathlonity.networking.c2s.RequestPoseChangePayload;
import dead.biathlonity.networking.c2s.ToggleBiathlonModePayload;
import dead.biathlonity.networking.c2s.ZoomPayload;
import dead.biathlonity.networking.s2c.SyncBiathlonInventoryPayload;
import dead.biathlonity.networking.s2c.SyncDebugPayload;
import dead.biathlonity.networking.s2c.SyncPlayerDataPayload;
import dead.biathlonity.networking.s2c.SyncPlayerTeamsPayload;
import dead.biathlonity.networking.s2c.SyncRelayGlowPayload;
import dead.biathlonity.networking.s2c.SyncRelayStatePayload;
import dead.biathlonity.networking.s2c.SyncShootingHudPayload;
import dead.biathlonity.networking.s2c.SyncSiteLinkPayload;
import dead.biathlonity.networking.s2c.SyncTimerStatePayload;
import dead.biathlonity.networking.s2c.SyncWindPayload;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.registry.ModItems;
import dead.biathlonity.server.BiathlonAttributes;
import dead.biathlonity.timing.ManualTimer;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Central registration point for all Biathlonity networking, both directions.
 *
 * Custom-packet model: every gameplay-only value (player mode/pose, wind, sway
 * debug flag, HUD snapshot) travels over dedicated payloads registered here; the
 * biathlon kit is server-authoritative in {@code PlayerData}'s custom-slot storage
 * and mirrored to clients through {@link BiathlonSync} payloads.
 */
public final class NetworkHandler {

    private NetworkHandler() {}

    /**
     * Payload types are registered in the server-to-client and client-to-server registries before
     * the receivers and events below that use their IDs.
     */
    public static void registerPackets() {
        // ── S2C (server → client) ──
        PayloadTypeRegistry.playS2C().register(SyncBiathlonInventoryPayload.ID, SyncBiathlonInventoryPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPlayerDataPayload.ID, SyncPlayerDataPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncTimerStatePayload.ID, SyncTimerStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncWindPayload.ID, SyncWindPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncDebugPayload.ID, SyncDebugPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncShootingHudPayload.ID, SyncShootingHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPlayerTeamsPayload.ID, SyncPlayerTeamsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncSiteLinkPayload.ID, SyncSiteLinkPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncRelayStatePayload.ID, SyncRelayStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncRelayGlowPayload.ID, SyncRelayGlowPayload.CODEC);

        // Push the gameplay-only state to the joining player.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // A joining client gets the current wind, the debug flag and the shooting HUD state at
            // once, instead of waiting for the next broadcast.
            BiathlonSync.sendWind(handler.field_14140);
            BiathlonSync.sendDebug(handler.field_14140);
            ShootingHudManager.sendTo(handler.field_14140);
        });

        // ── C2S (client → server) ──
        PayloadTypeRegistry.playC2S().register(ZoomPayload.ID, ZoomPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ReloadPayload.ID, ReloadPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleBiathlonModePayload.ID, ToggleBiathlonModePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestPoseChangePayload.ID, RequestPoseChangePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChangeAmmoPayload.ID, ChangeAmmoPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ExtraAmmoReloadPayload.ID, ExtraAmmoReloadPayload.CODEC);

        // Zoom is stored on the server only; nothing is re-sent to clients from this handler.
        ServerPlayNetworking.registerGlobalReceiver(ZoomPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                PlayerData data = PlayerDataHandler.getPlayerData(context.player());
                if (data != null) {
                    data.setInZoom(payload.isZooming());
                }
            });
        });

        // Reload requests carry no data; RifleItem.reload works out what to do from the player
        // alone.
        ServerPlayNetworking.registerGlobalReceiver(ReloadPayload.ID, (payload, context) -> {
            context.server().execute(() -> RifleItem.reload(context.player()));
        });

        ServerPlayNetworking.registerGlobalReceiver(ExtraAmmoReloadPayload.ID, (payload, context) -> {
            context.server().execute(() -> RifleItem.reloadExtraAmmo(context.player()));
        });

        ServerPlayNetworking.registerGlobalReceiver(ChangeAmmoPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                PlayerData data = PlayerDataHandler.getPlayerData(player);
                // Ammo changes are accepted only in biathlon mode, so requests from players
                // outside it do nothing.
                if (data == null || !data.isBiathlonMode()) {
                    return;
                }
                // Slot 3 holds rifle magazines, slot 4 extra ammo.
                if (payload.slot() != 3
                        && payload.slot() != 4) {
                    return;
                }
                // Extra ammo in slot 4 can only be changed while extra ammo is enabled for this
                // player.
                if (payload.slot() == 4 && !data.isExtraAmmoEnabled()) {
                    return;
                }

                // Timer participants cannot change their ammunition.
                if (ManualTimer.isParticipant(player)) {
                    player.method_7353(class_2561.method_43471("message.biathlonity.timer.ammo_locked")
                            .method_27692(class_124.field_1061), true);
                    return;
                }

                // For an empty slot the stack limit comes from a fresh stack of the item the slot
                // holds. The new count is clamped to 0..maxStack, so with a limit of 16, current
                // 15 and delta +3 it becomes 16, and with current 2 and delta -5 it becomes 0.
                class_1792 item = payload.slot() == 3
                        ? ModItems.RIFLE_MAGAZINE : ModItems.EXTRA_AMMO;
                class_1799 existing = data.getBiathlonStack(payload.slot());
                int maxStack = existing.method_7960() ? new class_1799(item).method_7914() : existing.method_7914();
                int current = existing.method_7947();
                int newCount = Math.max(0, Math.min(maxStack, current + payload.delta()));
                // An unchanged count means the clamp absorbed the whole delta: at the limit with
                // delta +1 the full message is shown, and at 0 with a negative delta the empty
                // message is shown. A delta of 0 also lands here and shows the empty message.
                if (newCount == current) {
                    player.method_7353(class_2561.method_43471(payload.delta() > 0
                            ? "message.biathlonity.ammo_slot_full" : "message.biathlonity.ammo_slot_empty"), true);
                    return;
                }
                // An empty slot gets a new stack, a count of 0 replaces the slot with the empty
                // stack, and any other count is changed in place on the existing stack.
                if (existing.method_7960()) {
                    data.setBiathlonStack(payload.slot(), new class_1799(item, newCount));
                } else if (newCount == 0) {
                    data.setBiathlonStack(payload.slot(), class_1799.field_8037);
                } else {
                    // The in-place count change does not go through setBiathlonStack, so the kit
                    // is marked changed explicitly before the dirty-gated sync below.
                    existing.method_7939(newCount);
                    data.markBiathlonInventoryChanged();
                }
                BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ToggleBiathlonModePayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                PlayerData data = PlayerDataHandler.getPlayerData(player);
                if (data == null) {
                    return;
                }
                boolean wantBiathlon = payload.isBiathlonMode();
                // A request for the mode the player is already in still rebroadcasts the server's
                // state, so the requesting client gets the authoritative value.
                if (wantBiathlon == data.isBiathlonMode()) {
                    BiathlonSync.syncPlayerDataToAll(player, data);
                    return;
                }
                // Timer participants cannot leave biathlon mode.
                if (!wantBiathlon && ManualTimer.isParticipant(player)) {
                    // The refusal is followed by a rebroadcast so the client's mode flag returns
                    // to the server's value.
                    player.method_7353(class_2561.method_43471("message.biathlonity.timer.mode_locked")
                            .method_27692(class_124.field_1061), true);
                    BiathlonSync.syncPlayerDataToAll(player, data);
                    return;
                }
                // Mode is set and dynamic state reset before the game-mode switch and kit setup
                // run.
                data.setBiathlonMode(wantBiathlon);
                data.resetDynamicState();
                if (wantBiathlon) {
                    // On entry the kit is created if needed and ammo is moved out of the main
                    // inventory; migrateAmmo syncs the kit itself.
                    PlayerDataHandler.enterBiathlonGameMode(player);
                    data.ensureBiathlonKit();
                    migrateAmmo(player, data);
                } else {
                    PlayerDataHandler.leaveBiathlonGameMode(player);
                    BiathlonAttributes.resetBiathlonSpeed(player);
                }
                // Leaving does not run migrateAmmo, so this covers any kit change on that path;
                // player data goes to the owner and all trackers last.
                BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
                BiathlonSync.syncPlayerDataToAll(player, data);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestPoseChangePayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                class_3222 player = context.player();
                PlayerData data = PlayerDataHandler.getPlayerData(player);
                if (data == null || !data.isBiathlonMode()) {
                    return;
                }
                // A second press while a transition is pending cancels it, clearing the target and
                // both transition flags.
                if (data.getTransitionTarget() != ShootingStance.NONE) {
                    // Toggle off if a transition is already active.
                    data.setTransitionTarget(ShootingStance.NONE);
                    data.setEntering(false);
                    data.setTransitioning(false);
                } else if (!data.getStance().isNone()) {
                    data.setEntering(false);
                    data.setTransitionTarget(data.getStance());
                    data.setTransitionProgress(0);
                    data.setTransitioning(true);
                } else {
                    // Entering requires standing on Biathlonity carpet.
                    if (!isOnCarpet(player)) {
                        // Only entering is gated by the carpet; cancelling and leaving work
                        // anywhere.
                        player.method_7353(class_2561.method_43471("message.biathlonity.not_on_carpet"), true);
                        return;
                    }
                    // Plain press -> stand, SHIFT-held -> prone.
                    ShootingStance target = payload.isShiftHeld() ? ShootingStance.PRONE : ShootingStance.STAND;
                    // Entering sets the target stance and restarts progress at 0; the progress
                    // itself advances elsewhere.
                    data.setEntering(true);
                    data.setTransitionTarget(target);
                    data.setTransitionProgress(0);
                    data.setTransitioning(true);
                }
                // Every branch that gets this far rebroadcasts, so watchers see the new transition
                // target and progress.
                BiathlonSync.syncPlayerDataToAll(player, data);
            });
        });

        // New trackers receive the tracked player's biathlon state and inventory.
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, player) -> {
            // Only players in biathlon mode are sent to a new watcher: first their pose and mode
            // state, then their kit with its current revision.
            if (trackedEntity instanceof class_3222 tracked) {
                PlayerData data = PlayerDataHandler.getPlayerData(tracked);
                if (data != null && data.isBiathlonMode()) {
                    BiathlonSync.syncPlayerDataToRecipient(player, tracked, data);
                    BiathlonSync.syncBiathlonInventoryToRecipient(player, tracked, data);
                }
            }
        });
    }

    /** True if the block at the player's position is a Biathlonity carpet. */
    private static boolean isOnCarpet(class_3222 player) {
        return player.method_51469().method_8320(player.method_24515()).method_27852(ModBlocks.CARPET);
    }

    /**
     * Pull any rifle magazines / extra ammo out of the player's main
     * inventory into the freeform biathlon kit.
     */
    private static void migrateAmmo(class_3222 player, PlayerData data) {
        // Every inventory slot is scanned; stacks of other items are left in place.
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            if (stack.method_31574(ModItems.RIFLE_MAGAZINE) || stack.method_31574(ModItems.EXTRA_AMMO)) {
                // insertAmmo may consume part or all of the stack; the slot is set to the empty
                // stack only when nothing is left, and any remainder stays in the main inventory.
                data.insertAmmo(stack);
                if (stack.method_7960()) {
                    inv.method_5447(i, class_1799.field_8037);
                }
            }
        }
        // The kit is marked changed whether or not any ammo was found, then synced through the
        // dirty-gated path.
        data.markBiathlonInventoryChanged();
        BiathlonSync.syncBiathlonInventoryIfDirty(player, data);
    }
}
