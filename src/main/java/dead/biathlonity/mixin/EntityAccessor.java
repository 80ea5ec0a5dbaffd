package dead.biathlonity.mixin;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Gives direct write access to the entity's standing eye height.
 */
@Mixin(class_1297.class)
public interface EntityAccessor {
    /**
     * Writes the standing eye height field directly, with no recalculation of dimensions.
     */
    @Accessor("field_18066")
    void setStandingEyeHeight(float value);
}
