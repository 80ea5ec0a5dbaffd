// Stand-in for Minecraft's ModelPartData (class_5610): compile-only.
package net.minecraft;

public class class_5610 {
    /** addChild */
    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        return new class_5610();
    }
}
