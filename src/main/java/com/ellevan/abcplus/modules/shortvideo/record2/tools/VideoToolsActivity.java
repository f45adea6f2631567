/*
 * Runs several one-off video tools (slow motion, GIF, multi-clip merge, and hand-off to the
 * follow-ball and scoreboard editors) from a menu screen or as an invisible launcher for a single
 * tool. Each tool starts in showSourceChooser, which opens a picker; onActivityResult then hands
 * the pick to a background probe that builds a PreparedVideo. onSourcePrepared decides whether to
 * send the video to the trimmer, cut a clip with FFmpeg, open another editor, or show an options
 * sheet. Export and publishing run off the main thread and report back through runOnUiThread. The
 * busy flag, exportTaskId and one shared progress dialog keep two jobs from overlapping.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.clipe.TrimmerActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.FFMpegKitUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.tools.follow.FollowBallToolsActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.tools.scoreboard.VideoScoreboardToolsActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evratix.common.utils.SystemMediaPicker;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the current tool, the picked media and the job state in fields, so every callback reads
 * and updates the same selection. Only the tool, display name, source flag and merge paths survive
 * recreation.
 */
public final class VideoToolsActivity extends AppCompatActivity {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    public static final String PENDING_TOOL_KEY = "state_pending_tool";
    public static final String PENDING_DISPLAY_NAME_KEY = "state_pending_display_name";
    public static final String PENDING_LOCAL_SOURCE_KEY = "state_pending_local_source";
    /**
     * Tool ids stored in pendingTool; TOOL_NONE means no tool is waiting for a source.
     */
    public static final int TOOL_NONE = 0;
    public static final int TOOL_SLOW_MOTION = 1;
    public static final int TOOL_GIF = 2;
    public static final int TOOL_VIDEO_MERGE = 3;
    public static final int TOOL_FOLLOW_BALL = 4;
    public static final int TOOL_SCOREBOARD = 5;

    /**
     * Request codes for the trimmer result and the pre-Q storage permission prompt.
     */
    public static final int REQUEST_TRIM = 6202;
    public static final int PERMISSION_REQUEST_STORAGE = 7431;
    /**
     * Clip length limits in ms. Slow motion and GIF cut longer sources down to MIN_CLIP_MS (6 s),
     * and the tracking tools cut them down to MAX_CLIP_MS (10 min).
     */
    public static final long MIN_CLIP_MS = 6 * 1000L;
    public static final long MAX_CLIP_MS = 10 * 60 * 1000L;
    public static final long MAX_SOURCE_MS = MAX_CLIP_MS;
    public static final int DEFAULT_PERCENT_MAX = 100;
    /**
     * Smallest GIF duration, counted in 100 ms steps, so 5 steps is 500 ms; shorter sources use
     * their whole length instead.
     */
    public static final int MAX_GIF_STEPS = 5;

