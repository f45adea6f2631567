/*
 * Obtains a server-issued lease for an encrypted basketball detection model, keeps the encrypted
 * file cached on disk, and turns it into a decrypted, hash-checked buffer on demand, while
 * tracking a user-facing reason whenever the model cannot be used. prefetchAsync,
 * prepareModelForRecognition and the two load methods all go through ensureEncryptedModel. It
 * reuses an unexpired active lease whose cache file still hashes correctly, or requests a fresh
 * lease and downloads the file when the cache does not match. loadModelInternal then reads and
 * verifies the file, decrypts it natively with the lease's key material, verifies the plaintext
 * and discards the lease, so each load needs another one. Lease and prefetch state sit in static
 * fields guarded by LOCK, file commits are serialized by DOWNLOAD_LOCK, and every log line goes
 * both to logcat (warnings and errors only) and to a size-capped file written on one background
 * thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.securemodel.SecureModelLeaseResponse;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordFeatureFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Marked so code shrinking keeps the class; every member is static and the private constructor
 * blocks instances.
 */
@Keep
public final class SecureBasketballModelManager {

    /**
     * Used as the logcat tag and written into every file log line by buildFileLogLine.
     */
    public static final String LOG_TAG = "SecureModelFlow";
    /**
     * The user-facing reason strings below are compared by equality in
     * currentModelUnavailableMessage and the is*Message helpers, so changing the text here changes
     * it everywhere consistently.
     */
    public static final String DEVICE_UNSUPPORTED_MESSAGE = "当前设备不支持";
    public static final String MODEL_LOGIN_REQUIRED_MESSAGE = "模型加载失败，请先登录";
    public static final String MODEL_LOAD_FAILED_MESSAGE = "模型加载失败";
    /**
     * Message carried by a successful PrepareResult; it is not one of the unavailability reasons.
     */
    public static final String MODEL_READY_MESSAGE = "ok";
    /**
     * Tag and prefix for detection-monitor lines; the prefix is only added to the file copy, not
     * the logcat copy.
     */
    public static final String DETECTION_MONITOR_TAG = "BALL_DETECT_MONITOR";
    public static final String DETECTION_MONITOR_MARK = "[BALL_DETECT_MONITOR] ";

    private static final String TAG = LOG_TAG;
    /**
     * Sent as the lease request's model key, used as the cache file name prefix, and matched by
     * trimOldCaches when it deletes other versions.
     */
    private static final String MODEL_NAME = "basketball.goodball";
    private static final String PREF_NAME = "secure_model_pref";
    private static final String KEY_INSTALL_ID = "install_id";
    /**
     * Exception message thrown for missing or rejected auth; resolveModelUnavailableMessage maps
     * any throwable whose chain contains it to the login-required message.
     */
    private static final String ERROR_LEASE_AUTH_MISSING = "lease_auth_missing";
    /**
     * Applied separately to connect and to each read, so a slow but steady download is not cut off
     * at 45 seconds overall.
     */
    private static final long DOWNLOAD_TIMEOUT_SECONDS = 45L;
    /**
     * The file log is trimmed once it exceeds 16 MiB (16 × 1048576 bytes), keeping only its last 6
     * MiB (6 × 1048576 bytes).
     */
    private static final long FILE_LOG_MAX_BYTES = 16777216L;
    private static final long FILE_LOG_TRIM_BYTES = 6291456L;
    /**
     * After a success while a cache exists, prefetch waits 10 minutes between attempts; otherwise
     * it retries after 15 seconds.
     */
    private static final long PREFETCH_COOLDOWN_MS = TimeUnit.MINUTES.toMillis(10);
    private static final long PREFETCH_FAILURE_RETRY_MS = TimeUnit.SECONDS.toMillis(15);
    /**
     * logAvailability writes at most one line per 2 seconds, measured on the elapsed-realtime
     * clock.
     */
    private static final long AVAILABILITY_LOG_INTERVAL_MS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Held around trim plus append so a trim never interleaves with a write to the same log file.
     */
    private static final Object FILE_LOG_LOCK = new Object();
    /**
     * A single daemon thread keeps file log lines in call order, keeps disk writes off the
     * caller's thread, and does not keep the process alive.
     */
    private static final ExecutorService FILE_LOG_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SecureModelFileLog");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Guards activeLease, activeLeaseExpiresAtMs, lastAvailabilityLogMs and the three prefetch
     * fields.
     */
    private static final Object LOCK = new Object();
    /**
     * Serializes the cache check, download and commit of encrypted model files.
     */
    private static final Object DOWNLOAD_LOCK = new Object();

    /**
     * Set only by ensureEncryptedModel after the encrypted file is committed, and cleared by
     * clearActiveLease after every decrypt attempt, successful or not.
     */
    @Nullable
    private static SecureModelLeaseResponse activeLease;
    /**
     * Wall-clock expiry in epoch milliseconds; 0 means no lease, and isLeaseExpired treats it as
     * expired.
     */
    private static long activeLeaseExpiresAtMs;
    /**
     * Elapsed-realtime timestamp, unlike the two prefetch timestamps below, which use wall-clock
     * time.
     */
    private static long lastAvailabilityLogMs;
    /**
     * Wall-clock time of the last prefetch start, or of its failure; 0 before the first attempt,
     * so the first call always passes the cooldown.
     */
    private static long lastPrefetchAttemptMs;
    private static long lastPrefetchSuccessMs;
    /**
     * True while a prefetch thread runs; it makes later prefetchAsync calls return early.
     */
    private static boolean prefetchInFlight;
    /**
     * Empty means no recorded problem. Volatile because it is written from the prefetch thread and
     * read elsewhere without LOCK.
     */
    @NonNull
    private static volatile String lastModelUnavailableMessage = "";

    /**
     * Outcome of prepareModelForRecognition: success with MODEL_READY_MESSAGE, or failure with the
     * text to show the user.
     */
    public static final class PrepareResult {
        private final boolean success;
        @NonNull
        private final String message;

        private PrepareResult(boolean success, @NonNull String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        @NonNull
        public String getMessage() {
            return message;
        }

        @NonNull
        private static PrepareResult ok() {
            return new PrepareResult(true, MODEL_READY_MESSAGE);
        }

        @NonNull
        private static PrepareResult failed(@NonNull String message) {
            return new PrepareResult(false, message);
        }
    }

    /**
     * Decrypted model handed to callers; loadModelInternal always sets nativeOwned to true and
     * source to "secure:" plus MODEL_NAME.
     */
    public static final class LoadedModel {
        @NonNull private final ByteBuffer buffer;
        private final boolean nativeOwned;
        @NonNull private final String source;
        @NonNull private final String version;

        private LoadedModel(@NonNull ByteBuffer buffer, boolean nativeOwned, @NonNull String source, @NonNull String version) {
            this.buffer = buffer;
            this.nativeOwned = nativeOwned;
            this.source = source;
            this.version = version;
        }

        @NonNull
        public ByteBuffer buffer() {
            return buffer;
        }

        public boolean nativeOwned() {
            return nativeOwned;
        }

        @NonNull
        public String source() {
            return source;
        }

        @NonNull
        public String version() {
            return version;
        }
    }

