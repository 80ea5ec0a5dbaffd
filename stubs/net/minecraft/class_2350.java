// Stand-in for Minecraft's Direction (class_2350): the six directions with offsets and rotations.
package net.minecraft;

import java.util.Locale;

public enum class_2350 implements class_3542 {
    field_11033(0, -1, 0),  // DOWN
    field_11036(0, 1, 0),   // UP
    field_11043(0, 0, -1),  // NORTH
    field_11035(0, 0, 1),   // SOUTH
    field_11039(-1, 0, 0),  // WEST
    field_11034(1, 0, 0);   // EAST

    private static final String[] NAMES = {"down", "up", "north", "south", "west", "east"};

    private final class_2382 vector;

    class_2350(int x, int y, int z) {
        this.vector = new class_2382(x, y, z);
    }

    public int method_10148() {
        return vector.method_10263();
    }

    public int method_10164() {
        return vector.method_10264();
    }

    public int method_10165() {
        return vector.method_10260();
    }

    /** The unit offset as a vector (the mod turns it into a Vec3d). */
    public class_2382 method_62675() {
        return vector;
    }

    /** getOpposite */
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }

    /** rotateYClockwise (seen from above): north, east, south, west. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    @Override
    public String method_15434() {
        return NAMES[ordinal()];
    }

    @Override
    public String toString() {
        return method_15434().toLowerCase(Locale.ROOT);
    }
}
