// Stand-in for Minecraft's MinecraftServer: players, the overworld, commands, the save folder and a task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();
    private final class_3218 overworld;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private final Consumer<String> console;
    private int ticks;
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

    public int method_3780() {
        return ticks;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (method_18854()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** One tick's bookkeeping: the queued tasks run and the tick count goes up. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        ticks++;
    }

    /** Whether the server is shutting down. */
    public boolean method_16043() {
        return stopping;
    }

    public void markStopping() {
        stopping = true;
    }

    public void printConsole(String line) {
        console.accept(line);
    }
}
