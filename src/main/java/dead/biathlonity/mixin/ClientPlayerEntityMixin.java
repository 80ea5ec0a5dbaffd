/*
 * Forces a boolean-returning player method, which drops items according to the class comment, to
 * return false before any vanilla logic runs. This happens whenever the player's PlayerData has
 * biathlon mode on. With no data or with the mode off, the original runs unchanged.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents dropping items in biathlon mode.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class ClientPlayerEntityMixin {

    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockDrop(boolean entireStack, CallbackInfoReturnable<Boolean> cir) {
        class_746 player = (class_746) (Object) this;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        // Setting a return value on a cancellable callback also cancels the original body, so the
        // entireStack argument is ignored.
        cir.setReturnValue(false);
    }
}
