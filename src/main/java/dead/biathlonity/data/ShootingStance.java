package dead.biathlonity.data;

/**
 * Enum representing the shooting stance of a player in biathlon.
 * Stances: NONE (0), STAND (1), PRONE (2)
 */
public enum ShootingStance {
    /** Default stance */
    NONE(0),
    /** Shooting from standing position */
    STAND(1),
    /** Shooting from prone position */
    PRONE(2);

    private final int id;

    ShootingStance(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Get stance from integer ID; unknown IDs map to NONE.
     */
    public static ShootingStance fromId(int id) {
        // Any id other than 1 or 2, including negatives, maps to NONE, so fromId(getId())
        // round-trips for every constant.
        return switch (id) {
            case 1 -> STAND;
            case 2 -> PRONE;
            default -> NONE;
        };
    }

    /**
     * Check if this is the default stance (NONE).
     */
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * Check if shooting standing.
     */
    public boolean isStand() {
        return this == STAND;
    }

    /**
     * Check if shooting prone.
     */
    public boolean isProne() {
        return this == PRONE;
    }
}
