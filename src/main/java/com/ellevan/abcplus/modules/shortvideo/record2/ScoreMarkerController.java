/*
 * Turns BLE taps, hardware button presses, voice commands and manual actions into clip markers and
 * team or player scores for a recording session. Each event is debounced, mapped to a canonical
 * team key and written to RecordTimeHelper as RecordBean lists. New events either merge into the
 * last bean, when close enough in time, or start a new one. Scores are mirrored into the BLE
 * adapter and announced through text-to-speech. An undo stack, per-key timestamps and a
 * round-completion flag guarded by scoreEpoch are shared across calls. Delayed end-of-round tasks
 * posted on mainHandler check that epoch before they clear or keep scores.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.click.DeviceNameService;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerMatchStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds its state in plain mutable maps and counters with no locking. Speech is posted through
 * mainHandler, and the end-of-round tasks run later on that same handler.
 */
final class ScoreMarkerController {

    /**
     * Placeholder key that buildScoreSnapshot adds with score 0 when only one BLE team exists and
     * the host wants a two-team readout; commitPendingScores skips it when zeroing scores.
     */
    public static final String MULTI_CAMERA_OPPONENT_KEY = "__multi_camera_opponent__";
    public static final int SCORE_TYPE_FOUR = 4;
    public static final int SCORE_TYPE_MAX = SCORE_TYPE_FOUR;
    public static final String LOG_TAG = "LocalKwsTrace";

    public static final int SCORE_TYPE_ONE = 1;
    public static final int SCORE_TYPE_TWO = 2;
    public static final int SCORE_TYPE_THREE = 3;
    /**
     * Minimum gap between two accepted score events for the same key in shouldAcceptScoreEvent,
     * compared on the caller's timestamps in both directions, so an older timestamp within 3.5 s
     * is rejected too.
     */
    public static final long MIN_SAME_TEAM_SCORE_GAP_MS = 3500L;
    /**
     * Window for isDuplicateBleClick, inclusive at both ends: a repeat of the same device and
     * command 700 ms after the previous one still counts as a duplicate.
     */
    public static final long CLICK_DEBOUNCE_MS = 700L;
    /**
     * Window for allowRecordNow, measured on SystemClock.elapsedRealtime rather than on the event
     * timestamp passed in.
     */
    public static final long TEAM_TAP_DEBOUNCE_MS = 700L;
    /**
     * Throttle for recordLifeSpeech, also measured on elapsedRealtime.
     */
    public static final long LIFE_SPEECH_INTERVAL_MS = 2500L;
    /**
     * Cap on undoStack; pushUndoEvent drops the oldest entries from index 0 once the size passes
     * this value.
     */
    public static final int MAX_UNDO_EVENTS = 64;
    /**
     * Amount the life-speech marker is moved back from the event, so the clip starts before the
     * speech; the result is clamped at zero.
     */
    public static final long LIFE_CLIP_LEAD_MS = 3000L;

    @NonNull
    public final Handler mainHandler;
    @NonNull
    public final Host host;

    /**
     * Last accepted caller timestamp per score key, read and written only by
     * shouldAcceptScoreEvent.
     */
    public final LinkedHashMap<String, Long> lastScoreTimes = new LinkedHashMap<>();
    /**
     * Last accepted elapsedRealtime per marker key, used by allowRecordNow; rejected taps do not
     * update it.
     */
    public final LinkedHashMap<String, Long> lastRecordTimes = new LinkedHashMap<>();
    /**
     * One entry per BLE device holding its most recent non-duplicate command key and timestamp; a
     * different command from the same device replaces the entry.
     */
    public final LinkedHashMap<String, LastBleClickDispatch> lastBleClicks = new LinkedHashMap<>();
    /**
     * Baseline scores cached at the end of a round under every shared key. maybeFinishMatch
     * subtracts them when scores carry over, so each round is judged on points scored since the
     * baseline.
     */
    public final LinkedHashMap<String, Integer> sharedScores = new LinkedHashMap<>();
    /**
     * Undo history with the newest event at the end; popUndoEvent searches from the end backwards.
     */
    public final ArrayList<ScoreUndoEvent> undoStack = new ArrayList<>();
    /**
     * When true, snapshots and announcements use the p1/p2 voice teams instead of connected BLE
     * teams.
     */
    public boolean voiceTeamsMode;
    /**
     * Set once a round finish is detected. While set, maybeFinishMatch does nothing; the delayed
     * task, an undo, a roster change or a reset clears it.
     */
    public boolean matchCompletionPending;
    /**
     * Counter that is bumped whenever pending end-of-round work must be abandoned; delayed tasks
     * capture the value at scheduling time and do nothing if it has changed.
     */
    public int scoreEpoch;
    /**
     * Cached manual marker count; zero means not yet computed, so getManualGoodBallCount recounts
     * from the records.
     */
    public int manualGoodBallCache;
    /**
     * Team announced first in buildScoreText and announceCurrentScore. It is set by the first
     * positive score and cleared on scoreboard source switches and at round end.
     */
    @Nullable
    public String lastScoringTeam;
    /**
     * Most recent bean for devices that RecordTimeHelper reports as tagged; its last subtitle text
     * is carried into the next tagged bean.
     */
    @Nullable
    public RecordBean lastRecordBean;
    /**
     * elapsedRealtime of the last accepted life-speech marker, starting at 0.
     */
    public long lastLifeSpeechMs;
    /**
     * Sorted uid:rank list of active duel players, plus the duel flag while duel mode is or was
     * active; refreshScoreboardState compares against it to detect roster changes.
     */
    public String scoreboardSignature = "";
    /**
     * Duel mode seen on the previous refreshScoreboardState call, so leaving duel mode still
     * triggers one reset.
     */
    public boolean lastDuelMode;

    /**
     * Everything the controller needs from its screen: context, camera, BLE adapter, display
     * names, preview redraws and event callbacks. Most methods re-query it on every call instead
     * of caching results.
     */
    public interface Host {
        @Nullable
        Context getContext();

        @Nullable
        CameraXManager getCameraXManager();

        @Nullable
        LinearAdapter getBleAdapter();

        long getRecordMode();

        boolean isVoiceOnlyScoreboardMode();

        boolean shouldSpeakTwoTeamScore();

        void onMarkerRecorded(@NonNull String teamKey, @NonNull String displayName, long timestamp, int scoreType);

        void onVoiceTeamScoreRecorded(@NonNull String voiceTeam, @NonNull String scoreTeam, @NonNull String displayName,
                                      long timestamp, int scoreType);

        void onVoiceTeamMarkerRecorded(@NonNull String voiceTeam, @NonNull String scoreTeam, @NonNull String displayName,
                                       long timestamp, int scoreType);

        boolean shouldRecordVoiceTeamLocally(@NonNull String teamKey);

        void syncPreviewOverlay();

        void updateBleConnectedUi(boolean hasConnectedDevices);

        boolean hasConnectedBleDevices();

        void showBleScorePulse(@NonNull String teamKey);

        @NonNull
        String resolveTeamDisplayName(@NonNull String teamKey);

        @Nullable
        String resolveFullCourtScoreTeam(@NonNull String teamKey);

        @Nullable
        ServeRallyClipController.ClipRange consumeServeRallyClipRange(long timestamp);

        int getCompletedRallyCount();

        @NonNull
        String getCurrentSportScene();

        boolean isVoiceOpen();
    }

    /**
     * Both arguments are stored as given; all delayed and spoken work is posted to mainHandler.
     */
    public ScoreMarkerController(@NonNull Handler mainHandler, @NonNull Host host) {
        this.mainHandler = mainHandler;
        this.host = host;
    }

    // Resets group scores when the duel roster or duel mode changes.
    public void refreshScoreboardState() {
        // Builds the roster signature from a TreeMap keyed by uid, so the order of
        // getActivePlayers does not matter. For example, players b with rank 2 and a with rank 1
        // give "a:1|b:2|", and then "true" is appended in duel mode.
        StringBuilder signature = new StringBuilder();
        Map<String, Integer> sortedPlayers = new TreeMap<>();
        for (PlayerManager.Player player : DuelPlayerScoreboard.getActivePlayers(host.getContext())) {
            sortedPlayers.put(player.uid, player.rank);
        }
        for (Map.Entry<String, Integer> entry : sortedPlayers.entrySet()) {
            signature.append(entry.getKey()).append(':').append(entry.getValue()).append('|');
        }
        boolean duelMode = DuelPlayerScoreboard.isDuelStyle(host.getContext());
        boolean previousDuelMode = lastDuelMode;
        lastDuelMode = duelMode;
        // The reset path runs only if duel mode is on now or was on before. Turning duel mode off
        // changes the appended flag, so the group scores are cleared exactly once on the way out.
        if (duelMode || previousDuelMode) {
            signature.append(duelMode);
            if (signature.toString().equals(scoreboardSignature)) {
                return;
            }
            scoreboardSignature = signature.toString();
            matchCompletionPending = false;
            // Bumping the epoch makes any posted round-end task from the old roster do nothing
            // when it runs.
            scoreEpoch++;
            sharedScores.clear();
            LinearAdapter adapter = host.getBleAdapter();
            if (adapter != null) {
                // Only group keys are zeroed, in tapCount, count and RecordTimeHelper. Individual
                // player and team entries keep their scores.
                for (Map.Entry<String, MyBleDevice> entry : adapter.list.entrySet()) {
                    if (DuelPlayerScoreboard.isGroupKey(entry.getKey())) {
                        entry.getValue().tapCount = 0;
                        entry.getValue().count = 0;
                        RecordTimeHelper.getInstance().updateCount(entry.getKey(), 0);
                    }
                }
            }
        } else {
            // Outside duel mode the signature is stored without the flag, so the first switch into
            // duel mode always differs from it and triggers a reset.
            scoreboardSignature = signature.toString();
        }
    }

    /**
     * Dedup key is prefixed with "command:", so a command and a click from the same device never
     * suppress each other. A ready camera switches the scoreboard back to BLE teams. Commands
     * other than MARKER_ONLY and UNDO_SCORE are ignored after that.
     */
    public void handleBleMarkerCommand(@NonNull String deviceId, @NonNull BleMarkerCommand command, long timestamp) {
        if (isDuplicateBleClick(deviceId, "command:" + command.name(), timestamp)) {
            return;
        }
        if (isCameraReady(host.getCameraXManager())) {
            setVoiceTeamsMode(false);
        }
        if (command == BleMarkerCommand.MARKER_ONLY) {
            // Sent as type three with zero delta. In multi-camera mode isThreePointCandidate then
            // marks the event marker-only, so it saves a highlight without changing any score.
            recordScoreEvent(deviceId, SCORE_TYPE_THREE, timestamp, 0, true, null);
            return;
        }
        if (command == BleMarkerCommand.UNDO_SCORE) {
            undoLastScore();
        }
    }

    public void onBleClick(@NonNull String deviceId, int type, long timestamp) {
        // Dedup runs on the normalized type, so raw types 4 and 9 both become "click:4" and count
        // as the same click.
        int rawType = normalizeScoreType(type);
        if (isDuplicateBleClick(deviceId, "click:" + rawType, timestamp)) {
            return;
        }
        if (isCameraReady(host.getCameraXManager())) {
            setVoiceTeamsMode(false);
        }
        String scoreTeam = host.resolveFullCourtScoreTeam(deviceId);
        // A full-court device resolving to p2 with a single or double click changes the score
        // directly, with no clip marker. For example, type two with sp_mode2_index 1 adds 2
        // points, and type one with index 2 adds 2.
        if ("p2".equals(scoreTeam) && rawType < SCORE_TYPE_THREE) {
            int delta = rawType == SCORE_TYPE_TWO ? getModeIndexPoints() : getDefaultPoints();
            applyScoreDelta(deviceId, delta, timestamp, true, scoreTeam, false);
            announceCurrentScore();
            return;
        }
        // Every other click, including all types from three up, goes through the full
        // marker-and-score path with no explicit delta.
        recordScoreEvent(deviceId, rawType, timestamp, 0, true, null);
    }

    /**
     * Uses wall-clock time and speaks nothing, but still records a clip marker through
     * addScoreAtTime.
     */
    public void addScoreNow(@NonNull String teamKey, int points) {
        addScoreAtTime(teamKey, points, System.currentTimeMillis(), false);
    }

