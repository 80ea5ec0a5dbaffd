/*
 * Intercepts stacks passed to class_1661's method_7394 for biathlon players. Only RIFLE_MAGAZINE
 * and EXTRA_AMMO stacks go to PlayerData.insertAmmo, and every other stack is refused. A failed
 * insert shows a rate-limited message, and after any insert attempt a class_3222 owner gets
 * BiathlonSync.syncBiathlonInventoryIfDirty. A second hook cancels method_61496 for any int slot
 * while biathlon mode is on.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.networking.BiathlonSync;
import dead.biathlonity.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1661.class)
public abstract class PlayerInventoryMixin {
    @Shadow
    @Final
    private class_1657 field_7546;

    /**
     * Because the map is static, one map keyed by the owner's method_5667 value is shared by every
     * class_1661 instance, and only sendFullMessage reads or writes it.
     */
    private static final Map<UUID, Long> LAST_FULL_MESSAGE = new HashMap<>();

    @Inject(method = "method_7394", at = @At("HEAD"), cancellable = true)
    private void biathlonity$routeAmmo(class_1799 stack, CallbackInfoReturnable<Boolean> cir) {
        if (field_7546 == null || stack.method_7960()) {
            return;
        }

        PlayerData data = PlayerDataHandler.getPlayerData(field_7546);
        if (data == null) {
            return;
        }

        boolean ammo = stack.method_31574(ModItems.RIFLE_MAGAZINE)
                || stack.method_31574(ModItems.EXTRA_AMMO);

        if (!data.isBiathlonMode()) {
            return;
        }

        // Where method_8608 is true, any stack is refused with false, so insertAmmo and the sync
        // only run where that check is false.
        if (field_7546.method_73183().method_8608()) {
            cir.setReturnValue(false);
            return;
        }

        if (!ammo) {
            cir.setReturnValue(false);
            return;
        }

        // When isExtraAmmoEnabled is off, EXTRA_AMMO is refused like any non-ammo stack, with no
        // full message and no sync.
        if (stack.method_31574(ModItems.EXTRA_AMMO) && !data.isExtraAmmoEnabled()) {
            cir.setReturnValue(false);
            return;
        }

        // On success the hook returns true without the normal insertion, so the stack never
        // reaches the ordinary slots, and the sync comes after insertAmmo so it sees whatever that
        // call changed.
        if (data.insertAmmo(stack)) {
            if (field_7546 instanceof class_3222 serverPlayer) {
                BiathlonSync.syncBiathlonInventoryIfDirty(serverPlayer, data);
            }
            cir.setReturnValue(true);
            return;
        }

        // A failed insert shows the message, syncs as well, and then refuses the stack with false.
        sendFullMessage();
        if (field_7546 instanceof class_3222 serverPlayer) {
            BiathlonSync.syncBiathlonInventoryIfDirty(serverPlayer, data);
        }
        cir.setReturnValue(false);
    }

    @Inject(method = "method_61496", at = @At("HEAD"), cancellable = true)
    private void biathlonity$lockSelectedSlot(int slot, CallbackInfo ci) {
        if (field_7546 == null) {
            return;
        }
        PlayerData data = PlayerDataHandler.getPlayerData(field_7546);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }

    // Rate-limits the "ammo slot full" message per player
    private void sendFullMessage() {
        // For example, if the last message was at 100, calls at 101 to 119 stay silent, and a call
        // at 120 sends again and stores 120 because 120 - 100 is not under 20.
        long now = field_7546.method_73183().method_75260();
        Long last = LAST_FULL_MESSAGE.get(field_7546.method_5667());
        // The first call for a UUID finds null, so it always sends.
        if (last != null && now - last < 20L) {
            return;
        }
        LAST_FULL_MESSAGE.put(field_7546.method_5667(), now);
        field_7546.method_7353(class_2561.method_43471("message.biathlonity.ammo_slot_full"), true);
    }
}
