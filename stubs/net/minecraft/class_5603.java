// Stand-in for Minecraft's ModelTransform (class_5603): compile-only.
package net.minecraft;

/**
 * Ignores every pivot and angle it is given.
 */
public final class class_5603 {
    /** pivot */
    public static class_5603 method_32090(float pivotX, float pivotY, float pivotZ) {
        return new class_5603();
    }

    /** of */
    public static class_5603 method_32091(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
        return new class_5603();
    }
}
