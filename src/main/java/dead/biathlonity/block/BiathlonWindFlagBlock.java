package dead.biathlonity.block;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_4970;

/**
 * A wind flag. The block is not drawn itself: its block entity's renderer draws the stand and
 * the flag, turned to FACING and rolled by the wind.
 */
public class BiathlonWindFlagBlock extends class_2383 implements class_2343 {
    public BiathlonWindFlagBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only FACING is stored; the flag's roll comes from the wind, not from the block state.
        builder.method_11667(field_11177);
    }

    /** Turned towards the player who places it. */
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BiathlonWindFlagBlockEntity(pos, state);
    }
}
