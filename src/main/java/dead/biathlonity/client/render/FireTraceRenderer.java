/*
 * Renders each fire trace entity as one small textured square. method_62354 copies the entity's
 * yaw and pitch into the state after the base fields are filled; method_3936 turns them into a
 * look vector, rotates the stack so the square's +Z normal points along it, and emits four
 * vertices lit with the state's light value.
 */
package dead.biathlonity.client.render;

import dead.biathlonity.entity.FireTraceEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import org.joml.Quaternionf;

/** Draws a small sprite from {@code firetrace.png}, oriented along the entity's yaw/pitch direction. */
@Environment(EnvType.CLIENT)
public class FireTraceRenderer extends class_897<FireTraceEntity, FireTraceRenderState> {
    private static final class_2960 TEXTURE = class_2960.method_60655("biathlonity", "textures/entity/firetrace.png");
    private static final class_1921 LAYER = class_12249.method_76000(TEXTURE);
    /**
     * Half of the square's side, so the sprite is 0.125 blocks across.
     */
    private static final float HALF_SIZE = 0.0625F;
    /**
     * Only the first quarter of the texture in each direction is sampled, u and v running from 0
     * to 0.25.
     */
    private static final float UV_MAX = 0.25F;

    public FireTraceRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public FireTraceRenderState method_55269() {
        return new FireTraceRenderState();
    }

    @Override
    public void method_62354(FireTraceEntity entity, FireTraceRenderState state, float tickDelta) {
        // The base call fills the shared fields, including field_61820, which the draw step passes
        // as each vertex's light.
        super.method_62354(entity, state, tickDelta);
        state.yaw = entity.method_36454();
        state.pitch = entity.method_36455();
    }

    @Override
    public void method_3936(FireTraceRenderState state, class_4587 matrices, class_11659 queue, class_12075 cam) {
        // A quad lying on the XY plane (+Z normal), rotated so its normal points along the entity's facing.
        class_243 look = class_243.method_1030(state.pitch, state.yaw);
        // Push and pop bracket the rotation so it does not carry over to later draws on the same
        // stack.
        matrices.method_22903();
        // rotationTo gives the rotation taking +Z onto the look vector, so the square faces along
        // the entity's direction.
        matrices.method_22907(new Quaternionf().rotationTo(0f, 0f, 1f, (float) look.field_1352, (float) look.field_1351, (float) look.field_1350));
        queue.method_73483(matrices, LAYER, (entry, vc) -> {
            // Corner (-,-) takes v at UV_MAX and corner (-,+) takes v 0, so the texture's top
            // lands at the square's +Y edge.
            vertex(entry, vc, state.field_61820, -HALF_SIZE,  -HALF_SIZE, 0f, UV_MAX);
            vertex(entry, vc, state.field_61820,  HALF_SIZE,  -HALF_SIZE, UV_MAX, UV_MAX);
            vertex(entry, vc, state.field_61820,  HALF_SIZE,   HALF_SIZE, UV_MAX, 0f);
            vertex(entry, vc, state.field_61820, -HALF_SIZE,   HALF_SIZE, 0f, 0f);
        });
        matrices.method_22909();
    }

    private static void vertex(class_4587.class_4665 entry, class_4588 vc, int light, float x, float y, float u, float v) {
        vc.method_56824(entry, x, y, 0f)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(entry, 0f, 0f, 1f);
    }
}
