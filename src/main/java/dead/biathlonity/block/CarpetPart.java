package dead.biathlonity.block;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * One cell of the 2×2 shooting carpet, with its offset from the clicked (north-west) cell.
 */
public enum CarpetPart implements class_3542 {
    /**
     * dx grows to the east and dz to the south, matching +x and +z in the world.
     */
    NORTH_WEST(0, 0),
    NORTH_EAST(1, 0),
    SOUTH_WEST(0, 1),
    SOUTH_EAST(1, 1);

    public final int dx;
    public final int dz;

    CarpetPart(int dx, int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    @Override
    public String method_15434() {
        // The lower-case name, e.g. "north_west", is the block state value.
        return name().toLowerCase(Locale.ROOT);
    }
}
