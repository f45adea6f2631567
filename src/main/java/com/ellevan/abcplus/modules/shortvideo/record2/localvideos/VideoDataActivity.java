/*
 * Shows the statistics screen for one recorded session, with AI, match and health tabs and the
 * match tab selected first. onCreate reads the intent extras, and initViews works out the marker
 * match stats, team names, sport scene, stat columns, box score view and report controller. Player
 * stats are gathered on TaskExecutor and handed back to the UI thread through onPlayersLoaded,
 * which fills the box score and enables saving. Saving a poster runs in this order: column options
 * dialog, then the column mask stored in shared preferences, then a bitmap built on the UI thread,
 * then a background save, then a toast on the UI thread. Orientation and focus changes reapply the
 * window flags and the VideoDataLayoutController arrangement.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.DensityUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordCommonUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.VoiceScoreScenePolicy;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerMatchStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DataReportSnapshot;
import com.ellevan.abcplus.modules.shortvideo.record2.report.PlayerStatColumn;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SportStatsSchema;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.evratix.common.utils.StatusBarUtils;
import com.evratix.common.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoDataActivity extends AppCompatActivity {

    public static final String EXTRA_FOLDER_NAME = "extra_folder_name";
    public static final String EXTRA_SESSION_START_TIME = "extra_session_start_time";
    public static final String EXTRA_SOURCE_VIDEO_PATH = "extra_source_video_path";
    public String folderName;
    public long sessionStartTime;
    public String sourceVideoPath;

    /**
     * Optional extra. When it is absent, initViews looks up a group key through
     * SyncedMarkerVideoLinkStore, and a non-null key makes hasMarkerMatch true.
     */
    public static final String EXTRA_MARKER_STATS_GROUP_ID = "markerStatsGroupId";

    /**
     * Request code for the legacy storage permission, which is asked for only below Android Q. It
     * is kept apart from DataBattleReportController.REQUEST_STORAGE, which
     * onRequestPermissionsResult checks first.
     */
    public static final int REQUEST_WRITE_STORAGE = 7102;
    /**
     * Tab indices used by selectTab and saved under "data_tab". TAB_MATCH is the default.
     */
    public static final int TAB_AI = 0;
    public static final int TAB_MATCH = 1;
    public static final int TAB_HEALTH = 2;

    public BasketballBoxScoreView boxScoreView;
    public StatsPosterOptionsDialog optionsDialog;
    public DataBattleReportController reportController;

    public TextView tabAi;
    public TextView tabMatch;
    public TextView tabHealth;
    public View aiContent;
    public View matchContent;
    public View healthContent;
    public View matchStatsCard;
    public View matchEmpty;
    public TextView matchCountText;
    public TextView saveStatsButton;

    public String scene;
    public String homeName;
    public String awayName;
    public PlayerStatColumn[] columns;
    /**
     * Stays null until the options dialog confirms a choice. Until then savePoster falls back to
     * the mask stored in preferences.
     */
    public boolean[] selectedColumns;
    /**
     * When true and matchStats is non-null, collectPlayerStats returns the marker players instead
     * of the per-folder stores.
     */
    public boolean hasMarkerMatch;
    public MarkerMatchStats matchStats;
    public VideoDataLayoutController layoutController;
    /**
     * Set only by updatePlayerList. It gates the save button, savePoster and showColumnOptions.
     */
    public boolean hasMatchData;
    /**
     * True from the moment a poster bitmap is handed to the background save until onSaveFinished,
     * which blocks a second save or dialog.
     */
    public boolean saving;
    public int currentTab = TAB_MATCH;

    /**
     * Starts the screen with no source video and no marker group. Both extras are then null and
     * are resolved in initViews.
     */
    public static void start(@NonNull Activity activity, @Nullable String folderName, long sessionStartTime) {
        startWithVideo(activity, folderName, sessionStartTime, null);
    }

    public static void startWithVideo(@NonNull Activity activity, @Nullable String folderName, long sessionStartTime,
                                 @Nullable String sourceVideoPath) {
        startWithMarkerStats(activity, folderName, sessionStartTime, sourceVideoPath, null);
    }

    /**
     * A null markerStatsGroupId is still put as an extra, and initViews then falls back to the
     * link store lookup.
     */
    public static void startWithMarkerStats(Activity activity, String folderName, long sessionStartTime,
                                 String sourceVideoPath, String markerStatsGroupId) {
        Intent intent = new Intent(activity, VideoDataActivity.class);
        intent.putExtra(EXTRA_MARKER_STATS_GROUP_ID, markerStatsGroupId);
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        intent.putExtra(EXTRA_SESSION_START_TIME, sessionStartTime);
        intent.putExtra(EXTRA_SOURCE_VIDEO_PATH, sourceVideoPath);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setContentView(R.layout.activity_video_data);
        folderName = getIntent().getStringExtra(EXTRA_FOLDER_NAME);
        sessionStartTime = getIntent().getLongExtra(EXTRA_SESSION_START_TIME, 0L);
        sourceVideoPath = getIntent().getStringExtra(EXTRA_SOURCE_VIDEO_PATH);
        // A missing extra reads as 0, so any non-positive start time is derived from the folder
        // name or video path instead.
        if (sessionStartTime <= 0) sessionStartTime = RecordTimeResolver.resolveFromPath(folderName, sourceVideoPath);
        initViews();
        // Built after initViews so that it snapshots the inflated layout params before any apply
        // call moves views between parents.
        layoutController = new VideoDataLayoutController(findViewById(R.id.root_container));
        // Restores the tab written by onSaveInstanceState, or the match tab on a fresh start.
        selectTab(savedInstanceState == null ? TAB_MATCH : savedInstanceState.getInt("data_tab", TAB_MATCH));
        refreshLayout();
        // Player data arrives asynchronously. The save button stays disabled from initViews until
        // updatePlayerList confirms there is data.
        loadPlayersInBackground();
        reportController.load();
    }

    private void initViews() {
        View spacer = findViewById(R.id.status_bar_spacer);
        if (spacer != null) {
            ViewGroup.LayoutParams params = spacer.getLayoutParams();
            params.height = DensityUtil.getWindowBarHeight(this);
            spacer.setLayoutParams(params);
        }
        // The back button closes the screen.
        findViewById(cn.goodball.cut.R.id.iv_back).setOnClickListener(v -> finish());
        tabAi = findViewById(R.id.tab_ai);
        tabMatch = findViewById(R.id.tab_match);
        tabHealth = findViewById(R.id.tab_health);
        aiContent = findViewById(R.id.ai_content);
        matchContent = findViewById(R.id.match_content);
        healthContent = findViewById(R.id.health_content);
        matchStatsCard = findViewById(R.id.match_stats_card);
        matchEmpty = findViewById(R.id.match_empty);
        matchCountText = findViewById(R.id.tv_match_count);
        String markerStatsGroupId = getIntent().getStringExtra(EXTRA_MARKER_STATS_GROUP_ID);
        // Without an explicit group id, the folder and video are matched against synced marker
        // links. A null result means there is no marker match.
        if (markerStatsGroupId == null)
            markerStatsGroupId = SyncedMarkerVideoLinkStore.findUniqueKey(this, folderName, sourceVideoPath);
        hasMarkerMatch = markerStatsGroupId != null;
        matchStats = MarkerMatchStats.forVideo(this, markerStatsGroupId, folderName, sourceVideoPath, sessionStartTime);
        File sourceFolder = AbCameraMediaRepository.getFolder(folderName);
        homeName = SportSceneUtil.readHomeTeamName(sourceFolder);
        awayName = SportSceneUtil.readAwayTeamName(sourceFolder);
        // An empty value or the default placeholder label falls back to the team name stored by
        // RecordTimeHelper, and the same holds for the away team below.
        if (TextUtils.isEmpty(homeName) || "主队".equals(homeName)) homeName = RecordTimeHelper.getHomeTeamName(this);
        if (TextUtils.isEmpty(awayName) || "客队".equals(awayName)) awayName = RecordTimeHelper.getAwayTeamName(this);
        // Marker stats take precedence over both the folder and the helper names.
        if (matchStats != null) {
            homeName = matchStats.getHomeName();
            awayName = matchStats.getAwayName();
        }
        // The scene decides the columns. A sport with no schema columns yields an empty array,
        // which shows the "not open" message and keeps hasMatchData false.
        scene = matchStats == null ? resolveScene() : matchStats.getScene();
        columns = SportStatsSchema.getColumnsForSport(scene);
        boxScoreView = new BasketballBoxScoreView(this, scene);
        ((TextView) findViewById(R.id.tv_match_empty_description)).setText(columns.length == 0 ? "该运动暂未开放数据统计" : "本场尚未记录球员数据，可在录像时使用球员名字加语音指令记录。");
        // Match name precedence is folder, then helper, then marker stats overriding both. If the
        // result is still empty, the sport label plus a stats suffix is used.
        String matchName = SportSceneUtil.loadMatchName(this, sourceFolder);
        if (TextUtils.isEmpty(matchName)) matchName = RecordTimeHelper.getMatchName(this);
        if (matchStats != null) matchName = matchStats.getMatchName();
        if (TextUtils.isEmpty(matchName)) matchName = SportSceneUtil.sportSceneLabelOf(scene) + "技术统计";
        boxScoreView.setPosterTitle(matchName);
        // With marker stats, the poster shows the marker scores instead of scores derived from the
        // player stats.
        if (matchStats != null) boxScoreView.setScoreOverride(matchStats.getHomeScore(), matchStats.getAwayScore());
        ((TextView) findViewById(R.id.tv_match_title)).setText(matchName);
        ((LinearLayout) findViewById(R.id.basketball_stats_modules)).addView(boxScoreView);
        if (matchStats != null && !matchStats.getKeywords().isEmpty()) {
            LinearLayout modules = findViewById(R.id.basketball_stats_modules);
            // home team, away team, then whole match
            int[] rosterGroups = {1, 2, 0};
            // Each group collects labels for its own keywords, and a group without keywords adds
            // no line. For example, group 1 keywords X counted 3 and Y counted 1 give one line:
            // homeName plus the marker label, then "X 3 次" and "Y 1 次" separated by ideographic
            // spaces.
            for (int rosterGroup : rosterGroups) {
                java.util.List<String> labels = new java.util.ArrayList<>();
                for (MarkerMatchStats.Keyword keyword : matchStats.getKeywords()) if (keyword.getRosterGroup() == rosterGroup) labels.add(keyword.getName() + " " + keyword.getCount() + " 次");
                if (!labels.isEmpty()) {
                    TextView label = new TextView(this);
                    label.setTextColor(0xffffffff);
                    String prefix = rosterGroup == 1 ? homeName : rosterGroup == 2 ? awayName : "全场";
                    label.setText(prefix + "语音打点\u3000" + TextUtils.join("\u3000", labels));
                    modules.addView(label);
                }
            }
        }
        saveStatsButton = findViewById(R.id.btn_save_stats_image);
        saveStatsButton.setEnabled(false);
        // The button opens the column picker rather than saving directly. Confirming the picker
        // then calls savePoster.
        saveStatsButton.setOnClickListener(v -> showColumnOptions());
        tabAi.setVisibility(View.VISIBLE);
        tabAi.setOnClickListener(v -> selectTab(TAB_AI));
        // The report key is the folder name, or else start time and video path joined by "|". For
        // example, start time 5 and path /v/a.mp4 give "5|/v/a.mp4".
        String groupId = !TextUtils.isEmpty(folderName)
                ? folderName
                : sessionStartTime + "|" + sourceVideoPath;
        // matchName is reassigned above, so it cannot be captured by the lambda. This final copy
        // is captured instead.
        String reportTitle = matchName;
        // The supplier builds a fresh snapshot, including a new collectPlayerStats pass, each time
        // the controller asks for one.
        reportController = new DataBattleReportController(
                this,
                groupId,
                sessionStartTime,
                folderName,
                sourceVideoPath,
                () -> buildReportSnapshot(groupId, reportTitle));
        tabMatch.setOnClickListener(v -> selectTab(TAB_MATCH));
        tabHealth.setOnClickListener(v -> selectTab(TAB_HEALTH));
    }

    /**
     * Only the chosen tab's content is visible. The layout controller shows the save button only
     * on the match tab when the sport has columns.
     */
    private void selectTab(int tab) {
        tabAi.setSelected(tab == TAB_AI);
        tabMatch.setSelected(tab == TAB_MATCH);
        tabHealth.setSelected(tab == TAB_HEALTH);
        aiContent.setVisibility(tab == TAB_AI ? View.VISIBLE : View.GONE);
        matchContent.setVisibility(tab == TAB_MATCH ? View.VISIBLE : View.GONE);
        healthContent.setVisibility(tab == TAB_HEALTH ? View.VISIBLE : View.GONE);
        currentTab = tab;
        if (layoutController != null)
            layoutController.apply(isLandscape(), tab == TAB_MATCH && columns.length > 0);
    }

    /**
     * The spacer height is recomputed because the bar height depends on orientation. The box score
     * switches to compact mode in landscape.
     */
    public final void refreshLayout() {
        findViewById(R.id.status_bar_spacer).getLayoutParams().height = DensityUtil.getWindowBarHeight(this);
        layoutController.apply(isLandscape(), currentTab == TAB_MATCH && columns.length > 0);
        boxScoreView.setCompact(isLandscape());
    }

    /**
     * Landscape gets fullscreen, sticky immersive system bars and drawing into short-edge cutouts.
     * Portrait keeps a transparent light status bar laid out behind the content.
     */
    public final void applyStatusBarStyle() {
        StatusBarUtils.statusBarLightMode(this);
        if (isLandscape()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int sdk = Build.VERSION.SDK_INT;
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // landscape hides the system bars in sticky immersive mode
        if (isLandscape()) flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.WHITE);
        // layoutInDisplayCutoutMode exists only from API 28.
        if (sdk >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = isLandscape()
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(attributes);
        }
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyStatusBarStyle();
        refreshLayout();
        if (optionsDialog != null) optionsDialog.updateWindowSize();
        if (reportController != null) reportController.onConfigurationChanged();
    }

    /**
     * Collection runs on TaskExecutor, and loadPlayers posts the result back with runOnUiThread.
     */
    public final void loadPlayersInBackground() {
        TaskExecutor.execute(this::loadPlayers);
    }

    public final void loadPlayers() {
        List<BasketballPlayerStats> players = collectPlayerStats();
        // A null result becomes an empty list, so updatePlayerList always receives a non-null
        // list.
        ArrayList<BasketballPlayerStats> payload = new ArrayList<>();
        if (players != null) payload.addAll(players);
        runOnUiThread(() -> onPlayersLoaded(payload));
    }

    public final void onPlayersLoaded(ArrayList<BasketballPlayerStats> players) {
        updatePlayerList(players);
    }

    /**
     * Precedence: marker match players first; an empty list for non-ball sports; football merged
     * from folder events alone; otherwise manual stats plus, when there are no events, session
     * stats, all merged with the folder's events. buildReportSnapshot also calls this.
     */
    public final List<BasketballPlayerStats> collectPlayerStats() {
        if (hasMarkerMatch && matchStats != null) return new ArrayList<>(matchStats.getPlayers());
        if (!VoiceScoreScenePolicy.isBallSport(scene)) return new ArrayList<>();
        if ("football".equals(scene))
            return PlayerScoreEventStore.mergeBoxScore(folderName, new ArrayList<>(), scene);
        List<BasketballPlayerStats> players = new ArrayList<>(SessionManualPlayerStatsStore
                .getInstance().loadStats(sessionStartTime, folderName));
        // Session stats are added only when the folder has no score or stat events. Otherwise the
        // events are what mergeBoxScore adds.
        if (PlayerScoreEventStore.loadEvents(folderName).isEmpty()) {
            players.addAll(SessionPlayerStatsStore.getInstance().loadStats(sessionStartTime, folderName));
        }
        return PlayerScoreEventStore.mergeBoxScore(folderName, players, scene);
    }

    /**
     * Results that arrive after the activity is finishing are dropped. Data needs columns plus
     * players or marker stats. With 5 columns, no players and non-null matchStats, the card still
     * shows, with "0名球员".
     */
    public final void updatePlayerList(@NonNull List<BasketballPlayerStats> players) {
        if (isFinishing() || isDestroyed()) return;
        hasMatchData = columns.length > 0 && (!players.isEmpty() || matchStats != null);
        matchStatsCard.setVisibility(hasMatchData ? View.VISIBLE : View.GONE);
        matchEmpty.setVisibility(hasMatchData ? View.GONE : View.VISIBLE);
        matchCountText.setText(hasMatchData ? players.size() + "名球员" : "");
        boxScoreView.setPlayerStats(hasMatchData ? players : new ArrayList<>(), homeName, awayName);
        saveStatsButton.setEnabled(hasMatchData && !saving);
    }

    /**
     * Below Android Q without the write permission, this only requests it, and a grant re-enters
     * here. The bitmap is built on the UI thread. If building fails, a toast is shown and saving
     * stays false.
     */
    public final void savePoster() {
        if (saving || !hasMatchData || columns.length == 0)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            return;
        }
        final Bitmap bitmap;
        try {
            // The poster title is the session start formatted as date and minute, or the current
            // time when the start is unknown.
            String title = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                    .format(new Date(sessionStartTime <= 0 ? System.currentTimeMillis()
                            : sessionStartTime));
            bitmap = boxScoreView.createPoster(title, selectedColumns == null ? loadSelectedColumns()
                    : selectedColumns, isLandscape());
        } catch (RuntimeException | OutOfMemoryError error) {
            ToastUtils.showToast(this, "图片生成失败，请稍后重试");
            return;
        }
        // The busy state is set only after a bitmap exists, so a failed build leaves the button
        // usable.
        saving = true;
        saveStatsButton.setEnabled(false);
        saveStatsButton.setText("保存中…");
        TaskExecutor.execute(() -> saveBitmap(bitmap));
    }

    /**
     * Runs on TaskExecutor. The bitmap is recycled in finally whether or not the save succeeded,
     * and the file name combines the sport label with the current millis.
     */
    public final void saveBitmap(Bitmap bitmap) {
        boolean ok;
        try {
            ok = AbCameraMediaRepository.saveCoverToCache(this, bitmap, "统计图片",
                    SportSceneUtil.sportSceneLabelOf(scene) + "统计_" + System.currentTimeMillis()
                            + ".jpeg");
        } catch (RuntimeException | OutOfMemoryError error) {
            ok = false;
            Log.w("VideoData", "save statistics poster failed", error);
        } finally {
            bitmap.recycle();
        }
        // Effectively final copy so the lambda can capture the result.
        boolean saved = ok;
        runOnUiThread(() -> onSaveFinished(saved));
    }

    public final void onSaveFinished(boolean ok) {
        // Reset before the finishing check so the flag is cleared even when the UI is no longer
        // updated.
        saving = false;
        if (isFinishing() || isDestroyed()) return;
        saveStatsButton.setEnabled(true);
        saveStatsButton.setText("保存图片");
        ToastUtils.showToast(this, ok ? "图片已保存到相册" : "保存失败，请重试");
    }

    /**
     * Opens the picker with the stored selection. The dialog is kept in optionsDialog so
     * configuration changes can resize it.
     */
    public final void showColumnOptions() {
        if (saving || !hasMatchData || columns.length == 0)
            return;
        optionsDialog = StatsPosterOptionsDialog.create(this, columns, loadSelectedColumns(),
                this::onColumnsChanged);
    }

    /**
     * Bit i is set for column i. For example, {true, false, true} gives mask 5. The selection is
     * persisted and cached, then the poster is saved right away.
     */
    public final void onColumnsChanged(boolean[] values) {
        int mask = 0;
        for (int i = 0; i < values.length; i++) if (values[i]) mask |= 1 << i;
        getSharedPreferences(getPrefsName(), MODE_PRIVATE).edit()
                .putInt("columns", mask).apply();
        selectedColumns = values.clone();
        savePoster();
    }

    public final boolean[] loadSelectedColumns() {
        // The default selects every column. For example, 4 columns give 15. One int bit is used
        // per column, extra stored bits are ignored, and missing bits read as unselected.
        int all = (1 << columns.length) - 1;
        int mask = getSharedPreferences(getPrefsName(), MODE_PRIVATE)
                .getInt("columns", all);
        boolean[] values = new boolean[columns.length];
        for (int i = 0; i < values.length; i++) values[i] = (mask & (1 << i)) != 0;
        return values;
    }

    /**
     * Football has its own preferences file, and every other scene shares the basketball one.
     */
    public final String getPrefsName() {
        return "football".equals(scene) ? "football_stats_poster"
                : "basketball_stats_poster";
    }

    /**
     * The folder is the record directory entry for folderName, or else the source video's parent
     * directory. Its stored scene wins, with the global sport scene as the fallback.
     */
    @NonNull
    public final String resolveScene() {
        File folder = null;
        if (!TextUtils.isEmpty(folderName)) {
            folder = new File(RecordCommonUtil.getRecordVideoDir(), folderName);
        } else if (!TextUtils.isEmpty(sourceVideoPath)) {
            folder = new File(sourceVideoPath).getParentFile();
        }
        if (folder != null) {
            String value = SportSceneUtil.readSportScene(folder);
            if (!TextUtils.isEmpty(value)) return value;
        }
        return SportSceneUtil.getSportScene(this);
    }

    public final DataReportSnapshot buildReportSnapshot(String recordGroupId, String matchName) {
        // A placeholder replaces the date when the start time is unknown. Scores stay null without
        // marker stats.
        String recordDate = sessionStartTime <= 0
                ? "未记录"
                : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                .format(new Date(sessionStartTime));
        return new DataReportSnapshot(
                recordGroupId,
                scene,
                matchName,
                recordDate,
                homeName,
                awayName,
                collectPlayerStats(),
                matchStats == null ? null : Integer.valueOf(matchStats.getHomeScore()),
                matchStats == null ? null : Integer.valueOf(matchStats.getAwayScore()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The report controller's request is handled first and returns. A poster request re-runs
        // savePoster only when granted, and a denial does nothing.
        if (requestCode == DataBattleReportController.REQUEST_STORAGE
                && reportController != null) {
            reportController.onStoragePermissionResult(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            return;
        }
        if (requestCode == REQUEST_WRITE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) savePoster();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore the selected tab.
        outState.putInt("data_tab", currentTab);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reportController != null) reportController.onResume();
    }

    @Override
    public void onPause() {
        // The report controller is paused before the superclass, and released in onDestroy before
        // the superclass.
        if (reportController != null) reportController.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (reportController != null) reportController.release();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the window flags each time the window regains focus.
        if (hasFocus) applyStatusBarStyle();
    }
}
