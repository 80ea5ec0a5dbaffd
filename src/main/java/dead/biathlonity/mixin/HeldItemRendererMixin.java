/*
 * Adjusts first-person rifle rendering through two hooks. The first runs immediately before the
 * renderer's item draw call. It pushes RifleAimHandler's aim transform onto the same matrix stack,
 * using the smoothed progress that also drives the FOV and crosshair hooks. Because this happens
 * before the draw, the transform moves the rifle that is drawn next. The second hook
 * short-circuits the equip-animation check when both the old and new stacks are rifles.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.client.aim.RifleAimHandler;
import dead.biathlonity.item.RifleItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the aiming transform to a first-person rifle in the main hand.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public class HeldItemRendererMixin {

    @Inject(method = "method_3228",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V"))
    private void biathlonity$applyRifleAim(class_742 player, float tickDelta, float pitch, class_1268 hand,
                                            float swingProgress, class_1799 item, float equipProgress,
                                            class_4587 matrices, class_11659 renderQueue, int light, CallbackInfo ci) {
        // Any hand other than this one returns here, so the transform is applied only to the hand
        // named in the class comment.
        if (hand != class_1268.field_5808) return;
        if (!(item.method_7909() instanceof RifleItem)) return;

        // At progress 0 the matrix stack is left exactly as vanilla built it.
        float progress = RifleAimHandler.getSmoothProgress(tickDelta);
        if (progress > 0) {
            RifleAimHandler.applyAimTransform(matrices, progress);
        }
    }

    /**
     * Skips the equip animation when switching from one rifle stack to another.
     */
    @Inject(method = "method_65910", at = @At("HEAD"), cancellable = true)
    private void biathlonity$skipRifleSwapAnimation(class_1799 from, class_1799 to, CallbackInfoReturnable<Boolean> cir) {
        // Both stacks must be rifles; a swap from a rifle to any other item keeps the vanilla
        // result. Setting the return value also cancels the original check.
        if (from.method_7909() instanceof RifleItem && to.method_7909() instanceof RifleItem) {
            cir.setReturnValue(true);
        }
    }
}
