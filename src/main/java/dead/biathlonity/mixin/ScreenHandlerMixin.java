/*
 * Cancels class_1703's method_7593 at its head whenever the given class_1657 has PlayerData in
 * biathlon mode. None of its own handling then runs for such players, whatever slot index, button
 * or class_1713 action is passed.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1703.class)
public class ScreenHandlerMixin {
    @Inject(method = "method_7593", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockSlotClicks(int slotIndex, int button, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        // A null player skips the lookup and leaves the call to the normal code.
        if (player == null) {
            return;
        }
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }
}
