// Stand-in for Minecraft's BlockEntityRendererFactory (class_5614): compile-only.
package net.minecraft;

public interface class_5614<T extends class_2586, S extends class_11954> {
    class_827<T, S> create(class_5615 context);

    /** Context (class_5615) */
    final class class_5615 {
    }
}
