// Stand-in for Minecraft's ThreadExecutor (class_1255): runs a task now on its own thread, else queues it.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class class_1255 {
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    public void execute(Runnable task) {
        if (method_18854()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** The tasks queued from other threads, run at the start of a tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
