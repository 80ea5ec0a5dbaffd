/*
 * Forces class_1297's method_5851 to return false for any entity whose method_5667 value
 * RelayGlowState reports as hidden, while all other entities run the method as usual.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.client.state.RelayGlowState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public class RelayGlowMixin {
    @Inject(method = "method_5851", at = @At("HEAD"), cancellable = true)
    private void biathlonity$hideRelayGlow(CallbackInfoReturnable<Boolean> cir) {
        // Because this check sits at HEAD, the normal result is never computed for hidden ids.
        if (RelayGlowState.isHidden(((class_1297) (Object) this).method_5667())) {
            cir.setReturnValue(false);
        }
    }
}
