package dead.biathlonity.block;

import dead.biathlonity.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/** Holds no data; it is there so the checkpoint ghost renderer has something to draw from. */
public class BiathlonCheckpointBlockEntity extends class_2586 {
    /**
     * It has no fields, so nothing is saved with it; the mode lives in the block state.
     */
    public BiathlonCheckpointBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.CHECKPOINT, pos, state);
    }
}
