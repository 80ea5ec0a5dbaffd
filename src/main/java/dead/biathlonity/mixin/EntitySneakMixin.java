/*
 * Makes the sneaking query return false for players in biathlon mode while they are standing or
 * prone. Every other case falls through to the vanilla result.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports the player as not sneaking while standing or prone in biathlon mode.
 */
@Mixin(class_1297.class)
public class EntitySneakMixin {

    @Inject(method = "method_5715", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockSneakInStance(CallbackInfoReturnable<Boolean> cir) {
        if (!((Object) this instanceof class_1657 player)) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        // Zoom alone does not count here; only the two stance states do, matching the movement
        // limits in BiathlonMovementMixin.
        if (data.isProne() || data.isStand()) {
            cir.setReturnValue(false);
        }
    }
}
