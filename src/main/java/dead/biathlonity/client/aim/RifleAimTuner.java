/*
 * Keyboard tool for dialing in the rifle aim pose while aiming. It reads raw key states on every
 * call and edits the public offsets and angles in RifleAimHandler directly. It shows the current
 * values on the action bar and, on P, prints them to chat and the log as ready-to-paste field
 * assignments. It runs once per client tick, so held keys keep acting every tick.
 */
package dead.biathlonity.client.aim;

import dead.biathlonity.Biathlonity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class RifleAimTuner {

  private RifleAimTuner() {
  }

  /**
   * This is the step for X, Y and Z edits; angles always move by a fixed 0.2 degrees regardless of
   * it.
   */
  private static float step = 0.001F;

  /**
   * These hold the previous tick's key states, so the step keys and P act only on the press edge,
   * once per press.
   */
  private static boolean wasPPressed = false;
  private static boolean wasBracketLeftPressed = false;
  private static boolean wasBracketRightPressed = false;

  public static void handleTuningInput(class_310 client) {
    class_1041 window = client.method_22683();
    boolean shift = class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_SHIFT)
        || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    boolean ctrl = class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_CONTROL)
        || class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_CONTROL);

    boolean bracketLeft = class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT_BRACKET);
    // Halving stops at 0.0001. Starting from 0.001, presses give 0.0005, then 0.00025, then
    // 0.000125, then 0.0001.
    if (bracketLeft && !wasBracketLeftPressed) step = Math.max(0.0001F, step / 2.0F);
    wasBracketLeftPressed = bracketLeft;

    boolean bracketRight = class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT_BRACKET);
    // Doubling is capped at 0.05, so 0.032 doubles to 0.064 and is cut to 0.05.
    if (bracketRight && !wasBracketRightPressed) step = Math.min(0.05F, step * 2.0F);
    wasBracketRightPressed = bracketRight;

    // These keys have no edge check, so Z moves by one step on every tick the key is held.
    if (class_3675.method_15987(window, GLFW.GLFW_KEY_PAGE_UP)
        || class_3675.method_15987(window, GLFW.GLFW_KEY_HOME)) {
      RifleAimHandler.AIM_Z += step;
    }
    if (class_3675.method_15987(window, GLFW.GLFW_KEY_PAGE_DOWN)
        || class_3675.method_15987(window, GLFW.GLFW_KEY_END)) {
      RifleAimHandler.AIM_Z -= step;
    }

    // Shift is checked before Ctrl, so with both held the arrows change pitch and yaw, not roll.
    if (shift) {
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_UP))
        RifleAimHandler.AIM_PITCH += 0.2F;
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_DOWN))
        RifleAimHandler.AIM_PITCH -= 0.2F;
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT))
        RifleAimHandler.AIM_YAW -= 0.2F;
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT))
        RifleAimHandler.AIM_YAW += 0.2F;

    } else if (ctrl) {
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT))
        RifleAimHandler.AIM_ROLL -= 0.2F;
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT))
        RifleAimHandler.AIM_ROLL += 0.2F;

    } else {
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_LEFT))
        RifleAimHandler.AIM_X -= step;
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_RIGHT))
        RifleAimHandler.AIM_X += step;
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_UP))
        RifleAimHandler.AIM_Y += step;
      if (class_3675.method_15987(window, GLFW.GLFW_KEY_DOWN))
        RifleAimHandler.AIM_Y -= step;
    }

    class_2561 status = class_2561.method_43470("[AIM] ").method_27692(class_124.field_1065)
        .method_10852(class_2561.method_43470(String.format(
            "X: %.4f Y: %.4f Z: %.4f ",
            RifleAimHandler.AIM_X, RifleAimHandler.AIM_Y, RifleAimHandler.AIM_Z
        )).method_27692(class_124.field_1054))
        .method_10852(class_2561.method_43470(String.format(
            "| Pitch: %.2f Yaw: %.2f ",
            RifleAimHandler.AIM_PITCH, RifleAimHandler.AIM_YAW
        )).method_27692(class_124.field_1068))
        .method_10852(class_2561.method_43470(String.format(
            "| Шаг: %.5f [P - вывод]", step
        )).method_27692(class_124.field_1075));

    // The status line is rebuilt and reshown on every call, so it always reflects the latest
    // values.
    client.field_1705.method_1758(status, false);

    boolean pPressed = class_3675.method_15987(window, GLFW.GLFW_KEY_P);
    if (pPressed && !wasPPressed && client.field_1724 != null) {
      // The doubled f in each pattern prints a literal f after the number, giving float literals
      // such as AIM_X = -0.5465f.
      String code = String.format(
          "AIM_X = %.4ff; AIM_Y = %.4ff; AIM_Z = %.4ff; " +
              "AIM_PITCH = %.2ff; AIM_YAW = %.2ff; AIM_ROLL = %.2ff;",
          RifleAimHandler.AIM_X, RifleAimHandler.AIM_Y, RifleAimHandler.AIM_Z,
          RifleAimHandler.AIM_PITCH, RifleAimHandler.AIM_YAW, RifleAimHandler.AIM_ROLL
      );
      client.field_1724.method_7353(
          class_2561.method_43470("[RifleAim] Готовые значения: " + code).method_27692(class_124.field_1060),
          false
      );
      Biathlonity.LOGGER.info("[RifleAim Tuning] {}", code);
    }
    wasPPressed = pPressed;
  }
}
