/*
 * Eases a displayed wind value toward the latest server target. apply sets only the target, and
 * each tick moves the value a fixed fraction of the remaining gap, so the value converges only
 * while tick is called.
 */
package dead.biathlonity.client.state;

import dead.biathlonity.config.BiathlonBalance;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class WindClientState {
    private static double target;
    private static double value;

    private WindClientState() {
    }

    public static void apply(double newValue) {
        target = newValue;
    }

    public static void tick() {
        value += (target - value) * BiathlonBalance.WIND_VALUE_SMOOTHING;
    }

    public static double value() {
        return value;
    }

    public static double rawValue() {
        return target;
    }

    public static void clear() {
        target = 0.0;
        value = 0.0;
    }
}
