/*
 * Limits how far the view can turn while aiming. The yaw at the moment aiming starts becomes an
 * anchor. Each clamp call, for standing or prone players only, pulls yaw back within a configured
 * angle of that anchor and keeps pitch inside ±90 degrees.
 */
package dead.biathlonity.client.aim;

import dead.biathlonity.config.BiathlonBalance;
import dead.biathlonity.data.PlayerData;
import dead.biathlonity.data.PlayerDataHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public final class CameraClampHandler {

  private CameraClampHandler() {
  }

  private static float aimYaw;
  private static float aimPitch;
  private static boolean aiming;

  public static void onStartAiming(class_310 client) {
    if (client.field_1724 == null) return;
    aimYaw = client.field_1724.method_36454();
    aimPitch = client.field_1724.method_36455();
    aiming = true;
  }

  public static void onStopAiming() {
    aiming = false;
  }

  public static boolean isAiming() {
    return aiming;
  }

  /**
   * The yaw difference is wrapped to the -180..180 range, so crossing the ±180 seam counts
   * correctly. For example, with anchor 170, limit 10 and current yaw -175, the raw difference is
   * -345. That wraps to 15, so yaw is set to 180.
   */
  public static void clamp(class_310 client) {
    if (!aiming || client.field_1724 == null) return;
    PlayerData data = PlayerDataHandler.getPlayerData(client.field_1724);
    if (data == null || !(data.isStand() || data.isProne())) return;
    float maxYaw = (float) BiathlonBalance.SWAY_MAX_YAW_FROM_AIM_DEGREES;
    float yaw = client.field_1724.method_36454();
    float yawDiff = class_3532.method_15393(yaw - aimYaw);
    if (yawDiff > maxYaw) yaw = aimYaw + maxYaw;
    if (yawDiff < -maxYaw) yaw = aimYaw - maxYaw;
    client.field_1724.method_36456(yaw);
    client.field_1724.method_36457(class_3532.method_15363(client.field_1724.method_36455(), -90F, 90F));
  }
}
