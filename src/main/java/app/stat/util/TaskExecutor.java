package app.stat.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs stat background work, such as the region code request, on one daemon thread.
 */
public class TaskExecutor {

    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "statTask");
        thread.setDaemon(true);
        return thread;
    });

    public static void runDelayed(long delayMillis, Runnable task) {
        if (task == null) {
            return;
        }
        executor.schedule(task, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
