/*
 * Registers three block entity types in the block entity registry, each tied to one ModBlocks
 * block and to its block entity constructor. All of this runs in static initialization. Reading
 * ModBlocks.CHECKPOINT and the others here initializes ModBlocks first, so those blocks exist
 * before the types are built. registerBlockEntities() only logs; calling it is what initializes
 * the class.
 */
package dead.biathlonity.registry;

import dead.biathlonity.Biathlonity;
import dead.biathlonity.block.BiathlonCheckpointBlockEntity;
import dead.biathlonity.block.BiathlonInvisibleFenceBlockEntity;
import dead.biathlonity.block.BiathlonWindFlagBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModBlockEntities {
    private ModBlockEntities() { }

    /**
     * Each type uses the same id path as its block in ModBlocks, here "checkpoint". The block
     * passed to create is the block this type is built for.
     */
    public static final class_2591<BiathlonCheckpointBlockEntity> CHECKPOINT = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("biathlonity", "checkpoint"),
            FabricBlockEntityTypeBuilder.<BiathlonCheckpointBlockEntity>create(BiathlonCheckpointBlockEntity::new, ModBlocks.CHECKPOINT).build()
    );

    public static final class_2591<BiathlonWindFlagBlockEntity> WIND_FLAG = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("biathlonity", "wind_flag"),
            FabricBlockEntityTypeBuilder.<BiathlonWindFlagBlockEntity>create(BiathlonWindFlagBlockEntity::new, ModBlocks.WIND_FLAG).build()
    );

    public static final class_2591<BiathlonInvisibleFenceBlockEntity> INVISIBLE_FENCE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("biathlonity", "invisible_fence"),
            FabricBlockEntityTypeBuilder.<BiathlonInvisibleFenceBlockEntity>create(BiathlonInvisibleFenceBlockEntity::new, ModBlocks.INVISIBLE_FENCE).build()
    );

    public static void registerBlockEntities() {
        Biathlonity.LOGGER.info("Registering block entities for {}", "biathlonity");
    }
}
