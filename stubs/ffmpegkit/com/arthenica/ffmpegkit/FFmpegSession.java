// Stand-in for FFmpegKit's FFmpegSession (not served): one run of the machine's ffmpeg (see FFmpegKit).
package com.arthenica.ffmpegkit;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpegSession {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long sessionId = NEXT_ID.getAndIncrement();
    private final String[] arguments;
    private final StringBuffer logs = new StringBuffer();
    private final CountDownLatch completed = new CountDownLatch(1);
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;
    volatile Process process;
    volatile boolean cancelled;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String[] getArguments() {
        return arguments;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    /** The lines ffmpeg printed, waiting up to waitTimeout ms for the run to end. */
    public String getAllLogsAsString(int waitTimeout) {
        try {
            completed.await(waitTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return logs.toString();
    }

    void appendLog(String line) {
        logs.append(line).append('\n');
    }

    void complete(ReturnCode code, String failure) {
        returnCode = code;
        failStackTrace = failure;
        completed.countDown();
    }
}
