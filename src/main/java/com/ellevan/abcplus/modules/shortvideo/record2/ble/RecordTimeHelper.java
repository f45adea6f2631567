/*
 * Keeps recording markers in step between an in-memory state, a persistent repository and
 * SharedPreferences-backed recording settings, through one lazily created instance. Edits go into
 * the pending map of `state`; `schedulePendingWrite` posts `pendingCommitTask` on the main looper,
 * and after `WRITE_DELAY_MS` that task hands `flushToStore` to `TaskExecutor`, which merges
 * pending into committed and saves it under `pendingTime`. Committed data is loaded from the
 * repository on first use by `ensureLoaded`, guarded by `mapLoaded`, and most deletes reload it in
 * full afterwards. The static half reads and normalizes camera role, sub-camera mode, team and
 * match names (with a one-time migration), basketball mode, match rules and voice-keyword labels.
 * `resolveDeviceName` turns marker labels into display names, and `buildMarkerGroups` turns stored
 * sessions into summary groups.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.DuelPlayerScoreboard;
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectService;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录点与录制进度同步辅助类（单例）
 * <p>
 * 1. {@link RecordTimeState} 负责内存态缓存与合并；
 * 2. {@link MarkerRecordRepository} 负责记录点的持久化读写；
 * 3. 录制时间相关偏好由 {@link RecordTimePreferences} 提供。
 */
public class RecordTimeHelper {

    public static final long ZERO_TIME = 0L;
    public static final long ONE_TIME = 1L;
    public static final long ZERO_OFFSET = 0L;
    public static final long ONE_OFFSET = 1L;
    public static final long ZERO_DURATION = 0L;
    public static final long ONE_DURATION = 1L;
    /**
     * Upper bound used by trimName: longer names are cut to their first 20 characters after
     * trimming.
     */
    public static final int MAX_NAME_LENGTH = 20;
    /** Whether a classic Bluetooth headset (volume keys mark) is connected; the quick-share receiver watches it. */
    public static final kotlinx.coroutines.flow.MutableStateFlow<Boolean> hasHeadsetSource =
            kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(false);
    public static final int UNSET_VALUE = -100;
    /**
     * Debounce delay for schedulePendingWrite: each new schedule restarts this 100 ms wait, so a
     * burst of edits leads to one write.
     */
    public static final long WRITE_DELAY_MS = 100L;
    public static final int TEAM_NAME_MIGRATION_VERSION = 1;
    public static final int TEAM_COUNT = 2;

    public static final String PREF_RECORD_TIME_START = "sp_record_time_start";
    public static final String PREF_RECORD_TIME_END = "sp_record_time_end";
    public static final String PREF_RECORD_TIME_START2 = "sp_record_time_start2";
    public static final String PREF_RECORD_TIME_END2 = "sp_record_time_end2";
    public static final String PREF_WRIST_DEVICE_NAME = "sp_wrist_device_name";
    public static final String PREF_VOICE_OPEN = "sp_voice_open";
    public static final String PREF_VOICE_OPEN_FREE_MIGRATED = "sp_voice_open_free_migrated";
    public static final String PREF_MATCH_RULE_TYPE = "sp_match_rule_type";
    public static final String PREF_MATCH_TARGET_SCORE = "sp_match_target_score";
    public static final String PREF_MATCH_CAP_SCORE = "sp_match_cap_score";
    public static final String PREF_MATCH_SCORE_ACCUMULATE = "sp_match_score_accumulate";
    public static final String PREF_BLE_SCOREBOARD_STYLE = "sp_ble_scoreboard_style";
    public static final String PREF_LAST_BLE_SCOREBOARD_STYLE = "sp_last_ble_scoreboard_style";
    public static final String PREF_PERSONAL_SCOREBOARD_STYLE = "sp_personal_scoreboard_style";
    public static final String PREF_MATCH_NAME = "sp_match_name";
    public static final String PREF_HOME_TEAM_NAME = "sp_home_team_name";
    public static final String PREF_AWAY_TEAM_NAME = "sp_away_team_name";
    /**
     * Holds the team-name migration version; migrateTeamNames returns early once this reads 1 or
     * more.
     */
    public static final String PREF_TEAM_NAME_MIGRATION_VERSION = "sp_team_name_default_migration_version";
    public static final String PREF_RECORD_CAMERA_ROLE = "sp_record_camera_role";
    public static final String PREF_RECORD_SUB_CAMERA_MODE = "sp_record_sub_camera_mode";
    public static final String PREF_VOICE_VOLUME_ENHANCEMENT_OPEN = "sp_voice_volume_enhancement_open";
    public static final String PREF_VOICE_RECOGNITION_OPEN = "sp_voice_recognition_open";
    public static final String PREF_AI_COMMENTARY_OPEN = "sp_ai_commentary_open";
    public static final String PREF_COUNTDOWN_OPEN = "sp_countdown_open";
    public static final String PREF_BASKETBALL_RECORD_MODE = "sp_basketball_record_mode";
    public static final String PREF_LAST_RECORD_REALTIME_BURN_IN = "sp_last_record_realtime_burn_in";
    public static final String PREF_LAST_RECORD_WATERMARK_BURNED = "sp_last_record_watermark_burned";
    public static final String PREF_LAST_RECORD_SRT_BURNED = "sp_last_record_srt_burned";
    public static final String PREF_MODE2_INDEX = "sp_mode2_index";
    public static final String PREF_TRANS_ANIM_OPEN = "sp_trans_anim_open";
    public static final String PREF_SRT_OPEN = "sp_srt_open";
    public static final String PREF_WATERMARK_IN_RECORDING = "sp_watermark_in_recording";
    public static final String PREF_SRT_IN_RECORDING = "sp_srt_in_recording";
    /**
     * Labels that start with this prefix carry a URL-encoded voice keyword after it; see
     * encodeVoiceKeyword and decodeKeywordLabel.
     */
    public static final String VOICE_KEYWORD_PREFIX = "voice_keyword_";
    public static final String VOICE_LABEL = "voice";

