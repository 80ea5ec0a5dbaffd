/*
 * Places the multi-cell carpet from a single item, checking every cell before changing any, so a
 * placement fills either all cells or none.
 */
package dead.biathlonity.item;

import dead.biathlonity.block.BiathlonCarpetBlock;
import dead.biathlonity.block.CarpetPart;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;

/**
 * Places the 2×2 biathlon carpet. All four cells must be replaceable; each cell then gets
 * the carpet block with its own {@link BiathlonCarpetBlock#PART}.
 */
public class CarpetItem extends class_1747 {
    public CarpetItem(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    @Override
    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 origin = context.method_8037();
        for (CarpetPart part : CarpetPart.values()) {
            // Each cell is the placement position offset by the part's dx and dz on the same
            // level.
            if (!world.method_8320(origin.method_10069(part.dx, 0, part.dz)).method_45474()) {
                return class_1269.field_5814;
            }
        }
        // The client reports success without placing anything; the server performs the writes.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }
        for (CarpetPart part : CarpetPart.values()) {
            class_2338 pos = origin.method_10069(part.dx, 0, part.dz);
            // Flag 3 both notifies neighbors and sends the change to clients.
            world.method_8652(pos, this.method_7711().method_9564().method_11657(BiathlonCarpetBlock.PART, part), 3);
        }
        // One item is consumed for the whole carpet, not one per cell.
        context.method_8041().method_57008(1, context.method_8036());
        return class_1269.field_5812;
    }
}
