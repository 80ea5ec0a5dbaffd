/*
 * Keeps one process-wide wind state in static fields: a signed value, a mode, a tick count within
 * that mode and an auto flag. While auto is on, each tick() adds random noise, pulls the value
 * toward zero by a mode-dependent divisor, and rerolls the mode once the configured period has
 * elapsed. setValue freezes the drift by clearing auto, while setMode and reset turn auto back on.
 */
package dead.biathlonity.wind;

import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.config.BiathlonConfig;
import dead.biathlonity.config.WindMode;
import dead.biathlonity.config.WindSettings;

import java.util.Locale;
import java.util.Random;

import net.minecraft.class_2561;

/**
 * Global wind state: a signed value that drifts randomly and relaxes toward zero, plus a discrete mode.
 */
public final class WindManager {
  private static final Random RANDOM = new Random();
  private static WindMode mode = WindMode.CALM;
  private static double value = 0.0;
  private static int ticksInMode = 0;
  private static boolean auto = true;

  private WindManager() {}

  public static void load(boolean autoValue, double windValue) {
    auto = autoValue;
    // NaN or infinite input becomes zero, so later drift and formatting stay finite.
    value = Double.isFinite(windValue) ? windValue : 0.0;
    mode = WindMode.CALM;
    ticksInMode = 0;
  }

  public static void tick() {
    if (!auto) {
      return;
    }

    WindSettings config = BiathlonConfig.getWind();
    double old = value;
    // The first factor lies in [-0.5, 0.5) and the second in [0, 0.5), so each step's noise stays
    // strictly within ±0.25.
    double noise = (RANDOM.nextDouble() - 0.5) * (0.5 * RANDOM.nextDouble());
    // Random drift plus a pull toward zero whose strength depends on the current mode.
    value = old + noise - (old / divisor(mode)) * RANDOM.nextDouble();
    ticksInMode++;
    // The period is read from config on every tick, so a shortened period can trigger a roll at
    // once.
    if (ticksInMode >= config.periodTicks()) {
      mode = config.roll(RANDOM);
      ticksInMode = 0;
    }
  }

  /**
   * A smaller divisor gives a stronger pull: with value 10, divisor 5 and a random draw of 0.5,
   * the pull is 1.
   */
  private static double divisor(WindMode windMode) {
    return switch (windMode) {
      case CALM -> BiathlonBalance.WIND_DIVISOR_CALM;
      case WINDY -> BiathlonBalance.WIND_DIVISOR_WINDY;
      case STORMY -> BiathlonBalance.WIND_DIVISOR_STORMY;
    };
  }

  public static WindMode mode() {
    return mode;
  }

  public static double value() {
    return value;
  }

  public static boolean isAuto() {
    return auto;
  }

  public static double deviationDegrees() {
    return value / BiathlonBalance.WIND_DEGREES_DIVISOR;
  }

  public static class_2561 infoText() {
    double v = value();
    if (!auto) {
      return class_2561.method_43469(
          "message.biathlonity.wind.info.manual",
          formatValue(v),
          sideText(v),
          String.format(Locale.ROOT, "%.2f", deviationDegrees()));
    }

    return class_2561.method_43469(
        "message.biathlonity.wind.info",
        formatValue(v),
        sideText(v),
        class_2561.method_43471(mode.translationKey()),
        String.format(Locale.ROOT, "%.1f", ticksUntilSwitch() / 20.0),
        String.format(Locale.ROOT, "%.2f", deviationDegrees()));
  }

  public static class_2561 sideText(double v) {
    if (v > 0) {
      return class_2561.method_43471("message.biathlonity.wind.side.right");
    }
    if (v < 0) {
      return class_2561.method_43471("message.biathlonity.wind.side.left");
    }
    return class_2561.method_43471("message.biathlonity.wind.side.none");
  }

  public static String formatValue(double v) {
    if (v == 0) {
      return "0.0";
    }
    // Negative values keep their own minus sign, while positives get "+", so 2.34 gives "+2.3".
    String formatted = String.format(Locale.ROOT, "%.1f", v);
    return v > 0 ? "+" + formatted : formatted;
  }

  public static int ticksUntilSwitch() {
    if (!auto) {
      return 0;
    }
    // Clamped because ticksInMode can exceed a period that was shortened in config.
    return Math.max(0, BiathlonConfig.getWind().periodTicks() - ticksInMode);
  }

  public static void reset() {
    value = 0.0;
    auto = true;
    mode = WindMode.CALM;
    ticksInMode = 0;
  }

  public static void setValue(double newValue) {
    value = newValue;
    // Switching to manual stops tick() from changing the new value.
    auto = false;
    mode = WindMode.CALM;
    ticksInMode = 0;
  }

  public static void setAuto(boolean enabled) {
    // The value and mode are kept, and only the period countdown restarts.
    auto = enabled;
    ticksInMode = 0;
  }

  public static void setMode(WindMode windMode) {
    mode = windMode;
    auto = true;
    ticksInMode = 0;
  }
}
