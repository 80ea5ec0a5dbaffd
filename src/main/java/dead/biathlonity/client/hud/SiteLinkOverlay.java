package dead.biathlonity.client.hud;

import dead.biathlonity.client.state.SiteLinkState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * "Site unlinked" warning shown top-centre while {@link SiteLinkState} reports the client as
 * unlinked. Gated by {@link SiteLinkState}, not the race HUD toggle.
 */
@Environment(EnvType.CLIENT)
public final class SiteLinkOverlay implements HudRenderCallback {
    /**
     * Opaque light red in ARGB; the top byte must stay nonzero or the text is invisible.
     */
    private static final int COLOR = 0xFFFF5555;
    /** Gap from the top edge. */
    private static final int MARGIN_Y = 4;

    private SiteLinkOverlay() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register(new SiteLinkOverlay());
    }

    @Override
    public void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Skip when there is no player or the HUD is hidden.
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        if (!SiteLinkState.isUnlinked()) {
            return;
        }
        // Centred horizontally on the screen, a fixed distance from the top.
        context.method_27534(client.field_1772, class_2561.method_43471("hud.biathlonity.site_unlinked"),
                context.method_51421() / 2, MARGIN_Y, COLOR);
    }
}
