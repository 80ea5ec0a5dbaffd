/*
 * Cancels class_312's method_1598, which receives a window handle and horizontal and vertical
 * values, whenever the local player's PlayerData is in biathlon mode and client.field_1755 is
 * null.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MouseMixin {
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockHotbarScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // A missing player or a non-null field_1755 leaves the event to the normal code, so
        // blocking happens only when field_1755 is null.
        if (client.field_1724 == null || client.field_1755 != null) {
            return;
        }
        PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }
}