    public static final int DEFAULT_LIMIT = 8;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final float SCALE_FACTOR = 0.8f;
    /**
     * These source labels are matched one by one in resolveDeviceName; VOLUME_HARDWARE_SOURCE has
     * the same text as the literal tested in isControllerDevice.
     */
    public static final String VOLUME_HARDWARE_SOURCE = "volume_hardware";
    public static final String MANUAL_GOOD_BALL_SOURCE = "manual_good_ball";
    public static final String LIFE_SPEECH_AUTO_SOURCE = "life_speech_auto";
    public static final String RALLY_END_SOURCE = "rally_end";
    public static final String COMBINED_HIGHLIGHT_SOURCE = "combined_highlight";
    /**
     * The voice helpers compare against this alias, not VOICE_LABEL, though both hold the same
     * text.
     */
    public static final String VOICE_LABEL_ALIAS = "voice";

    public static final String LABEL_WRIST_HIGHLIGHT = "手环集锦";
    public static final String LABEL_COMBINED_HIGHLIGHT = "合并集锦";
    public static final String LABEL_LIFE_CLIP = "生活片段";
    public static final String LABEL_MANUAL_MARK = "手动打点";
    public static final String LABEL_RALLY = "回合";
    public static final String DEFAULT_WRIST_DEVICE_NAME = "大腕";
    public static final String DEFAULT_MATCH_NAME = "好球剪辑 sportclip.example";
    /**
     * buildMatchTitle appends this to the match name when the device acts in role 1 with
     * sub-camera mode 0.
     */
    public static final String MULTI_CAMERA_REPLAY_SUFFIX = "(多机位回放)";
    public static final String DEFAULT_HOME_TEAM_NAME = "红队";
    public static final String DEFAULT_AWAY_TEAM_NAME = "蓝队";
    public static final String LEGACY_HOME_TEAM_NAME = "主队";
    public static final String LEGACY_AWAY_TEAM_NAME = "客队";

    /**
     * Created on first call to getInstance.
     */
    public static RecordTimeHelper instance;

    /**
     * Application context used for preferences and for the string resource in resolveDeviceName,
     * so it is not tied to any screen.
     */
    public final Context appContext = AppApplication.getAppInstance();
    /**
     * Holds the pending records, the committed records and the per-label counters that the methods
     * below read and replace.
     */
    public final RecordTimeState state = new RecordTimeState();
    public final RecordTimePreferences preferences = new RecordTimePreferences(appContext);
    public final MarkerRecordRepository repository = new MarkerRecordRepository();
    /**
     * Bound to the main looper, so the delayed commit timer runs there; the write itself is moved
     * off that thread by the task below.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads pendingTime when it fires, not when it is posted, so a session cleared in the meantime
     * (pendingTime 0) causes no write.
     */
    public final Runnable pendingCommitTask = () -> {
        long targetTime = getPendingTime();
        if (targetTime <= ZERO_TIME) {
            return;
        }
        // flushToStore is synchronized on this instance, so the background write waits for any
        // mutator that is running and cannot interleave with it.
        TaskExecutor.execute(() -> flushToStore(targetTime));
    };

    /**
     * Start time of the recording that the pending records belong to; 0 means none, which blocks
     * both scheduling and flushing.
     */
    public long pendingTime = ZERO_TIME;
    /**
     * Set once committed data has come from the repository, or has been replaced wholesale, so
     * ensureLoaded does not query storage again.
     */
    public boolean mapLoaded = false;

    /**
     * Double-checked creation: the outer null test skips the lock after the first call, and the
     * inner test stops two threads that both passed the outer test from each building an instance.
     */
    public static RecordTimeHelper getInstance() {
        if (instance == null) {
            synchronized (RecordTimeHelper.class) {
                if (instance == null) {
                    instance = new RecordTimeHelper();
                }
            }
        }
        return instance;
    }

    public void setState(String label) {
        // Starts the label's counter at 0 only if it has none, so an existing count is kept.
        this.state.putCounterIfAbsent(label, 0);
    }

    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> getRecordMap() {
        // Loading first means the first reader pulls committed data from the repository before the
        // snapshot is taken.
        ensureLoaded();
        return state.getCommittedSnapshot();
    }

    /**
     * Same lazy load as getRecordMap, then the committed records are filtered by offset and
     * length.
     */
    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> getRecordsInRange(long offset, long length) {
        ensureLoaded();
        return state.getCommittedBetween(offset, length);
    }

    /**
     * 获取已提交的记录点数量
     */
    public synchronized int getStoredSize() {
        ensureLoaded();
        return state.getCommittedCount();
    }

    /**
     * 获取待写入队列
     *
     * @return 待写入队列
     */
    public LinkedHashMap<String, ArrayList<RecordBean>> getSnapshot() {
        return state.getPendingSnapshot();
    }

    /**
     * 判断待写入队列是否包含指定标签
     */
    public boolean containsKey(String row) {
        return state.hasPending(row);
    }

    public File getRecordFile(Context context) {
        return null;
    }

    public int getSavedOffset() {
        return preferences.getRecordTimeStart();
    }

    /**
     * 获取打点的时间偏移（秒）
     */
    public int getTimeOffsetSeconds() {
        // Reads the same preference as getSavedOffset.
        return preferences.getRecordTimeStart();
    }

    public int getSavedCount() {
        return preferences.getRecordTimeEnd();
    }

    public long getRecordedDuration() {
        // Derived from the latest end time held in state rather than from a stored preference.
        return state.getMaxEndTime();
    }

    /**
     * 获取多组打点时使用的时间偏移（秒）
     */
    public int getTeamTimeOffset() {
        return preferences.getRecordTimeStart2();
    }

    public int getSavedAmount() {
        return preferences.getRecordTimeEnd2();
    }

    /**
     * 获取事件计数器数量
     */
    public int getEventCount() {
        return state.getCounterCount();
    }

    /**
     * 是否存在事件计数器
     */
    public boolean hasEvents() {
        return state.hasCounters();
    }

