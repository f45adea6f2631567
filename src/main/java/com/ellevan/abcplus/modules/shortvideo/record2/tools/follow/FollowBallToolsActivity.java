/*
 * Plays a chosen video, tracks the basketball through it, renders a follow-camera version with
 * FFmpeg and publishes the result to the gallery. onCreate reads metadata on a single background
 * executor. Analysis (runAnalysis), export script building (runExport) and gallery publishing
 * (saveInBackground) run on that same executor and post their results back to the main thread
 * through mainHandler. Analysis, export and save steps capture taskToken when started, and their
 * main-thread handlers drop results once the token has changed, so restarting or destroying the
 * screen discards stale work. Pausing relies on the paused and finishRequested flags with
 * pauseLock notifications, and updateControls derives both buttons' labels and enabled states from
 * analyzing, generating, saving, paused and hasOutput.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools.follow;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.BrandWatermarkRenderer;
import com.ellevan.abcplus.modules.shortvideo.record2.FFMpegKitUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballDetection;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotAnalysisResult;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballVideoAutoClipAnalyzer;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.utils.VipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 跟球运镜工具：分析视频中的篮球轨迹，可暂停/继续分析或用已分析片段合成，
 * 生成运镜视频后导出到相册。
 */
public final class FollowBallToolsActivity extends AppCompatActivity {
    /**
     * Intent extra key holding the absolute path of the source video; launch writes it and
     * onCreate reads it.
     */
    public static final String EXTRA_SOURCE = "follow_ball_source";
    public static final String TAG = "FollowBallTools";
    /**
     * Request code matched in onRequestPermissionsResult to resume a gallery save after the
     * storage permission prompt.
     */
    public static final int REQUEST_WRITE_STORAGE = 7412;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: metadata probing, analysis, export preparation and gallery saving are
     * queued here and never run at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Monitor the analysis thread waits on while paused; every change to paused or finishRequested
     * made from the UI happens under it, followed by notifyAll.
     */
    public final Object pauseLock = new Object();
    /**
     * Set in onDestroy; background callbacks and isCurrentTask check it so nothing updates the UI
     * after destruction.
     */
    public volatile boolean cancelled;
    public volatile boolean paused;
    /**
     * True after the user asks to merge what has been analysed so far; the analyzer reads it
     * through shouldFinishCurrentProgress, and onComplete then ends the track at the last analysed
     * frame.
     */
    public volatile boolean finishRequested;
    /**
     * Generation counter for background work: bumped by startAnalysis and onDestroy, captured by
     * each task, and compared in isCurrentTask to drop results from superseded runs.
     */
    public volatile int taskToken;
    public String sourcePath;
    /**
     * Uri currently loaded in the player: the source file, the generated output or the published
     * gallery copy. It is saved across recreation.
     */
    public Uri previewUri;
    public LinearLayout rootLayout;
    public FrameLayout headerBar;
    public FrameLayout playerContainer;
    public LinearLayout controlsPanel;
    public VideoView videoView;
    /**
     * Non-null only after onPrepared until the next loadVideo or playback error; seekVideo needs
     * it to install the seek-complete listener.
     */
    public MediaPlayer mediaPlayer;
    public ImageButton playButton;
    public ImageButton fullscreenButton;
    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView durationText;
    public LinearLayout infoPanel;
    public TextView titleText;
    public TextView statusText;
    public ProgressBar progressBar;
    public Button primaryButton;
    public Button exportButton;
    public FrameLayout exportContainer;
    public TextView vipBadge;
    public long durationMs;
    /**
     * End of the analysed span in milliseconds, used as the render length and as the denominator
     * for export progress.
     */
    public long trackEndMs;
    public FollowBallTrackBuilder.Result trackResult;
    public FollowBallCameraPlanner.Geometry geometry;
    /**
     * Generated video in the cache directory; kept until it is published, replaced, discarded by
     * discardOutput or deleted in onDestroy.
     */
    public File outputFile;
    public boolean analyzing;
    public boolean generating;
    public boolean saving;
    public boolean hasOutput;
    public boolean fullscreen;
    public boolean resumed;
    public boolean seeking;
    public boolean wasPlayingBeforeSeek;
    /**
     * Whether onPrepared should start playback; set only when the screen is resumed at load time
     * and cleared on pause.
     */
    public boolean resumeOnPrepared;
    /**
     * Remembers whether a pending permission request came from the automatic VIP save, so the
     * result handler can resume it and pick the right message.
     */
    public boolean pendingAutoSave;
    /**
     * Stays true until onMetadataReady succeeds; while set, updateControls keeps the primary
     * button disabled and startAnalysis refuses to run.
     */
    public boolean noMetadata = true;
    /**
     * Incremented for every seek and on pause or a new analysis; onSeekComplete acts only when its
     * captured value still matches, so late completions of older seeks are ignored.
     */
    public int seekSerial;
    /**
     * FFmpeg session id of the running export, or -1 when none; onDestroy cancels it only when
     * positive.
     */
    public long exportSessionId = -1L;
    // 页面可见时每 250ms 刷新一次播放进度
    public final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once the screen is paused or destroyed; onResume restarts
            // it.
            if (!cancelled && resumed) {
                updateProgress();
                mainHandler.postDelayed(this, 250L);
            }
        }
    };

    /**
     * Starts the screen for a video file path; onCreate shows an error status instead of loading
     * when the path is missing or not a regular file.
     */
    public static void launch(Context context, String sourcePath) {
        Intent intent = new Intent(context, FollowBallToolsActivity.class);
        intent.putExtra(EXTRA_SOURCE, sourcePath);
        context.startActivity(intent);
    }

    /**
     * Formats milliseconds as mm:ss, switching to h:mm:ss from one hour. For example, 65000 gives
     * "01:05", 3725000 gives "1:02:05", and negative values clamp to "00:00".
     */
    public static String formatTime(long timeMs) {
        long seconds = Math.max(0L, timeMs / 1000L);
        return seconds >= 3600L
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
                : String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Converts a RectF into the planner's left, top, width, height box; null stays null, so
     * missing hoop rectangles pass through.
     */
    public static FollowBallRoutePlanner.Box toBox(RectF rect) {
        return rect == null ? null : new FollowBallRoutePlanner.Box(rect.left, rect.top, rect.width(), rect.height());
    }

    public static void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Maps an analyzer detection to the track builder's numeric class: ball 0, hoop 1, net 2. A
     * detection with no box or of any other type gives null, and the caller skips it.
     */
    public static FollowBallTrackBuilder.Detection toDetection(BasketballDetection detection) {
        FollowBallTrackBuilder.Detection output = null;
        if (detection != null && detection.box != null) {
            int classId;
            if (detection.isBall()) {
                classId = 0;
            } else if (detection.isHoop()) {
                classId = 1;
            } else if (detection.isNet()) {
                classId = 2;
            } else {
                classId = -1;
            }
            if (classId >= 0) {
                output = new FollowBallTrackBuilder.Detection(classId, detection.score, toBox(detection.box));
            }
        }
        return output;
    }

    /**
     * Rounds dp to pixels; e.g. 3dp at density 2.625 is 7.875 + 0.5 = 8.375, truncated to 8.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourcePath = getIntent().getStringExtra(EXTRA_SOURCE);
        getWindow().setStatusBarColor(Color.rgb(16, 17, 20));
        getWindow().setNavigationBarColor(Color.BLACK);
        buildLayout();
        // The layout is built first so statusText exists for this error. Without a readable file,
        // no metadata probe or player load happens, and the primary button stays disabled.
        if (sourcePath == null || !new File(sourcePath).isFile()) {
            statusText.setText("视频无法读取，请重新选择");
            return;
        }
        // Only the presence of the saved state is used later, to choose the status text. The
        // preview uri and playback position are extracted here so the restored player resumes
        // where it was.
        final Bundle restored = savedInstanceState;
        final String savedPreviewUri = savedInstanceState == null ? null : savedInstanceState.getString("preview_uri");
        final int restoredPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt("playback_position");
        executor.execute(() -> probeMetadata(restored, savedPreviewUri, restoredPosition));
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateControls();
        // Removing before posting keeps a single ticker running even if onResume runs twice
        // without an intervening onPause.
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.post(progressTicker);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        resumed = false;
        resumeOnPrepared = false;
        // Invalidates any in-flight seek so its completion cannot restart playback while paused.
        seekSerial++;
        videoView.pause();
        mainHandler.removeCallbacks(progressTicker);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (previewUri != null) outState.putString("preview_uri", previewUri.toString());
        // Saved together with the preview uri and passed back through probeMetadata to
        // onMetadataReady and loadVideo on recreation.
        outState.putInt("playback_position", videoView.getCurrentPosition());
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: leave fullscreen, refuse while saving, ask for
        // confirmation while analysing or generating, otherwise close.
        if (fullscreen) {
            setFullscreen(false);
        } else if (saving) {
            statusText.setText("正在保存，请稍候");
        } else if (analyzing || generating) {
            showLeaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An empty grantResults array, which occurs when the request is interrupted, is
            // treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToGallery(pendingAutoSave);
            } else {
                statusText.setText(pendingAutoSave
                        ? "需要相册保存权限才能自动保存，可点击导出到相册重试"
                        : "需要相册保存权限才能导出视频");
            }
            // Cleared in both branches so a later manual export does not inherit the auto-save
            // flag.
            pendingAutoSave = false;
        }
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        // Bumping the token makes every still-running callback fail isCurrentTask and makes the
        // analyzer's isCancelled return true.
        taskToken++;
        mainHandler.removeCallbacks(progressTicker);
        videoView.stopPlayback();
        // Wakes an analysis thread blocked in waitIfPaused so it sees cancelled and exits instead
        // of waiting forever.
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
        if (exportSessionId > 0) FFmpegKit.cancel(exportSessionId);
        // The generated file lives only in the cache; it is removed here unless onSaveResult
        // already published and cleared it.
        deleteQuietly(outputFile);
        outputFile = null;
        // Stops accepting new tasks; a task already running keeps going, but its posted results
        // are dropped by the token and cancelled checks.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Runs on the executor. Missing duration, width or height metadata makes the parse throw, and
     * the error is routed to onMetadataError on the main thread.
     */
    public final void probeMetadata(@Nullable final Bundle savedInstanceState, @Nullable final String savedPreviewUri, final int restoredPosition) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            final long duration = Long.parseLong(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // floorMod keeps negative rotation tags in range; e.g. -90 becomes 270.
            int rotationDegrees = rotation == null
                    ? 0 : Math.floorMod(Integer.parseInt(rotation), 360);
            // A quarter-turn rotation swaps the dimensions so geometry describes the displayed
            // frame; a 1920x1080 stream tagged 90 becomes 1080x1920.
            if (rotationDegrees == 90 || rotationDegrees == 270) {
                int next = width;
                width = height;
                height = next;
            }
            final FollowBallCameraPlanner.Geometry sourceGeometry =
                    new FollowBallCameraPlanner.Geometry(width, height);
            // A zero or negative duration is treated like unreadable metadata and reaches
            // onMetadataError through the catch.
            if (duration <= 0) throw new IllegalArgumentException("视频时长无效");
            mainHandler.post(() -> onMetadataReady(duration, sourceGeometry, savedInstanceState,
                    savedPreviewUri, restoredPosition));
        } catch (Exception exception) {
            mainHandler.post(this::onMetadataError);
        } finally {
            // release is guarded separately, so a failure while releasing cannot replace the
            // result already posted.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public final void buildLayout() {
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(16, 17, 20));
        rootLayout.setPadding(dp(16), 0, dp(16), dp(12));
        setContentView(rootLayout);

        headerBar = new FrameLayout(this);
        ImageButton back = createIconButton(R.drawable.ic_video_tool_back, "返回",
                this::onBackClick);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
                dp(48), dp(48), Gravity.START | Gravity.CENTER_VERTICAL);
        headerBar.addView(back, backParams);
        TextView headerTitle = createLabel("跟球运镜", 20);
        headerTitle.setTypeface(null, Typeface.BOLD);
        headerTitle.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(56), Gravity.CENTER);
        headerBar.addView(headerTitle, titleParams);
        rootLayout.addView(headerBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));

        playerContainer = new FrameLayout(this);
        playerContainer.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        playerContainer.addView(videoView, videoParams);
        playButton = createIconButton(R.drawable.ic_quick_clip_play, "播放",
                this::onPlayClick);
        playButton.setBackgroundResource(R.drawable.shape_quick_clip_play_btn);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(
                dp(68), dp(68), Gravity.CENTER);
        playerContainer.addView(playButton, playParams);

        controlsPanel = new LinearLayout(this);
        controlsPanel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(Color.argb(150, 0, 0, 0));
        controlsPanel.setBackground(panel);
        controlsPanel.setPadding(dp(8), 0, dp(6), 0);
        LinearLayout timeRow = new LinearLayout(this);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        currentTimeText = createLabel("00:00", 12);
        durationText = createLabel("00:00", 12);
        seekBar = new SeekBar(this);
        // Progress is kept on a 0..10000 scale and mapped to milliseconds against the player
        // duration, giving finer steps than 0..100.
        seekBar.setMax(10000);
        seekBar.setContentDescription("播放进度");
        timeRow.addView(currentTimeText);
        timeRow.addView(seekBar, new LinearLayout.LayoutParams(0, dp(48), 1));
        timeRow.addView(durationText);
        fullscreenButton = createIconButton(R.drawable.ic_quick_clip_fullscreen, "全屏播放",
                this::onFullscreenClick);
        fullscreenButton.setBackgroundResource(R.drawable.shape_quick_clip_play_btn);
        LinearLayout.LayoutParams fullscreenParams = new LinearLayout.LayoutParams(dp(42), dp(42));
        fullscreenParams.setMargins(dp(8), 0, 0, 0);
        timeRow.addView(fullscreenButton, fullscreenParams);
        controlsPanel.addView(timeRow);
        // 悬浮在视频底边，不占下方信息区的纵向空间
        FrameLayout.LayoutParams controlsParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        controlsParams.gravity = Gravity.BOTTOM;
        playerContainer.addView(controlsPanel, controlsParams);
        videoView.setOnClickListener(this::onVideoClick);
        rootLayout.addView(playerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, computePlayerHeight()));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Updates only the time label while dragging; e.g. a duration of 60000 and
                    // progress of 2500 show "00:15". The actual seek waits for the touch to end.
                    currentTimeText.setText(formatTime(videoView.getDuration() * (long) progress / 10000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                // Playback is paused during the drag, and seekVideo restores the previous state
                // when the finger lifts.
                wasPlayingBeforeSeek = videoView.isPlaying();
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // seeking is already false here, so the ticker resumes moving the thumb once the
                // seek completes.
                seekVideo(videoView.getDuration() * (long) bar.getProgress() / 10000,
                        wasPlayingBeforeSeek);
            }
        });

        infoPanel = new LinearLayout(this);
        infoPanel.setOrientation(LinearLayout.VERTICAL);
        infoPanel.setPadding(0, dp(12), 0, 0);
        titleText = createLabel("正在读取视频…", 14);
        titleText.setTextColor(Color.rgb(255, 174, 87));
        infoPanel.addView(titleText);
        statusText = createLabel("", 14);
        statusText.setPadding(0, dp(12), 0, dp(12));
        infoPanel.addView(statusText);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        infoPanel.addView(progressBar);
        LinearLayout actionRow = new LinearLayout(this);
        // 主要按钮底色 #D77931
        primaryButton = createActionButton("开始运镜", this::onPrimaryClick);
        primaryButton.setBackgroundColor(Color.rgb(215, 121, 49));
        addButtonTo(actionRow, primaryButton);
        // 导出按钮右上角叠加 VIP 角标
        exportContainer = new FrameLayout(this);
        exportContainer.setClipChildren(false);
        exportContainer.setClipToPadding(false);
        exportButton = createActionButton("导出到相册", this::onExportClick);
        exportContainer.addView(exportButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vipBadge = createLabel("VIP", 9);
        vipBadge.setTypeface(null, Typeface.BOLD);
        vipBadge.setGravity(Gravity.CENTER);
        vipBadge.setBackgroundResource(R.drawable.bg_record_settings_vip_badge);
        vipBadge.setElevation(dp(3));
        vipBadge.setVisibility(View.GONE);
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(dp(34), dp(18),
                Gravity.TOP | Gravity.END);
        badgeLp.setMargins(0, 0, dp(6), 0);
        exportContainer.addView(vipBadge, badgeLp);
        addButtonTo(actionRow, exportContainer);
        // Hidden until updateControls shows it for merge mode or once an output exists.
        exportContainer.setVisibility(View.GONE);
        infoPanel.addView(actionRow);
        rootLayout.addView(infoPanel);

        videoView.setOnCompletionListener(this::onCompletion);
        videoView.setOnErrorListener(this::onPlaybackError);
        updateControls();
    }

    public final void addButtonTo(LinearLayout row, View view) {
        // Zero width with weight 1 splits the row equally between the primary and export controls.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
        params.setMargins(dp(3), dp(6), dp(3), 0);
        row.addView(view, params);
    }

    public final Button createActionButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextSize(13.0F);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(0, 0, 0, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(40, 44, 52));
        background.setCornerRadius(dp(8));
        button.setBackground(background);
        button.setOnClickListener(listener);
        return button;
    }

    public final ImageButton createIconButton(int iconRes, String description, View.OnClickListener listener) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconRes);
        button.setColorFilter(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(dp(11), dp(11), dp(11), dp(11));
        button.setContentDescription(description);
        button.setOnClickListener(listener);
        return button;
    }

    public final TextView createLabel(String text, int textSize) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(textSize);
        label.setTextColor(Color.WHITE);
        return label;
    }

    /**
     * Player height in dp is the screen height in dp minus 350, clamped to 120..280; an 800dp
     * screen gives 280dp and a 420dp screen gives 120dp.
     */
    public final int computePlayerHeight() {
        return dp(Math.max(120,
                Math.min(280,
                        (int) (getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density)
                                - 350)));
    }

    /**
     * Main-thread continuation of probeMetadata. It does nothing after destruction; otherwise it
     * stores duration and geometry, unlocks the controls and loads either the restored preview or
     * the source file.
     */
    public final void onMetadataReady(long duration, FollowBallCameraPlanner.Geometry readGeometry,
                                      @Nullable Bundle savedInstanceState, @Nullable String savedPreviewUri,
                                      int restoredPosition) {
        if (cancelled) return;
        durationMs = duration;
        geometry = readGeometry;
        noMetadata = false;
        // Landscape sources get a vertical follow crop; portrait or square sources keep their
        // aspect ratio.
        titleText.setText(readGeometry.width > readGeometry.height
                ? "篮球 · 9:16 竖屏运镜"
                : "篮球 · 原比例 · 1.5 倍跟随");
        statusText.setText(savedInstanceState == null ? "" : "可重新开始运镜");
        loadVideo(savedPreviewUri == null ? Uri.fromFile(new File(sourcePath)) : Uri.parse(savedPreviewUri),
                false, restoredPosition);
        updateControls();
    }

    public final void onMetadataError() {
        if (!cancelled) statusText.setText("视频无法读取，请重新选择");
    }

    /**
     * Replaces the player's content. mediaPlayer is cleared until the new source is prepared, so
     * seeks are refused in the meantime.
     */
    public final void loadVideo(Uri uri, boolean playAfterPrepare, int startPosition) {
        previewUri = uri;
        // Auto-play is honoured only when the screen is in the foreground at load time.
        resumeOnPrepared = playAfterPrepare && resumed;
        mediaPlayer = null;
        videoView.setOnPreparedListener(player -> onPrepared(startPosition, player));
        videoView.setVideoURI(uri);
    }

    public final void onPrepared(int startPosition, MediaPlayer player) {
        mediaPlayer = player;
        videoView.seekTo(Math.max(0, startPosition));
        // resumed is checked again because the screen may have been paused while preparing.
        if (resumeOnPrepared && resumed) videoView.start();
        updateProgress();
    }

    /**
     * Ignored until the player is prepared and reports a duration; the position is clamped to
     * 0..duration before seeking.
     */
    private void seekVideo(long position, boolean resumeAfterSeek) {
        if (mediaPlayer == null || videoView.getDuration() <= 0) return;
        final int token = ++seekSerial;
        mediaPlayer.setOnSeekCompleteListener(player -> onSeekComplete(token, resumeAfterSeek, player));
        videoView.seekTo((int) Math.min(Math.max(0, position), videoView.getDuration()));
    }

    public final void onSeekComplete(int token, boolean resumeAfterSeek, MediaPlayer player) {
        // Only the most recent seek may resume or pause playback, and nothing happens while the
        // screen is in the background.
        if (token != seekSerial || !resumed) return;
        if (resumeAfterSeek) videoView.start();
        else videoView.pause();
        updateProgress();
    }

    public final void onCompletion(MediaPlayer player) {
        updateProgress();
    }

    public final boolean onPlaybackError(MediaPlayer player, int what, int extra) {
        statusText.setText("视频播放失败，请到相册查看保存结果");
        mediaPlayer = null;
        // Returning true marks the error as handled by this listener.
        return true;
    }

    public final void onBackClick(View view) {
        onBackPressed();
    }

    public final void onPlayClick(View view) {
        togglePlayback();
    }

    public final void onFullscreenClick(View view) {
        setFullscreen(!fullscreen);
    }

    public final void onVideoClick(View view) {
        togglePlayback();
    }

    /**
     * While analysing, the button toggles pause; otherwise it starts a new analysis only when
     * nothing is generating or saving.
     */
    public final void onPrimaryClick(View view) {
        if (analyzing) toggleAnalysisPause();
        else if (!generating && !saving) startAnalysis();
    }

    /**
     * The export button has two roles. In merge mode it ends analysis early and composes what was
     * analysed; otherwise it publishes an existing output.
     */
    public final void onExportClick(View view) {
        if (analyzing && paused && !finishRequested) {
            finishAndMerge();
        } else if (hasOutput && !analyzing && !generating && !saving) {
            saveToGallery(false);
        }
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) videoView.pause();
        else {
            // Within 100ms of the end, playback restarts from the beginning rather than starting
            // at the end and stopping at once.
            if (videoView.getCurrentPosition() >= videoView.getDuration() - 100) videoView.seekTo(0);
            videoView.start();
        }
        updateProgress();
    }

    public final void setFullscreen(boolean enabled) {
        fullscreen = enabled;
        headerBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
        infoPanel.setVisibility(enabled ? View.GONE : View.VISIBLE);
        // In fullscreen, the player takes all remaining height through weight 1; otherwise it
        // returns to the clamped fixed height.
        playerContainer.setLayoutParams(enabled
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, computePlayerHeight()));
        rootLayout.setPadding(enabled ? 0 : dp(16), 0, enabled ? 0 : dp(16), enabled ? 0 : dp(12));
        fullscreenButton.setContentDescription(enabled ? "退出全屏" : "全屏播放");
        getWindow().getDecorView().setSystemUiVisibility(
                enabled
                        ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        : View.SYSTEM_UI_FLAG_VISIBLE);
        // Fullscreen follows the sensor so landscape viewing works; leaving it locks the screen
        // back to portrait.
        setRequestedOrientation(enabled
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public final void showLeaveDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_follow_ball_leave);
        TextView message = dialog.findViewById(R.id.follow_leave_message);
        // The wording depends on whether analysis is currently paused.
        message.setText(paused
                ? "分析已暂停。离开后，本次分析进度将丢失。"
                : "视频仍在处理中。现在离开将丢失本次处理进度。");
        dialog.findViewById(R.id.follow_leave_continue).setOnClickListener(view -> {
            dialog.dismiss();
            // Continue resumes a paused analysis only when no merge is pending; a running analysis
            // or generation simply keeps going.
            if (analyzing && paused && !finishRequested) toggleAnalysisPause();
        });
        dialog.findViewById(R.id.follow_leave_stop).setOnClickListener(view -> {
            dialog.dismiss();
            // Finishing leads to onDestroy, which cancels analysis and any FFmpeg session and
            // deletes the output.
            finish();
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.52f);
            // Dialog width is 380dp or the screen width less 32dp, whichever is smaller.
            int width = Math.min(dp(380), getResources().getDisplayMetrics().widthPixels - dp(32));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Starts a fresh analysis run. It is silently refused until metadata is loaded and after
     * destruction.
     */
    public final void startAnalysis() {
        if (noMetadata || geometry == null || durationMs <= 0 || cancelled) return;
        // Any previous output is deleted, and the player is switched back to the source before the
        // new run begins.
        discardOutput();
        videoView.pause();
        resumeOnPrepared = false;
        seekSerial++;
        // A new token makes results from any earlier analysis, export or save on this screen
        // stale.
        taskToken++;
        finishRequested = false;
        paused = false;
        hasOutput = false;
        trackEndMs = 0;
        trackResult = null;
        analyzing = true;
        final int token = taskToken;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        statusText.setText("正在分析…");
        updateControls();
        // The token is captured so callbacks from this run can be told apart from a later restart.
        executor.execute(() -> runAnalysis(token));
    }

    /**
     * Flips the pause flag under the lock and wakes the analysis thread so it can block or
     * continue; ignored once a merge has been requested.
     */
    public final void toggleAnalysisPause() {
        if (!analyzing || finishRequested) return;
        synchronized (pauseLock) {
            paused = !paused;
            pauseLock.notifyAll();
        }
        statusText.setText(paused
                ? "分析已暂停，可继续分析或合成视频"
                : "正在继续分析…");
        updateControls();
    }

    /**
     * Only valid from the paused state. Sets finishRequested and clears paused together under the
     * lock, so waitIfPaused stops waiting and the analyzer wraps up at its current position.
     */
    public final void finishAndMerge() {
        if (!analyzing || !paused || finishRequested) return;
        synchronized (pauseLock) {
            finishRequested = true;
            paused = false;
            pauseLock.notifyAll();
        }
        statusText.setText("正在准备合成已分析片段…");
        updateControls();
    }

    /**
     * Runs on the executor and feeds each analysed frame into a FollowBallTrackBuilder; every UI
     * effect is posted to the main thread with this run's token.
     */
    public final void runAnalysis(final int token) {
        final FollowBallTrackBuilder builder = new FollowBallTrackBuilder();
        // A single-element array so the anonymous callback can update the furthest analysed frame
        // time.
        final long[] lastAnalyzedMs = {0L};
        BasketballVideoAutoClipAnalyzer.analyzeBallTrack(getApplicationContext(), sourcePath, durationMs,
                new BasketballVideoAutoClipAnalyzer.Control() {
                    @Override
                    public boolean isCancelled() {
                        // A restart or destruction changes the token or sets cancelled, which
                        // makes the analyzer stop.
                        return cancelled || taskToken != token;
                    }

                    @Override
                    public boolean shouldFinishCurrentProgress() {
                        return finishRequested;
                    }

                    @Override
                    public void waitIfPaused() {
                        synchronized (pauseLock) {
                            // Loops because a wake-up may come from an unrelated change; it
                            // returns once unpaused, merging or cancelled. An interrupt restores
                            // the flag and returns without waiting further.
                            while (paused && !finishRequested && !isCancelled()) {
                                try {
                                    pauseLock.wait();
                                } catch (InterruptedException exception) {
                                    Thread.currentThread().interrupt();
                                    return;
                                }
                            }
                        }
                    }
                }, new BasketballVideoAutoClipAnalyzer.Callback() {
                    @Override
                    public void onProgress(long processedFrames, long totalFrames, int clipCount, int durationSeconds) {
                        mainHandler.post(() -> reportProgress(token, processedFrames, totalFrames));
                    }

                    @Override
                    public void onFrameAnalyzed(long frameTimeMs) {
                        lastAnalyzedMs[0] = Math.max(lastAnalyzedMs[0], frameTimeMs);
                    }

                    @Override
                    public void onFrameResult(long frameTimeMs, @NonNull BasketballShotAnalysisResult result) {
                        List<FollowBallTrackBuilder.Detection> detections = new ArrayList<>();
                        List<BasketballDetection> rawDetections = result.detections;
                        if (rawDetections != null) {
                            for (BasketballDetection detection : rawDetections) {
                                FollowBallTrackBuilder.Detection output = toDetection(detection);
                                if (output != null) detections.add(output);
                            }
                        }
                        // The builder takes seconds, so frame times are divided by 1000; the
                        // frame's ball and hoop are passed separately from the full detection
                        // list.
                        builder.addFrame(frameTimeMs / 1000.0,
                                detections,
                                toDetection(result.ball),
                                null,
                                toBox(result.hoopRect));
                    }

                    @Override
                    public void onMadeClip(@NonNull BasketballVideoAutoClipAnalyzer.MadeClip clipFile) {
                    }

                    @Override
                    public void onComplete(int clipCount, int rawFrameCount, int muxedClipCount) {
                        // Read once so the end time and the status message agree even if the flag
                        // changes afterwards.
                        final boolean finished = finishRequested;
                        // An early merge ends the track at the last analysed frame, while a full
                        // run uses the whole duration; either way the end is capped at durationMs.
                        final long rawEndMs = finished ? lastAnalyzedMs[0] : durationMs;
                        final long endMs = Math.min(durationMs, rawEndMs);
                        final FollowBallTrackBuilder.Result result = builder.buildResult(endMs / 1000.0);
                        Log.i(TAG, "follow track " + result.log);
                        mainHandler.post(() -> onTrackReady(token, result, endMs, finished));
                    }

                    @Override
                    public void onError(@NonNull String message) {
                        mainHandler.post(() -> reportStopped(token, message));
                    }

                    @Override
                    public void onCancelled() {
                        mainHandler.post(() -> reportStopped(token));
                    }
                });
    }

    /**
     * Runs on the executor. It turns the track into per-frame camera positions, writes the FFmpeg
     * filter script and command, then hands them to startExport on the main thread. Any failure
     * removes partial files and shows the exception message.
     */
    public final void runExport(FollowBallTrackBuilder.Result result, long trackEnd, final int token) {
        File workDir = new File(getCacheDir(), "follow_ball");
        // Random names keep the script and output of overlapping runs from colliding in the shared
        // cache directory.
        File script = new File(workDir, UUID.randomUUID() + ".txt");
        File output = new File(workDir, "goodball_follow_" + UUID.randomUUID() + ".mp4");
        File watermark = null;
        try {
            if (!workDir.exists() && !workDir.mkdirs()) {
                throw new IllegalStateException("无法创建导出目录");
            }
            if (result == null) throw new IllegalStateException("当前片段还没有可用篮球轨迹");
            List<FollowBallRoutePlanner.TrackPoint> points = result.points;
            FollowBallRoutePlanner.Court court = result.court;
            long renderEndMs = trackEnd;
            List<FollowBallCameraPlanner.Frame> frames = FollowBallRoutePlanner.buildFrames(points, court, geometry, renderEndMs / 1000.0);
            // 生成水印图片，是否叠加水印取决于是否生成成功
            watermark = BrandWatermarkRenderer.exportWatermarkFile(this, workDir,
                    geometry.outputWidth, geometry.outputHeight);
            // The watermark margin is 1.8% of the shorter output side, with a minimum of 10px; a
            // 1080x1920 output gives round(19.44) = 19px.
            int marginPx = Math.max(10, Math.round(Math.min(geometry.outputWidth, geometry.outputHeight) * 0.018f));
            FollowBallExportCommand.writeOverlayFilterScript(
                    script, frames, geometry, renderEndMs / 1000.0, watermark != null, marginPx);
            String command = FollowBallExportCommand.buildExportCommandWithOverlay(
                    sourcePath, output.getAbsolutePath(), script, renderEndMs, watermark);
            final File watermarkFile = watermark;
            mainHandler.post(() -> startExport(token, script, output, watermarkFile, command, trackEnd));
        } catch (Exception exception) {
            deleteQuietly(script);
            deleteQuietly(output);
            deleteQuietly(watermark);
            mainHandler.post(() -> onExportError(token, exception));
        }
    }

    /**
     * Main-thread launch of the FFmpeg job. If the task became stale while the script was being
     * built, its files are deleted and nothing runs.
     */
    public final void startExport(final int token, File script, File output, File fileWatermark, String command, long trackEnd) {
        if (!isCurrentTask(token)) {
            deleteQuietly(script);
            deleteQuietly(output);
            deleteQuietly(fileWatermark);
            return;
        }
        exportSessionId = FFMpegKitUtil.runWithDefaultTimeouts(command, output.getAbsolutePath(), new IFFmpegCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int rate, long progressTimeMs) {
                if (!isCurrentTask(token)) return;
                // Export fills progress 70..98 after analysis used 0..70; e.g. 10000ms rendered of
                // a 20000ms track gives 70 + 14 = 84. Math.max guards against a zero track end.
                int exportProgress = 70 + (int) Math.min(28, progressTimeMs * 28 / Math.max(1, trackEnd));
                progressBar.setProgress(exportProgress);
            }

            @Override
            public void onCancel() {
                exportSessionId = -1;
                deleteQuietly(script);
                deleteQuietly(output);
                deleteQuietly(fileWatermark);
                // Status is reported only for the current task; stale runs just clean up.
                if (isCurrentTask(token)) reportStopped(token, "已取消生成");
            }

            @Override
            public void onComplete() {
                exportSessionId = -1;
                deleteQuietly(script);
                // The script and watermark are needed only during encoding; the output is kept
                // only if the run is still current.
                deleteQuietly(fileWatermark);
                if (!isCurrentTask(token)) {
                    deleteQuietly(output);
                    return;
                }
                mainHandler.post(() -> onOutputReady(token, output));
            }

            // Makes the new file the current output, plays it from the start and deletes the
            // previous output if it differs. VIP users get an automatic gallery save.
            public final void onOutputReady(int token, File file) {
                if (!isCurrentTask(token)) {
                    deleteQuietly(file);
                    return;
                }
                File previous = outputFile;
                outputFile = file;
                hasOutput = true;
                finishRequested = false;
                generating = false;
                progressBar.setProgress(100);
                statusText.setText("运镜视频已生成，可导出到相册");
                loadVideo(Uri.fromFile(file), true, 0);
                if (previous != null && !previous.equals(file)) deleteQuietly(previous);
                updateControls();
                if (isVip()) saveToGallery(true);
            }

            @Override
            public void onError(int errorCode, String message) {
                exportSessionId = -1;
                deleteQuietly(script);
                deleteQuietly(output);
                deleteQuietly(fileWatermark);
                if (isCurrentTask(token)) reportStopped(token, "运镜视频生成失败，请重试");
            }
        });
    }

    /**
     * Publishes outputFile to the gallery. It is refused while busy, after destruction or without
     * a valid file, and non-VIP users are sent to the VIP page instead.
     */
    public final void saveToGallery(boolean autoSave) {
        final File file = outputFile;
        if (generating || saving || cancelled || !hasOutput || file == null || !file.isFile()) return;
        if (!isVip()) {
            VipActivity.Companion.start(this);
            return;
        }
        // Android 9 and below need WRITE_EXTERNAL_STORAGE for gallery writes; when granted, the
        // save resumes from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingAutoSave = autoSave;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            return;
        }
        // The token is captured so a save that completes after a restart or destruction is
        // ignored.
        final int token = taskToken;
        saving = true;
        statusText.setText(autoSave ? "运镜视频已生成，正在自动保存到相册…" : "正在保存到相册…");
        updateControls();
        executor.execute(() -> saveInBackground(file, token, autoSave));
    }

    /**
     * Runs on the executor; a null published result signals failure to onSaveResult.
     */
    public final void saveInBackground(File file, int token, boolean autoSave) {
        AbCameraMediaRepository.PublishedMedia published = AbCameraMediaRepository.publishVideoFile(
                getApplicationContext(), file, file.getName());
        mainHandler.post(() -> onSaveResult(token, published, autoSave, file));
    }

    public final void onSaveResult(int token, @Nullable AbCameraMediaRepository.PublishedMedia published,
                                   boolean autoSave, File temporaryFile) {
        if (!isCurrentTask(token)) return;
        saving = false;
        // After publishing, the cache copy is deleted and playback switches to the gallery copy,
        // preferring its content uri and falling back to its file path.
        if (published != null) {
            outputFile = null;
            hasOutput = false;
            String message = autoSave ? "运镜视频已生成，已自动保存到相册" : "已保存到相册";
            statusText.setText(message);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Uri localUri = published.uri;
            loadVideo(localUri == null ? Uri.fromFile(new File(published.path)) : localUri,
                    true,
                    autoSave ? videoView.getCurrentPosition() : 0);
            deleteQuietly(temporaryFile);
        } else {
            statusText.setText(autoSave
                    ? "自动保存到相册失败，可点击导出到相册重试"
                    : "保存到相册失败，请检查权限和存储空间后重试");
        }
        updateControls();
    }

    public final void onExportError(int token, Exception exception) {
        reportStopped(token, exception.getMessage() == null ? "生成失败，请重试" : exception.getMessage());
    }

    private void reportStopped(int token) {
        reportStopped(token, "已停止");
    }

    /**
     * Common exit for failed, cancelled or stopped work: clears all busy flags, but only for the
     * current task.
     */
    public final void reportStopped(int token, String message) {
        if (!isCurrentTask(token)) return;
        analyzing = false;
        generating = false;
        saving = false;
        statusText.setText(message);
        updateControls();
    }

    private void reportProgress(int token, long processedFrames, long totalFrames) {
        // Ignored while paused or merging so late progress does not overwrite the pause or merge
        // status text.
        if (!isCurrentTask(token) || finishRequested || paused) return;
        // Analysis fills 0..70 of the bar; e.g. 150 of 600 frames is 25%, shown as 17 on the bar.
        int processPercent = (int) Math.min(100, processedFrames * 100 / Math.max(1, totalFrames));
        progressBar.setProgress(processPercent * 70 / 100);
        statusText.setText("正在分析… " + processPercent + "%");
    }

    private void onTrackReady(int token, FollowBallTrackBuilder.Result result, long endMs, boolean finished) {
        if (!isCurrentTask(token)) return;
        analyzing = false;
        paused = false;
        finishRequested = false;
        trackResult = result;
        trackEndMs = endMs;
        // At least two track points with confidence 0.15 or more are required before rendering;
        // otherwise the run ends with a message and no export.
        long strongCount = result.points.stream()
                .filter(point -> point.confidence >= 0.15f)
                .count();
        if (strongCount < 2 || trackEndMs <= 0) {
            statusText.setText("当前片段还没有可用篮球轨迹");
            updateControls();
            return;
        }
        statusText.setText(finished ? "正在合成已分析片段…" : "轨迹记录完成，正在生成运镜视频…");
        startGenerating();
    }

    /**
     * Captures the current track and token and queues runExport behind any task still on the
     * single executor.
     */
    public final void startGenerating() {
        if (generating || saving || cancelled) return;
        generating = true;
        videoView.pause();
        statusText.setText("正在生成…");
        updateControls();
        final int token = taskToken;
        final long finalEndMs = trackEndMs;
        final FollowBallTrackBuilder.Result finalResult = trackResult;
        executor.execute(() -> runExport(finalResult, finalEndMs, token));
    }

    public final boolean isCurrentTask(int token) {
        return !cancelled && taskToken == token;
    }

    public final void updateControls() {
        boolean processing = analyzing || generating || saving;
        // Primary label by state: analysing shows pause, resume or merging; generating or saving
        // shows a busy label; idle shows start.
        primaryButton.setText(analyzing
                ? finishRequested ? "正在合成…" : paused ? "继续分析" : "暂停分析"
                : generating || saving ? "正在生成…" : "开始运镜");
        primaryButton.setEnabled(!noMetadata && !generating && !saving
                && (!analyzing || !finishRequested));
        boolean mergeMode = analyzing && paused && !finishRequested;
        exportButton.setText(mergeMode ? "合成视频" : "导出到相册");
        // Merge mode reuses the export button, which is visible in merge mode or when an output
        // exists.
        exportContainer.setVisibility(mergeMode || hasOutput ? View.VISIBLE : View.GONE);
        exportButton.setEnabled(mergeMode || (hasOutput && !processing));
        if (vipBadge != null) {
            // The badge appears only when there is something to export and the user is not a VIP.
            vipBadge.setVisibility(!hasOutput || isVip() ? View.GONE : View.VISIBLE);
        }
        Window window = getWindow();
        // Keeps the screen awake during analysis, generation and saving.
        if (processing) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Null-safe membership check on the current auth's user VIP value.
     */
    private boolean isVip() {
        AuthBean authBean = AppApplication.currentAuth();
        return authBean != null && authBean.getUser() != null
                && VipUtils.checkIsMember(authBean.getUser().getVip());
    }

    public final void updateProgress() {
        if (cancelled || videoView == null) return;
        int playerProgress = videoView.getDuration();
        // While the user drags, the thumb and current time are left under the user's control.
        if (!seeking) {
            currentTimeText.setText(formatTime(videoView.getCurrentPosition()));
            // The position is mapped to the 0..10000 scale; e.g. 30000ms of 120000ms is 2500.
            seekBar.setProgress(playerProgress > 0 ? (int) (videoView.getCurrentPosition() * 10000L / playerProgress) : 0);
        }
        durationText.setText(formatTime(playerProgress));
        seekBar.setEnabled(playerProgress > 0);
        playButton.setImageResource(videoView.isPlaying()
                ? R.drawable.ic_quick_clip_pause : R.drawable.ic_quick_clip_play);
        playButton.setContentDescription(videoView.isPlaying() ? "暂停" : "播放");
        // The overlay play button hides during playback; tapping the video pauses it.
        playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
    }

    /**
     * Drops the current output. When one existed, the player is switched back to the source before
     * the file is deleted.
     */
    public final void discardOutput() {
        File previous = outputFile;
        outputFile = null;
        hasOutput = false;
        finishRequested = false;
        if (previous != null) {
            loadVideo(Uri.fromFile(new File(sourcePath)), false, 0);
            deleteQuietly(previous);
        }
    }
}
