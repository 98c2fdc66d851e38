/*
 * Posts runnables either to the main thread or to one background HandlerThread that is started on
 * first use and then shared by every later call. execute and postDelayed both go through handler,
 * which creates each Handler at most once.
 */
package com.ym.ecpark.common.helper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs tasks on one of two threads: 1 is a shared background thread, 2 is the main thread.
 */
public class TaskHelper {

    public static final int THREAD_MAIN = 2;

    private static Handler mainHandler;
    private static Handler backgroundHandler;

    private TaskHelper() {
    }

    /**
     * Synchronized so two first callers cannot start two background threads; any value other than
     * THREAD_MAIN selects the background thread.
     */
    private static synchronized Handler handler(int thread) {
        if (thread == THREAD_MAIN) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
        if (backgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("TaskHelper");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }
        return backgroundHandler;
    }

    public static void execute(int thread, Runnable task) {
        handler(thread).post(task);
    }

    public static void postDelayed(int thread, Runnable task, long delayMillis) {
        handler(thread).postDelayed(task, delayMillis);
    }
}
