/*
 * Runs the mod's server work at the end of each server tick and saves the wind state when the
 * server stops. Each tick advances the wind, then the shooting HUD, and broadcasts the wind only
 * in auto mode. Then, for each online player in biathlon mode, it drops the shooting state when
 * the player is off a carpet and completes any pending stance transition. A pending transition is
 * finished in the tick's handler, and each change is pushed to all clients through BiathlonSync.
 */
package dead.biathlonity.server;

import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.data.ShootingStance;
import dead.biathlonity.hud.ShootingHudManager;
import dead.biathlonity.networking.BiathlonSync;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.wind.WindManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Серверный обработчик тиков.
 * Управляет системой ветра, HUD стрельбы, синхронизацией данных игрока.
 */
public final class ServerTickHandler {

    private ServerTickHandler() {
    }

    private static int serverTickCounter = 0;

    public static void register() {
        // This must run once during setup so the tick and stopping listeners are attached only
        // once.
        ServerTickEvents.END_SERVER_TICK.register(ServerTickHandler::onTick);

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Сохраняем состояние ветра при остановке сервера
            BiathlonConfig.setWindState(WindManager.isAuto(), WindManager.value());
            ShootingHudManager.reset();
        });
    }

    private static void onTick(MinecraftServer server) {
        // 0. Тик ветра.
        WindManager.tick();

        // 1. HUD стрельбы.
        ShootingHudManager.tick(server);

        // 2. Синхронизация ветра — каждый тик только в авторежиме.
        if (WindManager.isAuto()) {
            // In manual mode the wind is not broadcast each tick.
            BiathlonSync.broadcastWind(server);
        }

        // 3. Позиции и переходы игроков в режиме биатлона.
        for (class_3222 player : server.method_3760().method_14571()) {
            PlayerData data = PlayerDataHandler.getPlayerData(player);
            if (data == null || !data.isBiathlonMode()) {
                continue;
            }
            handleCarpetStance(player, data);
            handlePositionTransition(player, data);
        }
    }

    /**
     * Если игрок на позиции стоя/лёжа/в зуме, но стоит не на карпете — сброс.
     */
    private static void handleCarpetStance(class_3222 player, PlayerData data) {
        // A pending transition target alone is enough to require a carpet, even without an active
        // stance or zoom.
        boolean shouldReset = data.isStand() || data.isProne() || data.isInZoom()
                || data.getTransitionTarget() != ShootingStance.NONE;
        if (!shouldReset) {
            return;
        }
        // Reads the block at the player's own block position. Only a carpet there keeps the state.
        class_2680 belowState = player.method_51469().method_8320(player.method_24515());
        if (belowState.method_27852(ModBlocks.CARPET)) {
            return;
        }
        // The reset and the sync happen in the same tick the check fails, so every client sees the
        // reset at once.
        data.resetDynamicState();
        BiathlonSync.syncPlayerDataToAll(player, data);
    }

    /**
     * Завершает начатый переход между позициями.
     */
    private static void handlePositionTransition(class_3222 player, PlayerData data) {
        if (data.getTransitionTarget() == ShootingStance.NONE) {
            // Перехода нет
            return;
        }
        // The isEntering flag decides the outcome: true adopts the target stance, and false leaves
        // the player with no stance.
        completeTransition(player, data, data.isEntering());
    }

    /**
     * Завершает переход: устанавливает позицию и синхронизирует.
     */
    private static void completeTransition(class_3222 player, PlayerData data, boolean confirmEnter) {
        if (confirmEnter) {
            data.setStance(data.getTransitionTarget());
        } else {
            data.setStance(ShootingStance.NONE);
        }
        // Both the target and the transitioning flag are cleared, so on the next tick
        // handlePositionTransition returns early.
        data.setTransitionTarget(ShootingStance.NONE);
        data.setTransitioning(false);
        BiathlonSync.syncPlayerDataToAll(player, data);
    }
}
