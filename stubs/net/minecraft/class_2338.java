// Stand-in for Minecraft's BlockPos (class_2338): an immutable block position.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    /** ofFloored: the block holding a point. */
    public static class_2338 method_49638(class_243 pos) {
        return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** offset(direction) */
    public class_2338 method_10093(class_2350 direction) {
        return method_10079(direction, 1);
    }

    /** offset(direction, distance) */
    public class_2338 method_10079(class_2350 direction, int distance) {
        return method_10069(direction.method_10148() * distance, direction.method_10164() * distance, direction.method_10165() * distance);
    }

    /** up */
    public class_2338 method_10084() {
        return method_10069(0, 1, 0);
    }
}
