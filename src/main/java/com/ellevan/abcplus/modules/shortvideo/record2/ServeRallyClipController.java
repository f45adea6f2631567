/*
 * Turns a manually scored point into a clip time range. armPendingStart records the score-change
 * time, and a later user pause passed to tryCloseClip closes the clip with 1 s of pre-roll and 2 s
 * of post-roll, counting each clip produced.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import androidx.annotation.Nullable;

final class ServeRallyClipController {
    public static final long PRE_ROLL_MS = 1000L;
    public static final long POST_ROLL_MS = 2000L;

    /**
     * 0 means no clip start is pending.
     */
    public long pendingStartMs;
    public int clipCount;

    public ServeRallyClipController() {}

    public static final class ClipRange {
        public final long startMs;
        public final long endMs;

        public ClipRange(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    public void clearPending() {
        pendingStartMs = 0L;
    }

    @Nullable
    public ClipRange tryCloseClip(boolean segmentWasPausedByUser, long pausedAtMs) {
        if (!segmentWasPausedByUser) {
            clearPending();
            return null;
        }
        if (pendingStartMs <= 0L || pausedAtMs < pendingStartMs) return null;
        long startMs = Math.max(0L, pendingStartMs - PRE_ROLL_MS);
        long endMs = pausedAtMs + POST_ROLL_MS;
        clearPending();
        clipCount += 1;
        return new ClipRange(startMs, endMs);
    }

    public int getClipCount() {
        return clipCount;
    }

    /**
     * Arms only when continuous, manual and a positive time all hold, and it replaces any earlier
     * pending start.
     */
    public void armPendingStart(boolean isContinuously, boolean isManual, long scoreChangeMs) {
        if (!isContinuously || !isManual || scoreChangeMs <= 0L) return;
        pendingStartMs = scoreChangeMs;
    }

    public void reset() {
        clearPending();
        clipCount = 0;
    }
}
