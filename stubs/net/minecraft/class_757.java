// Stand-in for Minecraft's GameRenderer (class_757): compile-only.
package net.minecraft;

public class class_757 {
    /** render */
    public void method_3192(class_9779 tickCounter, boolean tick) {
    }
}
