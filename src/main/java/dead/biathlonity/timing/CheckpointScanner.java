package dead.biathlonity.timing;

import dead.biathlonity.block.BiathlonCheckpointBlock;
import dead.biathlonity.block.CheckpointMode;
import dead.biathlonity.registry.ModBlocks;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Finds the checkpoints a player is in. Checkpoints have no collision, so they are polled each
 * tick rather than reported by a collision callback.
 */
public final class CheckpointScanner {
    // A standing player's box: 0.6 wide, 1.8 high.
    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;

    private CheckpointScanner() {
    }

    /**
     * The modes of every checkpoint block the player's box overlaps. The set is new on each call
     * and mutable, because the timer keeps it and later clears it.
     */
    public static Set<CheckpointMode> touchedCheckpoints(class_3222 player) {
        Set<CheckpointMode> touched = EnumSet.noneOf(CheckpointMode.class);
        class_3218 world = player.method_51469();
        double x = player.method_23317();
        // y is the bottom of the box; the box reaches HEIGHT above it.
        double y = player.method_23318();
        double z = player.method_23321();
        // floor, not a cast: a cast truncates toward zero, so x = -0.5 would give block 0 instead
        // of -1. At x = 10.5 only block 10 is checked; at x = 10.8 the box spans blocks 10 and 11.
        for (int bx = (int) Math.floor(x - HALF_WIDTH); bx <= (int) Math.floor(x + HALF_WIDTH); bx++) {
            // The top is inclusive: at y = 64.2 the top is 66.0, so block 66 counts though the box
            // only meets its bottom face.
            for (int by = (int) Math.floor(y); by <= (int) Math.floor(y + HEIGHT); by++) {
                for (int bz = (int) Math.floor(z - HALF_WIDTH); bz <= (int) Math.floor(z + HALF_WIDTH); bz++) {
                    class_2680 state = world.method_8320(new class_2338(bx, by, bz));
                    if (state.method_27852(ModBlocks.CHECKPOINT)) {
                        // EnumSet holds each mode once, however many blocks of that mode are
                        // touched.
                        touched.add(state.method_11654(BiathlonCheckpointBlock.MODE));
                    }
                }
            }
        }
        return touched;
    }

    /**
     * Penalty loop gates may be passed many times a lap: they record no split and do not end a
     * penalty streak. Every other mode counts once.
     */
    public static boolean isRepeatableCheckpoint(CheckpointMode mode) {
        return mode == CheckpointMode.PENALTY_ENTER || mode == CheckpointMode.PENALTY_OUT;
    }
}
