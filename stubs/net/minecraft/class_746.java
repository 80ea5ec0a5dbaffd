// Stand-in for Minecraft's ClientPlayerEntity (class_746): the local player; its messages go to the client's HUD.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    private final class_310 client;
    private class_1934 gameMode = class_1934.field_9215;

    public class_746(class_310 client, class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.client = client;
    }

    @Override
    public class_1934 method_68876() {
        return gameMode;
    }

    /** The game mode the server reports. */
    public void setGameMode(class_1934 mode) {
        gameMode = mode;
    }

    /** An overlay message goes to the action bar, any other to the chat. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            client.field_1705.method_1758(message, false);
        } else {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}
