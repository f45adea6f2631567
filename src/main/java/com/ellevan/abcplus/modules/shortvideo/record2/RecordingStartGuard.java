/*
 * Gates the start of a recording session: begin arms a session id as pending, tryStart succeeds
 * once for that id, and end resets it. All calls run under the object's lock, and a non-positive
 * id never counts as started or pending.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

/** 防止同一次录制会话被重复启动。 */
final class RecordingStartGuard {
    public long sessionId;
    public boolean started;

    public RecordingStartGuard() {
    }

    public synchronized void begin(long nextSessionId) {
        sessionId = nextSessionId;
        started = false;
    }

    public synchronized void end(long endedSessionId) {
        if (endedSessionId > 0 && sessionId != endedSessionId) return;
        sessionId = 0;
        started = false;
    }

    public synchronized boolean tryStart(long launchSessionId) {
        // A stale id, a non-positive id or a second call after success returns false, so only one
        // caller can start a session.
        if (launchSessionId <= 0 || sessionId != launchSessionId || started) return false;
        started = true;
        return true;
    }

    public synchronized boolean isStarted(long currentSessionId) {
        return currentSessionId > 0 && sessionId == currentSessionId && started;
    }

    public synchronized boolean isPending(long currentSessionId) {
        return currentSessionId > 0 && sessionId == currentSessionId && !started;
    }
}
