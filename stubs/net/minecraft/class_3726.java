// Stand-in for Minecraft's ShapeContext (class_3726): passed to shape queries; carries nothing here.
package net.minecraft;

public interface class_3726 {
    /** absent */
    static class_3726 method_16194() {
        return Absent.INSTANCE;
    }

    enum Absent implements class_3726 {
        INSTANCE
    }
}