    public void recordPlayerScore(@Nullable String speechText, long timestamp) {
        recordPlayerScoreWithLabel(speechText, timestamp, null);
    }

    /**
     * Always records a marker; speakScore only controls syncBleCount here, which decides whether a
     * serve-rally clip range is consumed.
     */
    public final void addScoreAtTime(@NonNull String voiceTeam, int delta, long timestamp, boolean speakScore) {
        applyScoreDelta(voiceTeam, delta, timestamp, speakScore, null, true);
    }

    /**
     * Returns false without recording if there is no context, the camera cannot take markers, or
     * the host has no clip range for this timestamp. Otherwise it appends a rally_end bean and
     * announces it.
     */
    public boolean recordRallyEnd(long timestamp) {
        Context context = host.getContext();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (context == null || !isCameraReady(cameraXManager)) {
            return false;
        }

        ServeRallyClipController.ClipRange clipRange = host.consumeServeRallyClipRange(timestamp);
        if (clipRange == null) {
            return false;
        }

        // Display names are kept in preferences under "ble_name_" plus the marker key, the same
        // pattern used for every marker type in this class.
        SPUtils.put(context, "ble_name_rally_end", "回合");
        long recordTime = toCameraTime(timestamp);
        long clipStartTime = toCameraTime(clipRange.startMs);
        long clipEndTime = toCameraTime(clipRange.endMs);
        // Clamped to at least 1, so the first rally shows a count of 1 even if the host still
        // reports zero completed rallies.
        int rallyCount = Math.max(1, host.getCompletedRallyCount());
        RecordBean bean = new RecordBean(recordTime, "rally_end", 0, rallyCount, 0, 0);
        // The clip is applied only when its end time is after its start time; otherwise the bean
        // keeps its default window.
        applyRallyClip(bean, clipRange, clipStartTime, clipEndTime, recordTime);

        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        // Reads the stored list, appends the bean and writes the whole list back with addRecords;
        // the same read-append-write pattern is used for every marker key.
        ArrayList<RecordBean> beans = helper.getRecordsFor("rally_end");
        if (beans == null) {
            beans = new ArrayList<>();
        }
        beans.add(bean);
        helper.addRecords("rally_end", beans);

        host.onMarkerRecorded("rally_end", "回合", recordTime, 1);
        host.syncPreviewOverlay();
        ToastCompat.INSTANCE.show("回合+" + rallyCount);
        speakScoreText(SportSceneUtil.getRallyEndCommand(context));
        return true;
    }

    public void recordPlayerScoreWithLabel(@Nullable String speechText, long timestamp, @Nullable String voiceTeam) {
        // Needs a ready camera and non-empty speech.
        if (!isCameraReady(host.getCameraXManager()) || TextUtils.isEmpty(speechText)) {
            return;
        }

        PlayerManager.Player player = PlayerManager.findPlayerByName(host.getContext(), speechText);
        // A matched player inside the 3.5 s gap does not get a player marker; the call falls
        // through and records a voice-team marker for the same speech instead.
        if (player != null && shouldAcceptScoreEvent(PlayerManager.highlightKey(player), timestamp)) {
            recordPlayerMarker(speechText, timestamp, PlayerManager.highlightKey(player),
                    PlayerManager.buildHighlightTitle(player));
            return;
        }

        // voiceTeam may be null here; voiceTeamLabel then falls back to the literal "voice" when
        // the normalized keyword is empty.
        recordPlayerMarker(speechText, timestamp, toRecordTeamKey(voiceTeam),
                voiceTeamLabel(voiceTeam));
    }

    public void recordPlayerStatsScore(String playerId, String statCommand, long timestamp) {
        // Runs only for ball-sport scenes with a ready camera. It finds the active player whose
        // playerKey equals playerId, saves the roster, appends the stat event at camera time,
        // rebuilds the box score and speaks that player's line. Basketball merges the manually
        // kept session stats into the box score; other sports merge an empty list.
        CameraXManager cameraXManager = host.getCameraXManager();
        if (!isCameraReady(cameraXManager) || !VoiceScoreScenePolicy.isBallSport(host.getCurrentSportScene())) {
            return;
        }
        for (PlayerManager.Player player : DuelPlayerScoreboard.getActivePlayers(host.getContext())) {
            if (DuelPlayerScoreboard.playerKey(player).equals(playerId)) {
                savePlayerEvents();
                PlayerScoreEventStore.addEvent(cameraXManager.getFolderPath(), player.uid, player.name,
                        player.rank, toCameraTime(timestamp), statCommand);
                List<BasketballPlayerStats> stats = PlayerScoreEventStore.mergeBoxScore(
                        cameraXManager.getFolderPath(),
                        VoiceScoreScenePolicy.isBasketball(host.getCurrentSportScene())
                                ? SessionManualPlayerStatsStore.getInstance()
                                .loadStats(cameraXManager.elapsedBase, cameraXManager.getFolderPath())
                                : new ArrayList<>(),
                        host.getCurrentSportScene());
                for (BasketballPlayerStats item : stats) {
                    if (player.uid.equals(item.playerId)) {
                        speakScoreText(BasketballPlayerVoiceCommands.formatStatForCommand(item, statCommand));
                        return;
                    }
                }
                // After the first matching player it returns whether or not a stat line was found;
                // an unknown playerId does nothing.
                return;
            }
        }
    }

