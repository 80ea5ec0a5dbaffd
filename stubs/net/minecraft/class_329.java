// Stand-in for Minecraft's InGameHud (class_329): the action bar and chat go to the host's output; drawing the
// vanilla HUD parts is compile-only.
package net.minecraft;

import java.util.function.Consumer;

public class class_329 {
    /** hotbar sprite */
    private static final class_2960 field_45310 = class_2960.method_60656("hud/hotbar");
    /** hotbar selection sprite */
    private static final class_2960 field_45311 = class_2960.method_60656("hud/hotbar_selection");

    /** Where the lines the local player sees go; the host sets it. */
    public Consumer<String> output = line -> { };
    private final class_338 chatHud = new class_338(this);

    /** setOverlayMessage: the action bar */
    public void method_1758(class_2561 message, boolean tinted) {
        output.accept("actionbar: " + message.getString());
    }

    /** getChatHud */
    public class_338 method_1743() {
        return chatHud;
    }

    /** renderHotbar */
    private void method_1759(class_332 context, class_9779 tickCounter) {
    }

    /** renderHotbarItem */
    private void method_1762(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed) {
    }

    /** renderHealthBar */
    private void method_37298(class_332 context, class_1657 player, int x, int y, int lines, int regeneratingHeartIndex, float maxHealth, int lastHealth, int health, int absorption, boolean blinking) {
    }

    /** renderFood */
    private void method_58477(class_332 context, class_1657 player, int top, int right) {
    }

    /** renderArmor */
    private static void method_58478(class_332 context, class_1657 player, int y, int index, int healthBarLines, int x) {
    }

    /** renderMainHud: draws the bar and the experience level through {@link class_11223} */
    private void method_55805(class_332 context, class_9779 tickCounter) {
    }

    /** renderCrosshair */
    private void method_1736(class_332 context, class_9779 tickCounter) {
    }
}
