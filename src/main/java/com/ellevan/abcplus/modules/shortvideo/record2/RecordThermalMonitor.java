/*
 * Samples process memory, battery temperature, platform thermal status and the hottest sysfs
 * thermal zone, and writes each sample as one key=value line through
 * SecureBasketballModelManager.logDetectionMonitor. Sampling starts on the main handler:
 * sampleTask calls requestSample, which posts a snapshot job to the dedicated worker thread. The
 * worker builds a ThermalSnapshot and posts it back, where sampleIfDue logs at most once per
 * SAMPLE_INTERVAL_MS and reschedules itself. The active, generation and sampleQueued fields are
 * main-thread state, and bumping generation in resetState makes any snapshot still in flight be
 * dropped when it arrives. release must be the last call, because it quits the worker thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

final class RecordThermalMonitor {

    /**
     * Minimum spacing between logged samples, and also the delay sampleIfDue uses to reschedule
     * sampleTask after each handled sample.
     */
    public static final long SAMPLE_INTERVAL_MS = 10_000L;

    public final Handler mainHandler;
    public final Host host;
    /**
     * Started in the constructor and quit in release; takeSnapshot runs on it, so file reads and
     * system service queries happen off the main thread.
     */
    public final HandlerThread thermalThread = new HandlerThread("RecordThermalMonitor");
    public final Handler workerHandler;

    public boolean released;
    public boolean active;
    /**
     * Incremented by resetState. Each posted sample captures the value at post time and is ignored
     * on return if it no longer matches: a sample posted with 3 after a reset moved this to 4 is
     * discarded.
     */
    public int generation;
    /** 仅在主线程回调里访问，防止 worker 采样任务在主线程积压时无限制堆积。 */
    public boolean sampleQueued;
    /**
     * Monotonic start time; when positive, recordElapsedSec measures from it in preference to
     * recordStartWallMs.
     */
    public long recordStartElapsedMs;
    public long recordStartWallMs;
    /**
     * elapsedRealtime of the last logged sample; 0 means none yet, so the next handled sample is
     * logged at once.
     */
    public long lastSampleMs;

    /**
     * Posted on the main handler by scheduleNext; running it only queues a worker snapshot, it
     * does no sampling itself.
     */
    public final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            requestSample();
        }
    };

    /**
     * Supplies recording state for the log line and the Context used for system services. The
     * boolean and scene getters are read on the main thread, while getRecordThermalContext is also
     * called on the worker thread by takeSnapshot.
     */
    public interface Host {
        boolean isRecording();

        long getRecordStartWallMs();

        @NonNull
        String getCurrentSportScene();

        boolean isBasketballAiEnabled();

        boolean isBasketballShotRecognitionOpen();

        @NonNull
        Context getRecordThermalContext();
    }

    public RecordThermalMonitor(@NonNull Handler mainHandler, @NonNull Host host) {
        this.mainHandler = mainHandler;
        this.host = host;
        // The thread must be running before getLooper, which returns null for a thread that is not
        // alive.
        thermalThread.start();
        workerHandler = new Handler(thermalThread.getLooper());
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * released is set first so main-thread callbacks already queued return early. resetState then
     * cancels the timer and bumps generation, pending worker jobs are removed, and quitSafely lets
     * a snapshot already running finish.
     */
    public void release() {
        released = true;
        resetState();
        workerHandler.removeCallbacksAndMessages(null);
        thermalThread.quitSafely();
    }

    public final void requestSample() {
        if (released || !active) return;
        // At most one snapshot is in flight: sampleQueued stays true until sampleIfDue runs on the
        // main thread, so repeated calls meanwhile do nothing.
        if (sampleQueued) return;
        sampleQueued = true;
        final int gen = generation;
        workerHandler.post(() -> dispatchSample(gen));
    }

    /**
     * Removes any earlier pending sampleTask first so only one timer exists; negative delays are
     * clamped to 0.
     */
    public final void scheduleNext(long delayMs) {
        mainHandler.removeCallbacks(sampleTask);
        if (released || !active) return;
        mainHandler.postDelayed(sampleTask, Math.max(0L, delayMs));
    }

    public final void resetState() {
        active = false;
        sampleQueued = false;
        generation++;
        mainHandler.removeCallbacks(sampleTask);
        recordStartElapsedMs = 0L;
        recordStartWallMs = 0L;
        lastSampleMs = 0L;
    }

    /**
     * Runs on the worker thread; the snapshot is built there and only the logging hops back to the
     * main thread.
     */
    public final void dispatchSample(int gen) {
        final ThermalSnapshot snapshot = takeSnapshot();
        mainHandler.post(() -> handleSample(gen, snapshot));
    }

    /**
     * Same hop as dispatchSample, but the result goes to logEndSample, which does not require
     * active.
     */
    public final void dispatchEnd(int gen) {
        final ThermalSnapshot snapshot = takeSnapshot();
        mainHandler.post(() -> logEndSample(gen, snapshot));
    }

    public final void handleSample(int gen, @NonNull ThermalSnapshot snapshot) {
        sampleIfDue(gen, snapshot);
    }

    public final void sampleIfDue(int gen, @NonNull ThermalSnapshot snapshot) {
        // Cleared before the checks so that a discarded stale sample still unblocks the next
        // requestSample.
        sampleQueued = false;
        if (released || !active || gen != generation) return;
        long nowElapsed = SystemClock.elapsedRealtime();
        // With lastSampleMs 100000 and now 108000, the gap of 8000 is below 10000, so nothing is
        // logged but the timer is still rescheduled below.
        if (lastSampleMs <= 0L || nowElapsed - lastSampleMs >= SAMPLE_INTERVAL_MS) {
            lastSampleMs = nowElapsed;
            SecureBasketballModelManager.logDetectionMonitor("stage=record_thermal_monitor action=sample"
                    + " recordElapsedSec=" + recordElapsedSec()
                    + " recording=" + host.isRecording()
                    + " scene=" + host.getCurrentSportScene()
                    + " basketballAiEnabled=" + host.isBasketballAiEnabled()
                    + " basketballShotRecognitionOpen=" + host.isBasketballShotRecognitionOpen()
                    + " " + describe(snapshot));
        }
        // Rescheduled whether or not a line was logged, so polling continues for as long as active
        // stays true.
        scheduleNext(SAMPLE_INTERVAL_MS);
    }

    public final void logEndSample(int gen, @NonNull ThermalSnapshot snapshot) {
        if (released || gen != generation) return;
        SecureBasketballModelManager.logDetectionMonitor("stage=record_thermal_monitor action=end"
                + " recordElapsedSec=" + recordElapsedSec()
                + " recording=" + host.isRecording()
                + " scene=" + host.getCurrentSportScene()
                + " basketballAiEnabled=" + host.isBasketballAiEnabled()
                + " basketballShotRecognitionOpen=" + host.isBasketballShotRecognitionOpen()
                + " " + describe(snapshot));
        // Resetting after the end line bumps generation, so a periodic sample still in flight with
        // the old value is dropped.
        resetState();
    }

    @NonNull
    public final ThermalSnapshot takeSnapshot() {
        // PSS values from Debug.MemoryInfo are already in KB. If the ActivityManager service is
        // unavailable, availMemKb and thresholdKb stay -1 and lowMemory stays false.
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        Runtime runtime = Runtime.getRuntime();
        long runtimeMaxKb = runtime.maxMemory() / 1024L;
        // Each operand is divided separately, and the difference is clamped so the used size is
        // never negative.
        long runtimeUsedKb = Math.max(0L, runtime.totalMemory() / 1024L - runtime.freeMemory() / 1024L);
        ActivityManager.MemoryInfo am = new ActivityManager.MemoryInfo();
        long availMemKb = -1L;
        long thresholdKb = -1L;
        boolean lowMemory = false;
        Object serviceObj = host.getRecordThermalContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (serviceObj instanceof ActivityManager) {
            ActivityManager activityManager = (ActivityManager) serviceObj;
            activityManager.getMemoryInfo(am);
            lowMemory = am.lowMemory;
            availMemKb = am.availMem / 1024L;
            thresholdKb = am.threshold / 1024L;
        }
        // runtimeRatio is used over max heap: 128000 KB of 512000 KB gives 0.25. A non-positive
        // max yields 0 instead of dividing by zero.
        return new ThermalSnapshot(
                memoryInfo.getTotalPss(),
                memoryInfo.nativePss,
                Debug.getNativeHeapAllocatedSize() / 1024L,
                runtimeUsedKb,
                runtimeMaxKb,
                runtimeMaxKb <= 0L ? 0f : runtimeUsedKb / (float) runtimeMaxKb,
                availMemKb,
                thresholdKb,
                lowMemory,
                readBatteryTempC(),
                readThermalStatus(),
                readMaxThermalZoneTempC()
        );
    }

    @NonNull
    public final String describe(@NonNull ThermalSnapshot snapshot) {
        // Fields appear in a fixed order as space-separated pairs. Locale.US keeps the decimal
        // separator a dot whatever the device locale.
        return "totalPssKb=" + snapshot.totalPssKb
                + " nativePssKb=" + snapshot.nativePssKb
                + " nativeHeapKb=" + snapshot.nativeHeapKb
                + " runtimeUsedKb=" + snapshot.runtimeUsedKb
                + " runtimeMaxKb=" + snapshot.runtimeMaxKb
                + " runtimeRatio=" + String.format(Locale.US, "%.2f", snapshot.runtimeRatio)
                + " availMemKb=" + snapshot.availMemKb
                + " thresholdKb=" + snapshot.thresholdKb
                + " lowMemory=" + snapshot.lowMemory
                + " batteryTempC=" + formatTemp(snapshot.batteryTempC)
                + " thermalStatus=" + snapshot.thermalStatus
                + " maxThermalZoneTempC=" + formatTemp(snapshot.maxThermalZoneTempC);
    }

    @NonNull
    public final String formatTemp(float value) {
        // Negative values are the -1 "unavailable" sentinel from the readers and print as "-";
        // 41.27 prints as "41.3".
        if (value < 0f) {
            return "-";
        }
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Returns -1 when neither start time is set, and clamps a negative difference, such as after
     * the wall clock moves back, to 0.
     */
    public final long recordElapsedSec() {
        if (recordStartElapsedMs > 0L) {
            return Math.max(0L, (SystemClock.elapsedRealtime() - recordStartElapsedMs) / 1000L);
        }
        if (recordStartWallMs > 0L) {
            return Math.max(0L, (System.currentTimeMillis() - recordStartWallMs) / 1000L);
        }
        return -1L;
    }

    public final float readBatteryTempC() {
        try {
            // Registering a null receiver for ACTION_BATTERY_CHANGED returns the sticky battery
            // intent without registering anything.
            Intent batteryStatus = host.getRecordThermalContext().registerReceiver(
                    null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            );
            if (batteryStatus == null) return -1f;
            int tempTenths = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.MIN_VALUE);
            if (tempTenths == Integer.MIN_VALUE) return -1f;
            // EXTRA_TEMPERATURE is in tenths of a degree, so 365 becomes 36.5.
            return tempTenths / 10f;
        } catch (Throwable ignored) {
            return -1f;
        }
    }

    public final int readThermalStatus() {
        try {
            // PowerManager.getCurrentThermalStatus exists from API 29 (Q); older devices report
            // -1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return -1;
            Object powerService = host.getRecordThermalContext().getSystemService(Context.POWER_SERVICE);
            if (!(powerService instanceof PowerManager)) return -1;
            PowerManager powerManager = (PowerManager) powerService;
            return powerManager.getCurrentThermalStatus();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Scans /sys/class/thermal entries whose names start with thermal_zone. The result is -1 when
     * no zone gives a valid reading; when at least one zone reads 0 or more, it is the highest
     * reading.
     */
    public final float readMaxThermalZoneTempC() {
        float maxTemp = -1f;
        File[] zones = new File("/sys/class/thermal").listFiles();
        if (zones == null || zones.length == 0) return maxTemp;
        for (File zone : zones) {
            if (zone == null || !zone.getName().startsWith("thermal_zone")) continue;
            Float zoneTemp = readZoneTempC(zone);
            if (zoneTemp == null) continue;
            if (maxTemp < 0f || zoneTemp > maxTemp) {
                maxTemp = zoneTemp;
            }
        }
        return maxTemp;
    }

    @Nullable
    public final Float readZoneTempC(@NonNull File zoneDir) {
        File tempFile = new File(zoneDir, "temp");
        if (!tempFile.isFile()) return null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(tempFile);
            byte[] buffer = new byte[32];
            int length = inputStream.read(buffer);
            if (length <= 0) return null;
            String raw = new String(buffer, 0, length).trim();
            if (raw.length() == 0) return null;
            float value = Float.parseFloat(raw);
            if (value > 1000f) {
                value = value / 1000f;
            }
            if (value < -50f || value > 150f) {
                return null;
            }
            return value;
        } catch (Throwable ignored) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Immutable value built on the worker thread and handed to the main thread. Memory fields are
     * in KB and temperatures in degrees Celsius; both temperatures and thermalStatus are -1 when
     * unavailable.
     */
    public static final class ThermalSnapshot {
        public final long totalPssKb;
        public final long nativePssKb;
        public final long nativeHeapKb;
        public final long runtimeUsedKb;
        public final long runtimeMaxKb;
        public final float runtimeRatio;
        public final long availMemKb;
        public final long thresholdKb;
        public final boolean lowMemory;
        public final float batteryTempC;
        public final int thermalStatus;
        public final float maxThermalZoneTempC;

        public ThermalSnapshot(long totalPssKb,
                        long nativePssKb,
                        long nativeHeapKb,
                        long runtimeUsedKb,
                        long runtimeMaxKb,
                        float runtimeRatio,
                        long availMemKb,
                        long thresholdKb,
                        boolean lowMemory,
                        float batteryTempC,
                        int thermalStatus,
                        float maxThermalZoneTempC) {
            this.totalPssKb = totalPssKb;
            this.nativePssKb = nativePssKb;
            this.nativeHeapKb = nativeHeapKb;
            this.runtimeUsedKb = runtimeUsedKb;
            this.runtimeMaxKb = runtimeMaxKb;
            this.runtimeRatio = runtimeRatio;
            this.availMemKb = availMemKb;
            this.thresholdKb = thresholdKb;
            this.lowMemory = lowMemory;
            this.batteryTempC = batteryTempC;
            this.thermalStatus = thermalStatus;
            this.maxThermalZoneTempC = maxThermalZoneTempC;
        }
    }
}
