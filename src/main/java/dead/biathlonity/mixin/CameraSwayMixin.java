/*
 * Calls SwayHandler.applyFrame at the head of a client renderer method, so it runs once per
 * rendered frame before the rest of that method. It passes the client instance and the frame's
 * tick delta, read from the tick counter argument.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.client.aim.SwayHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies camera sway at the start of each rendered frame.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class CameraSwayMixin {

    @Inject(method = "method_3192", at = @At("HEAD"))
    private void biathlonity$applySway(class_9779 tickCounter, boolean renderLevel, CallbackInfo ci) {
        SwayHandler.applyFrame(class_310.method_1551(), tickCounter.method_60637(false));
    }
}
