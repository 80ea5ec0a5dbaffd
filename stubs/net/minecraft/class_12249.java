// Stand-in for Minecraft's RenderLayers (class_12249): compile-only.
package net.minecraft;

public final class class_12249 {
    private class_12249() {
    }

    /** entity translucent layer of a texture */
    public static class_1921 method_76000(class_2960 texture) {
        // Ignores the texture, unlike Minecraft, which builds a layer for it.
        return new class_1921();
    }

    /** entity cutout layer of a texture */
    public static class_1921 method_75990(class_2960 texture) {
        return new class_1921();
    }
}
