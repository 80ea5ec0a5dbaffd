// Stand-in for Minecraft's ItemPlacementContext (class_1750): where a block item would place its block.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(),
                new class_3965(context.method_17698(), context.method_8038(), context.method_8037(), false));
        class_2338 clicked = context.method_8037();
        // A replaceable clicked block is replaced; otherwise the block goes against the clicked face.
        placementPos = context.method_8045().method_8320(clicked).method_45474() ? clicked : clicked.method_10093(context.method_8038());
    }

    /** getBlockPos: the placement position */
    @Override
    public class_2338 method_8037() {
        return placementPos;
    }

    /** getHorizontalPlayerFacing */
    public class_2350 method_8042() {
        return method_8036() == null ? class_2350.field_11043 : method_8036().method_5735();
    }
}
