package com.ellevan.abcplus.async;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, on a small shared pool.
 */
public final class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "task-executor");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * The task belongs to activity: it is dropped when the activity is finishing or gone by the
     * time it would start.
     */
    public static void execute(Activity activity, Runnable task) {
        EXECUTOR.execute(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            task.run();
        });
    }
}
