/*
 * Runs a foreground service that shows progress text in an ongoing low-priority notification and,
 * on request, in a draggable overlay window. Callers drive it with start intents whose action
 * picks the step, with extras for content text, a target intent to open on tap, and a keep-awake
 * flag that holds or releases a partial wake lock. The stop action releases the wake lock, removes
 * the overlay, leaves the foreground and stops the service. Every other action refreshes the
 * notification and then shows or hides the overlay or just updates the text. contentText and
 * targetIntent persist across commands and feed both the notification and the overlay.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.home.HomeActivity;

public class MyForegroundService extends Service {

    public static final String CHANNEL_ID = "MyForegroundServiceChannel";
    /**
     * Shared by startForeground and notify, so each update replaces the one notification.
     */
    public static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * Six hours, 21,600,000 ms, after which the system releases the wake lock by itself.
     */
    public static final long WAKE_LOCK_TIMEOUT_MS = 6L * 60L * 60L * 1000L;

    public static final String ACTION_START = "cn.goodball.trim.START";
    public static final String ACTION_UPDATE = "cn.goodball.trim.UPDATE";
    public static final String ACTION_SHOW_FLOATING = "cn.goodball.trim.SHOW_FLOATING";
    public static final String ACTION_HIDE_FLOATING = "cn.goodball.trim.HIDE_FLOATING";
    public static final String ACTION_STOP = "cn.goodball.trim.STOP";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TARGET_INTENT = "target_intent";
    public static final String EXTRA_KEEP_AWAKE = "keep_awake";

    public NotificationManager notificationManager;
    public WindowManager windowManager;
    /**
     * The overlay view and its text, params and show flag are set when the overlay is added and
     * reset to null by removeFloatingView.
     */
    public View floatingView;
    public TextView floatingTextView;
    public WindowManager.LayoutParams floatingParams;
    public PowerManager.WakeLock wakeLock;
    public Intent targetIntent;
    public boolean foregroundStarted;
    /**
     * Records whether the caller asked for the overlay; showFloatingView adds nothing while it is
     * false.
     */
    public boolean floatingShown;
    /**
     * Last non-empty text, shared by the notification and the overlay.
     */
    public String contentText = "";

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered when the system restarts a sticky service, is treated as a
        // start with no extras.
        String action = intent == null ? ACTION_START : intent.getAction();
        String content = intent == null ? null : intent.getStringExtra(EXTRA_CONTENT);
        // Missing or false extra means every non-stop command without it releases the wake lock.
        boolean keepAwake = intent != null && intent.getBooleanExtra(EXTRA_KEEP_AWAKE, false);
        captureTargetIntent(intent);
        // New content replaces the stored text. With no content, the previous text stays, and the
        // default string is used only when nothing was stored.
        if (!TextUtils.isEmpty(content)) {
            contentText = content;
        } else if (TextUtils.isEmpty(contentText)) {
            contentText = getString(R.string.trimming);
        }

        // Stop returns START_NOT_STICKY so the system does not restart the service after this
        // explicit stop.
        if (ACTION_STOP.equals(action)) {
            updateWakeLock(false);
            removeFloatingView();
            stopForeground(true);
            foregroundStarted = false;
            stopSelf();
            return START_NOT_STICKY;
        }

        // The notification is refreshed before any other work, so the first command of any
        // non-stop action puts the service in the foreground.
        updateNotification();
        updateWakeLock(keepAwake);

        if (ACTION_SHOW_FLOATING.equals(action)) {
            floatingShown = true;
            showFloatingView();
        } else if (ACTION_HIDE_FLOATING.equals(action)) {
            floatingShown = false;
            removeFloatingView();
        } else {
            updateContentText(contentText);
        }

        // START_STICKY asks the system to restart the service if it is killed while running.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        updateWakeLock(false);
        removeFloatingView();
        super.onDestroy();
    }

    public final void createNotificationChannel() {
        if (notificationManager == null) {
            return;
        }
        // Low importance keeps the ongoing progress notification silent.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Trimmer Service Channel",
                NotificationManager.IMPORTANCE_LOW
        );
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The first call promotes the service with startForeground; later calls only repost under the
     * same id.
     */
    public final void updateNotification() {
        Notification notification = buildNotification(contentText);
        if (!foregroundStarted) {
            startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            foregroundStarted = true;
            return;
        }
        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
    }

    /**
     * Empty text falls back to the default string. Only-alert-once keeps frequent progress updates
     * from alerting again, and ongoing stops the user from swiping it away.
     */
    public final Notification buildNotification(@Nullable String text) {
        PendingIntent pendingIntent = buildPendingContentIntent();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.trim_background_service_title))
                .setContentText(TextUtils.isEmpty(text) ? getString(R.string.trimming) : text)
                .setSmallIcon(R.mipmap.ablogo)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Refreshes the text first, then returns while the overlay is unwanted, the window manager is
     * missing or overlay permission is not granted. The view is inflated and added only once;
     * later calls just set its text.
     */
    public final void showFloatingView() {
        updateContentText(contentText);
        if (!floatingShown || windowManager == null || !canDrawOverlays(this)) {
            return;
        }
        if (floatingView == null) {
            floatingView = LayoutInflater.from(this).inflate(R.layout.view_trim_progress_overlay, null, false);
            floatingTextView = floatingView.findViewById(R.id.tvTrimOverlayContent);
            // Clicks come from the drag listener, which calls performClick only for touches that
            // did not move.
            floatingView.setOnClickListener(this::onFloatingViewClick);
            attachDragListener(floatingView);
            floatingParams = createFloatingParams();
            windowManager.addView(floatingView, floatingParams);
        }
        if (floatingTextView != null) {
            floatingTextView.setText(contentText);
        }
    }

    /**
     * Empty text keeps the previous value. The notification is reposted directly under the
     * foreground id, and the overlay text is updated when the overlay exists.
     */
    public void updateContentText(String text) {
        if (!TextUtils.isEmpty(text)) {
            contentText = text;
        }
        if (notificationManager != null) {
            notificationManager.notify(FOREGROUND_NOTIFICATION_ID, buildNotification(contentText));
        }
        if (floatingTextView != null) {
            floatingTextView.setText(contentText);
        }
    }

    /**
     * Tapping the overlay hides it and clears the show flag, so a later update command does not
     * bring it back.
     */
    public final void onFloatingViewClick(View view) {
        floatingShown = false;
        removeFloatingView();
        openHostActivity();
    }

    public final void openHostActivity() {
        startActivity(buildContentIntent());
    }

    /**
     * Every non-stop command calls this, so the wake lock follows the keep-awake extra of the most
     * recent command.
     */
    public final void updateWakeLock(boolean keepAwake) {
        if (keepAwake) {
            acquireWakeLock();
            return;
        }
        releaseWakeLock();
    }

    public final void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if (powerManager == null) {
                    return;
                }
                wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "abcplus:background_clip"
                );
                // Not reference counted, so one release undoes any number of acquires.
                wakeLock.setReferenceCounted(false);
            }
            // Skipping acquire while held keeps the six-hour timeout counting from the first
            // acquire instead of restarting it.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            }
        } catch (Exception ignored) {
        }
    }

    public final void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * References are cleared even when removeView throws, so the next show inflates and adds a
     * fresh view.
     */
    public final void removeFloatingView() {
        if (windowManager != null && floatingView != null) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception ignored) {
            }
        }
        floatingView = null;
        floatingTextView = null;
        floatingParams = null;
    }

    public final WindowManager.LayoutParams createFloatingParams() {
        // Not focusable and not touch modal, so the overlay does not take the keyboard and touches
        // outside it reach the windows below. It is placed at x 32, y 240 pixels from the top-left
        // corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 32;
        params.y = 240;
        return params;
    }

    /**
     * Lets the overlay be dragged; a touch that did not move past the threshold counts as a click.
     */
    public final void attachDragListener(View view) {
        // Offsets are measured from the touch-down point in raw screen coordinates, not added up
        // move by move. Example: down at raw (100,100) on a window at (32,240) and a move to
        // (105,130) give dx 5 and dy 30, so the window goes to (37,270). Because dy is over 8, the
        // touch is a drag.
        view.setOnTouchListener(new View.OnTouchListener() {
            public int startLayoutX;
            public int startLayoutY;
            public float touchStartRawX;
            public float touchStartRawY;
            public boolean dragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false once the overlay has been removed, so stale touches are not
                // consumed.
                if (floatingParams == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startLayoutX = floatingParams.x;
                        startLayoutY = floatingParams.y;
                        touchStartRawX = event.getRawX();
                        touchStartRawY = event.getRawY();
                        dragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - touchStartRawX);
                        int dy = (int) (event.getRawY() - touchStartRawY);
                        // Moves of 8 pixels or less on both axes still count as a click on
                        // release.
                        if (Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                            dragged = true;
                        }
                        floatingParams.x = startLayoutX + dx;
                        floatingParams.y = startLayoutY + dy;
                        if (windowManager != null && floatingView != null) {
                            windowManager.updateViewLayout(floatingView, floatingParams);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragged) {
                            // Triggers the click listener, which hides the overlay and opens the
                            // host screen.
                            v.performClick();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public final void captureTargetIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // Keeps a copy of the extra and replaces the stored target only when one is sent, so later
        // commands without it keep the earlier target.
        Intent extraIntent = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
        if (extraIntent != null) {
            targetIntent = new Intent(extraIntent);
        }
    }

    public final Intent buildContentIntent() {
        // Uses a copy so adding flags never changes the stored target. Home is the fallback.
        // NEW_TASK is needed because the activity is started from a service context, and CLEAR_TOP
        // with SINGLE_TOP reuses an existing instance of the target.
        Intent intent = targetIntent == null ? new Intent(this, HomeActivity.class) : new Intent(targetIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public final PendingIntent buildPendingContentIntent() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The fixed request code 1001 lets FLAG_UPDATE_CURRENT refresh the same pending intent
        // whenever the target changes.
        return PendingIntent.getActivity(this, 1001, buildContentIntent(), flags);
    }

    public static boolean canDrawOverlays(Context context) {
        // Also used by the permission helper, so the service and the permission flow share one
        // check.
        return Settings.canDrawOverlays(context);
    }
}