    /**
     * Used only for the CDN download; the lease request goes through the Retrofit CommonClient
     * instead.
     */
    private static final OkHttpClient downloadClient = new OkHttpClient.Builder()
            .connectTimeout(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    private SecureBasketballModelManager() { }

    /**
     * Resolves the reason to show, in priority order: device-unsupported always wins, then a
     * missing token gives login-required, then a stale login-required or empty message becomes the
     * generic load failure. Example: empty message with a token present returns
     * MODEL_LOAD_FAILED_MESSAGE.
     */
    @NonNull
    public static String currentModelUnavailableMessage() {
        String message = lastModelUnavailableMessage;
        if (DEVICE_UNSUPPORTED_MESSAGE.equals(message)) {
            return message;
        }
        if (!hasLeaseAuth()) {
            return MODEL_LOGIN_REQUIRED_MESSAGE;
        }
        if (MODEL_LOGIN_REQUIRED_MESSAGE.equals(message) || TextUtils.isEmpty(message)) {
            return MODEL_LOAD_FAILED_MESSAGE;
        }
        return message;
    }

    public static boolean isDeviceUnsupportedMessage(@Nullable String message) {
        return DEVICE_UNSUPPORTED_MESSAGE.equals(message);
    }

    public static boolean isLoginRequiredMessage(@Nullable String message) {
        return MODEL_LOGIN_REQUIRED_MESSAGE.equals(message);
    }

    /**
     * True for the three constant reasons only; the feature-disabled text returned by
     * prepareModelForRecognition is not counted.
     */
    public static boolean isFatalModelUnavailableMessage(@Nullable String message) {
        return MODEL_LOGIN_REQUIRED_MESSAGE.equals(message)
                || MODEL_LOAD_FAILED_MESSAGE.equals(message)
                || DEVICE_UNSUPPORTED_MESSAGE.equals(message);
    }

    /**
     * Same as the offline check, but also reports false when the basketball AI feature flag is
     * off.
     */
    public static boolean isModelAvailable(@NonNull Context context) {
        if (!RecordFeatureFlags.isBasketballAiEnabled(context)) {
            return false;
        }
        return isModelAvailableForOfflineAnalysis(context);
    }

    /**
     * Ignores the feature flag. It reports true for an unexpired active lease whose cache file
     * hashes correctly; otherwise it falls back to any non-empty .enc file, without checking that
     * file against any hash.
     */
    public static boolean isModelAvailableForOfflineAnalysis(@NonNull Context context) {
        SecureModelLeaseResponse activeLease = SecureBasketballModelManager.activeLease;
        // isEncryptedCacheValid re-hashes the whole cached file on each call, so this check costs
        // a full file read.
        if (activeLease != null && !isLeaseExpired() && isEncryptedCacheValid(context, activeLease)) {
            logAvailability(true, "active_lease_cache");
            return true;
        }
        // Lists the model directory; the .download temp files end in ".enc.download" and so are
        // not counted.
        boolean hasCache = hasAnyEncryptedCache(context);
        logAvailability(hasCache, hasCache ? "encrypted_cache_without_lease" : "none");
        return hasCache;
    }

    /**
     * Error and warning lines go to logcat with only the cause's class name, while the file copy
     * also gets the cause's message; both copies pass through sanitizeReleaseLog.
     */
    public static void logError(@NonNull String message) {
        Log.e(LOG_TAG, sanitizeReleaseLog(message));
        appendFileLog("E", message, null);
    }

    public static void logError(@NonNull String message, @NonNull Throwable t) {
        Log.e(LOG_TAG, sanitizeReleaseLog(message) + " cause=" + t.getClass().getSimpleName());
        appendFileLog("E", message, t);
    }

    public static void logWarn(@NonNull String message) {
        Log.w(LOG_TAG, sanitizeReleaseLog(message));
        appendFileLog("W", message, null);
    }

    public static void logWarn(@NonNull String message, @NonNull Throwable t) {
        Log.w(LOG_TAG, sanitizeReleaseLog(message) + " cause=" + t.getClass().getSimpleName());
        appendFileLog("W", message, t);
    }

    /**
     * Info and debug lines go only to the file log, not to logcat.
     */
    public static void logInfo(@NonNull String message) {
        appendFileLog("I", message, null);
    }

    public static void logDebug(@NonNull String message) {
        appendFileLog("D", message, null);
    }

    /**
     * Logcat gets the plain message under the monitor tag, while the file copy gets the monitor
     * prefix so it can be picked out among the other lines.
     */
    public static void logDetectionMonitor(@NonNull String message) {
        String monitorMessage = DETECTION_MONITOR_MARK + message;
        Log.i(DETECTION_MONITOR_TAG, sanitizeReleaseLog(message));
        appendFileLog("I", monitorMessage, null);
    }

    public static void logDetectionMonitorWarn(@NonNull String message) {
        String monitorMessage = DETECTION_MONITOR_MARK + message;
        Log.w(DETECTION_MONITOR_TAG, sanitizeReleaseLog(message));
        appendFileLog("W", monitorMessage, null);
    }

    /**
     * Prefers the app-specific external "logs" directory and falls back to the internal files
     * directory; returns null when there is no application instance or the directory cannot be
     * created.
     */
    @Nullable
    public static File getLocalLogFile() {
        Context context = AppApplication.getAppInstance();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir("logs");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "logs");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "secure_model_flow.log");
    }

    private static void appendFileLog(@NonNull String level, @NonNull String message, @Nullable Throwable t) {
        // The line, including its timestamp, is built on the caller's thread, so the time reflects
        // the call and not when the executor writes it.
        String line = buildFileLogLine(level, message, t);
        FILE_LOG_EXECUTOR.execute(() -> appendFileLogLine(line));
    }

