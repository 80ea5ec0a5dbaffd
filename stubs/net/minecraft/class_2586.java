// Stand-in for Minecraft's BlockEntity (class_2586): its type, position, cached state and world.
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    private final class_2338 pos;
    private class_2680 cachedState;
    private class_1937 world;

    /** Throws, like the game, when the type does not belong to the state's block. */
    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        if (!type.method_20526(state)) {
            throw new IllegalStateException("Invalid block entity " + getClass().getName() + " state at " + pos + ", got " + state);
        }
        this.type = type;
        this.pos = pos;
        this.cachedState = state;
    }

    /** getWorld */
    public class_1937 method_10997() {
        return world;
    }

    /** setWorld */
    public void method_31662(class_1937 world) {
        this.world = world;
    }

    /** getPos */
    public class_2338 method_11016() {
        return pos;
    }

    /** getCachedState */
    public class_2680 method_11010() {
        return cachedState;
    }

    /** setCachedState */
    public void method_31664(class_2680 state) {
        this.cachedState = state;
    }
}
