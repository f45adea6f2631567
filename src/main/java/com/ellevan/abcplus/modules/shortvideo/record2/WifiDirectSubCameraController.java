/*
 * Runs the sub-camera side of a Wi-Fi Direct multi-camera recording. It joins a host through
 * WifiDirectConnectionCenter, announces itself, applies scoreboard syncs, and turns marker
 * triggers into short clips that it cuts with FFBuildUtil and sends back as files. Incoming
 * markers go into a small bounded inbox that the Handler drains one message at a time, and each
 * accepted marker widens the time window of the current ActiveSegment and pushes out its stop
 * deadline. When that deadline passes, or the user stops, the segment is finalized and the
 * recording is rolled or stopped. The segment's files are then collected through TaskExecutor, and
 * planning resumes on the Handler, where the clips are cut and sent one after another. Markers
 * with an event id get an acknowledgement whose result is cached, so a repeated delivery is
 * answered the same way.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectDataChannel;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectServiceListener;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.LatestBoundedQueue;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.MultiCameraMessage;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraClipPlanner;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipMeta;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * All timers are posted to the Handler given to the constructor, and the Host supplies the
 * activity, the camera manager and every UI or recording side effect.
 */
final class WifiDirectSubCameraController {

    public static final String LOG_TAG = "WifiDirectSubCamera";
    public static final int REQUEST_CODE_WIFI_P2P = 33002;
    public static final long ONE_SECOND_MS = 1000L;
    /**
     * Base delay for the camera restart checks: check n is posted n × 500 ms plus this value after
     * the previous one, so checks 0 to 5 wait 900, 1400, 1900, 2400, 2900 and 3400 ms.
     */
    public static final long BASE_RETRY_DELAY_MS = 900L;
    /**
     * Delay between finalizing a segment, whether by its deadline or by a user stop, and
     * collecting its files for clipping.
     */
    public static final long FINISH_DELAY_MS = 1100L;
    /**
     * Life-speech markers clip from 3 s before the marker was received, for LIFE_SPEECH_SECONDS
     * seconds.
     */
    public static final long LIFE_SPEECH_OFFSET_MS = 3000L;
    public static final int LIFE_SPEECH_SECONDS = 4;
    /**
     * Batch window: the first marker into an empty inbox waits this long before the drain starts,
     * so markers arriving inside the window are drained together.
     */
    public static final long MARKER_BATCH_DELAY_MS = 180L;
    /**
     * Gap between draining consecutive inbox entries once a batch is running.
     */
    public static final long QUEUE_DRAIN_DELAY_MS = 80L;
    /**
     * Upper bound on cached marker results; replyMarkerResult evicts the oldest entry beyond this.
     */
    public static final int MAX_MARKER_RESULTS = 128;
    /**
     * Inbox capacity: a fourth queued marker evicts the oldest one, which is answered with a
     * rejection.
     */
    public static final int INBOX_CAPACITY = 3;
    /**
     * Debounce for scoreboard updates; only the last update within this window is applied.
     */
    public static final long SCOREBOARD_DELAY_MS = 100L;
    public static final long PENDING_RETRY_DELAY_MS = 120L;
    /**
     * Retry interval and overall cap for deferClipForWait, which gives about 43 retries before a
     * clip attempt is abandoned.
     */
    public static final long WAIT_RETRY_DELAY_MS = 700L;
    public static final long MAX_WAIT_MS = 30_000L;
    /**
     * 250 retries at PENDING_RETRY_DELAY_MS of 120 ms add up to 30 000 ms of waiting, not counting
     * Handler latency.
     */
    public static final int MAX_READY_RETRY_COUNT = 250; // 约30秒
    /**
     * Counter stored inside the queued JSON message itself, so the retry count travels with the
     * message when it is re-queued.
     */
    public static final String READY_RETRY_COUNT_KEY = "_subRecordingReadyRetryCount";

    /**
     * Callbacks into the owning screen: it provides the activity and camera, shows status text
     * (the boolean marks a good or bad state), requests permissions, and starts, rolls or stops
     * recording for the controller.
     */
    public interface Host {
        @Nullable
        Activity getActivity();

        @Nullable
        CameraXManager getCameraXManager();

        void onSubCameraMultiCameraStatus(@NonNull String text, boolean good);

        void onSubCameraConnectionChanged(boolean connected);

        void onSubCameraPeersAvailable(@NonNull Collection<? extends WifiP2pDevice> wifiP2pDeviceList);

        void requestWifiP2pPermissions(@NonNull String[] permissions, int requestCode);

        boolean hasLocalMarkerDevice();

        /**
         * Called with true from retryStartRecording once the camera reports recording state 1.
         */
        void startRecordForSubCamera(boolean resume);

        /**
         * Returning false makes finishSegment fall back to stopping the recording and polling for
         * a restart.
         */
        boolean rollRecordForSubCameraSegment();

        void stopRecordForSubCameraSegment();

        /**
         * Attached to each local marker sent by sendSubMarker, so the host receives this device's
         * score with the marker.
         */
        @Nullable
        JSONObject getLocalScoreboardState();

        /**
         * Receives host scoreboards only after the SCOREBOARD_DELAY_MS debounce, and only while
         * the controller is active.
         */
        void applyHostScoreboardState(@Nullable JSONObject scoreboard);
    }

    public final Handler handler;
    public final Host host;
    /**
     * Shared singleton; stop detaches only this controller's listener and does not otherwise touch
     * the connection.
     */
    public final WifiDirectConnectionCenter connectionCenter = WifiDirectConnectionCenter.INSTANCE;
    /**
     * Final results by event id, kept in insertion order so the oldest entry is the first key;
     * used to re-acknowledge duplicate triggers without processing them again.
     */
    public final LinkedHashMap<String, MarkerTriggerResult> markerResults = new LinkedHashMap<>();
    /**
     * Bounded inbox of marker-trigger messages waiting for drainMarkerQueue.
     */
    public final LatestBoundedQueue<JSONObject> pendingMarkers = new LatestBoundedQueue<>(INBOX_CAPACITY);
    /**
     * Event ids that are queued or waiting for a retry; a duplicate trigger for one of these is
     * dropped silently until its result is cached.
     */
    public final Set<String> pendingEventIds = new LinkedHashSet<>();
    /**
     * Both runnables are stored once, so removeCallbacks cancels exactly the instances that were
     * posted.
     */
    public final Runnable applyScoreboardRunnable = this::applyPendingScoreboard;
    public final Runnable drainRunnable = this::drainMarkerQueue;
    /**
     * Routes transport events into the controller: onStarted counts as the data channel connecting
     * and onFinished as it disconnecting.
     */
    public final WifiDirectServiceListener serviceListener = new WifiDirectServiceListener() {
        @Override
        public void onPeersFound(@NonNull Collection<? extends WifiP2pDevice> wifiP2pDeviceList) {
            host.onSubCameraPeersAvailable(wifiP2pDeviceList);
        }

        @Override
        public void onPermissionsRequired(@NonNull String[] permissions) {
            // Set while the system permission request is outstanding; cleared in
            // onRequestPermissionsResult and in stop.
            permissionPending = true;
            host.onSubCameraMultiCameraStatus("副机位：等待 Wi-Fi Direct 权限", false);
            host.requestWifiP2pPermissions(permissions, REQUEST_CODE_WIFI_P2P);
        }

        @Override
        public void onStarted() {
            onDataChannelConnected();
        }

        @Override
        public void onMessage(@NonNull JSONObject message) {
            handleMessage(message);
        }

        @Override
        public void onFileReceived(@NonNull File file) {
            handleReceivedFile(file);
        }

        @Override
        public void onFinished() {
            onDataChannelDisconnected();
        }

        @Override
        public void onStatus(@NonNull String text, boolean good) {
            // Replaces the transport's "Wi-Fi Direct" wording with the sub-camera label before the
            // text is shown.
            host.onSubCameraMultiCameraStatus(text.replace("Wi-Fi Direct", "副机位"), good);
        }
    };

    /**
     * Starts true, so sends, queue draining, scoreboard application and clip dispatch do nothing
     * until startDiscovery runs with a live activity.
     */
    public boolean inactive = true;
    public boolean permissionPending;
    /**
     * Set by requestStop: new triggers are rejected at once and restart polling stops. Cleared by
     * startDiscovery or resetStopRequested.
     */
    public boolean stopRequested;
    /**
     * True from the moment a drain is posted until the inbox is found empty, which keeps a second
     * batch timer from being posted.
     */
    public boolean drainScheduled;
    @Nullable
    public JSONObject pendingScoreboard;
    /**
     * Segment currently collecting markers, or null. A finalized segment is detached from this
     * field but stays referenced by the delayed clip task posted for it.
     */
    @Nullable
    public ActiveSegment activeSegment;

    public WifiDirectSubCameraController(@NonNull Handler handler, @NonNull Host host) {
        this.handler = handler;
        this.host = host;
    }

    public void start() {
        startDiscovery();
    }

