/*
 * Decides from timestamps on the elapsed-realtime clock when a keyword-spotting run should be
 * restarted or abandoned, how long to wait before a restart, and when its restart counters may be
 * cleared. The methods are static and keep no state, so the caller holds the start, ready and
 * last-PCM times and the restart count.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

final class KwsWatchdogPolicy {
    static final long CHECK_INTERVAL_MS = 2_000L;
    static final long READY_TIMEOUT_MS = 10_000L;
    static final long PCM_STALL_TIMEOUT_MS = 5_000L;
    static final long BASE_BACKOFF_MS = 1_000L;
    static final long MAX_BACKOFF_MS = 30_000L;
    static final long HEALTHY_RESET_MS = 30_000L;
    static final int MAX_SILENT_RESTARTS = 5;

    public enum Action {
        NONE,
        RESTART,
        GIVE_UP
    }

    private KwsWatchdogPolicy() {
    }

    public static Action decide(
            boolean shouldRun,
            boolean ready,
            long nowElapsedMs,
            long startElapsedMs,
            long lastPcmElapsedMs,
            int silentRestartCount
    ) {
        // A start time of zero or less means no run is active, and a clock reading before the
        // start is ignored rather than giving a negative elapsed time.
        if (!shouldRun || startElapsedMs <= 0L) return Action.NONE;
        if (nowElapsedMs < startElapsedMs) return Action.NONE;
        // With no PCM yet, the stall clock counts from start: start 1000, last PCM 0, now 6000
        // gives 5000 ms, enough to stall.
        long lastPcm = Math.max(lastPcmElapsedMs, startElapsedMs);
        boolean readyStalled = ready && nowElapsedMs - lastPcm >= PCM_STALL_TIMEOUT_MS;
        boolean startupStalled = !ready && nowElapsedMs - startElapsedMs >= READY_TIMEOUT_MS;
        if (!readyStalled && !startupStalled) return Action.NONE;
        // The limit is checked only once a stall is found.
        if (silentRestartCount >= MAX_SILENT_RESTARTS) return Action.GIVE_UP;
        return Action.RESTART;
    }

    public static long restartDelayMs(int silentRestartCount) {
        long delay = BASE_BACKOFF_MS;
        // Counts of 0 and 1 both give 1000 ms; 3 gives 4000 ms; 6 reaches 32000, capped to 30000.
        int steps = Math.max(1, silentRestartCount);
        for (int i = 1; i < steps && delay < MAX_BACKOFF_MS; i++) {
            delay = Math.min(MAX_BACKOFF_MS, delay * 2L);
        }
        return delay;
    }

    public static boolean shouldResetCounters(
            boolean ready,
            long nowElapsedMs,
            long readyElapsedMs,
            long lastPcmElapsedMs
    ) {
        // Clearing requires PCM since becoming ready and 30 s of readiness.
        return ready
                && readyElapsedMs > 0L
                && lastPcmElapsedMs >= readyElapsedMs
                && nowElapsedMs >= readyElapsedMs
                && nowElapsedMs - readyElapsedMs >= HEALTHY_RESET_MS;
    }
}
