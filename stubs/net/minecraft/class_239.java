// Stand-in for Minecraft's HitResult (class_239): the point hit and what kind of hit it is.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 field_1329;

    protected class_239(class_243 pos) {
        this.field_1329 = pos;
    }

    /** getPos */
    public class_243 method_17784() {
        return field_1329;
    }

    /** getType */
    public abstract class_240 method_17783();

    /** Type (class_240) */
    public enum class_240 {
        field_1333, // MISS
        field_1332  // BLOCK
    }
}
