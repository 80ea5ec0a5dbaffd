// Stand-in for Minecraft's ChatHud (class_338): a chat line goes to the host's output.
package net.minecraft;

public class class_338 {
    private final class_329 hud;

    public class_338(class_329 hud) {
        this.hud = hud;
    }

    /** addMessage */
    public void method_1812(class_2561 message) {
        hud.output.accept("chat: " + message.getString());
    }
}
