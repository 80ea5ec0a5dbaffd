// Stand-in for Minecraft's HeldItemRenderer (class_759): compile-only.
package net.minecraft;

public class class_759 {
}
