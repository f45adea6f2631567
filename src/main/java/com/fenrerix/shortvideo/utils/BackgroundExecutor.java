/*
 * Holds one scheduled pool shared by the whole process; each Task brings its own work in execute
 * and its own delay.
 */
package com.fenrerix.shortvideo.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs tasks off the main thread, each after its delay in milliseconds. */
public final class BackgroundExecutor {

    /**
     * Sized at twice the processor count, for example 8 threads on four cores.
     */
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors());

    private BackgroundExecutor() {
    }

    public static void execute(final Task task) {
        // A negative delay is clamped to zero, so the task starts at once.
        EXECUTOR.schedule(task::execute, Math.max(0L, task.delay), TimeUnit.MILLISECONDS);
    }

    public abstract static class Task {
        final String id;
        final long delay;
        final String serial;

        public Task(String id, long delay, String serial) {
            this.id = id;
            this.delay = delay;
            this.serial = serial;
        }

        public abstract void execute();
    }
}
