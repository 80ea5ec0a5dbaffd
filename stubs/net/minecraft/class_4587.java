// Stand-in for Minecraft's MatrixStack (class_4587): compile-only.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4587 {
    /** push */
    public void method_22903() {
    }

    /** pop */
    public void method_22909() {
    }

    /** translate */
    public void method_22904(double x, double y, double z) {
    }

    /** translate */
    public void method_46416(float x, float y, float z) {
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
    }

    /** multiply */
    public void method_22907(Quaternionf rotation) {
    }

    /** Entry (class_4665): one level of the stack. */
    public static final class class_4665 {
    }
}