    /**
     * 判断计数器是否包含指定标签
     *
     * @param label 标签
     * @return 是否包含
     */
    public boolean hasTag(String label) {
        return state.hasCounter(label);
    }

    /**
     * 是否存在待落盘缓存
     */
    public boolean hasPendingChanges() {
        return state.hasPendingRecords();
    }

    public void reset(Context context) {
        clearWithContext(context, ZERO_TIME);
    }

    public synchronized void clearWithContext(Context context, long recordStartTime) {}

    public boolean isFeatureEnabled(Context context) {
        return preferences.isRecordTimeEnabled(context);
    }

    /**
     * 清空内存与持久化的全部记录点
     *
     * @param context 上下文
     */
    public synchronized void resetStore(Context context) {
        // Clears memory and storage together, then marks the data as loaded so ensureLoaded will
        // not query the now-empty repository.
        state.resetRecords();
        repository.clearAll();
        mapLoaded = true;
    }

    /**
     * 设置计数
     *
     * @param label 标签
     * @param count 计数
     */
    public void updateCount(String label, int count) {
        state.setCounter(label, count);
    }

    /**
     * 获取计数器快照
     */
    public LinkedHashMap<String, Integer> getScoreMap() {
        return state.getCounterSnapshot();
    }

    /**
     * 获取待写入队列大小
     *
     * @return 队列大小
     */
    public int getCount() {
        return state.getPendingCount();
    }

    /**
     * 获取待落盘记录列表
     *
     * @param label 标签
     * @return 记录列表
     */
    public ArrayList<RecordBean> getRecordsFor(String label) {
        return state.getPendingList(label);
    }

    /**
     * 设置缓存计数
     *
     * @param key   键
     * @param value 值
     */
    public void setLabel(String key, int value) {
        state.putCounterIfAbsent(key, value);
    }

    /**
     * 替换待落盘记录并安排延迟写入
     *
     * @param map 待落盘记录
     */
    public void storeRecords(LinkedHashMap<String, ArrayList<RecordBean>> map) {
        // Pending is replaced at once; the write is only scheduled when pendingTime is positive,
        // otherwise the records stay pending until a later schedule or resetWithTime commits them.
        state.replacePending(map, 1000);
        schedulePendingWrite();
    }

    /**
     * 写入指定标签的待落盘记录列表并安排延迟写入
     *
     * @param label   标签
     * @param records 记录列表
     */
    public void addRecords(String label, List<RecordBean> records) {
        state.setPendingList(label, records);
        schedulePendingWrite();
    }

    /**
     * 排序记录列表
     *
     * @param label      标签
     * @param comparator 排序器
     */
    public void sortRecords(String label, Comparator<RecordBean> comparator) {
        state.consolidateCountedPending(label, comparator);
    }

    public void onNothing() {
    }

    public void onFileLoaded(File file) {
    }

    public void sortGroup(String label, Comparator<RecordBean> comparator) {
        state.consolidatePending(label, comparator);
    }

    /**
     * 保存记录列表
     */
    public synchronized void save(LinkedHashMap<String, ArrayList<RecordBean>> map) {
        // Commits with start time 0; commitMap empties the passed map afterwards.
        commitMap(map, ZERO_TIME);
    }

    /**
     * 更新得分
     *
     * @param key 键
     * @param side 方向
     * @param delta 增量
     * @param min 最小值
     * @param max 最大值
     */
    public synchronized void updateScore(String key, long side, int delta, int min, int max) {
        // When the record changes and a session is active, the flush runs at once on the calling
        // thread instead of through the delayed task.
        boolean updated = state.updateRecord(key, side, delta, min, max);
        if (!updated) {
            return;
        }
        long targetTime = pendingTime;
        if (targetTime > ZERO_TIME) {
            flushToStore(targetTime);
        }
    }

    public void removeAllBefore(long startTime) {
        // Not synchronized, unlike the other methods that change committed data.
        state.trimCommittedBefore(startTime, 1000);
    }

    /**
     * 删除打点分组并重新加载
     */
    public synchronized void removeGroup(Context context, MarkerRecordGroup group) {
        if (group == null) {
            return;
        }
        // Loading before the delete makes sure committed state is set up; the full reload then
        // makes memory match storage after the session is gone.
        ensureLoaded();
        repository.deleteSessionById(group.getId());
        state.replaceCommitted(repository.loadAllRecords(1000), 1000);
    }

    /**
     * 删除指定录制的打点并重新加载
     */
    public synchronized void removeBefore(long timestamp) {
        // Non-positive times are ignored, so a session is only deleted for a real start time.
        if (timestamp <= ZERO_TIME) {
            return;
        }
        ensureLoaded();
        repository.deleteSession(timestamp);
        state.replaceCommitted(repository.loadAllRecords(1000), 1000);
    }

    public synchronized void resetAll() {
        // removeCallbacks only stops a task that has not fired yet; a flush already handed to
        // TaskExecutor waits for this lock and then sees whatever pending holds after this method.
        mainHandler.removeCallbacks(pendingCommitTask);
        state.replacePending(new LinkedHashMap<>(), 1000);
        state.clearCounters();
        pendingTime = ZERO_TIME;
    }

    /**
     * 已加载时将记录合并到已提交数据
     */
    public synchronized void mergeIfLoaded(LinkedHashMap<String, ArrayList<RecordBean>> map) {
        // Skipped before the first load because ensureLoaded would replace committed with the
        // repository contents and drop anything merged now.
        if (!mapLoaded || map == null || map.isEmpty()) {
            return;
        }
        state.mergeIntoCommitted(map, 1000);
    }

    /**
     * 裁剪已提交打点并重置计数器
     */
    public synchronized void clearAll() {
        ensureLoaded();
        state.trimCommitted(1000);
        state.resetCounters();
    }

    public synchronized void setPendingTime(long recordStartTime) {
        // Negative times are clamped: -5 becomes 0, which turns scheduling and flushing off.
        pendingTime = Math.max(ZERO_TIME, recordStartTime);
    }

    public void clearCache() {
        state.clearCounters();
    }

