/*
 * Hooks three class_3244 handlers that cancel when the shadowed field_14140 player's PlayerData is
 * in biathlon mode. method_12066 is blocked only for three class_2847 action values, while
 * method_65085 and method_12084 are blocked for every packet. With null data or the mode off, each
 * handler runs unchanged.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_10370;
import net.minecraft.class_10371;
import net.minecraft.class_2846;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class ServerPlayNetworkHandlerMixin {
    @Shadow
    public class_3222 field_14140;

    @Inject(method = "method_12066", at = @At("HEAD"), cancellable = true)
    private void biathlonity$cancelInventoryActionsInBiathlon(class_2846 packet, CallbackInfo ci) {
        class_2846.class_2847 action = packet.method_12363();
        // Any action other than field_12969, field_12975 or field_12970 returns before the
        // PlayerData lookup, so those packets are handled normally even in biathlon mode.
        if (action != class_2846.class_2847.field_12969
                && action != class_2846.class_2847.field_12975
                && action != class_2846.class_2847.field_12970) {
            return;
        }
        PlayerData data = PlayerDataHandler.getPlayerData(this.field_14140);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_65085", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockPickBlock(class_10370 packet, CallbackInfo ci) {
        PlayerData data = PlayerDataHandler.getPlayerData(this.field_14140);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_12084", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockPickEntity(class_10371 packet, CallbackInfo ci) {
        PlayerData data = PlayerDataHandler.getPlayerData(this.field_14140);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }
}
