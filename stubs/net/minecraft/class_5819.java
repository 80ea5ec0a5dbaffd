// Stand-in for Minecraft's Random (class_5819): handed to scheduled block ticks; the mod draws sound seeds from it.
package net.minecraft;

public interface class_5819 {
    /** nextLong */
    long method_43055();

    /** create */
    static class_5819 method_43047() {
        return new java.util.Random()::nextLong;
    }
}
