/*
 * Simulates weapon sway while zoomed in first person. The tick step keeps a shooting-stress value,
 * periodically picks a random tremor direction, counts down recoil and starts or stops the camera
 * anchor. The per-frame step turns that state into pitch and yaw nudges, scaled by stress, stance,
 * wind, frame time and aim progress, then clamps the camera. With sway disabled, only the clamp
 * runs.
 */
package dead.biathlonity.client.aim;

import dead.biathlonity.client.state.WindClientState;
import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.data.WeaponSwayContext;
import dead.biathlonity.server.SwayState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;

@Environment(EnvType.CLIENT)
public final class SwayHandler {

  private SwayHandler() {
  }

  /**
   * In applyFrame, a stress of 1 gives a speed multiplier of about 1.24, and a stress of 4.25
   * gives exactly 2.
   */
  private static final double STRESS_DIVISOR = 4.25;
  private static final double TIME_BASE_MS = 50.0;

  private static long lastFrameNanos = 0L;

  public static void register() {
    ClientTickEvents.END_CLIENT_TICK.register(SwayHandler::tick);
  }

  private static void tick(class_310 client) {
    if (client.field_1724 == null || client.field_1687 == null) return;
    PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
    if (data == null) return;
    WeaponSwayContext ctx = data.getSwayContext();
    boolean aiming = data.isInZoom()
        && client.field_1690.method_31044() == class_5498.field_26664;
    if (aiming) {
      // The anchor is taken only on the transition into aiming, so it stays fixed for the whole
      // aim.
      if (!CameraClampHandler.isAiming()) {
        CameraClampHandler.onStartAiming(client);
      }
    } else {
      CameraClampHandler.onStopAiming();
    }
    if (!SwayState.isEnabled()) {
      ctx.reset();
      return;
    }
    // Outside aiming, stress is parked at its maximum, so a new aim starts at full shake and then
    // settles. While aiming, stress never drops below 1.
    double stress = aiming
        ? Math.max(1.0, ctx.getShootingStress())
        : BiathlonBalance.SWAY_STRESS_MAX;
    if (aiming) {
      double divisor = data.isProne()
          ? BiathlonBalance.SWAY_PRONE_STRESS_DIVISOR
          : BiathlonBalance.SWAY_STAND_STRESS_DIVISOR;
      // Each tick removes the fraction decay/divisor of the current stress, a geometric decline.
      // With a fraction of 0.05, stress 10 becomes 9.5, then 9.025.
      stress = stress - (BiathlonBalance.SWAY_STRESS_DECAY_PER_TICK * stress / divisor);
      stress = Math.max(1.0, stress);
    }
    ctx.setShootingStress(stress);
    double interval = BiathlonBalance.SWAY_TREMOR_INTERVAL_BASE / stress;
    if (ctx.getShootingTick() >= interval) {
      ctx.setShootingX(sign() * randomBetween(BiathlonBalance.SWAY_TREMOR_X_MIN, BiathlonBalance.SWAY_TREMOR_X_MAX));
      ctx.setShootingY(sign() * randomBetween(BiathlonBalance.SWAY_TREMOR_Y_MIN, BiathlonBalance.SWAY_TREMOR_Y_MAX));
      ctx.setShootingTick(0);
    }
    ctx.incrementShootingTick();
    if (ctx.getRecoilTick() > 0) {
      ctx.setRecoilTick(ctx.getRecoilTick() - 1);
    }
  }

  public static void applyFrame(class_310 client, float tickDelta) {
    if (client.field_1724 == null || client.field_1687 == null) return;
    PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
    if (data == null || !data.isInZoom()) return;
    if (client.field_1690.method_31044() != class_5498.field_26664) return;
    if (!SwayState.isEnabled()) {
      CameraClampHandler.clamp(client);
      return;
    }
    WeaponSwayContext ctx = data.getSwayContext();
    double stress = Math.max(1.0, ctx.getShootingStress());
    double stressMultiplier = 1.0 + stress / STRESS_DIVISOR;
    double sway = data.isProne() ? BiathlonBalance.SWAY_PRONE_AMPLITUDE : BiathlonBalance.SWAY_STAND_AMPLITUDE;
    double deltaMs = frameDeltaMs();
    // The factor equals deltaMs × multiplier / 50. At 16.67 ms per frame and a multiplier of 2,
    // that is about 0.67.
    double factor = deltaMs / (TIME_BASE_MS / stressMultiplier);
    double aim = RifleAimHandler.getSmoothProgress(tickDelta);
    // With a multiplier of 1, the phase advances π every 15 ticks after a direction change; higher
    // stress speeds it up.
    double swayPhase = ctx.getShootingTick() / (15.0 / stressMultiplier) * Math.PI;
    double windFactor = 1.0 + Math.abs(WindClientState.value()) * BiathlonBalance.WIND_SWAY_FACTOR;
    double pitch = (Math.sin(swayPhase) * ctx.getShootingX() / 5.0) * stress * 1.1 * sway * factor * aim * windFactor;
    double yaw = (Math.cos(swayPhase) * ctx.getShootingY() / 5.0) * stress * 1.1 * sway * factor * aim * windFactor;
    // Recoil lowers the pitch value by recoilTick times the per-tick amount, prorated by frame
    // time. Because tick lowers recoilTick by 1 each tick, the kick fades out linearly.
    pitch -= ctx.getRecoilTick() * BiathlonBalance.SWAY_RECOIL_PITCH_PER_TICK * (deltaMs / TIME_BASE_MS);
    client.field_1724.method_36457(class_3532.method_15363(
        (float) (client.field_1724.method_36455() + pitch),
        -90F,
        90F
    ));
    client.field_1724.method_36456((float) (client.field_1724.method_36454() + yaw));
    CameraClampHandler.clamp(client);
  }

  private static double frameDeltaMs() {
    long now = System.nanoTime();
    // The first frame assumes 16.67 ms. Later deltas are clamped to 0.1..100 ms, so a gap while
    // this is not called counts as at most 100 ms.
    double deltaMs = lastFrameNanos == 0L
        ? 16.67
        : (now - lastFrameNanos) / 1_000_000.0;
    lastFrameNanos = now;
    return class_3532.method_15350(deltaMs, 0.1, 100.0);
  }

  private static double randomBetween(double min, double max) {
    return min + Math.random() * (max - min);
  }

  private static int sign() {
    return Math.random() < 0.5 ? -1 : 1;
  }
}
