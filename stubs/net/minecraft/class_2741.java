// Stand-in for Minecraft's Properties (class_2741): the shared block state properties this mod uses.
package net.minecraft;

public final class class_2741 {
    /** HORIZONTAL_FACING */
    public static final class_2754<class_2350> field_12481 = class_2754.method_11849("facing", class_2350.class,
            class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);

    private class_2741() {
    }
}
