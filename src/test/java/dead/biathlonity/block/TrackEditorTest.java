/*
 * Exercises block editing through TrackEditor and ClearWandItem on a world built from null. The
 * tests number a carpet made of several blocks, spread a checkpoint mode through checkpoints that
 * touch, and reopen a row of closed targets with the wand. Each test also asserts that a block
 * just outside the edited group is unchanged, which shows where the spread stops.
 */
package dead.biathlonity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dead.biathlonity.item.ClearWandItem;
import dead.biathlonity.registry.ModBlocks;

import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.junit.jupiter.api.Test;

class TrackEditorTest {
    /**
     * The world is a field, and JUnit makes a new instance for each test method, so every test
     * starts from an empty world.
     */
    private final class_3218 world = new class_3218(null);

    @Test
    void carpetIsNumberedAsOneWithoutItsNeighbour() {
        class_2338 origin = new class_2338(0, 64, 0);
        // Places one carpet block per CarpetPart at that part's dx, dz offset from origin, which
        // together form one whole carpet.
        for (CarpetPart part : CarpetPart.values()) {
            world.method_8501(origin.method_10069(part.dx, 0, part.dz), ModBlocks.CARPET.method_9564().method_11657(BiathlonCarpetBlock.PART, part));
        }
        class_2338 neighbour = origin.method_10069(2, 0, 0);
        // A separate carpet block in its default state. It must keep number 0 even though it is
        // adjacent to the group.
        world.method_8501(neighbour, ModBlocks.CARPET.method_9564());

        // The click lands on the part at offset (1, 0, 1), not on the origin, so the carpet has to
        // be found starting from any of its parts.
        class_2338 clicked = origin.method_10069(1, 0, 1);
        TrackEditor.setCarpetNumber(world, clicked, world.method_8320(clicked), 7);

        for (CarpetPart part : CarpetPart.values()) {
            assertEquals(7, world.method_8320(origin.method_10069(part.dx, 0, part.dz)).method_11654(BiathlonCarpetBlock.CARPET_NUM));
        }
        assertEquals(0, world.method_8320(neighbour).method_11654(BiathlonCarpetBlock.CARPET_NUM));
    }

    @Test
    void checkpointModeSpreadsOverConnectedCheckpointsOnly() {
        class_2338 start = new class_2338(0, 64, 0);
        // Builds a chain of start, the block above it, and the block one east and one up from
        // start. The third block touches the second but not start, so the mode can only reach it
        // through the second.
        class_2338[] chain = {start, start.method_10084(), start.method_10069(1, 1, 0)};
        // apart sits at x 3, y 64, with a gap at x 2, so it touches no chain block and must keep
        // START.
        class_2338 apart = start.method_10069(3, 0, 0);
        for (class_2338 pos : chain) {
            world.method_8501(pos, ModBlocks.CHECKPOINT.method_9564());
        }
        world.method_8501(apart, ModBlocks.CHECKPOINT.method_9564());

        TrackEditor.setCheckpointChain(world, start, CheckpointMode.FINISH);

        for (class_2338 pos : chain) {
            assertEquals(CheckpointMode.FINISH, world.method_8320(pos).method_11654(BiathlonCheckpointBlock.MODE));
        }
        assertEquals(CheckpointMode.START, world.method_8320(apart).method_11654(BiathlonCheckpointBlock.MODE));
    }

    @Test
    void clearWandReopensTheBankItIsPointedAt() {
        class_2680 closed = ModBlocks.BIATHLON_TARGET.method_9564().method_11657(BiathlonTargetBlock.CLOSED, true);
        // Three closed targets at x 0 to 2 form one bank. otherBank at x 4 is cut off by the empty
        // x 3.
        for (int x = 0; x < 3; x++) {
            world.method_8501(new class_2338(x, 64, 0), closed);
        }
        class_2338 otherBank = new class_2338(4, 64, 0);
        world.method_8501(otherBank, closed);
        class_3222 player = new class_3222(null, world, UUID.randomUUID(), "Editor");
        player.method_7336(class_1934.field_9220);
        // Eye level inside the targets' block row, looking south (+z) at the middle target's front.
        player.method_5808(1.5, 64.5 - player.method_5751(), -20.0, 0.0F, 0.0F);

        // Using the wand while aimed at the middle target must reopen all three joined targets and
        // leave the one past the gap closed.
        new ClearWandItem(new class_1792.class_1793()).method_7836(world, player, class_1268.field_5808);

        for (int x = 0; x < 3; x++) {
            assertFalse(world.method_8320(new class_2338(x, 64, 0)).method_11654(BiathlonTargetBlock.CLOSED));
        }
        assertTrue(world.method_8320(otherBank).method_11654(BiathlonTargetBlock.CLOSED));
    }
}
