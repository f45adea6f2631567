/*
 * Tracks, per recording session id, why recording is being stopped and how many finalize timeouts
 * have occurred, under the object's own lock. recordStopIntent adopts a new session id and resets
 * the state; every other call ignores ids that do not match the tracked one. The first timeout of
 * a session asks for a forced source shutdown and every later one asks to keep the part for
 * recovery. clear resets the guard for the matching session, or unconditionally for a non-positive
 * id.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

/**
 * 跟踪当前录制会话的停止意图与 finalize 超时次数。
 *
 * <p>整个 finalize 阶段只允许同一会话内的一次 force-drain-release；其余超时只记录诊断并把原 part
 * 留给下次恢复扫描。</p>
 */
final class RecordingFinalizeGuard {

    public enum StopIntent {
        ROLL,
        FINAL,
        INTERRUPTION,
        RESTART,
        RELEASE
    }

    public enum TimeoutAction {
        IGNORE,
        FORCE_SOURCE_SHUTDOWN,
        PRESERVE_FOR_RECOVERY
    }

    public long sessionId;
    public StopIntent stopIntent;
    public int timeoutCount;

    public RecordingFinalizeGuard() {
    }

    public synchronized void recordStopIntent(long activeSessionId, StopIntent newIntent) {
        if (activeSessionId <= 0 || newIntent == null) return;
        // A different positive id starts fresh tracking, so an intent or timeout count from an
        // earlier session never carries over.
        if (sessionId != activeSessionId) {
            sessionId = activeSessionId;
            stopIntent = null;
            timeoutCount = 0;
        }
        updateStopIntent(newIntent);
    }

    public synchronized void clear(long activeSessionId) {
        // A non-positive id clears whatever session is tracked; a positive id clears only when it
        // matches.
        if (activeSessionId > 0 && sessionId != activeSessionId) return;
        sessionId = 0;
        stopIntent = null;
        timeoutCount = 0;
    }

    public synchronized StopIntent getStopIntent(long activeSessionId) {
        // A stale session id gets null rather than the intent of the session now tracked.
        return sessionId == activeSessionId ? stopIntent : null;
    }

    public synchronized boolean isTracking(long activeSessionId) {
        return activeSessionId > 0 && sessionId == activeSessionId;
    }

    public synchronized TimeoutAction onTimeout(long activeSessionId) {
        if (activeSessionId <= 0 || sessionId != activeSessionId) {
            return TimeoutAction.IGNORE;
        }
        timeoutCount++;
        // First timeout → FORCE_SOURCE_SHUTDOWN; second and later → PRESERVE_FOR_RECOVERY, until
        // the session changes or is cleared.
        return timeoutCount == 1
                ? TimeoutAction.FORCE_SOURCE_SHUTDOWN
                : TimeoutAction.PRESERVE_FOR_RECOVERY;
    }

    /** FINAL、INTERRUPTION、RELEASE 一经记录便不再被覆盖。 */
    public synchronized void updateStopIntent(StopIntent newIntent) {
        // Nothing is recorded until a positive session id has been adopted.
        if (newIntent == null || sessionId <= 0) return;
        if (stopIntent == StopIntent.FINAL
                || stopIntent == StopIntent.INTERRUPTION
                || stopIntent == StopIntent.RELEASE) {
            return;
        }
        // ROLL and RESTART can still be replaced by any later intent.
        stopIntent = newIntent;
    }
}
