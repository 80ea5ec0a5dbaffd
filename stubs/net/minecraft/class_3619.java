// Stand-in for Minecraft's PistonBehavior (class_3619): compile-only.
package net.minecraft;

public enum class_3619 {
    field_15972 // BLOCK
}
