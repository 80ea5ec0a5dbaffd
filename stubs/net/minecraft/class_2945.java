// Stand-in for Minecraft's DataTracker (class_2945): compile-only.
package net.minecraft;

public final class class_2945 {
    public static final class class_9222 {
    }
}
