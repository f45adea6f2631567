/*
 * Runs a foreground scoring session driven by Bluetooth button devices. It keeps a score and a
 * timestamped record list for each device, and a floating overlay and an ongoing notification show
 * the tally. onStartCommand either stops the session or, in this order, restores or begins it from
 * OnlyMarkerSessionStore, enters the foreground, starts BLE tracking and shows the overlay. BLE
 * callbacks reach the main thread through runOnMain, where recordMarker updates scores, the undo
 * stack and the shared RecordTimeHelper records, then persists everything with saveScores and
 * refreshes the UI. stopSession writes the final state, passes the records to
 * OnlyMarkerSessionRepository, tears down the overlay and BLE, and opens the summary screen.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.markeronly;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.SystemTTS;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.service.MyForegroundService;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OnlyMarkerSessionService extends Service {

    /**
     * Serves as the notification channel id and, through BLE_OWNER_TAG, as the key under which
     * this service holds and releases the shared scan.
     */
    public static final String CHANNEL_ID = "marker_only_session";
    public static final int NOTIFICATION_ID = 145;
    /**
     * ACTION_STOP makes onStartCommand end the session; ACTION_START or any other action,
     * including a null intent from a sticky restart, resumes or begins one.
     */
    public static final String ACTION_START = "cn.goodball.markeronly.START";
    public static final String ACTION_STOP = "cn.goodball.markeronly.STOP";
    public static final String BLE_OWNER_TAG = CHANNEL_ID;

    /**
     * Keyed by device MAC; insertion order matters because scoreSummary and speakScore treat the
     * first two keys as the left and right sides.
     */
    public final LinkedHashMap<String, Integer> scores = new LinkedHashMap<>();
    /**
     * Holds each device's score from before every scoring press, newest last, capped at 64
     * entries; it lives only in memory, so undo history does not survive a new service instance.
     */
    public final ArrayList<ScoreUndoEvent> undoStack = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each callback goes through runOnMain, so scores and views are only touched on the main
     * thread and nothing happens once the session has stopped; button presses without a device are
     * dropped before posting.
     */
    public final BleDeviceManager.BleStateListener bleListener = new BleDeviceManager.BleStateListener() {
        @Override public void onScanFinished(List<BleDevice> scanResultList) { runOnMain(() -> addConnectedDevices()); }
        @Override public void onRefreshBleList() { runOnMain(() -> addConnectedDevices()); }
        @Override public void onDeviceConnected(BleDevice bleDevice) { runOnMain(() -> registerDevice(bleDevice)); }
        @Override public void onDeviceDisconnected(BleDevice bleDevice) { runOnMain(() -> updateOverlay()); }
        @Override public void onDeviceButtonClicked(BleDevice device, int buttonCode) {
            if (device == null) return;
            runOnMain(() -> recordMarker(device, buttonCode));
        }
    };

    public NotificationManager notificationManager;
    public WindowManager windowManager;
    public View overlayView;
    public WindowManager.LayoutParams overlayParams;
    public TextView connectedText;
    public TextView countText;
    public TextView scoreText;
    public OnlyMarkerSessionStore store;
    public long sessionStartTime;
    public int markerCount;
    /**
     * Set by stopSession and onDestroy; once true, runOnMain, runIfActive and updateOverlay do
     * nothing, so late BLE callbacks cannot touch a finished session.
     */
    public boolean sessionStopped;
    /**
     * Makes restoreSession run once per instance, and gates recordMarker, the final save in
     * stopSession and the notification refresh.
     */
    public boolean sessionRestored;

    /**
     * startForegroundService obliges the service to call startForeground soon after it starts,
     * which onStartCommand does through startForegroundNotification.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, OnlyMarkerSessionService.class);
        intent.setAction(ACTION_START);
        ContextCompat.startForegroundService(context, intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        RecordTimeHelper.migrateVoiceOpen(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        store = new OnlyMarkerSessionStore(this);
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_STOP.equals(action)) {
            stopSession();
            return START_NOT_STICKY;
        }
        // Restore must come first because the notification text and overlay read markerCount and
        // scores, and saveScores needs a non-zero sessionStartTime.
        restoreSession();
        startForegroundNotification();
        startBleTracking();
        showOverlay();
        // Sticky restarts arrive with a null intent and fall through to the start path, where
        // restoreSession resumes from the stored snapshot.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The flag is set before the handler is cleared, so any runnable already running or
        // re-posted through runOnMain or updateOverlay sees it and exits.
        sessionStopped = true;
        mainHandler.removeCallbacksAndMessages(null);
        removeOverlay();
        unregisterBle();
        super.onDestroy();
    }

    /**
     * Resumes only when the stored snapshot is active with a positive start time; otherwise it
     * begins a new session and writes its start time to the store.
     */
    public final void restoreSession() {
        if (sessionRestored) return;
        OnlyMarkerSessionStore.Snapshot snapshot = store.loadSnapshot();
        if (snapshot.active && snapshot.sessionStart > 0) {
            sessionStartTime = snapshot.sessionStart;
            markerCount = snapshot.markerCount;
            scores.clear();
            scores.putAll(snapshot.scores);
            RecordTimeHelper helper = RecordTimeHelper.getInstance();
            helper.resetAll();
            // Stored records take priority; when none were saved, RecordTimeHelper loads records
            // for this start time instead.
            if (snapshot.records != null && !snapshot.records.isEmpty()) {
                helper.storeRecords(snapshot.records);
            } else {
                helper.loadRecordsFrom(sessionStartTime);
            }
            // Labels are reapplied after resetAll cleared them, so each device's displayed score
            // matches the restored map.
            for (String key : scores.keySet()) {
                helper.setLabel(key, scores.get(key));
            }
        } else {
            sessionStartTime = System.currentTimeMillis();
            markerCount = 0;
            scores.clear();
            undoStack.clear();
            RecordTimeHelper.getInstance().resetAll();
            store.startSession(sessionStartTime);
        }
        // Marker presses are written to the record store under the session start, where the
        // summary looks them up.
        RecordTimeHelper.getInstance().setPendingTime(sessionStartTime);
        sessionRestored = true;
    }

    public final void startForegroundNotification() {
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    public final void startBleTracking() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        // Without BLE permission or an enabled adapter, no listener or scan retainer is registered
        // and only the overlay is refreshed.
        if (!manager.hasBlePermissions(this) || !manager.isBluetoothEnabled()) {
            updateOverlay();
            return;
        }
        manager.addListener(bleListener);
        // retainScan and releaseRetainer share BLE_OWNER_TAG, which pairs this service's hold on
        // the scan with its release in unregisterBle.
        manager.retainScan(this, BLE_OWNER_TAG);
        addConnectedDevices();
    }

    public final void unregisterBle() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        manager.removeListener(bleListener);
        manager.releaseRetainer(BLE_OWNER_TAG);
    }

    public final void stopSession() {
        // Prevents a second stop, for example when the end button and ACTION_STOP both fire.
        if (sessionStopped) return;
        sessionStopped = true;
        if (sessionRestored && sessionStartTime > 0) {
            OnlyMarkerSessionStore.Snapshot snapshot = store.loadSnapshot();
            // The saved count is the largest of the in-memory count, the number of records held in
            // RecordTimeHelper and the stored count for this same start time; for example, 5 in
            // memory, 7 records and a stored 6 give 7.
            markerCount = Math.max(markerCount, totalRecordCount());
            if (snapshot.sessionStart == sessionStartTime) {
                markerCount = Math.max(markerCount, snapshot.markerCount);
            }
            RecordTimeHelper helper = RecordTimeHelper.getInstance();
            // The records are taken before resetAll clears the helper, and the same map goes to
            // both the store and the repository.
            LinkedHashMap<String, ArrayList<RecordBean>> records = helper.getSnapshot();
            // Writing the state as inactive makes the next restoreSession begin a fresh session
            // instead of resuming this one.
            store.endSession(sessionStartTime, markerCount, scores, records);
            helper.resetAll();
            OnlyMarkerSessionRepository.saveSessionAsync(
                    getApplicationContext(), sessionStartTime, System.currentTimeMillis(), markerCount, records);
        }
        removeOverlay();
        unregisterBle();
        // After teardown, HomeActivity is brought to the front with the session summary over it, and
        // the service stops itself.
        stopForeground(true);
        Intent home = new Intent(this, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home);
        startActivity(new Intent(this, OnlyMarkerSessionSummaryActivity.class)
                .putExtra(OnlyMarkerSessionSummaryActivity.EXTRA_SESSION_START_TIME, sessionStartTime)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        stopSelf();
    }

    /**
     * Adds an unseen MAC with score 0 and persists it; a known device only triggers a refresh, so
     * repeated calls for the same device are harmless.
     */
    public final void registerDevice(@Nullable BleDevice device) {
        if (device == null || TextUtils.isEmpty(device.getMac())) return;
        String mac = device.getMac();
        if (!scores.containsKey(mac)) {
            scores.put(mac, 0);
            RecordTimeHelper.getInstance().setLabel(mac, 0);
            saveScores();
        }
        updateOverlay();
    }

    /**
     * Presses are ignored until the session is restored; registerDevice runs first, so a press
     * from a device not seen before still gets a score entry.
     */
    public final void recordMarker(BleDevice device, int buttonCode) {
        if (!sessionRestored || device == null || TextUtils.isEmpty(device.getMac())) return;
        String mac = device.getMac();
        registerDevice(device);
        // Clamping maps every code into 1..4: zero or negative codes act as button 1, and any code
        // of 4 or more undoes the last scoring press instead of recording.
        int safeButton = Math.max(1, Math.min(4, buttonCode));
        if (safeButton >= 4) {
            undoLastScore();
            return;
        }

        int oldScore = scoreOf(mac);
        // Button 3 only marks a moment: the score stays the same and no undo entry is pushed, but
        // a record is still appended and markerCount still rises.
        boolean markerOnly = safeButton == 3;
        int newScore = markerOnly ? oldScore : oldScore + scoreForMode(safeButton);
        if (!markerOnly) {
            // Once the stack passes 64 entries the oldest are dropped from the front, so only the
            // latest 64 scoring presses can be undone.
            undoStack.add(new ScoreUndoEvent(mac, oldScore));
            while (undoStack.size() > 64) undoStack.remove(0);
        }
        scores.put(mac, newScore);

        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        helper.setLabel(mac, newScore);
        helper.updateCount(mac, newScore);

        long now = System.currentTimeMillis();
        // The device's existing list from the helper is extended and handed back through
        // addRecords; a device with no records starts a new list.
        ArrayList<RecordBean> records = helper.getRecordsFor(mac);
        if (records == null) records = new ArrayList<>();
        // The record carries the score after this press and, separately, the points it added,
        // which is 0 for a marker-only press.
        RecordBean bean = new RecordBean(now, mac, 0, newScore, 0, 0);
        bean.score = newScore;
        bean.setMarkerOnly(markerOnly);
        bean.setScoreDelta(markerOnly ? 0 : scoreForMode(safeButton));
        records.add(bean);
        helper.addRecords(mac, records);

        markerCount++;
        if (markerOnly) speakRecorded();
        else speakScore();
        saveScores();
        updateOverlay();
    }

    /**
     * Restores the score saved before the latest scoring press, whichever device made it; the
     * RecordBean from that press and markerCount stay unchanged.
     */
    public final void undoLastScore() {
        if (undoStack.isEmpty()) return;
        ScoreUndoEvent event = undoStack.remove(undoStack.size() - 1);
        scores.put(event.mac, event.oldScore);
        RecordTimeHelper.getInstance().setLabel(event.mac, event.oldScore);
        RecordTimeHelper.getInstance().updateCount(event.mac, event.oldScore);
        speakScore();
        saveScores();
        updateOverlay();
    }

    /**
     * Points depend on the stored "sp_mode2_index" value. Button 2 gives 1, 2 or 3 for index 0, 1
     * or anything else; button 1 gives 2 only when the index is 2, and 1 otherwise. For example,
     * with index 1, button 2 adds 2 and button 1 adds 1.
     */
    public final int scoreForMode(int btnIndex) {
        long caseIndex = SharePreferenceUtils.getLong(this, "sp_mode2_index");
        if (btnIndex == 2) {
            if (caseIndex == 0) return 1;
            if (caseIndex == 1) return 2;
            return 3;
        }
        if (caseIndex == 2) return 2;
        return 1;
    }

    /**
     * A missing device reads as 0, and a negative stored value is clamped to 0.
     */
    public final int scoreOf(String mac) {
        Integer score = scores.get(mac);
        return score == null ? 0 : Math.max(0, score);
    }

    /**
     * Shows the first two registered devices as "left : right"; with one device the right side is
     * 0, and devices after the second are not shown.
     */
    public final String scoreSummary() {
        if (scores.isEmpty()) return "0 : 0";
        ArrayList<String> keys = new ArrayList<>(scores.keySet());
        int left = scoreOf(keys.get(0));
        if (keys.size() == 1) return left + " : 0";
        return left + " : " + scoreOf(keys.get(1));
    }

    /**
     * Sums the record list sizes across all devices in the helper, skipping null lists;
     * stopSession uses the total as a lower bound for markerCount.
     */
    public final int totalRecordCount() {
        int count = 0;
        LinkedHashMap<String, ArrayList<RecordBean>> records = RecordTimeHelper.getInstance().getSnapshot();
        for (ArrayList<RecordBean> list : records.values()) {
            if (list != null) count += list.size();
        }
        return Math.max(0, count);
    }

    /**
     * Nothing is written before a session start time exists; each save overwrites the whole active
     * snapshot, including all records.
     */
    public final void saveScores() {
        if (sessionStartTime > 0) {
            store.saveActiveSession(
                    sessionStartTime, markerCount, scores, RecordTimeHelper.getInstance().getSnapshot());
        }
    }

    /**
     * Follows the voice preference, which defaults to on, and speaks the left and right scores in
     * the same order as scoreSummary.
     */
    public final void speakScore() {
        if (!SharePreferenceUtils.getBoolean(this, "sp_voice_open", true)) return;
        ArrayList<String> keys = new ArrayList<>(scores.keySet());
        int left = keys.isEmpty() ? 0 : scoreOf(keys.get(0));
        int right = keys.size() >= 2 ? scoreOf(keys.get(1)) : 0;
        SystemTTS.getInstance(getApplicationContext()).speak(left + "比" + right);
    }

    public final void speakRecorded() {
        if (!SharePreferenceUtils.getBoolean(this, "sp_voice_open", true)) return;
        SystemTTS.getInstance(getApplicationContext()).speak("已记录");
    }

    /**
     * Registers every device the manager already knows, so devices connected before this service
     * started still get a score entry.
     */
    public final void addConnectedDevices() {
        List<BleDevice> devices = BleDeviceManager.getInstance().getKnownDevices();
        if (devices != null) {
            for (BleDevice device : devices) registerDevice(device);
        }
        updateOverlay();
    }

    /**
     * Low importance keeps the ongoing notification silent.
     */
    public final void createNotificationChannel() {
        if (notificationManager == null) return;
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, "仅打点", NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Tapping the notification brings HomeActivity back; updateOverlay rebuilds this notification
     * on each change to refresh the count, and setOnlyAlertOnce keeps those updates from alerting
     * again.
     */
    public final Notification buildNotification() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ablogo)
                .setContentTitle("仅打点进行中")
                .setContentText("已记录 " + markerCount + " 次")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * Needs both a window manager and overlay permission; the view is inflated and added only
     * once, and a failed addView clears the references so a later call can retry.
     */
    public final void showOverlay() {
        if (windowManager == null || !MyForegroundService.canDrawOverlays(this)) return;
        if (overlayView == null) {
            overlayView = LayoutInflater.from(this).inflate(R.layout.view_only_marker_overlay, null, false);
            connectedText = overlayView.findViewById(R.id.tvOnlyMarkerConnected);
            countText = overlayView.findViewById(R.id.tvOnlyMarkerCount);
            scoreText = overlayView.findViewById(R.id.tvOnlyMarkerScore);
            View endButton = overlayView.findViewById(R.id.btnOnlyMarkerEnd);
            if (endButton != null) {
                endButton.setOnClickListener(v -> stopSession());
            }
            overlayParams = buildOverlayParams();
            try {
                windowManager.addView(overlayView, overlayParams);
            } catch (Exception e) {
                overlayView = null;
                overlayParams = null;
            }
        }
        updateOverlay();
    }

    /**
     * The panel is neither focusable nor touch-modal, so key events and touches outside it reach
     * the app underneath; it sits in the top-end corner, offset by 2dp and 28dp.
     */
    public final WindowManager.LayoutParams buildOverlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = dpToPx(2);
        params.y = dpToPx(28);
        return params;
    }

    /**
     * Calls from other threads are re-posted to the main thread; the notification is refreshed
     * even without an overlay, but only after the session has been restored.
     */
    public final void updateOverlay() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::updateOverlay);
            return;
        }
        if (sessionStopped) return;
        if (notificationManager != null && sessionRestored) {
            notificationManager.notify(NOTIFICATION_ID, buildNotification());
        }
        if (overlayView == null) return;
        int deviceCount = BleDeviceManager.getInstance().getKnownDeviceCount();
        if (connectedText != null) connectedText.setText("已连接 " + deviceCount + " 台");
        if (countText != null) countText.setText(String.valueOf(markerCount));
        if (scoreText != null) scoreText.setText(scoreSummary());
    }

    /**
     * View references are cleared even if removeView throws, so showOverlay inflates a fresh view
     * next time.
     */
    public final void removeOverlay() {
        if (windowManager != null && overlayView != null) {
            try { windowManager.removeView(overlayView); } catch (Exception ignored) {}
        }
        overlayView = null;
        overlayParams = null;
        connectedText = null;
        countText = null;
        scoreText = null;
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 28dp gives 77.0 + 0.5, which truncates to 77,
     * and 2dp gives 5.5 + 0.5 = 6.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reads a name stored per MAC in preferences and falls back to a fixed label when none is
     * stored.
     */
    public final String bleNameOf(String mac) {
        String name = (String) SPUtils.get(this, "ble_name_" + mac, "");
        return TextUtils.isEmpty(name) ? "队伍" : name;
    }

    public final void runIfActive(Runnable runnable) {
        if (!sessionStopped) runnable.run();
    }

    /**
     * Runs inline on the main thread; from other threads it posts through runIfActive, so the
     * stopped check is repeated when the task actually runs.
     */
    public final void runOnMain(Runnable runnable) {
        if (runnable == null || sessionStopped) return;
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(() -> runIfActive(runnable));
    }

    /**
     * Stores the score from before the press, clamped to 0; undoLastScore writes it back as the
     * device's score.
     */
    public static final class ScoreUndoEvent {
        public final String mac;
        public final int oldScore;

        public ScoreUndoEvent(String mac, int oldScore) {
            this.mac = mac;
            this.oldScore = Math.max(0, oldScore);
        }
    }
}
