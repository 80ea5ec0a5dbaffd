/*
 * Builds and draws a translucent textured cube for each checkpoint block entity. Each frame,
 * method_74331 reads the block state, turns its MODE property into a texture and records whether
 * the local player holds a checkpoint item or the wrench, all into a CheckpointGhostRenderState
 * made by method_74335. method_3569 then skips states marked invisible and submits drawCube, which
 * emits six quads through face and vertex, every vertex carrying the GHOST_ALPHA alpha.
 */
package dead.biathlonity.client.render;

import dead.biathlonity.block.BiathlonCheckpointBlock;
import dead.biathlonity.block.BiathlonCheckpointBlockEntity;
import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1047;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_827;

/** Renders the checkpoint block as a translucent, full-block "ghost" showing its mode texture whenever
 *  the local player is holding the checkpoint block item or the wrench (in either hand). */
@Environment(EnvType.CLIENT)
public class CheckpointGhostRenderer implements class_827<BiathlonCheckpointBlockEntity, CheckpointGhostRenderState> {
    /** ~50% opacity so the ghost reads as a preview rather than a real, solid block in the world. */
    private static final int GHOST_ALPHA = 128;

    public CheckpointGhostRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public CheckpointGhostRenderState method_74335() {
        return new CheckpointGhostRenderState();
    }

    @Override
    public void method_74331(BiathlonCheckpointBlockEntity entity, CheckpointGhostRenderState state, float tickProgress, class_243 cameraPos, class_11683.class_11792 crumbling) {
        // Lets the interface's default fill the base state fields before the checkpoint-specific
        // fields are set below.
        class_827.super.method_74331(entity, state, tickProgress, cameraPos, crumbling);
        // Prefers the live state at the entity's position in its world; when the entity has no
        // world, its own cached block state is used instead.
        class_2680 blockState = entity.method_10997() != null
            ? entity.method_10997().method_8320(entity.method_11016()) : entity.method_11010();
        // If the position holds some other block, only visible is reset; mode and texture keep
        // their previous values, which method_3569 ignores because it returns early.
        if (!(blockState.method_26204() instanceof BiathlonCheckpointBlock)) {
            state.visible = false;
            return;
        }
        state.mode = blockState.method_11654(BiathlonCheckpointBlock.MODE);
        // Texture follows mode; for example LEG1 becomes "legfirst" and so
        // biathlonity:textures/block/legfirst.png.
        state.texture = textureFor(state.mode);
        state.visible = isVisibleForLocalPlayer();
    }

    /**
     * Maps each mode to a file name under biathlonity's textures/block folder; a mode with no case
     * yields null, and then the same class_1047.method_4539 default the render state starts with
     * is returned, so the result is never null.
     */
    private static class_2960 textureFor(CheckpointMode mode) {
        String file = switch (mode) {
            case START -> "start";
            case LEG1 -> "legfirst";
            case LEG2 -> "legsecond";
            case BEFORE_SHOOTING -> "beforeshooting";
            case AFTER_SHOOTING -> "aftershooting";
            case FINISH -> "finish";
            case PREVIEW -> "preview";
            case HANDOVER -> "handover";
            case PENALTY_ENTER -> "penaltyenter";
            case PENALTY_OUT -> "penaltyout";
            case LEAVE_SHOOTING -> "leaveshooting";
            default -> null;
        };
        return file == null ? class_1047.method_4539()
            : class_2960.method_60655("biathlonity", "textures/block/" + file + ".png");
    }

    /**
     * The ghost is hidden when there is no client player or the player fails the method_68878
     * check; otherwise both hand stacks are tested.
     */
    private static boolean isVisibleForLocalPlayer() {
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null || !player.method_68878()) {
            return false;
        }
        return isHolding(player.method_6047()) || isHolding(player.method_6079());
    }

    private static boolean isHolding(class_1799 stack) {
        // A stack counts if it is the checkpoint block's item form or the wrench, so either one
        // shows every checkpoint ghost.
        return stack.method_31574(ModBlocks.CHECKPOINT.method_8389()) || stack.method_31574(ModItems.WRENCH);
    }

    @Override
    public void method_3569(CheckpointGhostRenderState state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        // The visible flag is the only gate; texture needs no null check because textureFor always
        // returns an identifier.
        if (!state.visible) {
            return;
        }
        // A slightly-inset 1×1×1 cube in block-relative coordinates, so it doesn't z-fight the block's faces.
        queue.method_73483(matrices, class_12249.method_76000(state.texture),
            (entry, vc) -> drawCube(entry, vc, 0.001F, 0.999F));
    }

    /**
     * lo and hi are the cube's corner coordinates inside the block; with 0.001 and 0.999 every
     * face lies 0.001 inside the block bounds. Each face call passes four corners in winding order
     * followed by that face's outward unit normal.
     */
    private static void drawCube(class_4587.class_4665 entry, class_4588 vc, float lo, float hi) {
        // +Y (top)
        face(entry, vc, lo, hi, lo,  lo, hi, hi,  hi, hi, hi,  hi, hi, lo,  0f, 1f, 0f);
        // -Y (bottom)
        face(entry, vc, lo, lo, hi,  lo, lo, lo,  hi, lo, lo,  hi, lo, hi,  0f, -1f, 0f);
        // -Z (north)
        face(entry, vc, hi, lo, lo,  lo, lo, lo,  lo, hi, lo,  hi, hi, lo,  0f, 0f, -1f);
        // +Z (south)
        face(entry, vc, lo, lo, hi,  hi, lo, hi,  hi, hi, hi,  lo, hi, hi,  0f, 0f, 1f);
        // -X (west)
        face(entry, vc, lo, lo, lo,  lo, lo, hi,  lo, hi, hi,  lo, hi, lo,  -1f, 0f, 0f);
        // +X (east)
        face(entry, vc, hi, lo, hi,  hi, lo, lo,  hi, hi, lo,  hi, hi, hi,  1f, 0f, 0f);
    }

    // Emits a single quad (4 vertices) in the given winding order with the given outward normal.
    private static void face(class_4587.class_4665 entry, class_4588 vc, float ax, float ay, float az,
                             float bx, float by, float bz, float cx, float cy, float cz,
                             float dx, float dy, float dz, float nx, float ny, float nz) {
        // Corners get UVs (0,1), (1,1), (1,0), (0,0) in order, so the whole texture is stretched
        // once over each face.
        vertex(entry, vc, ax, ay, az, 0f, 1f, nx, ny, nz);
        vertex(entry, vc, bx, by, bz, 1f, 1f, nx, ny, nz);
        vertex(entry, vc, cx, cy, cz, 1f, 0f, nx, ny, nz);
        vertex(entry, vc, dx, dy, dz, 0f, 0f, nx, ny, nz);
    }

    /**
     * White vertex colour leaves the texture's colours unchanged, while alpha 128 of 255 gives the
     * half-transparent look; light is a constant value rather than the world light at the block,
     * and the normal is transformed by the entry's matrix.
     */
    private static void vertex(class_4587.class_4665 entry, class_4588 vc, float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        vc.method_56824(entry, x, y, z)
            .method_1336(255, 255, 255, GHOST_ALPHA)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(entry, nx, ny, nz);
    }
}
