/*
 * Starts the mod. The config is read first, then sway and wind are seeded from it. Then content,
 * packets and server listeners are registered. The race website client and its event queue are
 * built from the config's site section and handed to the race controller. Last, the commands are
 * registered. The site queue runs only while a server does: it starts when the server has started
 * and stops as the server stops.
 */
package dead.biathlonity;

import dead.biathlonity.commands.RaceCommands;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.SiteSettings;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.debug.DebugAuth;
import dead.biathlonity.debug.DebugCommands;
import dead.biathlonity.networking.NetworkHandler;
import dead.biathlonity.registry.ModAttachments;
import dead.biathlonity.registry.ModBlockEntities;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.registry.ModDataComponentTypes;
import dead.biathlonity.registry.ModEntities;
import dead.biathlonity.registry.ModItemGroups;
import dead.biathlonity.registry.ModItems;
import dead.biathlonity.registry.ModSounds;
import dead.biathlonity.relay.RelayManager;
import dead.biathlonity.server.BiathlonInteractionHandler;
import dead.biathlonity.server.ServerTickHandler;
import dead.biathlonity.server.SwayState;
import dead.biathlonity.site.SiteClient;
import dead.biathlonity.site.SiteEventQueue;
import dead.biathlonity.site.SiteRaceController;
import dead.biathlonity.timing.ManualTimer;
import dead.biathlonity.wind.WindManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entrypoint: loads the config, registers content, networking, server listeners, the race
 * website link and the commands.
 */
public class Biathlonity implements ModInitializer {
    public static final String MOD_ID = "biathlonity";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing {}...", MOD_ID);
        // Every config setter saves the whole file, so the file is read before anything else.
        BiathlonConfig.load();
        // Sway and wind come after the load call, so they take the values read from the file.
        SwayState.setEnabled(BiathlonConfig.isSwayEnabled());
        WindManager.load(BiathlonConfig.isWindAuto(), BiathlonConfig.getWindValue());

        ModDataComponentTypes.registerDataComponentTypes();
        ModSounds.registerSounds();
        ModBlocks.registerModBlocks();
        ModItems.registerModItems();
        ModBlockEntities.registerBlockEntities();
        ModEntities.register();
        ModItemGroups.registerItemGroups();
        ModAttachments.register();

        NetworkHandler.registerPackets();
        // Join listeners run in registration order: the kit and mode are restored before the
        // timer and the site look at the player.
        PlayerDataHandler.registerEvents();
        ServerTickHandler.register();
        BiathlonInteractionHandler.register();
        DebugAuth.register();
        ManualTimer.register();
        RelayManager.register();

        SiteSettings site = BiathlonConfig.getSite();
        // The queue gets the same client and settings as the controller. The controller receives
        // both in init before its register call.
        SiteClient siteClient = new SiteClient(site);
        SiteEventQueue siteQueue = new SiteEventQueue(siteClient, site);
        SiteRaceController.init(siteClient, siteQueue);
        SiteRaceController.register();
        // This join listener is registered after the handlers above, so it comes after any join
        // listeners they add.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SiteRaceController.onPlayerJoin(handler.method_32311()));
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            siteQueue.start();
            // The controller binds to the server only after the queue has been started.
            SiteRaceController.autoBind(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // The controller is reset while the queue is still running; the queue is stopped
            // afterwards.
            SiteRaceController.resetOnServerStopping();
            siteQueue.stop();
        });

        // Both command sets are added whenever the callback fires with a dispatcher, not once
        // during initialization.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            RaceCommands.register(dispatcher);
            DebugCommands.register(dispatcher);
        });
    }
}
