/*
 * Groups fixed tuning numbers by feature: movement, rifle, clear wand, zoom, aiming sway, targets,
 * race timer and wind. Each is a static final primitive set from a constant expression, so Java
 * inlines it into callers at compile time and a change needs its users recompiled. SWAY_ENABLED
 * also serves as BiathlonConfig's starting value for its sway toggle, which the config file can
 * override.
 */
package dead.biathlonity.config;

/** Hardcoded gameplay balance values. */
public final class BiathlonBalance {
    private BiathlonBalance() {
    }

    public static final double SPEED_PENALTY_NO_STICKS = -0.15;

    // Rifle
    public static final double RIFLE_RANGE = 60;
    /**
     * At Minecraft's 20 ticks per second, a 20-tick cooldown is one second, and the 30-tick
     * extra-ammo reload is one and a half seconds.
     */
    public static final int RIFLE_COOLDOWN_TICKS = 20;
    public static final int RIFLE_MAGAZINE_CAPACITY = 5;
    public static final int EXTRA_AMMO_RELOAD_TICKS = 30;

    // Clear wand
    public static final double CLEAR_WAND_RANGE = 100;
    public static final double CLEAR_WAND_SEARCH_RADIUS = 1.5;

    // Zoom tuning (ticks for the FOV tween, units-per-tick for smoothing,
    // and how much of the base FOV stays visible at full zoom)
    public static final short TRANSITION_IN_TICKS = 0;
    public static final short TRANSITION_OUT_TICKS = 0;
    public static final float AIM_SPEED = 0.2f;
    public static final float ZOOM_FOV_FACTOR = 0.4f;

    // Aiming sway (stress model)
    public static final boolean SWAY_ENABLED = true;
    /**
     * Prone is tuned tighter than standing in both respects: a smaller amplitude (0.25 against
     * 0.55) and a larger stress divisor (1.4 against 0.95).
     */
    public static final double SWAY_STAND_AMPLITUDE = 0.55;
    public static final double SWAY_PRONE_AMPLITUDE = 0.25;
    public static final double SWAY_STAND_STRESS_DIVISOR = 0.95;
    public static final double SWAY_PRONE_STRESS_DIVISOR = 1.4;
    public static final double SWAY_STRESS_MAX = 3.15;
    public static final double SWAY_STRESS_DECAY_PER_TICK = 0.01;
    public static final double SWAY_TREMOR_INTERVAL_BASE = 80;
    public static final double SWAY_TREMOR_X_MIN = 1.2;
    public static final double SWAY_TREMOR_X_MAX = 1.5;
    public static final double SWAY_TREMOR_Y_MIN = 0.7;
    public static final double SWAY_TREMOR_Y_MAX = 1.0;
    public static final int SWAY_RECOIL_TICKS = 5;
    public static final double SWAY_RECOIL_PITCH_PER_TICK = 0.25;
    public static final double SWAY_MAX_YAW_FROM_AIM_DEGREES = 70;
    public static final boolean SWAY_BLOCK_JUMP = true;
    public static final double SWAY_MICRO_MOVEMENT_FACTOR = 0.1;

    // Targets
    public static final double TARGET_STAND_RADIUS = 0.3;
    /**
     * The prone radius of 0.175 is a little over half the standing 0.3.
     */
    public static final double TARGET_PRONE_RADIUS = 0.175;
    public static final double TARGET_CENTER_Y_OFFSET = 0.5625;
    /**
     * 1200 ticks is one minute at 20 ticks per second, for both the reopen delay and the trace
     * lifetime.
     */
    public static final int TARGET_REOPEN_DELAY_TICKS = 1200;
    public static final int BULLET_TRACE_LIFETIME_TICKS = 1200;

    // Race timer
    public static final boolean TIMER_ENABLED = true;
    public static final boolean TIMER_PRINT_TO_ALL = true;
    // Offline competitors are dropped after 5 minutes.
    public static final long OFFLINE_REMOVE_MS = 5 * 60 * 1000;

    // Wind
    public static final double WIND_DIVISOR_CALM = 1000.0;
    public static final double WIND_DIVISOR_WINDY = 4000.0;
    public static final double WIND_DIVISOR_STORMY = 10000.0;
    public static final double WIND_DEGREES_DIVISOR = 35.0;
    public static final double WIND_MAX = 100.0;
    public static final double WIND_SWAY_FACTOR = 0.075;
    public static final double WIND_YAW_DRIFT = 0.0025;
    public static final double WIND_MIN_CHANCE_PERCENT = 1.0;
    public static final double WIND_VALUE_SMOOTHING = 0.2;
    public static final double WIND_FLAG_TILT_DIVISOR = 8.0;
    public static final double WIND_FLAG_MAX_ROLL = 4.0;
}
