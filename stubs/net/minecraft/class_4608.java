// Stand-in for Minecraft's OverlayTexture (class_4608): compile-only.
package net.minecraft;

public final class class_4608 {
    /** DEFAULT_UV */
    public static final int field_21444 = 0;

    private class_4608() {
    }
}
