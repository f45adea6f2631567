/*
 * Records and reads per-recording-folder metadata. Scene key, label, resolution, scoreboard setup,
 * team names, target score and the realtime burn-in flag go into a sport_scene.json file in the
 * folder. The match name goes into a plain text file. Prefixed SharedPreferences entries serve as
 * fallbacks, and app-wide preferences hold the last scene, the shot-recognition switch and the
 * voice commands. Scene keys pass through normalizeSportScene, which turns anything unrecognized
 * into basketball. JSON writes read the existing object, merge fields and rewrite the whole file,
 * so untouched fields survive. I/O and parse failures are swallowed and read back as absent
 * values.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 运动场景类型的本地记录与查询。
 *
 * <p>场景以每个录像文件夹下的 JSON 文件（`sport_scene.json`）为准，
 * SharedPreferences 作为兜底。
 */
public final class SportSceneUtil {

    /** 最后一次的运动场景选择。 */
    public static final String SCENE_PREF_KEY = "sp_record_sport_scene";
    /** 篮球投篮识别开关。 */
    public static final String SHOT_RECOGNITION_OPEN_KEY = "sp_basketball_shot_recognition_open";
    /** 排球发球语音口令。 */
    public static final String SERVE_VOICE_COMMAND_KEY = "sp_serve_voice_command";
    /** 排球结束回合语音口令。 */
    public static final String RALLY_END_VOICE_COMMAND_KEY = "sp_rally_end_voice_command";
    /** 未录入时使用的默认发球语音口令。 */
    public static final String SERVE_COMMAND_DEFAULT = "开始";
    /** 未录入时使用的默认结束回合语音口令。 */
    public static final String RALLY_END_COMMAND_DEFAULT = "结束";

    /**
     * SharedPreferences key prefixes; a folder identifier is appended to give one entry per
     * recording folder.
     */
    public static final String FOLDER_SCENE_KEY_PREFIX = "sp_record_folder_sport_scene_";
    public static final String FOLDER_MATCH_NAME_KEY_PREFIX = "sp_record_folder_match_name_";
    public static final String FOLDER_RESOLUTION_KEY_PREFIX = "sp_record_folder_resolution_";
    public static final String FOLDER_BURN_IN_KEY_PREFIX = "sp_record_folder_scoreboard_burn_in_";

    public static final String AWAY_TEAM_NAME_KEY = "awayTeamName";

    public static final String HOME_TEAM_NAME_KEY = "homeTeamName";

    public static final String JSON_KEY_LABEL = "label";

    // 文件/字段常量
    public static final String MATCH_NAME_FILE_NAME = "match_name.txt";
    public static final String SCENE_FILE_NAME = "sport_scene.json";
    /**
     * Sentinel meaning no scoreboard style: passing it skips the scoreboard fields on save, and
     * reads return it when none is stored.
     */
    public static final int UNSET_INT = Integer.MIN_VALUE;

    public static final String JSON_KEY_SCENE = "scene";
    public static final String JSON_KEY_RESOLUTION = "recordingResolution";

    public static final String MATCH_RULE_TARGET_SCORE_KEY = "matchRuleTargetScore";

    public static final String JSON_KEY_SCOREBOARD_STYLE = "scoreboardStyle";

    public static final String JSON_KEY_SCOREBOARD_TITLE = "scoreboardTitle";

    // 场景 key
    public static final String SCENE_BASKETBALL = "basketball";
    public static final String SCENE_FOOTBALL = "football";
    /**
     * JSON field name for the realtime burn-in flag, not a scene key; normalizeSportScene does not
     * accept it.
     */
    public static final String REALTIME_BURN_IN_KEY = "realtimeScoreboardBurnIn";
    public static final String SCENE_JUMP_ROPE = "jump_rope";
    public static final String SCENE_BADMINTON = "badminton";
    public static final String SCENE_VOLLEYBALL = "volleyball";
    public static final String SCENE_PINGPONG = "pingpong";
    public static final String SCENE_TENNIS = "tennis";
    public static final String SCENE_LIFE_RECORD = "life_record";
    public static final String SCENE_OTHER = "other";

