/*
 * Tracks elapsed time and media progress for an export so a time-remaining text can be shown.
 * start or reset marks the times, update records the furthest processed position, and describe
 * formats elapsed and estimated remaining time.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import java.util.Locale;

final class ExportMediaProgress {
    public long lastAt;
    public long startAt;
    public long processedMs;
    public long totalMs;

    public ExportMediaProgress() {
    }

    public void start(long now) {
        startAt = now;
        reset(now, 0L);
    }

    /**
     * startAt is kept once set, so elapsed time spans every stage reset after start.
     */
    public void reset(long now, long totalMs) {
        if (startAt == 0L) {
            startAt = now;
        }
        lastAt = now;
        processedMs = 0L;
        this.totalMs = Math.max(0L, totalMs);
    }

    public void update(long processedMs, long totalMs) {
        this.totalMs = Math.max(0L, totalMs);
        // processedMs only moves forward and is capped at totalMs, so late or overshooting reports
        // do not move it back or past the end.
        this.processedMs = Math.min(this.totalMs, Math.max(this.processedMs, processedMs));
    }

    public boolean canEstimate(long now) {
        return totalMs > 0L && processedMs >= 1000L && now - lastAt >= 1000L;
    }

    public String describe(long now) {
        long elapsed = Math.max(0L, now - startAt);
        long progressElapsed = Math.max(0L, now - lastAt);
        String remaining = "估算中";
        if (processedMs > 0L && progressElapsed >= 1000L) {
            // Remaining time scales the time since lastAt by the unprocessed share: 10000 ms with
            // 2000 of 8000 processed gives 10000*6000/2000 = 30000 ms, shown as 00:00:30.
            long estimated = Math.round((double) (progressElapsed
                    * (totalMs - processedMs)) / processedMs);
            remaining = formatElapsed(estimated);
        }
        return "用时: " + formatElapsed(elapsed) + "　预估剩余: " + remaining;
    }

    public static String formatElapsed(long durationMs) {
        long seconds = Math.max(0L, durationMs) / 1000L;
        return String.format(Locale.CHINA, "%02d:%02d:%02d",
                seconds / 3600L,
                seconds / 60L % 60L,
                seconds % 60L);
    }
}
