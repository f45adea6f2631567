/*
 * Runs voice command recognition while a video records or previews. It gates everything on a
 * stored preference and keeps a local keyword recognizer in an OfflineSpeechHighlightManager. It
 * also holds a server-side quota session that must exist before live recognition stays on.
 * startRecognition starts local keyword spotting and asks for quota on an io thread;
 * onQuotaSessionReady then starts the manager's cloud client and a 60-second heartbeat, and
 * finishSession reports the seconds used. Each detected highlight is dispatched to the Host by its
 * match type, and final transcripts that are not commands are stored with per-player stats off the
 * main thread. An AudioDeviceCallback pauses recognition when a recording input is plugged or
 * unplugged during recording and restarts it after the route settles.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.voice.VoiceQuotaSessionResponseBean;
import com.ellevan.abcplus.data.beans.voice.VoiceQuotaSummaryBean;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsKeywordConfig;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballStatsExtractor;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.VoiceTranscriptRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The flags startRequested, localRunning and routeChangePending are shared by the start, stop,
 * quota, audio-route and recognizer callbacks. Together they decide isRunning and whether a start
 * is allowed.
 */
final class VoiceRecognitionController {
    private static final String LOG_TAG = "LocalKwsTrace";
    /**
     * fetchQuotaSession throws when the server reports fewer available seconds than this. For
     * example, 59 fails and 60 passes.
     */
    private static final int MIN_QUOTA_SECONDS = 60;
    /**
     * Caps requested_seconds: with 9000 seconds available the request asks for 7200, and with 300
     * available it asks for 300.
     */
    private static final int MAX_REQUEST_SECONDS = 7200;
    private static final long QUOTA_POLL_INTERVAL_MS = 2500L;
    /**
     * heartbeatTask reposts itself at this period only while localRunning is true and a quota
     * session id is set.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 60_000L;
    /**
     * Delay between a route-change suspend and resumeAudioRouteIfNeeded. Each further change
     * removes the pending task and starts the wait again.
     */
    private static final long ROUTE_SETTLE_MS = 4_000L;
    /**
     * Written as the first field of every config signature, so a different value yields a
     * different signature for the same keyword config.
     */
    private static final int BUILD_RULE_VERSION = 26;

    /**
     * Screen-side callbacks the controller reads state from and hands recognized commands to. A
     * null context makes most controller paths return early.
     */
    public interface Host {
        @Nullable
        Context getContext();

        @Nullable
        CameraXManager getCameraXManager();

        boolean isLifeRecordScene();

        boolean shouldHandleVoiceTeamScore();

        boolean shouldHandleFullCourtVoiceTeamMarker();

        boolean shouldHandleVoiceShotResult();

        boolean hasConnectedBleDevices();

        boolean shouldProtectRecordingFromRealtimeAsr();

        void handleVoiceTeamScore(@NonNull String teamName, int delta, long timestampMs);

        void handleVoiceTeamMarker(@NonNull String teamName, long timestampMs);

        void handleVoicePlayerStat(String playerName, String statName, long timestampMs);

        void handleVoiceShotResult(boolean made, long timestampMs);

        void onVoiceRecognitionStatusChanged(boolean visible, @NonNull String status);

        void speakCurrentTime();

        void speakCurrentScoreboardScore();

        void handleVoiceScoreUndo();

        void handleVoiceRallyEnd(long timestampMs);

        void handleVoiceServeStart(long timestampMs);

        void playVoiceAdAsset(@NonNull String assetFileName);

        void handleVoiceHighlight(@NonNull String label, long timestampMs, @Nullable String detail);

        void handlePlayerSeparateHighlight(@NonNull String playerName, @NonNull String label, long timestampMs);

        void handleLifeSpeechEndpoint(long timestampMs);
    }

    private final Host host;
    /**
     * Runs the route-resume and heartbeat tasks and receives audio-device callbacks on the main
     * looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys from describeAudioDevice for the recording inputs currently present. It is always
     * accessed under a lock on the set itself. A callback only counts as a change when add or
     * remove actually alters the set.
     */
    private final Set<String> externalInputKeys = new HashSet<>();
    /**
     * Held as a single instance so removeCallbacks can cancel a resume that is already posted.
     */
    private final Runnable routeResumeTask = this::resumeAudioRouteIfNeeded;
    /**
     * Created lazily by ensureHighlightManager and set back to null by release, so a later call
     * builds a fresh manager.
     */
    private OfflineSpeechHighlightManager highlightManager;
    @Nullable
    private Subscription quotaSubscription;
    @Nullable
    private Subscription heartbeatSubscription;
    @Nullable
    private Subscription finishSubscription;
    @Nullable
    private AudioManager audioManager;
    @Nullable
    private AudioDeviceCallback audioDeviceCallback;
    /**
     * True from startRecognition until stopRecognition, a route suspend, a quota error or a failed
     * local start clears it.
     */
    private boolean startRequested;
    private boolean localRunning;
    /**
     * Set while the quota request is in flight and cleared when it completes, fails, or
     * recognition stops or is suspended.
     */
    private boolean quotaStarting;
    /**
     * Limits notifyRealtimeAsrSkipped to one toast. startLocalKws and stopRecognition clear it
     * again.
     */
    private boolean realtimeAsrSkipNotified;
    /**
     * Set by the first recognizer-state callback. After that, only unavailable states raise a
     * toast.
     */
    private boolean errorNotified;
    /**
     * True between a route-change suspend and the delayed resume. While set, startRecognition does
     * nothing.
     */
    private boolean routeChangePending;
    /**
     * Server quota session id, where 0 means none. finishSession zeroes it before the network call
     * so a session is reported finished at most once.
     */
    private long sessionId;
    /**
     * elapsedRealtime when the quota session went live, where 0 means not timing.
     * getElapsedSeconds turns 0 into 0 used seconds.
     */
    private long sessionStartElapsedMs;
    private long pendingUsedSeconds;
    @Nullable
    private String lastConfigSignature;

    public VoiceRecognitionController(@NonNull Host host) {
        this.host = host;
        // Builds the manager eagerly only if the host already has a context; otherwise a later
        // call to ensureHighlightManager creates it.
        ensureHighlightManager();
    }

    /**
     * Team score phrases (主加二) and bare team markers both follow the host's team scoring.
     * Player scoring is always turned off here, whatever the host settings say.
     */
    public void applyScoreConfig() {
        // Nothing is applied before a manager exists; startLocalKws and applyKeywordConfig call
        // this again after creating one.
        if (highlightManager == null) return;
        boolean teamScoreEnabled = host.shouldHandleVoiceTeamScore();
        highlightManager.setTeamEnabled(teamScoreEnabled);
        highlightManager.setScoreEnabled(teamScoreEnabled);
        highlightManager.setPlayerScoreEnabled(false);
        // Shot phrases are matched by the manager only when the host wants shot results.
        highlightManager.setShotEnabled(host.shouldHandleVoiceShotResult());
    }

