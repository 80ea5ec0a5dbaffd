// Stand-in for Minecraft's PickItemFromEntityC2SPacket (class_10371): compile-only.
package net.minecraft;

public record class_10371(int entityId, boolean includeData) {
}
