// Stand-in for Minecraft's MinecraftClient (class_310): the one client, its player, world, options, HUD and screen.
package net.minecraft;


public class class_310 extends class_1255 {
    private static class_310 instance;

    private final class_1041 window = new class_1041();
    /**
     * Fixed at 1.0; Minecraft's counter gives the real partial tick.
     */
    private final class_9779 tickCounter = ignoreFreeze -> 1.0F;
    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** crosshairTarget */
    public class_239 field_1765;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** inGameHud */
    public final class_329 field_1705 = new class_329();
    /** currentScreen */
    public class_437 field_1755;

    /** The latest client made is the one {@link #method_1551} returns, as there is one a game. */
    public class_310() {
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getRenderTickCounter: the frame is drawn at the end of the last tick. */
    public class_9779 method_61966() {
        return tickCounter;
    }

    /** setScreen: the new screen gets the client and the window's scaled size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }
}
