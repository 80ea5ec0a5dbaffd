// Stand-in for Minecraft's PlayerListHud (class_355): compile-only.
package net.minecraft;

public class class_355 {
}
