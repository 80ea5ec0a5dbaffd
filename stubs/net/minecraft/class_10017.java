// Stand-in for Minecraft's EntityRenderState (class_10017): compile-only.
package net.minecraft;

public class class_10017 {
    /** light */
    public int field_61820;
}
