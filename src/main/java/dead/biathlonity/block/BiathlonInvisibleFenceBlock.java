package dead.biathlonity.block;

import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2354;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/**
 * A fence that blocks like a fence but is not drawn, like a barrier. Its block entity's renderer
 * shows a barrier icon to creative players holding the fence item.
 */
public class BiathlonInvisibleFenceBlock extends class_2354 implements class_2343 {
    /**
     * The settings are passed on unchanged, so blocking and connections follow the fence type it
     * extends.
     */
    public BiathlonInvisibleFenceBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BiathlonInvisibleFenceBlockEntity(pos, state);
    }
}
