// Stand-in for Minecraft's ReadView (class_11368): compile-only.
package net.minecraft;

public interface class_11368 {
}
