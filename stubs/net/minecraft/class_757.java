// Stand-in for Minecraft's GameRenderer (class_757): compile-only.
package net.minecraft;

public class class_757 {
}
