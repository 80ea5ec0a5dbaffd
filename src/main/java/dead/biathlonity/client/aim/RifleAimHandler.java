/*
 * Drives the rifle's aim pose. Each tick, an aim progress value moves toward 1 while the main hand
 * holds a rifle and the player data reports biathlon mode and zoom, and moves back toward 0
 * otherwise. Rendering reads a smoothed, frame-interpolated copy of this value and scales a fixed
 * offset and rotation of the held model by it.
 */
package dead.biathlonity.client.aim;

import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;
import dead.biathlonity.item.RifleItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public final class RifleAimHandler {

  private RifleAimHandler() {
  }

  /**
   * When true, tuning keys are polled each tick while aiming with no screen open, which lets the
   * public AIM_ values below change at runtime.
   */
  public static boolean DEBUG_TUNING = false;

  public static float AIM_X = -0.5465F;
  public static float AIM_Y = 0.1795F;
  public static float AIM_Z = 0.4868F;
  public static float AIM_PITCH = 0.4F;
  public static float AIM_YAW = 0.0F;
  public static float AIM_ROLL = 0.0F;

  private static float aimProgress = 0.0F;
  private static float prevAimProgress = 0.0F;

  public static void register() {
    ClientTickEvents.END_CLIENT_TICK.register(RifleAimHandler::onClientTick);
  }

  private static void onClientTick(class_310 client) {
    // Keeping last tick's value lets getSmoothProgress interpolate between ticks at frame rate.
    prevAimProgress = aimProgress;
    if (client.field_1724 == null) {
      aimProgress = 0.0F;
      prevAimProgress = 0.0F;
      return;
    }

    class_1799 mainHand = client.field_1724.method_6047();
    boolean isAiming = false;

    if (mainHand.method_7909() instanceof RifleItem) {
      PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
      if (data != null
          && data.isBiathlonMode()
          && data.isInZoom()) {
        isAiming = true;
      }
    }

    if (isAiming) {
      // Progress moves by AIM_SPEED per tick and is held within 0..1, so a full transition takes
      // about 1/AIM_SPEED ticks.
      aimProgress = Math.min(1.0F, aimProgress + BiathlonBalance.AIM_SPEED);
      if (DEBUG_TUNING && client.field_1755 == null) {
        RifleAimTuner.handleTuningInput(client);
      }
    } else {
      aimProgress = Math.max(0.0F, aimProgress - BiathlonBalance.AIM_SPEED);
    }
  }

  /**
   * The value is linearly interpolated, clamped, then eased with smoothstep, 3t² − 2t³. For
   * example, t = 0.25 gives 0.15625, and t = 0.5 stays 0.5.
   */
  public static float getSmoothProgress(float tickDelta) {
    float raw = class_3532.method_16439(tickDelta, prevAimProgress, aimProgress);
    float t = class_3532.method_15363(raw, 0.0F, 1.0F);
    return t * t * (3.0F - 2.0F * t);
  }

  public static float getAimProgress() {
    return aimProgress;
  }

  public static boolean isAiming() {
    return aimProgress > 0.0F;
  }

  /**
   * The translation scales linearly with progress; at 0.5 the X offset is -0.27325. Each rotation
   * is skipped when its angle is zero.
   */
  public static void applyAimTransform(class_4587 matrices, float aimProgress) {
    if (aimProgress <= 0.0F) return;
    matrices.method_46416(
        AIM_X * aimProgress,
        AIM_Y * aimProgress,
        AIM_Z * aimProgress
    );
    if (AIM_PITCH != 0.0F) {
      matrices.method_22907(class_7833.field_40714.rotationDegrees(AIM_PITCH * aimProgress));
    }
    if (AIM_YAW != 0.0F) {
      matrices.method_22907(class_7833.field_40716.rotationDegrees(AIM_YAW * aimProgress));
    }
    if (AIM_ROLL != 0.0F) {
      matrices.method_22907(class_7833.field_40718.rotationDegrees(AIM_ROLL * aimProgress));
    }
  }
}
