// Stand-in for the Bukkit server API: runs tasks on the server's one main thread.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final ScheduledThreadPoolExecutor mainThread = new ScheduledThreadPoolExecutor(1);
    private int lastId;

    /** Runs the task on the main thread, delay ticks of 50 ms later. */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        mainThread.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
        return ++lastId;
    }

    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        return mainThread.submit(task);
    }

    /** Runs the tasks scheduled already, then stops the main thread. */
    public void shutdown() throws InterruptedException {
        mainThread.shutdown();
        mainThread.awaitTermination(1, TimeUnit.DAYS);
    }
}
