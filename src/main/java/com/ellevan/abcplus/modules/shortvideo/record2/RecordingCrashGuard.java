/*
 * Records a recording session's metadata in private SharedPreferences when it starts, refreshes it
 * with throttled heartbeats, and clears it when the session stops. It also mirrors the same state
 * into Bugly user data. A default uncaught-exception handler adds an exception summary while a
 * session is active, then delegates to the previous handler. On the next launch, install finds a
 * session still flagged active, matches it with the newest ApplicationExitInfo of the main
 * process, and builds one key=value report line. It posts that line unless the exit reason counts
 * as expected. KEY_ACTIVE is the shared flag: markRecordingStarted sets it, and
 * markRecordingStopped or reportPreviousInterruption clears it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.service.RecordingGuardService;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 录制期间的诊断护栏。
 *
 * <p>录制开始时把会话元数据写入 SharedPreferences 并定期刷新心跳；普通 Java 异常在交给原有处理器前
 * 记录异常摘要。下次启动时若上一期仍标记为活动，结合 ApplicationExitInfo（Android 11 起）判断退出
 * 原因，非预期的退出以 {@code recording_interrupted} 上报到 Bugly。
 */
public final class RecordingCrashGuard {
    public static final String TAG = "RecordingCrashGuard";
    public static final String PREFS_NAME = "recording_crash_guard";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_FOLDER = "folder";
    public static final String KEY_PART_PATH = "part_path";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_RESOLUTION = "resolution";
    public static final String KEY_STARTED_AT = "started_at";
    public static final String KEY_HEARTBEAT_AT = "heartbeat_at";
    public static final String KEY_ELAPSED_MS = "elapsed_ms";
    public static final String KEY_RECORDED_BYTES = "recorded_bytes";
    public static final String KEY_LAST_EXCEPTION = "last_exception";
    /**
     * Minimum gap between two persisted heartbeats, measured on the elapsedRealtime clock.
     */
    public static final long HEARTBEAT_INTERVAL_MS = 10 * 1000L;

    /**
     * Monotonic time of the last persisted heartbeat, shared by every caller of recordHeartbeat
     * and reset by markRecordingStarted.
     */
    public static volatile long lastHeartbeatElapsedMs;
    /**
     * Guards installUncaughtHandler so the default handler is wrapped once per process, even if
     * install runs again.
     */
    public static final AtomicBoolean handlerInstalled = new AtomicBoolean();

    /**
     * 非致命录制失败的合成异常。
     */
    public static final class RecordingFailureException extends RuntimeException {
        /**
         * The constructor is private, so only reportRecordingFailure creates this exception; it
         * carries the full report text as its message.
         */
        private RecordingFailureException(@NonNull String message) {
            super(message);
        }
    }

