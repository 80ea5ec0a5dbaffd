/*
 * Draws the mod name with its version, and an author line beneath it, right-aligned in the top
 * right corner at 0.75 scale. The version is read once from FabricLoader's metadata for
 * "biathlonity" and kept in a static field; it becomes "?" when no such mod container exists.
 */
package dead.biathlonity.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public final class ModInfoHudOverlay implements HudRenderCallback {

	private static final String NAME = "Biathlonity";
	private static final String AUTHOR = "by example_dev";
	private static final int MARGIN = 4;
	private static final int LINE_GAP = 1;
	private static final int COLOR = 0xFFFFFFFF;

	private static final float FONT_SCALE = 0.75f;

	private static String version;

	private ModInfoHudOverlay() {
	}

	public static void register() {
		HudRenderCallback.EVENT.register(new ModInfoHudOverlay());
	}

	@Override
	public void onHudRender(class_332 context, class_9779 tickCounter) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1690.field_1842) {
			return;
		}

		String title = NAME + " v" + version();
		// The right edge is the value of method_4486 minus the margin.
		int right = client.method_22683().method_4486() - MARGIN;

		Matrix3x2fStack matrices = context.method_51448();
		matrices.pushMatrix();
		// Translating before scaling keeps the anchor at unscaled screen coordinates. Drawing at
		// minus the text width then ends each line exactly at that anchor, because the scale
		// shrinks the width by the same factor.
		matrices.translate(right, MARGIN);
		matrices.scale(FONT_SCALE, FONT_SCALE);
		context.method_25303(client.field_1772, title, -client.field_1772.method_1727(title), 0, COLOR);
		// The second line starts one font height plus LINE_GAP lower, measured in scaled units.
		context.method_25303(client.field_1772, AUTHOR, -client.field_1772.method_1727(AUTHOR), client.field_1772.field_2000 + LINE_GAP, COLOR);
		// Popping restores the matrix, so later HUD drawing is not shifted or shrunk.
		matrices.popMatrix();
	}

	private static String version() {
		// The "?" fallback is cached as well, so the lookup runs only on the first frame.
		if (version == null) {
			version = FabricLoader.getInstance().getModContainer("biathlonity")
				.map(container -> container.getMetadata().getVersion().getFriendlyString())
				.orElse("?");
		}
		return version;
	}
}
