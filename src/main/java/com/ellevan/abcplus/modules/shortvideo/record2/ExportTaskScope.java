/*
 * Owns a fresh temporary directory for one export and tracks the work writing into it. Each scope
 * registers under its canonical directory path in a static map, so findScopeForPath can find it
 * from a file path inside that directory. Tasks are counted through wrapTask and runTask, and
 * longer work registers as an Operation with an optional cancel callback. Once cancel or finish
 * has been called, tryCleanup deletes the directory, unregisters the scope and runs the
 * completion, as soon as no task is pending and no operation remains.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

public final class ExportTaskScope {

    public static final ConcurrentHashMap<String, ExportTaskScope> SCOPES_BY_PATH = new ConcurrentHashMap<>();

    public final File directory;
    public final String directoryPrefix;
    public final Set<Operation> operations = new HashSet<>();
    public final Set<Thread> threads = new HashSet<>();
    /**
     * Counts wrapped tasks that have been handed out but have not finished; guarded by this
     * object's lock.
     */
    public int pendingCount;
    /**
     * Set by tryClose. Once it is set, cancel returns false.
     */
    public boolean closing;
    public boolean finishRequested;
    public boolean cleanedUp;
    /**
     * Volatile so that throwIfCancelled can read it without taking the lock.
     */
    public volatile boolean cancelled;
    public Runnable onComplete;

    public ExportTaskScope(File parent) throws IOException {
        // createTempFile reserves a unique name as an empty file, which is then deleted and
        // recreated as a directory with that name.
        directory = File.createTempFile("detail_export_", "", parent);
        if (!directory.delete() || !directory.mkdir()) {
            throw new IOException("无法创建导出目录");
        }
        // The trailing separator stops prefix matching from treating a sibling such as
        // detail_export_12 as lying inside detail_export_1.
        directoryPrefix = directory.getCanonicalPath() + File.separator;
        SCOPES_BY_PATH.put(directoryPrefix, this);
    }

    public File getDirectory() {
        return directory;
    }

    public static ExportTaskScope findScopeForPath(String path) {
        if (path == null) {
            return null;
        }
        try {
            String canonical = new File(path).getCanonicalPath();
            for (ExportTaskScope scope : SCOPES_BY_PATH.values()) {
                if (canonical.startsWith(scope.directoryPrefix)) {
                    return scope;
                }
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public synchronized boolean isClosing() {
        return closing;
    }

    public synchronized Operation newOperation() {
        // Returns null once cancelling or finishing has begun, so callers must handle a missing
        // operation.
        if (cancelled || finishRequested) {
            return null;
        }
        Operation operation = new Operation();
        operations.add(operation);
        return operation;
    }

    public synchronized boolean tryClose() {
        if (cancelled || finishRequested) {
            return false;
        }
        closing = true;
        return true;
    }

    public boolean cancel(Runnable completion) {
        ArrayList<Runnable> callbacks = new ArrayList<>();
        synchronized (this) {
            if (closing || finishRequested || cancelled) {
                return false;
            }
            cancelled = true;
            onComplete = completion;
            // Callbacks are gathered while holding the lock but run after it is released, so slow
            // cancel work does not block other threads that need this scope's lock.
            for (Operation operation : operations) {
                if (operation.cancelCallback != null) {
                    callbacks.add(operation.cancelCallback);
                }
            }
            for (Thread thread : threads) {
                thread.interrupt();
            }
        }
        for (Runnable callback : callbacks) {
            callback.run();
        }
        tryCleanup();
        return true;
    }

    public void throwIfCancelled() {
        // An interrupted thread also counts as cancelled, which covers the threads that cancel
        // interrupts.
        if (cancelled || Thread.currentThread().isInterrupted()) {
            throw new CancellationException("导出已终止");
        }
    }

    public Runnable wrapTask(Runnable task) {
        synchronized (this) {
            if (cancelled || finishRequested) {
                return ExportTaskScope::noOp;
            }
            // Each wrapped task must run exactly once, because only runTask lowers this count and
            // cleanup waits for it to reach 0.
            pendingCount++;
        }
        return () -> runTask(task);
    }

    public void finish() {
        synchronized (this) {
            finishRequested = true;
        }
        tryCleanup();
    }

    public final void runTask(Runnable task) {
        Thread thread = Thread.currentThread();
        synchronized (this) {
            threads.add(thread);
        }
        try {
            throwIfCancelled();
            task.run();
        } catch (CancellationException ignored) {
        } finally {
            synchronized (this) {
                threads.remove(thread);
                pendingCount--;
            }
            // Clears the interrupt set by cancel, so a pooled thread is not passed on still
            // interrupted to its next task.
            if (cancelled) {
                Thread.interrupted();
            }
            tryCleanup();
        }
    }

    /**
     * 取消或结束后，等所有任务和操作都完成时删除导出目录并回调
     */
    public final void tryCleanup() {
        Runnable completion;
        synchronized (this) {
            // Example: after finish with two wrapped tasks still pending, each runTask exit calls
            // this method, and only the second call, with the count at 0, goes on to clean up.
            if (cleanedUp || (!cancelled && !finishRequested) || pendingCount > 0 || !operations.isEmpty()) {
                return;
            }
            // Set while holding the lock, so deletion and the completion happen only once even if
            // several threads reach this point.
            cleanedUp = true;
            completion = onComplete;
        }
        deleteRecursively(directory);
        SCOPES_BY_PATH.remove(directoryPrefix, this);
        if (completion != null) {
            completion.run();
        }
    }

    public final void deleteRecursively(File file) {
        try {
            // Only descends into directories whose canonical path lies inside the export
            // directory, so a link that points elsewhere is removed itself but the contents of its
            // target are not walked.
            if (file.isDirectory() && (file.equals(directory) || file.getCanonicalPath().startsWith(directoryPrefix))) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
            }
            if (file.exists() && !file.delete()) {
                file.deleteOnExit();
            }
        } catch (IOException ignored) {
        }
    }

    public static void noOp() {
    }

    public final class Operation {
        public Runnable cancelCallback;
        /**
         * The operation's own flag, separate from the scope's cancelled field; it means this
         * operation has ended and left the set.
         */
        public boolean cancelled;

        public void attach(Runnable callback) {
            boolean runNow;
            synchronized (ExportTaskScope.this) {
                if (cancelled) {
                    return;
                }
                cancelCallback = callback;
                // If the scope was already cancelled, cancel has already gone past this operation,
                // so the callback runs here straight away.
                runNow = ExportTaskScope.this.cancelled;
            }
            if (runNow) {
                callback.run();
            }
        }

        public void cancel() {
            synchronized (ExportTaskScope.this) {
                if (cancelled) {
                    return;
                }
                cancelled = true;
                // Leaving the set lets tryCleanup go ahead once no other operation or task
                // remains.
                ExportTaskScope.this.operations.remove(this);
            }
            ExportTaskScope.this.tryCleanup();
        }
    }
}
