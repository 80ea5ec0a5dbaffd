/*
 * Cancels the minecart push method before it runs when either the minecart or the pusher is a
 * player in biathlon mode. It does this only when the minecart's world is not the client world, so
 * client-side minecart pushing still runs. The player test matches the one in EntityPushMixin;
 * this class keeps its own copy because @Unique helpers are private to the mixin that declares
 * them.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1688;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Disables minecart pushing on the server when either side is a player in biathlon mode.
 */
@Mixin(class_1688.class)
public class MinecartPushMixin {

    @Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockPush(class_1297 pusher, CallbackInfo ci) {
        class_1297 self = (class_1297) (Object) this;
        // Client side is left untouched
        if (self.method_73183().method_8608()) return;
        // Either side being a biathlon player is enough to cancel; pairs of non-players push
        // normally.
        if (isBiathlonPlayer(self) || isBiathlonPlayer(pusher)) {
            ci.cancel();
        }
    }

    /**
     * Returns false for non-players and for players without PlayerData.
     */
    @Unique
    private static boolean isBiathlonPlayer(class_1297 entity) {
        if (!(entity instanceof class_1657 player)) return false;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        return data != null && data.isBiathlonMode();
    }
}
