// Stand-in for Minecraft's RaycastContext (class_3959): the segment to trace and which block shape stops it.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3960 shapeType;

    /**
     * Fluid handling and the entity are ignored here, unlike Minecraft.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
    }

    /** getStart */
    public class_243 method_17750() {
        return start;
    }

    /** getEnd */
    public class_243 method_17747() {
        return end;
    }

    /** getBlockShape: the collision shape for COLLIDER, the outline for OUTLINE */
    public class_265 method_17748(class_2680 state, class_1922 world, class_2338 pos) {
        return shapeType == class_3960.field_17558 ? state.method_26220(world, pos) : state.method_26218(world, pos);
    }

    /** ShapeType (class_3960) */
    public enum class_3960 {
        field_17558, // COLLIDER
        field_17559  // OUTLINE
    }

    /** FluidHandling (class_242): fluids are not modelled */
    public enum class_242 {
        field_1348 // NONE
    }
}
