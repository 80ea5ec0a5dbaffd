/*
 * Cancels the entity push method before it runs when either the pushed entity or the pusher is a
 * player in biathlon mode. Pairs of non-players, and players without data or with the mode off,
 * keep vanilla pushing. Unlike MinecartPushMixin, this hook applies on both client and server.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Disables entity pushing when either side is a player in biathlon mode.
 */
@Mixin(class_1297.class)
public class EntityPushMixin {

    @Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockPush(class_1297 pusher, CallbackInfo ci) {
        class_1297 self = (class_1297) (Object) this;
        if (isBiathlonPlayer(self) || isBiathlonPlayer(pusher)) {
            ci.cancel();
        }
    }

    @Unique
    private static boolean isBiathlonPlayer(class_1297 entity) {
        if (!(entity instanceof class_1657 player)) return false;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        return data != null && data.isBiathlonMode();
    }
}