    /** 按录像文件路径读取所在目录的计分板样式。 */
    public static int readScoreboardStyleAt(@Nullable String representativeMediaPath) {
        // A null or empty path has no parent directory, which yields UNSET_INT.
        return readScoreboardStyle(parentDirOf(representativeMediaPath));
    }

    /** 归一化名称；null 返回 ""，超过 20 字取前 20，否则返回 trim 后的原值。 */
    public static String normalizeName(@Nullable String name) {
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        // Length is counted in UTF-16 chars; a 25-char trimmed name keeps its first 20.
        return trimmed.length() > 20 ? trimmed.substring(0, 20) : trimmed;
    }

    /** 保存篮球投篮识别开关；功能未开放时总是保存为关闭。 */
    public static void saveShotRecognitionOpen(@Nullable Context context, boolean open) {
        if (context != null) {
            // Stored as true only when the basketball AI flag is on and open is requested; a null
            // context saves nothing.
            boolean enabled = RecordFeatureFlags.isBasketballAiEnabled(context) && open;
            SharePreferenceUtils.saveBoolean(context, SHOT_RECOGNITION_OPEN_KEY, enabled);
        }
    }

    /** 仅在目录尚未配置比赛名时写入，不覆盖已保存的比赛名。 */
    public static void saveMatchNameIfAbsent(@Nullable Context context, @Nullable String representativeMediaPath, @Nullable String matchName) {
        String normalized = normalizeName(matchName);
        // The check runs after normalizing, so a whitespace-only name is ignored.
        if (TextUtils.isEmpty(representativeMediaPath) || TextUtils.isEmpty(normalized)) {
            return;
        }
        File folder = AbCameraMediaRepository.getFolder(representativeMediaPath);
        // The existing name is looked up in the folder's text file first, then in
        // SharedPreferences.
        String existing = loadMatchName(context, folder);
        if (TextUtils.isEmpty(existing)) {
            saveMatchName(context, representativeMediaPath, normalized);
        }
    }

    /** 写入排球结束回合语音口令。空串不允许：写入默认值「结束」。 */
    public static void saveRallyEndCommand(@Nullable Context context, @Nullable String rawText) {
        if (context == null) {
            return;
        }
        // All whitespace is removed, so " 结 束 " is stored as "结束".
        String normalized = stripWhitespace(rawText);
        if (TextUtils.isEmpty(normalized)) {
            normalized = RALLY_END_COMMAND_DEFAULT;
        }
        SharePreferenceUtils.saveString(context, RALLY_END_VOICE_COMMAND_KEY, normalized);
    }

    /**
     * Merges only the flag into the folder's existing JSON, creating the folder when needed; any
     * exception leaves the method silently.
     */
    public static void saveRealtimeBurnIn(@Nullable File folder, boolean enabled) {
        if (folder == null) {
            return;
        }
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        try {
            JSONObject root = readSportSceneJson(folder);
            if (root == null) {
                root = new JSONObject();
            }
            root.put(REALTIME_BURN_IN_KEY, enabled);
            // Millisecond timestamp refreshed on every write.
            root.put("updatedAt", System.currentTimeMillis());
            File file = new File(folder, SCENE_FILE_NAME);
            // The file is overwritten with the merged object, not appended to.
            try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
                outputStream.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
        }
    }

    public static void saveRecordingResolution(@Nullable Context context, @Nullable String folderName, @Nullable String resolutionId) {
        if (context == null || TextUtils.isEmpty(folderName) || TextUtils.isEmpty(resolutionId)) {
            return;
        }
        // SharedPreferences fallback read by loadRecordingResolution; nothing is stored when the
        // context is null or either string is empty.
        SharePreferenceUtils.saveString(context, FOLDER_RESOLUTION_KEY_PREFIX + folderName, resolutionId);
    }

    /** 读取某段录像所属的运动场景 key（以该文件夹的 JSON 为准）；JSON 不存在时返回 ""。 */
    @NonNull
    public static String readSportScene(@Nullable File folder) {
        JSONObject root = readSportSceneJson(folder);
        // A file that exists without a scene field gives "" from optString, which normalizes to
        // basketball. So "" comes back only when the JSON is missing or unreadable.
        return root != null ? normalizeSportScene(root.optString(JSON_KEY_SCENE, "")) : "";
    }

