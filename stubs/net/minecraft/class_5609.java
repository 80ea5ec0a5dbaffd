// Stand-in for Minecraft's ModelData (class_5609): compile-only.
package net.minecraft;

public class class_5609 {
    /** getRoot */
    public class_5610 method_32111() {
        return new class_5610();
    }
}
