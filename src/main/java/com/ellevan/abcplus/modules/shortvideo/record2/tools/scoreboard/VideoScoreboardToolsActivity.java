/*
 * Lets the user play a video, tap point buttons at moments in it to build a timed list of score
 * events, and then burn a matching scoreboard into a new copy of the video. Score events live in
 * one time-sorted list. The live preview recomputes totals from that list at the playback position
 * and draws them in ScoreOverlayView over the VideoView. Export copies the list on the main
 * thread, renders one PNG per distinct score state into a cache work directory, and writes an
 * ffconcat playlist that times those images. It then builds an FFmpeg command that overlays the
 * images and mixes in optional sound cues, and FFmpegKit callbacks drive the progress text,
 * gallery publishing and cleanup. Metadata loading and export run through TaskExecutor, and their
 * UI updates are posted back to the main thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools.scoreboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.BleScoreboardRenderer;
import com.ellevan.abcplus.modules.shortvideo.record2.BrandWatermarkRenderer;
import com.ellevan.abcplus.modules.shortvideo.record2.FFMpegKitUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.PersonalScoreboardRenderer;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.utils.VipUtils;
import com.evratix.common.utils.SharePreferenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds its whole view tree in code rather than from a layout resource. The public view fields
 * are filled by buildLayout, and most later methods restyle or toggle them, so buildLayout must
 * run before any of them.
 */
