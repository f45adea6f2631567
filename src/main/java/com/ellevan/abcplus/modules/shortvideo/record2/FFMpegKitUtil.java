/*
 * Runs FFmpeg commands asynchronously through FFmpegKit and turns each run's outcome into
 * IFFmpegCallBack calls posted on the main thread, gated by an optional ExportTaskScope looked up
 * from the output path. executeWithTimeouts starts the session, a main-thread watchdog cancels it
 * on idle or total timeout, and the completion callback reports success, cancel or error. A shared
 * AtomicBoolean decides which of the watchdog, the completion callback or a synchronous exception
 * delivers the final result. Failures and timeouts are also written up as a bounded diagnostic
 * report with device, storage, memory, battery and log-tail details, logged and posted to Bugly.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.tencent.bugly.crashreport.CrashReport;
import com.evratix.common.utils.ActivityHandler;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFMpegKitUtil {

    /**
     * A run times out as idle when no log or statistics callback arrives for 2 minutes.
     */
    public static final long IDLE_TIMEOUT_MS = 2 * 60_000;
    /**
     * A run is cancelled 30 minutes after start whatever its activity; a value of zero or less
     * passed in place of either timeout disables that check.
     */
    public static final long TOTAL_TIMEOUT_MS = 30 * 60_000;
    /**
     * The watchdog checks only every 15 seconds, so a timeout is acted on up to this much later
     * than its limit.
     */
    public static final long WATCHDOG_INTERVAL_MS = 15_000;
    /**
     * Minimum gap between two onProgress dispatches; statistics arriving sooner are dropped.
     */
    public static final long STATS_THROTTLE_MS = 250;
    /**
     * Cap on the in-memory session log; older characters are removed from the front.
     */
    public static final int LOG_BUFFER_MAX_CHARS = 6_000;
    public static final int CMD_MAX_CHARS = 1_200;
    public static final int ERROR_TAIL_MAX_CHARS = 4_000;
    public static final int REPORT_MAX_CHARS = 14_000;
    /**
     * Every callback and the watchdog are posted here, so listeners always run on the main thread.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** 使用默认的空闲超时与总超时执行 FFmpeg 命令。 */
    public static long runWithDefaultTimeouts(String command, String outputPath, IFFmpegCallBack iffmpegCallBack) {
        return executeWithTimeouts(command, outputPath, iffmpegCallBack, IDLE_TIMEOUT_MS, TOTAL_TIMEOUT_MS);
    }

    /**
     * Returns the FFmpegKit session id, or -1 when the scope refuses a new operation, when
     * executeAsync throws, or when it returns no session. Exactly one of onComplete, onCancel or
     * onError is meant to end each run; the finished flag is claimed with compareAndSet by
     * whichever path gets there first.
     */
    public static long executeWithTimeouts(String command, String outputPath, IFFmpegCallBack iffmpegCallBack, long idleTimeoutMs, long totalTimeoutMs) {
        ExportTaskScope scope = ExportTaskScope.findScopeForPath(outputPath);
        ExportTaskScope.Operation operation = scope == null ? null : scope.newOperation();
        // A scope exists but gave no operation, so the run is abandoned before any callback,
        // including onStart.
        if (scope != null && operation == null) {
            return -1;
        }

        AtomicBoolean finished = new AtomicBoolean(false);
        // Updated by the log and statistics callbacks; the watchdog measures idle time from it.
        AtomicLong lastActivityTime = new AtomicLong(SystemClock.uptimeMillis());
        AtomicLong lastStatsTime = new AtomicLong(0);
        StringBuilder sessionLogBuffer = new StringBuilder();
        long startTime = SystemClock.uptimeMillis();
        // Built here, on the calling thread, so the stack walk inside sees the caller of this
        // method rather than an FFmpegKit thread.
        String operationContext = buildOperationContext(command);
        // Single-element array so the watchdog, created before executeAsync returns, can reach the
        // session once it is assigned.
        FFmpegSession[] sessionRef = new FFmpegSession[1];

        // 周期检查空闲超时与总超时，超时则取消会话并回调错误
        Runnable watchdog = new Runnable() {
            @Override
            public void run() {
                if (finished.get()) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                // Example: last activity at 10000 ms and now 131000 ms gives 121000 > 120000, an
                // idle timeout.
                boolean idleTimedOut = idleTimeoutMs > 0 && now - lastActivityTime.get() > idleTimeoutMs;
                boolean totalTimedOut = totalTimeoutMs > 0 && now - startTime > totalTimeoutMs;
                if (!idleTimedOut && !totalTimedOut) {
                    MAIN_HANDLER.postDelayed(this, WATCHDOG_INTERVAL_MS);
                    return;
                }

                // Only the first path to flip the flag reports; if completion already won, the
                // timeout is dropped.
                if (finished.compareAndSet(false, true)) {
                    FFmpegSession session = sessionRef[0];
                    // The session may still be null if the watchdog fires before executeAsync
                    // returned; the check after executeAsync cancels it in that case.
                    if (session != null) {
                        FFmpegKit.cancel(session.getSessionId());
                    }
                    String reason = idleTimedOut ? "idle timeout" : "total timeout";
                    String logSnapshot;
                    synchronized (sessionLogBuffer) {
                        logSnapshot = sessionLogBuffer.toString();
                    }
                    Log.e("Ffmpeg", "视频剪辑超时取消: " + reason
                            + ", output=" + outputPath
                            + ", commandSummary=" + describeCommand(command)
                            + ", outputInfo=" + describeOutput(outputPath)
                            + ", errorTail=" + errorTailOf(logSnapshot));
                    // -408 is the code used for both timeout kinds; the reason string tells them
                    // apart.
                    reportFailed(reason, command, outputPath, -408, errorTailOf(logSnapshot), startTime, operationContext);
                    dispatchIfActive(scope, () -> iffmpegCallBack.onError(-408, reason));
                }
            }
        };

        dispatchIfActive(scope, iffmpegCallBack::onStart);
        MAIN_HANDLER.postDelayed(watchdog, WATCHDOG_INTERVAL_MS);

        try {
            FFmpegSession session = FFmpegKit.executeAsync(
                    command,
                    completedSession -> {
                        // The watchdog already reported a timeout. A no-op is still dispatched so
                        // the operation is released in runUnlessCancelled, which reports onCancel
                        // instead if the scope was cancelled meanwhile.
                        if (!finished.compareAndSet(false, true)) {
                            dispatchCallback(scope, operation, iffmpegCallBack, FFMpegKitUtil::noop);
                            return;
                        }
                        MAIN_HANDLER.removeCallbacks(watchdog);

                        // A cancelled scope wins over the return code, so a run cancelled through
                        // the scope never reports success or error.
                        if (scope != null && scope.isCancelled()) {
                            dispatchCallback(scope, operation, iffmpegCallBack, iffmpegCallBack::onCancel);
                            return;
                        }
                        ReturnCode returnCode = completedSession.getReturnCode();
                        if (ReturnCode.isSuccess(returnCode)) {
                            Log.d("Ffmpeg", "视频剪辑成功: " + outputPath
                                    + ", returnCode=" + returnCode
                                    + ", outputInfo=" + describeOutputFile(outputPath));
                            dispatchCallback(scope, operation, iffmpegCallBack, iffmpegCallBack::onComplete);
                        } else if (ReturnCode.isCancel(returnCode)) {
                            Log.e("Ffmpeg", "视频剪辑取消, returnCode=" + returnCode
                                    + ", commandSummary=" + summarizeCommand(command)
                                    + ", outputInfo=" + describeOutputFile(outputPath)
                                    + ", errorTail=" + extractErrorTail(readSessionLogs(completedSession, sessionLogBuffer)));
                            dispatchCallback(scope, operation, iffmpegCallBack, iffmpegCallBack::onCancel);
                        } else {
                            String errorTail = extractErrorTail(readSessionLogs(completedSession, sessionLogBuffer));
                            Log.e("Ffmpeg", "视频剪辑失败, returnCode=" + returnCode
                                    + ", commandSummary=" + summarizeCommand(command)
                                    + ", outputInfo=" + describeOutputFile(outputPath)
                                    + ", failStack=" + completedSession.getFailStackTrace()
                                    + ", errorTail=" + errorTail);
                            // A null return code is reported as -1.
                            int errorCode = returnCode == null ? -1 : returnCode.getValue();
                            String errorMsg = mergeFailureDetail(completedSession.getFailStackTrace(), errorTail);
                            reportFailure("ffmpeg return code failure", command, outputPath, errorCode, errorMsg, startTime, operationContext);
                            dispatchCallback(scope, operation, iffmpegCallBack, () -> reportError(iffmpegCallBack, errorCode, errorMsg));
                        }
                    },
                    logs -> {
                        // Any log line counts as activity for the idle timeout.
                        lastActivityTime.set(SystemClock.uptimeMillis());
                        String line = logs.getMessage();
                        appendSessionLog(sessionLogBuffer, line);
                        Log.e("Ffmpeg", "日志输出: " + line);
                    },
                    statisticsCallback -> {
                        // Activity is recorded before throttling, so dropped statistics still keep
                        // the run from idling out.
                        lastActivityTime.set(SystemClock.uptimeMillis());
                        long now = SystemClock.uptimeMillis();
                        long last = lastStatsTime.get();
                        // Example: last dispatch at 1000 ms, a sample at 1200 ms is dropped (200 <
                        // 250), one at 1300 ms goes through.
                        if (last > 0 && now - last < STATS_THROTTLE_MS) {
                            return;
                        }
                        // If another statistics thread updated the timestamp first, this sample is
                        // dropped so only one dispatch wins each slot.
                        if (!lastStatsTime.compareAndSet(last, now)) {
                            return;
                        }
                        // FFmpeg's output time is truncated to whole milliseconds and passed both
                        // as int and as long.
                        long time = (long) statisticsCallback.getTime();
                        dispatchIfActive(scope, () -> {
                            // Rechecked on the main thread so no progress arrives after the final
                            // callback has been claimed.
                            if (!finished.get()) {
                                iffmpegCallBack.onProgress((int) time, time);
                            }
                        });
                    }
            );
            sessionRef[0] = session;
            long sessionId = session == null ? -1 : session.getSessionId();
            if (operation != null) {
                // Cancelling the scope's operation cancels this FFmpeg session.
                operation.attach(() -> cancelOperationSession(sessionId));
            }
            // Covers a run already marked finished by the time the session is known, for example a
            // watchdog timeout that found sessionRef still null.
            if (finished.get()) {
                cancelSession(sessionId);
            }
            return sessionId;
        } catch (RuntimeException exception) {
            // executeAsync failed synchronously: claim the result, stop the watchdog and report -1
            // with the exception message.
            finished.set(true);
            MAIN_HANDLER.removeCallbacks(watchdog);
            dispatchCallback(scope, operation, iffmpegCallBack, () -> reportException(iffmpegCallBack, exception));
            return -1;
        }
    }

    /**
     * Used for results that end a run; the operation is released after the runnable even if the
     * scope was cancelled or the runnable throws.
     */
    public static void dispatchCallback(ExportTaskScope scope, ExportTaskScope.Operation operation, IFFmpegCallBack iffmpegCallBack, Runnable runnable) {
        MAIN_HANDLER.post(() -> runUnlessCancelled(scope, iffmpegCallBack, runnable, operation));
    }

    /**
     * Used for onStart, progress and the timeout error; these are silently dropped when the scope
     * is cancelled and do not release the operation.
     */
    public static void dispatchIfActive(ExportTaskScope scope, Runnable runnable) {
        MAIN_HANDLER.post(() -> runIfActive(scope, runnable));
    }

    /**
     * When the scope was cancelled, onCancel replaces whatever result the runnable would have
     * delivered.
     */
    public static void runUnlessCancelled(ExportTaskScope scope, IFFmpegCallBack iffmpegCallBack, Runnable runnable, ExportTaskScope.Operation operation) {
        try {
            if (scope == null || !scope.isCancelled()) {
                runnable.run();
            } else {
                iffmpegCallBack.onCancel();
            }
        } finally {
            if (operation != null) {
                operation.cancel();
            }
        }
    }

    public static void cancelOperationSession(long sessionId) {
        cancelSession(sessionId);
    }

    public static void runIfActive(ExportTaskScope scope, Runnable runnable) {
        if (scope == null || !scope.isCancelled()) {
            runnable.run();
        }
    }

    public static void noop() {
    }

    public static void reportException(IFFmpegCallBack iffmpegCallBack, RuntimeException exception) {
        iffmpegCallBack.onError(-1, exception.getMessage());
    }

    public static void reportError(IFFmpegCallBack iffmpegCallBack, int errorCode, String errorMsg) {
        iffmpegCallBack.onError(errorCode, errorMsg);
    }

    /**
     * Ids of zero or less, such as the -1 used when no session was created, are ignored.
     */
    public static void cancelSession(long sessionId) {
        if (sessionId > 0) {
            FFmpegKit.cancel(sessionId);
        }
    }

    /**
     * Counts "-i" only as a separate whitespace-bounded token, so "-y -i a.mp4 -i b.mp4 out.mp4"
     * gives 2 and "-itsoffset" is not counted.
     */
    public static int countInputs(String command) {
        if (command == null || command.isEmpty()) {
            return 0;
        }
        Matcher matcher = Pattern.compile("(?:^|\\s)-i(?:\\s|$)").matcher(command);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Returns null for a null or blank path, for a path with no parent, or if building the File
     * throws.
     */
    public static File parentDirOf(String outputPath) {
        if (outputPath == null || outputPath.trim().isEmpty()) {
            return null;
        }
        try {
            return new File(outputPath).getParentFile();
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Builds a multi-line diagnostic report, keeps its first 14000 characters, logs it and posts
     * it to Bugly as a caught exception. Every failure while reporting is caught and logged, so
     * reporting never throws into the completion or watchdog path. A null application context
     * makes the storage and battery lines "unavailable" and the app version "unknown".
     */
    public static void reportFailure(String reason, String command, String outputPath, int errorCode, String errorMsg, long startTime, String operationContext) {
        try {
            Context context = AppApplication.getAppInstance();
            StringBuilder report = new StringBuilder();
            report.append("FFmpeg operation failed")
                    .append("\nreason=").append(reason)
                    .append("\nerrorCode=").append(errorCode)
                    .append("\nelapsedMs=").append(Math.max(0, SystemClock.uptimeMillis() - startTime))
                    .append("\noperationContext=").append(operationContext)
                    .append("\ndevice=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                    .append("\nandroid=").append(Build.VERSION.RELEASE).append(" sdk=").append(Build.VERSION.SDK_INT)
                    .append("\nappVersion=").append(appVersion(context))
                    .append("\ninputCount=").append(countInputs(command))
                    .append("\ncommandLength=").append(command == null ? 0 : command.length())
                    .append("\noutput=").append(describeOutputFile(outputPath))
                    .append("\noutputStorage=").append(storageInfo(parentDirOf(outputPath)))
                    .append("\ninternalStorage=").append(storageInfo(context == null ? null : context.getFilesDir()))
                    .append("\nexternalCacheStorage=").append(storageInfo(context == null ? null : context.getExternalCacheDir()))
                    .append("\nmemory=").append(memoryInfo())
                    .append("\nbattery=").append(batteryInfo(context))
                    .append("\ncommand=").append(summarizeCommand(command))
                    .append("\nerror=").append(errorMsg == null ? "" : errorMsg);
            String text = report.length() > REPORT_MAX_CHARS ? report.substring(0, REPORT_MAX_CHARS) : report.toString();
            Log.e("FfmpegReport", text);
            CrashReport.postCatchedException(new FFmpegOperationException(text));
        } catch (Throwable throwable) {
            Log.e("FfmpegReport", "report failure ignored", throwable);
        }
    }

    /**
     * Describes where a command came from as scene, page, operation and command type; the page is
     * the current activity's simple class name.
     */
    public static String buildOperationContext(String command) {
        String page = "unknown";
        try {
            Activity activity = ActivityHandler.getInstance().currentActivity();
            if (activity != null) {
                page = activity.getClass().getSimpleName();
            }
        } catch (Throwable ignore) {
        }

        StackTraceElement caller = null;
        // Skips this class and java.lang.Thread frames, then takes the first frame whose class
        // name contains one of the four markers; if none matches, the operation stays "unknown".
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element == null) {
                continue;
            }
            String className = element.getClassName();
            if (className == null || className.equals(FFMpegKitUtil.class.getName()) || className.startsWith("java.lang.Thread")) {
                continue;
            }
            if (className.contains("FFBuildUtil") || className.contains("QuickClip") || className.contains("FineClip") || className.contains("Trimmer")) {
                caller = element;
                break;
            }
        }
        String operation = "unknown";
        if (caller != null) {
            String className = caller.getClassName();
            int separator = className.lastIndexOf('.');
            // Example: class "a.b.FFBuildUtil" and method "trim" give "FFBuildUtil.trim"; a nested
            // class keeps its "$" suffix.
            operation = (separator >= 0 ? className.substring(separator + 1) : className) + "." + caller.getMethodName();
        }
        return "scene=" + sceneName(page)
                + ", page=" + page
                + ", operation=" + operation
                + ", commandType=" + classifyCommand(command);
    }

    public static String appVersion(Context context) {
        if (context == null) {
            return "unknown";
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Formatted as versionName(versionCode), for example "2.3.1(231)".
            return packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        } catch (Throwable throwable) {
            return "unknown";
        }
    }

    /**
     * Substring checks in this order, first match wins; a page matching none is returned
     * unchanged.
     */
    public static String sceneName(String page) {
        if (page == null) {
            return "unknown";
        }
        if (page.contains("QuickClip")) {
            return "边看边剪";
        }
        if (page.contains("FineClip")) {
            return "视频详情精剪";
        }
        if (page.contains("LocalVideo") || page.contains("VideoDetail")) {
            return "视频详情导出";
        }
        if (page.contains("Record")) {
            return "录像";
        }
        return page;
    }

    /**
     * Plain substring tests, first match wins, so a concat-demuxer command that also uses overlay
     * is classified as concat-demuxer.
     */
    public static String classifyCommand(String command) {
        if (command == null) {
            return "unknown";
        }
        if (command.contains("-f concat")) {
            return "concat-demuxer";
        }
        if (command.contains("concat=n=")) {
            return "concat-filter";
        }
        if (command.contains("overlay=")) {
            return "overlay";
        }
        if (command.contains("-ss") && (command.contains("-t") || command.contains("-to"))) {
            return "trim";
        }
        return "transcode";
    }

    public static void appendSessionLog(StringBuilder sessionLogBuffer, String message) {
        appendLogBounded(sessionLogBuffer, message);
    }

    /**
     * Prefers FFmpegKit's full session log, waiting up to 1000 ms for it, and falls back to the
     * bounded local buffer when that is empty or reading fails.
     */
    public static String readSessionLogs(FFmpegSession session, StringBuilder sessionLogBuffer) {
        if (session != null) {
            try {
                String logs = session.getAllLogsAsString(1000);
                if (logs != null && logs.length() > 0) {
                    return logs;
                }
            } catch (Exception e) {
                Log.w("Ffmpeg", "read ffmpeg session logs failed", e);
            }
        }
        return sessionLogBuffer == null ? "" : sessionLogBuffer.toString();
    }

    public static String toSingleLine(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "unknown";
        }
        return text.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Commands over 1200 characters keep their first and last 600; for example a 5000-character
     * command becomes head + " ...<5000 chars>... " + tail.
     */
    public static String summarizeCommand(String command) {
        if (command == null) {
            return "null";
        }
        String normalized = command.replace('\n', ' ').replace('\r', ' ');
        if (normalized.length() <= CMD_MAX_CHARS) {
            return normalized;
        }
        int headLen = CMD_MAX_CHARS / 2;
        return normalized.substring(0, headLen)
                + " ...<" + normalized.length() + " chars>... "
                + normalized.substring(normalized.length() - headLen);
    }

    /**
     * Reports only this process's Java heap, not device memory.
     */
    public static String memoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        return "used=" + formatGb(used) + " free=" + formatGb(runtime.freeMemory()) + " max=" + formatGb(runtime.maxMemory());
    }

    public static String batteryInfo(Context context) {
        if (context == null) {
            return "unavailable";
        }
        try {
            // A null receiver just returns the last sticky battery broadcast without registering
            // anything.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return "unavailable";
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // Example: level 37 on scale 50 gives 74%; a missing level or a zero scale gives -1.
            int percent = level >= 0 && scale > 0 ? Math.round(level * 100f / scale) : -1;
            // The battery temperature extra is in tenths of a degree, so 325 prints as "32.5C".
            return "level=" + percent + "% temperature=" + (temperature < 0 ? "unknown" : String.format(Locale.US, "%.1fC", temperature / 10f));
        } catch (Throwable throwable) {
            return "error=" + throwable.getClass().getSimpleName();
        }
    }

    public static String storageInfo(File directory) {
        if (directory == null) {
            return "unavailable";
        }
        try {
            StatFs statFs = new StatFs(directory.getAbsolutePath());
            return directory.getAbsolutePath() + " available=" + formatGb(statFs.getAvailableBytes()) + " total=" + formatGb(statFs.getTotalBytes());
        } catch (Throwable throwable) {
            return directory.getAbsolutePath() + " error=" + throwable.getClass().getSimpleName();
        }
    }

    /**
     * Binary gigabytes with two decimals, e.g. 536870912 bytes gives "0.50GB"; negative input
     * gives "unknown".
     */
    public static String formatGb(long bytes) {
        if (bytes < 0) {
            return "unknown";
        }
        return String.format(Locale.US, "%.2fGB", bytes / 1024D / 1024D / 1024D);
    }

    public static String describeCommand(String command) {
        return summarizeCommand(command);
    }

    public static String describeOutput(String outputPath) {
        return describeOutputFile(outputPath);
    }

    public static String errorTailOf(String log) {
        return extractErrorTail(log);
    }

    public static void reportFailed(String reason, String command, String outputPath, int errorCode, String errorMsg, long startTime, String operationContext) {
        reportFailure(reason, command, outputPath, errorCode, errorMsg, startTime, operationContext);
    }

    public static String describeOutputFile(String outputPath) {
        if (outputPath == null || outputPath.length() == 0) {
            return "empty";
        }
        File file = new File(outputPath);
        // A missing file shows exists=false and length=0.
        return "exists=" + file.exists() + ", length=" + file.length() + ", path=" + outputPath;
    }

    /**
     * Empty stack gives the tail; empty tail, or a tail already inside the stack, gives the stack;
     * otherwise "stack | ffmpeg: tail".
     */
    public static String mergeFailureDetail(String failStack, String errorTail) {
        String stack = failStack == null ? "" : failStack.trim();
        String tail = errorTail == null ? "" : errorTail.trim();
        if (stack.isEmpty()) {
            return tail;
        }
        if (tail.isEmpty() || stack.contains(tail)) {
            return stack;
        }
        return stack + " | ffmpeg: " + tail;
    }

    /**
     * Synchronised because FFmpegKit's log callback thread appends while the watchdog snapshots on
     * the main thread; messages are appended as-is and only the newest 6000 characters are kept.
     */
    public static void appendLogBounded(StringBuilder buffer, String message) {
        if (message == null) {
            return;
        }
        synchronized (buffer) {
            buffer.append(message);
            int overflow = buffer.length() - LOG_BUFFER_MAX_CHARS;
            if (overflow > 0) {
                buffer.delete(0, overflow);
            }
        }
    }

    /**
     * Collects blank-free, non-banner lines that look like errors, capped at the last 4000
     * characters. If none match, the whole trimmed log's last 4000 characters are returned
     * instead, banners included.
     */
    public static String extractErrorTail(String log) {
        if (log == null || log.length() == 0) {
            return "";
        }
        String[] lines = log.split("\\r?\\n");
        StringBuilder tail = new StringBuilder();
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            String trimmed = line.trim();
            if (trimmed.length() == 0 || isBannerLine(trimmed)) {
                continue;
            }
            if (isErrorLine(trimmed)) {
                appendErrorTailLine(tail, trimmed);
            }
        }
        if (tail.length() > 0) {
            return tail.toString();
        }
        String normalized = log.trim();
        if (normalized.length() <= ERROR_TAIL_MAX_CHARS) {
            return normalized;
        }
        return normalized.substring(normalized.length() - ERROR_TAIL_MAX_CHARS);
    }

    public static void appendErrorTailLine(StringBuilder tail, String trimmed) {
        if (tail.length() > 0) {
            tail.append('\n');
        }
        tail.append(trimmed);
        // Trimming from the front can cut the oldest kept line part-way.
        int overflow = tail.length() - ERROR_TAIL_MAX_CHARS;
        if (overflow > 0) {
            tail.delete(0, overflow);
        }
    }

    /**
     * The argument is lower-cased here, so matching is case-insensitive.
     */
    public static boolean isErrorLine(String lower) {
        lower = lower.toLowerCase(Locale.US);
        return lower.contains("error")
                || lower.contains("failed")
                || lower.contains("invalid")
                || lower.contains("permission denied")
                || lower.contains("no such file")
                || lower.contains("not found")
                || lower.contains("matches no streams")
                || lower.contains("could not")
                || lower.contains("unable")
                || lower.contains("cannot")
                || lower.contains("moov atom");
    }

    /**
     * Prefix checks are case-sensitive and match FFmpeg's startup version and library lines.
     */
    public static boolean isBannerLine(String line) {
        return line.startsWith("ffmpeg version")
                || line.startsWith("Copyright")
                || line.startsWith("built with")
                || line.startsWith("configuration:")
                || line.startsWith("libav")
                || line.startsWith("libsw")
                || line.startsWith("libpostproc");
    }

    /**
     * Carries the report text so every FFmpeg report is posted to Bugly under one exception type.
     */
    public static final class FFmpegOperationException extends RuntimeException {
        public FFmpegOperationException(String message) {
            super(message);
        }
    }
}
