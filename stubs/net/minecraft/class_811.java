// Stand-in for Minecraft's ItemDisplayContext (class_811): compile-only, only named in a mixin target.
package net.minecraft;

public enum class_811 {
}