    @Nullable
    public static JSONObject readSportSceneJson(@Nullable File folder) {
        if (folder == null) {
            return null;
        }
        File file = new File(folder, SCENE_FILE_NAME);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            // Only the bytes returned by this single read are decoded and parsed.
            int read = inputStream.read(bytes);
            if (read <= 0) {
                return null;
            }
            return new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            return null;
        }
    }

    /** 写入某段录像所属的运动场景到该文件夹的 JSON。 */
    public static void saveSportSceneForPath(@Nullable String representativeMediaPath, @Nullable String sceneName) {
        // Writes into the directory holding the media file; resolution and scoreboard fields are
        // left unchanged.
        File folder = parentDirOf(representativeMediaPath);
        if (folder == null) {
            return;
        }
        saveSportSceneToFolder(folder, sceneName);
    }

    public static void saveSportSceneFile(@Nullable File folder, @Nullable String sceneName, @Nullable String resolutionId) {
        // UNSET_INT keeps the scoreboard fields untouched, and the empty resolution keeps any
        // stored one.
        saveSportSceneInfo(folder, sceneName, resolutionId, UNSET_INT, "", "", "");
    }

    public static void saveScoreboardBurnIn(@Nullable Context context, @Nullable String folderName, boolean burnInLabel) {
        if (context == null || TextUtils.isEmpty(folderName)) {
            return;
        }
        // Stored as the string "true" or "false". isRealtimeBurnIn matches only "true", while
        // isScoreboardBurnInEnabled accepts any non-empty value.
        SharePreferenceUtils.saveString(context, FOLDER_BURN_IN_KEY_PREFIX + folderName, String.valueOf(burnInLabel));
    }

    /**
     * Normalizes the key, then writes it to SharedPreferences when a context exists and to the
     * folder's JSON in every case; an empty folder name does nothing.
     */
    public static void saveFolderSportScene(@Nullable Context context, @Nullable String folderName, @Nullable String sceneKey) {
        if (TextUtils.isEmpty(folderName)) {
            return;
        }
        String normalized = normalizeSportScene(sceneKey);
        if (context != null) {
            SharePreferenceUtils.saveString(context, FOLDER_SCENE_KEY_PREFIX + folderName, normalized);
        }
        saveSportSceneToFolder(AbCameraMediaRepository.getFolder(folderName), normalized);
    }

    /**
     * 把比赛名写入该文件夹的纯文本文件，并同时记录到 SP。空值不写入。
     */
    public static void saveMatchName(@Nullable Context context, @Nullable String representativeMediaPath, @Nullable String matchName) {
        String normalized = normalizeName(matchName);
        if (TextUtils.isEmpty(representativeMediaPath) || TextUtils.isEmpty(normalized)) {
            return;
        }
        File folder = AbCameraMediaRepository.getFolder(representativeMediaPath);
        if (context != null) {
            // The preference is written before the folder is created, so it is kept even if mkdirs
            // or the file write fails.
            SharePreferenceUtils.saveString(context, FOLDER_MATCH_NAME_KEY_PREFIX + representativeMediaPath, normalized);
        }
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File file = new File(folder, MATCH_NAME_FILE_NAME);
        try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
            outputStream.write(normalized.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            // 写入失败静默忽略
        }
    }

    /** 与 {@link #sportSceneLabelsShort()} 顺序一致的稳定 key。 */
    @NonNull
    public static String[] sportSceneKeysShort() {
        // Eight keys without jump rope, index-aligned with sportSceneLabelsShort; each call
        // returns a new array.
        return new String[]{
                SCENE_BASKETBALL, SCENE_FOOTBALL,
                SCENE_BADMINTON, SCENE_VOLLEYBALL, SCENE_PINGPONG, SCENE_TENNIS,
                SCENE_LIFE_RECORD, SCENE_OTHER
        };
    }

    /** 与 {@link #sportSceneKeysShort()} 顺序一致的展示文案（不含跳绳）。 */
    @NonNull
    public static String[] sportSceneLabelsShort() {
        return new String[]{
                "篮球", "足球",
                "羽毛球", "排球", "乒乓球", "网球",
                "记录生活",
                "其他"
        };
    }

    /** 与 {@link #sportSceneLabels()} 顺序一致的完整场景 key。 */
    @NonNull
    public static String[] sportSceneKeys() {
        // Nine keys, with jump rope at index 6, index-aligned with sportSceneLabels.
        return new String[]{
                SCENE_BASKETBALL, SCENE_FOOTBALL,
                SCENE_BADMINTON, SCENE_VOLLEYBALL,
                SCENE_PINGPONG, SCENE_TENNIS, SCENE_JUMP_ROPE,
                SCENE_LIFE_RECORD, SCENE_OTHER
        };
    }

    /** 按场景 key 映射到展示文案，未知 key 返回篮球。 */
    @NonNull
    public static String sportSceneLabelOf(@Nullable String sceneKey) {
        // Normalizing first means every input matches one of the nine keys, so the trailing
        // basketball return is reached only if the arrays stop covering every normalized key.
        String key = normalizeSportScene(sceneKey);
        String[] keys = sportSceneKeys();
        String[] labels = sportSceneLabels();
        int count = Math.min(keys.length, labels.length);
        for (int i = 0; i < count; i++) {
            if (keys[i].equals(key)) {
                return labels[i];
            }
        }
        return "篮球";
    }

    /** 与 {@link #sportSceneKeys()} 顺序一致的完整展示文案。 */
    @NonNull
    public static String[] sportSceneLabels() {
        return new String[]{
                "篮球", "足球",
                "羽毛球", "排球", "乒乓球", "网球",
                "跳绳",
                "记录生活",
                "其他"
        };
    }

    /** 当前运动场景的展示文案。 */
    @NonNull
    public static String getSportSceneLabel(@Nullable Context context) {
        // Nothing saved yields the basketball label.
        return sportSceneLabelOf(getSportScene(context));
    }

    /** 排球发球语音口令（未录入返回默认「开始」）。 */
    @NonNull
    public static String getServeCommand(@Nullable Context context) {
        if (context == null) {
            return SERVE_COMMAND_DEFAULT;
        }
        // The stored value is stripped again on read; empty or missing falls back to the default.
        String stored = stripWhitespace(SharePreferenceUtils.getString(context, SERVE_VOICE_COMMAND_KEY));
        return TextUtils.isEmpty(stored) ? SERVE_COMMAND_DEFAULT : stored;
    }

    /** 读取当前运动场景（未保存时为篮球）。 */
    @NonNull
    public static String getSportScene(@Nullable Context context) {
        String raw = SharePreferenceUtils.getString(context, SCENE_PREF_KEY);
        // A missing or empty preference and an unrecognized stored value both come back as
        // basketball.
        return TextUtils.isEmpty(raw) ? SCENE_BASKETBALL : normalizeSportScene(raw);
    }

    @NonNull
    public static String getRallyEndCommand(@Nullable Context context) {
        if (context == null) {
            return RALLY_END_COMMAND_DEFAULT;
        }
        String stored = stripWhitespace(SharePreferenceUtils.getString(context, RALLY_END_VOICE_COMMAND_KEY));
        return TextUtils.isEmpty(stored) ? RALLY_END_COMMAND_DEFAULT : stored;
    }

    public static boolean isBasketball(@Nullable String sceneKey) {
        // Null and unknown keys also count as basketball, because they normalize to it.
        return SCENE_BASKETBALL.equals(normalizeSportScene(sceneKey));
    }

    /**
     * A JSON field, when present, decides the result even if it is false. Otherwise the preference
     * for the folder name must equal "true"; a null context or folder gives false.
     */
    public static boolean isRealtimeBurnIn(@Nullable Context context, @Nullable File folder) {
        if (hasRealtimeBurnInField(folder)) {
            return readRealtimeBurnIn(folder);
        }
        if (context == null || folder == null) {
            return false;
        }
        String burnIn = SharePreferenceUtils.getString(context, FOLDER_BURN_IN_KEY_PREFIX + folder.getName());
        return "true".equals(burnIn);
    }

    /**
     * 该目录是否已显式记录过计分板烧录设置：JSON 中存在该字段，或 SP 中存在该目录的记录。
     */
    public static boolean isScoreboardBurnInEnabled(@Nullable Context context, @Nullable File folder) {
        // A recorded false still returns true here; isRealtimeBurnIn gives the actual value.
        if (hasRealtimeBurnInField(folder)) {
            return true;
        }
        if (context == null || folder == null) {
            return false;
        }
        String burnIn = SharePreferenceUtils.getString(context, FOLDER_BURN_IN_KEY_PREFIX + folder.getName());
        return !TextUtils.isEmpty(burnIn);
    }

    /** 该场景是否支持计分板（篮球 / 足球 / 排球）。 */
    public static boolean supportsScoreboard(@Nullable String sceneKey) {
        // Null or unknown keys normalize to basketball and therefore report support.
        String key = normalizeSportScene(sceneKey);
        return SCENE_BASKETBALL.equals(key)
                || SCENE_FOOTBALL.equals(key)
                || isVolleyball(key);
    }

    public static boolean hasRealtimeBurnInField(@Nullable File folder) {
        JSONObject root = readSportSceneJson(folder);
        return root != null && root.has(REALTIME_BURN_IN_KEY);
    }

    /**
     * Index in the full nine-entry list: "jump_rope" gives 6, and unknown keys give basketball's
     * 0.
     */
    public static int sportSceneIndex(@Nullable String sceneKey) {
        String normalized = normalizeSportScene(sceneKey);
        String[] keys = sportSceneKeys();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(normalized)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean isShotRecognitionEnabled(@Nullable Context context) {
        if (!RecordFeatureFlags.isBasketballAiEnabled(context)) {
            return false;
        }
        // Once the feature flag passes, a null context returns true, and a value never saved
        // defaults to on.
        return context == null || SharePreferenceUtils.getBoolean(context, SHOT_RECOGNITION_OPEN_KEY, true);
    }

    /** 该场景的半场名称：篮球「篮球半场」/ 足球「足球半场」/ 其他「同场回放」。 */
    @NonNull
    public static String halfCourtLabel(@Nullable String sceneKey) {
        // Null or unknown keys normalize to basketball and get "篮球半场".
        String key = normalizeSportScene(sceneKey);
        if (SCENE_BASKETBALL.equals(key)) return "篮球半场";
        if (SCENE_FOOTBALL.equals(key)) return "足球半场";
        return "同场回放";
    }

    /** Serve and rally-end voice commands apply to the net sports. */
    public static boolean supportsServeCommands(@Nullable String sceneKey) {
        // Null or unknown keys normalize to basketball, which is not a net sport, so the result is
        // false.
        String key = normalizeSportScene(sceneKey);
        return SCENE_VOLLEYBALL.equals(key) || SCENE_BADMINTON.equals(key)
                || SCENE_PINGPONG.equals(key) || SCENE_TENNIS.equals(key);
    }

    public static boolean isVolleyball(@Nullable String sceneKey) {
        return SCENE_VOLLEYBALL.equals(normalizeSportScene(sceneKey));
    }

    /** 该场景是否支持「半场」视图（仅篮球 / 足球）。 */
    public static boolean supportsHalfCourt(@Nullable String sceneKey) {
        String key = normalizeSportScene(sceneKey);
        return SCENE_BASKETBALL.equals(key) || SCENE_FOOTBALL.equals(key);
    }

    /** 该场景的全场名称：篮球「篮球全场」/ 足球「足球全场」/ 其他「异场串烧」。 */
    @NonNull
    public static String fullCourtLabel(@Nullable String sceneKey) {
        String key = normalizeSportScene(sceneKey);
        if (SCENE_BASKETBALL.equals(key)) return "篮球全场";
        if (SCENE_FOOTBALL.equals(key)) return "足球全场";
        return "异场串烧";
    }

    /**
     * Returns the input only on an exact, case-sensitive match with one of the eight
     * non-basketball keys. null, "", "Football" and "basketball" all yield basketball.
     */
    public static String normalizeSportScene(@Nullable String sceneName) {
        if (SCENE_FOOTBALL.equals(sceneName) || SCENE_JUMP_ROPE.equals(sceneName)
                || SCENE_BADMINTON.equals(sceneName) || SCENE_VOLLEYBALL.equals(sceneName) || SCENE_PINGPONG.equals(sceneName)
                || SCENE_TENNIS.equals(sceneName) || SCENE_LIFE_RECORD.equals(sceneName) || SCENE_OTHER.equals(sceneName)) {
            return sceneName;
        }
        return SCENE_BASKETBALL;
    }

    /** 读取客队名称。 */
    @NonNull
    public static String readAwayTeamName(@Nullable File folder) {
        // Trimmed and cut to 20 chars; a missing file or field gives "".
        return readStringField(folder, AWAY_TEAM_NAME_KEY);
    }

    /** 读取主队名称。 */
    @NonNull
    public static String readHomeTeamName(@Nullable File folder) {
        return readStringField(folder, HOME_TEAM_NAME_KEY);
    }

    /** 读取该文件夹的比赛名文本文件；不存在或读取失败返回 ""。 */
    @NonNull
    public static String readMatchNameFile(@Nullable File folder) {
        if (folder == null) {
            return "";
        }
        File file = new File(folder, MATCH_NAME_FILE_NAME);
        if (!file.exists() || !file.isFile()) {
            return "";
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            // At most 1024 bytes are decoded; the text is then trimmed and cut to 20 chars.
            byte[] bytes = new byte[(int) Math.min(file.length(), 1024L)]; // 最多读取 1KB
            int read = inputStream.read(bytes);
            if (read <= 0) {
                return "";
            }
            return normalizeName(new String(bytes, 0, read, StandardCharsets.UTF_8));
        } catch (Exception ignored) {
            return "";
        }
    }

    /** 读取该 folder 的目标分；未配置返回 -1。 */
    public static int readMatchRuleTargetScore(@Nullable File folder) {
        JSONObject root = readSportSceneJson(folder);
        if (root == null || !root.has(MATCH_RULE_TARGET_SCORE_KEY)) {
            return -1;
        }
        // A present field returns at least 0: negative values clamp to 0, and a non-numeric value
        // reads as 0. Only an absent field gives -1.
        return Math.max(0, root.optInt(MATCH_RULE_TARGET_SCORE_KEY, 0));
    }

    /**
     * 读取该段录像使用的画质档位；先读该文件夹的 {@code sport_scene.json}，为空时以 SP 兜底。
     */
    @NonNull
    public static String loadRecordingResolution(@Nullable Context context, @Nullable File folder) {
        String fromJson = readRecordingResolution(folder);
        if (!TextUtils.isEmpty(fromJson)) {
            return fromJson;
        }
        if (context != null && folder != null) {
            // The fallback preference is keyed by the folder's name, matching
            // saveRecordingResolution's key.
            return SharePreferenceUtils.getString(context, FOLDER_RESOLUTION_KEY_PREFIX + folder.getName());
        }
        return "";
    }

    /**
     * 读取该段录像所属的运动场景展示文案；先读 JSON，再以 SP 兜底，均未记录时返回 ""。
     */
    @NonNull
    public static String loadSportScene(@Nullable Context context, @Nullable File folder) {
        String sceneKey = readSportScene(folder);
        // Because readSportScene gives basketball for a JSON without a scene field, the preference
        // is consulted only when the JSON is missing or unreadable.
        if (TextUtils.isEmpty(sceneKey) && context != null && folder != null) {
            sceneKey = SharePreferenceUtils.getString(context, FOLDER_SCENE_KEY_PREFIX + folder.getName());
        }
        // Returns the display label, not the key; an unknown preference value shows as the
        // basketball label.
        return TextUtils.isEmpty(sceneKey) ? "" : sportSceneLabelOf(sceneKey);
    }

    /** 返回某段录像的比赛名（先读该文件夹下的文本文件，再 fallback 到 SP）。 */
    @NonNull
    public static String loadMatchName(@Nullable Context context, @Nullable File folder) {
        String fromFile = readMatchNameFile(folder);
        String name = TextUtils.isEmpty(fromFile) && context != null && folder != null
                ? SharePreferenceUtils.getString(context, FOLDER_MATCH_NAME_KEY_PREFIX + folder.getName()) : fromFile;
        return normalizeName(name);
    }

    /** 返回它所属的录像文件夹（即保存跨段状态的目录）；空/无效时返回 null。 */
    @Nullable
    public static File parentDirOf(@Nullable String representativeMediaPath) {
        if (TextUtils.isEmpty(representativeMediaPath)) {
            return null;
        }
        try {
            // A bare file name such as "a.mp4" has no parent, so null is returned.
            return new File(representativeMediaPath).getParentFile();
        } catch (Exception ignored) {
            return null;
        }
    }

    /** 读取 JSON 中的任一字符串字段并归一化；文件丢失/读取失败返回 ""。 */
    @NonNull
    public static String readStringField(@Nullable File folder, @NonNull String fieldKey) {
        JSONObject root = readSportSceneJson(folder);
        if (root == null) {
            return "";
        }
        return normalizeName(root.optString(fieldKey, ""));
    }

    /** 把运动场景写入该文件夹的 JSON。 */
    public static void saveSportSceneToFolder(@Nullable File folder, @Nullable String sceneName) {
        // Leaves resolution and scoreboard fields as they are; only the scene, label and timestamp
        // change.
        saveSportSceneFile(folder, sceneName, "");
    }

    /** 写入场景、画质与计分板配置（目标分记为 0）。 */
    public static void saveSportSceneInfo(@Nullable File folder, @Nullable String sceneName,
                                          @Nullable String resolutionId, int scoreboardStyle,
                                          @Nullable String scoreboardTitle, @Nullable String homeTeamName,
                                          @Nullable String awayTeamName) {
        saveSportSceneInfoDetailed(folder, sceneName, resolutionId, scoreboardStyle,
                scoreboardTitle, homeTeamName, awayTeamName, 0);
    }

    /**
     * 写入某段录像的运动场景、画质档位与计分板配置到该文件夹的 JSON。
     *
     * <p>画质为空时不改写；计分板配置仅在样式有效且 JSON 中尚无样式时写入。
     */
    public static void saveSportSceneInfoDetailed(@Nullable File folder, @Nullable String sceneName,
                                                  @Nullable String resolutionId, int scoreboardStyle,
                                                  @Nullable String scoreboardTitle, @Nullable String homeTeamName,
                                                  @Nullable String awayTeamName, int matchRuleTargetScore) {
        if (folder == null) {
            return;
        }
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // Normalized before writing, so the stored scene is always one of the nine recognized
        // keys.
        String sceneKey = normalizeSportScene(sceneName);

        try {
            JSONObject root = readSportSceneJson(folder);
            if (root == null) {
                root = new JSONObject();
            }
            root.put(JSON_KEY_SCENE, sceneKey);
            // The label is derived from the key on each write, for example "volleyball" gives
            // "排球".
            root.put(JSON_KEY_LABEL, sportSceneLabelOf(sceneKey));
            if (!TextUtils.isEmpty(resolutionId)) {
                root.put(JSON_KEY_RESOLUTION, resolutionId);
            }
            // The scoreboard block is written once: the first call with a real style fixes the
            // style, title, team names and target score, and later calls leave them unchanged.
            if (scoreboardStyle != UNSET_INT && !root.has(JSON_KEY_SCOREBOARD_STYLE)) {
                root.put(JSON_KEY_SCOREBOARD_STYLE, scoreboardStyle);
                root.put(JSON_KEY_SCOREBOARD_TITLE, normalizeName(scoreboardTitle));
                root.put(HOME_TEAM_NAME_KEY, normalizeName(homeTeamName));
                root.put(AWAY_TEAM_NAME_KEY, normalizeName(awayTeamName));
                root.put(MATCH_RULE_TARGET_SCORE_KEY, Math.max(0, matchRuleTargetScore));
            }
            root.put("updatedAt", System.currentTimeMillis());
            File file = new File(folder, SCENE_FILE_NAME);
            // Rewrites the whole file with the merged object; failures are swallowed.
            try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
                outputStream.write(root.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {
        }
    }

    /** 读取计分板标题。 */
    @NonNull
    public static String readScoreboardTitle(@Nullable File folder) {
        return readStringField(folder, JSON_KEY_SCOREBOARD_TITLE);
    }

    /** 读取该文件夹记录的运动场景展示文案；未记录返回 ""。 */
    @NonNull
    public static String readSportSceneLabel(@Nullable File folder) {
        // Returns "" when the JSON is missing, otherwise a label; a file without a scene field
        // shows basketball.
        String sceneKey = readSportScene(folder);
        return TextUtils.isEmpty(sceneKey) ? "" : sportSceneLabelOf(sceneKey);
    }

    /** 按录像文件路径读取所在目录的运动场景展示文案。 */
    @NonNull
    public static String readSportSceneLabelAt(@Nullable String representativeMediaPath) {
        return readSportSceneLabel(parentDirOf(representativeMediaPath));
    }

    /** 保存当前运动场景。 */
    public static void saveSportScene(@Nullable Context context, @Nullable String sceneKey) {
        // A null or unknown key is saved as basketball.
        SharePreferenceUtils.saveString(context, SCENE_PREF_KEY, normalizeSportScene(sceneKey));
    }

    /** 写入排球发球语音口令。空串不允许：写入默认值「开始」。 */
    public static void saveServeCommand(@Nullable Context context, @Nullable String rawText) {
        if (context == null) {
            return;
        }
        String normalized = stripWhitespace(rawText);
        SharePreferenceUtils.saveString(context, SERVE_VOICE_COMMAND_KEY,
                TextUtils.isEmpty(normalized) ? SERVE_COMMAND_DEFAULT : normalized);
    }

    /** 去掉文本中的所有空白；null 返回 ""。 */
    @NonNull
    public static String stripWhitespace(@Nullable String text) {
        // Removes every whitespace run anywhere in the text, so "开 始\n" becomes "开始".
        return text != null ? text.replaceAll("\\s+", "").trim() : "";
    }

    /** 场景 key 在 {@link #sportSceneKeysShort()} 中的位置；未找到返回 0。 */
    public static int sportSceneKeyIndex(@Nullable String sceneKey) {
        // Position in the eight-entry short list: "volleyball" gives 3, and jump rope, which is
        // absent, gives 0.
        String normalized = normalizeSportScene(sceneKey);
        String[] keys = sportSceneKeysShort();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(normalized)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean readRealtimeBurnIn(@Nullable File folder) {
        JSONObject root = readSportSceneJson(folder);
        // A missing file or missing field reads as false.
        return root != null && root.optBoolean(REALTIME_BURN_IN_KEY, false);
    }

    /** 读取该文件夹 JSON 中记录的画质档位；未记录返回 ""。 */
    @NonNull
    public static String readRecordingResolution(@Nullable File folder) {
        JSONObject root = readSportSceneJson(folder);
        if (root == null) {
            return "";
        }
        return root.optString(JSON_KEY_RESOLUTION, "");
    }

    /** 按录像文件路径读取所在目录的画质档位。 */
    @NonNull
    public static String readRecordingResolutionAt(@Nullable String representativeMediaPath) {
        return readRecordingResolution(parentDirOf(representativeMediaPath));
    }

    /** 读取计分板样式；未配置返回 {@link #UNSET_INT}。 */
    public static int readScoreboardStyle(@Nullable File folder) {
        JSONObject root = readSportSceneJson(folder);
        // A style field that is not an integer also yields UNSET_INT.
        return root != null && root.has(JSON_KEY_SCOREBOARD_STYLE)
                ? root.optInt(JSON_KEY_SCOREBOARD_STYLE, UNSET_INT) : UNSET_INT;
    }
}