    /**
     * 清空待写入队列
     *
     * @param recordStartTime 记录开始时间
     */
    public synchronized void clearExcept(long recordStartTime) {
        mainHandler.removeCallbacks(pendingCommitTask);
        state.replacePending(new LinkedHashMap<>(), 1000);
        if (recordStartTime <= ZERO_TIME || recordStartTime == pendingTime) {
            pendingTime = ZERO_TIME;
        }
    }

    /**
     * 记录开始时间匹配时取消待写入任务
     *
     * @param recordStartTime 记录开始时间
     */
    public synchronized void clearIfMatches(long recordStartTime) {
        if (recordStartTime <= ZERO_TIME || pendingTime == recordStartTime) {
            pendingTime = ZERO_TIME;
            mainHandler.removeCallbacks(pendingCommitTask);
        }
    }

    /**
     * 提交待写入队列后清空
     *
     * @param recordStartTime 记录开始时间
     */
    public synchronized void resetWithTime(long recordStartTime) {
        // Cancelling first stops the delayed task from also writing the records that are committed
        // right below.
        mainHandler.removeCallbacks(pendingCommitTask);
        LinkedHashMap<String, ArrayList<RecordBean>> pendingMap = state.getPendingSnapshot();
        // Commits under the passed start time, not pendingTime; the queue is then emptied by
        // replacePending, since commitMap only clears the map object it was given.
        commitMap(pendingMap, recordStartTime);
        state.replacePending(new LinkedHashMap<>(), 1000);
        if (recordStartTime <= ZERO_TIME || recordStartTime == pendingTime) {
            pendingTime = ZERO_TIME;
        }
    }

    public void clearState() {
        state.clearPending();
    }

    /**
     * 设置是否为主机位
     *
     * @param context 上下文
     * @param primary 是否为主机位
     */
    public static void setCameraRoleFlag(Context context, boolean primary) {
        if (context == null) {
            return;
        }
        long previousRole = getCameraRole(context);
        long targetRole = primary ? 0L : 1L;
        setCameraRole(context, targetRole);
        // The sub-camera mode is reset only on a change into secondary for a sport scene that
        // supports half court; choosing secondary again keeps the user's mode.
        if (!primary && previousRole != 1L && SportSceneUtil.supportsHalfCourt(SportSceneUtil.getSportScene(context))) {
            // 由主机位切换为副机位时默认改为同场回放
            setSubCameraMode(context, 0L);
        }
    }

    public static long getCameraRole(Context context) {
        if (context == null) {
            return 0L;
        }
        // Normalized by toCameraRole, so any stored value other than 1, including a non-number,
        // reads as 0.
        return toCameraRole(SPUtils.get(context, PREF_RECORD_CAMERA_ROLE, 0L));
    }

    public static void setCameraRole(Context context, long role) {
        if (context == null) {
            return;
        }
        SPUtils.put(context, PREF_RECORD_CAMERA_ROLE, toCameraRole(role));
    }

    public static String getCameraRoleLabel(long role) {
        return toCameraRole(role) == 1L ? "副机位" : "主机位";
    }

    public static long getSubCameraMode(Context context) {
        if (context == null) {
            return 0L;
        }
        return toSubCameraMode(SPUtils.get(context, PREF_RECORD_SUB_CAMERA_MODE, 0L));
    }

    public static void setSubCameraMode(Context context, long mode) {
        if (context == null) {
            return;
        }
        SPUtils.put(context, PREF_RECORD_SUB_CAMERA_MODE, toSubCameraMode(mode));
    }

    public static String getSubCameraLabel(long mode) {
        return toSubCameraMode(mode) == 1 ? "异场串烧" : "同场回放";
    }

