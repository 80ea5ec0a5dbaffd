/*
 * Creates and registers the mod's blocks, each with a matching item under the same biathlonity
 * path. Each field initializer calls a helper that builds a registry key and attaches it to the
 * settings before the block factory runs. The helper then registers the item, and finally
 * registers and returns the block. Fields are set in declaration order during class
 * initialization, which also happens when another class such as ModBlockEntities first reads one
 * of them.
 */
package dead.biathlonity.registry;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.block.BiathlonCarpetBlock;
import dead.biathlonity.block.BiathlonCheckpointBlock;
import dead.biathlonity.block.BiathlonInvisibleFenceBlock;
import dead.biathlonity.block.BiathlonTargetBlock;
import dead.biathlonity.block.BiathlonWindFlagBlock;
import dead.biathlonity.item.CarpetItem;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2354;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModBlocks {
    private ModBlocks() {
    }

    /**
     * This field is declared above the helper it calls, which Java allows for static methods. Only
     * the order of the field declarations sets the registration order.
     */
    public static final class_2248 BIATHLON_TARGET = registerBlock("biathlon_target",
            BiathlonTargetBlock::new, class_4970.class_2251.method_9637().method_22488());

    /**
     * The key is put on the settings through method_63500 before blockFactory.apply, so the block
     * is built with its key already set. A plain class_1747 item is registered before the block
     * itself goes into the block registry, and the registered block is returned.
     */
    private static class_2248 registerBlock(String name, Function<class_4970.class_2251, class_2248> blockFactory, class_4970.class_2251 settings) {
        class_5321<class_2248> blockKey = class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("biathlonity", name));
        class_2248 block = blockFactory.apply(settings.method_63500(blockKey));
        // registerBlockItem needs only the block instance, so it can run after the factory but
        // before the block is registered on the next line.
        registerBlockItem(name, block);
        return class_2378.method_39197(class_7923.field_41175, blockKey, block);
    }

    /**
     * The item key reuses the block's name in the item registry, so "checkpoint" yields a block
     * and an item that share the id path.
     */
    private static void registerBlockItem(String name, class_2248 block) {
        class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("biathlonity", name));
        class_1747 itemBlock = new class_1747(block, new class_1792.class_1793().method_63686(itemKey));
        class_2378.method_39197(class_7923.field_41178, itemKey, itemBlock);
    }

    /**
     * CARPET is the only block made through registerBlockWithItem, so its item comes from
     * CarpetItem::new instead of a plain class_1747. It shares the method_9629(-1, 3600000) call
     * with the checkpoint, wind flag and fence blocks.
     */
    public static final class_2248 CARPET = registerBlockWithItem("carpet",
            BiathlonCarpetBlock::new, class_4970.class_2251.method_9637().method_22488().method_9629(-1, 3600000).method_42327(), CarpetItem::new);

    public static final class_2248 CHECKPOINT = registerBlock("checkpoint",
            BiathlonCheckpointBlock::new, class_4970.class_2251.method_9637().method_9634().method_22488().method_9629(-1, 3600000).method_42327());

    public static final class_2248 WIND_FLAG = registerBlock("wind_flag",
            BiathlonWindFlagBlock::new, class_4970.class_2251.method_9637().method_9634().method_22488().method_9629(-1, 3600000).method_42327());

    /**
     * The three fence blocks use the same settings chain except for the method_9626 argument.
     * Invisible and red pass field_11547, and blue passes field_22146. The two marking fences use
     * class_2354 directly rather than a mod block class.
     */
    public static final class_2248 INVISIBLE_FENCE = registerBlock("invisible_fence",
            BiathlonInvisibleFenceBlock::new, class_4970.class_2251.method_9637().method_51369().method_22488()
                    .method_9626(class_2498.field_11547).method_9629(-1, 3600000).method_42327().method_50012(class_3619.field_15972));

    public static final class_2248 MARKING_FENCE_BLUE = registerBlock("marking_fence_blue",
            class_2354::new, class_4970.class_2251.method_9637().method_51369().method_22488()
                    .method_9626(class_2498.field_22146).method_9629(-1, 3600000).method_42327().method_50012(class_3619.field_15972));

    public static final class_2248 MARKING_FENCE_RED = registerBlock("marking_fence_red",
            class_2354::new, class_4970.class_2251.method_9637().method_51369().method_22488()
                    .method_9626(class_2498.field_11547).method_9629(-1, 3600000).method_42327().method_50012(class_3619.field_15972));

    /**
     * This method only logs. Calling it initializes the class, and that is when every block and
     * item above is registered.
     */
    public static void registerModBlocks() {
        Biathlonity.LOGGER.info("Registering blocks for {}", "biathlonity");
    }

    /**
     * Follows the same steps as registerBlock plus registerBlockItem, except that the caller's
     * itemFactory builds the item from the block and the keyed item settings. The item is
     * registered first, and the registered block is returned.
     */
    private static class_2248 registerBlockWithItem(
            String name,
            Function<class_4970.class_2251, class_2248> blockFactory,
            class_4970.class_2251 settings,
            BiFunction<class_2248, class_1792.class_1793, class_1747> itemFactory) {
        class_5321<class_2248> blockKey = class_5321.method_29179(class_7924.field_41254, class_2960.method_60655("biathlonity", name));
        class_2248 block = blockFactory.apply(settings.method_63500(blockKey));
        class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("biathlonity", name));
        class_1747 item = itemFactory.apply(block, new class_1792.class_1793().method_63686(itemKey));
        class_2378.method_39197(class_7923.field_41178, itemKey, item);
        return class_2378.method_39197(class_7923.field_41175, blockKey, block);
    }
}
