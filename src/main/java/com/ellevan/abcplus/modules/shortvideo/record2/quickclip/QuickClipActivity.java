/*
 * Lets the user mark clips of one video, keeps them as a draft, and exports them as one file.
 * onCreate loads the player, trim bar and saved marks through loadDraftFile, and each "添加片段" tap
 * saves the list again. Export is one chain of callbacks: startExport calls cutRecord for record
 * 0, ClipCutCallback reacts to FFmpeg, and saveDraftAndExport either cuts the next record or joins
 * the clips and calls finishExport. The per-export lists and flags go as arguments through every
 * step of that chain, while exporting, records and the views are shared fields of the activity.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.BleScoreboardRenderer;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.FFMpegKitUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.PreparedFFmpegInputWrapCallback;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FineClipTrimEditorView;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.evratix.common.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Quick clip of one video: the user marks clips on the trim bar ("添加片段"), the marks are kept as a
 * draft per source, and "导出" cuts each clip with FFmpeg, one after the other, then joins them into
 * one video and stores the exported session.
 */
public class QuickClipActivity extends AppCompatActivity {

    private static final String TAG = "QuickClipActivity";
    public static final String EXTRA_PATH = "extra_path";
    public static final String EXTRA_FILE_NAME = "extra_file_name";
    public static final String EXTRA_SOURCE = "extra_source";
    public static final String EXTRA_URI = "extra_uri";
    public static final String EXTRA_FLAG = "extra_quick_clip_flag";
    /**
     * Both window lengths go into every saved draft and exported session, but only AFTER_SECONDS
     * shapes a value here, the marker offset of a new clip.
     */
    public static final int BEFORE_SECONDS = 5;
    public static final int AFTER_SECONDS = 3;
    /** Points a clip's score adds on the scoreboard: one basket. */
    public static final int CLIP_POINTS = 2;

    /**
     * Draft and exported-session storage, keyed by sourceKey for drafts.
     */
    public final QuickClipRepository repository = new QuickClipRepository();
    /**
     * Marks in the order they were added; the live list shown in tvRecords and passed to
     * saveDraft, while an export works on its own copy of it.
     */
    public final ArrayList<QuickClipRepository.ClipRecord> records = new ArrayList<>();
    public String sourcePath;
    public String sourceName;
    public String sourceKey;
    public long sourceDurationMs;
    /**
     * Guards startExport against a second chain; finishExport and resetEditor clear it.
     */
    public boolean exporting;
    public boolean fullscreen;
    /**
     * Set by finishExport to the joined file on success and to null otherwise.
     */
    public File lastOutputFile;
    public ExoPlayer player;
    public PlayerView playerView;
    public FineClipTrimEditorView trimEditor;
    public TextView tvClipInfo;
    public TextView tvRecords;
    public ProgressBar progressBar;
    /**
     * Dialogs still shown; dispatchDialogAction removes each on dismiss and clearDialogViews
     * dismisses the rest.
     */
    public final List<Dialog> openDialogs = new ArrayList<>();

    public static void start(Context context, String path, String fileName) {
        // Opens the editor without source, uri or quick-clip flag extras.
        startWithSource(context, path, fileName, null, null, false);
    }

