// Stand-in for Minecraft's RenderLayer (class_1921): compile-only.
package net.minecraft;

public class class_1921 {
}
