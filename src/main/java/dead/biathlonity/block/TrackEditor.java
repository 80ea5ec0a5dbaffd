package dead.biathlonity.block;

import dead.biathlonity.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Server-side edits that apply to a whole group of track blocks at once: a chain of touching
 * checkpoints, the four cells of one carpet, or a row of targets (a bank). Writes use flag 3.
 */
public final class TrackEditor {
    private TrackEditor() {
    }

    /** Sets the mode on the checkpoint at pos and on every checkpoint connected to it face to face. */
    public static void setCheckpointChain(class_1937 world, class_2338 pos, CheckpointMode mode) {
        // A breadth-first walk over all six face neighbours.
        Set<class_2338> seen = new HashSet<>();
        Deque<class_2338> queue = new ArrayDeque<>();
        // seen holds every queued position, checkpoint or not, so each position is read only once
        // and the walk cannot loop.
        seen.add(pos);
        queue.add(pos);
        while (!queue.isEmpty()) {
            class_2338 current = queue.poll();
            class_2680 state = world.method_8320(current);
            // A position that is not a checkpoint ends its branch; if pos itself is not one,
            // nothing changes.
            if (!state.method_27852(ModBlocks.CHECKPOINT)) {
                continue;
            }
            world.method_8652(current, state.method_11657(BiathlonCheckpointBlock.MODE, mode), 3);
            for (class_2350 direction : class_2350.values()) {
                class_2338 next = current.method_10093(direction);
                if (seen.add(next)) {
                    queue.add(next);
                }
            }
        }
    }

    /**
     * Numbers the carpet that the cell at pos belongs to. Its PART gives the carpet's first cell;
     * neighbouring carpets keep their own numbers.
     */
    public static void setCarpetNumber(class_1937 world, class_2338 pos, class_2680 state, int number) {
        CarpetPart clicked = state.method_11654(BiathlonCarpetBlock.PART);
        // For example, a SOUTH_EAST cell at (5, 64, 7) gives the origin (4, 64, 6).
        class_2338 origin = pos.method_10069(-clicked.dx, 0, -clicked.dz);
        for (CarpetPart part : CarpetPart.values()) {
            class_2338 cell = origin.method_10069(part.dx, 0, part.dz);
            class_2680 cellState = world.method_8320(cell);
            // A cell is written only if it is a carpet whose PART matches that spot, so a cell of
            // a neighbouring carpet is skipped.
            if (cellState.method_27852(ModBlocks.CARPET) && cellState.method_11654(BiathlonCarpetBlock.PART) == part) {
                world.method_8652(cell, cellState.method_11657(BiathlonCarpetBlock.CARPET_NUM, number), 3);
            }
        }
    }

    /** Gives the unit number to the targets next to pos in one direction, up to the first non-target. */
    public static void updateChain(class_1937 world, class_2338 pos, class_2350 direction, int value) {
        // pos itself is not written. The walk stops at the first block that is not a target, so a
        // gap splits the row.
        for (class_2338 p = pos.method_10093(direction); world.method_8320(p).method_27852(ModBlocks.BIATHLON_TARGET); p = p.method_10093(direction)) {
            world.method_8652(p, world.method_8320(p).method_11657(BiathlonTargetBlock.TARGET_UNIT_NUM, value), 3);
        }
    }

    /** Opens the target at pos and the rest of its row, in both directions across its facing. */
    public static void openTargetChain(class_1937 world, class_2338 pos) {
        // The sides are FACING turned clockwise and its opposite, the same axis that
        // chainIndexFromLeft walks.
        class_2350 side = world.method_8320(pos).method_11654(BiathlonTargetBlock.field_11177).method_10170();
        open(world, pos);
        for (class_2350 direction : new class_2350[] {side, side.method_10153()}) {
            for (class_2338 p = pos.method_10093(direction); world.method_8320(p).method_27852(ModBlocks.BIATHLON_TARGET); p = p.method_10093(direction)) {
                open(world, p);
            }
        }
    }

    private static void open(class_1937 world, class_2338 pos) {
        world.method_8652(pos, world.method_8320(pos).method_11657(BiathlonTargetBlock.CLOSED, false), 3);
    }
}
