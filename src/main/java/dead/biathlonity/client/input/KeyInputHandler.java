/*
 * Registers the mod's six key bindings in one category and polls them in a single end-of-tick
 * listener. The timer HUD and session-debug keys toggle client-side HUD state even when no player
 * exists. The other keys need a player and that player's PlayerData. Zoom and mode changes update
 * the local PlayerData first and then tell the server. The reload binding is only stored here;
 * ExtraAmmoReloadHandler reads it.
 */
package dead.biathlonity.client.input;

import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.networking.c2s.RequestPoseChangePayload;
import dead.biathlonity.networking.c2s.ToggleBiathlonModePayload;
import dead.biathlonity.networking.c2s.ZoomPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class KeyInputHandler {
    /**
     * Category with namespace and path both "biathlonity", shared by every binding below.
     */
    public static final class_304.class_11900 KEY_CATEGORY_BIATHLON = class_304.class_11900
            .method_74698(class_2960.method_60655("biathlonity", "biathlonity"));

    /**
     * Public binding fields stay null until registerKeyInputs runs, so it must be called before
     * any tick listener, including ExtraAmmoReloadHandler's, reads them.
     */
    public static class_304 zoomKey;
    public static class_304 reloadKey;
    public static class_304 changeModeKey;
    public static class_304 shootPositionKey;
    public static class_304 timerHudKey;
    public static class_304 sessionDebugKey;

    private KeyInputHandler() {
    }

    /**
     * Call once during client setup. Calling it again would register the bindings and the tick
     * listener a second time.
     */
    public static void registerKeyInputs() {
        // zoom in/out (z)
        zoomKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.biathlonity.zoom",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_Z,
                KEY_CATEGORY_BIATHLON));

        // reload rifle (r)
        reloadKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.biathlonity.reload",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R,
                KEY_CATEGORY_BIATHLON));

        // change biathlon/vanilla mode (m)
        changeModeKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.biathlonity.change_mode",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_M,
                KEY_CATEGORY_BIATHLON));

        // shoot from different position (c)
        shootPositionKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.biathlonity.shoot_position",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_C,
                KEY_CATEGORY_BIATHLON));

        // Timer HUD toggle (F9).
        timerHudKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.biathlonity.timer_hud",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F9,
                KEY_CATEGORY_BIATHLON));

        // Session debug toggle (F10).
        sessionDebugKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.biathlonity.session_debug",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F10,
                KEY_CATEGORY_BIATHLON));

        // register key events
        registerKeyEvents();
    }

    private static void registerKeyEvents() {
        // Each binding is read once per tick, so a press is handled on the tick after it happens.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The HUD toggles are checked before the player check, so they work even when no
            // player exists.
            if (timerHudKey.method_1436()) {
                TimerHudState.toggle();
            }
            if (sessionDebugKey.method_1436()) {
                TimerHudState.toggleSessionDebug();
            }

            if (client.field_1724 == null)
                return;

            PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
            if (data == null)
                return;

            // zoom key events
            if (zoomKey.method_1436()) {
                // Zoom toggles only in biathlon mode with a RifleItem from method_6047. The new
                // value is stored locally before it is sent, so the client does not wait for the
                // server.
                if (data.isBiathlonMode() && client.field_1724.method_6047().method_7909() instanceof RifleItem) {
                    boolean newZoom = !data.isInZoom();
                    data.setInZoom(newZoom);
                    ClientPlayNetworking.send(new ZoomPayload(newZoom));
                }
            }
            // Zoom is dropped on every tick where mode or item no longer allow it, such as after
            // switching items while zoomed, and the server is told once.
            if (data.isInZoom() && (!data.isBiathlonMode() || !(client.field_1724.method_6047().method_7909() instanceof RifleItem))) {
                data.setInZoom(false);
                ClientPlayNetworking.send(new ZoomPayload(false));
            }

            if (changeModeKey.method_1436()) {
                // While a stance transition is pending, the mode key is ignored. This return also
                // ends the listener, so the shoot-position key is not checked on that tick.
                if (!data.getTransitionTarget().isNone()) {
                    return;
                }
                boolean newMode = !data.isBiathlonMode();
                // Switching to vanilla mode is refused while ammo is locked; switching into
                // biathlon mode is always allowed.
                if (!newMode && TimerHudState.isAmmoLocked()) {
                    return;
                }

                data.setBiathlonMode(newMode);
                ClientPlayNetworking.send(new ToggleBiathlonModePayload(newMode));
            }

            // shoot position key events, sneak state is sent along with the request
            if (shootPositionKey.method_1436()) {
                // Only in biathlon mode; the server decides whether the pose actually changes.
                if (data.isBiathlonMode()) {
                    ClientPlayNetworking.send(new RequestPoseChangePayload(client.field_1690.field_1832.method_1434()));
                }
            }
        });
    }

}
