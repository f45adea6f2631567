/*
 * Runs the AI tab of a session's data page, building its views in code inside R.id.ai_content.
 * load fetches the session's voice transcripts and asks the report generator for a report on the
 * single worker thread. show then fills the summary, the player table and the report list, and
 * reveals the vlog button only when there is a report. exportVideo renders the report video on the
 * same worker through DataReportVideoRenderer, and exportScope ensures only one export runs at a
 * time. The renderer's listener callbacks turn its progress into status text. Every result reaches
 * the views through runOnUi, which stops delivering once release has run or the activity is
 * finishing.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.modules.shortvideo.record2.ExportTaskScope;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiBattleReportResult;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DataReportAiClient;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DataReportSnapshot;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DeepSeekBattleReportGenerator;
import com.ellevan.abcplus.modules.shortvideo.record2.report.VoiceTranscriptRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * The AI tab of the session data page: the battle report of the session with its player table (the
 * stored one while the session's speech and roster are unchanged, else one written by the chat
 * model, or by local rules when it fails), and the report video made from the match data (poster,
 * narration, subtitles) and saved to the album; once the report is there, the AI vlog made from
 * the highlights picked on the session page.
 */
public class DataBattleReportController {

    /**
     * The host activity should match this request code in its permission result before calling
     * onStoragePermissionResult.
     */
    public static final int REQUEST_STORAGE = 7103;

    public final Activity activity;
    public final String groupId;
    public final long sessionStartTime;
    public final String folderName;
    public final String sourceVideoPath;
    public final Supplier<DataReportSnapshot> snapshotSupplier;
    /**
     * Because there is a single thread, report loading and video export run in the order they were
     * submitted and never at the same time.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final AiBattleReportAdapter adapter;
    public final AiPlayerStatsAdapter statsAdapter;
    /**
     * Tracks encoding time for the status text. It is started on tap, reset by mediaStarted with
     * the video length, and fed by mediaProgress.
     */
    final ExportMediaProgress mediaTime = new ExportMediaProgress();
    public final TextView summaryView;
    public final TextView statusView;
    public final Button videoButton;
    public final Button vlogButton;
    /**
     * Non-null while an export is running. exportVideo refuses to start another until finishExport
     * clears it.
     */
    public ExportTaskScope exportScope;
    /**
     * Set by release. After that, runOnUi drops every pending result.
     */
    public boolean released;

    public DataBattleReportController(Activity activity, String groupId, long sessionStartTime, String folderName,
                                      String sourceVideoPath, Supplier<DataReportSnapshot> snapshotSupplier) {
        this.activity = activity;
        this.groupId = groupId;
        this.sessionStartTime = sessionStartTime;
        this.folderName = folderName;
        this.sourceVideoPath = sourceVideoPath;
        this.snapshotSupplier = snapshotSupplier;
        ViewGroup container = activity.findViewById(R.id.ai_content);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        summaryView = new TextView(activity);
        summaryView.setTextColor(0xffffffff);
        statusView = new TextView(activity);
        statusView.setTextColor(0xffbbbbbb);
        videoButton = new Button(activity);
        videoButton.setText("生成战报视频");
        videoButton.setOnClickListener(v -> exportVideo());
        vlogButton = new Button(activity);
        vlogButton.setText("生成AI Vlog");
        // Hidden until show receives a report.
        vlogButton.setVisibility(View.GONE);
        // Opens the highlight picker for this folder and session time.
        vlogButton.setOnClickListener(v -> LocalVideoSelectActivity.startAiVlogPick(activity, folderName, sessionStartTime));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new AiBattleReportAdapter(activity);
        list.setAdapter(adapter);
        RecyclerView statsList = new RecyclerView(activity);
        statsList.setLayoutManager(new LinearLayoutManager(activity));
        statsAdapter = new AiPlayerStatsAdapter(activity);
        statsList.setAdapter(statsAdapter);
        column.addView(summaryView);
        column.addView(statsList);
        column.addView(videoButton);
        column.addView(vlogButton);
        column.addView(statusView);
        column.addView(list);
        container.addView(column);
    }

    /** Shows the session's report, made from its transcripts (kept under its folder) when they changed. */
    public void load() {
        statusView.setText("正在加载战报");
        // Runs on the worker because reading transcripts and generating the report are blocking
        // calls.
        worker.execute(() -> {
            // The openers pass the folder name's time, not the recorder's start the transcripts are kept under.
            List<VoiceTranscriptEntity> transcripts = TextUtils.isEmpty(folderName)
                    ? VoiceTranscriptRepository.getInstance().getTranscriptsBySession(sessionStartTime)
                    : VoiceTranscriptRepository.getInstance().getFolderTranscripts(folderName);
            AiBattleReportResult result = new DeepSeekBattleReportGenerator()
                    .generateBattleReport(sessionStartTime, folderName, sourceVideoPath, transcripts);
            // A result with no content is shown exactly like no result, giving the empty state.
            runOnUi(() -> show(result.hasContent() ? result : null));
        });
    }

