// Stand-in for Minecraft's WriteView (class_11372): compile-only.
package net.minecraft;

public interface class_11372 {
}
