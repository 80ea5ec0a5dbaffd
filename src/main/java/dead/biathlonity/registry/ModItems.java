/*
 * Registers the mod's standalone items through registerItem, which builds the key, sets it on
 * fresh settings, lets the factory build the item, and registers it. Initializers run in textual
 * order, so EXTRA_AMMO, declared below the helper, is registered last. Block items are registered
 * in ModBlocks instead. registerModItems() only logs and serves to initialize the class.
 */
package dead.biathlonity.registry;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.item.ClearWandItem;
import dead.biathlonity.item.RifleItem;
import dead.biathlonity.item.SkiPoleItem;
import dead.biathlonity.item.WrenchItem;

import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModItems {
    private ModItems() {
    }

    /**
     * The rifle's settings receive the AMMO component with value 0 through method_57349. Reading
     * AMMO here initializes ModDataComponentTypes first if it has not run yet.
     */
    public static final class_1792 RIFLE = registerItem("rifle_item",
            settings -> new RifleItem(settings.method_57349(ModDataComponentTypes.AMMO, 0)));

    /**
     * RIFLE_MAGAZINE and EXTRA_AMMO are plain class_1792 items. The only change to their settings
     * is method_7889(20).
     */
    public static final class_1792 RIFLE_MAGAZINE = registerItem("rifle_magazine",
            settings -> new class_1792(settings.method_7889(20)));

    public static final class_1792 WRENCH = registerItem("wrench", WrenchItem::new);

    public static final class_1792 CLEAR_WAND = registerItem("clear_wand", ClearWandItem::new);

    public static final class_1792 BIATHLON_POLE = registerItem("biathlon_pole", SkiPoleItem::new);

    /**
     * The key has to be on the settings before itemFactory runs, because the item is built from
     * those settings. The method returns the item as registered.
     */
    private static class_1792 registerItem(String name, Function<class_1792.class_1793, class_1792> itemFactory) {
        class_2960 id = class_2960.method_60655("biathlonity", name);
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, id);
        class_1792.class_1793 settings = new class_1792.class_1793().method_63686(key);
        class_1792 item = itemFactory.apply(settings);
        return class_2378.method_39197(class_7923.field_41178, key, item);
    }

    public static final class_1792 EXTRA_AMMO = registerItem("extra_ammo",
            settings -> new class_1792(settings.method_7889(20)));

    public static void registerModItems() {
        Biathlonity.LOGGER.info("Registering items for {}", "biathlonity");
    }
}
