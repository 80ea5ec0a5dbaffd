package dead.biathlonity.block;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * One cell of the 2×2 shooting carpet. It is one sixteenth high, so a player standing on it is
 * inside its block space, which is where the shooting checks look for it.
 */
public class BiathlonCarpetBlock extends class_2248 {
    /** 1..25 pairs the carpet with the targets of the same unit number; 0 is unnumbered and never scores. */
    public static final class_2758 CARPET_NUM = class_2758.method_11867("carpet_num", 0, 25);
    /**
     * PART records where a cell sits in its carpet; TrackEditor uses it to find the north-west
     * cell.
     */
    public static final class_2754<CarpetPart> PART = class_2754.method_11850("part", CarpetPart.class);
    /**
     * Full width and one pixel high: 16 × 1 × 16 in sixteenths of a block.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 1, 16);

    public BiathlonCarpetBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(CARPET_NUM, PART);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
