// Stand-in for Minecraft's EntityRendererFactories (class_5619): compile-only.
package net.minecraft;

public final class class_5619 {
    private class_5619() {
    }

    /** register */
    public static <T extends class_1297> void method_32173(class_1299<? extends T> type, class_5617<T> factory) {
    }
}
