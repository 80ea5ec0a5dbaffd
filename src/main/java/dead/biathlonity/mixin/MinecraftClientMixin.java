/*
 * When method_1507 on class_310 gets a class_490 or class_481, and the client's field_1724 has
 * PlayerData in biathlon mode, the call is cancelled and method_1507 is called again with a new
 * BiathlonInventoryScreen. Any other argument, a null field_1724, or missing or inactive data
 * leaves the call unchanged.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.client.gui.BiathlonInventoryScreen;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_481;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MinecraftClientMixin {
    @Inject(method = "method_1507", at = @At("HEAD"), cancellable = true)
    private void biathlonity$replaceInventory(class_437 screen, CallbackInfo ci) {
        if (!(screen instanceof class_490) && !(screen instanceof class_481)) {
            return;
        }

        // The cast goes through Object because the compiler treats this as the mixin class and not
        // as the class_310 it is merged into.
        class_310 client = (class_310) (Object) this;
        if (client.field_1724 == null) {
            return;
        }

        PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
        if (data == null || !data.isBiathlonMode()) {
            return;
        }

        // Cancelling first means the rest of the original method never runs with the old argument,
        // and the nested method_1507 call passes through this same hook at its head.
        ci.cancel();
        client.method_1507(new BiathlonInventoryScreen());
    }

}
