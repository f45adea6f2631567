/*
 * Runs the host side of a Wi-Fi Direct multi-camera link: it starts or reattaches the shared
 * connection center as receiver, and its listener passes each incoming JSON message to
 * handleSubMessage and each received file to handleReceivedVideo. Those handlers update the Host
 * callbacks, the BLE device list and the sub-camera clip store. Markers sent with sendMarker are
 * kept in pendingMarkers and resent on the handler until the sub acks them, the sixth send goes
 * unanswered, or reset clears them. The sub's ready message sets subMode, markerConnected and
 * markerAckSupported, which later decide the status text and whether markers are tracked at all.
 * reset drops the listener and all of this session state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.SecureBasketballModelManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.click.DeviceNameService;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectService;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectServiceListener;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.MultiCameraMessage;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipMeta;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

final class WifiDirectHostController {
    public static final String LOG_TAG = "WifiDirectHostController";
    /**
     * Request code passed to Host.requestWifiP2pPermissions; onRequestPermissionsResult ignores
     * any other code, so the two must match.
     */
    public static final int WIFI_P2P_PERMISSION_REQUEST_CODE = 33001;
    /**
     * A marker eventId seen again within 6 s of its previous sighting is dropped by
     * isDuplicateMarker.
     */
    public static final long DUPLICATE_MARKER_WINDOW_MS = 6_000L;
    /**
     * Cap on recentMarkerTimes; entries beyond 64 are evicted so the map cannot grow without
     * bound.
     */
    public static final int MAX_RECENT_MARKER_KEYS = 64;
    /**
     * Delay between tracked marker sends, and also the polling interval while the link is down.
     */
    public static final long MARKER_RETRY_DELAY_MS = 1_800L;
    /**
     * Sends allowed per tracked marker, counting the first. With the link up throughout, sends
     * happen at 0, 1.8, 3.6, 5.4, 7.2 and 9.0 s, and the marker times out at 10.8 s.
     */
    public static final int MAX_MARKER_ATTEMPTS = 6;

    /**
     * Callbacks the controller needs from its owner. Any getter may return null, and the methods
     * here check the values they use before acting.
     */
    public interface Host {
        @Nullable Activity getActivity();
        @Nullable CameraXManager getCameraXManager();
        @Nullable LinearAdapter getBleAdapter();
        @Nullable JSONObject getLocalScoreboardState();

        void onHostMultiCameraStatus(@NonNull String text, boolean persist);
        void updateBleConnectedUi(boolean connected);
        void onRemoteManualScore(@NonNull String playerKey, int delta);
        void onRemoteBleClick(@NonNull String mac, int clickTimes, long tsMillis);
        void onRemoteMontageMarker(@NonNull String group, @NonNull String name, int clickTimes, long tsMillis);
        void applyRemoteScoreboardState(@Nullable JSONObject state);
        void requestWifiP2pPermissions(@NonNull String[] perms, int requestCode);
        void speakCurrentScoreboardScore();
    }

    /**
     * Runs the permission-granted restart of startHostChannel and every marker retry runnable.
     */
    public final Handler handler;
    public final Host host;
    /**
     * Shared instance rather than one per controller, so startHostChannel may find a link already
     * up. reset detaches only the listener and does not stop the connection.
     */
    public final WifiDirectConnectionCenter connectionCenter = WifiDirectConnectionCenter.INSTANCE;
    /**
     * Maps eventId to the last time it was seen, in first-insertion order; used only by
     * isDuplicateMarker.
     */
    public final LinkedHashMap<String, Long> recentMarkerTimes = new LinkedHashMap<>();

    /**
     * Set while the system permission request is outstanding; cleared by the result or by reset.
     */
    public boolean permissionPending;
    /**
     * 1 means the sub runs cross-field montage mode. Any other value the sub reports is stored as
     * 0, same-field replay.
     */
    public long subMode = 0L;
    /**
     * Whether the sub reported its own clicker as connected; used only for status text and
     * isMarkerConnected.
     */
    public boolean markerConnected;
    /**
     * True only when the sub's ready message advertised markerAckVersion 1 or higher. Without it,
     * sendMarker sends once and tracks nothing.
     */
    public boolean markerAckSupported;
    /**
     * False until the first MULTI_CAMERA_SUB_READY arrives; until then reportLinkStatus shows only
     * a bare connected text.
     */
    public boolean subReady;
    /**
     * Markers awaiting an ack, keyed by eventId. A new marker with an existing id replaces the old
     * entry, and the old entry's posted retry then finds it is no longer current and stops.
     */
    public final java.util.LinkedHashMap<String, PendingMarkerTrigger> pendingMarkers = new LinkedHashMap<>();
    /**
     * One listener instance, so attach and detach on the connection center refer to the same
     * object.
     */
    public final WifiDirectServiceListener serviceListener = new WifiDirectServiceListener() {
        @Override
        public void onStarted() {
            Log.i(LOG_TAG, "Data channel connected");
            // Pending markers survive a drop, so on connect they are resent right away instead of
            // waiting for their next retry.
            logStage("host_data_channel connected pendingMarkers=" + pendingMarkers.size(), false);
            reportLinkStatus();
            retryPendingMarkers();
        }

        @Override
        public void onFinished() {
            Log.i(LOG_TAG, "Data channel disconnected");
            logStage("host_data_channel disconnected pendingMarkers=" + pendingMarkers.size(), true);
            // pendingMarkers is not cleared here, and the markers' retries keep rescheduling until
            // the link returns.
            host.onHostMultiCameraStatus("主机位：副机位数据通道已断开，等待重连", false);
        }

        @Override
        public void onFileReceived(@NonNull File file) {
            handleReceivedVideo(file);
        }

        @Override
        public void onMessage(@NonNull JSONObject payload) {
            handleSubMessage(payload);
        }

        @Override
        public void onStatus(@NonNull String text, boolean persist) {
            // Swaps the transport name for the host-position label, so service messages read as
            // coming from this side.
            host.onHostMultiCameraStatus(text.replace("Wi-Fi Direct", "主机位"), persist);
        }

        @Override
        public void onPermissionsRequired(@NonNull String[] permissions) {
            permissionPending = true;
            host.onHostMultiCameraStatus("主机位：等待 Wi-Fi Direct 权限", false);
            host.requestWifiP2pPermissions(permissions, WIFI_P2P_PERMISSION_REQUEST_CODE);
        }
    };

    public WifiDirectHostController(@NonNull Handler handler, @NonNull Host host) {
        this.handler = handler;
        this.host = host;
    }

    /**
     * Shared log path for link, ack and retry stages. Callers pass warn=true for failures such as
     * a rejected send, a disconnect or an ack timeout.
     */
    public static void logStage(@NonNull String stage, boolean warn) {
        final String text = "stage=multi_camera " + stage;
        if (warn) {
            SecureBasketballModelManager.logWarn(text);
        } else {
            SecureBasketballModelManager.logInfo(text);
        }
    }

    /**
     * Does nothing without an Activity, because the receive directory lives under the Activity's
     * files dir.
     */
    public void startHostChannel() {
        Activity activity = host.getActivity();
        if (activity == null) return;

        // Already hosting: just reattach and resync state.
        if (connectionCenter.isConnected()
                && connectionCenter.getRole() == WifiDirectService.Role.HOST) {
            connectionCenter.attachListener(serviceListener);
            reportLinkStatus();
            retryPendingMarkers();
            syncScoreboard();
            return;
        }

        // Reached when not connected, or when connected in another role. The creating status shows
        // only in the first case, and startReceiver runs either way.
        if (!connectionCenter.isConnected()) {
            host.onHostMultiCameraStatus("主机位：正在创建多机位连接", false);
        }

        // Incoming files land in files/fastshare; handleReceivedVideo then looks for each file's
        // .subclip.json next to it.
        File receiveDir = new File(activity.getFilesDir(), "fastshare");
        connectionCenter.startReceiver(activity, receiveDir, serviceListener);
    }

    /**
     * Skipped when the owner has no scoreboard or the link is down. A send exception is only
     * logged, so callers never see a failure.
     */
    public final void syncScoreboard() {
        JSONObject scoreboard = host.getLocalScoreboardState();
        if (scoreboard == null || !connectionCenter.isConnected()) return;
        try {
            connectionCenter.sendJson(MultiCameraMessage.buildScoreboardSync(scoreboard));
        } catch (Exception e) {
            Log.i(LOG_TAG, "Initial scoreboard sync failed: " + e.getMessage());
        }
    }

    /**
     * Pending retries are unposted before the map is emptied, so the next sub starts from default
     * mode and ack settings with nothing queued.
     */
    public void reset() {
        connectionCenter.detachListener(serviceListener);
        permissionPending = false;
        recentMarkerTimes.clear();
        cancelPendingMarkers();
        subMode = 0L;
        markerConnected = false;
        markerAckSupported = false;
        subReady = false;
    }

    /**
     * Untracked send. The result only says whether the transport accepted the payload, not whether
     * the sub acted on it.
     */
    public boolean sendToSub(@NonNull JSONObject payload) {
        return connectionCenter.sendJson(payload);
    }

    /**
     * Returns the transport result. Retries are set up only when that send succeeded, the sub
     * supports acks and the payload carries an eventId; a failed first send is logged as a warning
     * and never retried.
     */
    public boolean sendMarker(@NonNull JSONObject payload) {
        String eventId = payload.optString("eventId", "");
        boolean sent = connectionCenter.sendJson(payload);
        logStage("host_marker_send eventId=" + eventId
                + " acceptedByTransport=" + sent
                + " ackSupported=" + markerAckSupported
                + " requestClip=" + payload.optBoolean("requestSubCameraClip", true)
                + " group=" + payload.optString("groupKey", "")
                + " clickTimes=" + payload.optInt("clickTimes", 1), !sent);
        // Track the marker until the sub camera acknowledges it.
        if (sent && markerAckSupported && !TextUtils.isEmpty(eventId)) {
            PendingMarkerTrigger pending = new PendingMarkerTrigger(eventId, payload);
            pendingMarkers.put(eventId, pending);
            // retriesOnly=false does not send again: it counts the send just made as attempt 1 and
            // schedules the first retry 1.8 s out.
            sendMarkerAttempt(pending, false);
        }
        return sent;
    }

    /**
     * Returns false for any other request code, leaving that result unhandled here.
     */
    public boolean onRequestPermissionsResult(int requestCode, @Nullable int[] grantResults) {
        if (requestCode != WIFI_P2P_PERMISSION_REQUEST_CODE) {
            return false;
        }
        permissionPending = false;
        // A null or empty result array, as Android delivers when the request is interrupted,
        // counts as denied. Otherwise every entry must be granted.
        boolean allGranted = grantResults != null && grantResults.length > 0;
        if (allGranted) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        if (allGranted) {
            // Posted rather than called, so the channel starts on the handler's thread after this
            // callback returns.
            handler.post(this::startHostChannel);
        } else {
            host.onHostMultiCameraStatus("主机位：缺少 Wi-Fi Direct 权限", false);
        }
        return true;
    }

    /**
     * Publishes a received sub-camera video into a host folder and records it in
     * SubCameraPreClipStore. It returns early, leaving the file in the receive directory, when
     * there is no Activity, the file is gone, or its metadata is missing or unusable.
     */
    public final void handleReceivedVideo(@NonNull File file) {
        Activity activity = host.getActivity();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (activity == null || file == null || !file.exists()) return;

        host.onHostMultiCameraStatus("主机位：收到副机位视频，处理中", true);

        // The metadata sits in a sidecar named after the received file; for example, clip.mp4
        // pairs with clip.mp4.subclip.json.
        File clipMetaFile = new File(file.getAbsolutePath() + ".subclip.json");
        if (!clipMetaFile.exists()) {
            host.onHostMultiCameraStatus("主机位：收到文件但缺少副机位片段信息", false);
            return;
        }

        SubCameraPreClipMeta meta = null;
        try {
            // Exceptions are swallowed, so a read error and malformed JSON both end in the same
            // parse-failure status below.
            meta = SubCameraPreClipMeta.parse(readFileText(clipMetaFile));
        } catch (Exception ignore) {
        }
        if (meta == null) {
            host.onHostMultiCameraStatus("主机位：副机位片段信息解析失败", false);
            return;
        }

        // The folder is chosen in this order: the sub's hostFolderName if it is a plain single
        // segment, then the camera's current folder path, then the parent directory name of the
        // current video, and finally the current time in ms. A folder name is therefore always
        // found.
        String folderName = null;
        if (isPlainName(meta.hostFolderName)) {
            folderName = meta.hostFolderName;
        } else if (cameraXManager != null) {
            folderName = cameraXManager.getFolderPath();
        }
        if (TextUtils.isEmpty(folderName)) {
            folderName = extractFolderName(cameraXManager == null ? null : cameraXManager.getVideoPath());
        }
        if (TextUtils.isEmpty(folderName)) {
            folderName = String.valueOf(System.currentTimeMillis());
        }

        // The returned id names the published file (abc123 gives abc123.mp4), so it is held to the
        // same plain-name check as the folder.
        String clipId = meta.ensureClipId();
        if (!isPlainName(clipId)) {
            host.onHostMultiCameraStatus("主机位：副机位片段信息解析失败", false);
            return;
        }
        AbCameraMediaRepository.PublishedMedia published =
                AbCameraMediaRepository.publishVideo(activity, file, folderName, clipId + ".mp4");
        // When publishing yields no path, the metadata points at the received file itself.
        File targetFile = published == null || TextUtils.isEmpty(published.path)
                ? file
                : new File(published.path);
        meta.localVideoPath = targetFile.getAbsolutePath();
        // Duration is read from the final local file rather than taken from the sub's metadata.
        meta.localFileDurationMs = VideoDurationUtil.getDurationMillis(meta.localVideoPath);
        meta.hostFolderName = folderName;
        meta.receivedAtMs = System.currentTimeMillis();

        // The clip is stored and broadcast before the sidecar is deleted. The sidecar is removed
        // even when publishing fell back to the received file.
        SubCameraPreClipStore.upsertClip(activity, folderName, meta);
        SubCameraPreClipStore.broadcastSaved(activity, folderName, meta);
        clipMetaFile.delete();

        Log.i(LOG_TAG, "Sub camera preclip saved. clipId=" + clipId + ", folder=" + folderName
                + ", path=" + meta.localVideoPath + ", size=" + targetFile.length());
        host.onHostMultiCameraStatus("主机位：副机位片段已保存", true);
    }

    /**
     * Dispatches on the message's source field. Unknown types fall through and are ignored, and
     * nothing is done without an Activity.
     */
    public final void handleSubMessage(@NonNull JSONObject msg) {
        Activity activity = host.getActivity();
        LinearAdapter bleAdapter = host.getBleAdapter();
        if (msg == null || activity == null) return;

        String type = msg.optString("source", "");
        if ("MULTI_CAMERA_MARKER_TRIGGER_ACK".equals(type)) {
            handleMarkerAck(msg);
            return;
        }

        if ("SUB_CAMERA_PRECLIP".equals(type)) {
            handleSubPreClip(activity, msg);
            return;
        }

        if ("MULTI_CAMERA_SUB_READY".equals(type)) {
            long requestedMode = msg.optLong("subMode", 0L);
            // Any mode other than exactly 1, including a missing field, is treated as same-field
            // replay.
            subMode = requestedMode == 1L ? 1L : 0L;
            markerConnected = msg.optBoolean("markerConnected", false);
            // Ack tracking needs version 1 or higher; older subs only get single, untracked marker
            // sends.
            markerAckSupported = msg.optInt("markerAckVersion", 0) >= 1;
            subReady = true;
            Log.i(LOG_TAG, "Sub camera ready: " + msg.optString("cameraName", "")
                    + ", mode=" + requestedMode + ", markerAck=" + markerAckSupported);
            logStage("host_sub_ready mode=" + requestedMode + " markerConnected=" + markerConnected
                    + " markerAck=" + markerAckSupported, false);
            // Once the sub is ready, the status line is rebuilt with mode and clicker state, and
            // the scoreboard is pushed.
            reportLinkStatus();
            syncScoreboard();
            return;
        }

        if ("MULTI_CAMERA_SCOREBOARD_SYNC".equals(type)) {
            host.applyRemoteScoreboardState(msg.optJSONObject("scoreboard"));
            return;
        }

        if ("MULTI_CAMERA_SUB_MARKER".equals(type)) {
            handleSubMarker(activity, bleAdapter, msg);
            return;
        }

        boolean isBleStat = "BLE_STAT".equals(type);
        boolean isBleDeviceInfo = "BLE_DEVICE_INFO".equals(type);
        boolean isManualStat = "MANUAL_STAT".equals(type);
        // Only BLE_STAT, BLE_DEVICE_INFO and MANUAL_STAT get past here. The first two must also
        // carry a non-empty mac; MANUAL_STAT need not.
        if (!isBleStat && !isBleDeviceInfo && !isManualStat) return;

        String mac = msg.optString("mac", "");
        if (!isManualStat && TextUtils.isEmpty(mac)) return;

        CameraXManager cameraXManager = host.getCameraXManager();
        if (isManualStat) {
            // Manual stats count only while getRecordingState() returns 2. At any other state the
            // whole message, score included, is dropped.
            if (cameraXManager == null || cameraXManager.getRecordingState() != 2) {
                return;
            }
            JSONObject scoreDelta = msg.optJSONObject("scoreDelta");
            if (scoreDelta != null) {
                int delta = scoreDelta.optInt("value", 0);
                // teamId is mapped to p1 or p2; an unknown team or a zero value changes nothing.
                String playerKey = mapTeamToPlayer(scoreDelta.optString("teamId", ""));
                if (!TextUtils.isEmpty(playerKey) && delta != 0) {
                    host.onRemoteManualScore(playerKey, delta);
                }
            }
            JSONObject player = msg.optJSONObject("player");
            String playerName = player == null ? "" : player.optString("name", "");
            String action = msg.optString("action", "");
            if (!TextUtils.isEmpty(playerName) && !TextUtils.isEmpty(action)) {
                // Player events are stored only with a positive elapsedBase, under the current
                // video's folder name, which may be null.
                String folderName = extractFolderName(cameraXManager.getVideoPath());
                long elapsedBase = cameraXManager.elapsedBase;
                if (elapsedBase > 0L) {
                    SessionManualPlayerStatsStore.getInstance().recordEvent(
                            elapsedBase, folderName, playerName, action);
                }
            }
            return;
        }

        // BLE messages need the device list; without it they are dropped entirely, clicks
        // included.
        if (bleAdapter == null) return;

        int clickTimes = msg.optInt("clickTimes", 1);
        String name = msg.optString("name", "");
        // The display name prefers the locally stored name for this mac, then the name sent by the
        // sub, then a generic clicker label.
        DeviceNameService service = new DeviceNameService(activity);
        String displayName = service.getDeviceName(mac);
        if (TextUtils.isEmpty(displayName)) displayName = name;
        if (TextUtils.isEmpty(displayName)) displayName = "打点器";

        // The sub's name is cached under ble_name_<mac> only the first time; an existing cached
        // name is never overwritten here.
        String cached = (String) SPUtils.get(activity, "ble_name_" + mac, "");
        if (TextUtils.isEmpty(cached) && !TextUtils.isEmpty(name)) {
            SPUtils.put(activity, "ble_name_" + mac, name);
        }

        // Each mac is added once, and the connected UI is refreshed only on that first add.
        if (!bleAdapter.list.containsKey(mac)) {
            bleAdapter.addDevice(mac, displayName);
            host.updateBleConnectedUi(true);
        }

        // BLE_DEVICE_INFO only registers the device; BLE_STAT also fires a click while the
        // recording state is 2. clickTimes is clamped to 1..4 (7 gives 4, 0 gives 1), and the
        // timestamp comes from the host clock, not the sub's.
        if (isBleStat && cameraXManager != null && cameraXManager.getRecordingState() == 2) {
            int safeClick = Math.max(1, Math.min(clickTimes, 4));
            long ts = System.currentTimeMillis();
            host.onRemoteBleClick(mac, safeClick, ts);
        }
    }

    /**
     * Removing the entry and its callback ends the retry loop. Acks for unknown, timed-out or
     * already acknowledged ids do nothing, and the status text uses the clip flag saved with the
     * marker.
     */
    public final void handleMarkerAck(@NonNull JSONObject msg) {
        String eventId = msg.optString("eventId", "");
        PendingMarkerTrigger pending = pendingMarkers.remove(eventId);
        if (pending == null) {
            return;
        }
        handler.removeCallbacks(pending.retryRunnable);
        boolean accepted = msg.optBoolean("accepted", false);
        String reason = msg.optString("reason", "");
        logStage("host_marker_ack eventId=" + eventId
                + " accepted=" + accepted
                + " reason=" + reason
                + " attempts=" + pending.attempts, !accepted);
        if (accepted) {
            host.onHostMultiCameraStatus(pending.requestSubCameraClip
                    ? "主机位：副机位已收到打点，正在生成片段"
                    : "主机位：副机位已确认比分同步", true);
        } else {
            // A rejection shows the sub's reason in brackets when one is given.
            host.onHostMultiCameraStatus("主机位：副机位未处理打点"
                    + (TextUtils.isEmpty(reason) ? "" : "（" + reason + "）"), false);
        }
    }

    /**
     * Applies a marker raised on the sub only while the host is recording; repeats of the same
     * eventId within 6 s are dropped.
     */
    public final void handleSubMarker(@NonNull Activity activity,
                                      @Nullable LinearAdapter bleAdapter,
                                      @NonNull JSONObject msg) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null || !cameraXManager.isRecordingActive()) {
            host.onHostMultiCameraStatus("主机位：收到副机位打点，但当前未录像", false);
            return;
        }

        String eventId = msg.optString("eventId", "");
        if (isDuplicateMarker(eventId)) {
            Log.i(LOG_TAG, "Ignore duplicate sub camera marker. eventId=" + eventId);
            return;
        }

        String cameraId = msg.optString("cameraId", "sub");
        String groupKey = msg.optString("groupKey", "");
        // Without a groupKey, one is derived from cameraId, so markers from one sub camera share a
        // key; the default cameraId sub gives sub_marker_1be40.
        if (TextUtils.isEmpty(groupKey)) {
            groupKey = "sub_marker_" + Integer.toHexString(cameraId.hashCode());
        }
        String groupName = msg.optString("groupName", "");
        if (TextUtils.isEmpty(groupName)) {
            groupName = "副机位打点";
        }
        // clickTimes is clamped to 1..4 as for BLE clicks, and the time comes from the host clock.
        int clickTimes = Math.max(1, Math.min(msg.optInt("clickTimes", 1), 4));
        long tsMs = System.currentTimeMillis();

        long subModeMarker = msg.optLong("subMode", 0L);
        // In cross-field mode, the sub's scoreboard, when sent, replaces the local one and is
        // announced, and the marker becomes a montage entry. No BLE device is registered in this
        // mode.
        if (subModeMarker == 1L) {
            JSONObject scoreboard = msg.optJSONObject("scoreboard");
            if (scoreboard != null) {
                host.applyRemoteScoreboardState(scoreboard);
                host.speakCurrentScoreboardScore();
            }
            String montageId = MultiCameraMessage.buildMontageId(cameraId, groupKey);
            String name = "副机位·" + groupName;
            host.onHostMultiCameraStatus("主机位：已确认副机位串烧打点，等待副机位片段", true);
            host.onRemoteMontageMarker(montageId, name, clickTimes, tsMs);
            return;
        }

        // Same-field markers act as a virtual clicker keyed by groupKey. Unlike BLE stats, the
        // stored name is overwritten on every marker.
        SPUtils.put(activity, "ble_name_" + groupKey, groupName);
        if (bleAdapter != null && !bleAdapter.list.containsKey(groupKey)) {
            bleAdapter.addDevice(groupKey, groupName);
            host.updateBleConnectedUi(true);
        }
        host.onHostMultiCameraStatus("主机位：收到副机位同场打点，已记录并通知副机位剪辑", true);
        host.onRemoteBleClick(groupKey, clickTimes, tsMs);
    }

    /**
     * Handles clip metadata that arrives as a message rather than as a sidecar file. The clip is
     * stored only when localVideoPath points at an existing file on this device; otherwise only a
     * waiting status is shown.
     */
    public final void handleSubPreClip(@NonNull Activity activity, @NonNull JSONObject msg) {
        SubCameraPreClipMeta meta = SubCameraPreClipMeta.parse(msg.toString());
        if (meta == null) return;
        if (!TextUtils.isEmpty(meta.localVideoPath) && new File(meta.localVideoPath).exists()) {
            CameraXManager cameraXManager = host.getCameraXManager();
            // A non-plain folder name is first replaced with the camera's folder path. The next
            // test falls back to the current video's parent directory when the name is empty, or
            // when it is still not plain and differs from the camera's folder path. With no name
            // at all, the clip is not stored.
            if (!isPlainName(meta.hostFolderName) && cameraXManager != null) {
                meta.hostFolderName = cameraXManager.getFolderPath();
            }
            if (TextUtils.isEmpty(meta.hostFolderName) || !isPlainName(meta.hostFolderName)
                    && (cameraXManager == null || !meta.hostFolderName.equals(cameraXManager.getFolderPath()))) {
                meta.hostFolderName = extractFolderName(cameraXManager == null ? null : cameraXManager.getVideoPath());
            }
            if (!TextUtils.isEmpty(meta.hostFolderName)) {
                SubCameraPreClipStore.upsertClip(activity, meta.hostFolderName, meta);
                SubCameraPreClipStore.broadcastSaved(activity, meta.hostFolderName, meta);
            }
            return;
        }
        host.onHostMultiCameraStatus("主机位：收到副机位片段信息，等待视频文件", true);
    }

    // Records the event id and reports whether it was already seen within the duplicate window.
    public final boolean isDuplicateMarker(@Nullable String eventId) {
        // Empty ids are neither recorded nor treated as duplicates.
        if (TextUtils.isEmpty(eventId)) return false;
        long now = System.currentTimeMillis();
        Long last = recentMarkerTimes.get(eventId);
        // The time is refreshed on every sighting. An id repeating every 5 s therefore stays a
        // duplicate indefinitely, while a gap over 6 s counts as new.
        recentMarkerTimes.put(eventId, now);
        // LinkedHashMap keeps first-insertion order, and re-putting a key does not move it.
        // Eviction therefore drops the id first seen earliest, even if it was just seen again.
        while (recentMarkerTimes.size() > MAX_RECENT_MARKER_KEYS) {
            String first = recentMarkerTimes.keySet().iterator().next();
            recentMarkerTimes.remove(first);
        }
        return last != null && now - last <= DUPLICATE_MARKER_WINDOW_MS;
    }

    /**
     * Before the ready message, only a bare connected status is shown. Afterwards the status adds
     * the mode (cross-field montage or same-field replay) and whether the sub has a clicker
     * connected.
     */
    public final void reportLinkStatus() {
        if (!subReady) {
            host.onHostMultiCameraStatus("主机位：副机位数据通道已连接", true);
            return;
        }
        String mode = subMode == 1L ? "异场串烧" : "同场回放";
        String marker = markerConnected ? "，已连接打点器" : "，未连接打点器";
        host.onHostMultiCameraStatus("主机位：副机位已接入数据通道（" + mode + marker + "）", true);
    }

    public boolean isConnected() {
        return connectionCenter.isConnected();
    }

    /**
     * True only when the sub reported subMode 1.
     */
    public boolean isCrossFieldMode() {
        return subMode == 1L;
    }

    public boolean isMarkerConnected() {
        return markerConnected;
    }

    @NonNull
    public final String mapTeamToPlayer(@Nullable String teamId) {
        if ("TEAM_HOME".equals(teamId) || "p1".equals(teamId)) {
            return "p1";
        } else if ("TEAM_AWAY".equals(teamId) || "p2".equals(teamId)) {
            return "p2";
        }
        return "";
    }

    @Nullable
    public final String extractFolderName(@Nullable String videoPath) {
        if (TextUtils.isEmpty(videoPath)) return null;
        try {
            File parent = new File(videoPath).getParentFile();
            return parent == null ? null : parent.getName();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Accepts only a single non-empty path segment with no / or \ that is not . or .., so the
     * value names one entry directly inside its parent directory.
     */
    private static boolean isPlainName(@Nullable String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0;
    }

    @NonNull
    public final String readFileText(@NonNull File file) throws IOException {
        // Reads the whole file into memory and decodes it as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Unposts every queued retry and then empties the map; called by reset.
     */
    public final void cancelPendingMarkers() {
        for (PendingMarkerTrigger pending : pendingMarkers.values()) {
            handler.removeCallbacks(pending.retryRunnable);
        }
        pendingMarkers.clear();
    }

    /**
     * Resends every pending marker now, counting each send as an attempt, and restarts its 1.8 s
     * timer. Used when the link comes up or is reattached.
     */
    public final void retryPendingMarkers() {
        List<PendingMarkerTrigger> items = new ArrayList<>(pendingMarkers.values());
        for (PendingMarkerTrigger pending : items) {
            sendMarkerAttempt(pending, true);
        }
    }

    // While disconnected the retry is only rescheduled; attempts count only real sends.
    public final void sendMarkerAttempt(@NonNull PendingMarkerTrigger pending, boolean retriesOnly) {
        // A trigger that was replaced or removed from the map is stale and does nothing.
        if (pendingMarkers.get(pending.eventId) != pending) return;
        // While disconnected, only the timer is restarted, so markers wait with no limit until the
        // link returns or reset runs.
        if (!connectionCenter.isConnected()) {
            handler.removeCallbacks(pending.retryRunnable);
            handler.postDelayed(pending.retryRunnable, MARKER_RETRY_DELAY_MS);
            return;
        }
        // Only sendMarker passes false, because it has just sent this payload itself.
        if (retriesOnly) {
            connectionCenter.sendJson(pending.payload);
        }
        pending.attempts++;
        logStage("host_marker_attempt eventId=" + pending.eventId
                + " attempt=" + pending.attempts
                + " retry=" + retriesOnly, false);
        // Removing first keeps at most one retry posted per trigger.
        handler.removeCallbacks(pending.retryRunnable);
        handler.postDelayed(pending.retryRunnable, MARKER_RETRY_DELAY_MS);
    }

    /**
     * Fires 1.8 s after each attempt. Once six attempts have been made, it drops the marker and
     * shows an unconfirmed status; otherwise it sends again.
     */
    public final void handleMarkerRetry(@NonNull PendingMarkerTrigger pending) {
        if (pendingMarkers.get(pending.eventId) != pending) {
            return;
        }
        if (pending.attempts >= MAX_MARKER_ATTEMPTS) {
            pendingMarkers.remove(pending.eventId);
            logStage("host_marker_ack_timeout eventId=" + pending.eventId
                    + " attempts=" + pending.attempts, true);
            host.onHostMultiCameraStatus("主机位：副机位未确认打点，请检查连接", false);
            return;
        }
        sendMarkerAttempt(pending, true);
    }

    /**
     * Inner class, so its runnable can reach the controller's handleMarkerRetry. Each trigger
     * keeps one Runnable in a field, so handler.removeCallbacks can find and cancel exactly that
     * trigger's retry.
     */
    public final class PendingMarkerTrigger {
        public final String eventId;
        public final JSONObject payload;
        /**
         * Read once from the payload, defaulting to true; it selects the status text shown on an
         * accepted ack.
         */
        public final boolean requestSubCameraClip;
        public final Runnable retryRunnable = () -> onRetryDue();
        /**
         * Counts sends made while connected, including the first one from sendMarker.
         */
        public int attempts;

        public PendingMarkerTrigger(@NonNull String eventId, @NonNull JSONObject payload) {
            this.eventId = eventId;
            this.payload = payload;
            this.requestSubCameraClip = payload.optBoolean("requestSubCameraClip", true);
        }

        public final void onRetryDue() {
            handleMarkerRetry(this);
        }
    }
}
