// Stand-in for Minecraft's Bar (class_11223): a HUD bar (experience, jump, locator); compile-only.
package net.minecraft;

public interface class_11223 {
}
