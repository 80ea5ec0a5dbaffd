// Stand-in for Minecraft's EntityRenderer (class_897): compile-only.
package net.minecraft;

/**
 * Both bodies are empty and the context is ignored here; Minecraft's updateRenderState fills
 * position and other state fields from the entity.
 */
public abstract class class_897<T extends class_1297, S extends class_10017> {
    protected class_897(class_5617.class_5618 context) {
    }

    /** createRenderState */
    public abstract S method_55269();

    /** updateRenderState */
    public void method_62354(T entity, S state, float tickProgress) {
    }

    /** render */
    public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
    }
}