    /**
     * Detaches the listener and drops all pending work. The active segment is discarded without a
     * clip, and any clip task already posted stops at the inactive checks in dispatchSegmentClip
     * and postSegment.
     */
    public void stop() {
        inactive = true;
        connectionCenter.detachListener(serviceListener);
        permissionPending = false;
        cancelSegmentTimers(activeSegment);
        activeSegment = null;
        markerResults.clear();
        pendingMarkers.clear();
        pendingEventIds.clear();
        pendingScoreboard = null;
        drainScheduled = false;
        handler.removeCallbacks(drainRunnable);
        handler.removeCallbacks(applyScoreboardRunnable);
    }

    /**
     * Does nothing without an activity. Otherwise it reactivates the controller, clears a previous
     * stop request and starts the receiver with the preclip directory; the searching status is
     * shown only when no connection exists yet.
     */
    public void startDiscovery() {
        Activity activity = host.getActivity();
        if (activity == null) {
            return;
        }
        inactive = false;
        stopRequested = false;
        if (!connectionCenter.isConnected()) {
            host.onSubCameraMultiCameraStatus("副机位：正在搜索主机位", false);
        }
        connectionCenter.startReceiver(activity, getPreclipDir(), serviceListener, false);
    }

    public void connectToDevice(@NonNull WifiP2pDevice device) {
        connectionCenter.connectToDevice(device);
    }

    /**
     * Re-announces only while active and connected; announceSubCamera itself does not check the
     * connection.
     */
    public void resendSubReady() {
        if (inactive || !connectionCenter.isConnected()) {
            return;
        }
        announceSubCamera();
    }

    /**
     * Sends a marker raised on this device. It requires a live data channel and an active
     * recording, and it carries the local scoreboard. A true result only means sendJson accepted
     * the message.
     */
    public boolean sendSubMarker(@NonNull String groupKey,
                                 @NonNull String groupName,
                                 long markerTimeMs,
                                 int clickSource) {
        if (inactive || !connectionCenter.isConnected()) {
            host.onSubCameraMultiCameraStatus("副机位：打点未同步，主机位数据通道未连接", false);
            return false;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null || !cameraXManager.isRecordingActive()) {
            host.onSubCameraMultiCameraStatus("副机位：打点未同步，当前未录像", false);
            return false;
        }
        // Any exception while building or sending the message is logged and reported as a failed
        // sync instead of propagating to the caller.
        try {
            String subCameraId = getSubCameraId();
            long subCameraMode = RecordTimeHelper.getSubCameraMode(host.getActivity());
            boolean accepted = connectionCenter.sendJson(MultiCameraMessage.buildSubMarker(
                    subCameraId,
                    "副机位",
                    subCameraMode,
                    groupKey,
                    groupName,
                    markerTimeMs,
                    clickSource,
                    host.getLocalScoreboardState()));
            host.onSubCameraMultiCameraStatus(accepted
                    ? "副机位：打点已通知主机位，等待片段确认"
                    : "副机位：打点同步失败，主机位数据通道未连接", accepted);
            return accepted;
        } catch (Exception e) {
            Log.i(LOG_TAG, "Send sub camera marker failed: " + e.getMessage());
            host.onSubCameraMultiCameraStatus("副机位：打点同步失败", false);
            return false;
        }
    }

    /**
     * Sends a caller-built payload unchanged; false when inactive or not connected, otherwise
     * whatever sendJson returns.
     */
    public boolean sendMarkerPayload(@NonNull JSONObject markerPayload) {
        if (inactive || !connectionCenter.isConnected()) {
            return false;
        }
        return connectionCenter.sendJson(markerPayload);
    }

    /**
     * Stops marker handling for this recording. The inbox is emptied without replies, and the
     * active segment, if not already finalized, is finalized at the current time and clipped after
     * FINISH_DELAY_MS.
     */
    public void requestStop() {
        stopRequested = true;
        handler.removeCallbacks(drainRunnable);
        pendingMarkers.clear();
        pendingEventIds.clear();
        drainScheduled = false;
        ActiveSegment segment = activeSegment;
        cancelSegmentTimers(segment);
        activeSegment = null;
        // Marking the segment finalized here makes the finish and countdown timers ignore it if
        // they were already running.
        if (segment != null && !segment.finalized) {
            segment.finalized = true;
            segment.finishedAtWallMs = System.currentTimeMillis();
            CameraXManager cameraXManager = host.getCameraXManager();
            if (cameraXManager != null) {
                long stopVideoTimestamp = cameraXManager.normalizeTimestamp(segment.finishedAtWallMs);
                segment.finishedAtVideoMs = stopVideoTimestamp;
                // The required window is cut back to the stop point: a window ending at 63 000
                // with a stop at video time 58 000 ends at 58 000.
                segment.requiredEndMs = Math.min(segment.requiredEndMs, stopVideoTimestamp);
                refreshSegmentVideos(segment, cameraXManager);
            }
            // The lambda keeps its own reference to the segment, because activeSegment has already
            // been cleared.
            handler.postDelayed(() -> onStopSegmentDone(segment), FINISH_DELAY_MS);
        }
        logSubStage("sub_user_stop_requested", false);
    }

    public void resetStopRequested() {
        stopRequested = false;
    }

    /**
     * Polls the camera after a fallback stop until it reports recording state 1, then asks the
     * host to resume. Starting from 0, attempts 0 to 5 run, with 900 to 3400 ms between them (12.9
     * s in total), and then polling ends.
     */
    public final void retryStartRecording(int attempt) {
        if (inactive || stopRequested) {
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return;
        }
        if (cameraXManager.getRecordingState() == 1) {
            host.onSubCameraMultiCameraStatus("副机位：已开启新的录像", true);
            host.startRecordForSubCamera(true);
            return;
        }
        if (attempt < 5) {
            scheduleCameraRestartCheck(attempt + 1);
        }
    }

