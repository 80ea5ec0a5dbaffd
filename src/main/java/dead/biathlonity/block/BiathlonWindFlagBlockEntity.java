package dead.biathlonity.block;

import dead.biathlonity.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/** Holds no data; the wind comes from the client's wind state, not from here. */
public class BiathlonWindFlagBlockEntity extends class_2586 {
    /**
     * It has no saved fields; every flag shows the same client-side wind.
     */
    public BiathlonWindFlagBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.WIND_FLAG, pos, state);
    }
}