public final class VideoScoreboardToolsActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; start and startWithFlag set both, so callers should
     * launch through them.
     */
    public static final String EXTRA_SOURCE = "scoreboard_source";
    public static final String EXTRA_HAS_WATERMARK = "scoreboard_source_has_watermark";

    /**
     * Launches with hasWatermark false, meaning the source is treated as carrying no brand
     * watermark of its own.
     */
    public static void start(@NonNull Context context, @NonNull String sourcePath) {
        startWithFlag(context, sourcePath, false);
    }

    /**
     * Passing true says the source already contains a brand watermark; onCreate then turns off
     * drawing a second one on the overlay and on the exported boards.
     */
    public static void startWithFlag(@NonNull Context context, @NonNull String sourcePath, boolean hasWatermark) {
        context.startActivity(new Intent(context, VideoScoreboardToolsActivity.class)
                .putExtra(EXTRA_SOURCE, sourcePath)
                .putExtra(EXTRA_HAS_WATERMARK, hasWatermark));
    }

    /**
     * Progress polling, hint rotation and control hiding are all posted here, so onPause and
     * onDestroy can cancel each of them by its Runnable identity.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-sorted by timeMs after every insert. No running total is stored: the totals at any moment
     * are recomputed by summing the events at or before it.
     */
    public final ArrayList<ScoreEvent> scoreEvents = new ArrayList<>();
    /**
     * Indexed by team code (0 personal, 1 home, 2 away). Filled by createScorePanel and rewritten
     * on each updateScoreDisplay call.
     */
    public final TextView[] scoreTexts = new TextView[3];

    public LinearLayout rootLayout;
    public FrameLayout topBar;
    public LinearLayout contentLayout;
    public FrameLayout videoContainer;
    public VideoView videoView;
    public ScoreOverlayView scoreOverlay;
    public ImageButton playButton;
    public ImageButton fullscreenButton;
    public LinearLayout scoreControls;
    public LinearLayout personalScorePanel;
    public LinearLayout teamScorePanel;
    public TextView currentTimeText;
    public TextView durationText;
    public TextView styleText;
    public TextView scoreSummaryText;
    public TextView statusText;
    public TextView vipBadge;
    public SeekBar seekBar;
    public Button generateButton;
    public Button singleModeButton;
    public Button teamModeButton;
    public Switch shotSoundSwitch;
    public Switch scoreChangeSoundSwitch;
    public ProgressBar progressBar;

    public String sourcePath;
    /**
     * FFmpegKit session id of the running export, or -1 when idle. Back-press cancellation acts
     * only when the id is positive.
     */
    public long exportId = -1L;
    /**
     * Stays zero until metadata loads. Playback toggling, scoring and export all bail out while it
     * is not positive.
     */
    public long durationMs;
    /**
     * Display dimensions, already swapped for 90/270 degree rotation. They are used both to fit
     * the preview and as the pixel size of the rendered scoreboard bitmaps.
     */
    public int videoWidth;
    public int videoHeight;
    public boolean teamMode;
    public boolean fullscreen;
    /**
     * True while the seek bar is being dragged, so refreshProgress stops overwriting the thumb
     * position.
     */
    public boolean seeking;
    public boolean wasPlayingBeforeSeek;
    /**
     * Guards against starting a second export, and blocks adding or undoing scores while an export
     * runs.
     */
    public boolean generating;
    /**
     * Height of the video box outside fullscreen; setFullscreen restores it when leaving
     * fullscreen.
     */
    public int containerHeight;
    /**
     * Lets startHintTicker ignore repeat calls and lets hintTicker stop itself once cleared.
     */
    public boolean hintRunning;
    public int hintIndex;

    public String homeTeamName;
    public String awayTeamName;
    public boolean hasWatermark;

    /**
     * Polls playback every 200 ms while the activity is resumed. onResume posts it and onPause
     * removes it, so it does not keep running in the background.
     */
    public final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            mainHandler.postDelayed(this, 200L);
        }
    };

    // Fades out the play button while the video keeps playing
    public final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Playing is checked again because playback may have been paused during the 750 ms
            // delay before this runs.
            if (playButton != null && videoView != null && videoView.isPlaying()) {
                playButton.animate()
                        .alpha(0f)
                        .setDuration(180L)
                        .withEndAction(this::hidePlayButton)
                        .start();
            }
        }

        private void hidePlayButton() {
            // Checked once more after the 180 ms fade, so a pause during the fade keeps the button
            // in the layout.
            if (videoView != null && videoView.isPlaying()) {
                playButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The shot sound starts one second before the score moment. buildFfmpegCommand clamps it at
     * zero, so an event at 400 ms gets its shot sound at 0 ms.
     */
    public static final long SHOT_SOUND_LEAD_MS = 1000L;

    /**
     * Exports with more than six score events require membership; exactly six is still free (see
     * needsVip).
     */
    public static final int FREE_SCORE_LIMIT = 6;
    /**
     * Labels cycled on the generate button once FFmpeg progress reaches 99%.
     */
    public static final String[] PROGRESS_HINTS = {
            "正在整理画面，请稍候…",
            "正在写入音效，请稍候…",
            "正在完成视频，请勿退出…",
    };
    /**
     * Shows the next hint every 2.4 s while hintRunning is set. The index wraps with modulo, so
     * index 4 shows hint 1.
     */
    public final Runnable hintTicker = new Runnable() {
        @Override
        public void run() {
            if (!hintRunning || generateButton == null) {
                return;
            }
            generateButton.setText(PROGRESS_HINTS[hintIndex % PROGRESS_HINTS.length]);
            hintIndex++;
            mainHandler.postDelayed(this, 2400L);
        }
    };

    /**
     * A second call while the ticker runs is ignored, so repeated 99% progress callbacks do not
     * stack extra ticker loops.
     */
    public final void startHintTicker() {
        if (hintRunning) {
            return;
        }
        hintRunning = true;
        hintIndex = 0;
        mainHandler.post(hintTicker);
    }

    /**
     * Also resets the index, so the next run begins with the first hint.
     */
    public final void stopHintTicker() {
        hintRunning = false;
        mainHandler.removeCallbacks(hintTicker);
        hintIndex = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourcePath = getIntent().getStringExtra(EXTRA_SOURCE);
        // The overlay and export watermark is drawn only when watermarking is enabled in settings
        // and the caller did not report one already in the source.
        hasWatermark = BrandWatermarkRenderer.isWatermarkEnabled(this)
                && !getIntent().getBooleanExtra(EXTRA_HAS_WATERMARK, false);
        homeTeamName = RecordTimeHelper.getHomeTeamName(this);
        awayTeamName = RecordTimeHelper.getAwayTeamName(this);
        getWindow().setStatusBarColor(Color.rgb(16, 17, 20));
        getWindow().setNavigationBarColor(Color.BLACK);
        // Must come before the file check, because the failure path writes into statusText.
        buildLayout();

        // A missing or non-regular file stops here with durationMs still zero, so playback
        // toggling, scoring and export all stay inert.
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).isFile()) {
            statusText.setText("视频无法读取，请重新选择");
            return;
        }
        loadVideoAsync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Team names may have been edited elsewhere while this screen was away. Only a change
        // rebuilds the score panels, because createScorePanel also re-registers the scoreTexts
        // labels.
        String newHome = RecordTimeHelper.getHomeTeamName(this);
        String newAway = RecordTimeHelper.getAwayTeamName(this);
        if (!TextUtils.equals(homeTeamName, newHome) || !TextUtils.equals(awayTeamName, newAway)) {
            homeTeamName = newHome;
            awayTeamName = newAway;
            personalScorePanel.removeAllViews();
            personalScorePanel.addView(createScorePanel(0, "个人得分"));
            teamScorePanel.removeAllViews();
            teamScorePanel.addView(createScorePanel(1, homeTeamName + "得分"));
            teamScorePanel.addView(createScorePanel(2, awayTeamName + "得分"));
            rebuildScoreButtons();
            // Refreshes the panel labels and the overlay with the new names at the current
            // playback position.
            updateScoreDisplay(videoView.getCurrentPosition());
        }
        updateStyleText();
        updateGenerateHint();
        // Paired with the removal in onPause, so polling runs only while the screen is in front.
        mainHandler.post(progressTicker);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback whenever the activity leaves the foreground; the user resumes it by hand.
        videoView.pause();
        mainHandler.removeCallbacks(progressTicker);
    }

    @Override
    public void onDestroy() {
        // Clears every posted task, so none of them touches views after destruction.
        stopHintTicker();
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.removeCallbacks(hideControlsTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen. During an export it asks for confirmation. Otherwise it
        // performs the normal back action.
        if (fullscreen) {
            setFullscreen(false);
        } else if (generating) {
            new AlertDialog.Builder(this)
                    .setMessage("正在生成视频，确定取消？")
                    .setNegativeButton("继续生成", null)
                    .setPositiveButton("取消生成", (dialog, which) -> {
                        // Only the FFmpeg session is cancelled here; the UI reset is left to the
                        // export callbacks. exportId is still -1 while bitmaps are being prepared,
                        // so a cancel in that phase does nothing.
                        if (exportId > 0L) {
                            FFmpegKit.cancel(exportId);
                        }
                    })
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only fullscreen sizing depends on the screen height. Posting waits until the rotated
        // layout has sizes before re-measuring.
        if (fullscreen) {
            videoContainer.post(this::refreshFullscreenLayout);
        }
    }

    /**
     * Builds, from top to bottom: the top bar, then a scroll column holding the video box, seek
     * row, mode buttons, sound switches, score panels, summary, generate button and status text.
     * It ends with setTeamMode(false), so single-player styling and controls are applied from the
     * start.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(16, 17, 20));
        setContentView(rootLayout);

        topBar = new FrameLayout(this);
        ImageButton backButton = createIconButton(R.drawable.ic_video_tool_back, "返回", this::onBackClick);
        topBar.addView(backButton, new FrameLayout.LayoutParams(
                dpToPx(52),
                dpToPx(52),
                Gravity.CENTER_VERTICAL | Gravity.START));
        TextView title = createTextView("加记分牌", 19, Color.WHITE, true);
        title.setGravity(Gravity.CENTER);
        topBar.addView(title, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(56),
                Gravity.CENTER));
        rootLayout.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(56)));

        // The scroll view takes all height below the 56 dp top bar through weight 1 with zero
        // height.
        ScrollView scrollView = new ScrollView(this);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(24));
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f));

        videoContainer = new FrameLayout(this);
        videoContainer.setBackgroundColor(Color.rgb(16, 17, 20));
        videoView = new VideoView(this);
        videoView.setBackgroundColor(Color.BLACK);
        videoContainer.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        // Added after the VideoView so it draws on top. It covers the whole container and
        // letterboxes itself to the video frame in onDraw.
        scoreOverlay = new ScoreOverlayView(this);
        scoreOverlay.setWatermarkEnabled(hasWatermark);
        videoContainer.addView(scoreOverlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        playButton = createIconButton(R.drawable.ic_quick_clip_play, "播放", this::onPlayClick);
        playButton.setBackgroundResource(R.drawable.shape_quick_clip_play_btn);
        videoContainer.addView(playButton, new FrameLayout.LayoutParams(dpToPx(64), dpToPx(64), Gravity.CENTER));
        fullscreenButton = createIconButton(R.drawable.ic_quick_clip_fullscreen, "全屏", this::onFullscreenClick);
        FrameLayout.LayoutParams fullscreenLp = new FrameLayout.LayoutParams(dpToPx(44), dpToPx(44), Gravity.TOP | Gravity.START);
        fullscreenLp.setMargins(dpToPx(8), dpToPx(8), 0, 0);
        videoContainer.addView(fullscreenButton, fullscreenLp);
        // In-video score buttons, shown only in fullscreen, where the panels below the video are
        // hidden.
        scoreControls = new LinearLayout(this);
        scoreControls.setOrientation(LinearLayout.VERTICAL);
        scoreControls.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(8));
        scoreControls.setBackgroundColor(Color.argb(165, 16, 17, 20));
        scoreControls.setVisibility(View.GONE);
        FrameLayout.LayoutParams controlsLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        controlsLp.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(8));
        videoContainer.addView(scoreControls, controlsLp);
        // Keeps these two buttons above the later-added scoreControls and overlay, both for
        // drawing and for touches.
        fullscreenButton.bringToFront();
        playButton.bringToFront();
        // All three layers route taps to togglePlayback; the overlay sits on top and would
        // otherwise take clicks meant for the video.
        videoContainer.setOnClickListener(v -> onVideoAreaClick());
        videoView.setOnClickListener(v -> onVideoAreaClick());
        scoreOverlay.setOnClickListener(v -> onVideoAreaClick());
        // Starting height until setupVideo chooses 360 or 240 dp from the video orientation.
        containerHeight = dpToPx(260);
        contentLayout.addView(videoContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                containerHeight));

        LinearLayout seekRow = createRow();
        currentTimeText = createTextView("00:00", 12, Color.LTGRAY, false);
        durationText = createTextView("00:00", 12, Color.LTGRAY, false);
        seekBar = new SeekBar(this);
        seekRow.addView(currentTimeText);
        seekRow.addView(seekBar, new LinearLayout.LayoutParams(0, dpToPx(48), 1f));
        seekRow.addView(durationText);
        contentLayout.addView(seekRow);

        // 10 000 steps give 0.01% resolution. The position is durationMs * progress / 10000, so
        // progress 2500 on a 60 000 ms video is 15 000 ms.
        seekBar.setMax(10_000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the clock and scores here, since refreshProgress also
                // sets progress in code.
                if (fromUser) {
                    long target = durationMs * progress / 10_000L;
                    currentTimeText.setText(formatClock(target));
                    updateScoreDisplay(target);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses for the drag and remembers whether to resume, so playback does not move
                // the thumb under the user's finger.
                seeking = true;
                wasPlayingBeforeSeek = videoView.isPlaying();
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The real seek happens once, on release, not on every drag step.
                videoView.seekTo((int) (durationMs * seekBar.getProgress() / 10_000L));
                if (wasPlayingBeforeSeek) {
                    videoView.start();
                }
            }
        });

        LinearLayout modeRow = createRow();
        singleModeButton = createButton("单人记分", this::onSingleModeClick);
        teamModeButton = createButton("对阵记分", this::onTeamModeClick);
        modeRow.addView(singleModeButton, buttonLayoutParams());
        modeRow.addView(teamModeButton, buttonLayoutParams());
        contentLayout.addView(modeRow);

        LinearLayout soundRow = createRow();
        soundRow.addView(createSwitchRow("投篮音效", true), buttonLayoutParams());
        // The switch is child 1 of the row built by createSwitchRow, after the label; these casts
        // rely on that order.
        shotSoundSwitch = (Switch) ((LinearLayout) soundRow.getChildAt(0)).getChildAt(1);
        soundRow.addView(createSwitchRow("比分变化音效", false), buttonLayoutParams());
        scoreChangeSoundSwitch = (Switch) ((LinearLayout) soundRow.getChildAt(1)).getChildAt(1);
        shotSoundSwitch.setChecked(true);
        scoreChangeSoundSwitch.setChecked(true);
        contentLayout.addView(soundRow);

        // Holds team 0, while teamScorePanel holds teams 1 and 2. setTeamMode shows one panel and
        // hides the other.
        personalScorePanel = new LinearLayout(this);
        personalScorePanel.setOrientation(LinearLayout.VERTICAL);
        personalScorePanel.addView(createScorePanel(0, "个人得分"));
        contentLayout.addView(personalScorePanel);
        teamScorePanel = new LinearLayout(this);
        teamScorePanel.setOrientation(LinearLayout.VERTICAL);
        teamScorePanel.addView(createScorePanel(1, homeTeamName + "得分"));
        teamScorePanel.addView(createScorePanel(2, awayTeamName + "得分"));
        contentLayout.addView(teamScorePanel);

        scoreSummaryText = createTextView("暂无记分", 13, Color.LTGRAY, false);
        scoreSummaryText.setPadding(dpToPx(4), dpToPx(10), dpToPx(4), dpToPx(12));
        contentLayout.addView(scoreSummaryText);

        // Clipping is off so the elevated VIP badge and the button shadows are not cut at the
        // frame edge.
        FrameLayout generateFrame = new FrameLayout(this);
        generateFrame.setClipChildren(false);
        generateFrame.setClipToPadding(false);
        generateButton = createButton("生成并保存到相册", this::onGenerateClick);
        styleButton(generateButton,
                Color.rgb(215, 121, 49),
                Color.rgb(255, 178, 107),
                Color.argb(110, 255, 255, 255));
        generateFrame.addView(generateButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(52),
                Gravity.BOTTOM));

        // Made visible by updateGenerateHint when needsVip is true.
        vipBadge = createTextView("VIP", 9, Color.WHITE, true);
        vipBadge.setGravity(Gravity.CENTER);
        vipBadge.setBackgroundResource(R.drawable.bg_record_settings_vip_badge);
        vipBadge.setElevation(dpToPx(3));
        vipBadge.setVisibility(View.GONE);
        FrameLayout.LayoutParams vipLp = new FrameLayout.LayoutParams(
                dpToPx(34), dpToPx(18), Gravity.END | Gravity.TOP);
        vipLp.setMargins(0, 0, dpToPx(8), 0);
        generateFrame.addView(vipBadge, vipLp);

        LinearLayout.LayoutParams generateLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(60));
        contentLayout.addView(generateFrame, generateLp);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        statusText = createTextView("", 13, Color.LTGRAY, false);
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(0, dpToPx(8), 0, 0);
        contentLayout.addView(statusText);

        setTeamMode(false);
    }

    /**
     * Reading metadata does file I/O, so it runs through TaskExecutor; the result comes back
     * through mainHandler.
     */
    public final void loadVideoAsync() {
        TaskExecutor.execute(this, this::loadVideoMetadata);
    }

    /**
     * Runs off the main thread. Any failure is reported as an unreadable video and setupVideo
     * never runs, including a missing key, because parseLong and parseInt throw on null.
     */
    public final void loadVideoMetadata() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            long metadataDurationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // floorMod normalises negative rotations before the check, so -90 becomes 270.
            int rotation = rotationText == null ? 0 : Math.floorMod(Integer.parseInt(rotationText), 360);
            // At 90 or 270 degrees the stored frame is sideways, so width and height swap to the
            // displayed orientation; 1920x1080 at 90 becomes 1080x1920.
            if (rotation == 90 || rotation == 270) {
                int temp = width;
                width = height;
                height = temp;
            }
            // Effectively final copies for the lambda, since width and height were reassigned
            // above.
            int displayWidth = width;
            int displayHeight = height;
            mainHandler.post(() -> setupVideo(metadataDurationMs, displayWidth, displayHeight));
        } catch (Exception e) {
            mainHandler.post(() -> {
                statusText.setText("视频无法读取，请重新选择");
            });
        } finally {
            try {
                // The release call is wrapped so that a failure there cannot disturb the result
                // that was already posted.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Main-thread follow-up to metadata loading. It stores the dimensions, resizes the video box,
     * tells the overlay the frame size, starts loading the player and enables export.
     */
    public final void setupVideo(long metadataDurationMs, int width, int height) {
        durationMs = metadataDurationMs;
        videoWidth = width;
        videoHeight = height;
        boolean portrait = videoWidth < videoHeight;
        // A portrait video (taller than wide) gets a 360 dp box and any other gets 240 dp; a
        // square video counts as landscape.
        containerHeight = portrait ? dpToPx(360) : dpToPx(240);
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                containerHeight));
        scoreOverlay.setVideoSize(videoWidth, videoHeight);
        // Posted so the button is placed after the container has been laid out at its new height.
        videoContainer.post(this::updateFullscreenButtonPosition);
        durationText.setText(formatClock(durationMs));
        videoView.setVideoPath(sourcePath);
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setOnErrorListener(this::onVideoError);
        updateStyleText();
        generateButton.setEnabled(true);
    }

    /**
     * Clears the black background so the video surface shows, loops playback, seeks to 1 ms,
     * starts playing, and resets the overlay to the score at time 0.
     */
    public final void onVideoPrepared(MediaPlayer player) {
        videoView.setBackgroundColor(Color.TRANSPARENT);
        player.setLooping(true);
        videoView.seekTo(1);
        videoView.start();
        updatePlayButton(true);
        updateScoreDisplay(0L);
    }

    /**
     * Returning true marks the error as handled, so VideoView does not raise its own error dialog.
     */
    public final boolean onVideoError(MediaPlayer player, int what, int extra) {
        statusText.setText("视频播放失败，请重新选择");
        return true;
    }

    /**
     * Called every 200 ms, and skipped while seeking so the user's thumb position wins. 30 000 ms
     * of a 60 000 ms video maps to progress 5000, and a zero duration yields 0 so there is no
     * division by zero.
     */
    private void refreshProgress() {
        if (videoView == null || seeking) {
            return;
        }
        int current = videoView.getCurrentPosition();
        currentTimeText.setText(formatClock(current));
        seekBar.setProgress(durationMs > 0L ? (int) (10_000L * current / durationMs) : 0);
        updateScoreDisplay(current);
        // Passing false refreshes the icon without restarting the auto-hide timer, though a paused
        // video still forces the button visible.
        updatePlayButton(false);
    }

    /**
     * Within 100 ms of the end, playback restarts from zero; position 59 950 of a 60 000 ms video
     * rewinds before starting.
     */
    private void togglePlayback() {
        if (videoView == null || durationMs <= 0L) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            if (videoView.getCurrentPosition() >= durationMs - 100L) {
                videoView.seekTo(0);
            }
            videoView.start();
        }
        updatePlayButton(true);
    }

    /**
     * With showControls true, any fade is reset and, while playing, hideControlsTask is scheduled
     * for 750 ms later. A paused state always leaves the button fully opaque, whatever the flag.
     */
    public final void updatePlayButton(boolean showControls) {
        if (playButton == null || videoView == null) {
            return;
        }
        boolean isPlaying = videoView.isPlaying();
        int iconRes = isPlaying ? R.drawable.ic_quick_clip_pause : R.drawable.ic_quick_clip_play;
        playButton.setImageResource(iconRes);
        playButton.setContentDescription(isPlaying ? "暂停" : "播放");
        if (showControls || !isPlaying) {
            mainHandler.removeCallbacks(hideControlsTask);
            playButton.animate().cancel();
            playButton.setAlpha(1f);
            playButton.setVisibility(View.VISIBLE);
        }
        if (showControls && isPlaying) {
            mainHandler.postDelayed(hideControlsTask, 750L);
        }
    }

    private void onVideoAreaClick() {
        togglePlayback();
    }

    /**
     * Hides the top bar and every other child of contentLayout, stretches the video box to the
     * display height, drops the padding, switches to immersive system UI and lets the sensor
     * choose the orientation. Leaving fullscreen restores the portrait lock and containerHeight.
     */
    private void setFullscreen(boolean targetFullscreen) {
        fullscreen = targetFullscreen;
        topBar.setVisibility(targetFullscreen ? View.GONE : View.VISIBLE);

        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if (child != videoContainer) {
                child.setVisibility(targetFullscreen ? View.GONE : View.VISIBLE);
            }
        }
        videoContainer.setVisibility(View.VISIBLE);

        videoContainer.setLayoutParams(targetFullscreen
                ? new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels)
                : new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                containerHeight));
        contentLayout.setPadding(targetFullscreen ? 0 : dpToPx(16), 0,
                targetFullscreen ? 0 : dpToPx(16), targetFullscreen ? 0 : dpToPx(24));
        getWindow().getDecorView().setSystemUiVisibility(targetFullscreen
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_VISIBLE);
        setRequestedOrientation(targetFullscreen
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        scoreControls.setVisibility(targetFullscreen ? View.VISIBLE : View.GONE);
        fullscreenButton.setContentDescription(targetFullscreen ? "退出全屏" : "全屏");
        // Posted twice, once after the container resizes and once after scoreControls is laid out,
        // because the button position reads scoreControls.getTop().
        videoContainer.post(this::updateFullscreenButtonPosition);
        scoreControls.post(this::updateFullscreenButtonPosition);
        // The loop above made both score panels visible, so the non-fullscreen path below
        // re-applies the teamMode choice.
        if (targetFullscreen) {
            return;
        }
        personalScorePanel.setVisibility(teamMode ? View.GONE : View.VISIBLE);
        teamScorePanel.setVisibility(teamMode ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(generating ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-reads heightPixels after rotation, since that value differs between portrait and
     * landscape.
     */
    public final void refreshFullscreenLayout() {
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels));
        videoContainer.post(this::updateFullscreenButtonPosition);
    }

    // Places the fullscreen button at the bottom right of the fitted video area, above the score controls
    public final void updateFullscreenButtonPosition() {
        if (fullscreenButton == null || videoContainer == null
                || videoWidth <= 0 || videoHeight <= 0
                || videoContainer.getWidth() <= 0 || videoContainer.getHeight() <= 0) {
            return;
        }
        // Uses the same fit-centre math as the overlay. A 1080x1920 video in a 1080x720 box gives
        // scale 0.375, a fitted size of 405x720, left 337.5 and top 0.
        float scale = Math.min(
                (float) videoContainer.getWidth() / videoWidth,
                (float) videoContainer.getHeight() / videoHeight);
        float fittedWidth = videoWidth * scale;
        float fittedHeight = videoHeight * scale;
        float left = (videoContainer.getWidth() - fittedWidth) / 2f;
        float top = (videoContainer.getHeight() - fittedHeight) / 2f;
        int edgeMargin = dpToPx(4);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fullscreenButton.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.START;
        // Puts the button's right edge 4 dp inside the fitted frame's right edge, clamped so the
        // margin is not negative.
        lp.leftMargin = Math.max(0, Math.round(left + fittedWidth
                - fullscreenButton.getLayoutParams().width - edgeMargin));
        int bottomAlignedTop = Math.max(0, Math.round(top + fittedHeight
                - fullscreenButton.getLayoutParams().height - edgeMargin));
        // In fullscreen the button is lifted to sit 8 dp above the score controls, but never
        // higher than 4 dp below the top of the video frame.
        int controlsTop = fullscreen && scoreControls != null ? scoreControls.getTop() : 0;
        if (controlsTop > 0) {
            int toolbarTop = controlsTop - fullscreenButton.getLayoutParams().height - dpToPx(8);
            bottomAlignedTop = Math.max(Math.round(top + edgeMargin), Math.min(bottomAlignedTop, toolbarTop));
        }
        lp.topMargin = bottomAlignedTop;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        fullscreenButton.setLayoutParams(lp);
    }

    /**
     * Switches between single-player scoring (team 0) and two-team scoring (1 and 2). It swaps the
     * visible panel, highlights the active mode button, rebuilds the in-video buttons and
     * refreshes the overlay. Existing events are kept and still count toward needsVip, though only
     * the totals of the active mode are shown.
     */
    public final void setTeamMode(boolean teamMode) {
        this.teamMode = teamMode;
        personalScorePanel.setVisibility(teamMode ? View.GONE : View.VISIBLE);
        teamScorePanel.setVisibility(teamMode ? View.VISIBLE : View.GONE);
        styleButton(singleModeButton,
                teamMode ? Color.rgb(35, 39, 47) : Color.rgb(117, 70, 35),
                teamMode ? Color.rgb(67, 73, 84) : Color.rgb(255, 166, 87),
                Color.argb(85, 255, 166, 87));
        styleButton(teamModeButton,
                teamMode ? Color.rgb(117, 70, 35) : Color.rgb(35, 39, 47),
                teamMode ? Color.rgb(255, 166, 87) : Color.rgb(67, 73, 84),
                Color.argb(85, 255, 166, 87));

        rebuildScoreButtons();
        updateStyleText();
        updateScoreDisplay(videoView == null ? 0L : videoView.getCurrentPosition());
    }

    /**
     * Recreates the fullscreen score rows for the current mode. In team mode it makes one row per
     * team with a name label; in single mode it makes one unlabeled row.
     */
    public final void rebuildScoreButtons() {
        if (scoreControls == null) {
            return;
        }
        scoreControls.removeAllViews();
        if (teamMode) {
            scoreControls.addView(createTeamRow(homeTeamName, 1));
            scoreControls.addView(createTeamRow(awayTeamName, 2));
        } else {
            scoreControls.addView(createTeamRow(null, 0));
        }
        if (fullscreen) {
            scoreControls.post(this::updateFullscreenButtonPosition);
        }
    }

    /**
     * A null or empty name, as in single mode, leaves out the label. The row holds +1, +2 and +3
     * buttons followed by an undo button.
     */
    public final LinearLayout createTeamRow(@Nullable String name, int team) {
        LinearLayout row = createRow();
        if (!TextUtils.isEmpty(name)) {
            TextView label = createTextView(name, 12, Color.WHITE, true);
            label.setGravity(Gravity.CENTER);
            row.addView(label, new LinearLayout.LayoutParams(dpToPx(48), dpToPx(42)));
        }
        for (int points = 1; points <= 3; points++) {
            // Copied so each lambda captures its own value, because the loop variable is not
            // effectively final.
            final int pointValue = points;
            Button scoreButton = createButton("+" + points, view -> onTeamRowScore(team, pointValue, view));
            scoreButton.setTextSize(16f);
            scoreButton.setMinHeight(0);
            scoreButton.setMinimumHeight(0);
            scoreButton.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dpToPx(42), 1f);
            lp.setMargins(dpToPx(3), 0, dpToPx(3), 0);
            row.addView(scoreButton, lp);
        }
        Button undo = createButton("撤销", this::onUndoRowClick);
        undo.setTextSize(11f);
        undo.setMinHeight(0);
        undo.setMinimumHeight(0);
        undo.setPadding(0, 0, 0, 0);
        row.addView(undo, new LinearLayout.LayoutParams(dpToPx(46), dpToPx(42)));
        return row;
    }

    public final void onTeamRowScore(int team, int points, View ignored) {
        addScoreEvent(team, points);
    }

    public final void onUndoRowClick(View ignored) {
        undoLastScore();
    }

    /**
     * In team mode, team 0 is raised to 1 (home) by max; in single mode every event goes to team
     * 0. The time is clamped to [0, durationMs-1], so a position of 60 000 on a 60 000 ms video
     * becomes 59 999 and the event falls inside the last scoreboard segment.
     */
    public final void addScoreEvent(int team, int points) {
        if (durationMs <= 0L || generating) {
            return;
        }
        int targetTeam = teamMode ? Math.max(1, team) : 0;
        long currentMs = videoView.getCurrentPosition();
        long eventTime = Math.max(0L, Math.min(durationMs - 1L, currentMs));
        scoreEvents.add(new ScoreEvent(eventTime, targetTeam, points));
        // Events can arrive out of time order after a backwards seek, so the list is re-sorted.
        // List.sort is stable, so events with equal times keep their insertion order.
        scoreEvents.sort(Comparator.comparingLong(event -> event.timeMs));
        if (shotSoundSwitch.isChecked()) {
            // Preview sounds follow the same switches that export reads later.
            playSound(R.raw.shot_made);
        }
        if (scoreChangeSoundSwitch.isChecked()) {
            playSound(R.raw.score_change);
        }
        // Redraws at the event time, which is the clamped current position.
        updateScoreDisplay(eventTime);
        updateScoreSummary();
    }

    /**
     * Removes the last element of the time-sorted list, which is the latest-timed event. After a
     * backwards seek that need not be the event added most recently.
     */
    public final void undoLastScore() {
        if (scoreEvents.isEmpty() || generating) {
            return;
        }
        scoreEvents.remove(scoreEvents.size() - 1);
        updateScoreDisplay(videoView.getCurrentPosition());
        updateScoreSummary();
    }

    /**
     * Sums every event at or before timeMs per team. With +2 at 5 s and +3 at 12 s, the total is 2
     * at 10 s and 5 at 12 s. Any team code other than 0 and 1 counts as away. The personal style
     * is reloaded on each call, so a settings change shows on the next tick.
     */
    public final void updateScoreDisplay(long timeMs) {
        int personalScore = 0;
        int homeScore = 0;
        int awayScore = 0;
        for (ScoreEvent event : scoreEvents) {
            if (event.timeMs <= timeMs) {
                if (event.team == 0) {
                    personalScore += event.points;
                } else if (event.team == 1) {
                    homeScore += event.points;
                } else {
                    awayScore += event.points;
                }
            }
        }
        PersonalScoreboardRenderer.Style style = PersonalScoreboardRenderer.loadStyle(this);
        scoreOverlay.updateScores(teamMode, personalScore, homeScore, awayScore, homeTeamName, awayTeamName, style);
        if (scoreTexts[0] != null) {
            scoreTexts[0].setText("个人得分 " + personalScore + "分");
        }
        if (scoreTexts[1] != null) {
            scoreTexts[1].setText(homeTeamName + "得分 " + homeScore + "分");
        }
        if (scoreTexts[2] != null) {
            scoreTexts[2].setText(awayTeamName + "得分 " + awayScore + "分");
        }
    }

    /**
     * Shows the event count and the latest-timed event. It first refreshes the VIP hint, because
     * the count has changed.
     */
    public final void updateScoreSummary() {
        updateGenerateHint();
        if (scoreEvents.isEmpty()) {
            scoreSummaryText.setText("暂无记分");
            return;
        }
        ScoreEvent event = scoreEvents.get(scoreEvents.size() - 1);
        String teamLabel = event.team == 0 ? "个人" : event.team == 1 ? homeTeamName : awayTeamName;
        scoreSummaryText.setText(scoreEvents.size() + " 个记分点 · 最近 "
                + formatClock(event.timeMs) + "  " + teamLabel + " +" + event.points);
    }

    /**
     * Seven events without membership return true; six return false.
     */
    public final boolean needsVip() {
        return scoreEvents.size() > FREE_SCORE_LIMIT && !isVip();
    }

    public final void updateGenerateHint() {
        if (vipBadge == null || generateButton == null) {
            return;
        }
        boolean showBadge = needsVip();
        vipBadge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        generateButton.setContentDescription(showBadge ? "生成并保存到相册，VIP" : "生成并保存到相册");
    }

    /**
     * Missing auth or a missing user both count as not a member.
     */
    private boolean isVip() {
        AuthBean auth = AppApplication.currentAuth();
        UserInfoBean user = auth == null ? null : auth.getUser();
        return user != null && VipUtils.checkIsMember(user.getVip());
    }

    private void onSingleModeClick(View ignored) {
        setTeamMode(false);
    }

    private void onTeamModeClick(View ignored) {
        setTeamMode(true);
    }

    private void onGenerateClick(View ignored) {
        startExport();
    }

    /**
     * The checks run in order: no events shows a prompt, more than the free limit opens the
     * membership screen, and missing metadata or an export already running returns silently. Mode,
     * sound switches and team names are copied on the main thread, so later UI changes cannot
     * alter the export in progress.
     */
    public final void startExport() {
        if (scoreEvents.isEmpty()) {
            statusText.setText("请先在对应时间点添加比分");
            return;
        }
        if (needsVip()) {
            VipActivity.Companion.start(this);
            return;
        }
        if (durationMs <= 0L || generating) {
            return;
        }
        generating = true;
        videoView.pause();
        setControlsEnabled(false);
        generateButton.setText("正在准备 0%");
        statusText.setText("正在准备记分牌…");
        // The background task works on its own copy, so later edits to scoreEvents do not reach
        // it.
        ArrayList<ScoreEvent> events = new ArrayList<>(scoreEvents);
        boolean bleMode = teamMode;
        boolean playShotSound = shotSoundSwitch.isChecked();
        boolean playScoreChangeSound = scoreChangeSoundSwitch.isChecked();
        String exportHomeTeamName = homeTeamName;
        String exportAwayTeamName = awayTeamName;
        TaskExecutor.execute(this, () -> runExport(events, bleMode, exportHomeTeamName, exportAwayTeamName,
                playShotSound, playScoreChangeSound));
    }

    /**
     * Runs on a background thread. Each export gets a unique cache work directory for the images,
     * playlist and sounds, and the output file is named by the current time. Any exception before
     * FFmpeg starts goes to onExportFinished with a failure message, which also removes the work
     * directory.
     */
    public final void runExport(ArrayList<ScoreEvent> events,
                                boolean bleMode,
                                String exportHomeTeamName,
                                String exportAwayTeamName,
                                boolean playShotSound,
                                boolean playScoreChangeSound) {
        final File workDir = new File(getCacheDir(), "scoreboard_" + UUID.randomUUID());
        final File outputFile = new File(getCacheDir(), "goodball_scoreboard_" + System.currentTimeMillis() + ".mp4");
        try {
            if (!workDir.mkdirs()) {
                throw new IllegalStateException("无法创建临时目录");
            }
            File concatFile = writeConcatFile(workDir, events, bleMode, exportHomeTeamName, exportAwayTeamName);
            File shotSound = copyRawResource(workDir, R.raw.shot_made, "shot_made.mp3");
            File scoreSound = copyRawResource(workDir, R.raw.score_change, "score_change.mp3");
            String command = buildFfmpegCommand(concatFile, shotSound, scoreSound, outputFile, events,
                    playShotSound, playScoreChangeSound);

            runOnUiThread(() -> {
                statusText.setText("");
                generateButton.setText("正在生成 0%");
            });
            // The returned session id is stored so that back-press can cancel this run.
            exportId = FFMpegKitUtil.runWithDefaultTimeouts(command, outputFile.getAbsolutePath(), new IFFmpegCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress, long duration) {
                    // Each UI change is wrapped in runOnUiThread so it runs on the main thread,
                    // whichever thread calls back.
                    runOnUiThread(() -> updateProgressText(progress));
                }

                @Override
                public void onCancel() {
                    // onExportFinished posts its own UI reset, so it is called directly here.
                    onExportFinished(false, outputFile, workDir, "已取消生成");
                }

                @Override
                public void onComplete() {
                    // Updates the label first, then publishes in a separate background task
                    // because publishing does file I/O.
                    runOnUiThread(() -> showCompleted());
                    TaskExecutor.execute(VideoScoreboardToolsActivity.this,
                            () -> saveToGallery(outputFile, workDir));
                }

                @Override
                public void onError(int errorCode, String message) {
                    onExportFinished(false, outputFile, workDir, "生成失败，请重试");
                }

                private void updateProgressText(int progress) {
                    // Progress is clamped to 0..99. From 99 the numeric text stops and the hint
                    // ticker takes over the label. Below 80 the label reads as composing, and from
                    // 80 to 98 as writing.
                    int safeProgress = Math.min(99, Math.max(0, progress));
                    if (safeProgress >= 99) {
                        startHintTicker();
                        return;
                    }
                    if (safeProgress >= 80) {
                        generateButton.setText("正在写入视频 " + safeProgress + "%");
                    } else {
                        generateButton.setText("正在合成画面 " + safeProgress + "%");
                    }
                }

                private void showCompleted() {
                    stopHintTicker();
                    statusText.setText("");
                    generateButton.setText("视频已生成，正在保存到相册…");
                }

                // Success means publishVideoFile returned a non-null result. Any exception counts
                // as a failure, and the cache output is then kept.
                private void saveToGallery(File outputFile, File workDir) {
                    boolean saved = false;
                    try {
                        saved = AbCameraMediaRepository.publishVideoFile(
                                VideoScoreboardToolsActivity.this,
                                outputFile,
                                outputFile.getName()) != null;
                    } catch (Exception ignored) {
                    }
                    onExportFinished(saved, outputFile, workDir,
                            saved ? "已保存到相册" : "保存失败，请重试");
                }
            });
        } catch (Exception e) {
            onExportFinished(false, outputFile, workDir, "生成失败，请重试");
        }
    }

    /**
     * Can run on any thread; only the UI part is posted. The cache output is deleted only once
     * publishing reported success, and the work directory is removed in every case.
     */
    public final void onExportFinished(boolean saved, File outputFile, File workDir, String completedMessage) {
        if (saved && outputFile.isFile()) {
            outputFile.delete();
        }
        deleteRecursively(workDir);
        runOnUiThread(() -> finishExportUi(completedMessage));
    }

    /**
     * Restores the idle state: clears the session id and the generating flag, resets the button
     * text, shows the outcome message and re-enables the controls.
     */
    public final void finishExportUi(String completedMessage) {
        stopHintTicker();
        exportId = -1L;
        generating = false;
        progressBar.setVisibility(View.GONE);
        generateButton.setText("生成并保存到相册");
        statusText.setText(completedMessage);
        setControlsEnabled(true);
    }

    // Renders one scoreboard image per score change and lists them in an ffconcat file
    public final File writeConcatFile(File workDir, List<ScoreEvent> events, boolean bleMode,
                                      String exportHomeTeamName, String exportAwayTeamName) throws Exception {
        // Sorts its own copy, so callers need not pass sorted events.
        ArrayList<ScoreEvent> sortedEvents = new ArrayList<>(events);
        sortedEvents.sort(Comparator.comparingLong(event -> event.timeMs));
        ArrayList<ScoreState> states = new ArrayList<>();
        // The first state starts at 0 ms with every total at zero, so the video shows a zeroed
        // board before the first score.
        states.add(new ScoreState(0L, 0, 0, 0));
        int personalScore = 0;
        int homeScore = 0;
        int awayScore = 0;
        for (ScoreEvent event : sortedEvents) {
            if (event.team == 0) {
                personalScore += event.points;
            } else if (event.team == 1) {
                homeScore += event.points;
            } else {
                awayScore += event.points;
            }
            // Clamped into the video the same way addScoreEvent clamps.
            long eventTime = Math.min(durationMs - 1L, event.timeMs);
            // Events at the same millisecond collapse into one state carrying the cumulative
            // totals: +2 and +3 both at 4000 ms give a single state of 5 at 4000 ms. A first event
            // at 0 ms likewise replaces the initial zero state.
            if (!states.isEmpty() && states.get(states.size() - 1).timeMs == eventTime) {
                states.remove(states.size() - 1);
            }
            states.add(new ScoreState(eventTime, personalScore, homeScore, awayScore));
        }

        File file = new File(workDir, "scoreboard.ffconcat");
        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            writer.write("ffconcat version 1.0\n");
            for (int index = 0; index < states.size(); index++) {
                ScoreState state = states.get(index);
                // Each image lasts until the next state's time, and the last one until the end of
                // the video. States at 0, 4000 and 9000 ms on a 12 000 ms video get 4, 5 and 3
                // seconds.
                long endTime = index + 1 < states.size() ? states.get(index + 1).timeMs : durationMs;
                // Zero-padded names (score_0000.png, score_0001.png and so on) must match the
                // playlist entries written below and the repeated final entry.
                String fileName = String.format(Locale.US, "score_%04d.png", index);
                Bitmap bitmap;
                if (bleMode) {
                    BleScoreboardRenderer.Style style = BleScoreboardRenderer.Style.fromCode(
                            SharePreferenceUtils.getInterger(this, "sp_ble_scoreboard_style"));
                    List<BleScoreboardRenderer.Entry> entries = Arrays.asList(
                            new BleScoreboardRenderer.Entry("home", exportHomeTeamName, String.valueOf(state.homeTotal), null),
                            new BleScoreboardRenderer.Entry("away", exportAwayTeamName, String.valueOf(state.awayTotal), null));
                    bitmap = BleScoreboardRenderer.renderToBitmap(videoWidth, videoHeight,
                            entries, "", style, "比分",
                            hasWatermark && videoWidth >= videoHeight ? videoHeight * 0.09f : 0f, true);
                } else {
                    bitmap = PersonalScoreboardRenderer.renderToBitmap(videoWidth, videoHeight,
                            state.personalTotal, PersonalScoreboardRenderer.loadStyle(this));
                }
                // The watermark is drawn into the board image itself, so it is burned in together
                // with the scores.
                if (hasWatermark) {
                    Bitmap watermark = BrandWatermarkRenderer.loadWatermarkBitmap(this);
                    BrandWatermarkRenderer.drawWatermark(new Canvas(bitmap),
                            videoWidth, videoHeight, watermark);
                    if (watermark != null) {
                        watermark.recycle();
                    }
                }
                try (FileOutputStream out = new FileOutputStream(new File(workDir, fileName))) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IllegalStateException("记分牌生成失败");
                    }
                } finally {
                    // Recycled in finally, so the bitmap is freed even when compress fails and
                    // throws.
                    bitmap.recycle();
                }
                // Each entry lists its image, a framerate option and its duration in seconds with
                // six decimals.
                writer.write("file '" + fileName + "'\n");
                writer.write("option framerate 1000\n");
                // The floor of 1 ms keeps every duration positive.
                writer.write(String.format(Locale.US, "duration %.6f\n",
                        Math.max(1L, endTime - state.timeMs) / 1000.0d));
            }
            // The final image is listed once more with no duration after it, so the last segment
            // keeps its duration through to the end.
            writer.write("file '" + String.format(Locale.US, "score_%04d.png", states.size() - 1) + "'\n");
        }
        return file;
    }

    /**
     * Input 0 is the source video, input 1 is the concat playlist, and inputs 2 and up are one per
     * sound cue. Cue i is therefore referenced as stream [i+2:a].
     */
    public final String buildFfmpegCommand(File concatFile, File shotSound, File scoreSound,
                                           File outputFile, List<ScoreEvent> events,
                                           boolean playShotSound, boolean playScoreChangeSound) {
        StringBuilder command = new StringBuilder();
        command.append("-y -i ").append(quote(sourcePath))
                .append(" -f concat -safe 0 -i ").append(quote(concatFile.getAbsolutePath()));
        ArrayList<SoundCue> soundCues = new ArrayList<>();
        // Each event yields up to two cues: the shot sound one second early and the score sound on
        // time. An event at 5000 ms gives cues at 4000 and 5000 ms.
        for (ScoreEvent event : events) {
            if (playShotSound) {
                soundCues.add(new SoundCue(Math.max(0L, event.timeMs - SHOT_SOUND_LEAD_MS), shotSound));
            }
            if (playScoreChangeSound) {
                soundCues.add(new SoundCue(event.timeMs, scoreSound));
            }
        }
        // The same file is added as a separate input for each cue, since a filtergraph input
        // stream can be consumed only once without a split.
        for (SoundCue soundCue : soundCues) {
            command.append(" -i ").append(quote(soundCue.soundFile.getAbsolutePath()));
        }

        StringBuilder filter = new StringBuilder();
        // The source is resampled to 30 fps and scaled to even dimensions, which yuv420p needs.
        // The board stream is overlaid at 0:0 and repeats its last image if it ends early.
        filter.append("[0:v]fps=30,scale=")
                .append(evenDimension(videoWidth)).append(":").append(evenDimension(videoHeight))
                .append(",setsar=1[base];");
        filter.append("[1:v]setpts=PTS-STARTPTS,format=rgba[board];");
        filter.append("[base][board]overlay=0:0:eof_action=repeat:repeatlast=1,format=yuv420p[v]");

        boolean sourceHasAudio = hasAudioTrack(sourcePath);
        // Audio is built when the source has audio or any cue exists; otherwise the output has no
        // audio track at all.
        boolean concatAudio = sourceHasAudio || !soundCues.isEmpty();
        if (concatAudio) {
            filter.append(";");
            if (sourceHasAudio) {
                // Source audio is padded with silence and trimmed to the video length, so amix
                // with duration=first ends with the video. Without source audio, a silent 44.1 kHz
                // stereo track of the same length becomes the base.
                filter.append("[0:a]apad,atrim=duration=")
                        .append(durationMs / 1000.0d).append("[basea];");
            } else {
                filter.append("anullsrc=r=44100:cl=stereo,atrim=duration=")
                        .append(durationMs / 1000.0d).append("[basea];");
            }
            if (!soundCues.isEmpty()) {
                for (int i = 0; i < soundCues.size(); i++) {
                    // adelay with all=1 shifts every channel of cue i by its delay in
                    // milliseconds.
                    filter.append("[").append(i + 2).append(":a]adelay=")
                            .append(soundCues.get(i).delayMs)
                            .append(":all=1,volume=0.95[d").append(i).append("];");
                }
                filter.append("[basea]");
                for (int i = 0; i < soundCues.size(); i++) {
                    filter.append("[d").append(i).append("]");
                }
                // The input count is the cues plus the base. normalize=0 keeps each input at its
                // own level rather than scaling the inputs down by the count.
                filter.append("amix=inputs=").append(soundCues.size() + 1)
                        .append(":duration=first:dropout_transition=0:normalize=0[a]");
            } else {
                filter.append("[basea]anull[a]");
            }
        }

        command.append(" -filter_complex ").append(quote(filter.toString()));
        command.append(" -map \"[v]\"");
        if (concatAudio) {
            command.append(" -map \"[a]\" -c:a aac -b:a 160k");
        }
        // -t caps the output at the source duration in seconds, so 65 432 ms becomes 65.432.
        command.append(" -t ").append(String.format(Locale.US, "%.3f", durationMs / 1000.0d))
                .append(" -c:v libx264 -preset veryfast -crf 20 -pix_fmt yuv420p -movflags +faststart ")
                .append(quote(outputFile.getAbsolutePath()));
        return command.toString();
    }

    /**
     * Copies a bundled raw sound to a real file so FFmpeg can open it by path.
     */
    public final File copyRawResource(File workDir, int rawId, String fileName) throws Exception {
        File file = new File(workDir, fileName);
        try (InputStream input = getResources().openRawResource(rawId);
             FileOutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream; a read of zero bytes just loops again.
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        }
        return file;
    }

    /**
     * Rounds down to an even number with a floor of 2, so 1081 becomes 1080 and 1 becomes 2.
     */
    public static int evenDimension(int value) {
        return Math.max(2, (value / 2) * 2);
    }

    /**
     * Any error while probing counts as no audio, which then leaves source audio out of the
     * export.
     */
    public static boolean hasAudioTrack(String sourcePath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourcePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    /**
     * Backslashes are escaped before quotes, so the escapes added for quotes are not doubled;
     * input a"b becomes "a\"b".
     */
    public static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Works depth-first, so each directory is empty by the time it is deleted. Delete results are
     * ignored.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Score and undo buttons are not disabled here; addScoreEvent and undoLastScore check
     * generating instead.
     */
    public final void setControlsEnabled(boolean enabled) {
        generateButton.setEnabled(enabled);
        singleModeButton.setEnabled(enabled);
        teamModeButton.setEnabled(enabled);
        shotSoundSwitch.setEnabled(enabled);
        scoreChangeSoundSwitch.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    /**
     * Describes the style export will use: the saved team scoreboard style code in team mode, the
     * saved personal style otherwise.
     */
    public final void updateStyleText() {
        if (styleText == null) {
            return;
        }
        if (teamMode) {
            BleScoreboardRenderer.Style style = BleScoreboardRenderer.Style.fromCode(
                    SharePreferenceUtils.getInterger(this, "sp_ble_scoreboard_style"));
            styleText.setText("应用录像设置：" + style.label);
        } else {
            PersonalScoreboardRenderer.Style style = PersonalScoreboardRenderer.loadStyle(this);
            styleText.setText("应用录像设置：个人记分牌 · " + style.label);
        }
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    public final LinearLayout.LayoutParams buttonLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dpToPx(48), 1f);
        params.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        return params;
    }

    public final TextView createTextView(String text, int sp, int color, boolean bold) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(null, android.graphics.Typeface.BOLD);
        }
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Every button gets the default dark style and press animation; styleButton can be called
     * again later to recolour it.
     */
    public final Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(14f);
        button.setAllCaps(false);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        styleButton(button,
                Color.rgb(40, 44, 52),
                Color.rgb(70, 77, 89),
                Color.argb(80, 255, 255, 255));
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Registers its header label in scoreTexts[team], so a rebuilt panel must be made here to keep
     * its label updating. The point buttons are green, blue and orange for +1, +2 and +3, each
     * with a ripple in its stroke colour at alpha 95.
     */
    public final LinearLayout createScorePanel(int team, String title) {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headerRow = createRow();
        TextView label = createTextView(title + " 0分", 13, Color.LTGRAY, false);
        label.setPadding(dpToPx(4), dpToPx(8), 0, dpToPx(4));
        scoreTexts[team] = label;
        headerRow.addView(label, new LinearLayout.LayoutParams(0, dpToPx(42), 1f));
        Button undo = createButton("撤销", view -> onUndoButtonClick(view));
        undo.setTextSize(12f);
        undo.setMinHeight(0);
        undo.setMinimumHeight(0);
        undo.setPadding(0, 0, 0, 0);
        styleButton(undo,
                Color.rgb(52, 34, 41),
                Color.rgb(215, 106, 123),
                Color.argb(90, 215, 106, 123));
        LinearLayout.LayoutParams undoLp = new LinearLayout.LayoutParams(dpToPx(66), dpToPx(34));
        undoLp.setMargins(dpToPx(4), dpToPx(5), dpToPx(4), dpToPx(2));
        headerRow.addView(undo, undoLp);
        panel.addView(headerRow);

        LinearLayout row = createRow();
        for (int points = 1; points <= 3; points++) {
            final int pointValue = points;
            Button button = createButton("+" + points, view -> onPersonalRowScore(team, pointValue, view));
            int[] bg = {Color.rgb(24, 53, 46), Color.rgb(30, 47, 70), Color.rgb(59, 42, 27)};
            int[] stroke = {Color.rgb(57, 198, 157), Color.rgb(91, 156, 255), Color.rgb(255, 154, 69)};
            button.setTextSize(18f);
            styleButton(button, bg[points - 1], stroke[points - 1],
                    Color.argb(95, Color.red(stroke[points - 1]), Color.green(stroke[points - 1]),
                            Color.blue(stroke[points - 1])));
            row.addView(button, buttonLayoutParams());
        }
        panel.addView(row);
        return panel;
    }

    public final void onPersonalRowScore(int team, int points, View ignored) {
        addScoreEvent(team, points);
    }

    public final void onUndoButtonClick(View ignored) {
        undoLastScore();
    }

    /**
     * Wraps a rounded 8 dp background with a 1 dp stroke in a ripple; the white mask keeps the
     * ripple inside the rounded shape. Calling it again replaces both the background and the touch
     * listener.
     */
    public final void styleButton(Button button, int backgroundColor, int strokeColor, int rippleColor) {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(backgroundColor);
        normal.setCornerRadius(dpToPx(8));
        normal.setStroke(dpToPx(1), strokeColor);
        GradientDrawable mask = new GradientDrawable();
        mask.setColor(Color.WHITE);
        mask.setCornerRadius(dpToPx(8));
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(rippleColor), normal, mask);
        button.setBackground(ripple);
        button.setElevation(dpToPx(2));
        // Press feedback: shrink and lower the button while touched
        button.setOnTouchListener((view, event) -> {
            // Disabled buttons get no press animation or haptic tap.
            if (!view.isEnabled()) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                view.performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP);
                view.animate()
                        .scaleX(0.965f)
                        .scaleY(0.965f)
                        .translationY(dpToPx(1))
                        .setDuration(70L)
                        .start();
                view.setElevation(0f);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0f)
                        .setDuration(110L)
                        .start();
                view.setElevation(dpToPx(2));
            }
            // Returning false leaves the event to the button's normal click handling.
            return false;
        });
    }

    /**
     * The label takes the remaining width and the switch sits after it at index 1, which
     * buildLayout's casts rely on.
     */
    public final LinearLayout createSwitchRow(String label, boolean checked) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = createTextView(label, 13, Color.WHITE, true);
        Switch toggle = new Switch(this);
        toggle.setContentDescription(label);
        row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        row.addView(toggle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return row;
    }

    private ImageButton createIconButton(int iconRes, String contentDescription, View.OnClickListener listener) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconRes);
        button.setColorFilter(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        button.setContentDescription(contentDescription);
        button.setOnClickListener(listener);
        return button;
    }

    public final void onBackClick(View ignored) {
        onBackPressed();
    }

    public final void onPlayClick(View ignored) {
        togglePlayback();
    }

    public final void onFullscreenClick(View ignored) {
        setFullscreen(!fullscreen);
    }

    /**
     * Creates a new player for each tap, so sounds can overlap, and each player releases itself on
     * completion. create returns null when the resource cannot be prepared, and that tap is then
     * silent.
     */
    public final void playSound(int rawRes) {
        MediaPlayer player = MediaPlayer.create(this, rawRes);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * 16 dp at density 2.75 gives 44 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Minutes do not roll over into hours, so 3 725 000 ms formats as 62:05.
     */
    private static String formatClock(long millis) {
        long seconds = Math.max(0L, millis / 1000L);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Immutable. Team 0 is personal and 1 is home; every other value is summed as away.
     */
    public static final class ScoreEvent {
        public final long timeMs;
        public final int team;
        public final int points;

        public ScoreEvent(long timeMs, int team, int points) {
            this.timeMs = timeMs;
            this.team = team;
            this.points = points;
        }
    }

    /**
     * Cumulative totals that hold from timeMs until the next state's time.
     */
    public static final class ScoreState {
        public final long timeMs;
        public final int personalTotal;
        public final int homeTotal;
        public final int awayTotal;

        public ScoreState(long timeMs, int personalTotal, int homeTotal, int awayTotal) {
            this.timeMs = timeMs;
            this.personalTotal = personalTotal;
            this.homeTotal = homeTotal;
            this.awayTotal = awayTotal;
        }
    }

    /**
     * One sound input for the export, placed delayMs into the mixed audio track.
     */
    public static final class SoundCue {
        public final long delayMs;
        public final File soundFile;

        public SoundCue(long delayMs, File soundFile) {
            this.delayMs = delayMs;
            this.soundFile = soundFile;
        }
    }

    /**
     * Draws the live preview scoreboard inside the letterboxed video frame, using the same
     * renderer classes that export uses.
     */
    public static final class ScoreOverlayView extends View {
        public int videoWidth;
        public int videoHeight;
        public boolean bleMode;
        public boolean watermarkEnabled;
        public int personalScore;
        public int homeScore;
        public int awayScore;
        /**
         * Shown until the first updateScores call supplies the configured team names.
         */
        public String homeName = "红队";
        public String awayName = "蓝队";
        public PersonalScoreboardRenderer.Style personalStyle = PersonalScoreboardRenderer.Style.MINIMAL;

        public ScoreOverlayView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        public void setWatermarkEnabled(boolean enabled) {
            this.watermarkEnabled = enabled;
            invalidate();
        }

        public void updateScores(boolean bleMode, int personalScore, int homeScore, int awayScore,
                                 String homeName, String awayName, PersonalScoreboardRenderer.Style style) {
            this.bleMode = bleMode;
            this.personalScore = personalScore;
            this.homeScore = homeScore;
            this.awayScore = awayScore;
            this.homeName = homeName;
            this.awayName = awayName;
            this.personalStyle = style;
            invalidate();
        }

        public void setVideoSize(int videoWidth, int videoHeight) {
            // Clamped to at least 1 so the scale division in onDraw stays finite.
            this.videoWidth = Math.max(1, videoWidth);
            this.videoHeight = Math.max(1, videoHeight);
            invalidate();
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            float left = 0f;
            float top = 0f;
            float drawWidth = getWidth();
            float drawHeight = getHeight();
            // Fits the video frame into the view, centred. A 1920x1080 video in a 1080x720 view
            // gives scale 0.5625, a 1080x607.5 frame and top 56.25.
            if (videoWidth > 0 && videoHeight > 0 && getWidth() > 0 && getHeight() > 0) {
                float scale = Math.min((float) getWidth() / videoWidth, (float) getHeight() / videoHeight);
                drawWidth = videoWidth * scale;
                drawHeight = videoHeight * scale;
                left = (getWidth() - drawWidth) / 2f;
                top = (getHeight() - drawHeight) / 2f;
            }
            canvas.save();
            canvas.clipRect(left, top, left + drawWidth, top + drawHeight);
            canvas.translate(left, top);
            int scoreboardWidth = Math.max(1, Math.round(drawWidth));
            int scoreboardHeight = Math.max(1, Math.round(drawHeight));
            boolean landscapeVideo = scoreboardWidth >= scoreboardHeight;
            // Matches the export: a 9% top inset in landscape when the watermark is on, used only
            // by the team scoreboard.
            float topInset = watermarkEnabled && landscapeVideo ? scoreboardHeight * 0.09f : 0f;
            if (!bleMode) {
                PersonalScoreboardRenderer.drawScoreboard(canvas, scoreboardWidth, scoreboardHeight,
                        personalScore, personalStyle);
            } else {
                // The team style and the match title are set on the renderer each frame from
                // current settings, just before it draws.
                BleScoreboardRenderer.setCurrentStyle(BleScoreboardRenderer.Style.fromCode(
                        SharePreferenceUtils.getInterger(getContext(), "sp_ble_scoreboard_style")));
                BleScoreboardRenderer.setCustomTitle(RecordTimeHelper.buildMatchTitle(getContext()));
                List<BleScoreboardRenderer.Entry> entries = Arrays.asList(
                        new BleScoreboardRenderer.Entry("home", homeName, String.valueOf(homeScore), null),
                        new BleScoreboardRenderer.Entry("away", awayName, String.valueOf(awayScore), null));
                BleScoreboardRenderer.drawScoreboard(canvas, scoreboardWidth,
                        scoreboardHeight, entries, "", topInset);
            }
            canvas.restore();
        }
    }
}
