// Stand-in for Minecraft's BlockEntityRenderState (class_11954): compile-only.
package net.minecraft;

public class class_11954 {
    /** blockState */
    public class_2680 field_62674;
    /** lightmapCoordinates */
    public int field_62676;
}
