// Stand-in for Minecraft's VoxelShapes (class_259): the empty shape, the full cube and single boxes.
package net.minecraft;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(null, null);
    private static final class_265 FULL_CUBE = method_1081(0, 0, 0, 1, 1, 1);

    private class_259() {
    }

    /** empty */
    public static class_265 method_1077() {
        return EMPTY;
    }

    /** fullCube */
    public static class_265 method_1073() {
        return FULL_CUBE;
    }

    /** cuboid, in block units */
    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new class_265(new double[] {minX, minY, minZ}, new double[] {maxX, maxY, maxZ});
    }
}