    /**
     * The stored text is trimmed and cut to 20 characters; an empty result returns the fallback.
     */
    public static String getPrefTextOr(Context context, String key, String fallback) {
        if (context == null) {
            return fallback;
        }
        String value = trimName((String) SPUtils.get(context, key, ""));
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    public static void setMatchName(Context context, String value) {
        if (context == null) {
            return;
        }
        SPUtils.put(context, PREF_MATCH_NAME, trimName(value));
    }

    public static String getMatchName(Context context) {
        if (context == null) {
            return "";
        }
        return trimName((String) SPUtils.get(context, PREF_MATCH_NAME, ""));
    }

    /**
     * Role comes from preferences unless Wi-Fi Direct is connected, where the client counts as 1
     * and any other role as 0. Example: connected as client with sub-camera mode 0 and name
     * "Final" gives "Final" plus MULTI_CAMERA_REPLAY_SUFFIX; an empty stored name uses
     * DEFAULT_MATCH_NAME first.
     */
    public static String buildMatchTitle(Context context) {
        String matchName = getMatchName(context);
        if (TextUtils.isEmpty(matchName)) {
            matchName = DEFAULT_MATCH_NAME;
        }
        long cameraRole = getCameraRole(context);
        WifiDirectConnectionCenter conn = WifiDirectConnectionCenter.INSTANCE;
        if (conn.isConnected()) {
            cameraRole = conn.getRole() == WifiDirectService.Role.CLIENT
                    ? 1L : 0L;
        }
        // ZERO_OFFSET is used here as the value 0 of sub-camera mode.
        boolean multiCamReplay = cameraRole == 1L && getSubCameraMode(context) == ZERO_OFFSET;
        if (multiCamReplay) {
            matchName = matchName + MULTI_CAMERA_REPLAY_SUFFIX;
        }
        return matchName;
    }

    public static void setHomeTeamName(Context context, String value) {
        // Writes the team-name key and mirrors it into "ble_name_p1"; the mirror gets the default
        // name when the trimmed value is empty.
        saveTeamName(context, PREF_HOME_TEAM_NAME, "ble_name_p1", value, DEFAULT_HOME_TEAM_NAME);
    }

    public static String getHomeTeamName(Context context) {
        // Migrating before the read means a legacy default name is not returned.
        migrateTeamNames(context);
        return getPrefTextOr(context, PREF_HOME_TEAM_NAME, DEFAULT_HOME_TEAM_NAME);
    }

    public static void setAwayTeamName(Context context, String value) {
        saveTeamName(context, PREF_AWAY_TEAM_NAME, "ble_name_p2", value, DEFAULT_AWAY_TEAM_NAME);
    }

    public static String getAwayTeamName(Context context) {
        migrateTeamNames(context);
        return getPrefTextOr(context, PREF_AWAY_TEAM_NAME, DEFAULT_AWAY_TEAM_NAME);
    }

    /**
     * 将旧的默认队名（主队/客队）迁移为红队/蓝队，只执行一次
     */
    public static synchronized void migrateTeamNames(Context context) {
        if (context == null) {
            return;
        }
        int version = (int) SPUtils.get(context, PREF_TEAM_NAME_MIGRATION_VERSION, 0);
        if (version >= 1) {
            return;
        }
        String home = trimName((String) SPUtils.get(context, PREF_HOME_TEAM_NAME, ""));
        String away = trimName((String) SPUtils.get(context, PREF_AWAY_TEAM_NAME, ""));
        if (TextUtils.isEmpty(home) || LEGACY_HOME_TEAM_NAME.equals(home)) {
            home = DEFAULT_HOME_TEAM_NAME;
            SPUtils.put(context, PREF_HOME_TEAM_NAME, home);
        }
        if (TextUtils.isEmpty(away) || LEGACY_AWAY_TEAM_NAME.equals(away)) {
            away = DEFAULT_AWAY_TEAM_NAME;
            SPUtils.put(context, PREF_AWAY_TEAM_NAME, away);
        }
        SPUtils.put(context, "ble_name_p1", home);
        SPUtils.put(context, "ble_name_p2", away);
        SPUtils.put(context, PREF_TEAM_NAME_MIGRATION_VERSION, 1);
    }

    public static void saveTeamName(Context context, String key, String bleKey, String value, String fallback) {
        if (context == null) {
            return;
        }
        // Migrating first sets the version flag, so the value saved here is not rewritten by a
        // first-time migration run later.
        migrateTeamNames(context);
        String name = trimName(value);
        SPUtils.put(context, key, name);
        SPUtils.put(context, bleKey, TextUtils.isEmpty(name) ? fallback : name);
    }

    public static long getBasketballMode(Context context) {
        if (context == null) {
            return 0L;
        }
        // Normalized by toBasketballMode: any stored integer other than 1 reads as 0.
        return toBasketballMode(SharePreferenceUtils.getInterger(context, PREF_BASKETBALL_RECORD_MODE));
    }

    public static void setBasketballMode(Context context, long mode) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.setInterger(context, PREF_BASKETBALL_RECORD_MODE, (int) toBasketballMode(mode));
    }

    public static boolean isBasketballMode(Context context) {
        if (context == null) {
            return false;
        }
        // Uses the raw stored integer without normalizing, true only when it is exactly 0 or 1.
        long mode = SharePreferenceUtils.getInterger(context, PREF_BASKETBALL_RECORD_MODE);
        return mode == 0L || mode == 1L;
    }

    public static boolean isModeZero(Context context) {
        return (int) getBasketballMode(context) == 0;
    }

    public static boolean isModeOne(Context context) {
        return (int) getBasketballMode(context) == 1;
    }

    // The wrist or volume-key controller scores on its own row and never takes a team side.
    public static boolean isControllerDevice(String key) {
        return "volume_hardware".equals(key);
    }

    // The stored scoreboard style is "none".
    public static boolean isScoreboardDisabled(Context context) {
        return context != null && SharePreferenceUtils.getInterger(context, PREF_BLE_SCOREBOARD_STYLE)
                == com.ellevan.abcplus.modules.shortvideo.record2.BleScoreboardRenderer.Style.NONE.code;
    }

    public static boolean hasMatchRule(Context context) {
        if (context == null) {
            return false;
        }
        // The rule type is read as a long with default 0; only a positive value counts as a rule
        // being set.
        long ruleType = (long) SPUtils.get(context, PREF_MATCH_RULE_TYPE, 0L);
        return ruleType > 0L;
    }

    /**
     * Returns an empty string when no rule is set, since getTargetScore then returns 0.
     */
    public static String formatMatchRule(Context context) {
        int targetScore = getTargetScore(context);
        if (targetScore <= 0) {
            return "";
        }
        return targetScore + "分赛制";
    }

    public static int getTargetScore(Context context) {
        if (!hasMatchRule(context)) {
            return 0;
        }
        // Defaults to 11 when unset or not a number, then clamps to 1..999: stored 0 gives 1,
        // stored 1500 gives 999.
        Object targetValue = SPUtils.get(context, PREF_MATCH_TARGET_SCORE, 11L);
        long targetScore = targetValue instanceof Number ? ((Number) targetValue).longValue() : 11L;
        return (int) Math.max(1L, Math.min(999L, targetScore));
    }

    public static long toCameraRole(Object value) {
        return toLong(value, 0L) == 1L ? 1L : 0L;
    }

    public static long toSubCameraMode(Object value) {
        return toLong(value, 0L) == 1L ? 1L : 0L;
    }

    public static long toBasketballMode(long value) {
        return value == 1L ? 1L : 0L;
    }

    /**
     * Null and any non-Number object both give the default.
     */
    public static long toLong(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return defaultValue;
    }

    public static void migrateVoiceOpen(Context context) {
        if (context == null) {
            return;
        }
        // Runs once: the first call turns voice on and sets the migrated flag, so later calls
        // leave the user's own choice alone.
        if (!SharePreferenceUtils.getBoolean(context, PREF_VOICE_OPEN_FREE_MIGRATED, false)) {
            SharePreferenceUtils.saveBoolean(context, PREF_VOICE_OPEN, true);
            SharePreferenceUtils.saveBoolean(context, PREF_VOICE_OPEN_FREE_MIGRATED, true);
        }
    }

    public static boolean isVoiceLabel(String label) {
        return VOICE_LABEL_ALIAS.equals(label) || isVoiceKeyword(label);
    }

