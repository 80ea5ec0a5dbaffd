/*
 * Handles block attacks on the server through one AttackBlockCallback listener. When a player
 * holds the wrench in either hand and the other two conditions hold, the listener steps a
 * checkpoint, carpet or target block's setting back by one through TrackEditor and WrenchItem,
 * plays the wrench sound and ends the event. Every other case goes on to the biathlon check.
 * Outside biathlon mode the event passes on, with two ski poles it is consumed, and with a rifle
 * in either hand it is rejected.
 */
package dead.biathlonity.server;

import dead.biathlonity.block.BiathlonCarpetBlock;
import dead.biathlonity.block.BiathlonCheckpointBlock;
import dead.biathlonity.block.BiathlonTargetBlock;
import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.block.TrackEditor;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.item.SkiPoleItem;
import dead.biathlonity.item.WrenchItem;
import dead.biathlonity.registry.ModBlocks;
import dead.biathlonity.registry.ModItems;
import dead.biathlonity.registry.ModSounds;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_3419;

/**
 * Серверная обработка атаки блока: гаечный ключ переключает параметры
 * биатлонных блоков назад, а в режиме биатлона атака с двумя палками
 * поглощается, с винтовкой — отклоняется.
 */
public final class BiathlonInteractionHandler {

    private BiathlonInteractionHandler() {
    }

    public static void register() {
        // Each call adds another listener to the Fabric event, so this must run only once during
        // setup.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // ── Гаечный ключ: переключение параметров биатлонных блоков ──
            boolean hasWrench = player.method_6047().method_31574(ModItems.WRENCH)
                    || player.method_6079().method_31574(ModItems.WRENCH);
            // If the wrench is held but the block is none of the three biathlon blocks, no branch
            // returns and the event goes on to the biathlon-mode checks below.
            if (hasWrench && player.method_68878() && !world.method_8608()) {
                class_2680 state = world.method_8320(pos);
                if (state.method_27852(ModBlocks.CHECKPOINT)) {
                    // Режим чекпоинта — шаг назад, применяется ко всей цепочке.
                    CheckpointMode previous = state.method_11654(BiathlonCheckpointBlock.MODE).previous();
                    // TrackEditor receives only the position and the new mode, and it finds and
                    // rewrites the linked checkpoints itself.
                    TrackEditor.setCheckpointChain(world, pos, previous);
                    world.method_8396(null, pos, ModSounds.WRENCH, class_3419.field_15245, 1.0F, 1.0F);
                    return class_1269.field_5812;
                } else if (state.method_27852(ModBlocks.CARPET)) {
                    // Номер карпета — шаг назад.
                    int previous = WrenchItem.previousNumber(state.method_11654(BiathlonCarpetBlock.CARPET_NUM));
                    TrackEditor.setCarpetNumber(world, pos, state, previous);
                    world.method_8396(null, pos, ModSounds.WRENCH, class_3419.field_15245, 1.0F, 1.0F);
                    return class_1269.field_5812;
                } else if (state.method_27852(ModBlocks.BIATHLON_TARGET)) {
                    // Номер цели — шаг назад; соседние цели по обе стороны
                    // получают тот же номер.
                    int previous = WrenchItem.previousNumber(state.method_11654(BiathlonTargetBlock.TARGET_UNIT_NUM));
                    // The clicked target is written first with update flags 3. Its neighbours are
                    // then updated from this position along both directions given by
                    // facing.method_10170() and its opposite.
                    world.method_8652(pos,
                            state.method_11657(BiathlonTargetBlock.TARGET_UNIT_NUM, previous), 3);
                    class_2350 facing =
                            state.method_11654(class_2383.field_11177);
                    class_2350 side = facing.method_10170();
                    TrackEditor.updateChain(world, pos, side, previous);
                    TrackEditor.updateChain(world, pos, side.method_10153(), previous);
                    world.method_8396(null, pos, ModSounds.WRENCH, class_3419.field_15245, 1.0F, 1.0F);
                    return class_1269.field_5812;
                }
            }

            // getPlayerData may return null. A player without data is treated like one outside
            // biathlon mode, and the event passes on unchanged.
            PlayerData data = PlayerDataHandler.getPlayerData(player);
            if (data == null || !data.isBiathlonMode()) {
                return class_1269.field_5811;
            }

            // С двумя палками в режиме биатлона атака поглощается.
            boolean hasMainStick = player.method_6047().method_7909() instanceof SkiPoleItem;
            boolean hasOffStick = player.method_6079().method_7909() instanceof SkiPoleItem;
            // A ski pole must be in each hand; a single pole does not consume the attack.
            if (hasMainStick && hasOffStick) {
                return class_1269.field_5812;
            }

            // С винтовкой атака блока отклоняется; без неё — обычная обработка.
            if (player.method_6047().method_7909() instanceof RifleItem
                    || player.method_6079().method_7909() instanceof RifleItem) {
                // This runs after the pole check, so a player with poles in both hands never
                // reaches this rejection.
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }
}
