/*
 * Refuses every class_1934 value except field_9216 for a class_3222 whose PlayerData is in
 * biathlon mode. method_7336 then returns false without running, and the player is sent the
 * message.biathlonity.mode.gamemode_locked text styled with class_124.field_1061.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin {
    @Inject(method = "method_7336", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockGameModeChange(class_1934 gameMode, CallbackInfoReturnable<Boolean> cir) {
        // field_9216 returns before the lookup, so it always goes through the normal method, even
        // in biathlon mode.
        if (gameMode == class_1934.field_9216) {
            return;
        }
        class_3222 player = (class_3222) (Object) this;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data != null && data.isBiathlonMode()) {
            player.method_7353(class_2561.method_43471("message.biathlonity.mode.gamemode_locked")
                    .method_27692(class_124.field_1061), true);
            // Setting the return value also cancels the target, so nothing that method_7336 would
            // change gets changed.
            cir.setReturnValue(false);
        }
    }
}