    /** 把系统的进程退出原因码转换为可读名称。 */
    @NonNull
    public static String describeExitReason(int reason) {
        // Codes not listed here, including any added by later platform versions, map to "unknown".
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR:
                return "anr";
            case ApplicationExitInfo.REASON_CRASH:
                return "java_crash";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "native_crash";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "dependency_died";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "excessive_resource_usage";
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "exit_self";
            case ApplicationExitInfo.REASON_FREEZER:
                return "freezer";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "initialization_failure";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "low_memory";
            case ApplicationExitInfo.REASON_OTHER:
                return "other";
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                return "package_state_change";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                return "package_updated";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "permission_change";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "signaled";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "user_requested";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "user_stopped";
            default:
                return "unknown";
        }
    }

    /**
     * Result of getPreviousProcessExit: a one-line description of the matched exit, and whether
     * that exit counts as expected, which suppresses the report.
     */
    public static final class PreviousProcessExit {
        @NonNull
        public final String description;
        public final boolean expectedExit;

        public PreviousProcessExit(@NonNull String description, boolean expectedExit) {
            this.description = description;
            this.expectedExit = expectedExit;
        }
    }

    /**
     * {@code previousExit} 是一段不透明的系统证据，不代表已核实的根因。
     */
    @NonNull
    public static String buildInterruptionReport(@NonNull Context context, @Nullable String reason) {
        // Passes the stored start time so that only exits from the current or most recent session
        // are considered.
        SharedPreferences prefs = getPrefs(context);
        PreviousProcessExit previousExit = getPreviousProcessExit(context,
                prefs.getLong(KEY_STARTED_AT, 0L));
        return buildRecordingReport(context, reason, previousExit.description);
    }

    @NonNull
    public static String buildRecordingReport(@NonNull Context context, @Nullable String reason,
            @NonNull String previousExit) {
        // Every field is read at report time, so the current part's existence and size show the
        // file as it is now, not as it was at the last heartbeat.
        SharedPreferences prefs = getPrefs(context);
        String folder = prefs.getString(KEY_FOLDER, "");
        String currentPart = prefs.getString(KEY_PART_PATH, "");
        // An empty stored path, which is also what sanitize stores for null, skips the file
        // checks, and the part is then reported as missing with 0 bytes.
        File current = TextUtils.isEmpty(currentPart) ? null : new File(currentPart);
        // With no folder recorded, the segment count and the valid duration both stay 0, and
        // SegmentedRecordUtil is never called.
        List<?> parts = TextUtils.isEmpty(folder)
                ? new ArrayList<>()
                : SegmentedRecordUtil.listSegments(context, folder);
        long validDuration = TextUtils.isEmpty(folder)
                ? 0L
                : SegmentedRecordUtil.getTotalDuration(context, folder);
        long freeBytes = 0L;
        try {
            freeBytes = Environment.getDataDirectory().getUsableSpace();
        } catch (Throwable ignored) {
            // 这是尽力提供的诊断项，获取失败不能影响本地持久化或上报。
        }
        // Produces a single line such as "recording_interrupted reason=... previousExit=...
        // device=... sdk=...". Sanitized fields keep it on one line, and a missing value shows as
        // an empty string or 0.
        return "recording_interrupted reason=" + sanitize(reason)
                + " previousExit=" + previousExit
                + " device=" + Build.MANUFACTURER + " " + Build.MODEL
                + " sdk=" + Build.VERSION.SDK_INT
                + " folder=" + folder
                + " scene=" + prefs.getString(KEY_SCENE, "")
                + " resolution=" + prefs.getString(KEY_RESOLUTION, "")
                + " startedAt=" + prefs.getLong(KEY_STARTED_AT, 0L)
                + " heartbeatAt=" + prefs.getLong(KEY_HEARTBEAT_AT, 0L)
                + " elapsedMs=" + prefs.getLong(KEY_ELAPSED_MS, 0L)
                + " recordedBytes=" + prefs.getLong(KEY_RECORDED_BYTES, 0L)
                + " currentPart=" + currentPart
                + " currentPartExists=" + (current != null && current.exists())
                + " currentPartBytes=" + (current != null && current.exists() ? current.length() : 0L)
                + " validParts=" + parts.size()
                + " validDurationMs=" + validDuration
                + " freeBytes=" + freeBytes;
    }

    public static void recordHeartbeat(@NonNull Context context, @Nullable String currentPart,
            long elapsedMs, long recordedBytes) {
        // Throttled on elapsedRealtime so wall-clock changes cannot suppress or force writes. With
        // a last value of 50000, a call at 55000 is dropped (gap 5000 < 10000), while a call at
        // 60000 writes and becomes the new last value.
        long now = SystemClock.elapsedRealtime();
        if (now - lastHeartbeatElapsedMs < HEARTBEAT_INTERVAL_MS) return;
        lastHeartbeatElapsedMs = now;
        SharedPreferences prefs = getPrefs(context);
        // commit writes synchronously, so the latest heartbeat is on disk even if the process is
        // killed right after.
        prefs.edit()
                .putString(KEY_PART_PATH, sanitize(currentPart))
                .putLong(KEY_HEARTBEAT_AT, System.currentTimeMillis())
                .putLong(KEY_ELAPSED_MS, Math.max(0L, elapsedMs))
                .putLong(KEY_RECORDED_BYTES, Math.max(0L, recordedBytes))
                .commit();
        putBuglyRecordingData(context, "recording", null, currentPart, null, null,
                elapsedMs, recordedBytes);
    }

    /** 注册异常处理器，并核对上一期录制是否非正常中断。 */
    public static void install(@NonNull Context context) {
        // The application context is used for both steps, so the installed handler never keeps an
        // Activity or another short-lived context alive.
        Context appContext = context.getApplicationContext();
        installUncaughtHandler(appContext);
        // Runs after the handler is in place, so an exception thrown while reporting is also seen
        // by the guard.
        reportPreviousInterruption(appContext);
    }

    /**
     * 捕获普通 Java 异常后同步落盘标记。
     */
    public static void installUncaughtHandler(@NonNull Context context) {
        if (!handlerInstalled.compareAndSet(false, true)) return;
        // The current default handler is captured before replacing it, so every uncaught exception
        // still reaches the earlier handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
                onUncaughtException(context, previous, thread, throwable));
    }

    /** 预期的进程退出不应作为录制故障在下次启动时上报。 */
    public static boolean isExpectedExitReason(int reason) {
        // These reasons come from the app itself, the user, or package and permission changes.
        // Crashes, ANRs, low memory, signals and every other reason stay unexpected and are
        // reported.
        return reason == ApplicationExitInfo.REASON_EXIT_SELF
                || reason == ApplicationExitInfo.REASON_USER_REQUESTED
                || reason == ApplicationExitInfo.REASON_USER_STOPPED
                || reason == ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE
                || reason == ApplicationExitInfo.REASON_PACKAGE_UPDATED
                || reason == ApplicationExitInfo.REASON_PERMISSION_CHANGE;
    }

    /** 录制活动时记录异常摘要，再交给原有的处理器。 */
    public static void onUncaughtException(Context context,
            Thread.UncaughtExceptionHandler previous, Thread thread, Throwable throwable) {
        try {
            SharedPreferences prefs = getPrefs(context);
            // A summary is saved only while a session is active, so crashes outside recording
            // leave the guard's prefs alone.
            if (prefs.getBoolean(KEY_ACTIVE, false)) {
                // Stored as "class:message" with line breaks flattened, and it becomes the reason
                // on the next launch's report.
                String error = throwable == null
                        ? "unknown"
                        : throwable.getClass().getName() + ":" + sanitize(throwable.getMessage());
                prefs.edit()
                        .putString(KEY_LAST_EXCEPTION, error)
                        .putLong(KEY_HEARTBEAT_AT, System.currentTimeMillis())
                        .commit();
            }
        } catch (Throwable ignored) {
            // 绝不能让护栏的保存失败干扰原有的异常处理。
        } finally {
            // Runs in finally, so a failure while saving the summary never stops delegation to the
            // earlier handler.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }

    /** 标记录制开始：持久化会话元数据并启动守护服务。 */
    public static void markRecordingStarted(@NonNull Context context, @Nullable String folder,
            @Nullable String currentPart, @Nullable String scene, @Nullable String resolution) {
        // One wall-clock value seeds both the start time and the first heartbeat, so a session
        // that dies before any heartbeat reports matching startedAt and heartbeatAt.
        long now = System.currentTimeMillis();
        // Clearing KEY_LAST_EXCEPTION keeps a summary or stop reason from the previous session out
        // of this session's report.
        getPrefs(context).edit()
                .putBoolean(KEY_ACTIVE, true)
                .putString(KEY_FOLDER, sanitize(folder))
                .putString(KEY_PART_PATH, sanitize(currentPart))
                .putString(KEY_SCENE, sanitize(scene))
                .putString(KEY_RESOLUTION, sanitize(resolution))
                .putLong(KEY_STARTED_AT, now)
                .putLong(KEY_HEARTBEAT_AT, now)
                .putLong(KEY_ELAPSED_MS, 0L)
                .putLong(KEY_RECORDED_BYTES, 0L)
                .remove(KEY_LAST_EXCEPTION)
                .commit();
        putBuglyRecordingData(context, "recording", folder, currentPart, scene, resolution, 0L, 0L);
        // Zero counters are skipped above, so the new session's counters are reset here.
        try {
            CrashReport.putUserData(context, "rec_elapsed", "0");
            CrashReport.putUserData(context, "rec_bytes", "0");
        } catch (Throwable ignored) {
            Log.w(TAG, "put Bugly recording data ignored", ignored);
        }
        // Setting the throttle clock to now means recordHeartbeat calls in the first 10 seconds
        // are dropped, since the start itself has just written a heartbeat.
        lastHeartbeatElapsedMs = SystemClock.elapsedRealtime();
        // The guard service gets the sanitized folder, so a null folder arrives as an empty
        // string.
        RecordingGuardService.startGuard(context, sanitize(folder));
    }

    /**
     * Writes "stopped:<reason>" as the last exception, so a report produced from later prefs still
     * shows how the previous session ended.
     */
    public static void markRecordingStopped(@NonNull Context context, @NonNull String reason) {
        getPrefs(context).edit()
                .putBoolean(KEY_ACTIVE, false)
                .putLong(KEY_HEARTBEAT_AT, System.currentTimeMillis())
                .putString(KEY_LAST_EXCEPTION, "stopped:" + reason)
                .commit();
        // Only rec_state changes to "stopped"; folder, part, scene, resolution and counters are
        // passed as null or 0, so this call does not overwrite them.
        putBuglyRecordingData(context, "stopped", null, null, null, null, 0L, 0L);
        RecordingGuardService.stopGuard(context);
    }

    @NonNull
    public static SharedPreferences getPrefs(@NonNull Context context) {
        // Always resolves through the application context with MODE_PRIVATE, so every caller
        // shares one prefs file whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 把录制状态写入 Bugly 用户数据，随之后的崩溃上报一起发出。 */
    public static void putBuglyRecordingData(
            @NonNull Context context,
            @NonNull String state,
            @Nullable String folder,
            @Nullable String currentPart,
            @Nullable String scene,
            @Nullable String resolution,
            long elapsedMs,
            long recordedBytes) {
        try {
            // rec_state is always written; each other key is written only when its value is
            // non-null or positive, so a partial update keeps the earlier values.
            CrashReport.putUserData(context, "rec_state", state);
            if (folder != null)      CrashReport.putUserData(context, "rec_folder", sanitize(folder));
            if (currentPart != null)  CrashReport.putUserData(context, "rec_part", sanitize(currentPart));
            if (scene != null)        CrashReport.putUserData(context, "rec_scene", sanitize(scene));
            if (resolution != null)   CrashReport.putUserData(context, "rec_res", sanitize(resolution));
            if (elapsedMs > 0)        CrashReport.putUserData(context, "rec_elapsed", String.valueOf(elapsedMs));
            if (recordedBytes > 0)    CrashReport.putUserData(context, "rec_bytes", String.valueOf(recordedBytes));
        } catch (Throwable ignored) {
            Log.w(TAG, "put Bugly recording data ignored", ignored);
        }
    }

    public static void reportPreviousInterruption(@NonNull Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Nothing to check unless the previous process ended with a session still flagged active.
        if (!prefs.getBoolean(KEY_ACTIVE, false)) return;

        // If no exception summary was saved, the reason falls back to a marker meaning the process
        // ended without a recorded Java crash.
        String fallback = prefs.getString(KEY_LAST_EXCEPTION, "process_terminated_without_java_crash");
        PreviousProcessExit previousExit = getPreviousProcessExit(
                context, prefs.getLong(KEY_STARTED_AT, 0L));
        String message = buildRecordingReport(context, fallback, previousExit.description);
        // The flag is cleared before posting, so the same session is not reported again on a later
        // launch, even if posting fails.
        prefs.edit().putBoolean(KEY_ACTIVE, false).commit();
        RecordingGuardService.stopGuard(context);
        // An expected exit is only logged locally, which keeps app-initiated, user-initiated and
        // package or permission driven terminations out of the crash reports.
        if (previousExit.expectedExit) {
            Log.i(TAG, "skip expected recording interruption: " + message);
            return;
        }
        try {
            CrashReport.postCatchedException(new RecordingInterruptedException(message));
            Log.w(TAG, message);
        } catch (Throwable ignored) {
            Log.w(TAG, "report previous recording interruption ignored", ignored);
        }
    }

    /** 录制在应用内部认定失败时使用。 */
    public static void reportRecordingFailure(@NonNull Context context,
            @NonNull String phase, @Nullable Throwable throwable) {
        // Builds a reason such as "encode:java.lang.IllegalStateException:msg", or just the phase
        // when no throwable is given.
        String reason = phase + (throwable == null
                ? ""
                : ":" + throwable.getClass().getName() + ":" + sanitize(throwable.getMessage()));
        // Saving the reason as the last exception means that, if the process later dies while the
        // session is still active, the next launch's report uses it. KEY_ACTIVE is not changed
        // here.
        getPrefs(context).edit()
                .putString(KEY_LAST_EXCEPTION, reason)
                .commit();
        try {
            CrashReport.postCatchedException(
                    new RecordingFailureException(buildInterruptionReport(context, reason)));
        } catch (Throwable ignored) {
            Log.w(TAG, "report recording failure ignored", ignored);
        }
    }

    @NonNull
    public static PreviousProcessExit getPreviousProcessExit(@NonNull Context context, long startedAt) {
        // ApplicationExitInfo exists only from Android 11. Older devices get an "unavailable"
        // description that is never treated as expected, so their interruptions are always
        // reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return new PreviousProcessExit("unavailable_pre_android_11", false);
        }
        try {
            ActivityManager manager = context.getSystemService(ActivityManager.class);
            if (manager == null) return new PreviousProcessExit("unavailable_no_activity_manager", false);
            ApplicationExitInfo best = null;
            // Passing null and pid 0 asks for this package's own exits across all pids, limited to
            // the 16 most recent records.
            List<ApplicationExitInfo> items = manager.getHistoricalProcessExitReasons(null, 0, 16);
            for (ApplicationExitInfo item : items) {
                // Only records whose process name equals the package name are kept, which matches
                // the main process and skips named secondary processes.
                if (item == null || !context.getPackageName().equals(item.getProcessName())) continue;
                // Allows 5 seconds of slack before the session start. With startedAt 100000, an
                // exit at 94000 is skipped (99000 < 100000) and one at 96000 is kept.
                if (item.getTimestamp() + 5000L < startedAt) continue;
                // Among the remaining records, the newest timestamp wins.
                if (best == null || item.getTimestamp() > best.getTimestamp()) best = item;
            }
            // When nothing matches, the result is not expected, so the interruption is still
            // reported.
            if (best == null) return new PreviousProcessExit("not_found", false);
            String reason = describeExitReason(best.getReason());
            String description = reason + "(" + best.getReason() + ")"
                    + ",timestamp=" + best.getTimestamp()
                    + ",status=" + best.getStatus()
                    + ",importance=" + best.getImportance()
                    + ",pssKb=" + best.getPss()
                    + ",rssKb=" + best.getRss()
                    + ",process=" + sanitize(best.getProcessName())
                    + ",description=" + sanitize(best.getDescription());
            return new PreviousProcessExit(description, isExpectedExitReason(best.getReason()));
        } catch (Throwable throwable) {
            return new PreviousProcessExit(
                    "unavailable_" + throwable.getClass().getSimpleName(), false);
        }
    }

    @NonNull
    public static String sanitize(@Nullable String value) {
        // Null becomes an empty string and CR/LF become spaces, keeping every stored value and
        // each report on a single line.
        if (value == null) return "";
        return value.replace('\n', ' ').replace('\r', ' ');
    }

    /** 上一期录制被中断时上报的合成异常。 */
    public static final class RecordingInterruptedException extends RuntimeException {
        private RecordingInterruptedException(@NonNull String message) {
            super(message);
        }
    }
}
