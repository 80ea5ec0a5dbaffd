// Stand-in for Minecraft's EquipmentSlot (class_1304): the two hand slots.
package net.minecraft;

public enum class_1304 {
    field_6173, // main hand
    field_6171  // off hand
}
