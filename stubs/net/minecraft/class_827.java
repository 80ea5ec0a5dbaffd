// Stand-in for Minecraft's BlockEntityRenderer (class_827): compile-only.
package net.minecraft;

public interface class_827<T extends class_2586, S extends class_11954> {
    /** createRenderState */
    S method_74335();

    /** updateRenderState */
    default void method_74331(T entity, S state, float tickProgress, class_243 cameraPos, class_11683.class_11792 crumbling) {
    }

    /** render */
    void method_3569(S state, class_4587 matrices, class_11659 queue, class_12075 cameraState);

    /** rendersOutsideBoundingBox */
    default boolean method_3563() {
        return false;
    }
}
