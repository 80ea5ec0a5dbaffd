/*
 * Registers client receivers for the server's sync payloads and copies each one into client-side
 * state. Every receiver hands its work to the client thread through execute, so state is only
 * changed there. Payloads about one player first find that player's PlayerData through
 * resolvePlayerData, and are dropped if it has no UUID or no data can be found. The other payloads
 * are passed whole to the matching static state holders. Client player data is reset on every
 * world join, so data from an earlier session does not carry over.
 */
package dead.biathlonity.client.network;

import dead.biathlonity.client.hud.ShootingHudOverlay;
import dead.biathlonity.client.state.PlayerTeamState;
import dead.biathlonity.client.state.RelayGlowState;
import dead.biathlonity.client.state.RelayHudState;
import dead.biathlonity.client.state.SiteLinkState;
import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.client.state.WindClientState;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.data.ShootingStance;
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
import dead.biathlonity.server.SwayState;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ClientNetworkHandler {
    private ClientNetworkHandler() {
    }

    public static void registerS2CPackets() {

        // Clean up player data on client joining the world
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> PlayerDataHandler.resetClientData());

        // Applies the synced biathlon inventory together with its revision number; PlayerData
        // receives the revision along with the items.
        ClientPlayNetworking.registerGlobalReceiver(SyncBiathlonInventoryPayload.ID, (payload, context) -> {
            // Network callbacks do not run on the client thread, so the update is queued there.
            context.client().execute(() -> {
                UUID targetUuid = payload.uuid();
                if (targetUuid == null) {
                    return;
                }

                PlayerData data = resolvePlayerData(targetUuid, context.client());

                if (data != null) {
                    data.applySyncedBiathlonInventory(payload.items(), payload.revision());
                }
            });
        });

        // sync player data from server to client
        ClientPlayNetworking.registerGlobalReceiver(SyncPlayerDataPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                UUID targetUuid = payload.uuid();
                if (targetUuid == null) {
                    return;
                }

                PlayerData data = resolvePlayerData(targetUuid, context.client());

                // If no data is found for the UUID, the update is dropped rather than stored for
                // later.
                if (data != null) {
                    data.setBiathlonMode(payload.isBiathlonMode());
                    // Stance is rebuilt from two flags. Prone wins if both are set, and neither
                    // gives NONE; for example, isProne false and isStand true gives STAND.
                    if (payload.isProne()) {
                        data.setStance(ShootingStance.PRONE);
                    } else if (payload.isStand()) {
                        data.setStance(ShootingStance.STAND);
                    } else {
                        data.setStance(ShootingStance.NONE);
                    }

                    ShootingStance targetStance = ShootingStance.fromId(payload.transitionTarget());
                    data.setTransitionTarget(targetStance);
                    data.setTransitionProgress(payload.transitionProgress());
                    data.setEntering(payload.isEntering());
                    // The transitioning flag comes from the target, not from the payload: any
                    // target other than NONE means a transition is running.
                    data.setTransitioning(targetStance != ShootingStance.NONE);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncTimerStatePayload.ID, (payload, context) -> {
            // All timer, session, lap, place, ammo-lock, extra-ammo and relay fields arrive
            // together and replace the timer HUD state in one call.
            context.client().execute(() -> TimerHudState.apply(
                    payload.timerRunning(),
                    payload.elapsedMs(),
                    payload.startCountdownMs(),
                    payload.sessionRunning(),
                    payload.sessionElapsedMs(),
                    payload.lap(),
                    payload.place(),
                    payload.ammoLocked(),
                    payload.extraAmmoEnabled(),
                    payload.relayMode()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncWindPayload.ID, (payload, context) -> {
            context.client().execute(() -> WindClientState.apply(payload.value()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncDebugPayload.ID, (payload, context) -> {
            // The client-side sway setting follows the server's debug payload.
            context.client().execute(() -> SwayState.setEnabled(payload.swayEnabled()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncShootingHudPayload.ID, (payload, context) -> {
            context.client().execute(() -> ShootingHudOverlay.apply(payload.shooters()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncPlayerTeamsPayload.ID, (payload, context) -> {
            context.client().execute(() -> PlayerTeamState.apply(payload.teams()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncSiteLinkPayload.ID, (payload, context) -> {
            context.client().execute(() -> SiteLinkState.apply(payload.unlinked()));
        });

        ClientPlayNetworking.registerGlobalReceiver(SyncRelayStatePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // An inactive relay clears both the relay HUD and the glow state. An active one
                // only updates the HUD, because glow has its own payload.
                if (!payload.active()) {
                    RelayHudState.clear();
                    RelayGlowState.clear();
                } else {
                    // The active flag is always true here, since the inactive case was handled
                    // above.
                    RelayHudState.apply(
                            true,
                            payload.teamName(),
                            payload.leg(),
                            payload.legCount(),
                            payload.legElapsedMs(),
                            payload.teamPlace(),
                            payload.waiting(),
                            payload.handoverOpen(),
                            payload.touchReady());
                }
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(SyncRelayGlowPayload.ID, (payload, context) -> {
            // Glow is set for each entity separately, using the entity and visible fields from the
            // payload.
            context.client().execute(() -> RelayGlowState.apply(payload.entity(), payload.visible()));
        });
    }

    /**
     * Looks up the cached client data for the UUID first. If there is none, it looks for the
     * player in the current world. It returns null when neither finds anything, for example when
     * no world is loaded.
     */
    private static PlayerData resolvePlayerData(UUID uuid, class_310 client) {
        PlayerData data = PlayerDataHandler.getClientData(uuid);
        // The world lookup is skipped when field_1687 is null, such as before the world has
        // loaded.
        if (data == null && client.field_1687 != null) {
            class_1657 player = client.field_1687.method_18470(uuid);
            if (player != null) {
                data = PlayerDataHandler.getPlayerData(player);
            }
        }
        return data;
    }
}
