/*
 * Holds the voice-command vocabulary for local keyword spotting: marker keyword groups, team
 * names, shot and undo keywords, serve and rally-end commands, ad commands, and named score
 * devices or players. fromContext builds it from saved app settings and known BLE devices,
 * fromBundle rebuilds it from a Bundle, and toBundle writes the same keys back. Both factories go
 * through the private constructor, which compacts whitespace, fills defaults and keeps device ids
 * and names paired. The matching methods then map a spoken alias to a team side, a device id or a
 * player id, and return null when the alias is ambiguous.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.clj.fastble.data.BleDevice;
import com.ellevan.abcplus.modules.shortvideo.record2.BasketballVoiceCommandUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.DuelPlayerScoreboard;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceAdCommandUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceMarkerKeywordUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceScoreScenePolicy;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class LocalKwsKeywordConfig {
    private static final String KEY_MARKER_GROUPS = "marker_groups";
    private static final String KEY_HOME_TEAM = "home_team";
    private static final String KEY_AWAY_TEAM = "away_team";
    private static final String KEY_SHOT_RESULTS_ENABLED = "shot_results_enabled";
    private static final String KEY_SHOT_MADE = "shot_made";
    private static final String KEY_SHOT_MISSED = "shot_missed";
    private static final String KEY_SCORE_UNDO = "score_undo";
    private static final String KEY_SERVE_COMMAND = "serve_command";
    private static final String KEY_RALLY_END_COMMAND = "rally_end_command";
    private static final String KEY_AD_COMMANDS = "ad_commands";
    private static final String KEY_SCORE_DEVICE_IDS = "score_device_ids";
    private static final String KEY_SCORE_DEVICE_NAMES = "score_device_names";
    private static final String KEY_SPORT_SCENE = "sport_scene";
    private static final String HOME_TEAM_ROLE_ALIAS = "主队";
    private static final String AWAY_TEAM_ROLE_ALIAS = "客队";
    @NonNull
    private final ArrayList<String> markerKeywordGroups;
    @NonNull
    private final String homeTeamName;
    @NonNull
    private final String awayTeamName;
    private final boolean shotResultsEnabled;
    @NonNull
    private final String shotMadeKeyword;
    @NonNull
    private final String shotMissedKeyword;
    @NonNull
    private final String scoreUndoKeyword;
    @NonNull
    private final String serveCommand;
    @NonNull
    private final String rallyEndCommand;
    @NonNull
    private final ArrayList<String> adCommands;
    /**
     * Parallel to scoreDeviceNames: index i of one belongs to index i of the other. The
     * constructor adds both entries of a pair or neither, so the two lists always have the same
     * size; buildConnectedScoreDeviceDebugText and resolveConnectedScoreDeviceId depend on that
     * when they index names by the size of the id list.
     */
    @NonNull
    private final ArrayList<String> scoreDeviceIds;
    @NonNull
    private final ArrayList<String> scoreDeviceNames;
    private final String sportScene;
    /**
     * True for duel scenes in fromContext. When set, device matching uses whole names only instead
     * of name prefixes.
     */
    private final boolean playerScoreMode;
    /**
     * playerIds and playerNames are paired by position and stored without compacting;
     * resolvePlayerId compacts the names only when it compares them.
     */
    private final ArrayList<String> playerIds;
    private final ArrayList<String> playerNames;

    /**
     * Normalizes the raw values once, so that the getters, the matchers and equals all work on the
     * same canonical forms.
     */
    private LocalKwsKeywordConfig(@NonNull List<String> markerKeywordGroups,
                                  @NonNull String homeTeamName,
                                  @NonNull String awayTeamName,
                                  @NonNull String shotMadeKeyword,
                                  @NonNull String shotMissedKeyword,
                                  @NonNull String scoreUndoKeyword,
                                  @NonNull String serveCommand,
                                  @NonNull String rallyEndCommand,
                                  @NonNull List<String> adCommands,
                                  @NonNull List<String> scoreDeviceIds,
                                  @NonNull List<String> scoreDeviceNames,
                                  @NonNull String sportScene,
                                  boolean shotResultsEnabled,
                                  boolean playerScoreMode,
                                  List<String> playerIds,
                                  List<String> playerNames) {
        this.markerKeywordGroups = new ArrayList<>(VoiceMarkerKeywordUtil.normalizeKeywords(markerKeywordGroups));
        // safe strips all whitespace and swaps in the given default when the result is blank; for
        // example " 湖人 队 " becomes "湖人队", and null or "  " becomes "红队".
        this.homeTeamName = safe(homeTeamName, "红队");
        this.awayTeamName = safe(awayTeamName, "蓝队");
        this.shotResultsEnabled = shotResultsEnabled;
        this.shotMadeKeyword = BasketballVoiceCommandUtil.normalizeKeyword(shotMadeKeyword, "好球");
        this.shotMissedKeyword = BasketballVoiceCommandUtil.normalizeKeyword(shotMissedKeyword, "没有");
        this.scoreUndoKeyword = BasketballVoiceCommandUtil.normalizeKeyword(scoreUndoKeyword, "撤回");
        // Serve and rally-end commands are only compacted, with no default, so they can stay
        // empty; fromContext passes "" when the scene does not support serve commands.
        this.serveCommand = compact(serveCommand);
        this.rallyEndCommand = compact(rallyEndCommand);
        // compactList drops blank entries and exact duplicates and keeps the first-seen order.
        this.adCommands = new ArrayList<>(compactList(adCommands));
        this.scoreDeviceIds = new ArrayList<>();
        this.scoreDeviceNames = new ArrayList<>();
        // Only the common length is walked; with 3 ids and 2 names, at most 2 pairs survive. A
        // pair whose id is empty, or whose name is blank after compacting, is skipped as a whole
        // so the two lists stay aligned. The id itself is not compacted.
        int deviceCount = Math.min(scoreDeviceIds.size(), scoreDeviceNames.size());
        for (int i = 0; i < deviceCount; i++) {
            String deviceId = scoreDeviceIds.get(i);
            String deviceName = compact(scoreDeviceNames.get(i));
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceName)) {
                continue;
            }
            this.scoreDeviceIds.add(deviceId);
            this.scoreDeviceNames.add(deviceName);
        }
        this.sportScene = SportSceneUtil.normalizeSportScene(sportScene);
        this.playerScoreMode = playerScoreMode;
        // The ArrayList copy constructor throws NullPointerException on a null list, so both lists
        // must be non-null; fromBundle substitutes empty lists for missing keys.
        this.playerIds = new ArrayList<>(playerIds);
        this.playerNames = new ArrayList<>(playerNames);
    }

    /**
     * Same result as fromContext.
     */
    @NonNull
    public static LocalKwsKeywordConfig fallback(@NonNull Context context) {
        return fromContext(context);
    }

    @Nullable
    public static LocalKwsKeywordConfig fromBundle(@Nullable Bundle bundle) {
        // A null bundle yields null rather than defaults, so callers must handle that case
        // themselves.
        if (bundle == null) {
            return null;
        }
        // getStringArrayList returns null for a missing key. Each list is replaced below, and ad
        // commands fall back to the full getAdKeywords list rather than to an empty one.
        ArrayList<String> markerGroups = bundle.getStringArrayList(KEY_MARKER_GROUPS);
        ArrayList<String> adCommands = bundle.getStringArrayList(KEY_AD_COMMANDS);
        ArrayList<String> scoreDeviceIds = bundle.getStringArrayList(KEY_SCORE_DEVICE_IDS);
        ArrayList<String> scoreDeviceNames = bundle.getStringArrayList(KEY_SCORE_DEVICE_NAMES);
        // The string defaults here repeat the constructor's own fallbacks, and the sport scene
        // defaults to "basketball".
        return new LocalKwsKeywordConfig(
                markerGroups == null ? new ArrayList<>() : markerGroups,
                bundle.getString(KEY_HOME_TEAM, "红队"),
                bundle.getString(KEY_AWAY_TEAM, "蓝队"),
                bundle.getString(KEY_SHOT_MADE, "好球"),
                bundle.getString(KEY_SHOT_MISSED, "没有"),
                bundle.getString(KEY_SCORE_UNDO, "撤回"),
                bundle.getString(KEY_SERVE_COMMAND, ""),
                bundle.getString(KEY_RALLY_END_COMMAND, ""),
                adCommands == null ? Arrays.asList(VoiceAdCommandUtil.getAdKeywords()) : adCommands,
                scoreDeviceIds == null ? new ArrayList<>() : scoreDeviceIds,
                scoreDeviceNames == null ? new ArrayList<>() : scoreDeviceNames,
                bundle.getString(KEY_SPORT_SCENE, "basketball"),
                bundle.getBoolean(KEY_SHOT_RESULTS_ENABLED, false),
                bundle.getBoolean("player_score_mode", false),
                bundle.getStringArrayList("player_ids") == null ? new ArrayList<String>() : bundle.getStringArrayList("player_ids"),
                bundle.getStringArrayList("player_names") == null ? new ArrayList<String>() : bundle.getStringArrayList("player_names")
        );
    }

    @NonNull
    public static LocalKwsKeywordConfig fromContext(@NonNull Context context) {
        // Only known devices that have a MAC and a non-blank custom name saved under "ble_name_"
        // plus that MAC are collected. Unnamed devices cannot be addressed by voice.
        ArrayList<String> scoreDeviceIds = new ArrayList<>();
        ArrayList<String> scoreDeviceNames = new ArrayList<>();
        for (BleDevice device : BleDeviceManager.getInstance().getKnownDevices()) {
            if (device == null || TextUtils.isEmpty(device.getMac())) {
                continue;
            }
            String customName = compact((String) SPUtils.get(
                    context,
                    "ble_name_" + device.getMac(),
                    ""
            ));
            if (TextUtils.isEmpty(customName)) {
                continue;
            }
            scoreDeviceIds.add(device.getMac());
            scoreDeviceNames.add(customName);
        }
        // In a duel scene the BLE list is thrown away and replaced by the configured players (map
        // key as id, value as name). The same flag turns on playerScoreMode below.
        boolean isDuelScene = DuelPlayerScoreboard.isDuelStyle(context);
        if (isDuelScene) {
            scoreDeviceIds.clear();
            scoreDeviceNames.clear();
            Map<String, String> configuredPlayers = DuelPlayerScoreboard.buildPlayerNameMap(context);
            for (Map.Entry<String, String> entry : configuredPlayers.entrySet()) {
                scoreDeviceIds.add(entry.getKey());
                scoreDeviceNames.add(entry.getValue());
            }
            // Also register the two team entries (team 1 and team 2) when enabled.
            if (DuelPlayerScoreboard.isGrouped(context)) {
                // Adds exactly two group entries, one for team 1 and one for team 2, each keyed by
                // groupKey and named by getGroupName.
                for (int teamId = 1; teamId <= 2; teamId++) {
                    scoreDeviceIds.add(DuelPlayerScoreboard.groupKey(teamId));
                    scoreDeviceNames.add(DuelPlayerScoreboard.getGroupName(context, teamId));
                }
            }
        }
        // The serve and rally-end commands are loaded only when the scene supports serve commands;
        // otherwise both are "". Shot results depend on both the scene and the saved
        // shot-recognition setting.
        String sportScene = SportSceneUtil.getSportScene(context);
        return new LocalKwsKeywordConfig(
                VoiceMarkerKeywordUtil.loadKeywords(context),
                RecordTimeHelper.getHomeTeamName(context),
                RecordTimeHelper.getAwayTeamName(context),
                BasketballVoiceCommandUtil.getMadeKeyword(context),
                BasketballVoiceCommandUtil.getMissedKeyword(context),
                BasketballVoiceCommandUtil.getUndoKeyword(context),
                SportSceneUtil.supportsServeCommands(SportSceneUtil.getSportScene(context))
                        ? SportSceneUtil.getServeCommand(context)
                        : "",
                SportSceneUtil.supportsServeCommands(SportSceneUtil.getSportScene(context))
                        ? SportSceneUtil.getRallyEndCommand(context)
                        : "",
                Arrays.asList(VoiceAdCommandUtil.getAdKeywords()),
                scoreDeviceIds,
                scoreDeviceNames,
                sportScene,
                VoiceScoreScenePolicy.isBasketballEnabled(sportScene, SportSceneUtil.isShotRecognitionEnabled(context)),
                isDuelScene,
                new ArrayList<>(DuelPlayerScoreboard.buildPlayerNameMap(context).keySet()),
                new ArrayList<>(DuelPlayerScoreboard.buildPlayerNameMap(context).values())
        );
    }

    public boolean areShotResultsEnabled() {
        return shotResultsEnabled;
    }

    @NonNull
    public List<String> buildRecognizablePhrasesForDebug() {
        // A LinkedHashSet keeps the insertion order and collapses identical lines. The shot
        // keywords appear only when shot results are enabled, and the score-query line is fixed
        // text that no field affects.
        Set<String> phrases = new LinkedHashSet<>();

        phrases.add("语音打点提示词=" + markerKeywordGroups);
        phrases.add("主队名称=" + homeTeamName);
        phrases.add("客队名称=" + awayTeamName);
        phrases.add("全场主队打点指令=" + getTeamMarkerAliases(true));
        phrases.add("全场客队打点指令=" + getTeamMarkerAliases(false));
        phrases.add("已连接打点器=" + buildConnectedScoreDeviceDebugText());
        phrases.add("语音计分场景=" + sportScene);
        phrases.add("计分对象=" + (playerScoreMode ? "球员" : "队伍"));
        if (shotResultsEnabled) {
            phrases.add("投中关键词=" + shotMadeKeyword);
            phrases.add("投丢关键词=" + shotMissedKeyword);
        }
        phrases.add("撤回比分指令=" + scoreUndoKeyword);
        phrases.add("发球指令=" + serveCommand);
        phrases.add("回合结束指令=" + rallyEndCommand);
        phrases.add("广告指令=" + adCommands);
        phrases.add("主队加减分指令=" + buildTeamScoreCommands(true));
        phrases.add("客队加减分指令=" + buildTeamScoreCommands(false));
        phrases.add("比分查询指令=[比分, 几比几, 多少分]");
        return new ArrayList<>(phrases);
    }

    @NonNull
    public List<String> getAdCommands() {
        return new ArrayList<>(adCommands);
    }

    @NonNull
    public String getAwayTeamName() {
        return awayTeamName;
    }

    /**
     * Returns the phrases that can address a score device. In team mode each name adds its full
     * form, first character and first two characters, and the set removes duplicates across
     * devices. For example, "张三丰" and "张伟" give [张三丰, 张, 张三, 张伟]. In player mode only full names
     * are kept.
     */
    @NonNull
    public List<String> getConnectedScoreDevicePrefixes() {
        Set<String> prefixSet = new LinkedHashSet<>();
        for (String deviceName : scoreDeviceNames) {
            // Player mode uses the full name only; otherwise full name, first char and first two chars.
            prefixSet.addAll(playerScoreMode ? Arrays.asList(deviceName) : buildNamePrefixes(deviceName));
        }
        ArrayList<String> prefixes = new ArrayList<>(prefixSet);
        if (playerScoreMode) {
            // Longest names first.
            prefixes.sort((left, right) -> Integer.compare(right.length(), left.length()));
        }
        return prefixes;
    }

    @NonNull
    public String getHomeTeamName() {
        return homeTeamName;
    }

    @NonNull
    public List<String> getMarkerKeywordGroups() {
        return new ArrayList<>(markerKeywordGroups);
    }

    /**
     * Returns a sorted copy, so the stored order is unchanged. List.sort is stable, so names of
     * equal length keep their stored order. The names are not compacted.
     */
    public List<String> getPlayerNames() {
        ArrayList<String> names = new ArrayList<>(playerNames);
        // Longest names first.
        names.sort((left, right) -> Integer.compare(right.length(), left.length()));
        return names;
    }

    @NonNull
    public String getRallyEndCommand() {
        return rallyEndCommand;
    }

    @NonNull
    public String getScoreUndoKeyword() {
        return scoreUndoKeyword;
    }

    @NonNull
    public String getServeCommand() {
        return serveCommand;
    }

    @NonNull
    public String getShotMadeKeyword() {
        return shotMadeKeyword;
    }

    @NonNull
    public String getShotMissedKeyword() {
        return shotMissedKeyword;
    }

    @NonNull
    public String getSportScene() {
        return sportScene;
    }

    /**
     * Returns the role alias followed by the compacted team name; see buildTeamMarkerAliases.
     */
    @NonNull
    public List<String> getTeamMarkerAliases(boolean home) {
        return buildTeamMarkerAliases(home ? homeTeamName : awayTeamName, home);
    }

    /**
     * Builds the prefixes that can start a team score command. For a home team named "湖人队" the
     * result is [主, 主队, 湖, 湖人, 湖人队]. The set collapses overlaps, so a team literally named "主队"
     * adds only "主队" once.
     */
    @NonNull
    public List<String> getTeamScorePrefixes(boolean home) {
        Set<String> prefixSet = new LinkedHashSet<>();
        prefixSet.add(home ? "主" : "客");
        prefixSet.add(home ? "主队" : "客队");
        String teamName = compact(home ? homeTeamName : awayTeamName);
        if (!TextUtils.isEmpty(teamName)) {
            prefixSet.add(teamName.substring(0, 1));
            if (teamName.length() >= 2) {
                prefixSet.add(teamName.substring(0, 2));
            }
            prefixSet.add(teamName);
        }
        return new ArrayList<>(prefixSet);
    }

    /**
     * True when at least one id/name pair survived the constructor; in duel scenes that includes
     * players and group entries.
     */
    public boolean hasConnectedScoreDevices() {
        return !scoreDeviceIds.isEmpty();
    }

    public boolean isPlayerScoreMode() {
        return playerScoreMode;
    }

    /**
     * Always matches against name prefixes, even in player mode, whereas
     * resolveConnectedScoreDeviceId uses whole names in player mode.
     */
    public boolean matchesConnectedScoreDeviceAlias(@Nullable String alias) {
        return matchesConnectedScoreDeviceAlias(scoreDeviceNames, alias);
    }

    /**
     * Compacts the alias, so a blank or null alias is false. The alias matches when it equals any
     * name's full form, first character or first two characters.
     */
    public static boolean matchesConnectedScoreDeviceAlias(@NonNull List<String> scoreDeviceNames, @Nullable String alias) {
        String compactedAlias = compact(alias);
        if (TextUtils.isEmpty(compactedAlias)) {
            return false;
        }
        for (String deviceName : scoreDeviceNames) {
            if (buildNamePrefixes(deviceName).contains(compactedAlias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An exact match after compacting against the role alias and the team name; for example "主 队"
     * matches the home side.
     */
    public boolean matchesTeamMarkerAlias(@Nullable String alias, boolean home) {
        String compactedAlias = compact(alias);
        return !compactedAlias.isEmpty() && getTeamMarkerAliases(home).contains(compactedAlias);
    }

    /**
     * Returns the id whose compacted name equals the compacted alias. If names match under two
     * different ids the alias is ambiguous and null is returned, but repeated entries with the
     * same id are accepted. Only the common length of the two lists is scanned, and null means no
     * match.
     */
    @Nullable
    public String resolvePlayerId(String alias) {
        String resolved = null;
        for (int i = 0; i < Math.min(playerIds.size(), playerNames.size()); i++) {
            if (!compact(playerNames.get(i)).equals(compact(alias))) continue;
            if (resolved != null && !resolved.equals(playerIds.get(i))) return null;
            resolved = playerIds.get(i);
        }
        return resolved;
    }

    /**
     * Candidates are name prefixes in team mode and whole names in player mode. For example, with
     * devices "张三" (A) and "张伟" (B), "张" matches both and gives null, while "张三" gives A. A blank
     * alias gives null straight away.
     */
    @Nullable
    public String resolveConnectedScoreDeviceId(@Nullable String alias) {
        String compactedAlias = compact(alias);
        if (TextUtils.isEmpty(compactedAlias)) {
            return null;
        }
        String matchedDeviceId = null;
        for (int i = 0; i < scoreDeviceIds.size(); i++) {
            List<String> candidates = playerScoreMode ? Arrays.asList(scoreDeviceNames.get(i)) : buildNamePrefixes(scoreDeviceNames.get(i));
            if (!candidates.contains(compactedAlias)) continue;
            if (matchedDeviceId != null && !TextUtils.equals(matchedDeviceId, scoreDeviceIds.get(i))) return null;
            matchedDeviceId = scoreDeviceIds.get(i);
        }
        return matchedDeviceId;
    }

    /**
     * Writes every field under the keys fromBundle reads, so a config can be passed through
     * intents or arguments. Each list goes into a fresh ArrayList, so the bundle does not share
     * this object's lists.
     */
    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_MARKER_GROUPS, new ArrayList<>(markerKeywordGroups));
        bundle.putString(KEY_HOME_TEAM, homeTeamName);
        bundle.putString(KEY_AWAY_TEAM, awayTeamName);
        bundle.putBoolean(KEY_SHOT_RESULTS_ENABLED, shotResultsEnabled);
        bundle.putString(KEY_SHOT_MADE, shotMadeKeyword);
        bundle.putString(KEY_SHOT_MISSED, shotMissedKeyword);
        bundle.putString(KEY_SCORE_UNDO, scoreUndoKeyword);
        bundle.putString(KEY_SERVE_COMMAND, serveCommand);
        bundle.putString(KEY_RALLY_END_COMMAND, rallyEndCommand);
        bundle.putStringArrayList(KEY_AD_COMMANDS, new ArrayList<>(adCommands));
        bundle.putStringArrayList(KEY_SCORE_DEVICE_IDS, new ArrayList<>(scoreDeviceIds));
        bundle.putStringArrayList(KEY_SCORE_DEVICE_NAMES, new ArrayList<>(scoreDeviceNames));
        bundle.putString(KEY_SPORT_SCENE, sportScene);
        bundle.putBoolean("player_score_mode", playerScoreMode);
        bundle.putStringArrayList("player_ids", new ArrayList<>(playerIds));
        bundle.putStringArrayList("player_names", new ArrayList<>(playerNames));
        return bundle;
    }

    /**
     * Each team prefix is handed to LocalKwsKeywordBuilder.addTeamScoreCommands, which adds to one
     * shared list for the current sport scene. Here the result feeds only the debug listing.
     */
    @NonNull
    private List<String> buildTeamScoreCommands(boolean home) {
        ArrayList<String> commands = new ArrayList<>();
        List<String> teamPrefixes = getTeamScorePrefixes(home);
        for (String prefix : teamPrefixes) {
            LocalKwsKeywordBuilder.addTeamScoreCommands(commands, prefix, sportScene);
        }
        return commands;
    }

    /**
     * The role alias always comes first. A null or blank name adds nothing, and a name equal to
     * the role alias collapses into it.
     */
    @NonNull
    public static List<String> buildTeamMarkerAliases(@Nullable String teamName, boolean home) {
        Set<String> aliasSet = new LinkedHashSet<>();
        // “主队/客队”是内置别名，真实队名只叠加补充。
        aliasSet.add(home ? HOME_TEAM_ROLE_ALIAS : AWAY_TEAM_ROLE_ALIAS);
        String normalizedTeamName = compact(teamName);
        if (!normalizedTeamName.isEmpty()) {
            aliasSet.add(normalizedTeamName);
        }
        return new ArrayList<>(aliasSet);
    }

    /**
     * Compares all sixteen fields, and the lists are compared in order. hashCode covers the same
     * fields, so a new field must be added to equals, hashCode, toBundle and fromBundle together.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalKwsKeywordConfig)) {
            return false;
        }
        LocalKwsKeywordConfig that = (LocalKwsKeywordConfig) other;
        return markerKeywordGroups.equals(that.markerKeywordGroups)
                && TextUtils.equals(homeTeamName, that.homeTeamName)
                && TextUtils.equals(awayTeamName, that.awayTeamName)
                && TextUtils.equals(shotMadeKeyword, that.shotMadeKeyword)
                && TextUtils.equals(shotMissedKeyword, that.shotMissedKeyword)
                && TextUtils.equals(scoreUndoKeyword, that.scoreUndoKeyword)
                && TextUtils.equals(serveCommand, that.serveCommand)
                && TextUtils.equals(rallyEndCommand, that.rallyEndCommand)
                && adCommands.equals(that.adCommands)
                && scoreDeviceIds.equals(that.scoreDeviceIds)
                && scoreDeviceNames.equals(that.scoreDeviceNames)
                && TextUtils.equals(sportScene, that.sportScene)
                && shotResultsEnabled == that.shotResultsEnabled
                && playerScoreMode == that.playerScoreMode
                && playerIds.equals(that.playerIds)
                && playerNames.equals(that.playerNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(markerKeywordGroups,
                homeTeamName,
                awayTeamName,
                shotMadeKeyword,
                shotMissedKeyword,
                scoreUndoKeyword,
                serveCommand,
                rallyEndCommand,
                adCommands,
                scoreDeviceIds,
                scoreDeviceNames,
                sportScene,
                shotResultsEnabled,
                playerScoreMode,
                playerIds,
                playerNames);
    }

    /**
     * Joins the debug phrases into one line with " | ".
     */
    @NonNull
    public String toDebugString() {
        return android.text.TextUtils.join(" | ", buildRecognizablePhrasesForDebug());
    }

    @NonNull
    private static String safe(@Nullable String value, @NonNull String fallback) {
        String normalized = compact(value);
        return TextUtils.isEmpty(normalized) ? fallback : normalized;
    }

    /**
     * Removes every run of whitespace anywhere in the string, not just at the ends; for example "
     * 好 球 " becomes "好球", and null becomes "". Without the UNICODE_CHARACTER_CLASS flag, \s
     * matches only ASCII whitespace, so a full-width space is kept.
     */
    @NonNull
    private static String compact(@Nullable String value) {
        return value == null ? "" : value.replaceAll("\\s+", "").trim();
    }

    /**
     * Formats each pair as name(id) and wraps the list in square brackets.
     */
    @NonNull
    private String buildConnectedScoreDeviceDebugText() {
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < scoreDeviceIds.size(); i++) {
            parts.add(scoreDeviceNames.get(i) + "(" + scoreDeviceIds.get(i) + ")");
        }
        return parts.toString();
    }

    @NonNull
    private static List<String> compactList(@Nullable List<String> values) {
        Set<String> result = new LinkedHashSet<>();
        if (values != null) {
            for (String value : values) {
                String normalized = compact(value);
                if (!TextUtils.isEmpty(normalized)) {
                    result.add(normalized);
                }
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Builds the device name variants used for matching. "张三丰" gives [张三丰, 张, 张三], and "张伟" gives
     * [张伟, 张] because its two-character prefix equals the full name. A blank name gives an empty
     * list.
     */
    @NonNull
    private static List<String> buildNamePrefixes(@Nullable String name) {
        String normalizedName = compact(name);
        Set<String> result = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(normalizedName)) {
            result.add(normalizedName);
            result.add(normalizedName.substring(0, 1));
            if (normalizedName.length() >= 2) {
                result.add(normalizedName.substring(0, 2));
            }
        }
        return new ArrayList<>(result);
    }

}
