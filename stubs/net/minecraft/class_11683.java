// Stand-in for Minecraft's ModelCommandRenderer (class_11683): compile-only.
package net.minecraft;

public class class_11683 {
    /** CrumblingOverlayCommand (class_11792) */
    public static final class class_11792 {
    }
}
