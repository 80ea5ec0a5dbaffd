// Stand-in for Minecraft's TooltipType (class_1836): compile-only.
package net.minecraft;

public interface class_1836 {
}