    /**
     * When the host does not take shot results, the matched text is checked against the user's
     * marker keyword groups. A hit becomes a highlight labelled with that group's first keyword;
     * otherwise the match is dropped without feedback.
     */
    private void handleShotResult(boolean made,
                                  @NonNull OfflineSpeechHighlightManager.HighlightMatch match,
                                  long timestampMs) {
        if (!host.shouldHandleVoiceShotResult()) {
            String marker = matchTeamMarker(match.text);
            if (!TextUtils.isEmpty(marker)) {
                showToast(marker);
                host.handleVoiceHighlight(match.text, timestampMs, marker);
            }
            return;
        }
        host.handleVoiceShotResult(made, timestampMs);
    }

    /**
     * Returns false, so the skip branch in onQuotaSessionReady is not taken.
     */
    private boolean shouldSkipRealtimeAsr() {
        return false;
    }

    /**
     * Toasts once per start; the flag is cleared by startLocalKws and stopRecognition.
     */
    private void notifyRealtimeAsrSkipped() {
        if (realtimeAsrSkipNotified) return;
        realtimeAsrSkipNotified = true;
        ToastCompat.INSTANCE.show("已优先保证原视频流畅，本次篮球检测录像不启动实时语音识别");
    }

    @NonNull
    private LocalKwsKeywordConfig buildKeywordConfig() {
        Context context = host.getContext();
        if (context == null) {
            return LocalKwsKeywordConfig.fromContext(AppApplication.getAppInstance());
        }
        return LocalKwsKeywordConfig.fromContext(context);
    }

    private void onPlayerSeparateHighlight(@NonNull String playerName,
                                           @NonNull String text,
                                           long timestampMs) {
    }

    /**
     * When this is false, onHighlightDetected only shows a toast and forwards nothing to the host,
     * except ad audio.
     */
    private boolean shouldKeepMarkerSession() {
        CameraXManager cameraXManager = host.getCameraXManager();
        return cameraXManager != null && cameraXManager.canAddMarker();
    }

