/*
 * Client entry point that wires up every client-side part of the mod at startup: key bindings,
 * per-tick handlers, HUD overlays, block-entity and entity renderers, server-to-client packet
 * receivers and chat handling. Most of the session data these parts use sits in static holders. A
 * disconnect listener therefore wipes that data so one server session's state does not carry into
 * the next.
 */
package dead.biathlonity.client;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.client.aim.RifleAimHandler;
import dead.biathlonity.client.aim.SwayHandler;
import dead.biathlonity.client.chat.ChatFlagHandler;
import dead.biathlonity.client.hud.AmmoHudOverlay;
import dead.biathlonity.client.hud.ModInfoHudOverlay;
import dead.biathlonity.client.hud.SessionDebugHudOverlay;
import dead.biathlonity.client.hud.ShootingHudOverlay;
import dead.biathlonity.client.hud.SiteLinkOverlay;
import dead.biathlonity.client.hud.TimerHudOverlay;
import dead.biathlonity.client.input.ExtraAmmoReloadHandler;
import dead.biathlonity.client.input.KeyInputHandler;
import dead.biathlonity.client.network.ClientNetworkHandler;
import dead.biathlonity.client.render.CheckpointGhostRenderer;
import dead.biathlonity.client.render.FireTraceRenderer;
import dead.biathlonity.client.render.InvisibleFenceMarkerRenderer;
import dead.biathlonity.client.render.WindFlagRenderer;
import dead.biathlonity.client.state.PlayerTeamState;
import dead.biathlonity.client.state.RelayGlowState;
import dead.biathlonity.client.state.RelayHudState;
import dead.biathlonity.client.state.SiteLinkState;
import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.client.state.WindClientState;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.registry.ModBlockEntities;
import dead.biathlonity.registry.ModEntities;
import dead.biathlonity.server.SwayState;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.class_5619;

@Environment(EnvType.CLIENT)
public class BiathlonityClient implements ClientModInitializer {
  @Override
  public void onInitializeClient() {
    Biathlonity.LOGGER.info("Initializing {} client components...", "biathlonity");
    // Each register call here hooks a handler into a client event. Fabric calls every registered
    // listener, so running these calls a second time would make each handler fire twice per event.
    KeyInputHandler.registerKeyInputs();
    ClientTickHandler.register();
    ExtraAmmoReloadHandler.register();
    RifleAimHandler.register();
    SwayHandler.register();
    AmmoHudOverlay.register();
    // Each block-entity type is bound to a renderer factory. The constructor reference is called
    // with the renderer context when the game builds its renderers.
    BlockEntityRendererRegistry.register(
        ModBlockEntities.CHECKPOINT,
        CheckpointGhostRenderer::new
    );
    BlockEntityRendererRegistry.register(
        ModBlockEntities.INVISIBLE_FENCE,
        InvisibleFenceMarkerRenderer::new
    );
    BlockEntityRendererRegistry.register(
        ModBlockEntities.WIND_FLAG,
        WindFlagRenderer::new
    );
    // This does the same binding for the fire-trace entity type, through the vanilla entity
    // renderer registry.
    class_5619.method_32173(
        ModEntities.FIRE_TRACE,
        FireTraceRenderer::new
    );
    TimerHudOverlay.register();
    ModInfoHudOverlay.register();
    ShootingHudOverlay.register();
    SiteLinkOverlay.register();
    SessionDebugHudOverlay.register();
    ClientNetworkHandler.registerS2CPackets();
    ChatFlagHandler.register();

    // On leaving a server, per-player data cleanup is scheduled rather than done inline. The
    // timer, site link, team, wind and relay holders and the shooting HUD are emptied. The shared
    // sway toggle goes back to the locally configured value, so the next connection starts from
    // config.
    ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
      PlayerDataHandler.scheduleAllClientCleanup();
      TimerHudState.clear();
      SiteLinkState.clear();
      PlayerTeamState.clear();
      WindClientState.clear();
      RelayHudState.clear();
      RelayGlowState.clear();
      SwayState.setEnabled(BiathlonConfig.isSwayEnabled());
      ShootingHudOverlay.clear();
    });
  }
}
