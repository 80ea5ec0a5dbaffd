/*
 * Limits jumping and horizontal movement for players whose PlayerData has biathlon mode on. A head
 * hook cancels one method entirely while the player is standing, prone or zoomed. A tail hook runs
 * after the second method has finished and, in stand or prone only, scales the velocity it left
 * behind.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restricts jumping and horizontal movement while in a shooting stance in biathlon mode.
 */
@Mixin(class_1309.class)
public class BiathlonMovementMixin {

    @Inject(method = "method_6043", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockJump(CallbackInfo ci) {
        // Non-player living entities are never affected; the pattern binds the player for the
        // lookups below.
        if (!((Object) this instanceof class_1657 player)) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        if (data.isStand() || data.isProne() || data.isInZoom()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_6007", at = @At("TAIL"))
    private void biathlonity$limitMovement(CallbackInfo ci) {
        if (!((Object) this instanceof class_1657 player)) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        // Zoom alone blocks jumping above but does not damp movement here.
        if (!data.isStand() && !data.isProne()) return;
        double factor = BiathlonBalance.SWAY_MICRO_MOVEMENT_FACTOR;
        // Only the x and z components are scaled, so falling speed is untouched; with a factor of
        // 0.1, an x velocity of 0.3 becomes 0.03 on every tick.
        player.method_18800(
                player.method_18798().field_1352 * factor,
                player.method_18798().field_1351,
                player.method_18798().field_1350 * factor);
        player.field_64356 = true;
    }
}
