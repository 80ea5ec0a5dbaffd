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

    /** renderHotbarItem */
    private void method_1762(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed) {
    }
}
