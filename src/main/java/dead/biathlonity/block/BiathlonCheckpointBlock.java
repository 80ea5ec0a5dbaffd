package dead.biathlonity.block;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_4970;

/**
 * A walk-through timing checkpoint. The block itself is not drawn; its block entity's renderer
 * shows a ghost of the mode to creative players holding the checkpoint or the wrench.
 */
public class BiathlonCheckpointBlock extends class_2248 implements class_2343 {
    /**
     * MODE holds the role; TrackEditor sets it across a whole chain of touching checkpoints.
     */
    public static final class_2754<CheckpointMode> MODE = class_2754.method_11850("mode", CheckpointMode.class);

    public BiathlonCheckpointBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(MODE);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BiathlonCheckpointBlockEntity(pos, state);
    }
}
