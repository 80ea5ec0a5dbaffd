/*
 * Registers one creative item group whose icon and entry list come from ModItems and ModBlocks.
 * Both the icon supplier and the entries are lambdas, so the item and block fields they name are
 * not read while this class initializes. registerItemGroups() only logs; calling it initializes
 * the class and registers the group.
 */
package dead.biathlonity.registry;

import dead.biathlonity.Biathlonity;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModItemGroups {
    private ModItemGroups() {
    }

    /**
     * The icon supplier builds a new class_1799 from WRENCH on each call. The group's title comes
     * from the key "itemgroup.biathlonity.items_group" passed to method_43471.
     */
    public static final class_1761 BIATHLONITY_ITEMS_GROUP = class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("biathlonity", "biathlonity_items_group"),
            FabricItemGroup.builder()
                    .method_47320(() -> new class_1799(ModItems.WRENCH))
                    .method_47321(class_2561.method_43471("itemgroup.biathlonity.items_group"))
                    .method_47317((displayContext, entries) -> {
                        // Entries are added in this order, which sets their order in the group. A
                        // new block or item appears here only if a line is added for it;
                        // EXTRA_AMMO is currently last.
                        entries.method_45421(ModItems.RIFLE);
                        entries.method_45421(ModItems.BIATHLON_POLE);
                        entries.method_45421(ModBlocks.BIATHLON_TARGET);
                        entries.method_45421(ModItems.RIFLE_MAGAZINE);
                        entries.method_45421(ModItems.WRENCH);
                        entries.method_45421(ModItems.CLEAR_WAND);
                        entries.method_45421(ModBlocks.CARPET);
                        entries.method_45421(ModBlocks.CHECKPOINT);
                        entries.method_45421(ModBlocks.INVISIBLE_FENCE);
                        entries.method_45421(ModBlocks.MARKING_FENCE_BLUE);
                        entries.method_45421(ModBlocks.MARKING_FENCE_RED);
                        entries.method_45421(ModBlocks.WIND_FLAG);
                        entries.method_45421(ModItems.EXTRA_AMMO);
                    }).method_47324());

    public static void registerItemGroups() {
        Biathlonity.LOGGER.info("Registering item groups for {}", "biathlonity");
    }
}
