// Stand-in for Minecraft's InputUtil (class_3675): the key types; no physical key is ever held here.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** isKeyPressed */
    public static boolean method_15987(class_1041 window, int code) {
        return false;
    }

    /** Type (class_307) */
    public enum class_307 {
        field_1668 // KEYSYM
    }
}
