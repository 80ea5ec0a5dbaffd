package dead.biathlonity.client.render;

import dead.biathlonity.block.BiathlonInvisibleFenceBlock;
import dead.biathlonity.block.BiathlonInvisibleFenceBlockEntity;
import dead.biathlonity.registry.ModBlocks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_827;

/** Draws a small camera-facing barrier icon above a {@code BiathlonInvisibleFenceBlock} whenever the
 *  local player is holding the invisible-fence block item (in either hand) — using vanilla's own
 *  barrier item texture as the marker. The icon is rotated to face the camera every frame, so it
 *  stays readable from any angle. */
@Environment(EnvType.CLIENT)
public class InvisibleFenceMarkerRenderer implements class_827<BiathlonInvisibleFenceBlockEntity, InvisibleFenceMarkerRenderState> {
    private static final class_2960 TEXTURE = class_2960.method_60655("minecraft", "textures/item/barrier.png");
    /**
     * Uses a different layer factory from the ghost, and the icon is drawn at full alpha.
     */
    private static final class_1921 LAYER = class_12249.method_75990(TEXTURE);
    /**
     * Scales the unit quad to half a block, so the icon spans 0.25 blocks each way from its
     * centre.
     */
    private static final float ICON_SIZE = 0.5f;

    public InvisibleFenceMarkerRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public InvisibleFenceMarkerRenderState method_74335() {
        return new InvisibleFenceMarkerRenderState();
    }

    @Override
    public void method_74331(BiathlonInvisibleFenceBlockEntity entity, InvisibleFenceMarkerRenderState state, float tickProgress, class_243 cameraPos, class_11683.class_11792 crumbling) {
        class_827.super.method_74331(entity, state, tickProgress, cameraPos, crumbling);
        // Prefers the live world state over the cached one, so a removed fence stops showing its
        // marker.
        class_2680 blockState = entity.method_10997() != null
            ? entity.method_10997().method_8320(entity.method_11016()) : entity.method_11010();
        // Hide the marker when the position no longer holds the fence block.
        if (!(blockState.method_26204() instanceof BiathlonInvisibleFenceBlock)) {
            state.visible = false;
            return;
        }
        state.visible = isVisibleForLocalPlayer();
    }

    private static boolean isVisibleForLocalPlayer() {
        class_1657 player = class_310.method_1551().field_1724;
        // No local player means no held item to test, so the marker stays hidden.
        if (player == null || !player.method_68878()) {
            return false;
        }
        return isHolding(player.method_6047()) || isHolding(player.method_6079());
    }

    private static boolean isHolding(class_1799 stack) {
        // Only the fence's block item shows the marker; unlike the checkpoint, the wrench does
        // not.
        return stack.method_31574(ModBlocks.INVISIBLE_FENCE.method_8389());
    }

    /**
     * Returning true marks this renderer to still draw when the block lies partly outside the
     * view; here that covers the icon above the block.
     */
    public boolean method_3563() {
        return true;
    }

    @Override
    public void method_3569(InvisibleFenceMarkerRenderState state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        if (!state.visible) {
            return;
        }
        // The origin is the block's min corner, so (0.5, 1, 0.5) is the top-center of the block;
        // the camera rotation turns the icon into a billboard.
        matrices.method_22903();
        matrices.method_46416(0.5f, 1.0f, 0.5f);
        // Applying the camera rotation after the translate spins the icon around its own centre,
        // not the block corner.
        matrices.method_22907(cameraState.field_63081);
        // Scaling last shrinks only the quad, not the 0.5, 1, 0.5 offset.
        matrices.method_22905(ICON_SIZE, ICON_SIZE, ICON_SIZE);
        queue.method_73483(matrices, LAYER, InvisibleFenceMarkerRenderer::drawIcon);
        matrices.method_22909();
    }

    // A unit quad facing +Z, centered on the origin — rotated to face the camera by the
    // matrix stack above.
    private static void drawIcon(class_4587.class_4665 entry, class_4588 vc) {
        vertex(entry, vc, -0.5f, -0.5f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f);
        vertex(entry, vc,  0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f);
        vertex(entry, vc,  0.5f,  0.5f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f);
        vertex(entry, vc, -0.5f,  0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f);
        // Back face, so the icon also reads from behind.
        vertex(entry, vc, -0.5f,  0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f);
        vertex(entry, vc,  0.5f,  0.5f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, -1.0f);
        vertex(entry, vc,  0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, -1.0f);
        vertex(entry, vc, -0.5f, -0.5f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, -1.0f);
    }

    private static void vertex(class_4587.class_4665 entry, class_4588 vc, float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // Full-bright light keeps the marker visible in dark areas.
        vc.method_56824(entry, x, y, z)
            .method_1336(255, 255, 255, 255)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(entry, nx, ny, nz);
    }
}
