/*
 * Multiplies the field of view returned for the client's own player while that player holds a
 * rifle and is aiming it. The hook runs at the method's return and takes the value the original
 * computed. It blends a factor between 1.0 and BiathlonBalance.ZOOM_FOV_FACTOR using the smoothed
 * aim progress from RifleAimHandler, then scales that value by the factor.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.client.aim.RifleAimHandler;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.item.RifleItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Narrows the local player's FOV while aiming a rifle.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public class AbstractClientPlayerEntityMixin {

    @Inject(method = "method_3118", at = @At("RETURN"), cancellable = true)
    private void biathlonity$applyRifleZoom(CallbackInfoReturnable<Float> cir) {
        class_742 player = (class_742) (Object) this;
        class_310 client = class_310.method_1551();
        // Other players rendered on this client keep their unmodified value.
        if (player != client.field_1724) return;
        if (!(player.method_6047().method_7909() instanceof RifleItem)) return;

        float tickDelta = client.method_61966().method_60637(false);
        float aimProgress = RifleAimHandler.getSmoothProgress(tickDelta);
        // At progress 0 the rifle is fully lowered, so the vanilla value is kept.
        if (aimProgress <= 0) return;
        float currentFov = cir.getReturnValue();
        // The factor is 1.0 at progress 0 and ZOOM_FOV_FACTOR at progress 1; with a factor of 0.5
        // and progress 0.5 a linear blend gives 0.75, so 70 becomes 52.5.
        float zoomFactor = class_3532.method_16439(aimProgress, 1.0f, BiathlonBalance.ZOOM_FOV_FACTOR);
        cir.setReturnValue(currentFov * zoomFactor);
    }
}
