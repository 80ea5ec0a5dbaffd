// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server with its game mode and op level.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987 = new class_3244(this);
    private final MinecraftServer server;
    private class_1934 gameMode = class_1934.field_9215;
    private int opLevel;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.server = server;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }

    @Override
    public class_1934 method_68876() {
        return gameMode;
    }

    /** False when the mode is already set. */
    public boolean method_7336(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    public int opLevel() {
        return opLevel;
    }

    public void setOpLevel(int opLevel) {
        this.opLevel = opLevel;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // Instead of sending the client a message packet as the game does, this stub hands the
        // plain text to the output printer.
        class_3244.output.accept(this, (overlay ? "actionbar: " : "chat: ") + message.getString());
    }

    public class_2168 method_64396() {
        return new class_2168(server, this);
    }
}