    /**
     * Runs on the log executor thread; every failure, including a missing log file, is dropped so
     * logging never throws into callers.
     */
    private static void appendFileLogLine(@NonNull String line) {
        File file = getLocalLogFile();
        if (file == null) {
            return;
        }
        synchronized (FILE_LOG_LOCK) {
            try {
                trimLogIfNeeded(file);
                try (OutputStream outputStream = new FileOutputStream(file, true)) {
                    outputStream.write(line.getBytes(StandardCharsets.UTF_8));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Produces "millis level/tag message[ cause=Class:msg]\n" with the message redacted; a null
     * cause message becomes empty text.
     */
    @NonNull
    private static String buildFileLogLine(@NonNull String level, @NonNull String message, @Nullable Throwable t) {
        StringBuilder builder = new StringBuilder();
        builder.append(System.currentTimeMillis())
                .append(' ')
                .append(level)
                .append('/')
                .append(LOG_TAG)
                .append(' ')
                .append(sanitizeReleaseLog(message));
        if (t != null) {
            builder.append(" cause=")
                    .append(t.getClass().getSimpleName())
                    .append(':')
                    .append(nullToEmpty(t.getMessage()));
        }
        builder.append('\n');
        return builder.toString();
    }

    /**
     * Example: a 20 MiB file gives keepBytes = 6 MiB; the first 14 MiB are skipped and the
     * remaining tail is rewritten over the file. The tail may start mid-line. The int cast is
     * bounded by FILE_LOG_TRIM_BYTES.
     */
    private static void trimLogIfNeeded(@NonNull File file) {
        if (!file.exists() || file.length() <= FILE_LOG_MAX_BYTES) {
            return;
        }
        int keepBytes = (int) Math.min(FILE_LOG_TRIM_BYTES, file.length());
        byte[] tail = new byte[keepBytes];
        try (InputStream inputStream = new java.io.FileInputStream(file)) {
            long skipBytes = Math.max(0L, file.length() - keepBytes);
            long skipped = 0L;
            // skip may move fewer bytes than asked, so it loops until the target offset is reached
            // or no progress is made.
            while (skipped < skipBytes) {
                long n = inputStream.skip(skipBytes - skipped);
                if (n <= 0L) {
                    break;
                }
                skipped += n;
            }
            int read = 0;
            // Reads until the buffer is full or the stream ends; only the bytes actually read are
            // written back.
            while (read < keepBytes) {
                int n = inputStream.read(tail, read, keepBytes - read);
                if (n <= 0) {
                    break;
                }
                read += n;
            }
            try (OutputStream outputStream = new FileOutputStream(file, false)) {
                outputStream.write(tail, 0, read);
            }
        } catch (Throwable ignored) {
            // If trimming fails partway, the whole log is deleted so it cannot keep growing past
            // the limit.
            file.delete();
        }
    }

    /**
     * Runs one background lease-and-download pass, subject to the feature flag, one attempt in
     * flight at a time, and a cooldown. It does not decrypt anything.
     */
    public static void prefetchAsync(@NonNull Context context) {
        if (!RecordFeatureFlags.isBasketballAiEnabled(context)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        long now = System.currentTimeMillis();
        // Listed before taking LOCK so the directory scan does not run while the lock is held.
        boolean cacheExists = hasAnyEncryptedCache(appContext);
        synchronized (LOCK) {
            if (prefetchInFlight) {
                logDetectionMonitor("stage=prefetch result=skip reason=in_flight model=" + MODEL_NAME
                        + " cacheAvailable=" + cacheExists);
                return;
            }
            // Example: with a cache and an earlier success, an attempt 5 minutes after the last
            // one is skipped (under 10 minutes); with no success yet, only 15 seconds must pass.
            long cooldownMs = cacheExists && lastPrefetchSuccessMs > 0L
                    ? PREFETCH_COOLDOWN_MS
                    : PREFETCH_FAILURE_RETRY_MS;
            long elapsedSinceAttempt = now - lastPrefetchAttemptMs;
            if (elapsedSinceAttempt < cooldownMs) {
                logDetectionMonitor("stage=prefetch result=skip reason=cooldown model=" + MODEL_NAME
                        + " elapsedMs=" + elapsedSinceAttempt
                        + " cooldownMs=" + cooldownMs
                        + " cacheAvailable=" + cacheExists
                        + " lastSuccessAgeMs=" + (lastPrefetchSuccessMs <= 0L ? -1L : now - lastPrefetchSuccessMs));
                return;
            }
            // Claiming the slot inside LOCK means two concurrent callers cannot both start a
            // thread.
            prefetchInFlight = true;
            lastPrefetchAttemptMs = now;
        }
        logDetectionMonitor("stage=prefetch result=start model=" + MODEL_NAME + " cacheAvailable=" + cacheExists);
        logInfo("stage=prefetch result=start model=" + MODEL_NAME + " cacheAvailable=" + cacheExists);
        // A new platform thread per attempt, holding only the application context so no Activity
        // is retained.
        Thread thread = new Thread(() -> {
            long start = SystemClock.elapsedRealtime();
            boolean success = false;
            try {
                // Uses the flag-checking overload, so disabling the feature after the check above
                // surfaces here as a failure.
                ensureEncryptedModel(appContext);
                success = true;
                clearModelUnavailable();
                synchronized (LOCK) {
                    lastPrefetchSuccessMs = System.currentTimeMillis();
                }
                logDetectionMonitor("stage=prefetch result=ok model=" + MODEL_NAME + " elapsedMs=" + elapsedMs(start));
                logInfo("stage=prefetch result=ok elapsedMs=" + elapsedMs(start));
            } catch (Throwable t) {
                // The recorded reason is what currentModelUnavailableMessage later shows if
                // recognition is attempted.
                markModelUnavailable(resolveModelUnavailableMessage(t));
                logDetectionMonitorWarn("stage=prefetch result=failed model=" + MODEL_NAME
                        + " elapsedMs=" + elapsedMs(start)
                        + " cause=" + t.getClass().getSimpleName()
                        + " message=" + safeLogValue(t.getMessage()));
                logWarn("stage=prefetch result=failed elapsedMs=" + elapsedMs(start), t);
            } finally {
                synchronized (LOCK) {
                    prefetchInFlight = false;
                    // A failed attempt restarts the short retry cooldown.
                    if (!success) {
                        lastPrefetchAttemptMs = System.currentTimeMillis();
                    }
                }
            }
        }, "secure-model-prefetch");
        thread.start();
    }

    /**
     * Blocking call that may do the lease request and download on the calling thread. Auth is
     * checked first so no request is sent without a token.
     */
    @NonNull
    public static PrepareResult prepareModelForRecognition(@NonNull Context context) {
        if (!RecordFeatureFlags.isBasketballAiEnabled(context)) {
            // Returns without touching lastModelUnavailableMessage, so a disabled feature is not
            // recorded as a model failure.
            return PrepareResult.failed("AI识球已关闭");
        }
        if (!hasLeaseAuth()) {
            markModelUnavailable(MODEL_LOGIN_REQUIRED_MESSAGE);
            logDetectionMonitorWarn("stage=model_prepare result=failed reason=auth_missing");
            return PrepareResult.failed(MODEL_LOGIN_REQUIRED_MESSAGE);
        }
        long start = SystemClock.elapsedRealtime();
        try {
            ensureEncryptedModel(context.getApplicationContext());
            clearModelUnavailable();
            logDetectionMonitor("stage=model_prepare result=ok elapsedMs=" + elapsedMs(start));
            return PrepareResult.ok();
        } catch (Throwable t) {
            String userMessage = resolveModelUnavailableMessage(t);
            markModelUnavailable(userMessage);
            logDetectionMonitorWarn("stage=model_prepare result=failed elapsedMs=" + elapsedMs(start)
                    + " cause=" + t.getClass().getSimpleName()
                    + " message=" + safeLogValue(t.getMessage())
                    + " userMessage=" + safeLogValue(userMessage));
            logWarn("stage=model_prepare result=failed elapsedMs=" + elapsedMs(start), t);
            return PrepareResult.failed(userMessage);
        }
    }

    /**
     * Throws IOException when the feature flag is off; the offline variant skips that check both
     * here and inside ensureEncryptedModel.
     */
    @NonNull
    public static LoadedModel loadModel(@NonNull Context context) throws IOException {
        if (!RecordFeatureFlags.isBasketballAiEnabled(context)) {
            throw new IOException("basketball ai disabled");
        }
        return loadModelInternal(context, false);
    }

    @NonNull
    public static LoadedModel loadModelForOfflineAnalysis(@NonNull Context context) throws IOException {
        return loadModelInternal(context, true);
    }

    /**
     * Reads the encrypted cache, verifies its SHA-256, decrypts it with AES-GCM through
     * SecureModelNativeBridge, verifies the plaintext SHA-256, and returns it. Any failure records
     * an unavailability reason and rethrows.
     */
    @NonNull
    private static LoadedModel loadModelInternal(@NonNull Context context, boolean allowFeatureDisabled) throws IOException {
        long start = SystemClock.elapsedRealtime();
        logInfo("stage=load result=start model=" + MODEL_NAME);
        try {
            Context appContext = context.getApplicationContext();
            // May return the cached active lease or a freshly requested one; either way the
            // encrypted file for it has been checked or downloaded.
            SecureModelLeaseResponse lease = ensureEncryptedModel(appContext, allowFeatureDisabled);
            File encryptedFile = encryptedFile(context, lease);
            logLease("load_lease", lease);
            logInfo("stage=load_cache result=start path=" + encryptedFile.getAbsolutePath()
                    + " bytes=" + encryptedFile.length());

            byte[] encryptedBytes = readAllBytes(encryptedFile);
            // Hashes the exact bytes that will be decrypted rather than relying on the earlier
            // file check.
            String actualEncryptedSha = verifySha256(encryptedBytes, lease.getModel().getEncryptedSha256(), "encrypted model");
            logInfo("stage=verify_encrypted_sha256 result=ok expected=" + lease.getModel().getEncryptedSha256()
                    + " actual=" + actualEncryptedSha + " bytes=" + encryptedBytes.length);

            // Copies the bytes into a native-order direct buffer for the native bridge, so the
            // encrypted model briefly exists twice in memory.
            ByteBuffer encryptedBuffer = ByteBuffer.allocateDirect(encryptedBytes.length);
            encryptedBuffer.order(ByteOrder.nativeOrder());
            encryptedBuffer.put(encryptedBytes);
            encryptedBuffer.rewind();

            // Each field goes through decodeBase64, so a malformed value fails as an IOException
            // naming that field.
            byte[] key = decodeBase64(lease.getCrypto().getKeyBase64(), "model key");
            byte[] iv = decodeBase64(lease.getCrypto().getIvBase64(), "model iv");
            byte[] tag = decodeBase64(lease.getCrypto().getTagBase64(), "model tag");
            ByteBuffer plainBuffer;
            logInfo("stage=decrypt result=start algorithm=" + lease.getCrypto().getAlgorithm()
                    + " encryptedBytes=" + encryptedBytes.length
                    + " keyBytes=" + key.length + " ivBytes=" + iv.length + " tagBytes=" + tag.length);
            long decryptStart = SystemClock.elapsedRealtime();
            try {
                plainBuffer = SecureModelNativeBridge.decryptAesGcm(encryptedBuffer, key, iv, tag);
            } finally {
                // Key material and the lease are single use.
                zeroBytes(key);
                zeroBytes(iv);
                zeroBytes(tag);
                clearActiveLease();
            }
            // The returned buffer is set to native order and position 0 before hashing and before
            // it is handed to the caller.
            plainBuffer.order(ByteOrder.nativeOrder());
            plainBuffer.rewind();
            logInfo("stage=decrypt result=ok elapsedMs=" + elapsedMs(decryptStart)
                    + " plainBytes=" + plainBuffer.capacity());

            // The ByteBuffer overload hashes a duplicate, so this buffer's position is left
            // unchanged; the rewind below still resets it to 0 for the caller.
            String actualPlainSha = verifySha256(plainBuffer, lease.getModel().getPlainSha256(), "plain model");
            logInfo("stage=verify_plain_sha256 result=ok expected=" + lease.getModel().getPlainSha256()
                    + " actual=" + actualPlainSha + " bytes=" + plainBuffer.capacity());

            plainBuffer.rewind();
            logInfo("stage=load result=ok elapsedMs=" + elapsedMs(start)
                    + " modelVersion=" + lease.getModel().getVersion());
            clearModelUnavailable();
            return new LoadedModel(
                    plainBuffer,
                    true,
                    "secure:" + MODEL_NAME,
                    lease.getModel().getVersion()
            );
        } catch (IOException | RuntimeException t) {
            markModelUnavailable(resolveModelUnavailableMessage(t));
            logError("stage=load result=failed elapsedMs=" + elapsedMs(start), t);
            throw t;
        }
    }

    @NonNull
    private static SecureModelLeaseResponse ensureEncryptedModel(@NonNull Context context) throws IOException {
        return ensureEncryptedModel(context, false);
    }

    /**
     * Fast path: an unexpired active lease whose cache hashes correctly is returned under LOCK.
     * Otherwise a new lease is requested and validated, the file is downloaded if needed, and only
     * then is the lease stored. Network and disk I/O run outside LOCK.
     */
    @NonNull
    private static SecureModelLeaseResponse ensureEncryptedModel(
            @NonNull Context context,
            boolean allowFeatureDisabled
    ) throws IOException {
        if (!allowFeatureDisabled && !RecordFeatureFlags.isBasketballAiEnabled(context)) {
            throw new IOException("basketball ai disabled");
        }
        synchronized (LOCK) {
            if (activeLease != null && !isLeaseExpired() && isEncryptedCacheValid(context, activeLease)) {
                logInfo("stage=ensure result=active_lease_cache model=" + MODEL_NAME);
                return activeLease;
            }
        }
        long start = SystemClock.elapsedRealtime();
        logInfo("stage=ensure result=request_lease model=" + MODEL_NAME);
        // Blocking network request; concurrent callers that miss the fast path may each request
        // their own lease.
        SecureModelLeaseResponse lease = requestLease(context);
        validateLease(lease);
        logLease("lease_received", lease);
        File encryptedFile = encryptedFile(context, lease);
        logInfo("stage=cache_target path=" + encryptedFile.getAbsolutePath());
        // The cache is rechecked under DOWNLOAD_LOCK, so a second caller whose lease names the
        // same encrypted hash skips the download once the first has committed the file.
        synchronized (DOWNLOAD_LOCK) {
            if (!isEncryptedCacheValid(context, lease, true)) {
                downloadEncryptedModel(lease, encryptedFile);
            } else {
                logInfo("stage=download result=skipped reason=cache_valid path="
                        + encryptedFile.getAbsolutePath());
            }
        }
        // Stored only after the file is in place, so the fast path never sees a lease without its
        // cache.
        synchronized (LOCK) {
            activeLease = lease;
            // Falls back to five minutes from now when the lease's expiry is empty or unparseable.
            activeLeaseExpiresAtMs = parseExpiresAtMs(lease.getExpiresAt());
        }
        logInfo("stage=ensure result=ok elapsedMs=" + elapsedMs(start)
                + " expiresAt=" + lease.getExpiresAt());
        return lease;
    }

    /**
     * Resets both fields together so isLeaseExpired also reports true afterwards.
     */
    private static void clearActiveLease() {
        synchronized (LOCK) {
            activeLease = null;
            activeLeaseExpiresAtMs = 0L;
        }
    }

    public static void markDeviceUnsupported() {
        markModelUnavailable(DEVICE_UNSUPPORTED_MESSAGE);
    }

    /**
     * An empty message is stored as the generic load failure, so an empty value always means no
     * recorded problem.
     */
    private static void markModelUnavailable(@NonNull String message) {
        lastModelUnavailableMessage = TextUtils.isEmpty(message) ? MODEL_LOAD_FAILED_MESSAGE : message;
    }

    private static void clearModelUnavailable() {
        lastModelUnavailableMessage = "";
    }

    // Treats the lease as expired 15 seconds before its stated expiry.
    private static boolean isLeaseExpired() {
        // A zero expiry, as left by clearActiveLease or never set, also counts as expired.
        return activeLeaseExpiresAtMs <= 0L
                || System.currentTimeMillis() > activeLeaseExpiresAtMs - 15_000L;
    }

    /**
     * Throttled across both outcomes on the elapsed-realtime clock, so wall-clock changes do not
     * affect it; suppressed calls are simply dropped.
     */
    private static void logAvailability(boolean available, @NonNull String reason) {
        long now = SystemClock.elapsedRealtime();
        synchronized (LOCK) {
            if (now - lastAvailabilityLogMs < AVAILABILITY_LOG_INTERVAL_MS) {
                return;
            }
            lastAvailabilityLogMs = now;
        }
        logInfo("stage=availability result=" + (available ? "available" : "unavailable")
                + " source=" + reason);
    }

    /**
     * Logs lease metadata and no key, IV or tag values; sanitizeReleaseLog then redacts the lease
     * id, the URL and both 64-character hashes.
     */
    private static void logLease(@NonNull String stage, @NonNull SecureModelLeaseResponse lease) {
        SecureModelLeaseResponse.Model model = lease.getModel();
        SecureModelLeaseResponse.Crypto crypto = lease.getCrypto();
        SecureModelLeaseResponse.Risk risk = lease.getRisk();
        if (model == null || crypto == null) {
            logInfo("stage=" + stage + " result=incomplete");
            return;
        }
        logInfo("stage=" + stage
                + " leaseId=" + lease.getLeaseId()
                + " expiresAt=" + lease.getExpiresAt()
                + " modelName=" + model.getName()
                + " version=" + model.getVersion()
                + " cdnUrl=" + model.getCdnUrl()
                + " sizeBytes=" + model.getSizeBytes()
                + " encrypted_sha256=" + model.getEncryptedSha256()
                + " plain_sha256=" + model.getPlainSha256()
                + " algorithm=" + crypto.getAlgorithm()
                + " riskLevel=" + (risk == null ? "null" : risk.getLevel())
                + " riskReasons=" + (risk == null ? "null" : risk.getReasons()));
    }

    /**
     * Clamped at zero so a negative difference never appears in logs.
     */
    private static long elapsedMs(long start) {
        return Math.max(0L, SystemClock.elapsedRealtime() - start);
    }

    /**
     * Parses ISO-8601 with an explicit offset, such as "yyyy-MM-ddTHH:mm:ss+08:00" or a trailing
     * "Z"; the offset in the string fixes the instant. Empty or unparseable input gives now plus
     * five minutes.
     */
    private static long parseExpiresAtMs(@Nullable String expiresAt) {
        if (TextUtils.isEmpty(expiresAt)) {
            return System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
        }
        try {
            // A fresh formatter per call, since SimpleDateFormat instances keep parse state and
            // are not safe to share across threads.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(expiresAt);
            if (date != null) {
                return date.getTime();
            }
        } catch (Throwable ignored) {
        }
        return System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
    }

    private static boolean isLeaseAuthMissing(@Nullable Throwable t) {
        // This is a plain case-insensitive substring match over every message and class name in
        // the cause chain. HTTP 401 and 403 from the lease request arrive carrying the
        // lease_auth_missing marker.
        return throwableChainContains(t, ERROR_LEASE_AUTH_MISSING)
                || throwableChainContains(t, "lease auth missing");
    }

    /**
     * Matches the device-unsupported text or either GPU phrase anywhere in the cause chain,
     * ignoring case.
     */
    private static boolean isDeviceUnsupported(@Nullable Throwable t) {
        return throwableChainContains(t, DEVICE_UNSUPPORTED_MESSAGE)
                || throwableChainContains(t, "gpu unsupported")
                || throwableChainContains(t, "gpu_unavailable");
    }

    /**
     * Walks from t through each getCause, testing both the message and the class simple name.
     * Example: IOException("lease request failed") caused by IOException("lease_auth_missing")
     * matches on the second step.
     */
    private static boolean throwableChainContains(@Nullable Throwable t, @NonNull String key) {
        if (t == null || TextUtils.isEmpty(key)) {
            return false;
        }
        String lowerKey = key.toLowerCase(Locale.US);
        Throwable current = t;
        while (current != null) {
            String message = current.getMessage();
            if (message != null && message.toLowerCase(Locale.US).contains(lowerKey)) {
                return true;
            }
            if (current.getClass().getSimpleName().toLowerCase(Locale.US).contains(lowerKey)) {
                return true;
            }
            current = current.getCause();
        }
        return false;
    }

    /**
     * Any failure while reading auth, such as a missing application instance, counts as not logged
     * in.
     */
    private static boolean hasLeaseAuth() {
        try {
            AuthBean authBean = AppApplication.getAppInstance().getAuthRepository().getAuthBean();
            return authBean != null && !TextUtils.isEmpty(authBean.getToken());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Requires only the fields that download and decryption need; version and expiry may be empty,
     * and sanitizeFilePart and parseExpiresAtMs handle that.
     */
    private static void validateLease(@NonNull SecureModelLeaseResponse lease) throws IOException {
        if (lease.getModel() == null || lease.getCrypto() == null) {
            throw new IOException("invalid secure model lease");
        }
        if (TextUtils.isEmpty(lease.getModel().getCdnUrl())
                || TextUtils.isEmpty(lease.getModel().getEncryptedSha256())
                || TextUtils.isEmpty(lease.getModel().getPlainSha256())
                || TextUtils.isEmpty(lease.getCrypto().getKeyBase64())
                || TextUtils.isEmpty(lease.getCrypto().getIvBase64())
                || TextUtils.isEmpty(lease.getCrypto().getTagBase64())) {
            throw new IOException("incomplete secure model lease");
        }
    }

    /**
     * Blocking Retrofit call. Auth-related failures throw ERROR_LEASE_AUTH_MISSING and mark
     * login-required; other failures throw plain IOExceptions. Success clears any recorded reason.
     */
    @NonNull
    private static SecureModelLeaseResponse requestLease(@NonNull Context context) throws IOException {
        CommonClient commonClient = resolveCommonClient();
        if (commonClient == null) {
            throw new IOException("common client unavailable");
        }
        AuthBean authBean = AppApplication.getAppInstance().getAuthRepository().getAuthBean();
        if (authBean == null || TextUtils.isEmpty(authBean.getToken())) {
            logWarn("stage=lease_auth result=missing authBean=" + (authBean != null));
            markModelUnavailable(MODEL_LOGIN_REQUIRED_MESSAGE);
            throw new IOException(ERROR_LEASE_AUTH_MISSING);
        }
        // A token is now present, so a login-required reason left from earlier is stale.
        if (MODEL_LOGIN_REQUIRED_MESSAGE.equals(lastModelUnavailableMessage)) {
            clearModelUnavailable();
        }
        // Logs the token's length and expiry flags, not the token itself.
        logInfo("stage=lease_auth result=present userId=" + authBean.getUser_id()
                + " tokenLength=" + authBean.getToken().length()
                + " tokenExpired=" + authBean.getToken_is_expired()
                + " refreshExpired=" + authBean.getRefresh_token_is_expired()
                + " tokenAgeMs=" + Math.max(0L, System.currentTimeMillis() - authBean.getToken_request_time()));
        long start = SystemClock.elapsedRealtime();
        logInfo("stage=lease_request result=start model=" + MODEL_NAME);
        retrofit2.Response<?> response;
        try {
            response = commonClient.leaseSecureModel(MODEL_NAME, buildLeaseRequest(context)).execute();
        } catch (IOException e) {
            logError("stage=lease_request result=io_failed elapsedMs=" + elapsedMs(start), e);
            throw e;
        } catch (Throwable e) {
            logError("stage=lease_request result=failed elapsedMs=" + elapsedMs(start), e);
            throw new IOException("lease request failed", e);
        }
        if (!response.isSuccessful() || response.body() == null) {
            logWarn("stage=lease_request result=rejected http=" + response.code()
                    + " elapsedMs=" + elapsedMs(start));
            // Both HTTP statuses are reported with the auth marker, so
            // resolveModelUnavailableMessage turns them into login-required.
            if (response.code() == 401 || response.code() == 403) {
                markModelUnavailable(MODEL_LOGIN_REQUIRED_MESSAGE);
                throw new IOException(ERROR_LEASE_AUTH_MISSING);
            }
            throw new IOException("lease rejected, http=" + response.code());
        }
        logInfo("stage=lease_request result=ok http=" + response.code()
                + " elapsedMs=" + elapsedMs(start));
        // Cleared as soon as the lease arrives, before any download, so a later download failure
        // records its own reason.
        clearModelUnavailable();
        // Unchecked cast from the wildcard response; the declared return type of leaseSecureModel
        // decides what body actually arrives.
        return (SecureModelLeaseResponse) response.body();
    }

    /**
     * Returns null when the DI component or its service manager is missing, and requestLease turns
     * that into an IOException.
     */
    @Nullable
    private static CommonClient resolveCommonClient() {
        AppComponent component = AppApplication.AppComponentHolder.getComponent();
        if (component == null) {
            return null;
        }
        ServiceManager serviceManager = AppApplication.AppComponentHolder.getComponent().serviceManager();
        return serviceManager == null ? null : serviceManager.getCommonClient();
    }

    /**
     * Builds the JSON-style lease body: install id, hashed device fingerprint, signing cert
     * digest, fixed version literals and risk signals, plus a user id hint when the current auth
     * has a user.
     */
    @NonNull
    private static Map<String, Object> buildLeaseRequest(@NonNull Context context) {
        Map<String, Object> body = new HashMap<>();
        body.put("install_id", getInstallId(context));
        // The fingerprint includes the install id, so clearing app data changes this hash even on
        // the same device.
        body.put("device_id_hash", sha256Hex(deviceFingerprint(context)));
        body.put("cert_sha256", getSigningCertSha256(context));
        body.put("app_version_code", 185);
        body.put("app_version_name", "1.8.5");
        body.put("risk_signals", collectRiskSignals());
        AuthBean authBean = AppApplication.currentAuth();
        if (authBean != null && authBean.getUser() != null) {
            body.put("user_id_hint", authBean.getUser().getUser_id());
        }
        return body;
    }

    /**
     * Every signal is sent as a boolean for the server to judge; nothing here blocks the lease
     * locally. "tampered" combines the cert mismatch and the native probes, and "debug_build" is
     * always false.
     */
    @NonNull
    private static Map<String, Object> collectRiskSignals() {
        Map<String, Object> signals = new HashMap<>();
        boolean signingCertMismatch = isSigningCertMismatch(AppApplication.getAppInstance());
        boolean debuggerConnected = Debug.isDebuggerConnected();
        boolean emulator = isLikelyEmulator();
        boolean rooted = isLikelyRooted();
        boolean hookFramework = isHookFrameworkLikelyPresent();
        boolean nativeTamper = isNativeTamperLikelyPresent();
        signals.put("tampered", signingCertMismatch || nativeTamper);
        signals.put("debugger", debuggerConnected);
        signals.put("emulator", emulator);
        signals.put("rooted", rooted);
        signals.put("hook_framework", hookFramework);
        signals.put("debug_build", Boolean.FALSE);
        return signals;
    }

    /**
     * Priority: an auth marker in the chain, then device-unsupported text, then a missing token,
     * then the generic failure. Example: a CDN timeout while logged in gives
     * MODEL_LOAD_FAILED_MESSAGE.
     */
    @NonNull
    private static String resolveModelUnavailableMessage(@Nullable Throwable t) {
        if (isLeaseAuthMissing(t)) {
            return MODEL_LOGIN_REQUIRED_MESSAGE;
        }
        if (isDeviceUnsupported(t)) {
            return DEVICE_UNSUPPORTED_MESSAGE;
        }
        if (!hasLeaseAuth()) {
            return MODEL_LOGIN_REQUIRED_MESSAGE;
        }
        return MODEL_LOAD_FAILED_MESSAGE;
    }

    private static boolean isEncryptedCacheValid(@NonNull Context context, @NonNull SecureModelLeaseResponse lease) {
        return isEncryptedCacheValid(context, lease, false);
    }

    /**
     * Hashes the whole file at the lease's path and compares it with the lease's encrypted hash,
     * ignoring case. A missing file, a missing expected hash or any exception counts as invalid.
     * Logging is opt-in because the availability checks call this often.
     */
    private static boolean isEncryptedCacheValid(@NonNull Context context, @NonNull SecureModelLeaseResponse lease, boolean log) {
        try {
            File file = encryptedFile(context, lease);
            if (!file.isFile()) {
                if (log) {
                    logInfo("stage=cache_check result=missing path=" + file.getAbsolutePath());
                }
                return false;
            }
            String expected = lease.getModel().getEncryptedSha256();
            String actual = sha256HexFile(file);
            boolean valid = !TextUtils.isEmpty(expected) && expected.equalsIgnoreCase(actual);
            if (log) {
                logInfo("stage=cache_check result=" + (valid ? "valid" : "invalid")
                        + " path=" + file.getAbsolutePath()
                        + " bytes=" + file.length()
                        + " expectedEncryptedSha256=" + expected
                        + " actualEncryptedSha256=" + actual);
            }
            return valid;
        } catch (Throwable t) {
            if (log) {
                logWarn("stage=cache_check result=failed", t);
            }
            return false;
        }
    }

    /**
     * Any non-empty ".enc" regular file counts, whatever its version or hash.
     */
    private static boolean hasAnyEncryptedCache(@NonNull Context context) {
        File dir = modelDir(context);
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".enc") && file.length() > 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes every other regular file in the directory whose name starts with MODEL_NAME and a
     * dash, including leftover ".download" temps for other versions; other names are left alone.
     */
    private static void trimOldCaches(@NonNull File keepFile) {
        File dir = keepFile.getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        int deleted = 0;
        for (File file : files) {
            if (file.equals(keepFile) || !file.isFile()) {
                continue;
            }
            if (file.getName().startsWith(MODEL_NAME + "-") && file.delete()) {
                deleted++;
            }
        }
        if (deleted > 0) {
            logInfo("stage=cache_trim deleted=" + deleted + " active=" + keepFile.getName());
        }
    }

    /**
     * Streams the file into a ".download" sibling, verifies its SHA-256, then swaps it in for the
     * target. The size is only logged, not checked. Callers hold DOWNLOAD_LOCK, so two downloads
     * never write the same temp file.
     */
    private static void downloadEncryptedModel(
            @NonNull SecureModelLeaseResponse lease,
            @NonNull File target
    ) throws IOException {
        long start = SystemClock.elapsedRealtime();
        File temp = new File(target.getParentFile(), target.getName() + ".download");
        Request request = new Request.Builder()
                .url(lease.getModel().getCdnUrl())
                .get()
                .build();
        logInfo("stage=download result=start url=" + lease.getModel().getCdnUrl()
                + " target=" + target.getAbsolutePath()
                + " expectedBytes=" + lease.getModel().getSizeBytes()
                + " expectedEncryptedSha256=" + lease.getModel().getEncryptedSha256());
        // try-with-resources closes the response and its body even when a check throws.
        try (Response response = downloadClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                logWarn("stage=download result=http_failed http=" + response.code()
                        + " elapsedMs=" + elapsedMs(start));
                throw new IOException("download model failed, http=" + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                logWarn("stage=download result=empty_body http=" + response.code()
                        + " elapsedMs=" + elapsedMs(start));
                throw new IOException("download model empty body");
            }
            logInfo("stage=download_response result=ok http=" + response.code()
                    + " contentLength=" + body.contentLength()
                    + " contentType=" + body.contentType());
            long written = 0L;
            try (InputStream inputStream = body.byteStream();
                 FileOutputStream outputStream = new FileOutputStream(temp)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, n);
                    written += n;
                }
            }
            logInfo("stage=download_write result=ok bytes=" + written
                    + " temp=" + temp.getAbsolutePath());
        }

        // Non-empty here because validateLease rejected leases without it.
        String expected = lease.getModel().getEncryptedSha256();
        String actual = sha256HexFile(temp);
        boolean shaMatches = expected.equalsIgnoreCase(actual);
        logInfo("stage=verify_download_sha256 result=" + (shaMatches ? "ok" : "mismatch")
                + " expected=" + expected + " actual=" + actual + " bytes=" + temp.length());
        if (!expected.equalsIgnoreCase(actual)) {
            // The bad download is removed so it cannot be mistaken for a partial cache.
            temp.delete();
            throw new IOException("downloaded model sha256 mismatch");
        }
        // A target only exists here when the earlier cache check found it invalid; between this
        // delete and the rename there is briefly no cached file.
        if (target.exists() && !target.delete()) {
            throw new IOException("replace old encrypted model failed");
        }
        if (!temp.renameTo(target)) {
            throw new IOException("commit encrypted model failed");
        }
        trimOldCaches(target);
        logInfo("stage=download result=ok elapsedMs=" + elapsedMs(start)
                + " path=" + target.getAbsolutePath() + " bytes=" + target.length());
    }

    /**
     * Reads the whole file into one array. Example: a zero-length file fails with "invalid model
     * size=0", and a file that ends before its reported length fails as truncated.
     */
    @NonNull
    private static byte[] readAllBytes(@NonNull File file) throws IOException {
        long size = file.length();
        if (size <= 0L || size > Integer.MAX_VALUE) {
            throw new IOException("invalid model size=" + size);
        }
        byte[] bytes = new byte[(int) size];
        try (FileInputStream inputStream = new FileInputStream(file)) {
            int offset = 0;
            while (offset < bytes.length) {
                int n = inputStream.read(bytes, offset, bytes.length - offset);
                if (n == -1) {
                    break;
                }
                offset += n;
            }
            if (offset != bytes.length) {
                throw new IOException("read model truncated");
            }
        }
        return bytes;
    }

    /**
     * Bad input, including a null value, is rethrown as IOException naming the field.
     */
    @NonNull
    private static byte[] decodeBase64(@Nullable String value, @NonNull String field) throws IOException {
        try {
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (Throwable t) {
            throw new IOException("invalid " + field, t);
        }
    }

    /**
     * Names the cache after the sanitized version and the first 16 characters of the encrypted
     * hash. Example: version "1.2/beta" and hash "abcdef0123456789…" give
     * "basketball.goodball-1.2_beta-abcdef0123456789.enc". Leases with the same version and hash
     * prefix share one file.
     */
    @NonNull
    private static File encryptedFile(@NonNull Context context, @NonNull SecureModelLeaseResponse lease) {
        String safeVersion = sanitizeFilePart(lease.getModel().getVersion());
        String encryptedSha = lease.getModel().getEncryptedSha256();
        String safeSha = TextUtils.isEmpty(encryptedSha)
                ? "unknown"
                : encryptedSha.substring(0, Math.min(16, encryptedSha.length()));
        return new File(modelDir(context), MODEL_NAME + "-" + safeVersion + "-" + safeSha + ".enc");
    }

    /**
     * Lives in internal storage; a mkdirs failure is only logged, so later file operations are
     * what fail.
     */
    @NonNull
    private static File modelDir(@NonNull Context context) {
        File dir = new File(context.getFilesDir(), "secure_models");
        if (!dir.exists() && !dir.mkdirs()) {
            logWarn("create model dir failed: " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Any character outside letters, digits, underscore, dot and dash becomes an underscore, so a
     * version cannot add path separators; empty becomes "unknown".
     */
    @NonNull
    private static String sanitizeFilePart(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return "unknown";
        }
        return value.replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    /**
     * Generates and persists a random UUID on first use; apply() writes asynchronously, and
     * clearing app data yields a new id.
     */
    @NonNull
    private static String getInstallId(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String installId = sharedPreferences.getString(KEY_INSTALL_ID, null);
        if (!TextUtils.isEmpty(installId)) {
            return installId;
        }
        installId = UUID.randomUUID().toString();
        sharedPreferences.edit().putString(KEY_INSTALL_ID, installId).apply();
        return installId;
    }

    @NonNull
    private static String deviceFingerprint(@NonNull Context context) {
        return context.getPackageName()
                + "|" + getInstallId(context)
                + "|" + nullToEmpty(Build.BRAND)
                + "|" + nullToEmpty(Build.MODEL)
                + "|" + nullToEmpty(Build.DEVICE)
                + "|" + nullToEmpty(Build.FINGERPRINT);
    }

    /**
     * From Android P on, it uses the APK content signers when there are several, otherwise the
     * signing certificate history, and hashes the first entry; older versions use the legacy
     * signatures array. Returns empty text when nothing is available or lookup fails.
     */
    @NonNull
    private static String getSigningCertSha256(@NonNull Context context) {
        try {
            PackageInfo packageInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo == null) {
                    return "";
                }
                Signature[] signatures = packageInfo.signingInfo.hasMultipleSigners()
                        ? packageInfo.signingInfo.getApkContentsSigners()
                        : packageInfo.signingInfo.getSigningCertificateHistory();
                if (signatures == null || signatures.length == 0) {
                    return "";
                }
                return sha256Hex(signatures[0].toByteArray());
            }
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return "";
            }
            return sha256Hex(packageInfo.signatures[0].toByteArray());
        } catch (Throwable t) {
            logWarn("read signing cert failed: " + t.getMessage());
            return "";
        }
    }

    /**
     * Reports rooted when any of these fixed binary or app paths exists.
     */
    private static boolean isLikelyRooted() {
        String[] paths = new String[]{
                "/system/bin/su",
                "/system/xbin/su",
                "/sbin/su",
                "/vendor/bin/su",
                "/su/bin/su",
                "/system/app/Superuser.apk",
                "/system/bin/magisk",
                "/sbin/magisk"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries an initializing lookup first, then non-initializing lookups through this class's
     * loader for the listed class names.
     */
    private static boolean isHookFrameworkLikelyPresent() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable ignored) {
        }
        return isLoadedClassPresent("de.robv.android.xposed.XposedBridge")
                || isLoadedClassPresent("com.saurik.substrate.MS$2");
    }

    /**
     * Compares this app's signing certificate digest with a fixed expected digest; an unreadable
     * certificate also counts as a mismatch.
     */
    private static boolean isSigningCertMismatch(@NonNull Context context) {
        String expected = "5cae2aa5b765986dba3d5a7fc897bfa15108c8ff4c734e162a6f72a570f340af";
        if (TextUtils.isEmpty(expected)) {
            return false;
        }
        String actual = getSigningCertSha256(context);
        return TextUtils.isEmpty(actual) || !expected.equalsIgnoreCase(actual);
    }

    /**
     * initialize=false means the class is only looked up and its static initializer does not run.
     */
    private static boolean isLoadedClassPresent(@NonNull String className) {
        try {
            ClassLoader classLoader = SecureBasketballModelManager.class.getClassLoader();
            if (classLoader == null) {
                return false;
            }
            Class.forName(className, false, classLoader);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True when any listed file exists or any line of this process's memory map contains one of
     * the lowercase keywords.
     */
    private static boolean isNativeTamperLikelyPresent() {
        return hasSuspiciousFile(
                "/data/local/tmp/frida-server",
                "/data/local/tmp/re.frida.server",
                "/system/lib/libsubstrate.so",
                "/system/lib64/libsubstrate.so"
        ) || hasSuspiciousMapsEntry(
                "frida",
                "gum-js-loop",
                "gadget",
                "xposed",
                "substrate"
        );
    }

    private static boolean hasSuspiciousFile(@NonNull String... paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads /proc/self/maps one byte at a time, lowercasing and keeping at most 512 characters per
     * line, and tests each completed line plus a final unterminated one. Any read error reports
     * false.
     */
    private static boolean hasSuspiciousMapsEntry(@NonNull String... keywords) {
        Set<String> keywordSet = new HashSet<>(Arrays.asList(keywords));
        try (FileInputStream inputStream = new FileInputStream("/proc/self/maps")) {
            StringBuilder line = new StringBuilder(160);
            int value;
            while ((value = inputStream.read()) != -1) {
                // Each byte is taken as one character, which fits the ASCII paths in this file.
                char current = (char) value;
                if (current == '\n') {
                    if (lineContainsAny(line, keywordSet)) {
                        return true;
                    }
                    line.setLength(0);
                    continue;
                }
                if (line.length() < 512) {
                    line.append(Character.toLowerCase(current));
                }
            }
            return line.length() > 0 && lineContainsAny(line, keywordSet);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Plain substring test; the keywords are already lowercase to match the lowercased line.
     */
    private static boolean lineContainsAny(@NonNull CharSequence line, @NonNull Set<String> keywords) {
        String value = line.toString();
        for (String keyword : keywords) {
            if (value.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Substring heuristics on Build fields, all lowercased first; a single match is enough.
     */
    private static boolean isLikelyEmulator() {
        String fingerprint = nullToEmpty(android.os.Build.FINGERPRINT).toLowerCase(Locale.US);
        String model = nullToEmpty(android.os.Build.MODEL).toLowerCase(Locale.US);
        String product = nullToEmpty(android.os.Build.PRODUCT).toLowerCase(Locale.US);
        return fingerprint.contains("generic")
                || fingerprint.contains("unknown")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || product.contains("sdk_gphone")
                || product.contains("vbox");
    }

    @NonNull
    private static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    @NonNull
    private static String sha256Hex(@NonNull String text) {
        return sha256Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns empty text if SHA-256 is unavailable, so callers such as getSigningCertSha256 pass
     * an empty digest along.
     */
    @NonNull
    private static String sha256Hex(@NonNull byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] value = digest.digest(bytes);
            return toHex(value);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Streams the file in 64 KiB chunks; IOExceptions pass through and any other failure is
     * wrapped.
     */
    @NonNull
    private static String sha256HexFile(@NonNull File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (FileInputStream inputStream = new FileInputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("hash file failed", e);
        }
    }

    /**
     * A missing expected hash fails before hashing; the comparison ignores case because toHex
     * always produces lowercase.
     */
    @NonNull
    private static String verifySha256(@NonNull byte[] bytes, @Nullable String expectedSha256, @NonNull String name) throws IOException {
        if (TextUtils.isEmpty(expectedSha256)) {
            throw new IOException(name + " missing sha256");
        }
        String actual = sha256Hex(bytes);
        if (!expectedSha256.equalsIgnoreCase(actual)) {
            throw new IOException(name + " sha256 mismatch");
        }
        return actual;
    }

    /**
     * A duplicate shares the content but has its own position, so the caller's buffer is
     * untouched. It hashes from 0 to the limit, copying 64 KiB chunks because a direct buffer has
     * no accessible array.
     */
    @NonNull
    private static String verifySha256(@NonNull ByteBuffer buffer, @Nullable String expectedSha256, @NonNull String name) throws IOException {
        if (TextUtils.isEmpty(expectedSha256)) {
            throw new IOException(name + " missing sha256");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            ByteBuffer duplicate = buffer.duplicate();
            duplicate.rewind();
            byte[] chunk = new byte[64 * 1024];
            while (duplicate.hasRemaining()) {
                int n = Math.min(duplicate.remaining(), chunk.length);
                duplicate.get(chunk, 0, n);
                digest.update(chunk, 0, n);
            }
            String actual = toHex(digest.digest());
            if (!expectedSha256.equalsIgnoreCase(actual)) {
                throw new IOException(name + " sha256 mismatch");
            }
            return actual;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("hash " + name + " failed", e);
        }
    }

    /**
     * Two lowercase digits per byte; masking with 0xff stops negative bytes from sign-extending,
     * so byte -1 becomes "ff".
     */
    @NonNull
    private static String toHex(@NonNull byte[] value) {
        StringBuilder builder = new StringBuilder(value.length * 2);
        for (byte b : value) {
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Overwrites decoded key material in place once the native decrypt has returned or thrown.
     */
    private static void zeroBytes(@Nullable byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /**
     * Keeps a value as one key=value token: empty becomes "none", and "read timed out" becomes
     * "read_timed_out".
     */
    @NonNull
    private static String safeLogValue(@Nullable String value) {
        if (TextUtils.isEmpty(value)) {
            return "none";
        }
        return value.replace(' ', '_').replace('\n', '_').replace('\r', '_');
    }

    /**
     * Redacts "key=" values up to the next whitespace for URLs, paths and lease ids, and only
     * exact 64-character hex values for the hash keys. It is applied to both the logcat and the
     * file copies.
     */
    @NonNull
    private static String sanitizeReleaseLog(@NonNull String message) {
        return message
                .replaceAll("url=\\S+", "url=<redacted>")
                .replaceAll("cdnUrl=\\S+", "cdnUrl=<redacted>")
                .replaceAll("path=\\S+", "path=<redacted>")
                .replaceAll("target=\\S+", "target=<redacted>")
                .replaceAll("temp=\\S+", "temp=<redacted>")
                .replaceAll("leaseId=\\S+", "leaseId=<redacted>")
                .replaceAll("encrypted_sha256=[a-fA-F0-9]{64}", "encrypted_sha256=<redacted>")
                .replaceAll("plain_sha256=[a-fA-F0-9]{64}", "plain_sha256=<redacted>")
                .replaceAll("expected=[a-fA-F0-9]{64}", "expected=<redacted>")
                .replaceAll("actual=[a-fA-F0-9]{64}", "actual=<redacted>")
                .replaceAll("expectedEncryptedSha256=[a-fA-F0-9]{64}", "expectedEncryptedSha256=<redacted>")
                .replaceAll("actualEncryptedSha256=[a-fA-F0-9]{64}", "actualEncryptedSha256=<redacted>");
    }
}