    /**
     * Tool whose source is being picked or prepared; later results are routed by this value.
     */
    private int pendingTool = TOOL_NONE;
    /**
     * Clip that waits for the storage permission answer, so onRequestPermissionsResult can resume
     * saving it.
     */
    private File pendingFile;
    /**
     * Merge inputs in output order; the merge sheet reorders and removes entries in this list
     * directly.
     */
    private final ArrayList<PreparedVideo> mergeVideos = new ArrayList<>();
    /**
     * FFmpeg session id of the running slow-motion or GIF export, or -1 when none runs; it gates
     * cancel, back navigation and the chooser.
     */
    private long exportTaskId = -1L;
    /**
     * Set while a preparation, trim, merge or save job runs, to block a second job and back
     * navigation.
     */
    private boolean busy;
    /**
     * True when started through startWithTool; the menu stays hidden and the activity finishes
     * once the flow ends or is abandoned.
     */
    private boolean launchedDirectly;
    /**
     * Records which picker row was used; it is passed to the scoreboard editor.
     */
    private boolean localSource;
    private String pendingDisplayName;
    /**
     * Incremented for each thumbnail request and on dismiss or destroy, so a decode that finishes
     * late can see it is stale and drop its bitmap.
     */
    private int thumbnailRequestId;
    /**
     * Trimmed clips made during this visit, deleted in onDestroy when the activity finishes from
     * the menu.
     */
    private final ArrayList<File> tempFiles = new ArrayList<>();
    private Dialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressTitle;
    private TextView progressPercent;
    private TextView cancelExportButton;
    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, VideoToolsActivity.class));
    }

    /**
     * Maps the title to a tool id: "跟球运镜" selects follow-ball and any other title selects
     * scoreboard, so both go through the direct-launch path in onCreate.
     */
    public static void startWithTool(@NonNull Context context, @NonNull String title) {
        context.startActivity(new Intent(context, VideoToolsActivity.class)
                .putExtra("initialTool", "跟球运镜".equals(title) ? TOOL_FOLLOW_BALL : TOOL_SCOREBOARD));
    }

    /**
     * Sets up a dark status bar with light icons, restores the saved selection, and starts the
     * initial tool when launched directly.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#101114"));
        getWindow().setNavigationBarColor(Color.BLACK);
        // Clearing SYSTEM_UI_FLAG_LIGHT_STATUS_BAR keeps the status bar icons light on the dark
        // bar color.
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        setContentView(R.layout.activity_video_tools);
        // Only the scalar selection is restored here; merge inputs are probed again further down,
        // because PreparedVideo is not stored in the bundle.
        if (savedInstanceState != null) {
            pendingTool = savedInstanceState.getInt(PENDING_TOOL_KEY, TOOL_NONE);
            pendingDisplayName = savedInstanceState.getString(PENDING_DISPLAY_NAME_KEY);
            localSource = savedInstanceState.getBoolean(PENDING_LOCAL_SOURCE_KEY, false);
        }
        // The follow-ball and scoreboard ids count as direct launches; any other extra value
        // leaves the menu visible.
        int initialTool = getIntent().getIntExtra("initialTool", TOOL_NONE);
        launchedDirectly = initialTool == TOOL_FOLLOW_BALL || initialTool == TOOL_SCOREBOARD;
        // Hides the menu and makes the window transparent, so only the sheets and dialogs are seen
        // over the previous screen.
        if (launchedDirectly) {
            ViewGroup content = findViewById(android.R.id.content);
            View root = content.getChildAt(0);
            if (root != null) root.setVisibility(View.INVISIBLE);
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        // The chooser is posted so it opens once the window is attached. It is skipped after
        // recreation, so a rotation does not open a second chooser.
        if (savedInstanceState == null && launchedDirectly) {
            getWindow().getDecorView().post(() -> startInitialTool(initialTool));
        }
        findViewById(R.id.btn_back).setOnClickListener(this::onBackButtonClick);
        findViewById(R.id.card_slow_motion).setOnClickListener(this::onSlowMotionClick);
        findViewById(R.id.card_gif).setOnClickListener(this::onGifClick);
        findViewById(R.id.card_video_merge).setOnClickListener(this::onMergeClick);
        findViewById(R.id.card_follow_ball).setOnClickListener(this::onFollowBallClick);
        findViewById(R.id.card_video_scoreboard).setOnClickListener(this::onScoreboardClick);
        // Restores a merge list only if it still has two or more paths, matching the two-video
        // minimum of the merge sheet.
        if (savedInstanceState != null && pendingTool == TOOL_VIDEO_MERGE) {
            ArrayList<String> paths = savedInstanceState.getStringArrayList("merge_video_paths");
            if (paths != null && paths.size() >= 2) prepareMergeFromPaths(paths);
        }
    }

    private void startInitialTool(int tool) {
        showSourceChooser(tool);
    }

    /**
     * Copies the list before handing it to the background task, so later changes to the caller's
     * list cannot affect the probe.
     */
    private void prepareMergeFromPaths(@NonNull ArrayList<String> paths) {
        busy = true;
        showProgressDialog("正在读取拼接素材", false, true);
        ArrayList<String> copy = new ArrayList<>(paths);
        TaskExecutor.execute(VideoToolsActivity.this, () -> prepareMergeVideos(copy));
    }

    /**
     * Routes picker and trimmer results. A cancelled result or one without data ends a direct
     * launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A trimmer result with an empty path is reported but, unlike a failed pick, does not
        // finish a direct launch.
        if (resultCode != Activity.RESULT_OK || data == null) {
            finishIfLaunchedDirectly();
            return;
        }
        // In merge mode the picker returns an ordered path list; with fewer than two paths nothing
        // is prepared.
        if (requestCode == VideoSelectFragment.REQUEST_CODE_PICK_VIDEO) {
            if (pendingTool == TOOL_VIDEO_MERGE) {
                ArrayList<String> paths = data.getStringArrayListExtra("videoList");
                if (paths == null || paths.size() < 2) showToast("请至少选择两个视频");
                else prepareMergeFromPaths(paths);
                return;
            }
            // The video info is read under either extra key, so both picker variants work.
            VideoInfo info = data.getParcelableExtra("bundle_video_info");
            if (info == null) {
                info = data.getParcelableExtra("video_info");
            }
            if (info == null) {
                showToast("视频读取失败，请重新选择");
                finishIfLaunchedDirectly();
                return;
            }
            pendingDisplayName = info.getName();
            prepareSourceAsync(info.getPath(), info.getUri(), pendingDisplayName, false, 0L, 0L);
            return;
        }
        // The trimmer returns a path plus a start and end; prepareSource applies them through
        // PreparedVideo.trimmed with the limit of the current tool.
        if (requestCode == REQUEST_TRIM) {
            String path = data.getStringExtra("extra_result_video_path");
            if (TextUtils.isEmpty(path)) {
                showToast("裁剪结果读取失败");
                return;
            }
            long startMs = data.getLongExtra("extra_result_start_ms", 0L);
            long endMs = data.getLongExtra("extra_result_end_ms", 0L);
            prepareSourceAsync(path, null, pendingDisplayName, true, startMs, endMs);
        }
    }

    /**
     * Saves the selection so a result that arrives after recreation is still routed to the right
     * tool.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(PENDING_TOOL_KEY, pendingTool);
        outState.putString(PENDING_DISPLAY_NAME_KEY, pendingDisplayName);
        outState.putBoolean(PENDING_LOCAL_SOURCE_KEY, localSource);
        // Merge paths are written only when no job is running, so a list that is still being
        // probed is not saved as if it were final.
        if (pendingTool == TOOL_VIDEO_MERGE && !busy) {
            ArrayList<String> paths = new ArrayList<>();
            for (PreparedVideo video : mergeVideos) paths.add(video.path);
            outState.putStringArrayList("merge_video_paths", paths);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Ignored while an export or job runs. Otherwise it records the tool and shows the in-app
     * library and system album as sources.
     */
    private void showSourceChooser(int tool) {
        if (exportTaskId > 0 || busy) return;
        pendingTool = tool;
        BottomSheetDialog dialog = createSheet(R.layout.sheet_video_tool_source);
        // A one-element array lets the row listeners mark a pick. Dismissing the sheet without a
        // pick then finishes a direct launch, but a pick does not.
        final boolean[] picked = {false};
        dialog.setOnDismissListener(ignored -> {
            if (!picked[0]) finishIfLaunchedDirectly();
        });
        TextView title = dialog.findViewById(R.id.tv_source_title);
        if (title != null) {
            title.setText(tool == TOOL_FOLLOW_BALL ? "选择视频 · 跟球运镜"
                    : tool == TOOL_SCOREBOARD ? "选择视频 · 加记分牌"
                    : tool == TOOL_VIDEO_MERGE ? "选择多个视频 · 拼接"
                    : tool == TOOL_SLOW_MOTION ? "选择视频 · 慢镜头" : "选择视频 · 转 GIF");
        }
        View goodball = dialog.findViewById(R.id.row_goodball_videos);
        View system = dialog.findViewById(R.id.row_system_album);
        if (goodball != null) {
            goodball.setOnClickListener(v -> {
                picked[0] = true;
                dialog.dismiss();
                // The in-app library row sets localSource to true and the system album row sets it
                // false.
                localSource = true;
                if (tool == TOOL_VIDEO_MERGE) {
                    VideoSelectActivity.startOrderedMergeDefault(VideoToolsActivity.this, true);
                } else {
                    VideoSelectActivity.startSelect(VideoToolsActivity.this, true, false, false);
                }
            });
        }
        if (system != null) {
            system.setOnClickListener(v -> {
                picked[0] = true;
                dialog.dismiss();
                localSource = false;
                if (tool == TOOL_VIDEO_MERGE) {
                    VideoSelectActivity.startOrderedMergeDefault(VideoToolsActivity.this, false);
                } else {
                    VideoSelectActivity.startSelectWithOptions(VideoToolsActivity.this, true, false, false, true, true);
                }
            });
        }
        dialog.show();
    }

    /**
     * Follow-ball and scoreboard accept sources up to 10 minutes and go to another activity; the
     * other tools use the 6 s clip path.
     */
    private boolean isTrackingTool() {
        return pendingTool == TOOL_FOLLOW_BALL || pendingTool == TOOL_SCOREBOARD;
    }

    /**
     * Shows an indeterminate progress dialog, then probes the source on a worker thread.
     */
    private void prepareSourceAsync(@Nullable String path, @Nullable Uri uri, @Nullable String displayName,
                                    boolean trimmed, long startMs, long endMs) {
        showProgressDialog("正在读取素材", false, true);
        TaskExecutor.execute(VideoToolsActivity.this, () ->
                prepareSource(path, uri, displayName, trimmed, startMs, endMs));
    }

    /**
     * Worker-thread step. Any exception from path resolution or probing, such as a missing input,
     * an empty copy or no duration, goes to onSourcePrepareFailed on the UI thread.
     */
    private void prepareSource(@Nullable String path, @Nullable Uri uri, @Nullable String displayName,
                               boolean trimmed, long startMs, long endMs) {
        try {
            PreparedVideo source = probePreparedVideo(resolveVideoPath(path, uri), displayName);
            long maxDuration = getMaxClipMs();
            // Example for a 20 000 ms source with slow motion: trimmed(3000, 12000, 6000) keeps
            // start 3000 and takes min(6000, min(9000, 17000)), so the duration is 6000.
            PreparedVideo prepared = trimmed ? source.trimmed(startMs, endMs, isTrackingTool() ? maxDuration : MIN_CLIP_MS) : source;
            runOnUiThread(() -> onSourcePrepared(prepared, trimmed, maxDuration));
        } catch (Exception e) {
            runOnUiThread(this::onSourcePrepareFailed);
        }
    }

    /**
     * Picks the next step. Tracking tools are handled first: an over-long untrimmed source goes to
     * the trimmer, a trimmed one is cut by startTrim, and anything else is opened directly. Other
     * tools send untrimmed sources longer than 6 s to the trimmer and show options otherwise.
     */
    private void onSourcePrepared(@NonNull PreparedVideo video, boolean trimmed, long maxDuration) {
        resetProgressDialog();
        if (isFinishing()) return;
        pendingDisplayName = video.displayName;
        if (isTrackingTool() && !trimmed && video.durationMs > maxDuration) {
            // 600 000 ms gives 10 in the message, and the trimmer limit is 600 s; the max keeps
            // the count at 1 or more.
            long minutes = Math.max(1L, maxDuration / 60_000L);
            showToast("视频超过" + minutes + "分钟，请先裁剪至" + minutes + "分钟以内");
            TrimmerActivity.startTrimmerForResult(this, video.path, maxDuration / 1_000L, REQUEST_TRIM);
        } else if (isTrackingTool() && trimmed) {
            startTrim(video);
        } else if (isTrackingTool()) {
            openToolWithPath(video.path);
        } else if (!trimmed && video.durationMs > MIN_CLIP_MS) {
            TrimmerActivity.startTrimmerForResult(this, video.path, MIN_CLIP_MS / 1_000L, REQUEST_TRIM);
        } else {
            showOptionsSheet(video);
        }
    }

    private void onSourcePrepareFailed() {
        resetProgressDialog();
        showToast("视频读取失败，请重新选择");
        finishIfLaunchedDirectly();
    }

    private long getMaxClipMs() {
        return MAX_CLIP_MS;
    }

    /**
     * Cuts the trimmed window into a new mp4 in the cache, saves it to the gallery, and then opens
     * the tracking tool with it. A second request while busy is ignored.
     */
    private void startTrim(@NonNull PreparedVideo video) {
        if (busy) return;
        busy = true;
        File clip = createOutputFile("goodball_tool_trim_", ".mp4");
        showProgressDialog("正在生成裁剪片段", false, false);
        FFBuildUtil.INSTANCE.trimVideo(
                this,
                video.path,
                clip.getAbsolutePath(),
                video.startMs,
                video.startMs + video.durationMs,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int percent, long timeUs) {
                        // The bar is held at 99 or below until onComplete, so 100 % is shown only
                        // when the file is done.
                        runOnUiThread(() -> updateProgress(Math.min(99, Math.max(0, percent)), null));
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(() -> {
                            updateProgress(DEFAULT_PERCENT_MAX, null);
                            // If the activity is closing, the clip is deleted at once, because it
                            // would never be registered for cleanup or handed on.
                            if (isFinishing() || isDestroyed()) {
                                deleteFile(clip);
                                return;
                            }
                            tempFiles.add(clip);
                            saveClipToGallery(clip);
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Error and cancel both delete the unfinished clip and clear busy on the
                        // UI thread.
                        discardUnsavedAndShowMessage(clip, false, "裁剪失败，请重试");
                    }

                    @Override
                    public void onCancel() {
                        discardUnsavedAndShowMessage(clip, false, "已取消裁剪");
                    }
                });
    }

    /**
     * Shows the slow-motion or GIF settings for a prepared clip; any tool other than slow motion
     * gets the GIF controls.
     */
    private void showOptionsSheet(@NonNull PreparedVideo video) {
        if (pendingTool == TOOL_NONE) return;
        BottomSheetDialog dialog = createSheet(R.layout.sheet_video_tool_options);
        TextView title = dialog.findViewById(R.id.tv_option_title);
        TextView name = dialog.findViewById(R.id.tv_video_name);
        TextView meta = dialog.findViewById(R.id.tv_video_meta);
        TextView btn = dialog.findViewById(R.id.btn_export);
        ImageView thumb = dialog.findViewById(R.id.iv_video_thumbnail);
        View slowGroup = dialog.findViewById(R.id.group_slow_options);
        View gifGroup = dialog.findViewById(R.id.group_gif_options);
        boolean slow = pendingTool == TOOL_SLOW_MOTION;
        if (title != null) title.setText(slow ? "慢镜头" : "视频转 GIF");
        if (name != null) name.setText(video.displayName);
        if (meta != null) {
            String size = video.width > 0 && video.height > 0 ? " · " + video.width + " × " + video.height : "";
            meta.setText(formatDuration(video.durationMs) + size);
        }
        if (slowGroup != null) slowGroup.setVisibility(slow ? View.VISIBLE : View.GONE);
        if (gifGroup != null) gifGroup.setVisibility(slow ? View.GONE : View.VISIBLE);
        loadThumbnail(video.path, video.startMs, thumb);
        if (slow) {
            setupSlowOptions(dialog, video, btn);
        } else {
            setupGifOptions(dialog, video, btn, thumb);
        }
        // Bumping the id on dismiss makes pending thumbnail decodes drop their results.
        dialog.setOnDismissListener(ignored -> thumbnailRequestId++);
        dialog.show();
    }
    /**
     * Offers 0.75, 0.5 and 0.25 speed, with 0.5 selected at first; the one-element array lets the
     * click listeners change the value that export reads.
     */
    private void setupSlowOptions(@NonNull BottomSheetDialog dialog,
                                  @NonNull PreparedVideo video,
                                  @Nullable TextView export) {
        TextView[] tabs = {
                dialog.findViewById(R.id.option_speed_075),
                dialog.findViewById(R.id.option_speed_05),
                dialog.findViewById(R.id.option_speed_025)
        };
        // Missing tab views are skipped by the null checks, and selectOption ignores them.
        selectOption(tabs, tabs[1]);
        float[] speed = {0.5f};
        if (tabs[0] != null) tabs[0].setOnClickListener(v -> {
            speed[0] = 0.75f;
            selectOption(tabs, tabs[0]);
        });
        if (tabs[1] != null) tabs[1].setOnClickListener(v -> {
            speed[0] = 0.5f;
            selectOption(tabs, tabs[1]);
        });
        if (tabs[2] != null) tabs[2].setOnClickListener(v -> {
            speed[0] = 0.25f;
            selectOption(tabs, tabs[2]);
        });
        if (export != null) {
            export.setText("导出慢镜头");
            export.setOnClickListener(v -> {
                dialog.dismiss();
                exportSlowMotion(video, speed[0]);
            });
        }
    }

    /**
     * Lets the user pick width, frame rate and a start/duration window in 100 ms steps. Duration
     * is kept at or above minStep and within what remains after the start.
     */
    private void setupGifOptions(@NonNull BottomSheetDialog dialog,
                                 @NonNull PreparedVideo video,
                                 @Nullable TextView export,
                                 @Nullable ImageView thumb) {
        TextView[] widths = {dialog.findViewById(R.id.option_quality_480), dialog.findViewById(R.id.option_quality_720)};
        TextView[] fps = {dialog.findViewById(R.id.option_fps_10), dialog.findViewById(R.id.option_fps_15), dialog.findViewById(R.id.option_fps_20)};
        TextView startLabel = dialog.findViewById(R.id.tv_gif_start);
        TextView durationLabel = dialog.findViewById(R.id.tv_gif_duration);
        SeekBar startSeek = dialog.findViewById(R.id.seek_gif_start);
        SeekBar durationSeek = dialog.findViewById(R.id.seek_gif_duration);
        selectOption(widths, widths[0]);
        selectOption(fps, fps[1]);
        int[] width = {480}, fpsValue = {15};
        // Start and duration are counted in steps of 100 ms.
        int max = Math.max(1, (int) Math.ceil(video.durationMs / 100D));
        // Start begins at 0 and duration at the whole clip. Example: a 5230 ms clip gives max =
        // ceil(52.3) = 53 steps.
        int[] startStep = {0}, durationStep = {max};
        // minStep is 5 steps (500 ms), or the whole clip if it is shorter. A 300 ms clip gives max
        // = 3 and minStep = 3, so both seek bars get a max of 0.
        int minStep = Math.min(MAX_GIF_STEPS, max);
        if (widths[0] != null) widths[0].setOnClickListener(v -> {
            width[0] = 480;
            selectOption(widths, widths[0]);
        });
        if (widths[1] != null) widths[1].setOnClickListener(v -> {
            width[0] = 720;
            selectOption(widths, widths[1]);
        });
        if (fps[0] != null) fps[0].setOnClickListener(v -> {
            fpsValue[0] = 10;
            selectOption(fps, fps[0]);
        });
        if (fps[1] != null) fps[1].setOnClickListener(v -> {
            fpsValue[0] = 15;
            selectOption(fps, fps[1]);
        });
        if (fps[2] != null) fps[2].setOnClickListener(v -> {
            fpsValue[0] = 20;
            selectOption(fps, fps[2]);
        });
        if (startSeek != null && durationSeek != null) {
            // The duration bar stores the duration minus minStep. For 53 steps and minStep 5, both
            // bars start with max 48, and duration progress 48 means the full 53 steps.
            int maxStart = max - minStep;
            startSeek.setMax(Math.max(0, maxStart));
            durationSeek.setMax(Math.max(0, maxStart));
            durationSeek.setProgress(Math.max(0, durationStep[0] - minStep));
            setTrimLabels(startLabel, durationLabel, startStep[0], durationStep[0]);
            startSeek.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    startStep[0] = progress;
                    // Moving the start shrinks the room left. Example: start 20 gives allowed =
                    // max(5, 33) = 33, so duration is cut to 33 and its bar is rescaled to max 28
                    // with progress 28.
                    int allowed = Math.max(minStep, max - progress);
                    durationStep[0] = Math.min(durationStep[0], allowed);
                    durationSeek.setMax(Math.max(0, allowed - minStep));
                    durationSeek.setProgress(Math.max(0, durationStep[0] - minStep));
                    setTrimLabels(startLabel, durationLabel, startStep[0], durationStep[0]);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The preview frame updates only when the drag ends, which keeps decodes to
                    // one per gesture.
                    loadThumbnail(video.path, video.startMs + startStep[0] * 100L, thumb);
                }
            });
            durationSeek.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    durationStep[0] = minStep + progress;
                    setTrimLabels(startLabel, durationLabel, startStep[0], durationStep[0]);
                }
            });
        }
        if (export != null) {
            export.setText("导出 GIF");
            export.setOnClickListener(v -> {
                dialog.dismiss();
                // The duration is also capped by the clip's real end. Example: 5230 ms with start
                // step 20 exports 2000 ms with duration min(3230, 3300) = 3230.
                exportGif(video, startStep[0] * 100L, Math.min(video.durationMs - startStep[0] * 100L, durationStep[0] * 100L), width[0], fpsValue[0]);
            });
        }
    }

    /**
     * Converts steps to seconds with one decimal, for example 20 steps gives "2.0 秒".
     */
    private void setTrimLabels(@Nullable TextView startLabel, @Nullable TextView durationLabel, int start, int duration) {
        if (startLabel != null) startLabel.setText(String.format(Locale.CHINA, "%.1f 秒", start * 100 / 1_000f));
        if (durationLabel != null) durationLabel.setText(String.format(Locale.CHINA, "%.1f 秒", duration * 100 / 1_000f));
    }

    /**
     * The expected output length is the window divided by the speed, for example 6000 ms at 0.5
     * gives 12 000 ms; runFfmpegExport uses it to scale progress.
     */
    private void exportSlowMotion(@NonNull PreparedVideo video, float speed) {
        File output = createOutputFile("goodball_slow_", ".mp4");
        String command = VideoToolCommandBuilder.mp4Command(video.path, output.getAbsolutePath(), video.startMs, video.durationMs, speed, video.hasAudio);
        // Math.max keeps the divisor in the progress formula at 1 or more.
        runFfmpegExport(command, output, Math.max(1L, (long) (video.durationMs / speed)), false);
    }

    private void exportGif(@NonNull PreparedVideo video, long startOffset, long duration, int width, int fps) {
        File output = createOutputFile("goodball_gif_", ".gif");
        String command = VideoToolCommandBuilder.gifCommand(video.path, output.getAbsolutePath(), video.startMs + startOffset, duration, width, fps);
        runFfmpegExport(command, output, Math.max(1L, duration), true);
    }

    /**
     * Starts a cancellable FFmpeg session and keeps its id. Success publishes the output to the
     * album, while error or cancel deletes the partial file. Every end state resets exportTaskId
     * to -1.
     */
    private void runFfmpegExport(@NonNull String command, @NonNull File output, long durationMs, boolean gif) {
        showProgressDialog(gif ? "正在生成 GIF" : "正在生成慢镜头", true, false);
        exportTaskId = FFMpegKitUtil.runWithDefaultTimeouts(command, output.getAbsolutePath(), new IFFmpegCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, long timeUs) {
                // Progress is timeUs × 100 / durationMs, clamped to 0–99 so that 100 appears only
                // at completion.
                int percent = (int) Math.max(0, Math.min(99, timeUs * 100 / durationMs));
                updateProgress(percent, null);
            }

            @Override
            public void onComplete() {
                // The id is cleared before saving, so cancel and back no longer target the
                // finished session.
                exportTaskId = -1L;
                updateProgress(100, "正在保存到相册");
                startSaveToAlbum(output, gif);
            }

            @Override
            public void onError(int code, String msg) {
                exportTaskId = -1L;
                deleteFile(output);
                resetProgressDialog();
                showToast(gif ? "GIF 导出失败" : "慢镜头导出失败");
            }

            @Override
            public void onCancel() {
                exportTaskId = -1L;
                deleteFile(output);
                resetProgressDialog();
                showToast("已取消导出");
            }
        });
    }

    /**
     * Stamps the request with a new id before decoding off the main thread, so only the most
     * recent request can update the view.
     */
    private void loadThumbnail(@NonNull String path, long timeMs, @Nullable ImageView target) {
        if (target == null) return;
        // A null target returns before the counter moves, so it does not invalidate a request
        // already in flight.
        final int requestId = ++thumbnailRequestId;
        TaskExecutor.execute(VideoToolsActivity.this, () -> decodeThumbnail(path, timeMs, requestId, target));
    }

    private void decodeThumbnail(String path, long timeMs, int requestId, ImageView target) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds, so ms × 1000. CLOSEST_SYNC returns the nearest
            // key frame, and negative times are clamped to 0.
            bitmap = retriever.getFrameAtTime(Math.max(0L, timeMs) * 1_000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        Bitmap finalBitmap = bitmap;
        runOnUiThread(() -> applyThumbnail(requestId, target, finalBitmap));
    }

    /**
     * A failed decode passes a null bitmap, which clears the image. Results are dropped if a newer
     * request exists or the view left the window.
     */
    private void applyThumbnail(int requestId, ImageView target, Bitmap bitmap) {
        if (requestId != thumbnailRequestId || !target.isAttachedToWindow()) return;
        target.setImageBitmap(bitmap);
    }

    private void onMergeClick(View view) {
        showSourceChooser(TOOL_VIDEO_MERGE);
    }

    /**
     * Probes every path in order on a worker thread. If one path fails, the whole list is
     * discarded.
     */
    private void prepareMergeVideos(ArrayList<String> paths) {
        ArrayList<PreparedVideo> ready = new ArrayList<>();
        try {
            for (String path : paths) {
                ready.add(probePreparedVideo(resolveVideoPath(path, null), null));
            }
            runOnUiThread(() -> onMergeVideosPrepared(ready));
        } catch (Exception e) {
            runOnUiThread(this::onMergeVideosFailed);
        }
    }

    /**
     * Replaces the merge list with the new probe results and opens the sheet, unless the activity
     * is closing.
     */
    private void onMergeVideosPrepared(ArrayList<PreparedVideo> ready) {
        busy = false;
        resetProgressDialog();
        if (isFinishing() || isDestroyed()) return;
        mergeVideos.clear();
        mergeVideos.addAll(ready);
        showMergeSheet();
    }

    private void onMergeVideosFailed() {
        busy = false;
        resetProgressDialog();
        showToast("有视频无法读取，请重新选择");
    }

    /**
     * The sheet works on mergeVideos in place. Export needs two or more entries; reselect reopens
     * the chooser in merge mode.
     */
    private void showMergeSheet() {
        BottomSheetDialog dialog = createSheet(R.layout.sheet_video_tool_merge);
        renderMergeRows(dialog);
        dialog.findViewById(R.id.btn_merge_export).setOnClickListener(v -> {
            if (mergeVideos.size() < 2) {
                showToast("请至少保留两个视频");
                return;
            }
            dialog.dismiss();
            startMerge();
        });
        dialog.findViewById(R.id.btn_merge_reselect).setOnClickListener(v -> {
            dialog.dismiss();
            showSourceChooser(TOOL_VIDEO_MERGE);
        });
        dialog.show();
    }

    /**
     * Rebuilds every row from mergeVideos after each change, so the index captured by each button
     * always matches the list. It also refreshes the total duration and the export button state.
     */
    private void renderMergeRows(BottomSheetDialog dialog) {
        LinearLayout rows = dialog.findViewById(R.id.merge_video_rows);
        rows.removeAllViews();
        long total = 0L;
        for (int i = 0; i < mergeVideos.size(); i++) {
            PreparedVideo video = mergeVideos.get(i);
            total += video.durationMs;
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(10), dpToPx(10), dpToPx(6), dpToPx(10));
            row.setBackgroundResource(R.drawable.bg_video_tool_source_row);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = dpToPx(8);
            rows.addView(row, rowParams);

            row.addView(createLabel(String.valueOf(i + 1), 16, Color.rgb(162, 170, 255)),
                    new LinearLayout.LayoutParams(dpToPx(24), dpToPx(48)));
            LinearLayout meta = new LinearLayout(this);
            meta.setOrientation(LinearLayout.VERTICAL);
            TextView fileName = createLabel(video.displayName, 13, Color.WHITE);
            fileName.setMaxLines(2);
            fileName.setEllipsize(TextUtils.TruncateAt.END);
            meta.addView(fileName);
            meta.addView(createLabel(formatDuration(video.durationMs), 11, Color.LTGRAY));
            row.addView(meta, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            String[] labels = {"↑", "↓", "×"};
            String[] descriptions = {"上移视频", "下移视频", "移除视频"};
            for (int action = 0; action < labels.length; action++) {
                TextView button = createLabel(labels[action], 20, Color.LTGRAY);
                button.setGravity(Gravity.CENTER);
                button.setContentDescription(descriptions[action] + " " + (i + 1));
                button.setFocusable(true);
                // Remove is always enabled; up is disabled on the first row and down on the last,
                // so a swap never goes out of range.
                boolean enabled = action == 2 || (action == 0 ? i > 0 : i < mergeVideos.size() - 1);
                button.setEnabled(enabled);
                button.setAlpha(enabled ? 1f : 0.25f);
                final int current = i;
                final int actionIndex = action;
                // Changes mergeVideos directly, then redraws through the recursive call, so the
                // list and the rows stay in step.
                button.setOnClickListener(v -> {
                    if (actionIndex == 2) {
                        mergeVideos.remove(current);
                    } else {
                        int neighbor = current + (actionIndex == 0 ? -1 : 1);
                        Collections.swap(mergeVideos, current, neighbor);
                    }
                    renderMergeRows(dialog);
                });
                row.addView(button, new LinearLayout.LayoutParams(dpToPx(40), dpToPx(48)));
            }
        }
        TextView summary = dialog.findViewById(R.id.tv_merge_summary);
        summary.setText(mergeVideos.size() + " 个视频 · 总时长 " + formatDuration(total)
                + "\n按下方顺序合并，可上下调整或移除");
        View export = dialog.findViewById(R.id.btn_merge_export);
        export.setEnabled(mergeVideos.size() >= 2);
        export.setAlpha(mergeVideos.size() >= 2 ? 1f : 0.4f);
    }

    private TextView createLabel(String text, int sp, int color) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(sp);
        label.setTextColor(color);
        label.setGravity(Gravity.CENTER_VERTICAL);
        return label;
    }

    /**
     * Takes the output size from the first video, scaled so its shorter side is at most 1080 and
     * both sides are even. The concat runs on a worker thread.
     */
    private void startMerge() {
        if (busy || mergeVideos.size() < 2) return;
        busy = true;
        int count = mergeVideos.size();
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) paths[i] = mergeVideos.get(i).path;
        PreparedVideo first = mergeVideos.get(0);
        // Examples: 3840×2160 gives scale 0.5 and 1920×1080; 1280×720 stays at scale 1. An unknown
        // size of 0 gives scale 1, and then 2×2 through the max of 2.
        double scale = Math.min(1.0d, 1080d / Math.max(1, Math.min(first.width, first.height)));
        int width = Math.max(2, (int) (first.width * scale) / 2 * 2);
        int height = Math.max(2, (int) (first.height * scale) / 2 * 2);
        File output = createOutputFile("goodball_merge_", ".mp4");
        showProgressDialog("正在拼接视频，请稍候", false, true);
        TaskExecutor.execute(VideoToolsActivity.this, () -> runMergeExport(paths, output, width, height));
    }

    /**
     * Runs the concat without progress updates. After success it publishes the file on another
     * worker and deletes the cache copy only if publishing returned a result. Errors or exceptions
     * delete the output.
     */
    private void runMergeExport(String[] paths, File output, int width, int height) {
        try {
            FFBuildUtil.INSTANCE.concatVideos(paths, output.getAbsolutePath(), width, height, false, new IFFmpegCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress, long pts) {
                }

                @Override
                public void onComplete() {
                    runOnUiThread(() -> {
                        if (progressTitle != null) progressTitle.setText("正在保存到相册");
                    });
                    TaskExecutor.execute(VideoToolsActivity.this, () -> {
                        boolean saved = false;
                        try {
                            // publishVideoFile may throw; that counts as not saved, and the merged
                            // file then stays in the cache as the message says.
                            saved = AbCameraMediaRepository.publishVideoFile(VideoToolsActivity.this, output, output.getName()) != null;
                        } catch (Exception ignored) {
                        }
                        if (saved) deleteFile(output);
                        boolean result = saved;
                        runOnUiThread(() -> finishSave(result));
                    });
                }

                @Override
                public void onError(int code, String msg) {
                    discardFileAndShowError(output, "视频拼接失败，请重试");
                }

                @Override
                public void onCancel() {
                    discardFileAndShowError(output, "已取消拼接");
                }

                // Declared in the callback but reads and writes the activity fields, so it must
                // run on the UI thread, as runOnUiThread guarantees.
                private void finishSave(boolean saved) {
                    busy = false;
                    resetProgressDialog();
                    showToast(saved ? "拼接视频已保存到相册" : "保存失败，拼接结果已保留在缓存中");
                }
            });
        } catch (Exception ignored) {
            discardFileAndShowError(output, "视频拼接失败，请重试");
        }
    }
    /**
     * Before Android Q, WRITE_EXTERNAL_STORAGE is required. Without it the request is made and the
     * flow resumes in onRequestPermissionsResult using pendingFile.
     */
    private void saveClipToGallery(@NonNull File clip) {
        pendingFile = clip;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
            return;
        }
        if (progressTitle != null) progressTitle.setText("正在保存裁剪片段到相册");
        TaskExecutor.execute(VideoToolsActivity.this, () -> saveClipToAlbumTask(clip));
    }

    /**
     * The session has ended, so the cancel button is hidden while the file is published.
     */
    private void startSaveToAlbum(@NonNull File output, boolean gif) {
        if (cancelExportButton != null) cancelExportButton.setVisibility(View.INVISIBLE);
        TaskExecutor.execute(VideoToolsActivity.this, () -> saveToAlbum(gif, output));
    }

    /**
     * Publishes the GIF or mp4 to the album on a worker thread and then deletes the cache file,
     * whether or not publishing returned media.
     */
    private void saveToAlbum(boolean gif, File output) {
        AbCameraMediaRepository.PublishedMedia media = gif
                ? AbCameraMediaRepository.publishGif(VideoToolsActivity.this, output, "tools", output.getName())
                : AbCameraMediaRepository.publishVideoFile(VideoToolsActivity.this, output, output.getName());
        deleteFile(output);
        runOnUiThread(() -> onSavedToAlbum(media, gif));
    }

    private void onSavedToAlbum(AbCameraMediaRepository.PublishedMedia media, boolean gif) {
        resetProgressDialog();
        showToast(media != null ? (gif ? "GIF 已保存到相册" : "慢镜头已保存到相册") : "保存到相册失败");
    }

    private void saveClipToAlbumTask(File clip) {
        boolean published = false;
        try {
            published = AbCameraMediaRepository.publishVideoFile(VideoToolsActivity.this, clip, clip.getName()) != null;
        } catch (Exception ignored) {
        }
        boolean finalPublished = published;
        runOnUiThread(() -> onSaveResult(clip, finalPublished));
    }

    private void onSaveResult(File clip, boolean saved) {
        showSaveResultDialog(clip, saved);
    }

    /**
     * Ends the save step. On success the tool opens with the clip; on failure a dialog offers a
     * retry or carries on with the cache copy.
     */
    private void showSaveResultDialog(@NonNull File clip, boolean saved) {
        pendingFile = null;
        busy = false;
        resetProgressDialog();
        if (isFinishing() || isDestroyed()) return;
        if (saved) {
            showToast("裁剪片段已保存到相册");
            openToolWithPath(clip.getAbsolutePath());
            return;
        }
        // A retry sets busy and shows the progress dialog again, because the save path expects
        // them while a save runs.
        new AlertDialog.Builder(this)
                .setTitle("裁剪片段未保存到相册")
                .setMessage("片段仍可用于处理，请检查相册权限和存储空间。")
                .setPositiveButton("重试保存", (dialog, which) -> {
                    busy = true;
                    showProgressDialog("正在保存裁剪片段到相册", false, false);
                    saveClipToGallery(clip);
                })
                .setNegativeButton("继续处理", (dialog, which) -> openToolWithPath(clip.getAbsolutePath()))
                .show();
    }

    /**
     * Handles only the storage request and only while a clip is waiting. A denial is reported as a
     * failed save, so the user can still continue with the cache copy.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_STORAGE && pendingFile != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveClipToGallery(pendingFile);
            } else {
                showSaveResultDialog(pendingFile, false);
            }
        }
    }

    /**
     * Only follow-ball and scoreboard open another activity; for other tools this just finishes a
     * direct launch.
     */
    private void openToolWithPath(@NonNull String path) {
        if (pendingTool == TOOL_FOLLOW_BALL) {
            FollowBallToolsActivity.launch(this, path);
        } else if (pendingTool == TOOL_SCOREBOARD) {
            VideoScoreboardToolsActivity.startWithFlag(this, path, localSource);
        }
        finishIfLaunchedDirectly();
    }

    /**
     * overridePendingTransition(0, 0) closes the invisible launcher without an animation.
     */
    private void finishIfLaunchedDirectly() {
        if (launchedDirectly && !isFinishing()) {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Replaces any open progress dialog and points the view fields at the new one. Back and
     * outside taps cannot dismiss it; only a visible cancel button can stop an export.
     */
    private void showProgressDialog(@NonNull String title, boolean cancellable, boolean indeterminate) {
        resetProgressDialog();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_video_tool_progress, null, false);
        progressTitle = view.findViewById(R.id.tv_progress_title);
        progressPercent = view.findViewById(R.id.tv_progress_percent);
        progressBar = view.findViewById(R.id.progress_export);
        cancelExportButton = view.findViewById(R.id.btn_cancel_export);
        progressTitle.setText(title);
        progressBar.setIndeterminate(indeterminate);
        progressPercent.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
        cancelExportButton.setVisibility(cancellable ? View.VISIBLE : View.GONE);
        cancelExportButton.setOnClickListener(ignored -> cancelExport());
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(view);
        // The dialog cannot be cancelled, so it closes only through resetProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Window window = progressDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.width = getResources().getDisplayMetrics().widthPixels - dpToPx(48);
            params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.62f;
            window.setAttributes(params);
        }
    }

    /**
     * Clearing the view fields turns later updateProgress calls from leftover callbacks into
     * no-ops.
     */
    private void resetProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressBar = null;
        progressTitle = null;
        progressPercent = null;
        cancelExportButton = null;
    }

    /**
     * The first determinate update switches the bar and percent label out of their indeterminate
     * state.
     */
    private void updateProgress(int percent, @Nullable String title) {
        if (progressBar != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(percent);
        }
        if (progressPercent != null) {
            progressPercent.setVisibility(View.VISIBLE);
            progressPercent.setText(percent + "%");
        }
        if (title != null && progressTitle != null) progressTitle.setText(title);
    }

    /**
     * Works only while an export session is alive. The button is disabled at once; cleanup follows
     * when the session reports onCancel.
     */
    private void cancelExport() {
        if (exportTaskId <= 0) return;
        if (cancelExportButton != null) {
            cancelExportButton.setEnabled(false);
            cancelExportButton.setText("正在取消");
        }
        FFMpegKitUtil.cancelSession(exportTaskId);
    }

    /**
     * May be called from a worker thread; the file is deleted there and the UI reset is posted.
     * With keepFile set to false the output is deleted.
     */
    private void discardUnsavedAndShowMessage(@NonNull File output, boolean keepFile, @NonNull String message) {
        if (!keepFile) {
            deleteFile(output);
        }
        runOnUiThread(() -> finishWithMessage(message));
    }

    /**
     * Same flow as above for the merge callbacks, with the file always deleted.
     */
    private void discardFileAndShowError(File output, String message) {
        deleteFile(output);
        runOnUiThread(() -> resetWithMessage(message));
    }

    private void finishWithMessage(String message) {
        busy = false;
        resetProgressDialog();
        showToast(message);
    }

    private void resetWithMessage(String message) {
        busy = false;
        resetProgressDialog();
        showToast(message);
    }

    /**
     * A null file or one that does not exist is a no-op; the result of delete is not checked.
     */
    private void deleteFile(@Nullable File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads duration, size, rotation and audio presence for a local file. The PreparedVideo covers
     * the whole file, starting at 0, and it throws if no positive duration is found.
     */
    @NonNull
    private PreparedVideo probePreparedVideo(@NonNull String path, @Nullable String displayName) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long duration = parseLongOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = (int) parseLongOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parseLongOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = (int) parseLongOrZero(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // For 90 or 270 degrees the stored width and height are swapped, so they describe the
            // frame as displayed.
            if (rotation == 90 || rotation == 270) {
                int swap = width;
                width = height;
                height = swap;
            }
            // A zero or missing duration ends preparation with an exception, which the callers
            // report as a read failure.
            if (duration <= 0L) {
                throw new IllegalStateException("Video duration is unavailable");
            }
            // With no display name, the file's own name is used.
            String safeDisplayName = TextUtils.isEmpty(displayName) ? new File(path).getName() : displayName;
            return new PreparedVideo(path, safeDisplayName, 0L, duration, width, height, hasAudioTrack(path));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private long parseLongOrZero(@Nullable String value) {
        if (TextUtils.isEmpty(value)) return 0L;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @NonNull
    private String resolveVideoPath(@Nullable String path, @Nullable Uri uri) throws Exception {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isFile() && file.length() > 0) {
                return file.getAbsolutePath();
            }
            // A content string in the path field replaces any Uri that was passed in.
            if (path.startsWith("content://")) {
                uri = Uri.parse(path);
            }
        }
        if (uri == null) {
            throw new IllegalArgumentException("Missing video input");
        }
        File copied = SystemMediaPicker.copyVideoUriToCache(this, uri);
        if (!copied.isFile() || copied.length() <= 0) {
            throw new IllegalStateException("Copied video is empty");
        }
        return copied.getAbsolutePath();
    }

    /**
     * Returns true on the first track whose MIME type starts with "audio/"; read errors count as
     * no audio.
     */
    private boolean hasAudioTrack(@NonNull String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) return true;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        } finally {
            extractor.release();
        }
    }

    /**
     * Output goes to a "video_tools" folder in the external cache, or the internal cache if none
     * is available, named with the prefix and a timestamp to the second.
     */
    @NonNull
    private File createOutputFile(@NonNull String prefix, @NonNull String extension) {
        File parent = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(parent, "video_tools");
        if (!dir.exists()) dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, prefix + time + extension);
    }

    private void selectOption(@NonNull TextView[] views, @Nullable TextView selected) {
        for (TextView view : views) {
            if (view != null) view.setSelected(view == selected);
        }
    }

    /**
     * Every sheet opens fully expanded on a transparent container. With skipCollapsed, dragging
     * down dismisses it instead of stopping at a peek height.
     */
    private BottomSheetDialog createSheet(int layoutRes) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(layoutRes);
        dialog.setOnShowListener(ignored -> {
            FrameLayout sheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Listeners set here run on each show, and the fields are not cached.
                behavior.setSkipCollapsed(true);
            }
        });
        return dialog;
    }

    /**
     * Renders whole minutes and seconds, for example 125 400 ms gives "02:05". Minutes are not
     * wrapped into hours, so 3 725 000 ms gives "62:05"; negative input gives "00:00".
     */
    @NonNull
    private static String formatDuration(long durationMs) {
        long seconds = Math.max(0L, durationMs) / 1_000L;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Rounds dp × density to whole pixels, for example 48 dp at density 2.75 gives 132 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Toasts are skipped once the activity is finishing.
     */
    private void showToast(@NonNull String message) {
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onSlowMotionClick(View view) {
        showSourceChooser(TOOL_SLOW_MOTION);
    }

    private void onGifClick(View view) {
        showSourceChooser(TOOL_GIF);
    }

    private void onFollowBallClick(View view) {
        showSourceChooser(TOOL_FOLLOW_BALL);
    }

    private void onScoreboardClick(View view) {
        showSourceChooser(TOOL_SCOREBOARD);
    }

    /**
     * Back is blocked during any job or export, and the user is pointed to the cancel button
     * instead.
     */
    @Override
    public void onBackPressed() {
        if (busy) {
            showToast("正在处理视频，请稍候");
        } else if (exportTaskId > 0) {
            showToast("正在导出，可点击进度框中的取消");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The counter bump invalidates pending thumbnails. An export is cancelled only when the
     * activity is really finishing, not when it is recreated.
     */
    @Override
    public void onDestroy() {
        thumbnailRequestId++;
        if (isFinishing() && exportTaskId > 0) {
            FFMpegKitUtil.cancelSession(exportTaskId);
        }
        // Trimmed clips are kept for the whole visit because the opened tool receives their path.
        // They are deleted only when the activity finishes, and kept after a direct launch because
        // the opened tool still reads them.
        if (isFinishing() && !launchedDirectly) {
            for (File file : tempFiles) {
                deleteFile(file);
            }
            tempFiles.clear();
        }
        resetProgressDialog();
        super.onDestroy();
    }

    /**
     * Immutable description of a playable window: a local file path, a start offset, and a length
     * in ms, plus its display size and whether it has audio.
     */
    public static final class PreparedVideo {
        public final String path;
        public final String displayName;
        public final long startMs;
        public final long durationMs;
        public final int width;
        public final int height;
        public final boolean hasAudio;

        public PreparedVideo(String path, String displayName, long startMs, long durationMs, int width, int height, boolean hasAudio) {
            this.path = path;
            this.displayName = displayName;
            this.startMs = startMs;
            this.durationMs = durationMs;
            this.width = width;
            this.height = height;
            this.hasAudio = hasAudio;
        }

        /**
         * Clamps the start to the file and limits the length to the requested end, the end of the
         * file, and maxDuration, with at least 1 ms. Example: with a 20 000 ms file, trimmed(25
         * 000, 30 000, 6000) gives start 19 999 and duration 1.
         */
        public PreparedVideo trimmed(long newStartMs, long endMs, long maxDuration) {
            long clampedStart = Math.max(0L, Math.min(newStartMs, durationMs - 1L));
            long duration = Math.min(maxDuration, Math.min(Math.max(1L, endMs - clampedStart), durationMs - clampedStart));
            return new PreparedVideo(path, displayName, clampedStart, duration, width, height, hasAudio);
        }
    }

    /**
     * No-op base for seek bar callbacks, so the GIF listeners override only the events they use;
     * the private constructor allows subclasses only inside this activity.
     */
    public abstract static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private SimpleSeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