    /**
     * Returns true whenever the request code is this controller's, whether or not the permissions
     * were granted, so the caller knows the result was consumed. An empty result array counts as a
     * denial.
     */
    public boolean onRequestPermissionsResult(int requestCode, @Nullable int[] grantResults) {
        if (requestCode != REQUEST_CODE_WIFI_P2P) {
            return false;
        }
        permissionPending = false;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            // Discovery is restarted through the Handler rather than called inline.
            handler.post(this::startDiscovery);
        } else {
            host.onSubCameraMultiCameraStatus("副机位：缺少 Wi-Fi Direct 权限", false);
        }
        return true;
    }

    /**
     * Shows the connected status first, then sends the ready message with the device id, mode and
     * whether a local marker device exists. Build or send errors are swallowed.
     */
    public final void announceSubCamera() {
        try {
            host.onSubCameraMultiCameraStatus("副机位：已连接主机位", true);
            connectionCenter.sendJson(MultiCameraMessage.buildSubReady(
                    getSubCameraId(),
                    "副机位",
                    RecordTimeHelper.getSubCameraMode(host.getActivity()),
                    host.hasLocalMarkerDevice()));
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles only two sources: scoreboard syncs are debounced and marker triggers are queued; any
     * other message is ignored.
     */
    public final void handleMessage(@NonNull JSONObject message) {
        if (message == null) {
            return;
        }
        String source = message.optString("source", "");
        if ("MULTI_CAMERA_SCOREBOARD_SYNC".equals(source)) {
            scheduleScoreboardApply(message.optJSONObject("scoreboard"));
            return;
        }
        if (!"MULTI_CAMERA_MARKER_TRIGGER".equals(source)) {
            return;
        }
        handleMarkerTrigger(message);
    }

    public final void handleReceivedFile(@NonNull File receivedFile) {
        // 副机位不处理收到的文件。
    }

    public final void onDataChannelConnected() {
        Log.i(LOG_TAG, "Data channel connected");
        logSubStage("sub_data_channel connected", false);
        host.onSubCameraConnectionChanged(true);
        host.onSubCameraMultiCameraStatus("副机位：数据通道已连接，等待打点", true);
        announceSubCamera();
    }

    /**
     * The active segment and its timers are kept, so a marker window that is already running still
     * reaches its deadline and tries to clip. Sending the clip then fails fast if the channel is
     * still down.
     */
    public final void onDataChannelDisconnected() {
        // 断连时丢弃待处理队列和暂存计分板。
        pendingMarkers.clear();
        pendingEventIds.clear();
        pendingScoreboard = null;
        drainScheduled = false;
        handler.removeCallbacks(drainRunnable);
        handler.removeCallbacks(applyScoreboardRunnable);
        logSubStage("sub_data_channel disconnected activeSegment=" + (activeSegment != null), true);
        host.onSubCameraConnectionChanged(false);
        host.onSubCameraMultiCameraStatus("副机位：主机位数据通道已断开", false);
    }

    /**
     * Filters a marker trigger and queues it. After a stop it is rejected; an already answered
     * event is re-acknowledged from the cache; an event already pending is ignored. Anything else
     * is queued for the batched drain.
     */
    public final void handleMarkerTrigger(@NonNull JSONObject message) {
        String eventId = message.optString("eventId", "");
        if (stopRequested) {
            replyMarkerResult(eventId, false, "副机位录像已结束");
            return;
        }
        MarkerTriggerResult existingResult = markerResults.get(eventId);
        if (!TextUtils.isEmpty(eventId) && existingResult != null) {
            logSubStage("sub_marker_duplicate eventId=" + eventId + " accepted=" + existingResult.accepted, false);
            // The cached result is re-sent with sendMarkerAck directly, so the cache entry keeps
            // its position and is not refreshed.
            sendMarkerAck(eventId, existingResult.accepted, existingResult.reason);
            return;
        }
        if (!TextUtils.isEmpty(eventId) && pendingEventIds.contains(eventId)) {
            logSubStage("sub_marker_duplicate_pending eventId=" + eventId, false);
            return;
        }
        // A trigger that passes the duplicate checks updates the scoreboard even if its marker is
        // later evicted or rejected.
        scheduleScoreboardApply(message.optJSONObject("scoreboard"));
        // 有界收件箱：超出容量时丢弃最旧打点，并单独回执被丢弃的事件。
        JSONObject dropped = pendingMarkers.addEvictingOldest(message);
        if (!TextUtils.isEmpty(eventId)) {
            pendingEventIds.add(eventId);
        }
        // The evicted message loses its pending id before it is rejected, so a later resend of
        // that event is not mistaken for a pending duplicate; it hits the cached rejection
        // instead.
        if (dropped != null) {
            String droppedEventId = dropped.optString("eventId", "");
            pendingEventIds.remove(droppedEventId);
            logSubStage("sub_marker_backpressure_drop eventId=" + droppedEventId
                    + " keepLatest=" + pendingMarkers.size(), true);
            replyMarkerResult(droppedEventId, false, "请求过多，已保留最新打点");
        }
        // 首条打点到达后延迟一个合批窗口再处理队列。
        if (!drainScheduled) {
            drainScheduled = true;
            handler.postDelayed(drainRunnable, MARKER_BATCH_DELAY_MS);
        }
    }

    /**
     * A null scoreboard leaves the pending one untouched. Three updates within 100 ms result in
     * one call to the host, made 100 ms after the last update.
     */
    public final void scheduleScoreboardApply(@Nullable JSONObject scoreboard) {
        if (scoreboard == null) {
            return;
        }
        // 短时间内多次到达只保留最新一次，延迟后应用。
        pendingScoreboard = scoreboard;
        handler.removeCallbacks(applyScoreboardRunnable);
        handler.postDelayed(applyScoreboardRunnable, SCOREBOARD_DELAY_MS);
    }

    public final void applyPendingScoreboard() {
        // The pending value is cleared before the inactive check, so a scoreboard from before a
        // stop is not applied after a restart.
        JSONObject scoreboard = pendingScoreboard;
        pendingScoreboard = null;
        if (inactive || scoreboard == null) {
            return;
        }
        host.applyHostScoreboardState(scoreboard);
    }

    // 每次只取出一条打点处理；录像未就绪时重新入队并延迟重试。
    public final void drainMarkerQueue() {
        // On stop or deactivation the inbox is emptied without replies, so those markers receive
        // no acknowledgement from here.
        if (inactive || stopRequested) {
            pendingMarkers.clear();
            pendingEventIds.clear();
            drainScheduled = false;
            return;
        }
        JSONObject message = pendingMarkers.poll();
        if (message == null) {
            drainScheduled = false;
            return;
        }
        String eventId = message.optString("eventId", "");
        // processMarker returns false only when the recording is switching over and the marker
        // should be retried.
        boolean finished = processMarker(message);
        if (!finished) {
            int retryCount = message.optInt(READY_RETRY_COUNT_KEY, 0);
            if (retryCount < MAX_READY_RETRY_COUNT) {
                try {
                    message.put(READY_RETRY_COUNT_KEY, retryCount + 1);
                } catch (Exception ignored) {
                }
                // Re-queueing fails when newer markers have filled the inbox in the meantime; the
                // marker is then rejected like a timed-out one.
                if (pendingMarkers.offerIfNotFull(message)) {
                    if (retryCount == 0) {
                        host.onSubCameraMultiCameraStatus("副机位：录像正在续接，打点已暂存", true);
                    }
                    // Returns with the event id still pending, so a resend of the same event is
                    // ignored while this one waits.
                    handler.postDelayed(drainRunnable, PENDING_RETRY_DELAY_MS);
                    return;
                }
            }
            pendingEventIds.remove(eventId);
            rejectMarker(eventId, "副机位录像续接超时，已忽略本次片段");
        }
        // Reached after success or rejection; from here on, duplicates of this event are answered
        // from markerResults.
        pendingEventIds.remove(eventId);
        // The next entry is handled QUEUE_DRAIN_DELAY_MS later; an empty inbox ends the batch so
        // the next trigger opens a new batch window.
        if (pendingMarkers.isEmpty()) {
            drainScheduled = false;
        } else {
            handler.postDelayed(drainRunnable, QUEUE_DRAIN_DELAY_MS);
        }
    }

    /**
     * Decides what one marker does: scoreboard-only acknowledgement, a retry while recording
     * switches over, a rejection, or recording into the active segment. Returns true once a reply
     * has been sent.
     */
    public final boolean processMarker(@NonNull JSONObject message) {
        String eventId = message.optString("eventId", "");
        String markerOrigin = message.optString("markerOrigin", "host");
        boolean forceSecondaryClip = message.optBoolean("forceSecondaryClip", false);
        boolean requestSubCameraFromSlave = message.optBoolean("requestSubCameraClip", true);
        // Sub-camera mode 1 is what the code calls fullCourtMode; FullCourtVoiceControlPolicy
        // combines it with the origin and the two clip flags to decide whether this marker
        // produces a clip.
        boolean fullCourtMode = RecordTimeHelper.getSubCameraMode(host.getActivity()) == 1L;
        boolean allowSubCameraVoiceClip = FullCourtVoiceControlPolicy.allowsVoiceControl(
                fullCourtMode,
                markerOrigin,
                requestSubCameraFromSlave,
                forceSecondaryClip);
        if (allowSubCameraVoiceClip) {
            CameraXManager preview = host.getCameraXManager();
            if (!isManagerReady(preview)) {
                // 录像正在续接时暂不处理，稍后重试。
                if (preview != null && preview.isRecordingActive() && preview.elapsedBase > 0L) {
                    return false;
                }
                rejectMarker(eventId, "副机位当前未录像，已忽略本次片段");
                return true;
            }
        }
        Log.i(LOG_TAG, "Handle marker trigger. origin=" + markerOrigin
                + ", montage=" + fullCourtMode
                + ", forceSecondaryClip=" + forceSecondaryClip
                + ", requestSubCameraClip=" + allowSubCameraVoiceClip);
        logSubStage("sub_marker_received eventId=" + eventId
                + " origin=" + markerOrigin + " montage=" + fullCourtMode
                + " forceClip=" + forceSecondaryClip + " requestClip=" + allowSubCameraVoiceClip
                + " group=" + message.optString("groupKey", ""), false);
        // Status text: scoreboard-only when no clip is produced, a local confirmation when
        // markerOrigin is "sub", otherwise a host confirmation.
        String message_text = !allowSubCameraVoiceClip ? "副机位：异场串烧已同步比分，继续录像"
                : "sub".equals(markerOrigin)
                ? "副机位：本机打点已确认，准备剪辑片段"
                : "副机位：主机位已确认打点，准备剪辑片段";
        host.onSubCameraMultiCameraStatus(message_text, true);
        if (!connectionCenter.isConnected()) {
            announceSubCamera();
        }
        // Markers that produce no clip are acknowledged as accepted, after only the scoreboard
        // sync.
        if (!allowSubCameraVoiceClip) {
            replyMarkerResult(eventId, true, "");
            return true;
        }
        // A null reason means the marker was merged into a segment and is acknowledged as
        // accepted.
        String rejectReason = recordMarkerIntoSegment(message);
        boolean accepted = rejectReason == null;
        String statusReason = rejectReason == null ? "" : rejectReason;
        replyMarkerResult(eventId, accepted, statusReason);
        return true;
    }

    /**
     * Turns a marker into a required time window on the camera's normalized timeline and merges it
     * into the active segment. It then extends the stop deadline and restarts the finish and
     * countdown timers. Returns a rejection reason, or null on success.
     */
    @Nullable
    public final String recordMarkerIntoSegment(@NonNull JSONObject message) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            host.onSubCameraMultiCameraStatus("副机位：收到打点，但相机未就绪", false);
            return "相机未就绪";
        }
        // Requires recording state 2, a recording path and a positive elapsedBase; otherwise the
        // marker is rejected with the not-recording reason.
        if (cameraXManager.getRecordingState() != 2
                || TextUtils.isEmpty(cameraXManager.getCustomOrDefaultPath())
                || cameraXManager.elapsedBase <= 0L) {
            host.onSubCameraMultiCameraStatus("副机位：收到打点，但当前未录像", false);
            return "当前未录像";
        }
        // The window uses this device's receipt time, not the sender's markerTimeMs, which is kept
        // only as the marker's updateTime.
        long receivedAtMs = cameraXManager.normalizeTimestamp(System.currentTimeMillis());
        long markerTimeMs = message.optLong("markerTimeMs", receivedAtMs);
        String hostFolderName = message.optString("hostFolderName", "");
        ActiveSegment segment = activeSegment;
        String cameraPath = cameraXManager.getCustomOrDefaultPath();
        long sourceElapsedBase = cameraXManager.elapsedBase > 0L
                ? cameraXManager.elapsedBase
                : cameraXManager.getRecordStartTimeMs();
        long sourceTimestampMs = cameraXManager.getRecordStartTimeMs();
        String groupKey = message.optString("groupKey", "");
        String groupName = message.optString("groupName", groupKey);
        // For group "life_speech_auto" received at 60 000 ms, the marker time becomes 57 000 and
        // the window is 57 000 to 61 000.
        boolean lifeSpeech = "life_speech_auto".equals(groupKey);
        int markerDuration = lifeSpeech ? LIFE_SPEECH_SECONDS : 0;
        long eventMarkerTimeMs = lifeSpeech
                ? Math.max(0L, receivedAtMs - LIFE_SPEECH_OFFSET_MS)
                : receivedAtMs;
        // Both offsets are seconds clamped at zero. With receipt at 60 000, offset 5, saved amount
        // 3 and elapsedBase 10 000, the window is max(10 000, 55 000) = 55 000 to 63 000.
        long preOffsetMs = Math.max(0, RecordTimeHelper.getInstance().getTeamTimeOffset()) * 1000L;
        long saveAmountMs = Math.max(0, RecordTimeHelper.getInstance().getSavedAmount()) * 1000L;
        long requiredStartMs = lifeSpeech
                ? eventMarkerTimeMs
                : Math.max(sourceElapsedBase, receivedAtMs - preOffsetMs);
        long requiredEndMs = lifeSpeech
                ? eventMarkerTimeMs + Math.max(1, markerDuration) * 1000L
                : receivedAtMs + saveAmountMs;
        // Markers from the same recording run (same elapsedBase) merge into the open segment: 55
        // 000–63 000 plus 58 000–66 000 gives 55 000–66 000. Any other case starts a new segment
        // and cancels the old one's timers.
        if (segment != null
                && segment.sourceElapsedBase == sourceElapsedBase
                && !segment.finalized) {
            // 同一段录像内的打点合并到当前片段区间。
            segment.requiredStartMs = Math.min(segment.requiredStartMs, requiredStartMs);
            segment.requiredEndMs = Math.max(segment.requiredEndMs, requiredEndMs);
        } else {
            cancelSegmentTimers(segment);
            segment = new ActiveSegment();
            segment.hostFolderName = hostFolderName;
            segment.sourceElapsedBase = sourceElapsedBase;
            segment.sourceTimestampMs = sourceTimestampMs;
            segment.sourcePath = cameraPath;
            segment.requiredStartMs = requiredStartMs;
            segment.requiredEndMs = requiredEndMs;
            activeSegment = segment;
        }
        // The source path follows the camera's current path on every marker, including merges.
        segment.sourcePath = cameraPath;
        refreshSegmentVideos(segment, cameraXManager);
        // The host folder name comes from the first marker that carries a non-empty one.
        if (TextUtils.isEmpty(segment.hostFolderName)) {
            segment.hostFolderName = hostFolderName;
        }
        // clickTimes defaults to 1; a value of 3 makes the bean marker-only.
        int clickSource = message.optInt("clickTimes", 1);
        RecordBean markBean = new RecordBean(
                eventMarkerTimeMs,
                groupKey,
                markerDuration,
                clickSource,
                0,
                0);
        markBean.setMarkerOnly(clickSource == 3);
        markBean.updateTime = markerTimeMs;
        // The first marker of a group records its name, falling back to the key. Later markers
        // overwrite the name only when they carry a non-empty one.
        ArrayList<RecordBean> markBeans = segment.markersByGroup.get(groupKey);
        if (markBeans == null) {
            markBeans = new ArrayList<>();
            segment.markersByGroup.put(groupKey, markBeans);
            segment.groupNames.put(groupKey, TextUtils.isEmpty(groupName) ? groupKey : groupName);
        } else if (!TextUtils.isEmpty(groupName)) {
            segment.groupNames.put(groupKey, groupName);
        }
        markBeans.add(markBean);
        // The quiet gap is at least 8 s: a stopDelayMs of 5000 gives 8000, and 12 000 gives 12
        // 000. SubCameraClipPlanner.addClamped combines the old deadline, the current
        // elapsedRealtime and the gap into the new deadline.
        long gapMs = Math.max(8000L, message.optLong("stopDelayMs", 8000L));
        long lastMarkerElapsed = SystemClock.elapsedRealtime();
        segment.lastMarkerElapsedMs = lastMarkerElapsed;
        segment.stopDeadlineElapsed = SubCameraClipPlanner.addClamped(
                segment.stopDeadlineElapsed, lastMarkerElapsed, gapMs);
        logSubStage("sub_marker_accepted eventId=" + message.optString("eventId", "")
                + " source=" + cameraPath
                + " markerTime=" + eventMarkerTimeMs
                + " stopDelay=" + gapMs
                + " stopDeadlineElapsed=" + segment.stopDeadlineElapsed, false);
        // Reposts the finish timer for the new deadline, and forces the countdown text to show
        // again even if the second count did not change.
        scheduleFinish(segment);
        restartCountdown(segment, true);
        return null;
    }

    /**
     * Sends an acknowledgement without touching the cache. A transport refusal is logged as a
     * warning, and exceptions are logged rather than thrown.
     */
    public final void sendMarkerAck(@NonNull String eventId, boolean accepted, @NonNull String reason) {
        try {
            boolean sent = connectionCenter.sendJson(
                    MultiCameraMessage.buildMarkerTriggerAck(eventId, accepted, reason));
            logSubStage("sub_marker_ack eventId=" + eventId
                    + " accepted=" + accepted
                    + " acceptedByTransport=" + sent
                    + " reason=" + reason, !sent);
        } catch (Exception e) {
            logSubStage("sub_marker_ack_failed eventId=" + eventId + " error=" + e.getMessage(), true);
        }
    }

    /**
     * Ready means a manager exists, reports state 2, has a recording path, and has positive
     * elapsedBase and record start time.
     */
    public final boolean isManagerReady(@Nullable CameraXManager cameraXManager) {
        return cameraXManager != null
                && cameraXManager.getRecordingState() == 2
                && !TextUtils.isEmpty(cameraXManager.getCustomOrDefaultPath())
                && cameraXManager.elapsedBase > 0L
                && cameraXManager.getRecordStartTimeMs() > 0L;
    }

    /**
     * Prefixes the stage tag and sends the line to the warn or info log of
     * SecureBasketballModelManager.
     */
    public static void logSubStage(@NonNull String message, boolean warn) {
        String content = "stage=multi_camera " + message;
        if (warn) {
            SecureBasketballModelManager.logWarn(content);
        } else {
            SecureBasketballModelManager.logInfo(content);
        }
    }

    /**
     * Converts bytes over elapsed time to MiB per second: 5 242 880 bytes in 2000 ms gives 2.5
     * MB/s. Either value at zero or below gives a placeholder.
     */
    @NonNull
    public static String formatThroughput(long bytes, long elapsedMs) {
        if (bytes <= 0L || elapsedMs <= 0L) {
            return "-- MB/s";
        }
        return String.format(Locale.US, "%.1f MB/s", (bytes * 1000d / elapsedMs) / (1024d * 1024d));
    }

    /**
     * Caches and sends a final result. An empty event id is neither cached nor acknowledged. When
     * the cache grows past 128, the oldest entries by first insertion are removed, because
     * re-putting an existing key keeps its place in a LinkedHashMap.
     */
    public final void replyMarkerResult(@Nullable String eventId, boolean accepted, @NonNull String reason) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        markerResults.put(eventId, new MarkerTriggerResult(accepted, reason));
        while (markerResults.size() > MAX_MARKER_RESULTS) {
            String oldestKey = markerResults.keySet().iterator().next();
            markerResults.remove(oldestKey);
        }
        sendMarkerAck(eventId, accepted, reason);
    }

    /**
     * Logs the rejection, shows the reason as a bad status, and caches and acknowledges it.
     */
    public final void rejectMarker(@Nullable String eventId, @NonNull String reason) {
        logSubStage("sub_marker_rejected eventId=" + eventId + " reason=" + reason, false);
        host.onSubCameraMultiCameraStatus(reason, false);
        replyMarkerResult(eventId, false, reason);
    }

    /**
     * Reposts the finish runnable for the time left until the stop deadline, as computed by
     * subtractClamped from the deadline and the current elapsedRealtime.
     */
    public final void scheduleFinish(@NonNull ActiveSegment segment) {
        handler.removeCallbacks(segment.finishRunnable);
        long elapsedDelayMs = SubCameraClipPlanner.subtractClamped(
                segment.stopDeadlineElapsed,
                SystemClock.elapsedRealtime());
        handler.postDelayed(segment.finishRunnable, elapsedDelayMs);
    }

    /**
     * Forcing resets lastCountdownSec, so the next refresh shows the seconds text even when the
     * value is unchanged.
     */
    public final void restartCountdown(@NonNull ActiveSegment segment, boolean force) {
        handler.removeCallbacks(segment.countdownRunnable);
        if (force) {
            segment.lastCountdownSec = -1L;
        }
        refreshStopCountdown(segment);
    }

    /**
     * Updates the once-per-second countdown. Stale or finalized segments are ignored, and the text
     * changes only when the second count changes.
     */
    public final void refreshStopCountdown(@NonNull ActiveSegment segment) {
        if (activeSegment != segment || segment.finalized) {
            return;
        }
        long nowElapsed = SystemClock.elapsedRealtime();
        long stopRemainingMs = SubCameraClipPlanner.subtractClamped(segment.stopDeadlineElapsed, nowElapsed);
        long stopSeconds = SubCameraClipPlanner.ceilSeconds(segment.stopDeadlineElapsed, nowElapsed);
        // Once no seconds remain, the countdown stops reposting and the finish runnable ends the
        // segment.
        if (stopSeconds <= 0L) {
            return;
        }
        if (segment.lastCountdownSec != stopSeconds) {
            segment.lastCountdownSec = stopSeconds;
            host.onSubCameraMultiCameraStatus("副机位：" + stopSeconds + "秒后停止录像并剪辑", true);
        }
        // The timer lands on the next second boundary. If ceilSeconds yields 3 with 2300 ms
        // remaining, the delay is 2300 − 2000 = 300 ms, so the next refresh shows 2.
        long elapsedDelayMs = stopRemainingMs - (stopSeconds - 1L) * ONE_SECOND_MS;
        handler.postDelayed(segment.countdownRunnable, Math.max(1L, elapsedDelayMs));
    }

    /**
     * Runs at the stop deadline. If later markers moved the deadline, it reposts itself. Otherwise
     * it finalizes the segment, rolls or stops the recording, and schedules clip collection.
     */
    public final void finishSegment(@NonNull ActiveSegment segment) {
        if (activeSegment != segment || segment.finalized) {
            return;
        }
        long remainingQuietMs = SubCameraClipPlanner.subtractClamped(
                segment.stopDeadlineElapsed,
                SystemClock.elapsedRealtime());
        if (remainingQuietMs > 0L) {
            logSubStage("sub_segment_finish_deferred remainingQuietMs=" + remainingQuietMs
                    + " lastMarkerElapsed=" + segment.lastMarkerElapsedMs, false);
            handler.removeCallbacks(segment.finishRunnable);
            handler.postDelayed(segment.finishRunnable, remainingQuietMs);
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        // If the camera is gone or not in state 2, the segment is dropped without a clip, although
        // its markers were already acknowledged as accepted.
        if (cameraXManager == null || cameraXManager.getRecordingState() != 2) {
            cancelSegmentTimers(segment);
            if (activeSegment == segment) {
                activeSegment = null;
            }
            return;
        }
        segment.finalized = true;
        cancelSegmentTimers(segment);
        logSubStage("sub_segment_finish markers=" + segment.markersByGroup.size()
                + " source=" + segment.sourcePath, false);
        // End times are captured before the roll, so collectSourceParts can skip files started
        // afterwards and cut the others at this point.
        segment.finishedAtWallMs = System.currentTimeMillis();
        segment.finishedAtVideoMs = cameraXManager.normalizeTimestamp(segment.finishedAtWallMs);
        refreshSegmentVideos(segment, cameraXManager);
        // When no roll is requested, recording is stopped and the restart polling starts at
        // attempt 0.
        boolean rollRequested = host.rollRecordForSubCameraSegment();
        if (rollRequested) {
            host.onSubCameraMultiCameraStatus("副机位：正在保存片段，录像自动续接", true);
            logSubStage("sub_segment_roll_requested source=" + segment.sourcePath, false);
        } else {
            host.onSubCameraMultiCameraStatus("副机位：暂停录像，准备剪辑片段", true);
            host.stopRecordForSubCameraSegment();
            scheduleCameraRestartCheck(0);
            logSubStage("sub_segment_roll_fallback source=" + segment.sourcePath, true);
        }
        // Clearing activeSegment makes the next marker open a new segment, while the delayed
        // lambda still clips this one.
        handler.postDelayed(() -> onRollFinished(segment), FINISH_DELAY_MS);
        activeSegment = null;
    }

    public final void scheduleCameraRestartCheck(int attempt) {
        handler.postDelayed(() -> retryStartRecording(attempt), attempt * 500L + BASE_RETRY_DELAY_MS);
    }

    /**
     * Removes only this segment's two timers; clip tasks posted for it are not affected.
     */
    public final void cancelSegmentTimers(@Nullable ActiveSegment segment) {
        if (segment == null) {
            return;
        }
        handler.removeCallbacks(segment.finishRunnable);
        handler.removeCallbacks(segment.countdownRunnable);
    }

    /**
     * Rebuilds the segment's file list. It combines earlier known files, the camera's record infos
     * and the current path, and falls back to the source path when nothing else exists. Files that
     * end before the window starts are then trimmed away, and sourceTimestampMs moves to the first
     * remaining file.
     */
    public final void refreshSegmentVideos(@NonNull ActiveSegment segment, @NonNull CameraXManager cameraXManager) {
        ArrayList<RecordVideoInfo> videos = dedupeVideos(segment.videos);
        for (RecordVideoInfo recorded : cameraXManager.getRecordInfos()) {
            if (recorded != null
                    && !TextUtils.isEmpty(recorded.getPath())
                    && recorded.getTimestamp() > 0L
                    && !containsPath(videos, recorded.getPath())) {
                videos.add(newRecordVideoInfo(recorded.getPath(), recorded.getTimestamp()));
            }
        }
        String cameraPath = cameraXManager.getCustomOrDefaultPath();
        // The record start time serves as the current file's timestamp here, despite the local
        // name.
        long durationMs = cameraXManager.getRecordStartTimeMs();
        if (!TextUtils.isEmpty(cameraPath) && durationMs > 0L && !containsPath(videos, cameraPath)) {
            videos.add(newRecordVideoInfo(cameraPath, durationMs));
        }
        if (videos.isEmpty() && !TextUtils.isEmpty(segment.sourcePath) && segment.sourceTimestampMs > 0L) {
            videos.add(newRecordVideoInfo(segment.sourcePath, segment.sourceTimestampMs));
        }
        videos = trimVideosBefore(videos, segment.requiredStartMs);
        if (!videos.isEmpty()) {
            segment.sourceTimestampMs = videos.get(0).getTimestamp();
        }
        // The list is final on the segment, so it is replaced in place.
        segment.videos.clear();
        segment.videos.addAll(videos);
    }

    /**
     * Drops files that end before the window, keeping the last file that starts at or before
     * requiredStartMs. For timestamps 1000, 5000 and 9000 with a start of 6000, it keeps 5000 and
     * 9000. Fewer than two files or a start of zero leave the list unchanged.
     */
    @NonNull
    public final ArrayList<RecordVideoInfo> trimVideosBefore(@Nullable ArrayList<RecordVideoInfo> videos, long requiredStartMs) {
        ArrayList<RecordVideoInfo> result = dedupeVideos(videos);
        if (result.size() < 2 || requiredStartMs <= 0L) {
            return result;
        }
        int startIndex = 0;
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).getTimestamp() <= requiredStartMs) {
                startIndex = i;
            } else {
                break;
            }
        }
        return startIndex <= 0 ? result : new ArrayList<>(result.subList(startIndex, result.size()));
    }

    /**
     * Turns the segment's files into timed parts. Missing files are skipped, each duration is read
     * with VideoDurationUtil, and parts are cut at finishedAtVideoMs and sorted by start. This
     * runs through TaskExecutor from collectAndPostSegment.
     */
    @NonNull
    public final ArrayList<SourcePart> collectSourceParts(@NonNull ActiveSegment segment) {
        ArrayList<RecordVideoInfo> videos = dedupeVideos(segment.videos);
        if (videos.isEmpty() && !TextUtils.isEmpty(segment.sourcePath) && segment.sourceTimestampMs > 0L) {
            videos.add(newRecordVideoInfo(segment.sourcePath, segment.sourceTimestampMs));
        }
        ArrayList<SourcePart> parts = new ArrayList<>();
        for (RecordVideoInfo video : videos) {
            if (video == null || TextUtils.isEmpty(video.getPath()) || video.getTimestamp() <= 0L) {
                continue;
            }
            File file = new File(video.getPath());
            if (!file.exists() || !file.isFile()) {
                continue;
            }
            long durationMs = VideoDurationUtil.getVideoDuration(host.getActivity(), video.getPath());
            // A file starting at 25 000 with 8000 ms of video, against an end of 30 000, gives a
            // 5000 ms part. Files starting at or after the end are skipped.
            if (segment.finishedAtVideoMs > 0L) {
                // 片段结束后才开始的录像不参与剪辑。
                if (video.getTimestamp() >= segment.finishedAtVideoMs) {
                    continue;
                }
                durationMs = Math.min(durationMs, segment.finishedAtVideoMs - video.getTimestamp());
            }
            if (durationMs <= 0L) {
                continue;
            }
            parts.add(new SourcePart(video.getPath(), video.getTimestamp(), durationMs));
        }
        Collections.sort(parts, new Comparator<SourcePart>() {
            @Override
            public int compare(SourcePart o1, SourcePart o2) {
                return Long.compare(o1.startMs, o2.startMs);
            }
        });
        return parts;
    }

    /**
     * Smallest positive start time, or 0 when no part has one; planAndCutSegment treats 0 as an
     * invalid timeline.
     */
    public final long minPartStart(@NonNull ArrayList<SourcePart> parts) {
        long min = Long.MAX_VALUE;
        for (SourcePart part : parts) {
            if (part != null && part.startMs > 0L) {
                min = Math.min(min, part.startMs);
            }
        }
        return min == Long.MAX_VALUE ? 0L : min;
    }

    public final long maxPartEnd(@NonNull ArrayList<SourcePart> parts) {
        long max = 0L;
        for (SourcePart part : parts) {
            if (part != null) {
                max = Math.max(max, part.endMs());
            }
        }
        return max;
    }

    /**
     * Posts a retry and returns true while less than 30 s have passed since this segment first
     * waited; otherwise it returns false so the caller reports failure. waitStartElapsed is never
     * reset, so the cap counts across all wait reasons for the segment.
     */
    public final boolean deferClipForWait(@NonNull ActiveSegment segment, @NonNull String reason,
                                          long timelineStartMs, long timelineEndMs) {
        long nowElapsed = SystemClock.elapsedRealtime();
        if (segment.waitStartElapsed <= 0L) {
            segment.waitStartElapsed = nowElapsed;
        }
        long waitedMs = Math.max(0L, nowElapsed - segment.waitStartElapsed);
        if (waitedMs >= MAX_WAIT_MS) {
            return false;
        }
        logSubStage("sub_clip_wait reason=" + reason
                + " waitedMs=" + waitedMs
                + " timelineStart=" + timelineStartMs
                + " timelineEnd=" + timelineEndMs
                + " requiredStart=" + segment.requiredStartMs
                + " requiredEnd=" + segment.requiredEndMs, false);
        handler.postDelayed(() -> onWaitRetry(segment), WAIT_RETRY_DELAY_MS);
        return true;
    }

    /**
     * Validates the collected timeline, waits and retries when files are missing or do not yet
     * cover the required window, then plans clips and starts the sequential cut chain.
     */
    public final void planAndCutSegment(@NonNull ActiveSegment segment, @NonNull ArrayList<SourcePart> parts) {
        if (parts.isEmpty()) {
            if (!deferClipForWait(segment, "no_source_parts", 0L, 0L)) {
                logSubStage("sub_clip_failed reason=no_source_parts source=" + segment.sourcePath, true);
                host.onSubCameraMultiCameraStatus("副机位：录像文件保存失败，未生成片段", false);
            }
            return;
        }
        long timelineStartMs = minPartStart(parts);
        long timelineEndMs = maxPartEnd(parts);
        long timelineDurationMs = timelineEndMs - timelineStartMs;
        if (timelineStartMs <= 0L || timelineDurationMs <= 0L) {
            if (!deferClipForWait(segment, "invalid_timeline", timelineStartMs, timelineEndMs)) {
                host.onSubCameraMultiCameraStatus("副机位：录像文件读取失败，未生成片段", false);
            }
            return;
        }
        // The planner's overlap check compares the file timeline with the required window, with
        // ONE_SECOND_MS as its last argument.
        if (!SubCameraClipPlanner.overlaps(
                timelineStartMs,
                timelineEndMs,
                segment.requiredStartMs,
                segment.requiredEndMs,
                ONE_SECOND_MS)) {
            if (!deferClipForWait(segment, "incomplete_timeline", timelineStartMs, timelineEndMs)) {
                logSubStage("sub_clip_failed reason=incomplete_timeline"
                        + " timelineStart=" + timelineStartMs
                        + " timelineEnd=" + timelineEndMs
                        + " requiredStart=" + segment.requiredStartMs
                        + " requiredEnd=" + segment.requiredEndMs, true);
                host.onSubCameraMultiCameraStatus("副机位：录像片段保存不完整，请重新打点", false);
            }
            return;
        }
        // Offsets are passed as RecordTimeHelper returns them, together with an 8000 ms value, the
        // device id and the label.
        ArrayList<SubCameraClipPlanner.ClipPlan> plans = SubCameraClipPlanner.planClips(
                segment.markersByGroup,
                timelineStartMs,
                timelineDurationMs,
                RecordTimeHelper.getInstance().getTeamTimeOffset(),
                RecordTimeHelper.getInstance().getSavedAmount(),
                8000L,
                getSubCameraId(),
                "副机位");
        if (plans.isEmpty()) {
            logSubStage("sub_clip_failed reason=no_plans markers=" + segment.markersByGroup.size(), true);
            host.onSubCameraMultiCameraStatus("副机位：没有可生成的预剪辑片段", false);
            return;
        }
        host.onSubCameraMultiCameraStatus("副机位：剪辑中 " + plans.size() + " 条", true);
        cutPlansFrom(segment, parts, plans, 0);
    }

    /**
     * Processes plan index after index: each cut or send callback continues with the next index,
     * and null or sourceless plans are skipped. The chain ends silently after the last plan.
     */
    public final void cutPlansFrom(@NonNull ActiveSegment segment,
                                   @NonNull ArrayList<SourcePart> parts,
                                   @NonNull ArrayList<SubCameraClipPlanner.ClipPlan> plans,
                                   int index) {
        if (index >= plans.size()) {
            return;
        }
        SubCameraClipPlanner.ClipPlan plan = plans.get(index);
        if (plan == null) {
            cutPlansFrom(segment, parts, plans, index + 1);
            return;
        }
        // Group names are filled into the plan's bindings before the meta is built from the plan.
        bindMarkers(plan, segment);
        SubCameraPreClipMeta meta = plan.toMeta();
        meta.hostFolderName = segment.hostFolderName;
        meta.subCameraMode = RecordTimeHelper.getSubCameraMode(host.getActivity());
        // Sub-camera mode 0 marks the clip as a replay clip.
        meta.replayClip = meta.subCameraMode == 0L;
        // The output is named after the clip id in the preclip directory; an existing file is
        // deleted first. cutFile and sendFile refer to the same file.
        File cutFile = new File(getPreclipDir(), meta.ensureClipId() + ".mp4");
        if (cutFile.exists()) {
            cutFile.delete();
        }
        File sendFile = cutFile;
        if (sendFile.exists()) {
            sendFile.delete();
        }
        // A plan that overlaps no part by at least one second shows a failure toast, and the chain
        // moves on.
        ArrayList<ClipSource> clipSources = buildClipSources(plan, parts);
        if (clipSources.isEmpty()) {
            Log.w(LOG_TAG, "No source part overlaps sub clip. clipId=" + meta.ensureClipId()
                    + ", start=" + plan.startTimeMs + ", end=" + plan.endTimeMs);
            ToastCompat.INSTANCE.show("副机位片段生成失败");
            cutPlansFrom(segment, parts, plans, index + 1);
            return;
        }
        Log.i(LOG_TAG, "Cut sub camera clip. clipId=" + meta.ensureClipId()
                + ", sourceParts=" + parts.size()
                + ", clipSources=" + clipSources.size()
                + ", start=" + plan.startTimeMs
                + ", end=" + plan.endTimeMs);
        logSubStage("sub_clip_cut_start clipId=" + meta.ensureClipId()
                + " sourceParts=" + parts.size() + " clipSources=" + clipSources.size(), false);
        // Cutting is asynchronous; success sends the file before the next plan, and failure moves
        // straight to the next plan.
        cutClipToFile(clipSources, sendFile, meta.ensureClipId(),
                () -> onClipCutDone(cutFile, sendFile, meta, segment, parts, plans, index),
                () -> onClipCutFailed(segment, parts, plans, index));
    }

    /**
     * Sends the finished clip and advances the chain only after the send completes or fails.
     */
    public final void onClipCutDone(@NonNull File cutFile,
                                    @NonNull File sendFile,
                                    @NonNull SubCameraPreClipMeta meta,
                                    @NonNull ActiveSegment segment,
                                    @NonNull ArrayList<SourcePart> parts,
                                    @NonNull ArrayList<SubCameraClipPlanner.ClipPlan> plans,
                                    int index) {
        onClipCut(cutFile, sendFile, meta, () -> continueCuts(segment, parts, plans, index));
    }

    public final void onClipCut(@NonNull File cutFile,
                                @NonNull File sendFile,
                                @NonNull SubCameraPreClipMeta meta,
                                @NonNull Runnable onDone) {
        host.onSubCameraMultiCameraStatus("副机位：片段剪辑完成，发送中", true);
        sendClipFile(sendFile, meta, onDone);
    }

    /**
     * A cut failure shows a toast and continues with the next plan, so one bad clip does not stop
     * the others.
     */
    public final void onClipCutFailed(@NonNull ActiveSegment segment,
                                      @NonNull ArrayList<SourcePart> parts,
                                      @NonNull ArrayList<SubCameraClipPlanner.ClipPlan> plans,
                                      int index) {
        ToastCompat.INSTANCE.show("副机位片段生成失败");
        cutPlansFrom(segment, parts, plans, index + 1);
    }

    public final void continueCuts(@NonNull ActiveSegment segment,
                                   @NonNull ArrayList<SourcePart> parts,
                                   @NonNull ArrayList<SubCameraClipPlanner.ClipPlan> plans,
                                   int index) {
        cutPlansFrom(segment, parts, plans, index + 1);
    }

    /**
     * Maps a plan onto parts as offsets inside each file, dropping overlaps under one second. For
     * a plan of 10 000–20 000 and a part starting at 8000 lasting 5000, the result runs from 2000
     * to 5000 in that file.
     */
    @NonNull
    public final ArrayList<ClipSource> buildClipSources(@NonNull SubCameraClipPlanner.ClipPlan plan,
                                                        @NonNull ArrayList<SourcePart> parts) {
        ArrayList<ClipSource> result = new ArrayList<>();
        for (SourcePart part : parts) {
            if (part == null) {
                continue;
            }
            long startMs = Math.max(plan.startTimeMs, part.startMs);
            long endMs = Math.min(plan.endTimeMs, part.endMs());
            if (endMs - startMs < ONE_SECOND_MS) {
                continue;
            }
            result.add(new ClipSource(
                    part.path,
                    Math.max(0L, startMs - part.startMs),
                    Math.min(part.durationMs, endMs - part.startMs)));
        }
        return result;
    }

    /**
     * 单段素材直接剪辑到输出文件；多段素材先逐段剪出分块，再合并到输出文件。
     */
    public final void cutClipToFile(@NonNull ArrayList<ClipSource> clipSources,
                                    @NonNull File outputFile,
                                    @NonNull String clipId,
                                    @NonNull Runnable onSuccess,
                                    @NonNull Runnable onFail) {
        // A single source is cut straight into the output; several sources are cut into numbered
        // part files first and then concatenated.
        if (clipSources.size() == 1) {
            cutClip(clipSources.get(0), outputFile, onSuccess, onFail);
            return;
        }
        // Collects part paths in source order for concatClips.
        final ArrayList<String> partPaths = new ArrayList<>();
        cutSourcesSequentially(clipSources, partPaths, 0, clipId,
                () -> concatClips(partPaths, onFail, outputFile, onSuccess),
                onFail);
    }

    /**
     * Cuts sources one at a time, naming each `<clipId>_part_<index>.mp4`. onDone runs once every
     * index has produced a valid part.
     */
    public final void cutSourcesSequentially(@NonNull ArrayList<ClipSource> sources,
                                             @NonNull ArrayList<String> outPaths,
                                             int index,
                                             @NonNull String clipId,
                                             @NonNull Runnable onDone,
                                             @NonNull Runnable onFail) {
        if (index >= sources.size()) {
            onDone.run();
            return;
        }
        ClipSource source = sources.get(index);
        File partFile = new File(getPreclipDir(), clipId + "_part_" + index + ".mp4");
        if (partFile.exists()) {
            partFile.delete();
        }
        cutClip(source, partFile, () -> onPartCut(partFile, outPaths, onFail, sources, index, clipId, onDone),
                () -> onPartCutFailed(outPaths, onFail));
    }

    public final void onPartCut(@NonNull File partFile,
                                @NonNull ArrayList<String> outPaths,
                                @NonNull Runnable onFail,
                                @NonNull ArrayList<ClipSource> sources,
                                int index,
                                @NonNull String clipId,
                                @NonNull Runnable onDone) {
        // An empty or missing part file counts as a failure: parts cut so far are deleted and
        // onFail runs.
        if (!partFile.exists() || partFile.length() <= 0L) {
            Log.e(LOG_TAG, "Cut sub camera split part output invalid. path=" + partFile.getAbsolutePath());
            deleteFiles(outPaths);
            onFail.run();
            return;
        }
        outPaths.add(partFile.getAbsolutePath());
        cutSourcesSequentially(sources, outPaths, index + 1, clipId, onDone, onFail);
    }

    /**
     * Deletes the parts cut so far and reports failure.
     */
    public final void onPartCutFailed(@NonNull ArrayList<String> parts, @NonNull Runnable onFail) {
        deleteFiles(parts);
        onFail.run();
    }

    /**
     * Concatenates the parts into the output. The part files are deleted on completion, cancel or
     * error, and onCancel serves as the failure callback in both of the last two cases; no inputs
     * also counts as failure.
     */
    public final void concatClips(@NonNull ArrayList<String> inputs,
                                  @NonNull Runnable onCancel,
                                  @NonNull File outputFile,
                                  @NonNull Runnable onComplete) {
        if (inputs.isEmpty()) {
            onCancel.run();
            return;
        }
        if (outputFile.exists()) {
            outputFile.delete();
        }
        final ArrayList<String> paths = inputs;
        final Runnable concatFailure = onCancel;
        final File target = outputFile;
        FFBuildUtil.INSTANCE.concatFiles(inputs.toArray(new String[0]), outputFile.getAbsolutePath(), new IFFmpegCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, long pts) {
            }

            @Override
            public void onComplete() {
                deleteFiles(paths);
                onComplete.run();
            }

            @Override
            public void onCancel() {
                Log.w(LOG_TAG, "Concat sub camera split clip cancelled. out=" + target.getAbsolutePath());
                deleteFiles(paths);
                concatFailure.run();
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                Log.e(LOG_TAG, "Concat sub camera split clip failed. code=" + code
                        + ", msg=" + msg + ", out=" + target.getAbsolutePath());
                deleteFiles(paths);
                concatFailure.run();
            }
        });
    }

    /**
     * Deletes each existing file in the list, skipping null lists and empty paths.
     */
    public final void deleteFiles(@Nullable ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Passes start and end as offsets from the beginning of the source file, as built by
     * buildClipSources; errors are logged with every argument before onCancel runs.
     */
    public final void cutClip(@NonNull ClipSource clipSource,
                              @NonNull File outputFile,
                              @NonNull Runnable onComplete,
                              @NonNull Runnable onCancel) {
        FFBuildUtil.INSTANCE.cutSegment(host.getActivity(),
                clipSource.path,
                outputFile.getAbsolutePath(),
                clipSource.startMs,
                clipSource.endMs,
                new CommonCallBack() {
                    @Override
                    public void onComplete() {
                        onComplete.run();
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        Log.e(LOG_TAG, "Cut sub camera clip failed. code=" + code
                                + ", msg=" + msg + ", src=" + clipSource.path
                                + ", start=" + clipSource.startMs + ", end=" + clipSource.endMs
                                + ", dst=" + outputFile.getAbsolutePath());
                        onCancel.run();
                    }
                });
    }

    /**
     * Sends a cut clip to the host with its metadata, reporting throttled progress. onDone runs
     * once, whether the file was missing, the channel was down, the start was rejected, or the
     * send succeeded or failed.
     */
    public final void sendClipFile(@NonNull File clipFile,
                                   @NonNull SubCameraPreClipMeta meta,
                                   @NonNull Runnable onDone) {
        if (!clipFile.exists()) {
            logSubStage("sub_clip_send_failed reason=file_missing path=" + clipFile.getAbsolutePath(), true);
            host.onSubCameraMultiCameraStatus("副机位：发送失败，片段文件不存在", false);
            onDone.run();
            return;
        }
        meta.localVideoPath = clipFile.getAbsolutePath();
        if (!connectionCenter.isConnected()) {
            logSubStage("sub_clip_send_failed reason=data_channel_disconnected clipId=" + meta.ensureClipId(), true);
            host.onSubCameraMultiCameraStatus("副机位：发送失败，数据通道未连接", false);
            onDone.run();
            return;
        }
        String clipId = meta.ensureClipId();
        final String fileKey = clipId + ".mp4";
        logSubStage("sub_clip_send_start clipId=" + clipId
                + " bytes=" + clipFile.length(), false);
        // Guards onDone so that exactly one of success, failure or start rejection completes the
        // send.
        final AtomicBoolean finished = new AtomicBoolean(false);
        final long startElapsed = SystemClock.elapsedRealtime();
        boolean started = connectionCenter.sendFileWithCallback(clipFile, meta.toJson2(), fileKey, new WifiDirectDataChannel.SendCallback() {
            private long lastReportTime;
            private int lastPercent = -1;

            @Override
            public void onProgress(long bytesSent, long totalBytes) {
                // Percent is clamped to 0–100: 3 500 000 of 10 000 000 bytes gives 35. An unknown
                // total counts as 100.
                int percent = totalBytes > 0L
                        ? (int) Math.max(0L, Math.min(100L, bytesSent * 100L / totalBytes))
                        : 100;
                long now = SystemClock.elapsedRealtime();
                // Repeated percentages are skipped, and below 100 % updates come at most every 250
                // ms; progress is posted to the Handler before it reaches the host.
                if (percent == lastPercent || (percent < 100 && now - lastReportTime < 250L)) {
                    return;
                }
                lastPercent = percent;
                lastReportTime = now;
                String speed = formatThroughput(bytesSent, now - startElapsed);
                handler.post(() -> reportProgress(percent, speed));
            }

            @Override
            public void onSuccess(@NonNull String clipIdFile) {
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                handler.post(() -> reportSuccess(clipIdFile, clipFile, meta, onDone));
            }

            @Override
            public void onFailure(@NonNull String clipIdFile, @NonNull Throwable throwable) {
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                handler.post(() -> reportFailure(clipIdFile, meta, throwable, onDone));
            }

            private void reportProgress(int percent, @NonNull String speed) {
                host.onSubCameraMultiCameraStatus("副机位：片段发送中 " + percent + "% " + speed, true);
            }

            private void reportSuccess(@NonNull String clipIdFile, @NonNull File sentFile,
                                       @NonNull SubCameraPreClipMeta sentMeta, @NonNull Runnable doneCallback) {
                Log.i(LOG_TAG, "Sub camera clip sent. file=" + clipIdFile
                        + ", size=" + sentFile.length() + ", clipId=" + sentMeta.ensureClipId());
                logSubStage("sub_clip_send_success clipId=" + sentMeta.ensureClipId()
                        + " bytes=" + sentFile.length(), false);
                host.onSubCameraMultiCameraStatus("副机位：片段已发送到主机位", true);
                doneCallback.run();
            }

            private void reportFailure(@NonNull String clipIdFile, @NonNull SubCameraPreClipMeta metaSnapshot,
                                       @NonNull Throwable throwable, @NonNull Runnable doneCallback) {
                Log.e(LOG_TAG, "Send sub camera clip failed. file=" + clipIdFile
                        + ", clipId=" + metaSnapshot.ensureClipId(), throwable);
                logSubStage("sub_clip_send_failed clipId=" + metaSnapshot.ensureClipId()
                        + " error=" + throwable.getMessage(), true);
                host.onSubCameraMultiCameraStatus("副机位：片段发送失败，请检查连接", false);
                doneCallback.run();
            }
        });
        // If the transport refused to start and no callback has finished the send yet, the refusal
        // is reported here and the chain continues.
        if (!started && finished.compareAndSet(false, true)) {
            logSubStage("sub_clip_send_failed reason=start_rejected clipId=" + clipId, true);
            host.onSubCameraMultiCameraStatus("副机位：发送失败，数据通道未连接", false);
            onDone.run();
        }
    }

    /**
     * Copies each bound group's recorded name into both the group name and the device name of the
     * binding; bindings without a key or a known name are left alone.
     */
    public final void bindMarkers(@NonNull SubCameraClipPlanner.ClipPlan plan, @NonNull ActiveSegment segment) {
        // 用本段记录的组名补全片段元数据里的打点绑定。
        for (SubCameraPreClipMeta.MarkerBinding preClipMark : plan.bindings) {
            if (preClipMark == null || TextUtils.isEmpty(preClipMark.markerGroupKey)) {
                continue;
            }
            String groupName = segment.groupNames.get(preClipMark.markerGroupKey);
            if (TextUtils.isEmpty(groupName)) {
                continue;
            }
            preClipMark.markerGroupName = groupName;
            preClipMark.markerDeviceName = groupName;
        }
    }

    /**
     * Stop, roll and wait-retry all lead to the same dispatch, which re-reads the camera's files
     * each time.
     */
    public final void onStopSegmentDone(@NonNull ActiveSegment segment) {
        dispatchSegmentClip(segment);
    }

    public final void onRollFinished(@NonNull ActiveSegment segment) {
        dispatchSegmentClip(segment);
    }

    public final void onWaitRetry(@NonNull ActiveSegment segment) {
        dispatchSegmentClip(segment);
    }

    /**
     * Refreshes the file list on the Handler, then collects parts through TaskExecutor; nothing
     * happens once the controller is inactive.
     */
    public final void dispatchSegmentClip(@NonNull ActiveSegment segment) {
        if (inactive) {
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null) {
            refreshSegmentVideos(segment, cameraXManager);
        }
        TaskExecutor.execute(() -> collectAndPostSegment(segment));
    }

    public final void collectAndPostSegment(@NonNull ActiveSegment segment) {
        ArrayList<SourcePart> parts = collectSourceParts(segment);
        // The collected parts are posted back to the Handler, so planning and cutting start there.
        handler.post(() -> postSegment(segment, parts));
    }

    /**
     * Checks inactivity again, because stop may have run while the parts were being collected.
     */
    public final void postSegment(@NonNull ActiveSegment segment, @NonNull ArrayList<SourcePart> parts) {
        if (inactive) {
            return;
        }
        planAndCutSegment(segment, parts);
    }

    /**
     * Returns a new sorted list of copies, keeping the first entry per path and skipping null,
     * pathless or untimed entries; a null source gives an empty list.
     */
    @NonNull
    public final ArrayList<RecordVideoInfo> dedupeVideos(@Nullable ArrayList<RecordVideoInfo> source) {
        ArrayList<RecordVideoInfo> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (RecordVideoInfo video : source) {
            if (video == null || TextUtils.isEmpty(video.getPath()) || video.getTimestamp() <= 0L || containsPath(result, video.getPath())) {
                continue;
            }
            result.add(newRecordVideoInfo(video.getPath(), video.getTimestamp()));
        }
        Collections.sort(result, new Comparator<RecordVideoInfo>() {
            @Override
            public int compare(RecordVideoInfo o1, RecordVideoInfo o2) {
                return Long.compare(o1.getTimestamp(), o2.getTimestamp());
            }
        });
        return result;
    }

    public final boolean containsPath(@Nullable ArrayList<RecordVideoInfo> videos, @Nullable String path) {
        if (videos == null || TextUtils.isEmpty(path)) {
            return false;
        }
        for (RecordVideoInfo video : videos) {
            if (video != null && TextUtils.equals(video.getPath(), path)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public final RecordVideoInfo newRecordVideoInfo(@NonNull String path, long timestamp) {
        RecordVideoInfo info = new RecordVideoInfo();
        info.setPath(path);
        info.setTimestamp(timestamp);
        return info;
    }

    /**
     * The preclip folder sits in the activity's cache directory, or in the relative directory "."
     * when there is no activity; it is created on first use.
     */
    @NonNull
    public final File getPreclipDir() {
        Context context = host.getActivity();
        File root = context == null ? new File(".") : context.getCacheDir();
        File dir = new File(root, "sub_camera_preclips");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The id stays stable across runs: a random UUID is stored in preferences on first use and
     * prefixed with "sub_". Without an activity, a fixed fallback id is returned.
     */
    @NonNull
    public final String getSubCameraId() {
        Activity activity = host.getActivity();
        if (activity == null) {
            return "sub_camera";
        }
        String installId = SharePreferenceUtils.getString(activity, "sp_sub_camera_install_id");
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            SharePreferenceUtils.saveString(activity, "sp_sub_camera_install_id", installId);
        }
        return "sub_" + installId;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * Inner class, so its timers call back into this controller; in this code only
     * recordMarkerIntoSegment creates one.
     */
    public final class ActiveSegment {
        public final ArrayList<RecordVideoInfo> videos = new ArrayList<>();
        public final LinkedHashMap<String, ArrayList<RecordBean>> markersByGroup = new LinkedHashMap<>();
        public final LinkedHashMap<String, String> groupNames = new LinkedHashMap<>();
        /**
         * Per-segment runnables, so cancelSegmentTimers removes this segment's callbacks only.
         */
        public final Runnable finishRunnable = this::onFinishTimer;
        public final Runnable countdownRunnable = this::onCountdownTimer;

        private ActiveSegment() {
        }

        public final void onFinishTimer() {
            finishSegment(this);
        }

        public final void onCountdownTimer() {
            refreshStopCountdown(this);
        }

        public String hostFolderName;
        public String sourcePath;
        /**
         * Identifies the recording run; a marker with a different elapsedBase starts a new
         * segment.
         */
        public long sourceElapsedBase;
        /**
         * Required window on the camera's normalized timeline; merges widen it, and requestStop
         * can shorten its end.
         */
        public long requiredStartMs;
        public long requiredEndMs;
        public long sourceTimestampMs;
        public long finishedAtWallMs;
        // finishedAtWallMs on the normalized camera timeline.
        public long finishedAtVideoMs;
        /**
         * elapsedRealtime of the first clip wait, the base of the 30 s cap in deferClipForWait.
         */
        public long waitStartElapsed;
        public long lastMarkerElapsedMs;
        // 停录截止时刻（elapsedRealtime）。
        public long stopDeadlineElapsed;
        /**
         * Once true, the finish and countdown handlers and further merges ignore the segment.
         */
        public boolean finalized;
        /**
         * -1 forces the first countdown text to be shown.
         */
        public long lastCountdownSec = -1L;
    }

    /**
     * One recorded file placed on the normalized timeline; the duration is clamped at zero.
     */
    public static final class SourcePart {
        public final String path;
        public final long startMs;
        public final long durationMs;

        public SourcePart(@NonNull String path, long startMs, long durationMs) {
            this.path = path;
            this.startMs = startMs;
            this.durationMs = Math.max(0L, durationMs);
        }

        public long endMs() {
            return startMs + durationMs;
        }
    }

    /**
     * Offsets within one file, clamped so that 0 ≤ start ≤ end.
     */
    public static final class ClipSource {
        public final String path;
        public final long startMs;
        public final long endMs;

        public ClipSource(@NonNull String path, long startMs, long endMs) {
            this.path = path;
            this.startMs = Math.max(0L, startMs);
            this.endMs = Math.max(this.startMs, endMs);
        }
    }

    /**
     * Cached acknowledgement for one event id, re-sent when the same trigger arrives again.
     */
    public static final class MarkerTriggerResult {
        public final boolean accepted;
        public final String reason;

        public MarkerTriggerResult(boolean accepted, @NonNull String reason) {
            this.accepted = accepted;
            this.reason = reason;
        }
    }
}
