// Stand-in for Minecraft's MinecraftServer: players, the overworld, commands, the save folder and a task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.class_1255;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer extends class_1255 {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_3218 overworld;
    private final Consumer<String> console;
    private volatile boolean stopping;

    public MinecraftServer(Path worldDir, Consumer<String> console) {
        this.worldDir = worldDir;
        this.console = console;
        this.overworld = new class_3218(this);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public Path method_27050(class_5218 path) {
        return worldDir.resolve(path.method_29339()).normalize();
    }

    /** Whether the server is shutting down. */
    public boolean method_16043() {
        return stopping;
    }

    /**
     * Not in Minecraft's class: a setter of this stub's own, and the only place the stopping flag
     * becomes true.
     */
    public void markStopping() {
        stopping = true;
    }

    public void printConsole(String line) {
        console.accept(line);
    }
}
