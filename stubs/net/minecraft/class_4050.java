// Stand-in for Minecraft's EntityPose (class_4050).
package net.minecraft;

public enum class_4050 {
    field_18076, // standing
    field_18079  // swimming (lying down)
}
