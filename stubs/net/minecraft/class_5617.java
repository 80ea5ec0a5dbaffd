// Stand-in for Minecraft's EntityRendererFactory (class_5617): compile-only.
package net.minecraft;

public interface class_5617<T extends class_1297> {
    class_897<T, ?> create(class_5618 context);

    /** Context (class_5618) */
    final class class_5618 {
    }
}
