// Stand-in for Minecraft's HeldItemRenderer (class_759): compile-only.
package net.minecraft;

public class class_759 {
    /** renderFirstPersonItem: places the hand, then renders the item with {@link #method_3233} */
    private void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
    }

    /** renderItem */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 displayContext, class_4587 matrices, class_11659 queue, int light) {
    }

    /** shouldSkipHandAnimationOnSwap */
    private boolean method_65910(class_1799 from, class_1799 to) {
        return false;
    }
}
