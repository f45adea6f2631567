/*
 * Lets the user retime one segment of a source video and, optionally, turn part of it into a
 * zoom-effect clip. A range slider edits the segment's start and end in place. While the video
 * plays, a circle drawn on the overlay records the playback positions at which drawing started and
 * ended. That range and the circle's focus and zoom go to FineClipCropActivity (request 101); its
 * result triggers an FFBuildUtil encode with a progress dialog. Either Save or a finished encode
 * returns the segment and its list position to the caller.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.goodball.cut.R;

import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.google.android.material.slider.RangeSlider;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.evratix.common.utils.ToastUtils;

import java.io.File;

public class FineClipEditActivity extends AppCompatActivity
{

    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    public static final String EXTRA_SEGMENT = "extra_segment";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_NEW_SEGMENT_PATH = "extra_new_segment_path";

    public StandardGSYVideoPlayer player;
    public RangeSlider trimSlider;
    public TextView timeText;
    public DrawCircleOverlayView overlayView;
    public TextView effectHint;

    public String videoPath;
    /**
     * Mutated in place by the slider, the draw listener and the crop result, then sent back whole
     * in the result intent.
     */
    public FineClipActivity.Segment segment;
    /**
     * Stays -1 when the extra is missing and is echoed back unchanged, so the caller can match the
     * result to its list entry.
     */
    public int position;
    /**
     * Both draw positions stay -1 until a circle is drawn. They are set by the overlay listener
     * and read again only after the crop screen returns.
     */
    public long drawStartPosition = -1;
    public long drawEndPosition = -1;

    public View headerBar;

    public AlertDialog progressDialog;
    public ProgressBar progressBar;
    public TextView progressPercent;
    public TextView progressHint;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(0xFF181818);
        getWindow().setNavigationBarColor(0xFF181818);
        // Clears the light-status-bar flag so the status bar icons are drawn light against the
        // dark 0xFF181818 bar.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(com.ellevan.abcplus.R.layout.activity_fine_clip_edit);

        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        segment = (FineClipActivity.Segment) getIntent().getSerializableExtra(EXTRA_SEGMENT);
        position = getIntent().getIntExtra(EXTRA_POSITION, -1);

        // Both extras are required. Finishing here skips all view and player setup, which is why
        // onDestroy null-checks the player.
        if (segment == null || videoPath == null) {
            finish();
            return;
        }

        initViews();
        applyStatusBarPadding();
        setupPlayer();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        findViewById(com.ellevan.abcplus.R.id.btn_save).setOnClickListener(v -> onSaveClick(v));

        headerBar = findViewById(com.ellevan.abcplus.R.id.header_bar);
        player = findViewById(com.ellevan.abcplus.R.id.player_edit);
        trimSlider = findViewById(com.ellevan.abcplus.R.id.rs_trim);
        timeText = findViewById(com.ellevan.abcplus.R.id.tv_trim_time);
        overlayView = findViewById(com.ellevan.abcplus.R.id.draw_circle_overlay);
        effectHint = findViewById(com.ellevan.abcplus.R.id.tv_effect_hint);

        Pair<Integer, Integer> sizePair = VideoDurationUtil.getResolutionFromPath(videoPath);
        // Falls back to 1080x1920 when the file's resolution cannot be read. generateEffectSegment
        // uses the same fallback, so the overlay and the encoder agree.
        int videoWidth = sizePair != null ? sizePair.first : 1080;
        int videoHeight = sizePair != null ? sizePair.second : 1920;
        overlayView.setVideoSize(videoWidth, videoHeight);

        // A segment that already has its own rendered file gets no drawing overlay or hint, so no
        // further zoom effect can be started from it.
        if (segment.customVideoPath != null) {
            overlayView.setVisibility(View.GONE);
            effectHint.setVisibility(View.GONE);
        } else {
            // The circle is drawn while the video plays; the playback positions at start and end mark the effect range
            overlayView.setOnDrawCircleListener(new DrawCircleOverlayView.OnDrawCircleListener() {

                @Override
                public void onDrawStart() {
                    drawStartPosition = player.getCurrentPositionWhenPlaying();
                    effectHint.setVisibility(View.GONE);
                }

                @Override
                public void onDrawEnd(float relCenterX, float relCenterY, float zoom) {
                    drawEndPosition = player.getCurrentPositionWhenPlaying();
                    long dur = drawEndPosition - drawStartPosition;
                    // A stroke under 2000 ms of playback is rejected with a toast, the path is
                    // cleared and the hint shown again. For example, drawing from 4000 to 5500 ms
                    // gives 1500 and is discarded.
                    if (dur < 2000) {
                        ToastUtils.showToast(FineClipEditActivity.this, "时间太短，无效片段");
                        overlayView.clearPath();
                        effectHint.setVisibility(View.VISIBLE);
                        return;
                    }

                    segment.focusX = relCenterX;
                    segment.focusY = relCenterY;
                    segment.zoomFactor = FineClipZoomConfig.normalizeZoom(zoom);
                    // Midpoint of the drawn range, passed to the crop screen as its preview time.
                    // For example, start 4000 and end 7000 give 4000 + 1500 = 5500 ms.
                    long midMs = drawStartPosition + Math.max(0, (drawEndPosition - drawStartPosition) / 2);
                    FineClipCropActivity.start(FineClipEditActivity.this, videoPath, midMs, drawStartPosition, drawEndPosition, segment.focusX, segment.focusY, segment.zoomFactor, 101);
                }
            });
        }

        // The slider allows extending the segment by up to 10 s on either side
        long rangeStart = Math.max(0, segment.startMs - 10_000);
        long rangeEnd = segment.endMs + 10_000;

        trimSlider.setValueFrom(rangeStart);
        trimSlider.setValueTo(rangeEnd);
        trimSlider.setValues((float) segment.startMs, (float) segment.endMs);
        updateTrimLabel();
        // The listener is attached after setValues, so the initial values do not trigger
        // onTrimChanged.
        trimSlider.addOnChangeListener((RangeSlider.OnChangeListener) (slider, value, fromUser) -> onTrimChanged(slider, value, fromUser));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onSaveClick(View v) {
        returnSegmentResult();
    }

    private void updateTrimLabel() {
        timeText.setText("剪辑区间: " + formatTime(segment.startMs) + " - " + formatTime(segment.endMs));
    }

    private void applyStatusBarPadding() {
        int statusBarHeight = getStatusBarHeight();
        if (headerBar != null) {
            ViewGroup.LayoutParams params = headerBar.getLayoutParams();
            if (params != null) {
                // The header grows by the status bar height on top of 44 dp, and the top padding
                // pushes its content below the bar. For example, a 72 px bar at density 3 gives 72
                // + 132 = 204 px.
                params.height = statusBarHeight + (int) (44 * getResources().getDisplayMetrics().density);
                headerBar.setLayoutParams(params);
            }
            headerBar.setPadding(headerBar.getPaddingLeft(), statusBarHeight, headerBar.getPaddingRight(), headerBar.getPaddingBottom());
        }
    }

    public final int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension. If that resource is not found, the
        // result is 0 and the header keeps only its 44 dp.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public final void onTrimChanged(RangeSlider slider, float value, boolean fromUser) {
        // Only user drags are applied. Both thumbs are read back and truncated from float to whole
        // milliseconds, and the player seeks to the new start.
        if (fromUser) {
            segment.startMs = (long) slider.getValues().get(0).floatValue();
            segment.endMs = (long) slider.getValues().get(1).floatValue();
            updateTrimLabel();
            player.seekTo(segment.startMs);
        }
    }

    public final void generateEffectSegment(long startMs, long endMs) {
        // Playback is paused before encoding. The output goes to the cache directory under a
        // timestamped name, so each run writes a new file.
        player.onVideoPause();

        String outputPath = new File(getCacheDir(), "effect_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        showProgressDialog();

        Pair<Integer, Integer> sizePair = VideoDurationUtil.getResolutionFromPath(videoPath);
        int videoWidth = sizePair != null ? sizePair.first : 1080;
        int videoHeight = sizePair != null ? sizePair.second : 1920;

        // Progress total is the segment length plus the effect length. For example, a segment of
        // 10000–20000 and an effect of 3000–6000 give 10000 + 3000 = 13000 ms.
        long previewMs = (segment.endMs - segment.startMs) + (endMs - startMs);
        FFBuildUtil.INSTANCE.buildZoomEffectClip(
                videoPath,
                outputPath,
                segment.startMs,
                segment.endMs,
                startMs,
                endMs,
                segment.focusX,
                segment.focusY,
                segment.zoomFactor,
                videoWidth,
                videoHeight,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete() {
                        // Each encoder callback posts to the UI thread through runOnUiThread
                        // before touching the dialog, the overlay or the activity result.
                        runOnUiThread(() -> onSucceeded(outputPath, previewMs));
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(() -> onCancelled());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        runOnUiThread(() -> onFailed());
                    }

                    @Override
                    public void onProgress(int status, long currentTime) {
                        runOnUiThread(() -> updateProgress(previewMs, currentTime));
                    }

                    private void updateProgress(long totalDurationMs, long currentTime) {
                        // Ignored once the dialog is gone. The zero check prevents division by
                        // zero. Example: 6500 of 13000 ms gives 50; values outside 0–100 are
                        // clamped.
                        if (progressDialog != null && progressDialog.isShowing() && totalDurationMs > 0) {
                            int percent = (int) (currentTime * 100L / totalDurationMs);
                            int safePercent = Math.min(100, Math.max(0, percent));
                            setProgressUi(safePercent);
                        }
                    }

                    public final void onSucceeded(String finalPath, long previewMs) {
                        setProgressUi(100);
                        dismissProgressDialog();
                        ToastUtils.showToast(FineClipEditActivity.this, "特效片段已生成");

                        // The returned segment carries zoom 1.0 and no bullet flag. The new file
                        // path and the effect duration travel as separate extras.
                        segment.zoomFactor = 1.0f;
                        segment.hasBulletEffect = false;

                        Intent result = new Intent();
                        result.putExtra(EXTRA_SEGMENT, segment);
                        result.putExtra(EXTRA_POSITION, position);
                        result.putExtra(EXTRA_NEW_SEGMENT_PATH, finalPath);
                        result.putExtra("extra_effect_duration", previewMs);
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    private void onCancelled() {
                        dismissProgressDialog();
                        // Cancel and failure both clear the drawn path and show the hint again, so
                        // the user can draw another circle.
                        overlayView.clearPath();
                        effectHint.setVisibility(View.VISIBLE);
                    }

                    private void onFailed() {
                        dismissProgressDialog();
                        ToastUtils.showToast(FineClipEditActivity.this, "生成特效失败");
                        overlayView.clearPath();
                        effectHint.setVisibility(View.VISIBLE);
                    }

                });

    }

    /**
     * Save path: returns the possibly retimed segment with no new clip path, unlike the result
     * from a finished encode.
     */
    public final void returnSegmentResult() {
        Intent result = new Intent();
        result.putExtra(EXTRA_SEGMENT, segment);
        result.putExtra(EXTRA_POSITION, position);
        setResult(RESULT_OK, result);
        finish();
    }

    private void setupPlayer() {
        GSYVideoOptionBuilder builder = new GSYVideoOptionBuilder();
        builder.setThumbImageView(null)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(videoPath)
                .setCacheWithPlay(true)
                .setVideoTitle(segment.title)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onAutoComplete(String url, Object... objects) {
                        super.onAutoComplete(url, objects);
                    }

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // Seeking on prepare makes playback begin at the segment start rather than
                        // at the start of the file.
                        player.seekTo(segment.startMs);
                    }
                });
        builder.build(player);
        player.startPlayLogic();
    }

    public final void showProgressDialog() {
        // Any earlier dialog is closed first, so at most one progress dialog is open. It is not
        // cancelable, so it closes only when an encoder callback ends it.
        dismissProgressDialog();

        View content = LayoutInflater.from(this).inflate(com.ellevan.abcplus.R.layout.dialog_fine_clip_progress, null, false);
        progressBar = content.findViewById(com.ellevan.abcplus.R.id.progress_fine_clip);
        progressPercent = content.findViewById(com.ellevan.abcplus.R.id.tv_fine_clip_progress_percent);
        progressHint = content.findViewById(com.ellevan.abcplus.R.id.tv_fine_clip_progress_hint);
        progressBar.setProgress(0);
        progressPercent.setText("0%");

        progressDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(content)
                .setCancelable(false)
                .create();

        if (progressDialog.getWindow() != null) {
            // A transparent window background lets only the inflated layout's own background show.
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.show();
    }

    public final void setProgressUi(int progress) {
        // Each view is null-checked because dismissProgressDialog clears these references, which
        // turns late updates into no-ops.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressPercent != null) {
            progressPercent.setText(progress + "%");
        }
        if (progressHint != null) {
            // Hint text changes at 25 and 85 percent: below 25 the first message shows, from 25 to
            // 84 the second, and from 85 on the last.
            if (progress < 25) {
                progressHint.setText("正在截取片段，准备生成特写镜头");
            } else if (progress < 85) {
                progressHint.setText("正在加速生成拉进效果，请稍候");
            } else {
                progressHint.setText("正在收尾并保存特效片段");
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // References are cleared even when no dialog was showing, so this can be called
        // repeatedly, including from onDestroy.
        progressDialog = null;
        progressBar = null;
        progressPercent = null;
        progressHint = null;
    }

    private String formatTime(long timestamp) {
        // Whole seconds only, with the remainder dropped. For example, 75000 ms gives 75 s, shown
        // as "1分15秒"; 9500 ms gives "9秒".
        long totalSeconds = timestamp / 1000;
        long min = totalSeconds / 60;
        long sec = totalSeconds % 60;
        if (min > 0) {
            return min + "分" + sec + "秒";
        }
        return sec + "秒";
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        player.onVideoResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code passed to FineClipCropActivity.start. On OK, each returned extra
        // overrides focus or zoom, and a missing extra keeps the current value.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                segment.focusX = data.getFloatExtra("extra_center_x", segment.focusX);
                segment.focusY = data.getFloatExtra("extra_center_y", segment.focusY);
                segment.zoomFactor = data.getFloatExtra("extra_zoom", segment.zoomFactor);
                // Encodes using the draw positions recorded by the overlay listener before the
                // crop screen opened.
                generateEffectSegment(drawStartPosition, drawEndPosition);
            } else {
                // Backing out of the crop screen discards the drawn circle and shows the hint
                // again.
                overlayView.clearPath();
                effectHint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that may still be open when the activity goes away.
        dismissProgressDialog();
        // The player is never set up when onCreate finishes early for missing extras
        if (player != null) {
            player.release();
        }
    }
}
