/*
 * Changes four class_1657 behaviours for players whose PlayerData is in biathlon mode. It forces a
 * pose and the method_5796 flag during method_7318, and after each method_5773 it updates speed
 * through BiathlonAttributes. method_5679 returns true for damage credited to a class_1309 unless
 * the source has the field_42242 tag. method_7324 is cancelled, and RelayManager gets the target
 * first. Each hook looks up PlayerData on its own and does nothing when the data is null or the
 * mode is off.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.item.SkiPoleItem;
import dead.biathlonity.relay.RelayManager;
import dead.biathlonity.server.BiathlonAttributes;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_4050;
import net.minecraft.class_8103;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin extends class_1309 {

    /**
     * This constructor is needed only so the class compiles as a subclass of class_1309, since a
     * mixin is merged into its target and never built itself.
     */
    protected PlayerEntityMixin(class_1299<? extends class_1309> entityType, class_1937 world) {
        super(entityType, world);
    }

    @Inject(method = "method_7318", at = @At("HEAD"), cancellable = true)
    private void biathlonity$handlePoseAndEyeHeight(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) {
            return;
        }

        // Prone and stand states force their pose and skip the vanilla pose update
        if (data.isProne()) {
            this.method_18380(class_4050.field_18079);
            this.method_5796(true);
            ci.cancel();
        } else if (data.isStand()) {
            this.method_18380(class_4050.field_18076);
            this.method_5796(false);
            ci.cancel();
        } else if (!this.method_5799()) {
            this.method_5796(false);
        }
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void biathlonity$handleSpeedTick(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        // Speed is updated only when method_8608 on the object from method_73183 is false, the
        // same test that blockBiathlonAttack uses before calling RelayManager.
        if (player.method_73183().method_8608() || data == null || !data.isBiathlonMode()) {
            return;
        }
        boolean hasInMainHand = player.method_6047().method_7909() instanceof SkiPoleItem;
        boolean hasInOffHand = player.method_6079().method_7909() instanceof SkiPoleItem;
        // True only when both hands hold a ski pole.
        boolean hasSticks = hasInMainHand && hasInOffHand;

        // This runs on every qualifying tick, so a pole in the main hand alone still passes
        // hasSticks as false.
        BiathlonAttributes.updateBiathlonPlayerSpeed(player, hasSticks);
    }

    @Inject(method = "method_5679", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockCombatDamage(class_3218 world, class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        // Sources tagged field_42242, and sources whose method_5529 is not a class_1309, fall
        // through to the normal method, so only damage credited to a class_1309 is swallowed.
        if (source == null || source.method_48789(class_8103.field_42242)) {
            return;
        }
        if (!(source.method_5529() instanceof class_1309)) {
            return;
        }
        class_1657 player = (class_1657) (Object) this;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data != null && data.isBiathlonMode()) {
            // setReturnValue cancels the target, so its own body never runs for these sources and
            // callers see true.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_7324", at = @At("HEAD"), cancellable = true)
    private void biathlonity$blockBiathlonAttack(class_1297 target, CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data != null && data.isBiathlonMode()) {
            // The handover runs only where method_8608 is false, but the cancel applies on both
            // sides, so the normal method_7324 body never runs for a biathlon player.
            if (!player.method_73183().method_8608()) {
                RelayManager.tryHandoverClick(player, target);
            }
            ci.cancel();
        }
    }
}
