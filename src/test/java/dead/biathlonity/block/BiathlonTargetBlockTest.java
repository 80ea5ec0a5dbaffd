/*
 * Checks three things in BiathlonTargetBlock: its two hit zones, where a target sits within a row
 * of joined targets, and its reopen countdown. The tests use states built by target() with a
 * chosen facing, and worlds built from null.
 */
package dead.biathlonity.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dead.biathlonity.registry.ModBlocks;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.junit.jupiter.api.Test;

class BiathlonTargetBlockTest {
    private static final class_2338 POS = new class_2338(10, 64, 20);

    private static class_2680 target(class_2350 facing) {
        return ModBlocks.BIATHLON_TARGET.method_9564().method_11657(BiathlonTargetBlock.field_11177, facing);
    }

    @Test
    void standZoneHasRadiusPointThreeAroundTheCentre() {
        // North facing: across is x; the north face is z = 20.
        class_2680 state = target(class_2350.field_11043);
        // The x offsets from the face centre at 10.5 are 0.29 and 0.31. They lie on either side of
        // the 0.3 radius.
        assertTrue(BiathlonTargetBlock.checkInBoundsStand(state, POS, new class_243(10.79, 64.5625, 20.0)));
        assertFalse(BiathlonTargetBlock.checkInBoundsStand(state, POS, new class_243(10.81, 64.5625, 20.0)));
    }

    @Test
    void proneZoneHasRadiusPointOneSevenFiveAroundTheCentre() {
        // East facing: across is z; the east face is x = 11.
        class_2680 state = target(class_2350.field_11034);
        // The heights straddle 64.5625 + 0.175 = 64.7375. The stand test uses 64.5625 as its
        // height, and here z 20.5 is the middle across the face.
        assertTrue(BiathlonTargetBlock.checkInBoundsProne(state, POS, new class_243(11.0, 64.73, 20.5)));
        assertFalse(BiathlonTargetBlock.checkInBoundsProne(state, POS, new class_243(11.0, 64.74, 20.5)));
    }

    @Test
    void chainIndexCountsFromTheShootersLeft() {
        class_3218 world = new class_3218(null);
        // Builds two rows of five targets at x 0 to 4: one row faces north at z 0, the other faces
        // south at z 5. At x 1 in the north row, x 2, 3 and 4 lie east, giving index 3. In the
        // south row only x 0 lies west, giving index 1. So the index is the count of targets to
        // the shooter's left.
        for (int x = 0; x < 5; x++) {
            world.method_8501(new class_2338(x, 64, 0), target(class_2350.field_11043));
            world.method_8501(new class_2338(x, 64, 5), target(class_2350.field_11035));
        }
        // Facing north, the shooter stands north looking south: east (+x) is on their left.
        assertEquals(3, BiathlonTargetBlock.chainIndexFromLeft(world, new class_2338(1, 64, 0), target(class_2350.field_11043)));
        // Facing south, west (-x) is on the shooter's left.
        assertEquals(1, BiathlonTargetBlock.chainIndexFromLeft(world, new class_2338(1, 64, 5), target(class_2350.field_11035)));
    }

    @Test
    void closedTargetReopensAfterTheDelay() {
        class_3218 world = new class_3218(null);
        // The target must start closed. Otherwise the last assertFalse would pass without any
        // countdown.
        world.method_8501(POS, target(class_2350.field_11043).method_11657(BiathlonTargetBlock.CLOSED, true));
        ((BiathlonTargetBlock) ModBlocks.BIATHLON_TARGET).startCountdown(world, POS);
        // After 1199 steps the target is still closed, and one more step opens it. This pins the
        // delay at exactly 1200 steps.
        for (int i = 0; i < 1199; i++) {
            world.method_18765(() -> true);
        }
        assertTrue(world.method_8320(POS).method_11654(BiathlonTargetBlock.CLOSED));
        world.method_18765(() -> true);
        assertFalse(world.method_8320(POS).method_11654(BiathlonTargetBlock.CLOSED));
    }
}