    /**
     * Returns 0 for an empty, blank-padded-but-non-numeric or unparsable value. Values below
     * 100,000,000,000 are taken as seconds: "12345" becomes 12345000, while a 13-digit value is
     * returned unchanged.
     */
    private long parseTimestampMs(@Nullable String sessionStartMsExtra) {
        if (TextUtils.isEmpty(sessionStartMsExtra)) return 0L;
        try {
            long value = Long.parseLong(sessionStartMsExtra.trim());
            // 秒级时间戳换算为毫秒
            return value < 100_000_000_000L ? value * 1000L : value;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Returns the name of the directory that holds the file, for example "b" for "/a/b/c.mp4". It
     * returns null for an empty path, for a path with no parent, or if File throws.
     */
    @Nullable
    private String getParentFolderName(@Nullable String videoPath) {
        if (TextUtils.isEmpty(videoPath)) return null;
        try {
            File parent = new File(videoPath).getParentFile();
            return parent != null ? parent.getName() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Tries the explicit value first, then the record directory name that RecordCommonUtil derives
     * from the path, then the camera's recordStartMs. It returns 0 when none of them gives a
     * positive time.
     */
    private long resolveRecordStartMs(@Nullable String explicitStartMs,
                                      @Nullable String videoPath) {
        long parsed = parseTimestampMs(explicitStartMs);
        if (parsed > 0L) return parsed;
        if (!TextUtils.isEmpty(videoPath)) {
            parsed = parseTimestampMs(RecordCommonUtil.getRecordDirName(videoPath));
            if (parsed > 0L) return parsed;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        return cameraXManager != null ? cameraXManager.recordStartMs : 0L;
    }

    /**
     * Removes all whitespace, including inner spaces, then keeps at most 24 characters plus an
     * ellipsis. A 30-character input gives 24 characters followed by "…", and exactly 24
     * characters are returned as they are.
     */
    @NonNull
    private String truncateText(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String compact = text.trim().replaceAll("\\s+", "");
        return compact.length() > 24 ? compact.substring(0, 24) + "…" : compact;
    }

    /**
     * Builds a short label for a match. For TEAM_SCORE with detail "p2" and delta -2 it gives the
     * away label followed by "-2". A delta of 0 gives "+1", because the sign test uses >= 0 and
     * the magnitude is at least 1. Any TEAM_MARKER detail other than "p1" is labelled as the away
     * team.
     */
    @NonNull
    private String describeMatch(@NonNull OfflineSpeechHighlightManager.HighlightMatch match) {
        switch (match.type) {
            case TEAM_MARKER:
                return TextUtils.equals(match.detail, "p1") ? "主队打点" : "客队打点";
            case TEAM_SCORE: {
                String team = TextUtils.equals(match.detail, "p1") ? "主队"
                        : TextUtils.equals(match.detail, "p2") ? "客队" : "队伍";
                return team + (match.delta >= 0 ? "+" : "-") + Math.max(1, Math.abs(match.delta));
            }
            case SHOT_MADE:
                return "投中";
            case SHOT_MISSED:
                return "投丢";
            case SCORE_UNDO:
                return "撤回";
            case SCORE_QUERY:
                return "查询比分";
            case TIME_QUERY:
                return "报时";
            case AD_AUDIO:
                return TextUtils.isEmpty(match.detail) ? "广告语音" : "广告语音：" + match.detail;
            case KEYWORD:
                return TextUtils.isEmpty(match.detail) ? "语音打点" : "打点：" + match.detail;
            default:
                return "";
        }
    }

    /**
     * Runs on the TaskExecutor thread started by saveTranscript, which passes the raw text as
     * summary and the normalized text as fullTranscript. It needs a positive start time, a
     * non-empty transcript and at least one saved player. Stats are read from summary unless it is
     * empty.
     */
    private void saveSessionPlayerStats(long recordStartMs,
                                        @Nullable String folderName,
                                        long timestampMs,
                                        @NonNull String summary,
                                        @NonNull String fullTranscript) {
        Context context = host.getContext();
        if (context == null) return;
        if (recordStartMs <= 0L || TextUtils.isEmpty(fullTranscript)) return;
        List<PlayerManager.Player> players = PlayerManager.loadPlayers(context);
        if (players == null || players.isEmpty()) return;
        List<BasketballPlayerStats> stats = BasketballStatsExtractor.extractStatsFromText(
                TextUtils.isEmpty(summary) ? fullTranscript : summary, players);
        // The uid is derived from the start time, timestamp and transcript, so saving the same
        // transcript at the same moment targets the same uid.
        String uuid = VoiceTranscriptRepository.buildTranscriptUid(recordStartMs, timestampMs, fullTranscript);
        SessionPlayerStatsStore.getInstance().saveStats(recordStartMs, folderName, uuid, stats);
    }

    /**
     * Wider than isPluggedInput: it also accepts Bluetooth SCO and, on Android 12 and later, BLE
     * headsets. This wider set is what externalInputKeys tracks.
     */
    private boolean isRecordingInput(@Nullable AudioDeviceInfo deviceInfo) {
        if (deviceInfo == null || !deviceInfo.isSource()) return false;
        int type = deviceInfo.getType();
        return type == AudioDeviceInfo.TYPE_USB_DEVICE
                || type == AudioDeviceInfo.TYPE_USB_HEADSET
                || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_LINE_ANALOG
                || type == AudioDeviceInfo.TYPE_LINE_DIGITAL
                || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && type == AudioDeviceInfo.TYPE_BLE_HEADSET);
    }

    /**
     * Queries the current inputs on every call instead of reading externalInputKeys. It returns
     * false when no monitor is registered or the query throws a RuntimeException.
     */
    private boolean hasExternalInput() {
        AudioManager manager = audioManager;
        if (manager == null) return false;
        try {
            AudioDeviceInfo[] devices = manager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            for (AudioDeviceInfo device : devices) {
                if (isPluggedInput(device)) {
                    return true;
                }
            }
        } catch (RuntimeException ex) {
            Log.w(LOG_TAG, "stage=controller action=query_plugged_input_failed", ex);
        }
        return false;
    }

    /**
     * 外接麦判定（USB / 有线 / 线路输入）。
     */
    private boolean isPluggedInput(@Nullable AudioDeviceInfo deviceInfo) {
        // Excludes Bluetooth types, so onAudioDevicesChanged can tell a Bluetooth-only change from
        // a plugged-microphone change.
        if (deviceInfo == null || !deviceInfo.isSource()) return false;
        int type = deviceInfo.getType();
        return type == AudioDeviceInfo.TYPE_USB_DEVICE
                || type == AudioDeviceInfo.TYPE_USB_HEADSET
                || type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                || type == AudioDeviceInfo.TYPE_LINE_ANALOG
                || type == AudioDeviceInfo.TYPE_LINE_DIGITAL;
    }

    /**
     * Key in the form type:id:address:product. If reading the address throws, it becomes empty. An
     * add and a later remove match only when the device reports the same four fields both times.
     */
    @NonNull
    private String describeAudioDevice(@NonNull AudioDeviceInfo deviceInfo) {
        String address;
        try {
            address = String.valueOf(deviceInfo.getAddress());
        } catch (Throwable ignored) {
            address = "";
        }
        CharSequence product = deviceInfo.getProductName();
        return deviceInfo.getType() + ":" + deviceInfo.getId() + ":"
                + address + ":" + (product == null ? "" : product);
    }

    /**
     * Does nothing unless recognition was requested, is running or is already suspended. It stops
     * the manager, closes the quota session and clears the flags so isRunning turns false, then
     * shows a paused status and schedules the resume.
     */
    private void suspendForAudioRouteChange(@NonNull String trigger, @NonNull String devices) {
        if (!startRequested && !localRunning && !routeChangePending) return;
        routeChangePending = true;
        // Removing the earlier resume keeps a single pending task, so a burst of changes resumes
        // once, ROUTE_SETTLE_MS after the last one.
        mainHandler.removeCallbacks(routeResumeTask);
        Log.w(LOG_TAG, "stage=controller action=recording_audio_route_suspend trigger="
                + trigger + " devices=" + devices + " running=" + localRunning);
        OfflineSpeechHighlightManager manager = highlightManager;
        if (manager != null) {
            manager.stop();
        }
        finishSession();
        quotaStarting = false;
        localRunning = false;
        startRequested = false;
        host.onVoiceRecognitionStatusChanged(true, "麦克风切换中，语音识别暂时暂停");
        mainHandler.postDelayed(routeResumeTask, ROUTE_SETTLE_MS);
    }

    private void showToast(@Nullable String commandText) {
        if (TextUtils.isEmpty(commandText)) return;
        ToastCompat.INSTANCE.show(commandText);
    }

    /**
     * Counts only devices whose membership in externalInputKeys actually changed, so a repeated
     * report or the removal of an untracked device returns early. For example, adding a Bluetooth
     * SCO headset while a USB mic is plugged sets changed but not relevantChanged, so the external
     * mic is kept. Plugging a USB mic sets relevantChanged and suspends if the camera is
     * recording.
     */
    private void onAudioDevicesChanged(@NonNull String trigger,
                                       @Nullable AudioDeviceInfo[] audioDevices,
                                       boolean added) {
        if (audioDevices == null || audioDevices.length == 0) return;
        StringBuilder devices = new StringBuilder();
        boolean changed = false;
        boolean relevantChanged = false;
        synchronized (externalInputKeys) {
            for (AudioDeviceInfo device : audioDevices) {
                if (!isRecordingInput(device)) continue;
                String key = describeAudioDevice(device);
                boolean update = added ? externalInputKeys.add(key) : externalInputKeys.remove(key);
                if (!update) continue;
                changed = true;
                relevantChanged |= isPluggedInput(device);
                if (devices.length() > 0) devices.append(',');
                devices.append(key);
            }
        }
        if (!changed) return;
        // A Bluetooth-only change is ignored only while a plugged microphone is still present.
        // Without one, the change is treated like any other.
        if (!relevantChanged && hasExternalInput()) {
            Log.i(LOG_TAG, "stage=controller action=keep_external_microphone"
                    + " reason=unrelated_bluetooth_change devices=" + devices);
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        // Counts as recording only when the camera reports active recording and its recording
        // state is not 3.
        boolean recording = cameraXManager != null
                && cameraXManager.isRecordingActive()
                && cameraXManager.getRecordingState() != 3;
        Log.w(LOG_TAG, "stage=controller action=recording_audio_route_" + trigger
                + " recording=" + recording + " devices=" + devices);
        if (recording) {
            suspendForAudioRouteChange(trigger, devices.toString());
        }
    }

    /**
     * Runs ROUTE_SETTLE_MS after a suspend. It clears routeChangePending in both branches, and
     * before startRecognition, because startRecognition returns early while that flag is set.
     */
    private void resumeAudioRouteIfNeeded() {
        if (!routeChangePending) return;
        CameraXManager cameraXManager = host.getCameraXManager();
        // The restart is skipped if recording has stopped, the state is 3 or the preference was
        // turned off during the wait.
        if (cameraXManager == null
                || !cameraXManager.isRecordingActive()
                || cameraXManager.getRecordingState() == 3
                || !isVoiceRecognitionEnabled()) {
            Log.i(LOG_TAG, "stage=controller action=recording_audio_route_resume_skip recording="
                    + (cameraXManager != null && cameraXManager.isRecordingActive()));
            routeChangePending = false;
            return;
        }
        routeChangePending = false;
        Log.i(LOG_TAG, "stage=controller action=recording_audio_route_resume settleMs="
                + ROUTE_SETTLE_MS);
        startRecognition();
    }

    /**
     * Drops speech heard while the app's own ad audio plays or while the app's TTS hold time
     * remains, so the app's own output is not taken as user speech.
     */
    private boolean shouldIgnoreTranscript(@Nullable String rawText,
                                           @Nullable String normalizedText,
                                           long timestampMs) {
        if (VoiceAdCommandUtil.isAdAudioPlaying()) {
            Log.i(LOG_TAG, "stage=controller action=ignore_ad_audio_playback");
            return true;
        }
        long remaining = SystemTTS.remainingHoldMs();
        if (remaining > 0L) {
            Log.i(LOG_TAG, "stage=controller action=ignore_app_tts_playback remainingMs="
                    + remaining);
            return true;
        }
        return false;
    }

    /**
     * Repeats the ad-audio test so the log line carries the match type, then applies the
     * transcript filter.
     */
    private boolean shouldIgnoreHighlight(@NonNull OfflineSpeechHighlightManager.HighlightMatch match,
                                          @Nullable String text,
                                          @Nullable String normalizedText,
                                          long timestampMs) {
        if (VoiceAdCommandUtil.isAdAudioPlaying()) {
            Log.i(LOG_TAG, "stage=controller action=ignore_ad_audio_playback type=" + match.type);
            return true;
        }
        if (shouldIgnoreTranscript(text, normalizedText, timestampMs)) {
            Log.i(LOG_TAG, "stage=controller action=ignore_tts_echo type=" + match.type);
            return true;
        }
        return false;
    }

    private void onHighlightAccepted(@NonNull OfflineSpeechHighlightManager.HighlightMatch match) {
    }

    /**
     * Rounds up to whole seconds with a minimum of 1 once timing started. For example, 0 ms gives
     * 1, 1001 ms gives 2 and 60000 ms gives 60. It returns 0 when sessionStartElapsedMs is 0.
     */
    private int getElapsedSeconds() {
        if (sessionStartElapsedMs <= 0L) return 0;
        long elapsedMs = Math.max(0L, SystemClock.elapsedRealtime() - sessionStartElapsedMs);
        return (int) Math.max(1L, (elapsedMs + 999L) / 1000L);
    }

    private void handleSpeechEndpoint(long timestampMs) {
        host.handleLifeSpeechEndpoint(timestampMs);
    }

    /**
     * Keeps a final transcript under the recording's session (start, folder, video), schedules the
     * session's summary and saves the players' stats read from this transcript as spoken (where 两分
     * is still 两分) under the normalized transcript's uid.
     */
    private void saveTranscript(@NonNull String rawText, @NonNull String normalizedText, long timestampMs) {
        CameraXManager camera = host.getCameraXManager();
        // A transcript is dropped when the camera has no positive recording start time.
        if (camera == null || camera.recordStartTimeMs <= 0L) return;
        long sessionStart = camera.recordStartTimeMs;
        String folder = camera.folderName;
        String videoPath = camera.getVideoPath();
        // Start, folder and path are read before the task is queued, so the background write uses
        // the values current when the speech ended. The offset passed is timestampMs minus the
        // session start.
        TaskExecutor.execute(() -> {
            VoiceTranscriptRepository repository = VoiceTranscriptRepository.getInstance();
            repository.saveTranscript(sessionStart, folder, videoPath, timestampMs, timestampMs - sessionStart,
                    rawText, normalizedText, true);
            repository.scheduleSummary(sessionStart);
            saveSessionPlayerStats(sessionStart, folder, timestampMs, rawText, normalizedText);
        });
    }

    private void onKeywordConfigApplied(@NonNull String reason,
                                        @NonNull LocalKwsKeywordConfig config) {
    }

    /**
     * Used when a quota session arrives that is no longer wanted. It stores the id with timing at
     * 0 and finishes it at once, so the server session is closed reporting 0 used seconds. Beans
     * without a positive session id are ignored.
     */
    private void startSession(@Nullable VoiceQuotaSessionResponseBean startBean) {
        if (startBean == null || startBean.getSession() == null || startBean.getSession().getId() <= 0L) {
            return;
        }
        sessionId = startBean.getSession().getId();
        sessionStartElapsedMs = 0L;
        finishSession();
    }

    /** True while recognition has been asked to start or is listening. */
    public boolean isRunning() {
        return startRequested || localRunning;
    }

    /**
     * Registers the device monitor first so route changes during startup are seen. When disabled,
     * it hides the status and fully stops. While a route change is pending, it returns without
     * touching any flag. Otherwise local keyword spotting starts at once and the quota request
     * runs in parallel.
     */
    public void startRecognition() {
        registerAudioDeviceMonitor();
        if (!isVoiceRecognitionEnabled()) {
            Log.i(LOG_TAG, "stage=controller action=start_skip reason=disabled");
            host.onVoiceRecognitionStatusChanged(false, "");
            stopRecognition();
            return;
        }
        if (routeChangePending) {
            Log.i(LOG_TAG, "stage=controller action=start_deferred reason=recording_audio_route_change");
            return;
        }
        host.onVoiceRecognitionStatusChanged(true, "语音识别准备中");
        startRequested = true;
        Log.i(LOG_TAG, "stage=controller action=start_requested"
                + " localKws=true running=" + localRunning + " quotaStarting=" + quotaStarting);
        startLocalKws();
        startQuotaSession();
    }

    /**
     * Resets every flag and cancels a pending resume. A quota request already in flight is not
     * cancelled; when it completes with startRequested false, onQuotaSessionReady closes that
     * session through startSession.
     */
    public void stopRecognition() {
        Log.i(LOG_TAG, "stage=controller action=stop"
                + " running=" + localRunning + " requested=" + startRequested);
        startRequested = false;
        routeChangePending = false;
        mainHandler.removeCallbacks(routeResumeTask);
        quotaStarting = false;
        realtimeAsrSkipNotified = false;
        OfflineSpeechHighlightManager manager = highlightManager;
        if (manager != null) {
            manager.stop();
        }
        finishSession();
        localRunning = false;
    }

    /**
     * Does nothing while already running. A null manager, meaning no context, also withdraws the
     * start request. The signature is stored before updateConfig, so a later applyKeywordConfig
     * with the same config takes the lighter prepare branch.
     */
    private void startLocalKws() {
        realtimeAsrSkipNotified = false;
        quotaStarting = false;
        if (localRunning) {
            Log.i(LOG_TAG, "stage=controller action=local_start_skip"
                    + " reason=already_running");
            return;
        }
        OfflineSpeechHighlightManager manager = ensureHighlightManager();
        if (manager == null) {
            startRequested = false;
            Log.w(LOG_TAG, "stage=controller action=local_start_failed reason=manager_null");
            return;
        }
        applyScoreConfig();
        LocalKwsKeywordConfig keywordConfig = buildKeywordConfig();
        onKeywordConfigApplied("record_start", keywordConfig);
        lastConfigSignature = buildConfigSignature(keywordConfig);
        manager.updateConfig(keywordConfig);
        Log.i(LOG_TAG, "stage=controller action=local_start"
                + " config=" + keywordConfig.toDebugString());
        manager.start();
        localRunning = true;
    }

    /**
     * Normalizes the text and every alias, then checks whether the alias appears anywhere in the
     * text. The first group with a hit wins and its first keyword is returned. It returns an empty
     * string without a context or for empty text.
     */
    @NonNull
    private String matchTeamMarker(@Nullable String text) {
        Context ctx = host.getContext();
        String normalized = normalizeText(text);
        if (ctx != null && !TextUtils.isEmpty(normalized)) {
            for (String group : VoiceMarkerKeywordUtil.loadKeywords(ctx)) {
                for (String alias : VoiceMarkerKeywordUtil.splitKeywords(group)) {
                    if (normalized.contains(normalizeText(alias))) {
                        return VoiceMarkerKeywordUtil.firstKeyword(group);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the preference on every call; it is false by default and false without a context.
     */
    public boolean isVoiceRecognitionEnabled() {
        Context context = host.getContext();
        if (context == null) return false;
        boolean enabled = SharePreferenceUtils.getBoolean(context, "sp_voice_recognition_open", false);
        Log.i(LOG_TAG, "stage=controller action=enabled_check result=" + enabled);
        return enabled;
    }

    /**
     * Full-width and ASCII colons become 比 before the punctuation strip, which would otherwise
     * delete them, so "3:2" becomes "3比2". The 儿 endings of the two score phrases are dropped,
     * then whitespace and listed punctuation are removed.
     */
    @NonNull
    private String normalizeText(@Nullable String text) {
        if (TextUtils.isEmpty(text)) return "";
        return text.replace("：", "比").replace(":", "比").replace("比分儿", "比分")
                .replace("多少分儿", "多少分")
                .replaceAll("[\\s，。！？、,.!?；;：:（）()《》<>【】\\[\\]\"'“”‘’]", "");
    }

    /**
     * A transcript that matches any of these checks is treated as already handled by the keyword
     * path and is not saved. The checks run in order: undo keyword, team score phrase, connected
     * score device alias, team marker alias when the policy allows, then the exact shot keywords.
     */
    private boolean isLocalCommand(@Nullable String normalizedText) {
        String text = normalizeText(normalizedText);
        if (TextUtils.isEmpty(text)) return false;
        if (matchesBasketballCommand(text)) return true;
        if (matchesTeamScoreCommand(text)) return true;
        if (buildKeywordConfig().matchesConnectedScoreDeviceAlias(text)) return true;
        if (FullCourtVoiceControlPolicy.shouldMatchTeamMarker(host.shouldHandleVoiceTeamScore(),
                host.shouldHandleFullCourtVoiceTeamMarker())
                && matchesTeamMarkerAlias(text)) return true;
        return host.shouldHandleVoiceShotResult() && isShotCommand(text);
    }

    /**
     * Substring test: any text that contains the undo keyword counts. An empty keyword never
     * matches.
     */
    private boolean matchesBasketballCommand(@Nullable String text) {
        String normalized = normalizeText(text);
        String command = BasketballVoiceCommandUtil.getUndoKeyword(host.getContext());
        return !TextUtils.isEmpty(command) && normalized.contains(command);
    }

    /**
     * Checks both the home and the away marker aliases.
     */
    private boolean matchesTeamMarkerAlias(@NonNull String text) {
        LocalKwsKeywordConfig config = buildKeywordConfig();
        return config.matchesTeamMarkerAlias(text, true)
                || config.matchesTeamMarkerAlias(text, false);
    }

    /**
     * Exact equality, unlike the undo check, so a shot keyword inside a longer sentence does not
     * count.
     */
    private boolean isShotCommand(@NonNull String text) {
        Context ctx = host.getContext();
        if (ctx == null) return false;
        return TextUtils.equals(text, BasketballVoiceCommandUtil.getMadeKeyword(ctx))
                || TextUtils.equals(text, BasketballVoiceCommandUtil.getMissedKeyword(ctx));
    }

    /**
     * Tries the home prefixes, then the away prefixes, then the connected score device prefixes.
     * The free-throw suffix is allowed only when the sport scene is basketball.
     */
    private boolean matchesTeamScoreCommand(@NonNull String text) {
        Context ctx = host.getContext();
        if (ctx == null) return false;
        LocalKwsKeywordConfig config = buildKeywordConfig();
        boolean enableSuffix = VoiceScoreScenePolicy.isBasketball(config.getSportScene());
        for (String prefix : config.getTeamScorePrefixes(true)) {
            if (matchesScorePrefixCommand(text, prefix, enableSuffix)) {
                return true;
            }
        }
        for (String prefix : config.getTeamScorePrefixes(false)) {
            if (matchesScorePrefixCommand(text, prefix, enableSuffix)) {
                return true;
            }
        }
        for (String prefix : config.getConnectedScoreDevicePrefixes()) {
            if (matchesScorePrefixCommand(text, prefix, enableSuffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text must be the prefix followed by exactly one listed suffix. With prefix "主队", "主队加2"
     * and "主队两分" match, while "主队加四" and a bare "主队" (empty suffix) do not. "主队罚球" matches only
     * when enableSuffix is true.
     */
    private boolean matchesScorePrefixCommand(@NonNull String text,
                                              @Nullable String prefix,
                                              boolean enableSuffix) {
        if (TextUtils.isEmpty(prefix) || !text.startsWith(prefix)) return false;
        String suffix = text.substring(prefix.length());
        if (TextUtils.equals(suffix, "加一")
                || TextUtils.equals(suffix, "加1")
                || TextUtils.equals(suffix, "加二")
                || TextUtils.equals(suffix, "加2")
                || TextUtils.equals(suffix, "加三")
                || TextUtils.equals(suffix, "加3")
                || TextUtils.equals(suffix, "减一")
                || TextUtils.equals(suffix, "减1")
                || TextUtils.equals(suffix, "减二")
                || TextUtils.equals(suffix, "减2")
                || TextUtils.equals(suffix, "减三")
                || TextUtils.equals(suffix, "减3")
                || TextUtils.equals(suffix, "一分")
                || TextUtils.equals(suffix, "1分")
                || TextUtils.equals(suffix, "两分")
                || TextUtils.equals(suffix, "二分")
                || TextUtils.equals(suffix, "2分")
                || TextUtils.equals(suffix, "三分")
                || TextUtils.equals(suffix, "3分")) {
            return true;
        }
        return enableSuffix && TextUtils.equals(suffix, "罚球");
    }

    /**
     * Like matchesTeamMarkerAlias, but also accepts a connected score device alias.
     */
    private boolean matchesMarkerAlias(@NonNull String text) {
        LocalKwsKeywordConfig config = buildKeywordConfig();
        return config.matchesTeamMarkerAlias(text, true)
                || config.matchesTeamMarkerAlias(text, false)
                || config.matchesConnectedScoreDeviceAlias(text);
    }

    /**
     * Warms or disables the recognizer only when recognition is neither running nor requested, so
     * a preview call cannot disturb a live recording. The forced apply always reloads the config.
     */
    public void preparePreview() {
        registerAudioDeviceMonitor();
        if (!localRunning && !startRequested) {
            OfflineSpeechHighlightManager manager = ensureHighlightManager();
            if (manager == null) return;
            if (isVoiceRecognitionEnabled()) {
                applyKeywordConfig("preview_prepare", true);
            } else {
                host.onVoiceRecognitionStatusChanged(false, "");
                manager.stop();
                lastConfigSignature = null;
            }
        }
    }

    /**
     * Not forced, so the manager reloads only when the new signature differs from the stored one.
     */
    public void onBleScoreDevicesChanged() {
        applyKeywordConfig("ble_score_devices_changed", false);
    }

    /**
     * When disabled, it stops the manager and clears the signature so the next enable reloads.
     * When forced or when the signature changed, it reloads. Otherwise it only prepares with the
     * same config. The enabled status is shown when the manager reports started, and after a
     * reload only if recognition is not live.
     */
    private void applyKeywordConfig(@NonNull String reason, boolean force) {
        OfflineSpeechHighlightManager manager = ensureHighlightManager();
        if (manager == null) return;
        if (!isVoiceRecognitionEnabled()) {
            host.onVoiceRecognitionStatusChanged(false, "");
            manager.stop();
            lastConfigSignature = null;
            return;
        }
        applyScoreConfig();
        LocalKwsKeywordConfig config = buildKeywordConfig();
        onKeywordConfigApplied(reason, config);
        String signature = buildConfigSignature(config);
        if (force || !TextUtils.equals(signature, lastConfigSignature)) {
            Log.i(LOG_TAG, "stage=controller action=local_kws_config_changed"
                    + " reason=" + reason + " force=" + force
                    + " running=" + localRunning + " requested=" + startRequested);
            lastConfigSignature = signature;
            host.onVoiceRecognitionStatusChanged(true, "语音识别准备中");
            manager.reloadConfig(config);
            if (!localRunning && !startRequested && manager.started) {
                host.onVoiceRecognitionStatusChanged(true, "语音识别已开启");
            }
        } else {
            host.onVoiceRecognitionStatusChanged(true, "语音识别准备中");
            manager.prepareLocalKws(config);
            if (manager.started) {
                host.onVoiceRecognitionStatusChanged(true, "语音识别已开启");
            }
        }
    }

    /**
     * Forced, so the config is reloaded even when its signature has not changed.
     */
    public void refreshPreview() {
        applyKeywordConfig("preview_refresh", true);
    }

    /**
     * Only writes a log line when idle with a manager; it starts nothing.
     */
    public void keepPreviewWarm() {
        if (!localRunning && !startRequested && highlightManager != null) {
            Log.i(LOG_TAG, "stage=controller action=preview_prepare_keep_warm");
        }
    }

    /**
     * Sends the ceiling of elapsed seconds measured on the calling thread. A previous heartbeat
     * still running is cancelled first. The request runs on an io thread, and its result handlers
     * do nothing.
     */
    private void requestHeartbeat() {
        CommonClient commonClient = getServiceClient();
        if (commonClient == null || sessionId <= 0L) return;
        cancelHeartbeatSubscription();
        Map<String, Object> params = new HashMap<>();
        params.put("used_seconds", getElapsedSeconds());
        heartbeatSubscription = Observable.fromCallable(() -> executeHeartbeat(commonClient, params))
                .subscribeOn(Schedulers.io())
                .subscribe(VoiceRecognitionController::onHeartbeatSuccess,
                        VoiceRecognitionController::onHeartbeatError);
    }

    /**
     * Without a service client it shows the failure toast and returns with no quota session.
     * Otherwise it replaces any earlier request, runs fetchQuotaSession on io and delivers the
     * result on the main thread.
     */
    private void startQuotaSession() {
        CommonClient commonClient = getServiceClient();
        if (commonClient == null) {
            ToastCompat.INSTANCE.show("语音识别额度校验失败");
            return;
        }
        quotaStarting = true;
        cancelQuotaSubscription();
        quotaSubscription = Observable.fromCallable(() -> fetchQuotaSession(commonClient))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onQuotaSessionReady, this::onQuotaSessionError);
    }

    /**
     * Runs on the io thread and blocks on two calls: the summary, then the session start. A
     * missing body counts as 0 available seconds. Each failure throws an exception whose message
     * onQuotaSessionError shows as a toast. The video path is sent as both video_path and
     * record_id.
     */
    private VoiceQuotaSessionResponseBean fetchQuotaSession(CommonClient commonClient) throws Exception {
        Response<VoiceQuotaSummaryBean> summaryResponse = commonClient.getVoiceQuotaSummaryCall(
                System.currentTimeMillis()).execute();
        VoiceQuotaSummaryBean summary = summaryResponse.body();
        int availableSeconds = summary == null ? 0 : summary.getAvailable_seconds();
        if (availableSeconds < MIN_QUOTA_SECONDS) {
            throw new IllegalStateException("语音识别额度不足，请先购买或升级 VIP 获取额度");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("requested_seconds", Math.min(MAX_REQUEST_SECONDS, availableSeconds));
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager != null) {
            if (!TextUtils.isEmpty(cameraXManager.getVideoPath())) {
                params.put("video_path", cameraXManager.getVideoPath());
                params.put("record_id", cameraXManager.getVideoPath());
            }
            if (cameraXManager.recordStartMs > 0L) {
                params.put("client_session_id", String.valueOf(cameraXManager.recordStartMs));
            }
        }
        Response<VoiceQuotaSessionResponseBean> startResponse = commonClient.startVoiceQuotaSessionCall(
                params).execute();
        if (!startResponse.isSuccessful() || startResponse.body() == null) {
            throw new IllegalStateException("语音识别额度校验失败");
        }
        return startResponse.body();
    }

    /**
     * If recognition was withdrawn meanwhile, the session is closed at once. An invalid bean shows
     * the failure toast. Otherwise timing starts, the manager and its cloud client are started and
     * the first heartbeat is scheduled one interval later. Removing heartbeatTask first keeps a
     * single heartbeat chain.
     */
    private void onQuotaSessionReady(VoiceQuotaSessionResponseBean bean) {
        quotaStarting = false;
        if (!startRequested) {
            startSession(bean);
            return;
        }
        if (shouldSkipRealtimeAsr()) {
            startRequested = false;
            startSession(bean);
            releaseLocalKws();
            notifyRealtimeAsrSkipped();
            return;
        }
        if (bean == null || bean.getSession() == null || bean.getSession().getId() <= 0L) {
            ToastCompat.INSTANCE.show("语音识别额度校验失败");
            return;
        }
        sessionId = bean.getSession().getId();
        sessionStartElapsedMs = SystemClock.elapsedRealtime();
        OfflineSpeechHighlightManager manager = ensureHighlightManager();
        if (manager == null) {
            finishSession();
            return;
        }
        applyScoreConfig();
        manager.start();
        manager.ensureTencentClient();
        manager.tencentClient.start();
        localRunning = true;
        mainHandler.removeCallbacks(heartbeatTask);
        mainHandler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL_MS);
    }

    /**
     * Stops local keyword spotting as well, so recognition does not stay on without quota. It
     * shows the exception message, for example the insufficient-quota text thrown by
     * fetchQuotaSession, or a generic failure text when the message is empty.
     */
    private void onQuotaSessionError(Throwable throwable) {
        quotaStarting = false;
        startRequested = false;
        releaseLocalKws();
        String message = throwable == null ? null : throwable.getMessage();
        ToastCompat.INSTANCE.show(TextUtils.isEmpty(message) ? "语音识别额度校验失败" : message);
    }

    /**
     * Creates the manager at most once per controller lifetime until release. It returns null when
     * the host has no context. The callback below is where every recognition result enters the
     * controller.
     */
    @Nullable
    private OfflineSpeechHighlightManager ensureHighlightManager() {
        Context context = host.getContext();
        if (context == null) return null;
        if (highlightManager == null) {
            highlightManager = new OfflineSpeechHighlightManager(context, new OfflineSpeechHighlightManager.Callback() {
                @Override
                public boolean onHighlightDetected(@NonNull OfflineSpeechHighlightManager.HighlightMatch match,
                                                   long timestampMs) {
                    // In the life-record scene, and for speech filtered as app playback, it
                    // returns false and nothing is dispatched.
                    if (host.isLifeRecordScene()) return false;
                    if (shouldIgnoreHighlight(match, match.text, match.text, timestampMs)) return false;
                    onHighlightAccepted(match);
                    // Ad audio is handled before the marker-session check, so it plays even when
                    // the camera cannot add markers. A match without an asset name is still
                    // reported as handled.
                    if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.AD_AUDIO) {
                        String assetFileName = match.keyword == null ? "" : match.keyword;
                        if (!TextUtils.isEmpty(assetFileName)) {
                            host.playVoiceAdAsset(assetFileName);
                        }
                        return true;
                    }
                    if (!shouldKeepMarkerSession()) {
                        String toastText = TextUtils.isEmpty(match.detail) ? match.text : match.detail;
                        showToast(toastText);
                        return true;
                    }
                    // The remaining types are dispatched to their host handler. Most also show the
                    // detail, or the text when the detail is empty, as a toast.
                    if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.PLAYER_STAT) {
                        host.handleVoicePlayerStat(match.keyword, match.detail, timestampMs);
                        showToast(match.text);
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.SERVE_START) {
                        host.handleVoiceServeStart(timestampMs);
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.RALLY_END) {
                        host.handleVoiceRallyEnd(timestampMs);
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.TIME_QUERY) {
                        showToast(match.text);
                        host.speakCurrentTime();
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.SCORE_QUERY) {
                        String toastText = TextUtils.isEmpty(match.detail) ? match.text : match.detail;
                        showToast(toastText);
                        host.speakCurrentScoreboardScore();
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.SCORE_UNDO) {
                        String toastText = TextUtils.isEmpty(match.detail) ? match.text : match.detail;
                        showToast(toastText);
                        host.handleVoiceScoreUndo();
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.TEAM_MARKER) {
                        // Unlike the other branches, this one prefers the matched text over the
                        // detail for the toast.
                        String toastText = TextUtils.isEmpty(match.text) ? match.detail : match.text;
                        showToast(toastText);
                        host.handleVoiceTeamMarker(match.keyword == null ? "" : match.keyword, timestampMs);
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.TEAM_SCORE) {
                        host.handleVoiceTeamScore(match.keyword == null ? "" : match.keyword, match.delta,
                                timestampMs);
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.SHOT_MADE) {
                        handleShotResult(true, match, timestampMs);
                    } else if (match.type == OfflineSpeechHighlightManager.HighlightMatch.Type.SHOT_MISSED) {
                        handleShotResult(false, match, timestampMs);
                    } else {
                        String toastText = TextUtils.isEmpty(match.detail) ? match.text : match.detail;
                        showToast(toastText);
                        host.handleVoiceHighlight(match.text, timestampMs, match.detail);
                    }
                    return true;
                }

                @Override
                public void onHighlightCooldown(@NonNull OfflineSpeechHighlightManager.HighlightMatch match,
                                                long remainingMs) {
                    if (host.isLifeRecordScene()) return;
                    if (shouldIgnoreHighlight(match, match.text, match.text, System.currentTimeMillis())) return;
                    // Rounds the remaining cooldown up to whole seconds with a minimum of 1. For
                    // example, 1500 ms gives 2 and 0 ms gives 1.
                    long remainingSeconds = Math.max(1L, (remainingMs + 999L) / 1000L);
                    Log.i(LOG_TAG, "stage=controller action=duplicate_text_notice"
                            + " type=" + match.type
                            + " remainingMs=" + remainingMs
                            + " remainingSeconds=" + remainingSeconds);
                    ToastCompat.INSTANCE.show("请" + remainingSeconds + "秒后再试");
                }

                @Override
                public void onSpeechEndpoint(long timestampMs) {
                    handleSpeechEndpoint(timestampMs);
                }

                @Override
                public void onRecognizerStateChanged(boolean available, @NonNull String message) {
                    Log.i(LOG_TAG, "stage=controller action=recognizer_state"
                            + " available=" + available + " message=" + message);
                    // An unavailable recognizer marks local recognition as stopped, but
                    // startRequested stays as it was.
                    if (!available) {
                        localRunning = false;
                    }
                    host.onVoiceRecognitionStatusChanged(true, available ? "语音识别已开启" : "语音识别初始化失败");
                    // Unavailable states always toast their message, while an available state
                    // toasts only if nothing has been toasted before.
                    if (!available || !errorNotified) {
                        errorNotified = true;
                        ToastCompat.INSTANCE.show(message);
                    }
                }

                @Override
                public void onUnsupportedKeywords(@NonNull List<String> unsupportedKeywords) {
                    Log.w(LOG_TAG, "stage=controller action=unsupported_keywords"
                            + " words=" + unsupportedKeywords);
                    if (unsupportedKeywords.isEmpty()) return;
                    ToastCompat.INSTANCE.show("以下语音提示词暂不支持："
                            + TextUtils.join("、", unsupportedKeywords));
                }

                // Keeps only final results. Ad commands, local commands and speech during app
                // playback are skipped, and the rest is saved as a transcript.
                @Override
                public void onTranscriptCaptured(@NonNull String rawText,
                                                 @NonNull String normalizedText,
                                                 long timestampMs,
                                                 boolean isFinal) {
                    if (!isFinal) return;
                    if (!TextUtils.isEmpty(VoiceAdCommandUtil.resolveAdFile(normalizedText))) return;
                    if (isLocalCommand(normalizedText)) return;
                    if (shouldIgnoreTranscript(rawText, normalizedText, timestampMs)) return;
                    saveTranscript(rawText, normalizedText, timestampMs);
                }
            });
        }
        return highlightManager;
    }

    /**
     * Each cancel helper unsubscribes a live subscription and always leaves the field null.
     */
    private void cancelQuotaSubscription() {
        if (quotaSubscription != null && !quotaSubscription.isUnsubscribed()) {
            quotaSubscription.unsubscribe();
        }
        quotaSubscription = null;
    }

    private void cancelHeartbeatSubscription() {
        if (heartbeatSubscription != null && !heartbeatSubscription.isUnsubscribed()) {
            heartbeatSubscription.unsubscribe();
        }
        heartbeatSubscription = null;
    }

    private void cancelFinishSubscription() {
        if (finishSubscription != null && !finishSubscription.isUnsubscribed()) {
            finishSubscription.unsubscribe();
        }
        finishSubscription = null;
    }

    /**
     * Removes the heartbeat even when there is no session. It captures the seconds and id, then
     * zeroes both before the asynchronous call, so a second call sends nothing. Without a service
     * client the session is cleared locally and not reported.
     */
    private void finishSession() {
        mainHandler.removeCallbacks(heartbeatTask);
        if (sessionId <= 0L) return;
        int finishedSeconds = getElapsedSeconds();
        long finishedSessionId = sessionId;
        sessionId = 0L;
        sessionStartElapsedMs = 0L;
        CommonClient commonClient = getServiceClient();
        if (commonClient == null) return;
        cancelFinishSubscription();
        Map<String, Object> params = new HashMap<>();
        params.put("used_seconds", finishedSeconds);
        finishSubscription = Observable.fromCallable(() -> executeFinishSession(commonClient,
                finishedSessionId, params))
                .subscribeOn(Schedulers.io())
                .subscribe(VoiceRecognitionController::onFinishSessionSuccess,
                        VoiceRecognitionController::onFinishSessionError);
    }

    /**
     * stopRecognition runs first so the quota session is finished while the manager still exists.
     * Then the monitor, subscriptions and manager are released. A later ensureHighlightManager
     * builds a new manager.
     */
    public void release() {
        stopRecognition();
        unregisterAudioDeviceMonitor();
        host.onVoiceRecognitionStatusChanged(false, "");
        cancelQuotaSubscription();
        cancelHeartbeatSubscription();
        cancelFinishSubscription();
        mainHandler.removeCallbacks(heartbeatTask);
        if (highlightManager != null) {
            highlightManager.release();
            highlightManager = null;
        }
        lastConfigSignature = null;
    }

    /**
     * Stops the manager and the heartbeat but leaves sessionId set; the quota session is finished
     * only by finishSession.
     */
    private void releaseLocalKws() {
        OfflineSpeechHighlightManager manager = highlightManager;
        if (manager != null) {
            manager.stop();
        }
        localRunning = false;
        mainHandler.removeCallbacks(heartbeatTask);
    }

    /**
     * Returns null when the component or its service manager is missing, or when any lookup
     * throws.
     */
    @Nullable
    private CommonClient getServiceClient() {
        try {
            return AppApplication.AppComponentHolder.getComponent() == null
                    || AppApplication.AppComponentHolder.getComponent().serviceManager() == null
                    ? null
                    : AppApplication.AppComponentHolder.getComponent().serviceManager().getCommonClient();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Reposts itself only while recognition runs with a live session, so the chain ends once
     * either condition clears. finishSession and releaseLocalKws also remove it.
     */
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (localRunning && sessionId > 0L) {
                requestHeartbeat();
                mainHandler.postDelayed(this, HEARTBEAT_INTERVAL_MS);
            }
        }
    };

    /**
     * Reads sessionId when the callable runs on the io thread, not when the heartbeat was
     * requested.
     */
    private Response executeHeartbeat(CommonClient client, Map<String, Object> params) throws Exception {
        return client.heartbeatVoiceQuotaSessionCall(sessionId, params).execute();
    }

    private Response executeFinishSession(CommonClient client, long finishedSessionId,
                                          Map<String, Object> params) throws Exception {
        return client.finishVoiceQuotaSessionCall(finishedSessionId, params).execute();
    }

    /**
     * Each field is written with its key and length, so shifting text between neighbouring values
     * changes the signature; marker groups carry a length but no key. Lists are walked in the
     * order the config returns them, so the same items in another order give a different
     * signature.
     */
    @NonNull
    private String buildConfigSignature(@NonNull LocalKwsKeywordConfig config) {
        StringBuilder builder = new StringBuilder();
        appendField(builder, "build_rule", String.valueOf(BUILD_RULE_VERSION));
        appendField(builder, "home_team", config.getHomeTeamName());
        appendField(builder, "away_team", config.getAwayTeamName());
        for (String item : config.getMarkerKeywordGroups()) {
            appendLengthPrefixedField(builder, item);
        }
        for (String item : config.getTeamScorePrefixes(true)) {
            appendField(builder, "home_prefix", item);
        }
        for (String item : config.getTeamScorePrefixes(false)) {
            appendField(builder, "away_prefix", item);
        }
        for (String prefix : config.getConnectedScoreDevicePrefixes()) {
            appendField(builder, "ble_score_prefix", prefix);
            appendField(builder, "ble_score_device", config.resolveConnectedScoreDeviceId(prefix));
        }
        for (String item : config.getPlayerNames()) {
            appendField(builder, "player_name", item);
            appendField(builder, "player_id", config.resolvePlayerId(item));
        }
        appendField(builder, "player_score_mode",
                String.valueOf(config.isPlayerScoreMode()));
        appendField(builder, "sport_scene", config.getSportScene());
        appendField(builder, "shot_results_enabled",
                String.valueOf(config.areShotResultsEnabled()));
        appendField(builder, "shot_made", config.getShotMadeKeyword());
        appendField(builder, "shot_missed", config.getShotMissedKeyword());
        appendField(builder, "score_undo", config.getScoreUndoKeyword());
        appendField(builder, "serve", config.getServeCommand());
        for (String item : config.getAdCommands()) {
            appendField(builder, "ad", item);
        }
        return builder.toString();
    }

    /**
     * A null value is written like an empty one. For example, key home_team with value "A|B"
     * appends "|home_team:3:A|B", and with null it appends "|home_team:0:".
     */
    private static void appendField(@NonNull StringBuilder builder, @NonNull String key,
                                    @Nullable String value) {
        String safeValue = value == null ? "" : value;
        builder.append('|')
                .append(key)
                .append(':')
                .append(safeValue.length())
                .append(':')
                .append(safeValue);
    }

    /**
     * Appends the length, a colon and the value, so "abc" becomes "3:abc".
     */
    private static void appendLengthPrefixedField(@NonNull StringBuilder builder,
                                                  @Nullable String value) {
        String safeValue = value == null ? "" : value;
        builder.append(safeValue.length()).append(':').append(safeValue);
    }

    /**
     * Registers once, using the application context. The set is seeded with the inputs already
     * present before the callback exists, so devices the platform reports as added on registration
     * leave the set unchanged. If registration throws, both fields stay null and a later call
     * tries again.
     */
    private void registerAudioDeviceMonitor() {
        if (audioDeviceCallback != null) return;
        Context context = host.getContext();
        if (context == null) return;
        Object service = context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (!(service instanceof AudioManager)) return;
        AudioManager manager = (AudioManager) service;
        synchronized (externalInputKeys) {
            externalInputKeys.clear();
            collectInitialInputs(manager);
        }
        AudioDeviceCallback callback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                onAudioDevicesChanged("added", addedDevices, true);
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                onAudioDevicesChanged("removed", removedDevices, false);
            }
        };
        try {
            manager.registerAudioDeviceCallback(callback, mainHandler);
            audioManager = manager;
            audioDeviceCallback = callback;
            Log.i(LOG_TAG, "stage=controller action=recording_audio_route_monitor_registered"
                    + " externalInputs=" + externalInputKeys.size());
        } catch (Throwable ex) {
            Log.w(LOG_TAG, "stage=controller action=recording_audio_route_monitor_register_failed", ex);
        }
    }

    /**
     * The fields are cleared before unregistering, so a later registerAudioDeviceMonitor can run
     * even if unregistering throws.
     */
    private void unregisterAudioDeviceMonitor() {
        AudioManager manager = audioManager;
        AudioDeviceCallback callback = audioDeviceCallback;
        audioManager = null;
        audioDeviceCallback = null;
        synchronized (externalInputKeys) {
            externalInputKeys.clear();
        }
        if (manager == null || callback == null) return;
        try {
            manager.unregisterAudioDeviceCallback(callback);
        } catch (Throwable ex) {
            Log.w(LOG_TAG, "stage=controller action=recording_audio_route_monitor_unregister_failed", ex);
        }
    }

    /**
     * Called while the caller holds the lock on externalInputKeys. A failed query leaves the set
     * empty and only logs.
     */
    private void collectInitialInputs(@NonNull AudioManager manager) {
        try {
            AudioDeviceInfo[] devices = manager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            if (devices == null) return;
            for (AudioDeviceInfo device : devices) {
                if (isRecordingInput(device)) {
                    externalInputKeys.add(describeAudioDevice(device));
                }
            }
        } catch (Throwable ex) {
            Log.w(LOG_TAG, "stage=controller action=recording_audio_inputs_query_failed", ex);
        }
    }

    /**
     * Heartbeat and finish responses and errors are not inspected.
     */
    private static void onHeartbeatSuccess(Response r) {}

    private static void onHeartbeatError(Throwable t) {}

    private static void onFinishSessionSuccess(Response r) {}

    private static void onFinishSessionError(Throwable t) {}
}
