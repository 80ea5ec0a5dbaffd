// Stand-in for Minecraft's PlayerActionC2SPacket (class_2846): the action a player's client asks for.
package net.minecraft;

public record class_2846(class_2846.class_2847 method_12363) {
    public enum class_2847 {
        field_12969, // swap item with off hand
        field_12970, // drop all items
        field_12975  // drop item
    }
}
