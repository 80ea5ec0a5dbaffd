package dead.biathlonity.config;

import java.util.Random;

/**
 * Relative weights of the wind modes and how long a mode lasts before it is rolled again.
 */
public record WindSettings(double calmWeight, double windyWeight, double stormyWeight, double periodSeconds) {
    public static final WindSettings DEFAULT = new WindSettings(1.0, 1.0, 1.0, 60.0);

    /** Throws IllegalArgumentException on negative or non-finite weights, all-zero weights or a period that is not positive. */
    public static WindSettings of(double calm, double windy, double stormy, double periodSeconds) {
        if (!validWeight(calm) || !validWeight(windy) || !validWeight(stormy) || calm + windy + stormy <= 0) {
            throw new IllegalArgumentException("wind weights must be finite, non-negative and not all zero");
        }
        if (!Double.isFinite(periodSeconds) || periodSeconds <= 0) {
            throw new IllegalArgumentException("period_seconds must be positive");
        }
        return new WindSettings(calm, windy, stormy, periodSeconds);
    }

    /** The period at 20 ticks per second, at least one tick. */
    public int periodTicks() {
        // For example, 60 seconds gives 1200 ticks; 0.01 seconds rounds to 0 and is raised to 1.
        return (int) Math.max(1, Math.round(periodSeconds * 20.0));
    }

    /** Picks a mode with probability proportional to its weight. */
    public WindMode roll(Random random) {
        // With weights 1, 1 and 2: r in [0, 1) is CALM, [1, 2) is WINDY and [2, 4) is STORMY. A
        // mode with weight zero is never picked.
        double r = random.nextDouble() * (calmWeight + windyWeight + stormyWeight);
        if (r < calmWeight) return WindMode.CALM;
        if (r < calmWeight + windyWeight) return WindMode.WINDY;
        return WindMode.STORMY;
    }

    private static boolean validWeight(double weight) {
        return Double.isFinite(weight) && weight >= 0;
    }
}
