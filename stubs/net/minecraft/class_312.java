// Stand-in for Minecraft's Mouse (class_312): compile-only.
package net.minecraft;

public class class_312 {
    /** onMouseScroll */
    private void method_1598(long window, double horizontal, double vertical) {
    }
}
