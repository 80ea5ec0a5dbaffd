// Stand-in for Minecraft's ModelPart (class_630): compile-only.
package net.minecraft;

public class class_630 {
    /** roll */
    public float field_3674;

    /** getChild */
    public class_630 method_32086(String name) {
        return new class_630();
    }
}