    public void recordPlayerScoreByName(String speechText, String fallbackText, long timestamp) {
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null || !cameraXManager.canAddMarker()) {
            return;
        }
        Context context = host.getContext();
        // Speech text is preferred. The fallback text is tried only when the first lookup fails
        // and the fallback is non-empty and different, for example speech "Li" unknown and
        // fallback "Lee" known. The subtitle still uses the preferred text "Li".
        String playerText = !TextUtils.isEmpty(speechText) ? speechText : fallbackText;
        PlayerManager.Player player = PlayerManager.findPlayerByName(context, playerText);
        if (player == null && !TextUtils.isEmpty(fallbackText) && !TextUtils.equals(playerText, fallbackText)) {
            player = PlayerManager.findPlayerByName(context, fallbackText);
        }
        if (player == null) {
            return;
        }
        String scoreKey = PlayerManager.highlightKey(player);
        // The 3.5 s gap is checked on the player's highlight key, so two names resolving to the
        // same player share one gap.
        if (!shouldAcceptScoreEvent(scoreKey, timestamp)) {
            return;
        }
        recordPlayerMarker(playerText, timestamp, scoreKey, PlayerManager.buildHighlightTitle(player));
    }

    public final void applyRallyClip(@NonNull RecordBean bean, @Nullable ServeRallyClipController.ClipRange clipRange,
                                     long clipStartTime, long clipEndTime, long clipMinTime) {
        // Skips a null range or one with end at or before start, for example start 5000 and end
        // 5000.
        if (clipRange == null || clipEndTime <= clipStartTime) {
            return;
        }
        bean.applyFixedClip(clipStartTime, clipEndTime, clipMinTime);
    }

    public void recordVoiceTeamScore(@NonNull String voiceTeam, long timestamp) {
        // Only the p1 and p2 voice teams are handled; any other key returns at once.
        if (!"p1".equals(voiceTeam) && !"p2".equals(voiceTeam)) {
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (host.getContext() == null || !isCameraReady(cameraXManager)) {
            return;
        }
        String teamName = host.resolveTeamDisplayName(voiceTeam);
        // The marker key is the encoded display name, so renaming a team changes the key its
        // markers are stored under.
        String bleDeviceId = toRecordTeamKey(teamName);
        // When the host wants a local record, a full bean and subtitle are written. Otherwise only
        // a debounced host callback and a spoken team name happen, and nothing goes into
        // RecordTimeHelper.
        if (host.shouldRecordVoiceTeamLocally(voiceTeam)) {
            recordMarkerEvent(teamName, timestamp, bleDeviceId, teamName, voiceTeam);
            return;
        }
        if (!allowRecordNow(bleDeviceId)) {
            return;
        }
        long recordTime = toCameraTime(timestamp);
        host.onVoiceTeamMarkerRecorded(voiceTeam, bleDeviceId, teamName, recordTime, 1);
        speakScoreText(teamName);
    }

    public void recordVoiceScore(@NonNull String voiceTeam, int delta, long timestamp) {
        // The scene policy may rewrite the recognized points; a result of 0 drops the command, and
        // a changed value is only logged before use.
        int resolvedDelta = VoiceScoreScenePolicy.adjustScore(host.getCurrentSportScene(), delta);
        if (resolvedDelta == 0) {
            return;
        }
        if (resolvedDelta != delta) {
            Log.i(LOG_TAG, "stage=score_marker action=normalize_voice_score team=" + voiceTeam
                    + " recognizedDelta=" + delta + " resolvedDelta=" + resolvedDelta
                    + " sportScene=" + host.getCurrentSportScene());
        }
        String targetTeam = resolveVoiceScoreTarget(voiceTeam);
        if (TextUtils.isEmpty(targetTeam)) {
            return;
        }
        if (!isCameraReady(host.getCameraXManager())) {
            return;
        }
        // Player keys leave the scoreboard source alone. Placeholder ids switch to voice teams,
        // and any other key switches back to BLE teams.
        if (!DuelPlayerScoreboard.isPlayerKey(voiceTeam)) {
            setVoiceTeamsMode(MixedScoreboardPolicy.isPlaceholderId(voiceTeam));
        }
        // recordMarker follows the host's local-record choice, so the same voice command either
        // writes a clip marker or only adjusts the count.
        applyScoreDelta(targetTeam, resolvedDelta, timestamp, true, voiceTeam,
                host.shouldRecordVoiceTeamLocally(voiceTeam));
        // A player scoring outside duel style hears only that player's name and total; every other
        // case hears the full current score.
        if (DuelPlayerScoreboard.isPlayerKey(voiceTeam) && !DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            speakScoreText(host.resolveTeamDisplayName(voiceTeam) + getMaxTeamScore(voiceTeam, 0) + "分");
        } else {
            announceCurrentScore();
        }
    }

    public void recordVolumeHardwareScore(long timestamp) {
        Context context = host.getContext();
        if (context == null) {
            return;
        }
        host.getCameraXManager();
        // The hardware button always increments by one on its fixed volume_hardware key, starting
        // from the highest score among its shared keys.
        long recordTime = toCameraTime(timestamp);
        String deviceName = RecordTimeHelper.getWristDeviceName(context);
        SPUtils.put(context, "ble_name_volume_hardware", deviceName);
        LinearAdapter adapter = host.getBleAdapter();
        int nextScore = getMaxTeamScore("volume_hardware", 0) + 1;
        // With an adapter it creates the device entry if needed, updates counts, appends a record,
        // refreshes the UI and checks for a round finish. Without one it only stores the count and
        // record and redraws the preview.
        if (adapter != null) {
            if (!adapter.list.containsKey("volume_hardware")) {
                adapter.addDevice("volume_hardware", deviceName);
            }
            adapter.setDeviceCount("volume_hardware", nextScore);
            RecordTimeHelper.getInstance().updateCount("volume_hardware", nextScore);
            appendVolumeRecord(recordTime, nextScore);
            host.updateBleConnectedUi(true);
            host.syncPreviewOverlay();
            host.showBleScorePulse("volume_hardware");
            maybeFinishMatch("volume_hardware");
            return;
        }

        RecordTimeHelper.getInstance().updateCount("volume_hardware", nextScore);
        appendVolumeRecord(recordTime, nextScore);
        host.syncPreviewOverlay();
    }

    public void recordLifeSpeech(long timestamp) {
        Context context = host.getContext();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (context == null || cameraXManager == null || !cameraXManager.canAddMarker()) {
            return;
        }
        // The throttle uses elapsedRealtime and is updated only when a marker is accepted, so taps
        // inside 2.5 s of the last accepted one are dropped.
        long now = SystemClock.elapsedRealtime();
        if (now - lastLifeSpeechMs < LIFE_SPEECH_INTERVAL_MS) {
            return;
        }
        lastLifeSpeechMs = now;
        SPUtils.put(context, "ble_name_life_speech_auto", "生活片段");
        // Moves the marker back by the lead time and clamps it: camera time 10000 gives 7000, and
        // camera time 2000 gives 0.
        long recordTime = Math.max(0L, toCameraTime(timestamp) - LIFE_CLIP_LEAD_MS);
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> beans = helper.getRecordsFor("life_speech_auto");
        if (beans == null) {
            beans = new ArrayList<>();
        }
        // Type four, with the count set to the list position, so the third life clip gets count 3.
        RecordBean bean = new RecordBean(recordTime, "life_speech_auto", SCORE_TYPE_FOUR, beans.size() + 1, 0, 0);
        beans.add(bean);
        helper.addRecords("life_speech_auto", beans);
        host.onMarkerRecorded("life_speech_auto", "生活片段", recordTime, 1);
        host.syncPreviewOverlay();
        ToastCompat.INSTANCE.show("已记录片段");
    }

    public int recordManualGoodBall(long timestamp) {
        Context context = host.getContext();
        CameraXManager cameraXManager = host.getCameraXManager();
        // Without a camera ready for markers it shows a toast and returns the current count
        // unchanged.
        if (context == null || cameraXManager == null || !cameraXManager.canAddMarker()) {
            ToastCompat.INSTANCE.show("还未开始录制");
            return getManualGoodBallCount();
        }

        SPUtils.put(context, "ble_name_manual_good_ball", "手动打点");
        long recordTime = toCameraTime(timestamp);
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> beans = helper.getRecordsFor("manual_good_ball");
        if (beans == null) {
            beans = new ArrayList<>();
        }
        // The cache is bumped before merging. A click inside the merge window raises the last
        // bean's count instead of adding a bean, so the cache and countManualGoodBalls stay equal
        // either way.
        manualGoodBallCache = getManualGoodBallCount() + 1;
        mergeManualBall(beans, "manual_good_ball", recordTime);
        helper.addRecords("manual_good_ball", beans);
        host.onMarkerRecorded("manual_good_ball", "手动打点", recordTime, 1);
        host.syncPreviewOverlay();
        return getManualGoodBallCount();
    }

    public void recordBasketballCommand(boolean firstTeam, long timestamp) {
        Context context = host.getContext();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (context == null || cameraXManager == null || !cameraXManager.canAddMarker()) {
            return;
        }
        // Uses the first configured keyword for the chosen team as both the marker key source and
        // its subtitle label.
        String command = firstTeam
                ? BasketballVoiceCommandUtil.getTeamKeywords(context, true).get(0)
                : BasketballVoiceCommandUtil.getTeamKeywords(context, false).get(0);
        String markerKey = toRecordTeamKey(command);
        if (!allowRecordNow(markerKey)) {
            return;
        }
        String title = voiceTeamLabel(command);
        long recordTime = toCameraTime(timestamp);
        SPUtils.put(context, "ble_name_" + markerKey, title);
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> beans = helper.getRecordsFor(markerKey);
        if (beans == null) {
            beans = new ArrayList<>();
        }

        // The next count is one past the last bean's count, with a minimum of 1; merging still
        // advances the count.
        int countNext = beans.isEmpty() ? 1 : Math.max(1, beans.get(beans.size() - 1).count + 1);
        int endSec = helper.getSavedOffset();
        int startSec = helper.getTimeOffsetSeconds();
        if (beans.isEmpty()) {
            RecordBean first = new RecordBean(recordTime, markerKey, 0, countNext, 0, 0);
            first.subtitles.add(new FFBuildUtil.SubtitleInfo(title, startSec, endSec));
            beans.add(first);
        } else {
            RecordBean last = beans.get(beans.size() - 1);
            // The gap is measured from the later of the last bean's start and its last update, so
            // a run of taps keeps extending one bean.
            float diffSec = (recordTime - Math.max(last.time, last.updateTime)) / 1000f;
            // The merge window here is getSavedCount plus getTimeOffsetSeconds, the same sum used
            // by recordMarkerEvent and mergeManualBall.
            if (diffSec <= helper.getSavedCount() + startSec) {
                // The offset is counted from the bean's start and rounded up: a start of 10000 and
                // a tap at 12500 give 3, so the subtitle spans 3+endSec to 5+endSec.
                int diff = (int) Math.ceil((recordTime - last.time) / 1000f);
                RecordBean merged = new RecordBean(last.time, markerKey, diff, countNext, 0, 0);
                merged.updateTime = recordTime;
                merged.subtitles.addAll(last.subtitles);
                merged.subtitles.add(new FFBuildUtil.SubtitleInfo(title, diff + endSec, diff + endSec + 2));
                beans.set(beans.size() - 1, merged);
            } else {
                RecordBean next = new RecordBean(recordTime, markerKey, 0, countNext, 0, 0);
                next.subtitles.add(new FFBuildUtil.SubtitleInfo(title, startSec, endSec));
                beans.add(next);
            }
        }
        helper.addRecords(markerKey, beans);
        host.onMarkerRecorded(markerKey, title, recordTime, 1);
        host.syncPreviewOverlay();
    }

    public int getManualGoodBallCount() {
        // A genuine zero is never cached, so each call recounts until at least one marker exists.
        if (manualGoodBallCache > 0) {
            return manualGoodBallCache;
        }
        manualGoodBallCache = countManualGoodBalls();
        return manualGoodBallCache;
    }

    public void savePlayerEvents() {
        CameraXManager cameraXManager = host.getCameraXManager();
        // Writes the active roster to the camera folder before each player event, but only in
        // ball-sport scenes with a camera present.
        if (cameraXManager != null && VoiceScoreScenePolicy.isBallSport(host.getCurrentSportScene())) {
            PlayerScoreEventStore.saveRoster(cameraXManager.getFolderPath(),
                    DuelPlayerScoreboard.getActivePlayers(host.getContext()));
        }
    }

    public void undoScoreRequest() {
        undoLastScore();
    }

    public void speakVoiceText(@Nullable String text) {
        Context context = host.getContext();
        boolean voiceOpen = host.isVoiceOpen();
        // Drops the text, with a log line giving the reason, when voice output is closed, the
        // context is gone or the text is empty.
        if (!voiceOpen || context == null || TextUtils.isEmpty(text)) {
            Log.i(LOG_TAG, "stage=score_marker action=speak_skip voiceOpen=" + voiceOpen
                    + " hasContext=" + (context != null) + " hasContent=" + !TextUtils.isEmpty(text));
            return;
        }
        Log.i(LOG_TAG, "stage=score_marker action=speak_request text=" + text);
        SystemTTS.getInstance(context).speak(text);
    }

    public void speakScoreText(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            Log.i(LOG_TAG, "stage=score_marker action=speak_gate_skip hasContent=false");
            return;
        }
        // Replaces the " ：" joiner produced by buildScoreboardText with the separator used in
        // spoken score pairs, then posts the speech to mainHandler instead of speaking inline.
        String spoken = text.replace(" ：", "比");
        mainHandler.post(() -> speakLine(spoken));
    }

    public void announceCurrentScore() {
        // Duel style reads group scores. Grouped duels speak the first two snapshot values as a
        // pair, and ungrouped duels list each group's name and score separated by commas.
        if (DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            if (DuelPlayerScoreboard.isGrouped(host.getContext())) {
                List<Integer> groupScores = new ArrayList<>(buildScoreSnapshot().values());
                speakScoreText(groupScores.get(0) + "比" + groupScores.get(1));
            } else {
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> entry : DuelPlayerScoreboard.buildGroupScoreMap(host.getContext()).entrySet()) {
                    if (builder.length() > 0) {
                        builder.append("，");
                    }
                    builder.append(entry.getValue()).append(getTeamScore(entry.getKey())).append("分");
                }
                speakScoreText(builder.toString());
            }
            return;
        }
        // Voice mode, or having no connected BLE teams, falls back to the p1 versus p2 pair.
        if (voiceTeamsMode || collectBleTeams().isEmpty()) {
            speakScoreText(getMaxTeamScore("p1", 0) + "比" + getMaxTeamScore("p2", 0));
            return;
        }
        LinkedHashMap<String, Integer> scores = buildScoreSnapshot();
        // A single team hears only its own score label.
        if (isSingleTeam(scores)) {
            speakScoreText(formatScoreLabel(scores.values().iterator().next()));
            return;
        }
        // The team that scored first leads when it is still in the snapshot, otherwise the first
        // snapshot key does. Passing it as both arguments makes findOpponentKey use the p1/p2
        // pairing or the first other key.
        String teamKey = scores.containsKey(lastScoringTeam) ? lastScoringTeam : scores.keySet().iterator().next();
        String opponent = findOpponentKey(teamKey, teamKey, scores);
        speakScoreText(scores.get(teamKey) + "比" + (opponent == null ? 0 : scores.get(opponent)));
    }

    public void resetState() {
        // Clears every per-session cache and debounce map and bumps the epoch to cancel pending
        // round-end tasks. It leaves RecordTimeHelper and the roster signature alone.
        voiceTeamsMode = false;
        manualGoodBallCache = 0;
        lastScoringTeam = null;
        matchCompletionPending = false;
        scoreEpoch++;
        lastRecordBean = null;
        sharedScores.clear();
        lastScoreTimes.clear();
        lastRecordTimes.clear();
        lastBleClicks.clear();
        undoStack.clear();
    }

    public void resetScoreboard(boolean keepVoiceMode) {
        // The roster refresh runs first, so a changed duel roster may already have cleared
        // sharedScores and bumped the epoch before the rest of the reset.
        refreshScoreboardState();
        // voiceTeamsMode is set false in both branches. keepVoiceMode instead decides whether
        // recorded scores survive and are cached again as the round baseline.
        voiceTeamsMode = false;
        lastScoreTimes.clear();
        lastRecordTimes.clear();
        lastBleClicks.clear();
        undoStack.clear();
        if (keepVoiceMode) {
            manualGoodBallCache = countManualGoodBalls();
            cacheScoreSnapshot();
            return;
        }
        manualGoodBallCache = 0;
        lastScoringTeam = null;
        matchCompletionPending = false;
        scoreEpoch++;
        lastRecordBean = null;
        sharedScores.clear();
        // Only the full reset clears RecordTimeHelper's stored state.
        RecordTimeHelper.getInstance().clearState();
    }

    public boolean getVoiceTeamsMode() {
        return voiceTeamsMode;
    }

    public boolean addScoreToSlot(int slotIndex, int scoreDelta) {
        // Slot 0 or below is the first team and any positive slot the second; an unresolved slot
        // returns false.
        String teamKey = resolveTeamKeyAt(slotIndex);
        if (TextUtils.isEmpty(teamKey)) {
            return false;
        }
        // No marker, no speech and no voice callback; returns whether the score actually changed.
        return applyScoreDelta(teamKey, scoreDelta, System.currentTimeMillis(), false, null, false);
    }

    public void saveMatchStats(long matchTimestamp) {
        Context context = host.getContext();
        if (context == null || matchTimestamp <= 0L) {
            return;
        }
        LinkedHashMap<String, Integer> scores = buildScoreSnapshot();
        // Saves only one- or two-team boards, in snapshot insertion order. A lone team is saved
        // against 0.
        if (scores.isEmpty() || scores.size() > 2) {
            return;
        }
        ArrayList<Integer> values = new ArrayList<>(scores.values());
        MarkerMatchStats.saveBoard(context, matchTimestamp, RecordTimeHelper.getMatchName(context),
                host.getCurrentSportScene(), RecordTimeHelper.getHomeTeamName(context),
                RecordTimeHelper.getAwayTeamName(context), values.get(0), values.size() > 1 ? values.get(1) : 0);
    }

    public final void appendVolumeRecord(long timestamp, int scoreCount) {
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> beans = helper.getRecordsFor("volume_hardware");
        if (beans == null) {
            beans = new ArrayList<>();
        }
        // Negative counts are stored as 0.
        beans.add(new RecordBean(timestamp, "volume_hardware", 0, Math.max(0, scoreCount), 0, 0));
        helper.addRecords("volume_hardware", beans);
    }

    @NonNull
    public final String toRecordTeamKey(@Nullable String voiceTeamName) {
        // Every voice team name is stored under this encoded form; null input is passed straight
        // to the encoder.
        return RecordTimeHelper.encodeVoiceKeyword(voiceTeamName);
    }

    public final boolean allowRecordNow(@NonNull String teamKey) {
        // Accepted at 0 ms, a tap at 500 ms is rejected and one at 800 ms is accepted, because
        // rejected taps do not move the stored time.
        long now = SystemClock.elapsedRealtime();
        Long lastTime = lastRecordTimes.get(teamKey);
        if (lastTime != null && now - lastTime < TEAM_TAP_DEBOUNCE_MS) {
            return false;
        }
        lastRecordTimes.put(teamKey, now);
        return true;
    }

    @NonNull
    public final String voiceTeamLabel(@Nullable String recordKey) {
        String voiceLabel = RecordTimeHelper.normalizeKeyword(recordKey);
        return TextUtils.isEmpty(voiceLabel) ? "voice" : voiceLabel;
    }

    public final boolean shouldAcceptScoreEvent(@NonNull String scoreKey, long timestampMs) {
        // Rejected events leave the stored timestamp alone, so the 3.5 s gap is always measured
        // from the last accepted event.
        Long lastTimestamp = lastScoreTimes.get(scoreKey);
        if (lastTimestamp != null && Math.abs(timestampMs - lastTimestamp) < MIN_SAME_TEAM_SCORE_GAP_MS) {
            return false;
        }
        lastScoreTimes.put(scoreKey, timestampMs);
        return true;
    }

    public final void recordPlayerMarker(@NonNull String originalText, long timestamp, @NonNull String scoreKey,
                                         @NonNull String title) {
        recordMarkerEvent(originalText, timestamp, scoreKey, title, null);
    }

    public final void recordMarkerEvent(@NonNull String deviceId, long timestamp, @NonNull String markerKey,
                                        @NonNull String title, @Nullable String voiceTeamKeyword) {
        // Debounced on the marker key; deviceId is used only as the subtitle text and as the
        // spoken fallback when the title is empty.
        Context context = host.getContext();
        if (context == null || !allowRecordNow(markerKey)) {
            return;
        }
        long recordTime = toCameraTime(timestamp);
        SPUtils.put(context, "ble_name_" + markerKey, title);
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        ArrayList<RecordBean> beans = helper.getRecordsFor(markerKey);
        if (beans == null) {
            beans = new ArrayList<>();
        }

        // Each marker, merged or not, advances the count by one from the last bean.
        int countNext = beans.isEmpty() ? 1 : Math.max(1, beans.get(beans.size() - 1).count + 1);
        int endSec = RecordTimeHelper.getInstance().getSavedOffset();
        int startSec = RecordTimeHelper.getInstance().getTimeOffsetSeconds();
        if (beans.isEmpty()) {
            RecordBean first = new RecordBean(recordTime, markerKey, 0, countNext, 0, 0);
            first.subtitles.add(new FFBuildUtil.SubtitleInfo(deviceId, startSec, endSec));
            beans.add(first);
        } else {
            RecordBean last = beans.get(beans.size() - 1);
            float diffSec = (recordTime - Math.max(last.time, last.updateTime)) / 1000f;
            // Inside the window the last bean is replaced with a copy that keeps its start time
            // and subtitles, records the tap's update time and appends a 2-second subtitle at its
            // offset. Outside it a new bean starts.
            if (diffSec <= RecordTimeHelper.getInstance().getTimeOffsetSeconds() + RecordTimeHelper.getInstance().getSavedCount()) {
                int diff = (int) Math.ceil((recordTime - last.time) / 1000f);
                RecordBean merged = new RecordBean(last.time, markerKey, diff, countNext, 0, 0);
                merged.updateTime = recordTime;
                merged.subtitles.addAll(last.subtitles);
                merged.subtitles.add(new FFBuildUtil.SubtitleInfo(deviceId, diff + endSec, diff + endSec + 2));
                beans.set(beans.size() - 1, merged);
            } else {
                RecordBean next = new RecordBean(recordTime, markerKey, 0, countNext, 0, 0);
                next.subtitles.add(new FFBuildUtil.SubtitleInfo(deviceId, startSec, endSec));
                beans.add(next);
            }
        }
        helper.addRecords(markerKey, beans);
        // A non-empty voice keyword routes the event to the voice-team callback instead of the
        // plain marker callback.
        if (TextUtils.isEmpty(voiceTeamKeyword)) {
            host.onMarkerRecorded(markerKey, title, recordTime, 1);
        } else {
            host.onVoiceTeamMarkerRecorded(voiceTeamKeyword, markerKey, title, recordTime, 1);
        }

        LinearAdapter adapter = host.getBleAdapter();
        if (adapter != null) {
            if (!adapter.list.containsKey(markerKey)) {
                adapter.addDevice(markerKey, title);
            }
            // The adapter count mirrors the bean count, so a merged tap still increments the
            // displayed number.
            adapter.setDeviceCount(markerKey, countNext);
            host.updateBleConnectedUi(true);
            host.syncPreviewOverlay();
            host.showBleScorePulse(markerKey);
        } else {
            host.syncPreviewOverlay();
        }
        speakScoreText(TextUtils.isEmpty(title) ? deviceId : title);
    }

    public final void recordScoreEvent(String deviceId, int type, long rawTimestamp, int scoreDelta,
                                       boolean syncBleCount, @Nullable String voiceTeamKeyword) {
        Context context = host.getContext();
        CameraXManager cameraXManager = host.getCameraXManager();
        LinearAdapter adapter = host.getBleAdapter();
        // Needs context, camera and adapter; an empty device id ends the call with nothing
        // recorded.
        if (context == null || cameraXManager == null || adapter == null || TextUtils.isEmpty(deviceId)) {
            return;
        }

        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        boolean multiCameraMode = isMultiCameraScoreboardMode();
        String deviceName = new DeviceNameService(context).getDeviceName(deviceId);
        long recordTime = toCameraTime(rawTimestamp);
        int normalizedType = normalizeScoreType(type);
        // In multi-camera mode a device-originated type four, with zero delta, is an undo request
        // rather than a score.
        if (isFourPointAward(multiCameraMode, normalizedType, scoreDelta)) {
            undoLastScore();
            return;
        }

        // A serve-rally clip range is consumed only when syncBleCount is set; its bounds are
        // converted to camera time like the event itself.
        ServeRallyClipController.ClipRange clipRange = syncBleCount ? host.consumeServeRallyClipRange(rawTimestamp) : null;
        long customLeftTime = clipRange == null ? 0 : toCameraTime(clipRange.startMs);
        long customRightTime = clipRange == null ? 0 : toCameraTime(clipRange.endMs);
        // Despite its name, fourPointAward is true for a type three event with zero delta in
        // multi-camera mode, and it makes the event marker-only.
        boolean fourPointAward = isThreePointCandidate(multiCameraMode, normalizedType, scoreDelta);
        boolean doublePoint = normalizedType == SCORE_TYPE_TWO;
        // Outside multi-camera mode every type from three up is marker-only as well.
        boolean markerOnly = (!multiCameraMode && normalizedType >= SCORE_TYPE_THREE) || fourPointAward;
        // A double click in the single-camera scoreboard gets its own device id with "_2" appended
        // and a separate adapter entry.
        if (doublePoint && !isMultiCameraScoreboardMode() && !isExtendedScoreMode()) {
            deviceId += "_2";
            deviceName += "双击";
            adapter.addDevice(deviceId, deviceName);
        }

        boolean featureEnabled = helper.isFeatureEnabled(context);
        // Seconds since the camera's elapsed base, rounded up and clamped at zero: 4200 ms after
        // the base gives 5.
        int leftSecond = (int) Math.ceil(((float) (recordTime - cameraXManager.elapsedBase)) / 1000f);
        if (leftSecond < 0) {
            leftSecond = 0;
        }

        RecordBean onlyOneBean;
        int current;
        int real;
        String displayText;
        int old;
        int ok;
        if (!helper.containsKey(deviceId)) {
            // First event for this device. In multi-camera mode the starting score is taken from
            // the team's current score, so points from other sources are kept.
            old = 0;
            ArrayList<RecordBean> beans = new ArrayList<>();
            if (multiCameraMode) {
                old = getMaxTeamScore(deviceId, 0);
            }
            // In multi-camera mode buildScoreLabels also writes the new score to every shared key
            // as a side effect.
            String[] scoreTexts = buildScoreLabels(deviceId, deviceName, normalizedType, old, 0, 0, scoreDelta);
            displayText = scoreTexts[0];
            current = Integer.parseInt(scoreTexts[1]);
            real = Integer.parseInt(scoreTexts[2]);
            ok = Integer.parseInt(scoreTexts[3]);

            onlyOneBean = new RecordBean(recordTime, deviceId, 0, current, real, ok);
            onlyOneBean.setMarkerOnly(markerOnly);
            // The bean remembers how many points it added, 0 for marker-only events; undo later
            // uses this to compute remainingScore.
            onlyOneBean.setScoreDelta(markerOnly ? 0 : Math.max(0, current - old));
            applyRallyClip(onlyOneBean, clipRange, customLeftTime, customRightTime, recordTime);
            // For a fixed rally clip this is the seconds from clip start to the event; otherwise
            // it is the helper's time offset.
            int fileDuration = calculateBeanSeconds(onlyOneBean, recordTime, helper.getTimeOffsetSeconds());

            // Score subtitles are added only outside multi-camera mode and only for real scores.
            if (!markerOnly && !multiCameraMode) {
                onlyOneBean.subtitles.add(
                        new FFBuildUtil.SubtitleInfo(displayText,
                                featureEnabled ? leftSecond : fileDuration,
                                featureEnabled ? fileDuration + 2 : onlyOneBean.getDisplayDuration(false)));
            }

            beans.add(onlyOneBean);
            helper.addRecords(deviceId, beans);
            // lastRecordBean tracks only tagged devices, so their subtitle text carries across
            // beans.
            if (helper.hasTag(deviceId)) {
                lastRecordBean = onlyOneBean;
            }
        } else {
            ArrayList<RecordBean> beans = helper.getRecordsFor(deviceId);
            // A known device with no beans stops here, with no host callback or speech.
            if (beans == null || beans.isEmpty()) {
                return;
            }
            RecordBean last = beans.get(beans.size() - 1);
            float diffSecond = (recordTime - Math.max(last.time, last.updateTime)) / 1000f;
            // The previous score, totals and ok counts come from the last bean.
            old = beans.get(beans.size() - 1).count;
            real = beans.get(beans.size() - 1).totalBall;
            ok = beans.get(beans.size() - 1).okBall;
            // In multi-camera mode the previous score is the larger of the bean count and the
            // team's current score.
            if (multiCameraMode) {
                old = getMaxTeamScore(deviceId, old);
            }
            String texts[] = buildScoreLabels(deviceId, deviceName, normalizedType, old, real, ok, scoreDelta);
            displayText = texts[0];
            current = Integer.parseInt(texts[1]);
            real = Integer.parseInt(texts[2]);
            ok = Integer.parseInt(texts[3]);
            List<FFBuildUtil.SubtitleInfo> subtitleInfos = beans.get(beans.size() - 1).subtitles;

            // With the feature enabled, no clip and a real score, the last bean is updated in
            // place. Subtitles are appended, totals refreshed and its scoreDelta grows by the
            // gain, but its start time and count field stay the same.
            if (featureEnabled && clipRange == null && !markerOnly) {
                String subtitleText = "";
                if (!subtitleInfos.isEmpty()) {
                    subtitleText = subtitleInfos.get(subtitleInfos.size() - 1).getText();
                }
                if (!multiCameraMode && !TextUtils.isEmpty(subtitleText)) {
                    last.subtitles.add(
                            new FFBuildUtil.SubtitleInfo(subtitleText,
                                    (int) diffSecond + 2,
                                    leftSecond));
                }
                if (!multiCameraMode) {
                    last.subtitles.add(
                            new FFBuildUtil.SubtitleInfo(displayText, leftSecond, leftSecond + 2));
                }
                last.totalBall = real;
                last.okBall = ok;
                last.setMarkerOnly(last.isMarkerOnly() || markerOnly);
                if (!markerOnly) {
                    last.setScoreDelta(last.getScoreDelta() + Math.max(0, current - old));
                }
            } else {
                // A new bean starts if there is a clip range, a fixed-clip last bean, a
                // marker-only event on either side, or a gap beyond time offset plus saved count
                // seconds.
                if (clipRange != null || last.isCustomFixedClipRange() ||
                        last.isMarkerOnly() || markerOnly || diffSecond > helper.getTimeOffsetSeconds() + helper.getSavedCount()) {
                    String subtitleText = "";
                    if (subtitleInfos.size() > 0) {
                        subtitleText = subtitleInfos.get(subtitleInfos.size() - 1).getText();
                    }
                    onlyOneBean = new RecordBean(recordTime, deviceId, 0, current, real, ok);
                    onlyOneBean.setMarkerOnly(markerOnly);
                    onlyOneBean.setScoreDelta(markerOnly ? 0 : Math.max(0, current - old));
                    applyRallyClip(onlyOneBean, clipRange, customLeftTime, customRightTime, recordTime);
                    int fileDuration = calculateBeanSeconds(onlyOneBean, recordTime, helper.getTimeOffsetSeconds());
                    if (helper.hasTag(deviceId)) {
                        if (lastRecordBean != null) {
                            subtitleText = lastSubtitleText(lastRecordBean);
                        }
                        lastRecordBean = onlyOneBean;
                    }
                    // The previous subtitle text is shown from 0 until the event second, so the
                    // last score stays on screen until the new one.
                    if (!multiCameraMode && !TextUtils.isEmpty(subtitleText)) {
                        onlyOneBean.subtitles.add(
                                new FFBuildUtil.SubtitleInfo(subtitleText, 0, fileDuration));
                    }
                    if (!markerOnly && !multiCameraMode) {
                        onlyOneBean.subtitles.add(
                                new FFBuildUtil.SubtitleInfo(displayText, fileDuration, onlyOneBean.getDisplayDuration(false)));
                    }
                    beans.add(onlyOneBean);
                } else {
                    // Otherwise the event is merged: a replacement bean keeps the old start time
                    // and adds the elapsed seconds rounded up. It copies the subtitles, with the
                    // last one as a fresh object, and adds this event's gain to the stored delta.
                    String subtitleText = "";
                    int addSeconds = (int) Math.ceil(((float) (recordTime - last.time)) / 1000f);
                    onlyOneBean = new RecordBean(last.time, deviceId, addSeconds, current, real, ok);
                    onlyOneBean.updateTime = recordTime;
                    onlyOneBean.setMarkerOnly(last.isMarkerOnly());
                    onlyOneBean.setScoreDelta(last.getScoreDelta() + Math.max(0, current - old));
                    if (subtitleInfos.size() > 0) {
                        for (int subtitleIndex = 0; subtitleIndex < subtitleInfos.size(); subtitleIndex++) {
                            FFBuildUtil.SubtitleInfo subtitleInfo = subtitleInfos.get(subtitleIndex);
                            if (subtitleIndex == subtitleInfos.size() - 1) {
                                onlyOneBean.subtitles.add(
                                        new FFBuildUtil.SubtitleInfo(subtitleInfo.getText(),
                                                subtitleInfo.getStartSec(),
                                                subtitleInfo.getEndSec()));
                            } else {
                                onlyOneBean.subtitles.add(subtitleInfo);
                            }
                        }
                        subtitleText = subtitleInfos.get(subtitleInfos.size() - 1).getText();
                    }

                    if (helper.hasTag(deviceId)) {
                        if (lastRecordBean != null) {
                            subtitleText = lastSubtitleText(lastRecordBean);
                        }
                        lastRecordBean = onlyOneBean;
                    }

                    // The subtitle position inside the merged clip is the elapsed seconds plus the
                    // helper's saved offset.
                    int fileDuration = addSeconds + helper.getSavedOffset();
                    // The previous text is carried over unless the helper has events and the
                    // device is tagged.
                    if (!multiCameraMode &&
                            !TextUtils.isEmpty(subtitleText) &&
                            (!helper.hasEvents() || !helper.hasTag(deviceId))) {
                        onlyOneBean.subtitles.add(
                                new FFBuildUtil.SubtitleInfo(subtitleText,
                                        fileDuration - helper.getTimeOffsetSeconds(),
                                        fileDuration - helper.getSavedCount()));
                    }
                    if (!markerOnly && !multiCameraMode) {
                        onlyOneBean.subtitles.add(
                                new FFBuildUtil.SubtitleInfo(displayText, fileDuration, fileDuration + 2));
                    }
                    // The merged bean replaces the old last bean rather than being appended.
                    beans.remove(beans.size() - 1);
                    beans.add(onlyOneBean);
                    current = onlyOneBean.count;
                }
            }

            // The bean now at the end of the list is handed to the undo event, so undo can find it
            // by its start time.
            onlyOneBean = beans.get(beans.size() - 1);
            helper.addRecords(deviceId, beans);
        }

        // Player score events and undo entries are kept only in multi-camera mode. Undo is kept
        // only for gains, for example old 3 and current 5 stores a 3 to 5 event.
        if (multiCameraMode && !markerOnly) {
            recordPlayerEvent(deviceId, current - old, current, recordTime);
        }
        if (multiCameraMode && !markerOnly && current > old) {
            pushUndoEvent(deviceId, deviceName, old, current, onlyOneBean);
        }
        // Marker-only events show a toast and a short spoken confirmation, and skip all score
        // output below.
        if (markerOnly) {
            ToastCompat.INSTANCE.show("精彩片段已记录");
            speakScoreText("已记录");
        }

        if (!markerOnly) {
            if (!multiCameraMode && !TextUtils.isEmpty(displayText)) {
                cameraXManager.addSubtitleCue(displayText, 2000);
            }

            // An explicit delta wins; otherwise a double click uses the mode index points and a
            // single click the default points.
            int points = scoreDelta != 0 ? scoreDelta : doublePoint ? getModeIndexPoints() : getDefaultPoints();

            // Only device-originated events, with zero delta, speak here; applyScoreDelta callers
            // do their own announcement.
            if (scoreDelta == 0) {
                if (isExtendedScoreMode()) {
                    speakFullCountScore(deviceId, deviceName, real, ok);
                } else {
                    speakScoreAnnouncement(deviceId, deviceName, current);
                }
            }

            // Multi-camera mode writes the computed score to the adapter; the other mode lets the
            // adapter add a round with the computed points.
            if (multiCameraMode) {
                adapter.setDeviceCount(deviceId, current);
            } else {
                adapter.recordRound(deviceId, host.getRecordMode(), points, doublePoint);
            }
            if (!isExtendedScoreMode()) {
                maybeFinishMatch(deviceId);
            }
            host.syncPreviewOverlay();
            host.showBleScorePulse(deviceId);
        }
        // The host is told about every event that got this far, marker-only ones included, with
        // its normalized type.
        if (TextUtils.isEmpty(voiceTeamKeyword)) {
            host.onMarkerRecorded(deviceId, deviceName, recordTime, normalizedType);
        } else {
            host.onVoiceTeamScoreRecorded(voiceTeamKeyword, deviceId, deviceName, recordTime, normalizedType);
        }
    }

    public final void speakScoreAnnouncement(String deviceId, String deviceName, int currentCount) {
        // The multi-camera scoreboard speaks a full score pair. p1/p2 speak just the team name,
        // with a fixed default name per side when it is empty. Tagged devices with events speak
        // the whole board, and anything else speaks its name and count.
        if (isMultiCameraScoreboardMode()) {
            speakScoreText(buildScoreText(deviceId, currentCount));
        } else if (deviceId.equals("p1") || deviceId.equals("p2")) {
            boolean firstTeam = deviceId.equals("p1");
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = firstTeam ? "主队" : "客队";
            }
            speakScoreText(deviceName);
        } else if (RecordTimeHelper.getInstance().hasEvents() && RecordTimeHelper.getInstance().hasTag(deviceId)) {
            speakScoreText(buildScoreboardText());
        } else {
            speakScoreText(deviceName + "第" + currentCount + "分");
        }
    }

    public final void speakFullCountScore(String deviceId, String deviceName, int totalValue, int okValue) {
        // p1 and p2 are silent. Other devices speak total and ok counts joined by a fixed
        // character only while the helper has pending changes; otherwise the empty string is
        // dropped by speakScoreText.
        if (!deviceId.equals("p1") && !deviceId.equals("p2")) {
            speakScoreText(RecordTimeHelper.getInstance().hasPendingChanges() ? totalValue + "仲" + okValue : "");
        }
    }

    public final boolean applyScoreDelta(@NonNull String deviceId, int scoreDelta, long rawTimestamp, boolean syncBleCount,
                                         @Nullable String voiceTeamKeyword, boolean recordMarker) {
        Context context = host.getContext();
        CameraXManager cameraXManager = host.getCameraXManager();
        if (context == null || !isCameraReady(cameraXManager)) {
            ToastCompat.INSTANCE.show("还未开始录制");
            return false;
        }

        // The key is first resolved to its canonical shared name, and a changed key restarts the
        // call with it. The nested call goes on only once resolution returns the key unchanged.
        String targetDeviceId = resolveCanonicalTeam(deviceId);
        if (TextUtils.isEmpty(targetDeviceId)) {
            return false;
        }
        if (!TextUtils.equals(targetDeviceId, deviceId)) {
            return applyScoreDelta(targetDeviceId, scoreDelta, rawTimestamp, syncBleCount, voiceTeamKeyword, recordMarker);
        }

        LinearAdapter adapter = host.getBleAdapter();
        DeviceNameService nameService = new DeviceNameService(context);
        // Scoring either p1 or p2 makes sure both have adapter entries, so the board always shows
        // the pair.
        if (adapter != null && ("p1".equals(targetDeviceId) || "p2".equals(targetDeviceId))) {
            ensureTeamDevice(context, adapter, "p1");
            ensureTeamDevice(context, adapter, "p2");
        } else if (adapter != null && !adapter.list.containsKey(targetDeviceId)) {
            // A new key's name is taken from the player map, then the group map, then the name
            // service, and finally a fixed default name stored under the ble_name_ preference.
            Map<String, String> names = DuelPlayerScoreboard.buildPlayerNameMap(context);
            String fixedName = names.get(targetDeviceId);
            if (TextUtils.isEmpty(fixedName)) {
                fixedName = DuelPlayerScoreboard.buildGroupScoreMap(context).get(targetDeviceId);
            }
            if (!TextUtils.isEmpty(fixedName)) {
                SPUtils.put(context, "ble_name_" + targetDeviceId, fixedName);
            }
            String deviceName = nameService.getDeviceName(targetDeviceId);
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "设备";
                SPUtils.put(context, "ble_name_" + targetDeviceId, deviceName);
            }
            adapter.addDevice(targetDeviceId, deviceName);
        }
        host.updateBleConnectedUi(true);
        host.syncPreviewOverlay();

        // Taking points from a team at zero is refused and returns false before anything is
        // recorded.
        int currentCount = getMaxTeamScore(targetDeviceId, 0);
        if (scoreDelta < 0 && currentCount <= 0) {
            return false;
        }
        // Without a marker the score changes directly; with one the delta is sent through
        // recordScoreEvent as a type one event.
        if (!recordMarker) {
            return adjustTeamScore(targetDeviceId, scoreDelta, rawTimestamp, voiceTeamKeyword);
        }
        recordScoreEvent(targetDeviceId, SCORE_TYPE_ONE, rawTimestamp, scoreDelta, syncBleCount, voiceTeamKeyword);
        return true;
    }

    // Changes a team score without adding a clip marker.
    public final boolean adjustTeamScore(@NonNull String teamKey, int delta, long timestamp,
                                         @Nullable String voiceTeamKeyword) {
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter == null) {
            return false;
        }
        int oldScore = getMaxTeamScore(teamKey, 0);
        // Clamped at zero: old 1 with delta -3 becomes 0, while old 0 with delta -1 is unchanged
        // and returns false.
        int newScore = Math.max(0, oldScore + delta);
        if (newScore == oldScore) {
            return false;
        }
        String teamName = host.resolveTeamDisplayName(teamKey);
        syncTeamScore(teamKey, newScore);
        adapter.setDeviceCount(teamKey, newScore);
        // Only increases are undoable. The finish check and redraw run on every change, and the
        // host hears about it only when a voice keyword is present.
        if (newScore > oldScore) {
            pushUndoEvent(teamKey, teamName, oldScore, newScore, null);
        }
        host.syncPreviewOverlay();
        host.showBleScorePulse(teamKey);
        maybeFinishMatch(teamKey);
        if (!TextUtils.isEmpty(voiceTeamKeyword)) {
            host.onVoiceTeamScoreRecorded(voiceTeamKeyword, teamKey, teamName, toCameraTime(timestamp), 1);
        }
        return true;
    }

    public final boolean isDuplicateBleClick(@NonNull String deviceId, @NonNull String commandKey, long timestamp) {
        LastBleClickDispatch lastDispatch = lastBleClicks.get(deviceId);
        // Same device, same command key and timestamps within 700 ms either way counts as a
        // duplicate. A click at 1000 after one at 400 is dropped, while one at 1200 is accepted
        // and becomes the new reference.
        if (lastDispatch != null &&
                TextUtils.equals(lastDispatch.command, commandKey) &&
                Math.abs(timestamp - lastDispatch.timestampMs) <= CLICK_DEBOUNCE_MS) {
            return true;
        }
        LastBleClickDispatch dispatch = new LastBleClickDispatch();
        dispatch.command = commandKey;
        dispatch.timestampMs = timestamp;
        lastBleClicks.put(deviceId, dispatch);
        return false;
    }

    public final void undoLastScore() {
        ScoreUndoEvent undoEvent = popUndoEvent();
        if (undoEvent == null) {
            ToastCompat.INSTANCE.show("暂无可撤销计分");
            return;
        }

        // Restores the scoreboard source that was active when the undone score happened.
        setVoiceTeamsMode(undoEvent.voiceMode);
        // The score before undo is read first; targetScore is the fallback when no store has the
        // key.
        int currentCount = getMaxTeamScore(undoEvent.teamKey, undoEvent.targetScore);
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter != null) {
            if (!adapter.list.containsKey(undoEvent.teamKey)) {
                adapter.addDevice(undoEvent.teamKey, undoEvent.teamName);
            }
            adapter.setDeviceCount(undoEvent.teamKey, undoEvent.score);
        }
        // While a round finish is pending, the tap count that the win added to the group is taken
        // back.
        if (matchCompletionPending && adapter != null) {
            adapter.decrementTapCount(DuelPlayerScoreboard.toGroupKey(host.getContext(), undoEvent.teamKey));
        }
        syncTeamScore(undoEvent.teamKey, undoEvent.score);
        // Events tied to a bean also rewrite that bean's stored score; direct adjustments have
        // recordTimeMs 0 and skip this.
        if (undoEvent.recordTimeMs > 0L) {
            RecordTimeHelper.getInstance().updateScore(undoEvent.teamKey, undoEvent.recordTimeMs, undoEvent.targetScore,
                    undoEvent.score, undoEvent.remainingScore);
        }
        // Ball-sport player keys, excluding group keys, log the undo as a negative delta: undoing
        // from 5 back to 3 logs -2 with total 3.
        if (VoiceScoreScenePolicy.isBallSport(host.getCurrentSportScene())
                && DuelPlayerScoreboard.isPlayerKey(undoEvent.teamKey)
                && !DuelPlayerScoreboard.isGroupKey(undoEvent.teamKey)) {
            CameraXManager cameraXManager = host.getCameraXManager();
            if (cameraXManager != null) {
                PlayerScoreEventStore.addUndo(cameraXManager.getFolderPath(), undoEvent.teamKey.substring(13),
                        undoEvent.teamName, toCameraTime(System.currentTimeMillis()),
                        undoEvent.score - currentCount, undoEvent.score);
            }
        }
        // Clearing the flag and bumping the epoch cancel any posted round-end task, so the undone
        // score cannot still end the round.
        matchCompletionPending = false;
        scoreEpoch++;
        host.syncPreviewOverlay();
        host.showBleScorePulse(undoEvent.teamKey);
        ToastCompat.INSTANCE.show(undoEvent.teamName + "撤回到" + undoEvent.score + "分");
        announceCurrentScore();
    }

    public final void setVoiceTeamsMode(boolean enabled) {
        // No-op if unchanged. A real switch clears the lead team, because its key may not exist in
        // the other source.
        if (voiceTeamsMode == enabled) {
            return;
        }
        voiceTeamsMode = enabled;
        lastScoringTeam = null;
        Log.i(LOG_TAG, "stage=score_marker action=switch_scoreboard source=" + (enabled ? "voice_teams" : "ble_teams"));
        host.syncPreviewOverlay();
    }

    public final void ensureTeamDevice(@NonNull Context context, @NonNull LinearAdapter adapter, @NonNull String teamKey) {
        // Existing entries keep their name; a new entry gets the host's display name, also saved
        // under the ble_name_ preference.
        if (adapter.list.containsKey(teamKey)) {
            return;
        }
        String name = host.resolveTeamDisplayName(teamKey);
        SPUtils.put(context, "ble_name_" + teamKey, name);
        adapter.addDevice(teamKey, name);
    }

    // Returns {display text, score, total count, ok count}.
    public final String[] buildScoreLabels(String deviceId, String deviceName, int type, int currentCount,
                                           int totalValue, int okValue, int scoreDelta) {
        // Multi-camera mode leaves the score as is for marker-only types. Otherwise zero delta
        // adds mode or default points, and an explicit delta is added with a floor of 0: 7 with -2
        // gives 5, and a double click with mode index 1 adds 2. The new score is written to shared
        // keys before the board text is built.
        Context context = host.getContext();
        boolean multiCameraMode = isMultiCameraScoreboardMode();
        int normalizedType = normalizeScoreType(type);
        boolean fourPointAward = isThreePointCandidate(multiCameraMode, normalizedType, scoreDelta);
        boolean doublePoint = normalizedType == SCORE_TYPE_TWO;
        boolean addStep = (!multiCameraMode && normalizedType >= SCORE_TYPE_THREE) || fourPointAward;
        String text;
        if (isMultiCameraScoreboardMode()) {
            if (!addStep) {
                if (scoreDelta == 0) {
                    currentCount += doublePoint ? getModeIndexPoints() : getDefaultPoints();
                } else {
                    currentCount = Math.max(0, currentCount + scoreDelta);
                }
            }
            syncTeamScore(deviceId, currentCount);
            text = buildScoreboardText();
        } else if (isExtendedScoreMode()) {
            if (doublePoint) {
                okValue++;
            }
            totalValue++;
            text = deviceName + " " + okValue + "/" + totalValue;
        } else {
            // The other mode simply adds one per scoring event and keeps the device name in the
            // label.
            currentCount = addStep ? currentCount : currentCount + 1;
            text = deviceName + " " + currentCount;
        }

        // With the feature enabled the device name is stripped from the display text; the numeric
        // fields are the same either way.
        if (context == null || !RecordTimeHelper.getInstance().isFeatureEnabled(context)) {
            return new String[]{
                    text,
                    String.valueOf(currentCount),
                    String.valueOf(totalValue),
                    String.valueOf(okValue)
            };
        }
        return new String[]{
                text.replace(deviceName, ""),
                String.valueOf(currentCount),
                String.valueOf(totalValue),
                String.valueOf(okValue)
        };
    }

    public final void syncTeamScore(String teamKey, int newCount) {
        // Every shared key gets the same clamped value in both RecordTimeHelper and the adapter's
        // device objects. The adapter is not notified here, so the caller's redraw must follow.
        LinearAdapter adapter = host.getBleAdapter();
        Set<String> sharedKeys = sharedTeamKeys(teamKey);
        Log.i(LOG_TAG, "stage=score_marker action=update_score target=" + teamKey + " sharedKeys=" + sharedKeys +
                " score=" + Math.max(0, newCount) + " voiceTeams=" + voiceTeamsMode);
        for (String key : sharedKeys) {
            RecordTimeHelper.getInstance().updateCount(key, Math.max(0, newCount));
            if (adapter != null && adapter.list.get(key) != null) {
                adapter.list.get(key).count = Math.max(0, newCount);
            }
        }
    }

    public final void mergeManualBall(@NonNull ArrayList<RecordBean> beans, @NonNull String deviceId, long recordTime) {
        RecordTimeHelper helper = RecordTimeHelper.getInstance();
        if (!beans.isEmpty()) {
            RecordBean last = beans.get(beans.size() - 1);
            if (last != null) {
                // Within time offset plus saved count seconds of the last activity, the last bean
                // is stretched to cover this click and its count rises by one from at least 1.
                // Otherwise a new bean with count 1 is added.
                float diffSecond = (recordTime - Math.max(last.time, last.updateTime)) / 1000f;
                if (diffSecond <= helper.getTimeOffsetSeconds() + helper.getSavedCount()) {
                    last.setAddDuration(Math.max(last.getAddDuration(), (int) Math.ceil((recordTime - last.time) / 1000f)));
                    last.updateTime = Math.max(last.updateTime, recordTime);
                    last.count = Math.max(1, last.count) + 1;
                    return;
                }
            }
        }
        beans.add(new RecordBean(recordTime, deviceId, 0, 1, 0, 0));
    }

    public final int calculateBeanSeconds(@NonNull RecordBean bean, long recordTime, int defaultValue) {
        // Plain beans return the default. A fixed-clip bean returns whole seconds from its start,
        // rounded up: a start of 2000 and an event at 4100 give 3.
        if (!bean.isCustomFixedClipRange()) {
            return defaultValue;
        }
        return Math.max(0, (int) Math.ceil((recordTime - bean.time) / 1000D));
    }

    @NonNull
    public final String lastSubtitleText(@Nullable RecordBean bean) {
        // Null bean, null list or no subtitles all give an empty string.
        if (bean == null || bean.subtitles == null || bean.subtitles.isEmpty()) {
            return "";
        }
        return bean.subtitles.get(bean.subtitles.size() - 1).getText();
    }

    public final boolean isThreePointCandidate(boolean multiCameraMode, int type, int scoreDelta) {
        // Only zero-delta events qualify, so explicit voice or slot deltas are never treated as
        // type three or four awards.
        return multiCameraMode && scoreDelta == 0 && normalizeScoreType(type) == SCORE_TYPE_THREE;
    }

    public final boolean isFourPointAward(boolean multiCameraMode, int type, int scoreDelta) {
        return multiCameraMode && scoreDelta == 0 && normalizeScoreType(type) >= SCORE_TYPE_FOUR;
    }

    public final int normalizeScoreType(int type) {
        // Collapses any type into one to four: 9 becomes 4, 3 and 2 stay, and 0 or negative
        // becomes 1.
        if (type >= SCORE_TYPE_FOUR) {
            return SCORE_TYPE_FOUR;
        }
        if (type == SCORE_TYPE_THREE) {
            return SCORE_TYPE_THREE;
        }
        if (type == SCORE_TYPE_TWO) {
            return SCORE_TYPE_TWO;
        }
        return SCORE_TYPE_ONE;
    }

    public final boolean isExtendedScoreMode() {
        return false;
    }

    public final boolean isMultiCameraScoreboardMode() {
        return true;
    }

    public final boolean isSingleTeam(@NonNull LinkedHashMap<String, Integer> scores) {
        return scores.size() == 1;
    }

    @NonNull
    public final String formatScoreLabel(int score) {
        return "第" + Math.max(0, score) + "分";
    }

    @Nullable
    public final String findOpponentKey(@NonNull String teamKey, @NonNull String fallbackKey,
                                        @NonNull LinkedHashMap<String, Integer> scores) {
        // When the two keys differ, the fallback is returned even if it is missing from scores.
        // Otherwise p1 and p2 pair with each other, and any other key takes the first different
        // key in insertion order. A lone key gives null.
        if (!teamKey.equals(fallbackKey)) {
            return fallbackKey;
        }
        if ("p1".equals(teamKey) && scores.containsKey("p2")) {
            return "p2";
        }
        if ("p2".equals(teamKey) && scores.containsKey("p1")) {
            return "p1";
        }

        for (String key : scores.keySet()) {
            if (!TextUtils.equals(teamKey, key)) {
                return key;
            }
        }
        return null;
    }

    public final void pushUndoEvent(@NonNull String teamKey, @Nullable String teamName, int oldScore, int newScore, @Nullable RecordBean bean) {
        // Only gains are stored. The name falls back to the host's display name, and the current
        // scoreboard source is saved with the event.
        if (newScore <= oldScore) {
            return;
        }
        String displayName = TextUtils.isEmpty(teamName) ? host.resolveTeamDisplayName(teamKey) : teamName;
        undoStack.add(new ScoreUndoEvent(teamKey, displayName, oldScore, newScore, voiceTeamsMode, bean));
        while (undoStack.size() > MAX_UNDO_EVENTS) {
            undoStack.remove(0);
        }
    }

    @Nullable
    public final ScoreUndoEvent popUndoEvent() {
        if (undoStack.isEmpty()) {
            return null;
        }
        // Searches from newest to oldest for an event matching the board: a player key in duel
        // style or a team key outside it, or any key in the player name map. Skipped events stay
        // on the stack.
        boolean duelStyle = DuelPlayerScoreboard.isDuelStyle(host.getContext());
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            String key = undoStack.get(i).teamKey;
            if (DuelPlayerScoreboard.isPlayerKey(key) == duelStyle
                    || DuelPlayerScoreboard.buildPlayerNameMap(host.getContext()).containsKey(key)) {
                return undoStack.remove(i);
            }
        }
        return null;
    }

    public final void cacheScoreSnapshot() {
        // Stores the current snapshot as the baseline for carry-over scoring.
        cacheSharedScores(getScoreMap());
    }

    public final void cacheSharedScores(@NonNull Map<String, Integer> scores) {
        // Each score is written under every shared key of its team, with null and negative values
        // stored as 0.
        for (Map.Entry<String, Integer> entry : scores.entrySet()) {
            if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            for (String key : sharedTeamKeys(entry.getKey())) {
                sharedScores.put(key, entry.getValue() == null ? 0 : Math.max(0, entry.getValue()));
            }
        }
    }

    public final int getSubtractedScore(@NonNull String sourceKey) {
        // A missing baseline counts as 0, so a team's first round is judged on its full score.
        Integer value = sharedScores.get(sourceKey);
        return value == null ? 0 : Math.max(0, value);
    }

    @NonNull
    public final Map<String, Integer> getScoreMap() {
        return buildScoreSnapshot();
    }

    @NonNull
    public final String buildScoreboardText() {
        // Duel style lists snapshot groups, while other modes list RecordTimeHelper's scores,
        // skipping player keys. Entries are joined by " ： ", and the trailing joiner is cut,
        // giving for example "A 3分 ： B 2分".
        StringBuilder result = new StringBuilder();
        Map<String, Integer> scoreMap = DuelPlayerScoreboard.isDuelStyle(host.getContext())
                ? buildScoreSnapshot()
                : RecordTimeHelper.getInstance().getScoreMap();
        for (Map.Entry<String, Integer> entry : scoreMap.entrySet()) {
            if (DuelPlayerScoreboard.isPlayerKey(entry.getKey()) && !DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
                continue;
            }
            String deviceName = host.resolveTeamDisplayName(entry.getKey());
            int deviceScore = entry.getValue();
            result.append(deviceName).append(" ").append(deviceScore).append("分").append(" ： ");
        }
        if (result.length() > 0) {
            result.setLength(result.length() - " ： ".length());
        }
        return result.toString();
    }

    public int getTeamScore(String teamKey) {
        // A group's score is its own count plus the sum of its members' scores as reported by
        // DuelPlayerScoreboard.
        if (DuelPlayerScoreboard.isGroupKey(teamKey)) {
            return getMaxTeamScore(teamKey, 0) + DuelPlayerScoreboard.sumScores(host.getContext(), teamKey,
                    this::getTeamScoreByKey);
        }
        return getMaxTeamScore(teamKey, 0);
    }

    public final int getTeamScoreByKey(String deviceId) {
        return getMaxTeamScore(deviceId, 0);
    }

    public final int getMaxTeamScore(@NonNull String teamKey, int fallbackScore) {
        // The fallback applies only to the key itself. The result is the highest score across the
        // key and all keys sharing its team, so for example 4 under one alias and 6 under another
        // gives 6.
        int score = getRecordedScore(teamKey, fallbackScore);
        for (String sharedKey : sharedTeamKeys(teamKey)) {
            score = Math.max(score, getRecordedScore(sharedKey, 0));
        }
        return score;
    }

    public final int getRecordedScore(@NonNull String teamKey, int fallbackScore) {
        // Lookup order is the helper's score map, then the adapter's device count, then the
        // fallback, and each is clamped at 0.
        Integer streamScore = RecordTimeHelper.getInstance().getScoreMap().get(teamKey);
        if (streamScore != null) {
            return Math.max(0, streamScore);
        }

        LinearAdapter adapter = host.getBleAdapter();
        if (adapter != null && adapter.list != null) {
            MyBleDevice device = adapter.list.get(teamKey);
            if (device != null) {
                return Math.max(0, device.count);
            }
        }
        return Math.max(0, fallbackScore);
    }

    public final Set<String> sharedTeamKeys(String sourceKey) {
        // Shared keys are all keys that MixedScoreboardPolicy matches to the same team, given the
        // current p1/p2 names and the connected BLE teams.
        return MixedScoreboardPolicy.collectMatchingKeys(sourceKey,
                host.resolveTeamDisplayName("p1"),
                host.resolveTeamDisplayName("p2"),
                collectBleTeams());
    }

    public String resolveSharedTeamName(String targetKey) {
        return MixedScoreboardPolicy.resolveMatchedKey(targetKey,
                host.resolveTeamDisplayName("p1"),
                host.resolveTeamDisplayName("p2"),
                collectBleTeams());
    }

    @NonNull
    public final String resolveCanonicalTeam(@NonNull String targetKey) {
        return resolveSharedTeamName(targetKey);
    }

    // Maps a recognized voice team to the scoreboard key it may score on, or null if none.
    @Nullable
    public final String resolveVoiceScoreTarget(@NonNull String voiceTeam) {
        // A plain player key is accepted only if it is in the active player name map.
        if (DuelPlayerScoreboard.isPlayerKey(voiceTeam) && !DuelPlayerScoreboard.isGroupKey(voiceTeam)) {
            return DuelPlayerScoreboard.buildPlayerNameMap(host.getContext()).containsKey(voiceTeam) ? voiceTeam : null;
        }
        // Duel style accepts only known group keys, so team and device keys are refused there.
        if (DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            return DuelPlayerScoreboard.isGroupKey(voiceTeam)
                    && DuelPlayerScoreboard.buildGroupScoreMap(host.getContext()).containsKey(voiceTeam)
                    ? voiceTeam : null;
        }
        if (MixedScoreboardPolicy.isPlaceholderId(voiceTeam)) {
            return voiceTeam;
        }
        // Outside duel style, placeholder ids pass as they are and other keys must be devices
        // known to BleDeviceManager.
        return BleDeviceManager.getInstance().isKnownDevice(voiceTeam) ? voiceTeam : null;
    }

    @NonNull
    public final LinkedHashMap<String, Integer> buildScoreSnapshot() {
        LinkedHashMap<String, Integer> snapshot = new LinkedHashMap<>();
        // Insertion order matters here: announcements, saveMatchStats and slot lookups read the
        // first and second entries.
        if (DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            for (String key : DuelPlayerScoreboard.buildGroupScoreMap(host.getContext()).keySet()) {
                snapshot.put(key, getTeamScore(key));
            }
            return snapshot;
        }

        Map<String, String> bleTeams = collectBleTeams();
        if (!voiceTeamsMode && !bleTeams.isEmpty()) {
            for (String key : bleTeams.keySet()) {
                snapshot.put(key, getMaxTeamScore(key, 0));
            }
            // A lone BLE team gets a zero placeholder opponent when the host wants two-team
            // speech.
            if (host.shouldSpeakTwoTeamScore() && snapshot.size() == 1) {
                snapshot.put(MULTI_CAMERA_OPPONENT_KEY, 0);
            }
            return snapshot;
        }

        // Voice mode keys come from canonical name resolution; if both sides resolve to the same
        // key, the second put replaces the first and one entry remains.
        snapshot.put(resolveSharedTeamName("p1"), getMaxTeamScore("p1", 0));
        snapshot.put(resolveSharedTeamName("p2"), getMaxTeamScore("p2", 0));
        return snapshot;
    }

    @NonNull
    public final LinkedHashMap<String, Integer> copyScoresWithTeam(@NonNull String teamKey, int fallbackScore) {
        LinkedHashMap<String, Integer> snapshot = buildScoreSnapshot();
        // The changed team's score is overridden with the given value, clamped at 0, and is added
        // if it was missing.
        snapshot.put(teamKey, Math.max(0, fallbackScore));
        return snapshot;
    }

    public final int getScoreOrFallback(@NonNull LinkedHashMap<String, Integer> scores, @Nullable String key,
                                        @NonNull String teamKey, int fallbackScore) {
        // An empty key gives 0, the changed team gives its new score, and others give their
        // snapshot value, or 0 if absent.
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        if (key.equals(teamKey)) {
            return Math.max(0, fallbackScore);
        }
        Integer score = scores.get(key);
        return score == null ? 0 : Math.max(0, score);
    }

    public final boolean isNamedTeam(@Nullable String teamKey) {
        // True for a non-empty key that RecordTimeHelper does not treat as a voice label.
        return !TextUtils.isEmpty(teamKey) && !RecordTimeHelper.isVoiceLabel(teamKey);
    }

    public final LinkedHashMap<String, String> collectBleTeams() {
        // Only adapter entries with a real BLE device and a non-placeholder key count as teams;
        // the map's values are host display names.
        LinkedHashMap<String, String> teams = new LinkedHashMap<>();
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter != null && adapter.list != null) {
            for (Map.Entry<String, MyBleDevice> entry : adapter.list.entrySet()) {
                if (entry.getValue() != null && entry.getValue().bleDevice != null &&
                        !MixedScoreboardPolicy.isPlaceholderId(entry.getKey())) {
                    teams.put(entry.getKey(), host.resolveTeamDisplayName(entry.getKey()));
                }
            }
        }
        return teams;
    }

    @NonNull
    public final String buildScoreText(@NonNull String changedTeam, int changedScore) {
        // Duel style speaks one name and score, recomputing group totals, while player keys use
        // the given score.
        if (DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            int actualScore = DuelPlayerScoreboard.isGroupKey(changedTeam) ? getTeamScore(changedTeam) : changedScore;
            return host.resolveTeamDisplayName(changedTeam) + actualScore + "分";
        }

        // The first team to score positively stays the lead for the session until the lead is
        // cleared.
        if (TextUtils.isEmpty(lastScoringTeam) && changedScore > 0) {
            lastScoringTeam = changedTeam;
        }
        String leadTeam = TextUtils.isEmpty(lastScoringTeam) ? changedTeam : lastScoringTeam;
        LinkedHashMap<String, Integer> snapshot = copyScoresWithTeam(changedTeam, changedScore);
        if (isSingleTeam(snapshot)) {
            return formatScoreLabel(changedScore);
        }

        // The lead's score comes first, then the opponent's, or 0 without one. With lead A, A
        // scoring 2 and B on 1, the text is 2 then 1.
        int firstScore = getScoreOrFallback(snapshot, leadTeam, changedTeam, changedScore);
        String opponent = findOpponentKey(leadTeam, changedTeam, snapshot);
        int secondScore = TextUtils.isEmpty(opponent) ? 0 : getScoreOrFallback(snapshot, opponent, changedTeam, changedScore);
        return firstScore + "比" + secondScore;
    }

    public final int countManualGoodBalls() {
        ArrayList<RecordBean> beans = RecordTimeHelper.getInstance().getRecordsFor("manual_good_ball");
        if (beans == null || beans.isEmpty()) {
            return 0;
        }
        int total = 0;
        // Each bean counts as at least 1 even if its stored count is 0.
        for (RecordBean bean : beans) {
            if (bean != null) {
                total += Math.max(1, bean.count);
            }
        }
        return total;
    }

    public final int getModeIndexPoints() {
        // Maps sp_mode2_index to points: 0 or a missing context gives 1, 1 gives 2, and any other
        // value gives 3.
        long modeIndex = 0;
        Context context = host.getContext();
        if (context != null) {
            modeIndex = SharePreferenceUtils.getLong(context, "sp_mode2_index");
        }
        if (modeIndex == 0) {
            return SCORE_TYPE_ONE;
        }
        if (modeIndex == 1) {
            return SCORE_TYPE_TWO;
        }
        return SCORE_TYPE_THREE;
    }

    public final void maybeFinishMatch(@NonNull String scoreKey) {
        Context context = host.getContext();
        // Player scores outside duel style never end a round; in duel style the score is checked
        // against the player's group.
        if (DuelPlayerScoreboard.isPlayerKey(scoreKey) && !DuelPlayerScoreboard.isDuelStyle(context)) {
            return;
        }
        String matchScoreKey = DuelPlayerScoreboard.isDuelStyle(context)
                ? DuelPlayerScoreboard.toGroupKey(context, scoreKey)
                : scoreKey;
        if (context == null || matchCompletionPending) {
            return;
        }
        // Rule type 0 means no round limit, so nothing is checked.
        long ruleType = (long) SPUtils.get(context, "sp_match_rule_type", 0L);
        if (ruleType == 0L) {
            return;
        }
        // Defaults are 11 and 15, and the cap is never below the target: target 21 with cap 15
        // becomes cap 21.
        long pointTarget = Math.max(1L, (long) SPUtils.get(context, "sp_match_target_score", 11L));
        long capTarget = Math.max(pointTarget, (long) SPUtils.get(context, "sp_match_cap_score", 15L));
        boolean carryOverScore = SharePreferenceUtils.getBoolean(context, "sp_match_score_accumulate", false);
        Map<String, Integer> scores = getScoreMap();
        if (scores.isEmpty()) {
            return;
        }

        // A key missing from the snapshot is added with its stored score, but only when that score
        // is positive.
        Integer currentScoreValue = scores.get(matchScoreKey);
        if (currentScoreValue == null) {
            int fallbackScore = getMaxTeamScore(matchScoreKey, 0);
            if (fallbackScore <= 0) {
                return;
            }
            currentScoreValue = fallbackScore;
            scores.put(matchScoreKey, fallbackScore);
        }
        int currentScore = Math.max(0, currentScoreValue);
        // With carry-over on, each side is judged on points since the cached baseline: 14 with a
        // baseline of 11 counts as 3.
        if (carryOverScore) {
            currentScore = Math.max(0, currentScore - getSubtractedScore(matchScoreKey));
        }
        int opponentScore = 0;
        boolean hasOpponent = false;
        // The opponent score is the highest among the other entries. Outside duel style the loop
        // stops after the first other entry.
        for (Map.Entry<String, Integer> entry : scores.entrySet()) {
            if (entry == null || TextUtils.equals(matchScoreKey, entry.getKey())) {
                continue;
            }
            int candidateScore = entry.getValue() == null ? 0 : Math.max(0, entry.getValue());
            if (carryOverScore) {
                candidateScore = Math.max(0, candidateScore - getSubtractedScore(entry.getKey()));
            }
            opponentScore = Math.max(opponentScore, candidateScore);
            hasOpponent = true;
            if (DuelPlayerScoreboard.isDuelStyle(context)) {
                hasOpponent = true;
            } else {
                break;
            }
        }

        MatchRoundPolicy.Completion completion = MatchRoundPolicy.evaluateCompletion(ruleType, pointTarget,
                capTarget, currentScore, opponentScore, hasOpponent, carryOverScore);
        if (completion == MatchRoundPolicy.Completion.NONE) {
            return;
        }

        // Marks the round as pending, captures a fresh epoch, credits the winner's tap count,
        // speaks the winner and schedules the follow-up 1800 ms later.
        matchCompletionPending = true;
        int expectedEpoch = ++scoreEpoch;
        String winnerName = host.resolveTeamDisplayName(matchScoreKey);
        LinearAdapter adapter = host.getBleAdapter();
        if (adapter != null) {
            if (!adapter.list.containsKey(matchScoreKey)) {
                adapter.addDevice(matchScoreKey, winnerName);
            }
            adapter.incrementTapCount(matchScoreKey);
        }
        speakScoreText(winnerName + "胜出");
        host.syncPreviewOverlay();

        // KEEP_SCORES only caches baselines and clears pending state; any other completion zeroes
        // the scores.
        if (completion == MatchRoundPolicy.Completion.KEEP_SCORES) {
            mainHandler.postDelayed(() -> clearPendingScoreboard(scores, expectedEpoch), 1800L);
        } else {
            mainHandler.postDelayed(() -> commitPendingScores(scores, expectedEpoch), 1800L);
        }
    }

    public final void clearPendingScoreboard(@Nullable Map<String, Integer> scores, int expectedEpoch) {
        // Does nothing if the round was cancelled by undo or reset, or if the epoch moved on.
        if (!matchCompletionPending || expectedEpoch != scoreEpoch) {
            return;
        }
        if (scores != null) {
            // The round-end scores become baselines, and undo events for those teams and their
            // group members are dropped, so no score from the finished round can be undone.
            cacheSharedScores(scores);
            Set<String> keysToClear = new HashSet<>();
            for (String key : scores.keySet()) {
                keysToClear.addAll(sharedTeamKeys(key));
                if (DuelPlayerScoreboard.isGroupKey(key)) {
                    keysToClear.addAll(DuelPlayerScoreboard.expandKey(host.getContext(), key));
                }
            }
            undoStack.removeIf(event -> keysToClear.contains(event.teamKey));
        }
        matchCompletionPending = false;
        lastScoringTeam = null;
        host.syncPreviewOverlay();
    }

    public final void commitPendingScores(Map<String, Integer> scores, int expectedEpoch) {
        if (!matchCompletionPending || expectedEpoch != scoreEpoch) {
            return;
        }

        RecyclerView.Adapter<?> adapter = host.getBleAdapter();
        Set<String> keysToClear = new HashSet<>();
        // Zeroes every snapshot team across its shared keys and every member of a group key,
        // skipping the placeholder opponent.
        for (String key : scores.keySet()) {
            if (MULTI_CAMERA_OPPONENT_KEY.equals(key)) {
                continue;
            }
            keysToClear.addAll(sharedTeamKeys(key));
            syncTeamScore(key, 0);
            if (DuelPlayerScoreboard.isGroupKey(key)) {
                for (String playerKey : DuelPlayerScoreboard.expandKey(host.getContext(), key)) {
                    keysToClear.add(playerKey);
                    syncTeamScore(playerKey, 0);
                }
            }
        }

        // syncTeamScore does not notify the adapter, so one full refresh is done after all counts
        // change.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        matchCompletionPending = false;
        lastScoringTeam = null;
        // Baselines for the cleared teams are removed so the next round starts from zero; their
        // undo history goes too.
        for (String key : keysToClear) {
            sharedScores.remove(key);
        }
        undoStack.removeIf(event -> keysToClear.contains(event.teamKey));
        host.syncPreviewOverlay();
    }

    public final void recordPlayerEvent(String teamKey, int delta, int totalAfter, long timestamp) {
        // Logs only ball-sport player keys, excluding group keys, and only for players currently
        // active.
        if (!VoiceScoreScenePolicy.isBallSport(host.getCurrentSportScene()) || !DuelPlayerScoreboard.isPlayerKey(teamKey)
                || DuelPlayerScoreboard.isGroupKey(teamKey)) {
            return;
        }
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return;
        }
        for (PlayerManager.Player player : DuelPlayerScoreboard.getActivePlayers(host.getContext())) {
            if (DuelPlayerScoreboard.playerKey(player).equals(teamKey)) {
                savePlayerEvents();
                PlayerScoreEventStore.addScoreEvent(cameraXManager.getFolderPath(), player.uid, player.name,
                        player.rank, timestamp, delta, totalAfter);
                return;
            }
        }
    }

    public final int getDefaultPoints() {
        Context context = host.getContext();
        // sp_mode2_index 2 gives 2 points; any other value, or no context, gives 1.
        long modeIndex = context == null ? 0 : SharePreferenceUtils.getLong(context, "sp_mode2_index");
        return modeIndex == 2 ? SCORE_TYPE_TWO : SCORE_TYPE_ONE;
    }

    public final long toCameraTime(long manualTime) {
        // Without a camera the raw time is returned as is; otherwise the camera maps it onto
        // recording time.
        CameraXManager cameraXManager = host.getCameraXManager();
        if (cameraXManager == null) {
            return manualTime;
        }
        return cameraXManager.normalizeTimestamp(manualTime);
    }

    public final boolean isCameraReady(@Nullable CameraXManager cameraXManager) {
        return cameraXManager != null && cameraXManager.canAddMarker();
    }

    public final void speakLine(String text) {
        // Runs on mainHandler through speakScoreText, and goes through the same voice-open gate as
        // direct speech.
        speakVoiceText(text);
    }

    // The text shown on the preview scoreboard; the overlay is redrawn with it.
    public String scoreText = "";

    public void setScoreText(@Nullable String text) {
        // Null is stored as an empty string before the preview is redrawn.
        scoreText = text == null ? "" : text;
        host.syncPreviewOverlay();
    }

    public void showMessage(@Nullable String message) {
        // Empty or null messages show nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastCompat.INSTANCE.show(message);
        }
    }

    // Picks the first or second scoreboard team for a slot index.
    @Nullable
    public final String resolveTeamKeyAt(int slotIndex) {
        // Slot 0 or below picks the first team, and any positive slot the second. Duel style reads
        // group map order, and voice mode or no connected BLE gives p1 or p2.
        int matchedIndex = 0;
        int targetIndex = slotIndex <= 0 ? 0 : 1;
        if (DuelPlayerScoreboard.isDuelStyle(host.getContext())) {
            return new ArrayList<>(DuelPlayerScoreboard.buildGroupScoreMap(host.getContext()).keySet()).get(targetIndex);
        }
        // Connected BLE mode counts only entries with a device that are known or tagged, and
        // returns null when fewer qualify than the slot needs.
        if (!voiceTeamsMode && host.hasConnectedBleDevices()) {
            LinearAdapter adapter = host.getBleAdapter();
            if (adapter != null && adapter.list != null && !adapter.list.isEmpty()) {
                for (Map.Entry<String, MyBleDevice> entry : adapter.list.entrySet()) {
                    if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                        continue;
                    }
                    String key = entry.getKey();
                    if (entry.getValue() != null && entry.getValue().bleDevice != null
                            && (BleDeviceManager.getInstance().isKnownDevice(key)
                            || RecordTimeHelper.getInstance().hasTag(key))) {
                        if (matchedIndex == targetIndex) {
                            return key;
                        }
                        matchedIndex++;
                    }
                }
            }
            return null;
        }
        return targetIndex == 0 ? "p1" : "p2";
    }

    /**
     * score is the value to restore and targetScore the value reached by the event being undone.
     */
    public static final class ScoreUndoEvent {
        @NonNull
        public final String teamKey;
        @NonNull
        public final String teamName;
        public final int score;
        public final int targetScore;
        public final boolean voiceMode;
        public final long recordTimeMs;
        public final int remainingScore;

        public ScoreUndoEvent(@NonNull String teamKey, @NonNull String teamName, int oldScore, int targetScore,
                              boolean voiceMode, @Nullable RecordBean bean) {
            this.teamKey = teamKey;
            this.teamName = teamName;
            this.score = Math.max(0, oldScore);
            this.targetScore = targetScore;
            // recordTimeMs is 0 for direct adjustments with no bean, which tells undo to skip
            // updating stored records.
            this.recordTimeMs = bean == null ? 0L : bean.time;
            // remainingScore is the bean's total gain minus this event's gain: a bean that added 5
            // in all, undone for a 2-point event, keeps 3.
            this.remainingScore = bean == null ? 0 : Math.max(0, bean.getScoreDelta() - (targetScore - oldScore));
            this.voiceMode = voiceMode;
        }
    }

    /**
     * The most recent accepted command key and timestamp for one BLE device; the private
     * constructor limits creation to isDuplicateBleClick.
     */
    public static final class LastBleClickDispatch {
        public long timestampMs;
        public String command;

        private LastBleClickDispatch() {}
    }
}
