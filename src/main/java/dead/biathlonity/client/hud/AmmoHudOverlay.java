/*
 * Draws the loaded round count of a held rifle, and a progress bar while an extra-ammo reload
 * runs, on the HUD. register adds one instance to HudRenderCallback.EVENT, and each frame
 * onHudRender goes through a chain of checks (player present, biathlon mode on, a RifleItem in the
 * stack from method_6047) before drawing anything. The bar's fill fraction comes from
 * ExtraAmmoReloadHandler, which also decides whether the bar is shown at all.
 */
package dead.biathlonity.client.hud;

import dead.biathlonity.client.input.ExtraAmmoReloadHandler;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.registry.ModDataComponentTypes;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class AmmoHudOverlay implements HudRenderCallback {

    private static final class_2960 PROGRESS_BAR_BACKGROUND =
            class_2960.method_60655("biathlonity", "textures/gui/hud/progressbar/background_progressbar.png");
    private static final class_2960 PROGRESS_BAR_SCALE =
            class_2960.method_60655("biathlonity", "textures/gui/hud/progressbar/scale_progressbar.png");

    private AmmoHudOverlay() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register(new AmmoHudOverlay());
    }

    @Override
    public void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn without a player or when the options flag field_1842 is set.
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }

        PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
        if (data == null || !data.isBiathlonMode()) {
            return;
        }

        class_1799 rifle = client.field_1724.method_6047();
        if (!(rifle.method_7909() instanceof RifleItem)) {
            return;
        }
        // The count comes from the AMMO data component and falls back to 0 when the stack has
        // none, so a rifle with 3 rounds reads "3/" followed by the capacity.
        int ammo = rifle.method_58695(ModDataComponentTypes.AMMO, 0);
        // The capacity shown is the fixed magazine size.
        String text = ammo + "/" + BiathlonBalance.RIFLE_MAGAZINE_CAPACITY;
        // The text is centred horizontally and sits 35 pixels above the bottom of the screen.
        context.method_25300(client.field_1772, text, context.method_51421() / 2, context.method_51443() - 35, 0xFFFFFFFF);

        if (ExtraAmmoReloadHandler.isInProgress()) {
            // The value of method_60637(false) is handed to getProgress, and the result is used as
            // the fill fraction.
            renderExtraAmmoProgressBar(context, client, ExtraAmmoReloadHandler.getProgress(tickCounter.method_60637(false)));
        }
    }

    /**
     * The bar is 100 by 16 pixels, centred, with its top 65 pixels above the bottom edge; the fill
     * area is inset 2 pixels on each side, which leaves 96 by 12.
     */
    private void renderExtraAmmoProgressBar(class_332 context, class_310 client, float progress) {
        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();
        int displayWidth = 100;
        int displayHeight = 16;
        int padding = 2;
        int scaleWidth = displayWidth - padding * 2;
        int scaleHeight = displayHeight - padding * 2;
        int x = screenWidth / 2 - displayWidth / 2;
        int y = screenHeight - 65;

        context.method_25290(class_10799.field_56883, PROGRESS_BAR_BACKGROUND, x, y, 0f, 0f, displayWidth, displayHeight, displayWidth, displayHeight);
        // For example, progress 0.5 gives round(96 × 0.5) = 48 filled pixels; progress 0 gives 0,
        // and the scale texture is skipped.
        int filledWidth = Math.round(scaleWidth * progress);
        if (filledWidth > 0) {
            context.method_25290(class_10799.field_56883, PROGRESS_BAR_SCALE, x + padding, y + padding, 0f, 0f, filledWidth, scaleHeight, scaleWidth, scaleHeight);
        }

        // For example, 0.456 rounds to "46%".
        String percentageText = Math.round(progress * 100.0f) + "%";
        int textWidth = client.field_1772.method_1727(percentageText);
        // Centres the label inside the bar horizontally, and vertically using the font height
        // field_2000.
        int textX = x + displayWidth / 2 - textWidth / 2;
        int textY = y + displayHeight / 2 - client.field_1772.field_2000 / 2;
        context.method_25303(client.field_1772, percentageText, textX, textY, 0xFFFFFFFF);
    }
}
