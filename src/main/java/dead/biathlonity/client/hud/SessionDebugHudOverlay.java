/*
 * Each frame, when a player exists, field_1842 is unset and TimerHudState reports the debug view
 * as visible, this formats TimerHudState.sessionMillis() with TimingFormat into a translated line.
 * It then sizes a translucent box around that line, with its top left corner at (4, 68), and draws
 * the text scaled to 0.75 inside the box.
 */
package dead.biathlonity.client.hud;

import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.timing.TimingFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Shows the session clock on a plate when the session debug view is enabled. */
@Environment(EnvType.CLIENT)
public final class SessionDebugHudOverlay implements HudRenderCallback {

	private static final int MARGIN_X = 4;
	private static final int MARGIN_Y = 68;
	private static final int PADDING = 4;
	private static final int BG_COLOR = 0x99000000;
	private static final int TEXT_COLOR = 0xFFFFFFFF;
	private static final float TEXT_SCALE = 0.75f;

	private SessionDebugHudOverlay() {
	}

	public static void register() {
		HudRenderCallback.EVENT.register(new SessionDebugHudOverlay());
	}

	@Override
	public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1690.field_1842) return;
		if (!TimerHudState.isSessionDebugVisible()) return;

		class_2561 text = class_2561.method_43469("hud.biathlonity.session_time",
			TimingFormat.formatTimeWithMillis(TimerHudState.sessionMillis()));
		// Width is measured at full size and then scaled; a 100 pixel line gives 75, which makes
		// the box 83 wide.
		int textWidth = Math.round(client.field_1772.method_27525(text) * TEXT_SCALE);
		int boxWidth = PADDING * 2 + textWidth;
		// A font height of h gives a box round(h × 0.75) + 8 pixels tall.
		int boxHeight = PADDING * 2 + Math.round(client.field_1772.field_2000 * TEXT_SCALE);

		drawContext.method_25294(MARGIN_X, MARGIN_Y, MARGIN_X + boxWidth, MARGIN_Y + boxHeight, BG_COLOR);
		var matrices = drawContext.method_51448();
		matrices.pushMatrix();
		// Translating to the padded corner before scaling lets the text be drawn at (0, 0) inside
		// the box.
		matrices.translate(MARGIN_X + PADDING, MARGIN_Y + PADDING);
		matrices.scale(TEXT_SCALE, TEXT_SCALE);
		drawContext.method_27535(client.field_1772, text, 0, 0, TEXT_COLOR);
		matrices.popMatrix();
	}
}
