/*
 * Replaces parts of the in-game HUD for the local player when their PlayerData has biathlon mode
 * on. The hotbar hook cancels vanilla rendering and draws its own version: three background slices
 * cut from the shadowed hotbar sprite, biathlon stacks 0 to 2 drawn through the shadowed slot
 * renderer, one or two ammo slots, and a selection frame. The health, food and armor hooks cancel
 * at head, based on the player passed to them. The three wrap hooks skip the calls they wrap, and
 * the crosshair hook hides the crosshair late in aiming. With no data or with the mode off, every
 * hook leaves vanilla rendering in place.
 */
package dead.biathlonity.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dead.biathlonity.client.aim.RifleAimHandler;
import dead.biathlonity.client.state.TimerHudState;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.registry.ModItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11223;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the standard HUD in biathlon mode with a reduced hotbar and hides
 * health, food, armor, experience and bar elements.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    /**
     * Sprite used as the source of the three hotbar background slices.
     */
    @Shadow @Final private static class_2960 field_45310;
    /**
     * Sprite drawn as the selection frame over the active slots.
     */
    @Shadow @Final private static class_2960 field_45311;

    /**
     * Vanilla slot renderer; each call receives its own seed from the hotbar hook.
     */
    @Shadow protected abstract void method_1762(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed);

    /**
     * Drawn over placeholder ammo items to mark an empty ammo slot.
     */
    private static final class_2960 MISSING_ICON = class_2960.method_60655("biathlonity", "textures/item/missing.png");

    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void biathlonity$renderBiathlonHotbar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        class_1657 playerEntity = client.field_1724;
        // Without a local player, the vanilla hotbar renders.
        if (playerEntity == null) return;
        PlayerData data = PlayerDataHandler.getPlayerData(playerEntity);
        if (data == null || !data.isBiathlonMode()) return;

        // Cancelling before drawing means the vanilla hotbar is skipped completely, and everything
        // below takes its place.
        ci.cancel();

        int centerX = context.method_51421() / 2;
        int screenHeight = context.method_51443();
        // 22 px is the height of the background slices, so the bar sits flush with the bottom
        // edge.
        int yPos = screenHeight - 22;

        // Three-slot hotbar background cut from the vanilla hotbar texture
        context.method_70846(class_10799.field_56883, field_45310, 182, 22, 0, 0, centerX - 31, yPos, 21, 22);
        // The source sprite is 182 by 22; slices at u 0 (width 21), u 21 (width 20) and u 161
        // (width 21) are placed at -31, -10 and +10. Each slice starts where the previous one ends
        // (-31+21=-10, -10+20=10), giving a 62 px bar from -31 to +31.
        context.method_70846(class_10799.field_56883, field_45310, 182, 22, 21, 0, centerX - 10, yPos, 20, 22);
        context.method_70846(class_10799.field_56883, field_45310, 182, 22, 161, 0, centerX + 10, yPos, 21, 22);

        // Items are 16 px tall and sit 3 px above the bottom, so they start 3 px inside the 22 px
        // bar.
        int itemY = screenHeight - 16 - 3;
        // Incremented after every draw, so the slots receive seeds 1 to 5 in order.
        int seed = 1;

        // The x offsets -28, -8 and +12 put each 16 px item 3, 2 and 2 px inside its slice.
        method_1762(context, centerX - 28, itemY, tickCounter, playerEntity, data.getBiathlonStack(0), seed++);
        method_1762(context, centerX - 8,  itemY, tickCounter, playerEntity, data.getBiathlonStack(1), seed++);
        method_1762(context, centerX + 12, itemY, tickCounter, playerEntity, data.getBiathlonStack(2), seed++);

        // Ammo slots 3 and 4, drawn with a placeholder item when empty
        renderAmmoSlot(context, centerX + 40, itemY,
                tickCounter, playerEntity, data.getBiathlonStack(3),
                ModItems.RIFLE_MAGAZINE, seed++);
        // The ammo slots at +40 and +60 lie right of the bar's edge at +31 and get no background;
        // slot 4 is drawn only when the extra-ammo toggle is on.
        if (TimerHudState.isExtraAmmoEnabled()) {
            renderAmmoSlot(context, centerX + 60, itemY,
                    tickCounter, playerEntity, data.getBiathlonStack(4),
                    ModItems.EXTRA_AMMO, seed++);
        }

        // Selection highlight: the middle slot in a stance, otherwise both hand slots
        if (data.isProne() || data.isStand()) {
            // In a stance, only the middle slice (x from -12 to +12) is framed, matching
            // LivingEntityMixin, where the main hand reads slot 1 and the offhand is empty.
            context.method_52706(class_10799.field_56883, field_45311, centerX - 12, yPos - 1, 24, 23);
        } else {
            // Outside a stance, frames at -32 and +8 cover slots 0 and 2, which LivingEntityMixin
            // serves as the offhand and main-hand stacks.
            context.method_52706(class_10799.field_56883, field_45311, centerX - 32, yPos - 1, 24, 23);
            context.method_52706(class_10799.field_56883, field_45311, centerX + 8,  yPos - 1, 24, 23);
        }

    }

    /**
     * An empty stack is replaced by a new stack of the fallback item for display only, and the
     * texture is drawn over the same 16 by 16 area. The player's real stack is never changed.
     */
    private void renderAmmoSlot(class_332 context, int x, int y,
                                class_9779 tickCounter, class_1657 player,
                                class_1799 stack, class_1792 fallback, int seed) {
        boolean empty = stack.method_7960();
        class_1799 drawStack = empty ? new class_1799(fallback) : stack;
        this.method_1762(context, x, y, tickCounter, player, drawStack, seed);
        // Overlay the missing icon on top of the placeholder item
        if (empty) {
            context.method_25290(class_10799.field_56883, MISSING_ICON, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
        }
    }

    @Inject(method = "method_37298", at = @At("HEAD"), cancellable = true)
    private void biathlonity$hideHealthBar(class_332 context, class_1657 player, int x, int y, int lines, int regeneratingHeartIndex, float maxHealth, int lastHealth, int health, int absorption, boolean blinking, CallbackInfo ci) {
        // The health, food and armor hooks check the player they are given rather than the
        // client's player.
        if (player == null) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_58477", at = @At("HEAD"), cancellable = true)
    private void biathlonity$hideFood(class_332 context, class_1657 player, int top, int right, CallbackInfo ci) {
        if (player == null) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_58478", at = @At("HEAD"), cancellable = true)
    private static void biathlonity$hideArmor(class_332 context, class_1657 player, int y, int index, int healthBarLines, int x, CallbackInfo ci) {
        if (player == null) return;
        PlayerData data = PlayerDataHandler.getPlayerData(player);
        if (data != null && data.isBiathlonMode()) {
            ci.cancel();
        }
    }

    @WrapOperation(method = "method_55805",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_11223;method_70865(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V"))
    private void biathlonity$wrapRenderBar(class_11223 instance, class_332 drawContext, class_9779 renderTickCounter, Operation<Void> original) {
        class_310 client = class_310.method_1551();
        PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
        if (data == null || !data.isBiathlonMode()) {
            // In biathlon mode the wrapped call is simply not made, so nothing is drawn in its
            // place.
            original.call(instance, drawContext, renderTickCounter);
        }
    }

    @WrapOperation(method = "method_55805",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_11223;method_70866(Lnet/minecraft/class_332;Lnet/minecraft/class_327;I)V"))
    private void biathlonity$wrapExperienceLevel(class_332 context, class_327 textRenderer, int level, Operation<Void> original) {
        class_310 client = class_310.method_1551();
        PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
        if (data == null || !data.isBiathlonMode()) {
            // The level text is skipped the same way; outside biathlon mode the original call runs
            // with the same arguments.
            original.call(context, textRenderer, level);
        }
    }

    @WrapOperation(method = "method_55805",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_11223;method_70868(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V"))
    private void biathlonity$wrapRenderAddons(class_11223 instance, class_332 context, class_9779 tickCounter, Operation<Void> original) {
        class_310 client = class_310.method_1551();
        PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
        if (data == null || !data.isBiathlonMode()) {
            // The same skip-or-call rule is applied to the third wrapped call.
            original.call(instance, context, tickCounter);
        }
    }

    /**
     * Hides the crosshair once the rifle is mostly aimed in.
     */
    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void biathlonity$hideCrosshairInZoom(class_332 context, class_9779 tickDeltaManager, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        if (!(client.field_1724.method_6047().method_7909() instanceof RifleItem)) return;
        float tickDelta = tickDeltaManager.method_60637(false);
        // The crosshair disappears only after 80% of the aim progress; at 0.9 it is hidden, while
        // at 0.5 the partly zoomed view still shows it.
        if (RifleAimHandler.getSmoothProgress(tickDelta) > 0.8f) {
            ci.cancel();
        }
    }
}