    public static void startWithSource(Context context, String uriOrPath, String fileName, String source,
                                       String uri, boolean quickClipFlag) {
        // Each argument travels as an extra; onCreate reads back only the path and the file name.
        Intent intent = new Intent(context, QuickClipActivity.class);
        intent.putExtra(EXTRA_PATH, uriOrPath);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_FLAG, quickClipFlag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_clip);
        playerView = findViewById(R.id.player_preview);
        trimEditor = findViewById(R.id.view_trim_editor);
        tvClipInfo = findViewById(R.id.tv_clip_info);
        tvRecords = findViewById(R.id.tv_clip_records);
        progressBar = findViewById(R.id.pb_clip_progress);
        findViewById(R.id.btn_add_clip).setOnClickListener(v -> addClipFromTrim());
        findViewById(R.id.btn_export_clip).setOnClickListener(v -> startExport());
        sourcePath = getIntent().getStringExtra(EXTRA_PATH);
        sourceName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        // A null or empty path ends the screen before the player exists, so onDestroy then finds
        // player null.
        if (TextUtils.isEmpty(sourcePath)) {
            ToastUtils.showToast(this, "视频无法剪辑");
            finish();
            return;
        }
        // The draft key is the path string itself, a file path or a content Uri, so reopening the
        // same string finds the same draft.
        sourceKey = sourcePath;
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Wraps the path in a File even for a content Uri; loadDraftFile checks the prefix and
        // uses that File only for plain paths.
        loadDraftFile(this, new File(sourcePath));
    }

    /** The trimmed range of the bar becomes a new clip mark; the draft is saved at once. */
    public final void addClipFromTrim() {
        QuickClipRepository.ClipRecord record = new QuickClipRepository.ClipRecord();
        record.clipStartMs = trimEditor.getTrimStartMs();
        record.clipEndMs = trimEditor.getTrimEndMs();
        // The marker sits AFTER_SECONDS before the clip's end, kept inside the clip: the clip's score is timed there.
        record.markerOffsetMs = Math.max(record.clipStartMs, record.clipEndMs - AFTER_SECONDS * 1000L);
        // Both indexes take the list position at add time, so the first clip gets 0 and the third
        // gets 2.
        record.sortIndex = records.size();
        record.sourceIndex = records.size();
        // A non-positive duration drops the mark with a toast, before anything is added or saved.
        if (record.getDurationMs() <= 0) {
            ToastUtils.showToast(this, "片段时长无效");
            return;
        }
        // The clip is stored and saved before the team dialog opens, so it survives even if the
        // dialog is cancelled.
        records.add(record);
        saveDraft();
        refreshRecords();
        // The team that scored in the clip, for the scoreboard export; cancelled, the clip keeps no score.
        QuickClipScoreTeamDialog.showTeamDialog(this, "主队", "客队", CLIP_POINTS, record.getDurationMs(), team -> {
            // Only a chosen team gives the record points and an event time at its marker; the list
            // is saved a second time to keep them.
            record.team = team;
            record.points = CLIP_POINTS;
            record.eventTimeMs = record.markerOffsetMs;
            saveDraft();
        });
    }

    public final void saveDraft() {
        // Hands the repository the full current list with the source's path, name, duration and
        // both window lengths under sourceKey.
        repository.saveDraft(sourceKey, sourcePath, sourceName, sourceDurationMs, BEFORE_SECONDS, AFTER_SECONDS,
                "", records);
    }

    public final void refreshRecords() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            // One line per record, such as "第1/3段 00:10-00:25", numbered from one.
            sb.append(formatClipRecord(this, i, records.size(), records.get(i))).append('\n');
        }
        // trim drops the trailing newline of the last line; an empty list shows a placeholder
        // instead.
        tvRecords.setText(records.isEmpty() ? "暂无片段" : sb.toString().trim());
    }

    /** Cuts every clip into the quick-clip folder, then joins them into one file. */
    public final void startExport() {
        // A tap while a chain is running is ignored silently.
        if (exporting) {
            return;
        }
        if (records.isEmpty()) {
            ToastUtils.showToast(this, "请先添加片段");
            return;
        }
        exporting = true;
        // The millisecond time names both the folder and the file:
        // quick_clip/quick_clip_<millis>/quick_clip_<millis>.mp4 under the app's external files
        // dir.
        long sessionTimeMs = System.currentTimeMillis();
        String exportName = "quick_clip_" + sessionTimeMs;
        File folder = new File(getExternalFilesDir(null), "quick_clip/" + exportName);
        folder.mkdirs();
        File outputFile = new File(folder, exportName + ".mp4");
        // The records are copied into a new list, so clips added during the export do not change
        // the chain. The record objects are still shared. Fresh clipPaths, segmentPaths and
        // extra-field maps start empty, both flags are true, and the chain begins at index 0.
        cutRecord(sessionTimeMs, exportName, outputFile, new File(sourcePath), new ArrayList<>(),
                new ArrayList<>(records), new ArrayList<>(), new LinkedHashMap<>(), true, true, 0);
    }

    /**
     * Precondition: recordIndex is a valid index of records; startExport ensures the list is not
     * empty and saveDraftAndExport only advances below its size. Exactly one FFmpeg job or one
     * onError call follows, and that callback continues the chain.
     */
    public final void cutRecord(long sessionTimeMs, String exportName, File outputFile, File sourceFile,
                                ArrayList clipPaths, ArrayList records, ArrayList segmentPaths,
                                LinkedHashMap extraFields, boolean draftEnabled, boolean exportEnabled,
                                int recordIndex) {
        QuickClipRepository.ClipRecord record = (QuickClipRepository.ClipRecord) records.get(recordIndex);
        // Clips sit next to the final file, for example index 2 gives clip_2.mp4 in the export
        // folder.
        String segmentPath = new File(outputFile.getParentFile(), "clip_" + recordIndex + ".mp4").getAbsolutePath();
        // segmentPaths gains every attempted path, while clipPaths only gains those that passed
        // the output check.
        segmentPaths.add(segmentPath);
        // The duration is clamped to at least 1 ms, so onProgress never divides by zero. cutRecord
        // passes the source file into the callback's clipFile parameter and the segment path into
        // its sourceKey parameter.
        ClipCutCallback callback = new ClipCutCallback(this, recordIndex, records, record,
                Math.max(1L, record.getDurationMs()), sourceFile, segmentPath, clipPaths, sessionTimeMs,
                exportName, outputFile, segmentPaths, extraFields, draftEnabled, exportEnabled);
        // Built from the whole record list on each clip, so the board for this clip can reflect
        // scores of all records.
        QuickClipScoreboardExport scoreboard = new QuickClipScoreboardExport(records, BleScoreboardRenderer.Style.SIMPLE,
                "主队", "客队", "比分");
        // With no scoreboard events, the clip is cut plainly between its start and end times.
        if (scoreboard.events.isEmpty()) {
            FFBuildUtil.INSTANCE.cutSegment(this, sourcePath, segmentPath, record.clipStartMs,
                    record.clipEndMs, callback);
            return;
        }
        // Clips of a scored video carry the score so far, drawn over the cut.
        try {
            // The video's width and height size the scoreboard frames listed in the concat file.
            android.util.Pair<Integer, Integer> size = VideoDurationUtil.getResolution(this, sourcePath);
            File concat = scoreboard.writeConcatFile(new File(getCacheDir(), "quick_clip_scoreboard"), record,
                    size.first, size.second, record.getDurationMs());
            // A video of the phone's album comes as a content Uri, which ffmpeg reads through FFmpegKit.
            FFBuildUtil.PreparedFFmpegInput input = FFBuildUtil.INSTANCE.prepareInput(this, sourcePath);
            // With clipStartMs 12500 and a duration of 8000 the command gets -ss 12.500 -t 8.000.
            // The concat list is the second input, and overlay draws it at the top-left corner.
            // eof_action=repeat keeps the last board frame if the list ends early, and 0:a? maps
            // audio only when the source has some.
            FFMpegKitUtil.runWithDefaultTimeouts(String.format(Locale.US, "-y -ss %.3f -t %.3f -i \"%s\" -f concat -safe 0 -i \"%s\""
                            + " -filter_complex \"[1:v]setpts=PTS-STARTPTS,format=rgba[board];[0:v][board]overlay=0:0:eof_action=repeat,format=yuv420p[v]\""
                            + " -map \"[v]\" -map 0:a? -c:v libx264 -preset ultrafast -c:a aac \"%s\"", record.clipStartMs / 1000.0,
                    record.getDurationMs() / 1000.0, input.getPath(), concat.getAbsolutePath(), segmentPath), segmentPath,
                    new PreparedFFmpegInputWrapCallback(callback, input));
        } catch (IOException | RuntimeException e) {
            // A failure here goes through the callback's error path with code -1, so the clip is
            // skipped and the chain moves on rather than stopping.
            callback.onError(-1, e.getMessage());
        }
    }

    /**
     * Next step after one clip: cut the next one, or join the produced clips when all are done.
     */
    public static void saveDraftAndExport(QuickClipActivity activity, long sessionTimeMs, String exportName,
                                          File outputFile, File sourceFile, ArrayList clipPaths, ArrayList records,
                                          ArrayList segmentPaths, LinkedHashMap extraFields, boolean draftEnabled,
                                          boolean exportEnabled, int recordIndex) {
        // The next cut starts from the previous clip's callback, not from a loop, so only one
        // FFmpeg job runs at a time.
        if (recordIndex + 1 < records.size()) {
            activity.cutRecord(sessionTimeMs, exportName, outputFile, sourceFile, clipPaths, records, segmentPaths,
                    extraFields, draftEnabled, exportEnabled, recordIndex + 1);
            return;
        }
        if (draftEnabled) {
            activity.saveDraft();
        }
        // Reached when every clip failed the output check or FFmpeg; nothing is joined.
        if (clipPaths.isEmpty()) {
            activity.finishExport(null, "没有可导出的片段");
            return;
        }
        // Both flags are true from startExport, so this branch only matters to callers passing
        // false.
        if (!exportEnabled) {
            activity.finishExport(null, null);
            return;
        }
        // clipPaths is in record order because clips finish one after another.
        String[] inputs = (String[]) clipPaths.toArray(new String[0]);
        FFBuildUtil.INSTANCE.concatVideoFast(inputs, outputFile.getAbsolutePath(), new CommonCallBack() {
            @Override
            public void onComplete() {
                activity.runOnUiThread(() -> {
                    // The session is named by the export folder and stores the activity's live
                    // record list, not the chain's copy.
                    activity.repository.saveExportedSession(activity.sourcePath, activity.sourceName,
                            activity.sourceDurationMs, BEFORE_SECONDS, AFTER_SECONDS,
                            outputFile.getParentFile().getName(), activity.records);
                    activity.finishExport(outputFile, "导出完成");
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.runOnUiThread(() -> activity.finishExport(null, "导出失败"));
            }
        });
    }

    /** A clip that could not be cut is skipped with a note; the chain goes on with the next one. */
    public static void exportClipFiles(QuickClipActivity activity, long sessionTimeMs, String exportName,
                                       File outputFile, File sourceFile, ArrayList clipPaths, ArrayList records,
                                       ArrayList segmentPaths, LinkedHashMap extraFields, boolean draftEnabled,
                                       boolean exportEnabled, int recordIndex, String segmentPath, String message) {
        // Same recordIndex is passed on, so saveDraftAndExport continues with recordIndex + 1.
        Log.w(TAG, message + " path=" + segmentPath);
        activity.tvClipInfo.setText(message);
        saveDraftAndExport(activity, sessionTimeMs, exportName, outputFile, sourceFile, clipPaths, records,
                segmentPaths, extraFields, draftEnabled, exportEnabled, recordIndex);
    }

    /** True when the clip file was written and holds data. */
    public static boolean isSourceMatch(QuickClipActivity activity, String segmentPath, String label) {
        // A null or empty path gives no File and fails the check, as do a missing path, a
        // directory and a zero-byte file.
        File file = TextUtils.isEmpty(segmentPath) ? null : new File(segmentPath);
        boolean ok = file != null && file.isFile() && file.length() > 0;
        if (!ok) {
            Log.w(TAG, "invalid output, " + label);
        }
        return ok;
    }

    /** Keeps the record's output size, then goes on. */
    public static void saveClipRecord(QuickClipActivity activity, String segmentPath,
                                      QuickClipRepository.ClipRecord record, int index, int total, Runnable next) {
        // Stores the clip's position as segmentIndex and runs next synchronously on the same
        // thread.
        record.segmentIndex = index;
        next.run();
    }

    public static void showClipInfo(QuickClipActivity activity, int index, int total, float fraction, String text) {
        activity.runOnUiThread(() -> {
            // Overall percent across all clips: index 1 at fraction 0.5 of 4 clips gives 1.5 * 100
            // / 4 = 37.5, cast to 37; the max guards a zero total.
            int overall = (int) ((index + fraction) * 100f / Math.max(1, total));
            activity.progressBar.setProgress(overall);
            activity.tvClipInfo.setText(text);
        });
    }

    public static String formatClipRecord(QuickClipActivity activity, int index, int total,
                                          QuickClipRepository.ClipRecord record) {
        // index is zero-based, so it is shown plus one.
        return String.format(Locale.CHINA, "第%d/%d段 %s-%s", index + 1, total, formatMs(record.clipStartMs),
                formatMs(record.clipEndMs));
    }

    public static String formatMs(long ms) {
        // Negative times show as 00:00; minutes are not wrapped, so 3725000 ms gives "62:05".
        long seconds = Math.max(0L, ms) / 1000L;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    public static String resolveDisplayName(QuickClipActivity activity, String rc) {
        // A null or empty error text becomes a fixed fallback.
        return TextUtils.isEmpty(rc) ? "未知错误" : rc;
    }

    public static void setFullscreenState(QuickClipActivity activity, boolean fullscreen) {
        activity.fullscreen = fullscreen;
    }

    public static void resetEditor(QuickClipActivity activity) {
        // Clearing exporting lets a new export start after a cancel.
        activity.exporting = false;
        activity.progressBar.setProgress(0);
        activity.tvClipInfo.setText("");
    }

    /** Loads the source into the player and the trim bar, and the draft marks saved for it. */
    public static void loadDraftFile(QuickClipActivity activity, File sourceFile) {
        // A content Uri string is played as is; anything else is played as a local file.
        Uri uri = activity.sourcePath.startsWith("content:") ? Uri.parse(activity.sourcePath) : Uri.fromFile(sourceFile);
        activity.player.setMediaItem(MediaItem.fromUri(uri));
        activity.player.prepare();
        // The duration is read from the path string, which may be a content Uri.
        activity.sourceDurationMs = VideoDurationUtil.getVideoDuration(activity, activity.sourcePath);
        // The window spans the whole video, at least 1 ms so the bar never gets an empty range.
        activity.trimEditor.setWindowRangeMs(0L, Math.max(1L, activity.sourceDurationMs));
        // The first trim covers the first 8 seconds, or the whole video if shorter: a 5000 ms
        // video gives 0 to 5000.
        activity.trimEditor.setTrimRangeMs(0L, Math.min(activity.sourceDurationMs, 8000L));
        activity.trimEditor.setOnTrimChangeListener((startMs, endMs, finished) -> {
            if (finished) {
                // The player only seeks when the listener reports finished, so intermediate drag
                // updates do not seek.
                activity.player.seekTo(startMs);
            }
        });
        // Clearing first keeps a reload from doubling the list.
        activity.records.clear();
        QuickClipRepository.SessionDetail draft = activity.repository.loadDraft(activity.sourceKey);
        if (draft != null) {
            // No saved draft leaves the list empty.
            activity.records.addAll(draft.records);
        }
        activity.refreshRecords();
    }

    public static long probeDurationMs(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            // A malformed or unreadable path throws a RuntimeException and yields 0.
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing duration metadata also yields 0, and NumberFormatException is a
            // RuntimeException, so a bad number does too.
            return value == null ? 0L : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                // Release runs on every path; its failures are swallowed, since release may
                // declare IOException on newer Android versions.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void clearDialogViews(QuickClipActivity activity) {
        // Loops over a copy because dismissing can run dispatchDialogAction, which removes the
        // dialog from openDialogs during iteration.
        for (Dialog dialog : new ArrayList<>(activity.openDialogs)) {
            dialog.dismiss();
        }
        activity.openDialogs.clear();
    }

    /**
     * On dismissing a full-screen editor dialog: the moved view goes back to its parent at its old
     * index, the trim bar shows the whole clip again, and the callback runs once.
     */
    public static void dispatchDialogAction(QuickClipActivity activity, boolean[] dismissedFlags,
                                            Runnable onDismissCallback, View anchorView, int anchorIndex,
                                            ViewGroup parentView, ViewGroup.LayoutParams parentLayoutParams,
                                            int lastIndex, ArrayList items, FineClipTrimEditorView trimEditor,
                                            long durationMs, boolean flag, Dialog dialog,
                                            DialogInterface dialogInterface) {
        // The dialog leaves openDialogs on every call, even when its dismissal was already
        // handled.
        activity.openDialogs.remove(dialog);
        // The one-element array is shared with whoever installed the listener, making the restore
        // run at most once per dialog.
        if (dismissedFlags[0]) {
            return;
        }
        dismissedFlags[0] = true;
        if (anchorView != null && parentView != null) {
            // A View that still has a parent cannot be added elsewhere, so it is detached first.
            if (anchorView.getParent() instanceof ViewGroup) {
                ((ViewGroup) anchorView.getParent()).removeView(anchorView);
            }
            // The old index is clamped to the current child count: index 5 with 3 children appends
            // at position 3.
            parentView.addView(anchorView, Math.min(anchorIndex, parentView.getChildCount()), parentLayoutParams);
        }
        // The window is reset only for a positive duration, as setWindowRangeMs gets 0 to
        // durationMs.
        if (trimEditor != null && durationMs > 0) {
            trimEditor.setWindowRangeMs(0L, durationMs);
        }
        setFullscreenState(activity, false);
        if (onDismissCallback != null) {
            onDismissCallback.run();
        }
    }

    public final void finishExport(File outputFile, String message) {
        // Every end of a chain comes here, so the guard is always cleared.
        exporting = false;
        lastOutputFile = outputFile;
        progressBar.setProgress(outputFile != null ? 100 : 0);
        // A null or empty message updates neither the text nor a toast.
        if (!TextUtils.isEmpty(message)) {
            tvClipInfo.setText(message);
            ToastUtils.showToast(this, message);
        }
        if (outputFile != null) {
            // A successful export replaces the preview with the joined file and plays it.
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(outputFile)));
            player.prepare();
            player.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed before the player is released; player is null when onCreate ended
        // early.
        clearDialogViews(this);
        if (player != null) {
            player.release();
        }
    }

    /**
     * FFmpeg callback for cutting one clip record. It captures the whole export state, so completion
     * can continue the chain with this record's result.
     */
    static class ClipCutCallback implements IFFmpegCallBack {
        public final QuickClipActivity activity;
        public final int recordIndex;
        public final ArrayList records;
        public final QuickClipRepository.ClipRecord record;
        public final long durationMs;
        /**
         * Holds the source file, as cutRecord passes sourceFile into this slot.
         */
        public final File clipFile;
        /**
         * Holds the clip's segment path, as cutRecord passes segmentPath into this slot.
         */
        public final String sourceKey;
        public final ArrayList clipPaths;
        public final long sessionTimeMs;
        public final String exportName;
        public final File outputFile;
        public final ArrayList segmentPaths;
        public final LinkedHashMap extraFields;
        public final boolean draftEnabled;
        public final boolean exportEnabled;

        public ClipCutCallback(
                QuickClipActivity activity,
                int recordIndex,
                ArrayList records,
                QuickClipRepository.ClipRecord record,
                long durationMs,
                File clipFile,
                String sourceKey,
                ArrayList clipPaths,
                long sessionTimeMs,
                String exportName,
                File outputFile,
                ArrayList segmentPaths,
                LinkedHashMap extraFields,
                boolean draftEnabled,
                boolean exportEnabled) {
            this.activity = activity;
            this.recordIndex = recordIndex;
            this.records = records;
            this.record = record;
            this.durationMs = durationMs;
            this.clipFile = clipFile;
            this.sourceKey = sourceKey;
            this.clipPaths = clipPaths;
            this.sessionTimeMs = sessionTimeMs;
            this.exportName = exportName;
            this.outputFile = outputFile;
            this.segmentPaths = segmentPaths;
            this.extraFields = extraFields;
            this.draftEnabled = draftEnabled;
            this.exportEnabled = exportEnabled;
        }
        /**
         * The source key is recorded as a produced clip path before draft-and-export runs, so that
         * step sees this segment.
         */
        public final void addSegmentAndContinue(
                ArrayList clipPaths,
                String sourceKey,
                long sessionTimeMs,
                String exportName,
                File clipFile,
                File outputFile,
                ArrayList records,
                ArrayList segmentPaths,
                LinkedHashMap extraFields,
                boolean draftEnabled,
                boolean exportEnabled,
                int recordIndex) {
            clipPaths.add(sourceKey);
            // Here clipFile carries the export's output file and outputFile the source file;
            // saveDraftAndExport takes them back in its outputFile, sourceFile order.
            QuickClipActivity.saveDraftAndExport(
                    this.activity,
                    sessionTimeMs,
                    exportName,
                    clipFile,
                    outputFile,
                    clipPaths,
                    records,
                    segmentPaths,
                    extraFields,
                    draftEnabled,
                    exportEnabled,
                    recordIndex);
        }

        /**
         * Runs on the UI thread after FFmpeg completes. If the source still matches, the record is
         * saved and the chain continues from the save callback. Otherwise the export step is called
         * with a fixed message, and this segment is not added.
         */
        public final void cutSegment(
                String sourceKey,
                int sourceIndex,
                QuickClipRepository.ClipRecord rec,
                ArrayList records,
                ArrayList clipPaths,
                long sessionTimeMs,
                String exportName,
                File clipFile,
                File outputFile,
                ArrayList segmentPaths,
                LinkedHashMap extraFields,
                boolean draftEnabled,
                boolean exportEnabled) {
            // The label only identifies the record in the check. For example, index 2 gives "cut
            // record index=2".
            if (QuickClipActivity.isSourceMatch(
                    this.activity,
                    sourceKey,
                    "cut record index=" + sourceIndex)) {
                // Success path: the record gets its index, then the segment is added and the chain
                // continues, all synchronously on the UI thread.
                QuickClipActivity.saveClipRecord(
                        this.activity,
                        sourceKey,
                        rec,
                        sourceIndex,
                        records.size(),
                        () -> addSegmentAndContinue(
                                clipPaths,
                                sourceKey,
                                sessionTimeMs,
                                exportName,
                                clipFile,
                                outputFile,
                                records,
                                segmentPaths,
                                extraFields,
                                draftEnabled,
                                exportEnabled,
                                sourceIndex));
            } else {
                // sourceIndex stands for the record index, so the chain skips to the next record.
                QuickClipActivity.exportClipFiles(
                        this.activity,
                        sessionTimeMs,
                        exportName,
                        clipFile,
                        outputFile,
                        clipPaths,
                        records,
                        segmentPaths,
                        extraFields,
                        draftEnabled,
                        exportEnabled,
                        sourceIndex,
                        sourceKey,
                        "\u7247\u6bb5\u8f93\u51fa\u65e0\u6548");
            }
        }

        /**
         * Leaves fullscreen and resets the editor before reloading the file and clearing the dialogs,
         * then shows a toast.
         */
        public final void handleCancel(File clipFile) {
            // Clearing the fullscreen flag and exporting comes before the reload, and the reload
            // through loadDraftFile puts the source back in the player and the saved marks back in
            // the list.
            QuickClipActivity.setFullscreenState(this.activity, false);
            QuickClipActivity.resetEditor(this.activity);
            QuickClipActivity.loadDraftFile(this.activity, clipFile);
            QuickClipActivity.clearDialogViews(this.activity);
            ToastUtils.showToast(this.activity, "\u5df2\u53d6\u6d88\u5feb\u526a");
        }

        /**
         * Builds "...code=<returnCode> error=<resolved name>" and passes it to the same export step
         * used for a mismatched source, so a failed cut adds no segment.
         */
        public final void reportClipFailure(
                int returnCode,
                String rc,
                long sessionTimeMs,
                String exportName,
                File clipFile,
                File outputFile,
                ArrayList clipPaths,
                ArrayList records,
                ArrayList segmentPaths,
                LinkedHashMap extraFields,
                boolean draftEnabled,
                boolean exportEnabled,
                int recordIndex,
                String sourceKey) {
            // For code 1 with a null error text the message ends with "code=1 error=" plus the
            // fallback from resolveDisplayName.
            StringBuilder sb = new StringBuilder();
            sb.append("\u5feb\u901f\u88c1\u526a\u5931\u8d25 code=");
            sb.append(returnCode);
            sb.append(" error=");
            sb.append(QuickClipActivity.resolveDisplayName(this.activity, rc));
            String message = sb.toString();
            QuickClipActivity.exportClipFiles(
                    this.activity,
                    sessionTimeMs,
                    exportName,
                    clipFile,
                    outputFile,
                    clipPaths,
                    records,
                    segmentPaths,
                    extraFields,
                    draftEnabled,
                    exportEnabled,
                    recordIndex,
                    sourceKey,
                    message);
        }

        @Override
        public void onCancel() {
            // Activity.runOnUiThread runs the action at once when already on the main thread, and
            // posts it otherwise.
            this.activity.runOnUiThread(() -> handleCancel(this.clipFile));
        }

        @Override
        public void onComplete() {
            // The export's output file goes into cutSegment's clipFile slot and the source file
            // into its outputFile slot. Passing them on in that order restores their meaning for
            // saveDraftAndExport.
            this.activity.runOnUiThread(
                    () -> cutSegment(
                            this.sourceKey,
                            this.recordIndex,
                            this.record,
                            this.records,
                            this.clipPaths,
                            this.sessionTimeMs,
                            this.exportName,
                            this.outputFile,
                            this.clipFile,
                            this.segmentPaths,
                            this.extraFields,
                            this.draftEnabled,
                            this.exportEnabled));
        }

        @Override
        public void onError(int returnCode, String rc) {
            // Same swapped order as onComplete, so exportClipFiles again gets the output file
            // first and the source file second.
            this.activity.runOnUiThread(
                    () -> reportClipFailure(
                            returnCode,
                            rc,
                            this.sessionTimeMs,
                            this.exportName,
                            this.outputFile,
                            this.clipFile,
                            this.clipPaths,
                            this.records,
                            this.segmentPaths,
                            this.extraFields,
                            this.draftEnabled,
                            this.exportEnabled,
                            this.recordIndex,
                            this.sourceKey));
        }

        @Override
        public void onProgress(int progress, long pts) {
            // Fraction of the clip processed, capped at 1.0. Progress 4500 of durationMs 9000 gives
            // 0.5, and 12000 gives 1.0.
            float fraction = Math.min(1.0f, (((float) pts) * 1.0f) / ((float) this.durationMs));
            // With pts 4500 against durationMs 9000 the fraction is 0.5, shown through
            // showClipInfo, which posts to the UI thread.
            int recordIndex = this.recordIndex;
            // Called directly on the callback's thread, not through runOnUiThread.
            QuickClipActivity.showClipInfo(
                    this.activity,
                    recordIndex,
                    this.records.size(),
                    fraction,
                    QuickClipActivity.formatClipRecord(
                            this.activity,
                            recordIndex,
                            this.records.size(),
                            this.record));
        }

        @Override
        public void onStart() {
            // Record 0 of 3 starts the bar at 0 percent; record 1 of 3 starts it at 33.
            int recordIndex = this.recordIndex;
            // Shows the record's info with zero progress before any progress arrives.
            QuickClipActivity.showClipInfo(
                    this.activity,
                    recordIndex,
                    this.records.size(),
                    0.0f,
                    QuickClipActivity.formatClipRecord(
                            this.activity,
                            recordIndex,
                            this.records.size(),
                            this.record));
        }
    }
}
