// Stand-in for Minecraft's ModelPartBuilder (class_5606): compile-only.
package net.minecraft;

/**
 * Ignores the uv and cuboid arguments, so no cuboid is ever recorded.
 */
public final class class_5606 {
    /** create */
    public static class_5606 method_32108() {
        return new class_5606();
    }

    /** uv */
    public class_5606 method_32101(int u, int v) {
        return this;
    }

    /** cuboid */
    public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        return this;
    }

    /** cuboid, mirrored */
    public class_5606 method_32100(float x, float y, float z, float sizeX, float sizeY, float sizeZ, boolean mirror) {
        return this;
    }
}
