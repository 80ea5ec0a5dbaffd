// Stand-in for Minecraft's ServerCommandSource (class_2168): a player or the console running a command.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    public String method_9214() {
        return player != null ? player.method_5477().getString() : "Server";
    }

    public class_12087.Levels method_75037() {
        return new class_12087.Levels(player != null ? player.opLevel() : 4);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft's source also sends the message to other
        // operators when it is true.
        send(feedback.get());
    }

    public void method_9213(class_2561 error) {
        send(error);
    }

    private void send(class_2561 text) {
        if (player != null) {
            player.method_7353(text, false);
        } else {
            server.printConsole(text.getString());
        }
    }

    @Override
    public java.util.Collection<String> method_9262() {
        return server.method_3760().method_14571().stream().map(p -> p.method_5477().getString()).toList();
    }
}
