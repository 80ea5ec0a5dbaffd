/*
 * Holds a player's sway state as plain mutable fields: a miss count, a recoil tick counter, a
 * stress value, a shooting tick and X and Y values. The fields never change on their own; callers
 * read and write them through the accessors and counters, and call reset to return every field to
 * its starting value.
 */
package dead.biathlonity.data;

public class WeaponSwayContext {
    private int misses = 0;

    private int recoilTick = 0;

    private double shootingStress = 3.0;
    private int shootingTick = 0;
    private double shootingX = 1.0;
    private double shootingY = 1.0;

    /**
     * Restores exactly the values the field initializers set (counters 0, stress 3.0, X and Y
     * 1.0), so a reset object matches a freshly built one; a new field or a changed default has to
     * be edited in both places.
     */
    public void reset() {
        this.misses = 0;
        this.recoilTick = 0;
        this.shootingStress = 3.0;
        this.shootingTick = 0;
        this.shootingX = 1.0;
        this.shootingY = 1.0;
    }

    // --- Getters and Setters ---

    public int getMisses() {
        return misses;
    }

    public void setMisses(int misses) {
        this.misses = misses;
    }

    public void incrementMisses() {
        this.misses++;
    }

    public int getRecoilTick() {
        return recoilTick;
    }

    public void setRecoilTick(int recoilTick) {
        this.recoilTick = recoilTick;
    }

    public double getShootingStress() {
        return shootingStress;
    }

    public void setShootingStress(double shootingStress) {
        this.shootingStress = shootingStress;
    }

    public int getShootingTick() {
        return shootingTick;
    }

    public void setShootingTick(int shootingTick) {
        this.shootingTick = shootingTick;
    }

    public void incrementShootingTick() {
        this.shootingTick++;
    }

    public double getShootingX() {
        return shootingX;
    }

    public void setShootingX(double shootingX) {
        this.shootingX = shootingX;
    }

    public double getShootingY() {
        return shootingY;
    }

    public void setShootingY(double shootingY) {
        this.shootingY = shootingY;
    }
}
