package dead.biathlonity.block;

import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.registry.ModBlocks;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * One biathlon target. Its front is the FACING side; a bank is a row of targets side by side,
 * all sharing one unit number that matches the carpet the shooter stands on.
 */
public class BiathlonTargetBlock extends class_2383 {
    /** True once hit; a closed target does not score until it reopens. */
    public static final class_2746 CLOSED = class_2746.method_11825("closed");
    /** 1..25, the number of the carpet whose shooter may hit this target. */
    public static final class_2758 TARGET_UNIT_NUM = class_2758.method_11867("target_unit_num", 1, 25);

    public BiathlonTargetBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state faces north, is open, and has unit 1, the lowest unit allowed.
        this.method_9590(this.method_9564().method_11657(field_11177, class_2350.field_11043)
                .method_11657(CLOSED, false).method_11657(TARGET_UNIT_NUM, 1));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, CLOSED, TARGET_UNIT_NUM);
    }

    /** The front faces the player who places the target. */
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    /** Prone shots must land in the smaller circle around the target centre. */
    public static boolean checkInBoundsProne(class_2680 state, class_2338 pos, class_243 hitPos) {
        return inCircle(state, pos, hitPos, BiathlonBalance.TARGET_PRONE_RADIUS);
    }

    /**
     * Standing shots use TARGET_STAND_RADIUS, the wider of the two circles.
     */
    public static boolean checkInBoundsStand(class_2680 state, class_2338 pos, class_243 hitPos) {
        return inCircle(state, pos, hitPos, BiathlonBalance.TARGET_STAND_RADIUS);
    }

    /**
     * The hit is projected onto the front face: across is x for a north or south facing and z
     * otherwise, up is y. The circle's centre sits mid-width at TARGET_CENTER_Y_OFFSET.
     */
    private static boolean inCircle(class_2680 state, class_2338 pos, class_243 hitPos, double radius) {
        class_2350 facing = state.method_11654(field_11177);
        // Hit coordinates are made relative to the block corner, so across and up run from 0 to 1
        // on the face. For example, a hit at x 10.8 on a block at x 10 gives across 0.8 and dx
        // 0.3.
        double across = facing.method_10148() == 0 ? hitPos.field_1352 - pos.method_10263() : hitPos.field_1350 - pos.method_10260();
        double up = hitPos.field_1351 - pos.method_10264();
        double dx = across - 0.5;
        double dy = up - BiathlonBalance.TARGET_CENTER_Y_OFFSET;
        // Squared distances avoid a square root, and a hit on the edge still counts. For example,
        // dx 0.3 and dy 0.4 lie 0.5 away, so they score only when the radius is at least 0.5.
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * The position of this target in its row, counted from 0 at the shooter's left. The shooter
     * faces the front, so their left is FACING turned clockwise.
     */
    public static int chainIndexFromLeft(class_1937 world, class_2338 pos, class_2680 state) {
        class_2350 left = state.method_11654(field_11177).method_10170();
        int index = 0;
        // Counts the touching targets to the left. The row ends at the first block that is not a
        // target. A target with two targets on its left returns 2.
        for (class_2338 p = pos.method_10093(left); world.method_8320(p).method_27852(ModBlocks.BIATHLON_TARGET); p = p.method_10093(left)) {
            index++;
        }
        return index;
    }

    /** Reopens the target TARGET_REOPEN_DELAY_TICKS after a hit (the caller has closed it already). */
    public void startCountdown(class_1937 world, class_2338 pos) {
        // Schedules a block tick at this position; the tick handler below reopens the target.
        world.method_39279(pos, this, BiathlonBalance.TARGET_REOPEN_DELAY_TICKS);
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // Only a closed target is rewritten, so a stray tick on an open target changes nothing.
        if (state.method_11654(CLOSED)) {
            world.method_8652(pos, state.method_11657(CLOSED, false), 3);
        }
    }
}
