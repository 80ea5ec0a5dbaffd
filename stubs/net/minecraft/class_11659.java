// Stand-in for Minecraft's OrderedRenderCommandQueue (class_11659): compile-only.
package net.minecraft;

public interface class_11659 {
    /** submitCustom */
    void method_73483(class_4587 matrices, class_1921 layer, Custom custom);

    /** submitModelPart; the last argument is the sprite, none here */
    void method_73491(class_630 part, class_4587 matrices, class_1921 layer, int light, int overlay, Object sprite);

    /** Vertices written for one matrix entry. */
    interface Custom {
        void render(class_4587.class_4665 entry, class_4588 vertices);
    }
}