    public static boolean isVoiceKeyword(String label) {
        return !TextUtils.isEmpty(label) && label.startsWith(VOICE_KEYWORD_PREFIX);
    }

    /**
     * All whitespace is removed before encoding: "nice shot" becomes "voice_keyword_niceshot". An
     * empty keyword yields the bare alias; if encoding throws, the unencoded text follows the
     * prefix.
     */
    public static String encodeVoiceKeyword(String keyword) {
        String trimmed = normalizeKeyword(keyword);
        if (TextUtils.isEmpty(trimmed)) {
            return VOICE_LABEL_ALIAS;
        }
        try {
            return VOICE_KEYWORD_PREFIX + URLEncoder.encode(trimmed, "UTF-8");
        } catch (Exception e) {
            return VOICE_KEYWORD_PREFIX + trimmed;
        }
    }

    /**
     * Returns empty for labels without the prefix or with nothing after it; a decode error, such
     * as a broken percent escape, falls back to the raw text, normalized.
     */
    public static String decodeKeywordLabel(String label) {
        if (!isVoiceKeyword(label)) {
            return "";
        }
        String encoded = label.substring(VOICE_KEYWORD_PREFIX.length());
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            return normalizeKeyword(URLDecoder.decode(encoded, "UTF-8"));
        } catch (Exception e) {
            return normalizeKeyword(encoded);
        }
    }

    public static String resolveVoiceName(String label) {
        if (VOICE_LABEL_ALIAS.equals(label)) {
            return VOICE_LABEL_ALIAS;
        }
        String keyword = decodeKeywordLabel(label);
        // A keyword label that decodes to empty text shows the bare alias instead.
        return !TextUtils.isEmpty(keyword) ? keyword : VOICE_LABEL_ALIAS;
    }

    public static String normalizeKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        // Removes inner whitespace as well as trimming: " a b\tc " gives "abc".
        return keyword.trim().replaceAll("\\s+", "");
    }

    /**
     * 将打点标签解析为展示名称。
     */
    public final String resolveDeviceName(String actionName) {
        if (DuelPlayerScoreboard.isPlayerKey(actionName)) {
            String playerName = DuelPlayerScoreboard.getScore(appContext, actionName);
            // A stored player name that is itself a player key is treated as no name.
            if (!TextUtils.isEmpty(playerName) && !DuelPlayerScoreboard.isPlayerKey(playerName)) {
                return playerName;
            }
            // Group keys 1 and 2 fall back to the home and away team names.
            if (DuelPlayerScoreboard.groupKey(1).equals(actionName)) {
                return getHomeTeamName(appContext);
            }
            if (DuelPlayerScoreboard.groupKey(2).equals(actionName)) {
                return getAwayTeamName(appContext);
            }
            playerName = (String) SPUtils.get(appContext, "ble_name_" + actionName, "");
            if (!TextUtils.isEmpty(playerName) && !DuelPlayerScoreboard.isPlayerKey(playerName)) {
                return playerName.trim();
            }
            // 未命名球员以 ID 末 6 位区分
            String stableId = actionName.substring(DuelPlayerScoreboard.buildPlayerKey("").length());
            // Example: stable id "abcdef123456" gives "123456"; an id shorter than six characters
            // is used whole.
            String suffix = stableId.substring(Math.max(0, stableId.length() - 6));
            return appContext.getString(R.string.marker_record_unnamed_player, suffix);
        }
        if ("p1".equals(actionName)) {
            return getHomeTeamName(appContext);
        }
        if ("p2".equals(actionName)) {
            return getAwayTeamName(appContext);
        }
        if (isVoiceLabel(actionName)) {
            return resolveVoiceName(actionName);
        }
        if (VOLUME_HARDWARE_SOURCE.equals(actionName)) {
            return getWristDeviceName(appContext);
        }
        if (COMBINED_HIGHLIGHT_SOURCE.equals(actionName)) {
            return LABEL_COMBINED_HIGHLIGHT;
        }
        if (LIFE_SPEECH_AUTO_SOURCE.equals(actionName)) {
            return LABEL_LIFE_CLIP;
        }
        if (RALLY_END_SOURCE.equals(actionName)) {
            return LABEL_RALLY;
        }
        if ("ai_basketball_made_auto".equals(actionName)) {
            return "AI进球";
        }
        // Plain labels are returned trimmed as they are; null, blank, colon-bearing or "_2" labels
        // fall through.
        if (actionName != null && !actionName.trim().isEmpty() && !actionName.contains(":") && !actionName.endsWith("_2")) {
            return actionName.trim();
        }
        // 蓝牙设备地址或双击键：查找保存的设备名称
        String mappedName = (String) SPUtils.get(appContext, "ble_name_" + actionName, "");
        // A "_2" key without its own name borrows the base key's name with a suffix added:
        // "AA:BB_2" looks up "ble_name_AA:BB".
        if ((mappedName == null || mappedName.trim().isEmpty()) && actionName != null && actionName.endsWith("_2")) {
            String baseKey = actionName.substring(0, actionName.length() - 2);
            String baseName = (String) SPUtils.get(appContext, "ble_name_" + baseKey, "");
            if (baseName != null && !baseName.trim().isEmpty()) {
                mappedName = baseName.trim() + "双击";
            }
        }
        if (mappedName != null && !mappedName.trim().isEmpty()) {
            return mappedName.trim();
        }
        // Last resort: colons removed, the last four characters upper-cased, e.g.
        // "aa:bb:cc:dd:ee:ff" shows as the device prefix plus "EEFF"; a short id is shown whole.
        if (actionName != null && !actionName.trim().isEmpty()) {
            String rawId = actionName.replace(":", "").trim();
            return "设备 " + (rawId.length() > 4 ? rawId.substring(rawId.length() - 4).toUpperCase() : rawId);
        }
        // Reached only when actionName is null or blank.
        return "未命名设备";
    }

    public static String getWristDeviceName(Context context) {
        String wristKey = PREF_WRIST_DEVICE_NAME;
        String defaultName = DEFAULT_WRIST_DEVICE_NAME;
        if (context == null) {
            return defaultName;
        }
        // A stored name that is blank after trimming also falls back to the default.
        String name = (String) SPUtils.get(context, wristKey, defaultName);
        if (name == null || name.trim().isEmpty()) {
            return defaultName;
        }
        return name.trim();
    }

    /**
     * Null becomes "", then the value is trimmed and cut to MAX_NAME_LENGTH: a 25-character name
     * keeps its first 20.
     */
    public static String trimName(String value) {
        if (value == null) {
            return "";
        }
        String trimmed = value.trim();
        if (trimmed.length() <= MAX_NAME_LENGTH) {
            return trimmed;
        }
        return trimmed.substring(0, MAX_NAME_LENGTH);
    }

    /**
     * 首次访问时从存储加载已提交的记录点
     */
    public final synchronized void ensureLoaded() {
        if (mapLoaded) {
            return;
        }
        state.replaceCommitted(repository.loadAllRecords(1000), 1000);
        mapLoaded = true;
    }

    /**
     * 加载指定录制的记录点数据
     *
     * @param timestamp 录制开始时间
     */
    public synchronized boolean loadRecordsFrom(long timestamp) {
        ensureLoaded();
        if (timestamp <= ZERO_TIME) {
            return false;
        }
        LinkedHashMap<String, ArrayList<RecordBean>> map = repository.loadSessionRecords(timestamp, 1000);
        if (map.isEmpty()) {
            return false;
        }
        state.replacePending(map, 1000);
        state.mergeIntoCommitted(map, 1000);
        pendingTime = timestamp;
        return true;
    }

    /**
     * 替换整个打点数据
     *
     * @param map 替换的map
     */
    public synchronized void replaceRecords(LinkedHashMap<String, ArrayList<RecordBean>> map) {
        // Committed and storage are replaced together; the stored start time is the earliest
        // record time from computeEarliestStartTime.
        state.replaceCommitted(map, 1000);
        repository.replaceWithManual(map, computeEarliestStartTime(map));
        mapLoaded = true;
    }

    /**
     * 获取打点数据
     *
     * @param recordStartTime 记录开始时间
     * @return 打点数据
     */
    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> loadRecordMap(long recordStartTime) {
        if (recordStartTime <= ZERO_TIME) {
            return new LinkedHashMap<>();
        }
        return repository.loadSessionRecords(recordStartTime, 1000);
    }

    /**
     * 替换指定录制的打点数据
     *
     * @param targetTime     目标时间
     * @param replacementMap 替换的map
     */
    public synchronized void replaceFrom(long targetTime, LinkedHashMap<String, ArrayList<RecordBean>> replacementMap) {
        // Null, empty or non-positive input is ignored; otherwise the session is rewritten in
        // storage and committed is reloaded from it.
        if (targetTime <= ZERO_TIME || replacementMap == null || replacementMap.isEmpty()) {
            return;
        }
        ensureLoaded();
        repository.replaceWithLocal(replacementMap, targetTime);
        state.replaceCommitted(repository.loadAllRecords(1000), 1000);
    }

    /**
     * 删除记录点数据
     *
     * @param targetId  记录ID
     * @param timestamp 时间戳
     */
    public synchronized boolean removeRecord(String targetId, long timestamp) {
        ensureLoaded();
        // Committed is reloaded only when the repository reports a deletion, so a missed id costs
        // no reload.
        boolean removed = repository.deletePoint(targetId, timestamp);
        if (removed) {
            state.replaceCommitted(repository.loadAllRecords(1000), 1000);
        }
        return removed;
    }

    /**
     * Nothing is posted without an active session and pending records; removing before posting
     * restarts the 100 ms timer, so rapid calls write once, 100 ms after the last.
     */
    public final void schedulePendingWrite() {
        if (getPendingTime() <= ZERO_TIME || !state.hasPendingRecords()) {
            return;
        }
        mainHandler.removeCallbacks(pendingCommitTask);
        mainHandler.postDelayed(pendingCommitTask, WRITE_DELAY_MS);
    }

    public final synchronized long getPendingTime() {
        return pendingTime;
    }

    /**
     * Pending is merged and saved but left in place; the queue is emptied by clearExcept,
     * resetWithTime or resetAll.
     */
    public synchronized void flushToStore(long recordStartTime) {
        ensureLoaded();
        LinkedHashMap<String, ArrayList<RecordBean>> pending = state.getPendingSnapshot();
        if (pending.isEmpty()) {
            return;
        }
        state.mergeIntoCommitted(pending, 1000);
        repository.saveLocal(pending, recordStartTime);
    }

    /**
     * 保存打点数据，保存后清空传入的map
     *
     * @param map          打点数据
     * @param fallbackTime 记录开始时间
     */
    public synchronized void commitMap(LinkedHashMap<String, ArrayList<RecordBean>> map, long fallbackTime) {
        ensureLoaded();

        state.mergeIntoCommitted(map, 1000);
        repository.saveLocal(map, fallbackTime);

        map.clear();
    }

    /**
     * 计算最早开始时间
     *
     * @param map 打点数据
     */
    public final long computeEarliestStartTime(LinkedHashMap<String, ArrayList<RecordBean>> map) {
        long earliest = Long.MAX_VALUE;
        long offsetMillis = getTimeOffsetSeconds() * (long) MILLIS_PER_SECOND;
        if (map != null) {
            for (ArrayList<RecordBean> list : map.values()) {
                if (list == null) {
                    continue;
                }
                for (RecordBean record : list) {
                    if (record == null || record.time <= ZERO_TIME) {
                        continue;
                    }
                    long timestamp = record.isAutoClip() ? record.time : record.time - offsetMillis;
                    if (timestamp < earliest) {
                        earliest = timestamp;
                    }
                }
            }
        }
        return earliest == Long.MAX_VALUE ? ZERO_TIME : Math.max(ZERO_TIME, earliest);
    }

    /**
     * Empty or null sessions are skipped; only "manual_record" sessions are marked editable.
     */
    public synchronized ArrayList<MarkerRecordGroup> buildMarkerGroups() {
        ensureLoaded();
        ArrayList<MarkerRecordGroup> groups = new ArrayList<>();
        for (MarkerRecordRepository.SessionSnapshot snapshot : repository.loadSessionSnapshots()) {
            if (snapshot == null || snapshot.records == null || snapshot.records.isEmpty()) {
                continue;
            }
            MarkerRecordGroup group = buildGroup(
                    snapshot.sessionId,
                    snapshot.sourceType,
                    snapshot.records,
                    snapshot.startTime,
                    "manual_record".equals(snapshot.sourceType)
            );
            groups.add(group);
        }
        Collections.sort(groups, new Comparator<MarkerRecordGroup>() {
            @Override
            public int compare(MarkerRecordGroup left, MarkerRecordGroup right) {
                // Right before left puts the latest primary time first.
                return Long.compare(right.getPrimaryTimeMs(), left.getPrimaryTimeMs());
            }
        });
        return groups;
    }

    public final MarkerRecordGroup buildGroup(
            String sessionId,
            String sourceType,
            LinkedHashMap<String, ArrayList<RecordBean>> sourceRecords,
            long startTime,
            boolean editable
    ) {
        // Counts and edits below work on the result of copyMap rather than on the passed map.
        LinkedHashMap<String, ArrayList<RecordBean>> safeRecords = RecordTimeMapUtils.copyMap(sourceRecords);
        int count = 0;
        int groupCount = 0;
        for (ArrayList<RecordBean> items : safeRecords.values()) {
            if (items == null || items.isEmpty()) {
                continue;
            }
            groupCount++;
            count += items.size();
        }
        // More than one non-empty list selects the team offset preference; a single list uses the
        // plain offset.
        boolean sessionDualGroup = groupCount > 1;
        int offsetSeconds = sessionDualGroup ? getTeamTimeOffset() : getTimeOffsetSeconds();
        ArrayList<MarkerRecordGroup.DeviceSummary> summaries = new ArrayList<>();
        Map<String, PlayerScoreEventStore.RosterPlayer> rosterByKey = new LinkedHashMap<>();
        // Only "local_record" sessions load a roster, keyed by the player key built from each
        // roster id for this start time.
        if ("local_record".equals(sourceType)) {
            for (PlayerScoreEventStore.RosterPlayer player : PlayerScoreEventStore.loadRoster(String.valueOf(startTime))) {
                rosterByKey.put(DuelPlayerScoreboard.buildPlayerKey(player.id), player);
            }
        }
        long firstTimeline = Long.MAX_VALUE;
        long lastTimeline = 0L;
        for (Map.Entry<String, ArrayList<RecordBean>> entry : safeRecords.entrySet()) {
            ArrayList<RecordBean> items = entry.getValue();
            if (items == null || items.isEmpty()) {
                continue;
            }
            PlayerScoreEventStore.RosterPlayer player = rosterByKey.get(entry.getKey());
            int rosterGroup = player == null ? 0 : player.number;
            String name = player == null || TextUtils.isEmpty(player.name)
                    ? RecordBean.firstGroupName(items) : player.name;
            // Roster entries override each record's group name and number.
            if (player != null) {
                for (RecordBean item : items) {
                    if (item == null) {
                        continue;
                    }
                    item.groupName = player.name;
                    item.rosterGroup = player.number;
                }
            } else if (DuelPlayerScoreboard.isPlayerKey(entry.getKey())) {
                // 无名单信息时取第一条属于 1/2 组的记录作为分组
                for (RecordBean item : items) {
                    if (item != null && (item.rosterGroup == 1 || item.rosterGroup == 2)) {
                        rosterGroup = item.rosterGroup;
                        break;
                    }
                }
            }
            // A name still empty or still a raw player key is resolved from the label itself.
            if (TextUtils.isEmpty(name) || DuelPlayerScoreboard.isPlayerKey(name)) {
                name = resolveDeviceName(entry.getKey());
            }
            summaries.add(new MarkerRecordGroup.DeviceSummary(entry.getKey(), name, items.size(), rosterGroup));
            for (RecordBean item : items) {
                if (item == null) {
                    continue;
                }
                // Example: offset 3 s, time 60000 ms, duration 4 s gives timeline 57000 and end
                // 61000; a duration below 1 s counts as 1 s.
                long offsetMillis = item.isAutoClip() ? ZERO_OFFSET : offsetSeconds * (long) MILLIS_PER_SECOND;
                long timeline = item.time - offsetMillis;
                int durationSeconds = item.getDisplayDuration(sessionDualGroup);
                firstTimeline = Math.min(firstTimeline, timeline);
                lastTimeline = Math.max(lastTimeline, timeline + Math.max(ONE_DURATION, durationSeconds) * MILLIS_PER_SECOND);
            }
        }
        Collections.sort(summaries, new Comparator<MarkerRecordGroup.DeviceSummary>() {
            @Override
            public int compare(MarkerRecordGroup.DeviceSummary left, MarkerRecordGroup.DeviceSummary right) {
                // Higher rank comes first; equal ranks are ordered by name.
                int sideCompare = Integer.compare(right.getRank(), left.getRank());
                if (sideCompare != 0) {
                    return sideCompare;
                }
                return left.getName().compareTo(right.getName());
            }
        });
        // Without any record the range falls back to the session start; a non-positive end is set
        // to the start.
        if (firstTimeline == Long.MAX_VALUE) {
            firstTimeline = startTime;
        }
        if (lastTimeline <= ZERO_TIME) {
            lastTimeline = firstTimeline;
        }
        // A missing session start is replaced by the earliest record time, with offsets applied.
        long realStart = startTime > ZERO_TIME ? startTime : computeEarliestStartTime(safeRecords);
        return new MarkerRecordGroup(
                sessionId,
                sourceType,
                realStart,
                firstTimeline,
                lastTimeline,
                editable,
                count,
                groupCount,
                safeRecords,
                summaries
        );
    }

}
