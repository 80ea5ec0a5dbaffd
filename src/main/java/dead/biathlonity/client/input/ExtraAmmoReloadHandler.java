/*
 * Turns the reload key into two actions: a short press asks the server for a normal reload, and
 * holding it for HOLD_TICKS client ticks asks for an extra-ammo reload. onClientTick runs at the
 * end of every client tick and counts the hold in ticks. It keeps prevTicks so that getProgress
 * can draw a smooth progress bar between ticks. After a hold completes, awaitRelease blocks a
 * second hold until the key is let go.
 */
package dead.biathlonity.client.input;

import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.networking.c2s.ExtraAmmoReloadPayload;
import dead.biathlonity.networking.c2s.ReloadPayload;
import dead.biathlonity.registry.ModDataComponentTypes;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class ExtraAmmoReloadHandler {
    /**
     * Length of the hold, in client ticks, taken from the shared balance config.
     */
    private static final int HOLD_TICKS = BiathlonBalance.EXTRA_AMMO_RELOAD_TICKS;

    /**
     * Ticks the current hold has lasted; 0 means no hold is running, which is what isInProgress
     * reports.
     */
    private static int ticks = 0;
    /**
     * Value of ticks at the start of the current tick, kept only for interpolation in getProgress.
     */
    private static int prevTicks = 0;
    /**
     * Set once a hold has sent its extra-ammo request, so that keeping the key down does not start
     * another hold.
     */
    private static boolean awaitRelease = false;

    private ExtraAmmoReloadHandler() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ExtraAmmoReloadHandler::onClientTick);
    }

    public static boolean isInProgress() {
        return ticks > 0;
    }

    /**
     * Blends prevTicks and ticks by tickDelta, then divides by HOLD_TICKS and keeps the result
     * between 0 and 1; for example, with HOLD_TICKS of 20, prevTicks 9, ticks 10 and tickDelta
     * 0.5, the result is 9.5 / 20 = 0.475.
     */
    public static float getProgress(float tickDelta) {
        float smooth = class_3532.method_16439(tickDelta, prevTicks, ticks);
        return class_3532.method_15363(smooth / (float) HOLD_TICKS, 0.0F, 1.0F);
    }

    private static void onClientTick(class_310 client) {
        // Must run before ticks changes this tick, or getProgress would blend the new value with
        // itself.
        prevTicks = ticks;
        boolean justPressed = KeyInputHandler.reloadKey.method_1436();
        boolean down = KeyInputHandler.reloadKey.method_1434();

        // Without a player there is nothing to reload, so all hold state is dropped.
        if (client.field_1724 == null) {
            ticks = 0;
            awaitRelease = false;
            return;
        }
        // Key neither held nor pressed this tick, so a finished hold is cleared and the next hold
        // can start over. A hold let go before it completed was a short press and reloads.
        if (!down && !justPressed) {
            if (ticks > 0) {
                ClientPlayNetworking.send(new ReloadPayload());
            }
            ticks = 0;
            awaitRelease = false;
            return;
        }

        PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
        // Outside biathlon mode, or with no RifleItem from method_6047, the hold is dropped, but
        // awaitRelease is kept until the key is released.
        if (data == null || !data.isBiathlonMode() || !(client.field_1724.method_6047().method_7909() instanceof RifleItem)) {
            ticks = 0;
            return;
        }

        // The key was pressed and released within one tick, so it counts as a short press.
        if (!down) {
            ticks = 0;
            ClientPlayNetworking.send(new ReloadPayload());
            return;
        }

        if (awaitRelease) {
            ticks = 0;
            return;
        }

        // When an extra-ammo reload is not allowed, the first tick of a press reloads right away
        // instead of waiting for the release.
        if (!canTakeExtraAmmo(client, data)) {
            if (justPressed) {
                ClientPlayNetworking.send(new ReloadPayload());
            }
            ticks = 0;
            return;
        }

        ticks++;
        // When the hold completes, ticks is reset and awaitRelease is set, so releasing the key
        // afterwards does not also send a normal reload.
        if (ticks >= HOLD_TICKS) {
            ticks = 0;
            awaitRelease = true;
            ClientPlayNetworking.send(new ExtraAmmoReloadPayload());
        }
    }

    /**
     * Extra ammo is allowed only if it is enabled, the held item's AMMO component is 0 (a missing
     * value counts as 0), biathlon stack 3 passes method_7960, and biathlon stack 4 does not.
     */
    private static boolean canTakeExtraAmmo(class_310 client, PlayerData data) {
        if (!TimerHudState.isExtraAmmoEnabled()) {
            return false;
        }
        if (client.field_1724.method_6047().method_58695(ModDataComponentTypes.AMMO, 0) > 0) {
            return false;
        }
        if (!data.getBiathlonStack(3).method_7960()) {
            return false;
        }
        return !data.getBiathlonStack(4).method_7960();
    }
}