    public final void show(AiBattleReportResult result) {
        // The vlog entry depends on having a report, so its visibility follows result.
        vlogButton.setVisibility(result == null ? View.GONE : View.VISIBLE);
        if (result == null) {
            summaryView.setText("");
            statusView.setText("本场暂无语音记录，无法生成战报");
            adapter.setReports(java.util.Collections.emptyList());
            return;
        }
        summaryView.setText(result.summaryText);
        statsAdapter.setStats(result.playerStats);
        statusView.setText("");
        adapter.setReports(result.battleItems);
    }

    /** Saving to the album needs the storage permission before Android 10. */
    public final void exportVideo() {
        // Before API 29 the write permission is required. Without it, the permission is requested
        // and the method returns; onStoragePermissionResult calls it again if the user grants it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        // Ignores taps while an export is running. It also ignores them when there is neither a
        // source video nor a folder to work from.
        if (exportScope != null || (TextUtils.isEmpty(sourceVideoPath) && TextUtils.isEmpty(folderName))) {
            return;
        }
        // The snapshot is taken on the UI thread before the hand-off, so the worker renders the
        // data as it stood at the tap.
        DataReportSnapshot snapshot = snapshotSupplier.get();
        try {
            // The export's working files go under the app cache. If the scope cannot be created,
            // the export ends before the button is disabled.
            exportScope = new ExportTaskScope(activity.getCacheDir());
        } catch (IOException e) {
            statusView.setText("无法创建导出目录");
            return;
        }
        videoButton.setEnabled(false);
        mediaTime.start(System.currentTimeMillis());
        // Copied into locals so the worker keeps this export's scope and opening text even if the
        // fields change later.
        ExportTaskScope scope = exportScope;
        // The summary currently on screen becomes the video's opening text. It is empty when no
        // report has been shown.
        String opening = summaryView.getText().toString();
        // Without a folder name, "abcamera" is passed in the folder's place.
        worker.execute(() -> DataReportVideoRenderer.exportReport(activity.getApplicationContext(), scope, snapshot,
                opening, sourceVideoPath, TextUtils.isEmpty(folderName) ? "abcamera" : folderName, new DataReportAiClient(), new DataReportVideoRenderer.Listener() {
                    @Override
                    public void mediaStarted(long durationMs) {
                        // Restarts timing when encoding begins, using the media's full duration,
                        // e.g. 60000 ms for a one-minute video.
                        mediaTime.reset(System.currentTimeMillis(), durationMs);
                    }

                    @Override
                    public void mediaProgress(long processedMs, long durationMs) {
                        mediaTime.update(processedMs, durationMs);
                    }

                    @Override
                    public void posterReady(File poster) {
                    }

                    @Override
                    public void progress(int percent, String message) {
                        // Once encoding starts, the report video's elapsed and remaining time.
                        String time = mediaTime.totalMs > 0L ? "\n" + mediaTime.describe(System.currentTimeMillis()) : "";
                        runOnUi(() -> statusView.setText(message + " " + percent + "%" + time));
                    }

                    @Override
                    public void complete(AbCameraMediaRepository.PublishedMedia media) {
                        // Success and failure both go through finishExport, which re-enables the
                        // button and clears the scope.
                        runOnUi(() -> finishExport("战报视频已保存到相册"));
                    }

                    @Override
                    public void failed(String message) {
                        runOnUi(() -> finishExport("战报视频生成失败：" + message));
                    }
                }));
    }

    public final void finishExport(String message) {
        // Clearing the scope lets the next tap start a new export.
        exportScope = null;
        videoButton.setEnabled(true);
        statusView.setText(message);
    }

    /**
     * When granted, the whole export is retried, including the permission check, which now passes.
     */
    public void onStoragePermissionResult(boolean granted) {
        if (granted) {
            exportVideo();
        } else {
            statusView.setText("需要存储权限才能保存战报视频");
        }
    }

    public void onConfigurationChanged() {
        // Rebinds every report row after a configuration change.
        adapter.notifyDataSetChanged();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * released is set first, so results still queued for the UI are dropped by runOnUi. Then any
     * running export scope is finished, and shutdownNow interrupts the running task and discards
     * queued ones.
     */
    public void release() {
        released = true;
        if (exportScope != null) {
            exportScope.finish();
        }
        worker.shutdownNow();
    }

    public final void runOnUi(Runnable runnable) {
        // Also skips posting while the activity is finishing, so a closing screen's views are not
        // updated.
        if (!released && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }
}
