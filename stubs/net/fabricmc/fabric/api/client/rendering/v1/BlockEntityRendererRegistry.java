// Stand-in for Fabric API's BlockEntityRendererRegistry: compile-only, nothing is rendered here.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_11954;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;

public final class BlockEntityRendererRegistry {
    private BlockEntityRendererRegistry() {
    }

    /**
     * Drops the factory unused.
     */
    public static <E extends class_2586, S extends class_11954> void register(class_2591<? extends E> type, class_5614<E, S> factory) {
    }
}
