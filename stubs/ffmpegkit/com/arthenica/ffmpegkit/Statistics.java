// Stand-in for FFmpegKit's Statistics (not served): how far an ffmpeg run has got.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final long sessionId;
    private final double time;

    public Statistics(long sessionId, double time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public long getSessionId() {
        return sessionId;
    }

    /** Output time reached, in milliseconds. */
    public double getTime() {
        return time;
    }
}
