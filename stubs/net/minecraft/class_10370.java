// Stand-in for Minecraft's PickItemFromBlockC2SPacket (class_10370): compile-only.
package net.minecraft;

public record class_10370(class_2338 pos, boolean includeData) {
}
