/*
 * Routes hand, equipment-slot and offhand queries for players in biathlon mode to PlayerData's
 * biathlon stacks, so vanilla code that reads held items sees those stacks. Outside a stance, the
 * main hand is slot 2 and the offhand is slot 0. When standing or prone, the main hand is slot 1
 * and the offhand is empty. The same mode check also clamps the damage argument so health never
 * falls below 1, and returns zero lean unless the player is prone. With no data or with the mode
 * off, every hook returns the vanilla result.
 */
package dead.biathlonity.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_8103;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Maps hand and equipment lookups to the biathlon slots, limits damage and
 * suppresses the leaning animation in biathlon mode.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    @Inject(method = "method_5998", at = @At("HEAD"), cancellable = true)
    private void biathlonity$getStackInHand(class_1268 hand, CallbackInfoReturnable<class_1799> cir) {
        if (!((Object) this instanceof class_1657 player)) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        // This branch returns the same stacks as the dedicated offhand hook below, so both lookups
        // agree.
        if (hand == class_1268.field_5810) {
            if (data.isProne() || data.isStand()) {
                cir.setReturnValue(class_1799.field_8037);
            } else {
                cir.setReturnValue(data.getBiathlonStack(0));
            }
        } else {
            // Every other hand value lands here and gets the main-hand choice.
            if (!data.isProne() && !data.isStand()) {
                cir.setReturnValue(data.getBiathlonStack(2));
            } else {
                cir.setReturnValue(data.getBiathlonStack(1));
            }
        }
    }

    /**
     * Must agree with the hand lookup: mainhand follows the same slot 2 or 1 choice, offhand
     * returns slot 0 outside a stance and an empty stack in one; other slots are never overridden.
     */
    @Inject(method = "method_6118", at = @At("HEAD"), cancellable = true)
    private void biathlonity$getEquippedStack(class_1304 slot, CallbackInfoReturnable<class_1799> cir) {
        if (!((Object) this instanceof class_1657 player)) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        // Slots matched by neither branch keep their vanilla stacks.
        if (slot == class_1304.field_6173) {
            if (!data.isProne() && !data.isStand()) {
                cir.setReturnValue(data.getBiathlonStack(2));
            } else {
                cir.setReturnValue(data.getBiathlonStack(1));
            }
        } else if (slot == class_1304.field_6171) {
            if (!data.isProne() && !data.isStand()) {
                cir.setReturnValue(data.getBiathlonStack(0));
            } else {
                cir.setReturnValue(class_1799.field_8037);
            }
        }
    }

    @Inject(method = "method_6079", at = @At("HEAD"), cancellable = true)
    private void biathlonity$getOffHandStack(CallbackInfoReturnable<class_1799> cir) {
        if (!((Object) this instanceof class_1657 player)) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        // In a stance the offhand reads as empty even if slot 0 holds an item.
        if (data.isProne() || data.isStand()) {
            cir.setReturnValue(class_1799.field_8037);
        } else {
            cir.setReturnValue(data.getBiathlonStack(0));
        }
    }

    // In biathlon mode, damage is clamped so the player keeps at least 1 health.
    @ModifyVariable(method = "method_64397",
                    at = @At(value = "HEAD"),
                    argsOnly = true)
    private float biathlonity$limitBiathlonDamage(float amount, @Local(argsOnly = true) class_1282 source) {
        // Damage carrying this tag is passed through unchanged
        if (source != null && source.method_48789(class_8103.field_42242)) return amount;

        // The player check comes after the tag check, so tagged damage bypasses the clamp for
        // every entity.
        if (!((Object) this instanceof class_1657 player)) return amount;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return amount;
        // With 6 health and 10 damage, maxAllowed is 5, so 5 is applied and 1 health remains; 3
        // damage is under the cap and is applied unchanged.
        float currentHealth = player.method_6032();
        float maxAllowed = currentHealth - 1.0F;
        // At 1 health or less, maxAllowed is zero or negative, so no damage is passed on; without
        // this guard, Math.min would return a negative amount.
        if (maxAllowed <= 0.0F) return 0.0F;
        return Math.min(amount, maxAllowed);
    }

    // Removes the leaning animation in biathlon mode unless the player is prone.
    @Inject(method = "method_6024", at = @At("HEAD"), cancellable = true)
    private void biathlonity$cancelLeaningAnimation(float tickDelta, CallbackInfoReturnable<Float> cir) {
        if (!((Object)this instanceof class_1657 player)) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data == null || !data.isBiathlonMode()) return;
        // When prone, the hook does not set a value and the vanilla lean is used.
        if (!data.isProne()) cir.setReturnValue(0.0f);
    }
}
