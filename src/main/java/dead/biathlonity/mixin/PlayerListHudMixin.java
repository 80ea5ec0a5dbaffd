/*
 * Rewrites the text that class_355's method_1918 returns for a class_640 entry. Once
 * PlayerTeamState has a snapshot, the text is replaced by FlagGlyphs.prepend of the country stored
 * for the entry's id and the original text. Before any snapshot, or when the returned text is
 * null, the original value stands.
 */
package dead.biathlonity.mixin;

import dead.biathlonity.client.hud.FlagGlyphs;
import dead.biathlonity.client.state.PlayerTeamState;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public abstract class PlayerListHudMixin {
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void biathlonity$prependTeamFlag(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        class_2561 name = cir.getReturnValue();
        if (name == null || !PlayerTeamState.hasSnapshot()) {
            return;
        }
        // Whatever PlayerTeamState.country returns for this id goes straight to FlagGlyphs.prepend
        // with no check here.
        UUID uuid = entry.method_2966().id();
        cir.setReturnValue(FlagGlyphs.prepend(PlayerTeamState.country(uuid), name));
    }
}
