// Stand-in for Minecraft's Mouse (class_312): compile-only.
package net.minecraft;

public class class_312 {
}
