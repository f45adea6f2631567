/*
 * Runs a foreground service that keeps the process and CPU running while a recording is in
 * progress. Callers start it with startGuard, optionally passing a folder, and end it with
 * stopGuard. onCreate registers the notification channel. Each start command posts the ongoing
 * notification through startForeground and then takes a fresh partial wake lock. The wake lock is
 * the only mutable state: it is dropped on every re-acquire and in onDestroy, and it expires by
 * itself after MAX_WAKE_LOCK_MS.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;

public final class RecordingGuardService extends Service {
    public static final String TAG = "RecordingGuardService";
    public static final String CHANNEL_ID = "goodball_recording_guard";
    public static final int NOTIFICATION_ID = 12042;
    public static final String ACTION_START = "cn.goodball.recording_guard.START";
    public static final String EXTRA_FOLDER = "folder";
    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours, so the wake lock times out by itself
     * even if the service is never stopped.
     */
    public static final long MAX_WAKE_LOCK_MS = 6L * 60L * 60L * 1000L;

    /**
     * Null when no lock is held; acquireWakeLock sets it and the finally block of releaseWakeLock
     * clears it.
     */
    @Nullable
    public PowerManager.WakeLock wakeLock;

    /**
     * Any failure to start, such as the platform refusing a foreground start, is logged and
     * swallowed, so the guard never breaks the recording flow.
     */
    public static void startGuard(@NonNull Context context, @Nullable String folder) {
        try {
            Intent intent = new Intent(context, RecordingGuardService.class)
                    .setAction(ACTION_START)
                    .putExtra(EXTRA_FOLDER, folder);
            ContextCompat.startForegroundService(context, intent);
        } catch (Throwable throwable) {
            Log.w(TAG, "start recording guard ignored", throwable);
        }
    }

    /**
     * Stopping the service leads to onDestroy, which releases the wake lock; errors here are
     * logged and ignored.
     */
    public static void stopGuard(@NonNull Context context) {
        try {
            context.stopService(new Intent(context, RecordingGuardService.class));
        } catch (Throwable throwable) {
            Log.w(TAG, "stop recording guard ignored", throwable);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before onStartCommand posts the notification through
        // startForeground.
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives an empty folder, and a missing extra gives null; buildNotification
        // treats both as empty.
        String folder = intent == null ? "" : intent.getStringExtra(EXTRA_FOLDER);
        // startForeground has to follow startForegroundService promptly, so it runs first on every
        // command, before the wake lock is taken.
        startForeground(NOTIFICATION_ID, buildNotification(folder));
        acquireWakeLock();
        // If the system kills the process, the service is not recreated; only a new startGuard
        // call brings it back.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    /** Keeps the CPU awake while recording, for at most {@link #MAX_WAKE_LOCK_MS}. */
    public final void acquireWakeLock() {
        // Dropping any earlier lock first means repeated start commands hold a single lock and
        // restart the six-hour window instead of stacking locks.
        releaseWakeLock();
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "abcplus:recording_guard");
            // With reference counting off, the single release in releaseWakeLock frees the lock
            // however many times acquire ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(MAX_WAKE_LOCK_MS);
        } catch (Throwable throwable) {
            Log.w(TAG, "acquire wake lock ignored", throwable);
        }
    }

    public final void releaseWakeLock() {
        try {
            // isHeld turns false once the timeout has passed, so an expired lock is not released
            // again.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable throwable) {
            Log.w(TAG, "release wake lock ignored", throwable);
        } finally {
            wakeLock = null;
        }
    }

    @NonNull
    public final Notification buildNotification(@Nullable String folder) {
        // This is null if the package has no launcher activity; the notification is then built
        // without a tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = null;
        if (launch != null) {
            // Tapping brings the existing activity to the front rather than stacking a new copy.
            launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(
                    this,
                    NOTIFICATION_ID,
                    launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // A null or empty folder picks the first text; any other value picks the second.
        String text = TextUtils.isEmpty(folder)
                ? "正在保护当前录像"
                : "正在录像，异常退出后可继续录制";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ablogo)
                .setContentTitle("好球剪辑正在录像")
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }

    public final void createNotificationChannel() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "录像保护",
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("录像过程中保护录制任务和未完成的视频分段");
        manager.createNotificationChannel(channel);
    }
}
