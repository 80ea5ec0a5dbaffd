/*
 * Registers one entity type, FIRE_TRACE, built from the FireTraceEntity constructor with category
 * field_17715. The key is kept as a separate public constant because it is used twice, as the
 * registry key and in method_5905 on the builder, so the two always match. Registration runs when
 * the class initializes, which register() causes while only logging.
 */
package dead.biathlonity.registry;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.entity.FireTraceEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class ModEntities {
    private ModEntities() { }

    public static final class_5321<class_1299<?>> FIRE_TRACE_KEY =
            class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("biathlonity", "fire_trace"));

    /**
     * method_5905 ends the builder chain with the same FIRE_TRACE_KEY, producing the class_1299
     * that method_39197 registers and returns.
     */
    public static final class_1299<FireTraceEntity> FIRE_TRACE = class_2378.method_39197(
            class_7923.field_41177,
            FIRE_TRACE_KEY,
            class_1299.class_1300.method_5903(FireTraceEntity::new, class_1311.field_17715)
                    .method_17687(0.25f, 0.25f)
                    .method_27299(10)
                    .method_5904()
                    .method_5905(FIRE_TRACE_KEY)
    );

    public static void register() {
        Biathlonity.LOGGER.info("Registering entities for {}", "biathlonity");
    }
}
