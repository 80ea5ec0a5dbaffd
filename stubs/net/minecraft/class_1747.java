// Stand-in for Minecraft's BlockItem (class_1747): an item that places its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        block.item = this;
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return method_7712(new class_1750(context));
    }

    /** place: the block's placement state at the placement position, if that position is replaceable. */
    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2680 state = block.method_9605(context);
        // No survival or collision check, unlike Minecraft's placement.
        if (state == null || !world.method_8320(context.method_8037()).method_45474()) {
            return class_1269.field_5814;
        }
        if (!world.method_8608()) {
            world.method_8652(context.method_8037(), state, 11);
            context.method_8041().method_57008(1, context.method_8036());
        }
        return class_1269.field_5812;
    }
}
