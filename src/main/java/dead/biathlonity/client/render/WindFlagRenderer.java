/*
 * Draws the wind flag model for each wind flag block entity. method_74331 turns the block's facing
 * into a yaw and computes the flag roll from the client wind value; method_3569 writes that roll
 * onto the flag part, places and turns the stack, and submits the whole model with the state's
 * light. All blocks share one root part, so the flag's roll is rewritten from each state on every
 * draw.
 */
package dead.biathlonity.client.render;

import dead.biathlonity.block.BiathlonWindFlagBlock;
import dead.biathlonity.block.BiathlonWindFlagBlockEntity;
import dead.biathlonity.client.state.WindClientState;
import dead.biathlonity.config.BiathlonBalance;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5614;
import net.minecraft.class_630;
import net.minecraft.class_827;

import org.joml.Quaternionf;

/** Draws the wind-flag model from {@link WindFlagModel}, turned to the block's facing. The "flag" part
 *  is rolled according to {@link WindClientState#rawValue()}, clamped to a fixed range. */
@Environment(EnvType.CLIENT)
public class WindFlagRenderer implements class_827<BiathlonWindFlagBlockEntity, WindFlagRenderState> {
    private static final class_2960 TEXTURE = class_2960.method_60655("biathlonity", "textures/block/wind_flag.png");
    private static final class_1921 LAYER = class_12249.method_75990(TEXTURE);
    private final class_630 root;
    private static final double MODEL_Z_CENTER = 0.171875;

    public WindFlagRenderer(class_5614.class_5615 ctx) {
        this.root = WindFlagModel.create();
    }

    @Override
    public WindFlagRenderState method_74335() {
        return new WindFlagRenderState();
    }

    public boolean method_3563() {
        return true;
    }

    @Override
    public void method_74331(BiathlonWindFlagBlockEntity entity, WindFlagRenderState state, float tickProgress, class_243 cameraPos, class_11683.class_11792 crumbling) {
        class_827.super.method_74331(entity, state, tickProgress, cameraPos, crumbling);
        // The yaw only changes when the captured block state is a wind flag; otherwise it keeps
        // whatever value this state object already held, though the roll is still computed.
        if (state.field_62674 != null && state.field_62674.method_26204() instanceof BiathlonWindFlagBlock) {
            state.yawDegrees = WindFlagRenderer.yawFor(state.field_62674.method_11654(BiathlonWindFlagBlock.field_11177));
        }
        // Roll against the wind value, clamped to ±4 radians.
        state.flagRoll = (float)class_3532.method_15350(-WindClientState.rawValue() / BiathlonBalance.WIND_FLAG_TILT_DIVISOR,
                -BiathlonBalance.WIND_FLAG_MAX_ROLL, BiathlonBalance.WIND_FLAG_MAX_ROLL);
    }

    @Override
    public void method_3569(WindFlagRenderState state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        // The same block check as in method_74331; without a wind flag state nothing is drawn.
        if (state.field_62674 == null || !(state.field_62674.method_26204() instanceof BiathlonWindFlagBlock)) {
            return;
        }
        // Lift onto the block centre, turn to the facing, shift by MODEL_Z_CENTER and flip Y for the model space.
        class_630 flag = this.root.method_32086(WindFlagModel.STAND).method_32086(WindFlagModel.FLAG);
        // Rolling only the flag part keeps the stand upright while the flag and its rope children
        // turn together.
        flag.field_3674 = state.flagRoll;
        matrices.method_22903();
        // The 1.5-block lift pairs with the stand's pivot at y 24 in WindFlagModel; after the Y
        // flip below, model y counts downward from this point.
        matrices.method_22904(0.5, 1.5, 0.5);
        matrices.method_22907(new Quaternionf().rotationY((float)Math.toRadians(state.yawDegrees)));
        // This shift comes after the facing rotation, so it moves along the turned axis and
        // follows the block's facing.
        matrices.method_22904(0.0, 0.0, MODEL_Z_CENTER);
        matrices.method_22905(1.0f, -1.0f, 1.0f);
        queue.method_73491(this.root, matrices, LAYER, state.field_62676, class_4608.field_21444, null);
        matrices.method_22909();
    }

    /**
     * Maps facing to yaw, for example field_11034 to 90 degrees; any facing other than the three
     * listed, vertical ones included, gives 270.
     */
    private static float yawFor(class_2350 facing) {
        return switch (facing) {
            case field_11035 -> 0.0f;
            case field_11034 -> 90.0f;
            case field_11043 -> 180.0f;
            default -> 270.0f;
        };
    }
}
