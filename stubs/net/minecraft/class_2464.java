// Stand-in for Minecraft's BlockRenderType (class_2464): compile-only.
package net.minecraft;

public enum class_2464 {
    field_11455, // INVISIBLE
    field_11458  // MODEL
}
