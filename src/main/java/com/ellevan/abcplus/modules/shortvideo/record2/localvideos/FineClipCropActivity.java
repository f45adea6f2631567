/*
 * Lets the user choose an effect time window and a focus rectangle on one frame of a local video,
 * then returns those choices to the caller or exports the window as a GIF; it also holds methods
 * that render an effect preview or a final effect video through FFBuildUtil. onCreate reads the
 * incoming range, frame time and focus from the intent, measures the video's display ratio and
 * rotation, and derives a default window of one to five seconds around the frame. The trim editor
 * reports window changes to onTrimChanged, which moves the frame time to the window's middle and
 * reloads the preview frame on a worker thread. The requestId counter makes only the newest frame
 * load reach the image view. Long jobs show a single non-cancelable progress dialog that their
 * FFmpeg callbacks update and close on the main thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.evratix.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Meant to be opened through start() with startActivityForResult; every result it sets is
 * RESULT_OK, and leaving with the back button finishes without setting one.
 */
public class FineClipCropActivity extends AppCompatActivity {

    /**
     * Input extras read in onCreate; the numeric ones have defaults there, so a caller that omits
     * one still gets a usable window and focus.
     */
    public static final String VIDEO_PATH_KEY = "extra_video_path";
    public static final String FRAME_TIME_MS_KEY = "extra_frame_time_ms";
    public static final String RANGE_START_MS_KEY = "extra_range_start_ms";
    public static final String RANGE_END_MS_KEY = "extra_range_end_ms";
    public static final String CENTER_X_KEY = "extra_center_x";
    public static final String CENTER_Y_KEY = "extra_center_y";
    public static final String ZOOM_KEY = "extra_zoom";
    public static final String SELECTED_FRAME_MS_KEY = "extra_selected_frame_ms";

    /**
     * Result extras set by finishWithResult: the action, its effect tag, the effect window, the
     * freeze frame time, the effect zoom, and the focus rectangle in 0..1 of the frame.
     */
    public static final String RESULT_START_MS_KEY = "extra_result_start_ms";
    public static final String RESULT_END_MS_KEY = "extra_result_end_ms";
    public static final String RESULT_ACTION_KEY = "extra_result_action";
    public static final String RESULT_EFFECT_TAG_KEY = "extra_result_effect_tag";
    public static final String RESULT_EFFECT_WINDOW_START_KEY = "extra_result_effect_window_start_ms";
    public static final String RESULT_EFFECT_WINDOW_END_KEY = "extra_result_effect_window_end_ms";
    public static final String RESULT_EFFECT_FREEZE_FRAME_KEY = "extra_result_effect_freeze_frame_ms";
    public static final String RESULT_EFFECT_ZOOM_KEY = "extra_result_effect_zoom";
    public static final String RESULT_FOCUS_LEFT_KEY = "extra_result_focus_left";
    public static final String RESULT_FOCUS_TOP_KEY = "extra_result_focus_top";
    public static final String RESULT_FOCUS_RIGHT_KEY = "extra_result_focus_right";
    public static final String RESULT_FOCUS_BOTTOM_KEY = "extra_result_focus_bottom";

    /**
     * Action codes passed to onActionSelected and returned under RESULT_ACTION_KEY; the two GIF
     * codes are handled inside this screen, and rendered-video results always carry ACTION_NONE.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_CLOSEUP = 1;
    public static final int ACTION_SLOW = 2;
    public static final int ACTION_COMBO = 3;
    public static final int ACTION_GIF = 4;
    public static final int ACTION_FOCUS_GIF = 5;
    public static final int ACTION_BULLET = 6;
    public static final int ACTION_RESERVED = 7;

    /**
     * Main-thread handler used to debounce frame refreshes; onTrimChanged and onDestroy clear all
     * its pending callbacks at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The frame time is stored under FRAME_TIME_MS_KEY and the range under the range keys; the
     * caller receives the result in its own onActivityResult with requestCode.
     */
    public static void start(
            Activity activity,
            String videoPath,
            long selectedFrameMs,
            long rangeStartMs,
            long rangeEndMs,
            float centerX,
            float centerY,
            float zoom,
            int requestCode
    ) {
        Intent intent = new Intent(activity, FineClipCropActivity.class);
        intent.putExtra(VIDEO_PATH_KEY, videoPath);
        intent.putExtra(FRAME_TIME_MS_KEY, selectedFrameMs);
        intent.putExtra(RANGE_START_MS_KEY, rangeStartMs);
        intent.putExtra(RANGE_END_MS_KEY, rangeEndMs);
        intent.putExtra(CENTER_X_KEY, centerX);
        intent.putExtra(CENTER_Y_KEY, centerY);
        intent.putExtra(ZOOM_KEY, zoom);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * View references bound in onCreate; the action and ratio buttons show their state through
     * setSelected, driven by updateActionSelection and updateRatioSelection.
     */
    public FineClipFrameImageView frameImage;
    public View headerBar;
    public View statusBarSpacer;
    public FrameLayout previewContainer;
    public FocusPointOverlayView focusOverlay;
    public FineClipTrimEditorView trimEditor;
    public TextView btnActionCloseup;
    public TextView btnActionSlow;
    public TextView btnActionCombo;
    public TextView btnActionGif;
    public TextView btnActionFocusGif;
    public TextView btnActionBullet;
    public TextView btnRatioLandscape;
    public TextView btnRatioPortrait;
    public TextView btnRatioSquare;
    public TextView tipView;
    public TextView currentTimeView;
    public TextView durationView;

    public String videoPath;
    /**
     * Frame shown in the preview and returned as the freeze frame; onCreate and onTrimChanged keep
     * it inside windowStartMs..windowEndMs.
     */
    public long frameTimeMs;
    /**
     * Full clip range from the caller; fixed after onCreate, it bounds the trim editor and the
     * thumbnail strip.
     */
    public long rangeStartMs;
    public long rangeEndMs;
    /**
     * Effect window inside the full range, replaced by the trim editor through onTrimChanged.
     */
    public long windowStartMs;
    public long windowEndMs;
    /**
     * Width over height as displayed, after rotation; stays 16:9 when the metadata can't be read.
     */
    public float videoAspectRatio = 16f / 9f;
    /**
     * Rotation metadata in degrees; rotateBitmap and getVideoSize use it to bring frames and
     * output sizes into display orientation.
     */
    public int videoRotation;
    /**
     * Incremented for each frame load; onFrameLoaded drops a bitmap whose request number is no
     * longer the latest.
     */
    public int requestId;
    public int selectedAction = ACTION_NONE;
    public int lastAction = 0;
    /**
     * One of the three presets 16:9, 9:16 or 1, handed to the focus overlay as the crop shape.
     */
    public float targetRatio = 16f / 9f;
    /**
     * Progress dialog and its views, filled by showProgressDialog; at most one dialog is kept in
     * this field.
     */
    public AlertDialog progressDialog;
    public ProgressBar progressBar;
    public TextView progressTitle;
    public TextView progressHint;
    public TextView progressPercent;
    public Runnable pendingRunnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);
        // Clear the light status bar flag so status bar icons stay light on the black background
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags &= ~0x00002000;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        setContentView(R.layout.activity_fine_clip_crop);

        // Missing range extras fall back to the frame time, giving a zero-length range that the
        // default-window step below widens to one second.
        videoPath = getIntent().getStringExtra(VIDEO_PATH_KEY);
        frameTimeMs = getIntent().getLongExtra(FRAME_TIME_MS_KEY, 0L);
        windowStartMs = getIntent().getLongExtra(RANGE_START_MS_KEY, frameTimeMs);
        windowEndMs = getIntent().getLongExtra(RANGE_END_MS_KEY, frameTimeMs);
        float centerX = getIntent().getFloatExtra(CENTER_X_KEY, 0.5f);
        float centerY = getIntent().getFloatExtra(CENTER_Y_KEY, 0.5f);
        // Focus centre is in 0..1 with the middle as default; zoom defaults to 2.2.
        float zoom = getIntent().getFloatExtra(ZOOM_KEY, 2.2f);

        // An inverted range collapses to its start, and the frame is then clamped into the range.
        if (windowEndMs < windowStartMs) {
            windowEndMs = windowStartMs;
        }
        frameTimeMs = Math.max(windowStartMs, Math.min(windowEndMs, frameTimeMs));

        frameImage = findViewById(R.id.iv_frame);
        headerBar = findViewById(R.id.header_bar);
        statusBarSpacer = findViewById(R.id.status_bar_spacer);
        previewContainer = findViewById(R.id.fl_preview);
        focusOverlay = findViewById(R.id.v_overlay);
        tipView = findViewById(R.id.tv_tip);
        currentTimeView = findViewById(R.id.tv_current_frame_time);
        durationView = findViewById(R.id.tv_duration_time);
        trimEditor = findViewById(R.id.view_trim_editor);

        // Each button routes to a one-line handler that passes a fixed action code or ratio.
        findViewById(cn.goodball.cut.R.id.iv_back).setOnClickListener(this::onBackClick);
        btnActionCloseup = findViewById(R.id.btn_action_closeup);
        btnActionSlow = findViewById(R.id.btn_action_slow);
        btnActionCombo = findViewById(R.id.btn_action_combo);
        btnActionGif = findViewById(R.id.btn_action_gif);
        btnActionFocusGif = findViewById(R.id.btn_action_focus_gif);
        btnActionBullet = findViewById(R.id.btn_action_bullet);
        btnRatioLandscape = findViewById(R.id.btn_ratio_landscape);
        btnRatioPortrait = findViewById(R.id.btn_ratio_portrait);
        btnRatioSquare = findViewById(R.id.btn_ratio_square);
        btnActionCloseup.setOnClickListener(this::onCloseupClick);
        btnActionSlow.setOnClickListener(this::onSlowClick);
        btnActionCombo.setOnClickListener(this::onComboClick);
        btnActionGif.setOnClickListener(this::onGifClick);
        btnActionFocusGif.setOnClickListener(this::onFocusGifClick);
        btnActionBullet.setOnClickListener(this::onBulletClick);
        btnRatioLandscape.setOnClickListener(this::onRatioLandscapeClick);
        btnRatioPortrait.setOnClickListener(this::onRatioPortraitClick);
        btnRatioSquare.setOnClickListener(this::onRatioSquareClick);
        // Starts with no action button highlighted.
        updateActionSelection(ACTION_NONE);

        // Reads size and rotation once. With rotation 90 or 270 the stored width and height are
        // swapped, so 1920x1080 at 90 degrees gives 1080/1920 = 0.5625. Any failure, such as a
        // null path or a non-numeric value, is swallowed and leaves the 16:9 default.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String widthValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            videoRotation = TextUtils.isEmpty(rotationValue) ? 0 : Integer.parseInt(rotationValue);
            if (widthValue != null && heightValue != null) {
                int rawWidth = Integer.parseInt(widthValue);
                int rawHeight = Integer.parseInt(heightValue);
                int displayWidth = videoRotation == 90 || videoRotation == 270 ? rawHeight : rawWidth;
                int displayHeight = videoRotation == 90 || videoRotation == 270 ? rawWidth : rawHeight;
                if (displayWidth > 0 && displayHeight > 0) {
                    videoAspectRatio = displayWidth * 1f / displayHeight;
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        // Snaps the display ratio to the nearest preset so the initial crop shape follows the
        // video's orientation.
        targetRatio = nearestAspectRatio(videoAspectRatio);
        focusOverlay.setTargetAspectRatio(targetRatio);
        updateRatioSelection();
        updateTopSpacer();
        // The incoming range becomes the full range; the effect window defaults to at most 5s around the frame
        rangeStartMs = windowStartMs;
        rangeEndMs = windowEndMs;
        // Example: range 10000..30000 with frame 12000 gives length min(5000, max(1000, 20000)) =
        // 5000, start max(10000, min(9500, 25000)) = 10000 and end 15000.
        long defaultDuration = Math.min(5000L, Math.max(1000L, rangeEndMs - rangeStartMs));
        long newStart = Math.max(rangeStartMs, Math.min(frameTimeMs - defaultDuration / 2L, rangeEndMs - defaultDuration));
        long newEnd = Math.min(rangeEndMs, newStart + defaultDuration);
        windowStartMs = newStart;
        // The one-second floor is applied after the clamp to rangeEndMs, so it wins over it: range
        // 0..400 gives window 0..1000.
        windowEndMs = Math.max(newStart + 1000L, newEnd);
        // Keeps the frame inside the new window; with range 10000..30000 and frame 29000 the
        // window is shifted to 25000..30000, which still holds the frame.
        frameTimeMs = Math.max(windowStartMs, Math.min(windowEndMs, frameTimeMs));
        // Posted so it runs after the first layout pass, when the header and tip heights read by
        // resizePreviewFrame are known.
        previewContainer.post(() -> resizeAndFocus(centerX, centerY, zoom));
        // Without a trim editor in the layout the window keeps its default and no thumbnails are
        // loaded.
        if (trimEditor != null) {
            trimEditor.setTotalRange(rangeStartMs, rangeEndMs);
            trimEditor.setSelectedRange(windowStartMs, windowEndMs);
            // The playhead marks the window start, as onTrimChanged also does.
            trimEditor.setPlayheadMs(windowStartMs);
            trimEditor.setOnTrimChangeListener(this::onTrimChanged);
            loadThumbnailsAsync();
        }
        updateTimeLabels();
    }

    @Override
    public void onDestroy() {
        // Drops any pending debounced refresh and closes the progress dialog before the activity's
        // window goes away.
        handler.removeCallbacksAndMessages(null);
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Order matters: size the preview box first, then on the overlay's next main-thread pass copy
     * its crop rect into the image view, apply the caller's focus and zoom, and load the frame
     * with preserveViewport true so that focus and zoom are handed along with the first bitmap.
     */
    public final void resizeAndFocus(float centerX, float centerY, float zoom) {
        resizePreviewFrame();
        focusOverlay.post(() -> {
            frameImage.setCropRect(focusOverlay.getCropRect());
            frameImage.setFocusAndZoom(centerX, centerY, zoom);
            loadFrameAsync(true);
        });
    }

    /**
     * Fits the preview box to the display ratio within the screen width minus 16 dp on each side,
     * then shrinks it to the height left after header, tip and a fixed control allowance of 140
     * dp, or 220 dp for portrait video.
     */
    public final void resizePreviewFrame() {
        if (previewContainer == null || videoAspectRatio <= 0f) {
            return;
        }
        boolean portraitVideo = videoAspectRatio < 0.95f;
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        int horizontalPadding = (int) (16 * getResources().getDisplayMetrics().density);
        int availableW = Math.max(1, screenW - horizontalPadding * 2);
        // Portrait video, ratio below 0.95, is also capped at 64% of screen width and, below, 46%
        // of screen height.
        if (portraitVideo) {
            availableW = Math.min(availableW, Math.round(screenW * 0.64f));
        }
        int availableH = Math.max(1, Math.round(availableW / videoAspectRatio));

        int headerH = headerBar == null ? 0 : headerBar.getHeight();
        int tipH = tipView == null ? 0 : tipView.getHeight();
        int controlsH = (int) ((portraitVideo ? 220 : 140) * getResources().getDisplayMetrics().density);
        int maxH = Math.max(1, screenH - headerH - tipH - controlsH);
        if (portraitVideo) {
            maxH = Math.min(maxH, Math.round(screenH * 0.46f));
        }
        // Example on a 1080x2340 screen at density 3 with 9:16 video: width min(984, 691) = 691
        // gives height 1228; if the 46% cap of 1076 is the tighter limit, height becomes 1076 and
        // width round(1076 * 0.5625) = 605.
        if (availableH > maxH) {
            availableH = maxH;
            availableW = Math.max(1, Math.round(availableH * videoAspectRatio));
        }

        // The cast requires the preview container to sit directly inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewContainer.getLayoutParams();
        params.width = availableW;
        params.height = availableH;
        previewContainer.setLayoutParams(params);
    }

    /**
     * Finishes without setting a result, so the caller sees RESULT_CANCELED.
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onCloseupClick(View view) {
        onActionSelected(ACTION_CLOSEUP);
    }

    private void onSlowClick(View view) {
        onActionSelected(ACTION_SLOW);
    }

    private void onComboClick(View view) {
        onActionSelected(ACTION_COMBO);
    }

    private void onGifClick(View view) {
        onActionSelected(ACTION_GIF);
    }

    private void onFocusGifClick(View view) {
        onActionSelected(ACTION_FOCUS_GIF);
    }

    /**
     * Ratio buttons change only the crop shape; the preview box keeps its video-based size.
     */
    private void onRatioLandscapeClick(View view) {
        setAspectRatio(16f / 9f);
    }

    public final void onRatioPortraitClick(View view) {
        setAspectRatio(9f / 16f);
    }

    public final void onRatioSquareClick(View view) {
        setAspectRatio(1f);
    }

    /**
     * Ignored when no video path was given. GIF and focus GIF export from this screen and leave it
     * open; every other action returns the current choices to the caller and finishes.
     */
    public final void onActionSelected(int action) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        updateActionSelection(action);
        if (action == ACTION_GIF || action == ACTION_FOCUS_GIF) {
            exportGif(action == ACTION_FOCUS_GIF);
            return;
        }
        finishWithResult(action);
    }

    /**
     * Returns the window, frame time and focus without rendering; the focus is the selected rect
     * in 0..1 content coordinates, or the whole frame 0,0,1,1 when none is available. The zoom
     * sent is FineClipZoomConfig.getEffectZoom(), not the zoom extra this screen was started with.
     */
    public final void finishWithResult(int action) {
        RectF selectedRect = frameImage != null ? frameImage.getSelectedContentRectNorm() : null;
        Intent data = new Intent();
        data.putExtra(RESULT_ACTION_KEY, action);
        data.putExtra(RESULT_EFFECT_TAG_KEY, effectNameOf(action));
        data.putExtra(RESULT_EFFECT_WINDOW_START_KEY, windowStartMs);
        data.putExtra(RESULT_EFFECT_WINDOW_END_KEY, windowEndMs);
        data.putExtra(RESULT_EFFECT_FREEZE_FRAME_KEY, frameTimeMs);
        data.putExtra(RESULT_EFFECT_ZOOM_KEY, FineClipZoomConfig.getEffectZoom());
        data.putExtra(RESULT_FOCUS_LEFT_KEY, selectedRect != null ? selectedRect.left : 0f);
        data.putExtra(RESULT_FOCUS_TOP_KEY, selectedRect != null ? selectedRect.top : 0f);
        data.putExtra(RESULT_FOCUS_RIGHT_KEY, selectedRect != null ? selectedRect.right : 1f);
        data.putExtra(RESULT_FOCUS_BOTTOM_KEY, selectedRect != null ? selectedRect.bottom : 1f);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Chooses a cache path, shows the progress dialog and lets FFBuildUtil.buildGif encode the
     * window; on completion the file is published to the album and the cache copy removed. The
     * plain variant passes the full frame 0..1 even when a rect is selected.
     */
    public final void exportGif(boolean isFocus) {
        String outputPath = createGifFile(isFocus ? "特写GIF" : "GIF");
        File outputFile = new File(outputPath);
        Pair<Integer, Integer> outputSize = getVideoSize();
        // The size is in display orientation, with width and height swapped for 90 or 270 degree
        // video.
        int width = outputSize != null ? outputSize.first : 1080;
        int height = outputSize != null ? outputSize.second : 1920;
        // At least 1 ms so the percentage division in onProgress can't divide by zero.
        long totalDurationMs = Math.max(1L, windowEndMs - windowStartMs);
        RectF selectedRect = isFocus ? frameImage.getSelectedContentRectNorm() : null;
        showProgressDialog(isFocus ? "导出特写GIF" : "导出GIF", "正在导出 GIF 到相册目录");
        FFBuildUtil.INSTANCE.buildGif(
                videoPath,
                outputPath,
                windowStartMs,
                windowEndMs,
                isFocus && selectedRect != null ? selectedRect.left : 0f,
                isFocus && selectedRect != null ? selectedRect.top : 0f,
                isFocus && selectedRect != null ? selectedRect.right : 1f,
                isFocus && selectedRect != null ? selectedRect.bottom : 1f,
                width,
                height,
                isFocus,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // Percent is processed time over window length: 1500 ms into a 5000 ms
                        // window shows 30%, and anything outside 0..100 is clamped.
                        int percent = (int) Math.max(0, Math.min(100, progressTime * 100L / totalDurationMs));
                        runOnUiThread(() -> updateProgress(percent, "正在写入 GIF 文件"));
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(() -> updateProgress(100, "正在保存到相册"));
                        // Publishing runs on TaskExecutor, off the main thread; the cache file is
                        // deleted whether or not publishing succeeded.
                        TaskExecutor.execute(() -> {
                            AbCameraMediaRepository.PublishedMedia media = AbCameraMediaRepository.publishGif(
                                    FineClipCropActivity.this,
                                    outputFile,
                                    resolveAlbumName(),
                                    outputFile.getName()
                            );
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            runOnUiThread(() -> {
                                dismissProgressDialog();
                                // A null PublishedMedia is reported as a failed save.
                                ToastUtils.showToast(
                                        FineClipCropActivity.this,
                                        media == null ? "GIF 保存失败" : (isFocus ? "特写GIF" : "GIF") + " 已保存到相册"
                                );
                            });
                        });
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            ToastUtils.showToast(FineClipCropActivity.this, "GIF 导出失败");
                        });
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            ToastUtils.showToast(FineClipCropActivity.this, "已取消GIF导出");
                        });
                    }
                }
        );
    }

    /**
     * Uses fine_clip_gif under the external cache, or the internal cache when external storage is
     * unavailable; the millisecond timestamp keeps successive names distinct.
     */
    public final String createGifFile(String prefix) {
        File baseDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File exportDir = new File(baseDir, "fine_clip_gif");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        return new File(exportDir, prefix + "_" + System.currentTimeMillis() + ".gif").getAbsolutePath();
    }

    /**
     * Highlights at most one action button, the one matching action; ACTION_NONE and
     * ACTION_RESERVED highlight none.
     */
    public final void updateActionSelection(int action) {
        selectedAction = action;
        if (btnActionCloseup != null) {
            btnActionCloseup.setSelected(action == ACTION_CLOSEUP);
        }
        if (btnActionSlow != null) {
            btnActionSlow.setSelected(action == ACTION_SLOW);
        }
        if (btnActionCombo != null) {
            btnActionCombo.setSelected(action == ACTION_COMBO);
        }
        if (btnActionGif != null) {
            btnActionGif.setSelected(action == ACTION_GIF);
        }
        if (btnActionFocusGif != null) {
            btnActionFocusGif.setSelected(action == ACTION_FOCUS_GIF);
        }
        if (btnActionBullet != null) {
            btnActionBullet.setSelected(action == ACTION_BULLET);
        }
    }

    /**
     * Compares within 0.01 instead of exact float equality; only the preset equal to targetRatio
     * ends up selected.
     */
    public final void updateRatioSelection() {
        if (btnRatioLandscape != null) {
            btnRatioLandscape.setSelected(Math.abs(targetRatio - 16f / 9f) < 0.01f);
        }
        if (btnRatioPortrait != null) {
            btnRatioPortrait.setSelected(Math.abs(targetRatio - 9f / 16f) < 0.01f);
        }
        if (btnRatioSquare != null) {
            btnRatioSquare.setSelected(Math.abs(targetRatio - 1f) < 0.01f);
        }
    }

    /**
     * Updates the overlay's crop shape at once, then on the overlay's next main-thread pass copies
     * its crop rect into the image view so the image's selected region follows the new shape.
     */
    public final void setAspectRatio(float ratio) {
        targetRatio = ratio;
        focusOverlay.setTargetAspectRatio(targetRatio);
        updateRatioSelection();
        focusOverlay.post(() -> {
            RectF selectedRect = focusOverlay.getCropRect();
            frameImage.setCropRect(selectedRect);
        });
    }

    public final void onBulletClick(View view) {
        onActionSelected(ACTION_BULLET);
    }

    /**
     * Anything within 0.95..1.05 counts as square; 4:3 (1.33) maps to 16:9 and 3:4 (0.75) to 9:16.
     */
    public final float nearestAspectRatio(float ratio) {
        if (ratio < 0.95f) {
            return 9f / 16f;
        }
        if (ratio > 1.05f) {
            return 16f / 9f;
        }
        return 1f;
    }

    /**
     * Called by the trim editor while dragging and once when a drag ends. The frame moves to the
     * window's middle, e.g. 2000..7000 gives 4500. While dragging the reload goes through the 60
     * ms debounce; on release any pending refresh is cancelled and the frame loads at once.
     */
    public final void onTrimChanged(long startMs, long endMs, boolean finished) {
        windowStartMs = startMs;
        windowEndMs = endMs;
        frameTimeMs = startMs + Math.max(0L, (endMs - startMs) / 2L);
        // The playhead stays at the window start, not at the frame time.
        trimEditor.setPlayheadMs(windowStartMs);
        updateTimeLabels();
        if (finished) {
            handler.removeCallbacksAndMessages(null);
            loadFrameAsync(false);
        } else {
            scheduleFrameRefresh();
        }
    }

    /**
     * Times are relative to the full range's start, so window 12000..17000 in a range starting at
     * 10000 reads 00:02 - 00:07.
     */
    public final void updateTimeLabels() {
        currentTimeView.setText("当前特效区间 " + formatTime(windowStartMs - rangeStartMs) + " - " + formatTime(windowEndMs - rangeStartMs));
        durationView.setText("片段时长 " + formatTime(windowEndMs - windowStartMs) + "，拖动手柄调整特效时间片段");
    }

    /**
     * Truncates to whole seconds and clamps negatives to zero: 65432 ms gives 01:05. Minutes are
     * not wrapped into hours, so 3725000 ms gives 62:05.
     */
    private String formatTime(long ms) {
        long totalSeconds = Math.max(0L, ms / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Each call cancels everything pending on the handler and posts again, so a frame loads only
     * once the window has stayed still for 60 ms.
     */
    public final void scheduleFrameRefresh() {
        handler.removeCallbacksAndMessages(null);
        pendingRunnable = this::requestFrameRefresh;
        handler.postDelayed(pendingRunnable, 60L);
    }

    public final void requestFrameRefresh() {
        loadFrameAsync(false);
    }

    /**
     * Takes a new request number and snapshots path and frame time on the main thread, so the
     * worker uses this moment's values even if the window moves before it runs.
     */
    public final void loadFrameAsync(boolean preserveViewport) {
        int currentRequest = ++requestId;
        String path = videoPath;
        long timeMs = frameTimeMs;
        TaskExecutor.execute(() -> loadFrameBitmap(path, timeMs, currentRequest, preserveViewport));
    }

    /**
     * Runs on a worker thread. Tries the nearest sync frame, then the closest exact frame, then
     * any frame the retriever picks, and rotates the result to display orientation. Any exception
     * yields null, which onFrameLoaded reports with a toast.
     */
    public final void loadFrameBitmap(String path, long timeMs, int currentRequest, boolean preserveViewport) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            // Negative times clamp to 0; the retriever takes microseconds, so 4500 ms becomes
            // 4500000.
            long timeUs = Math.max(0L, timeMs) * 1000L;
            bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            }
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime();
            }
            bitmap = rotateBitmap(bitmap);
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }

        Bitmap finalBitmap = bitmap;
        runOnUiThread(() -> onFrameLoaded(currentRequest, finalBitmap, preserveViewport));
    }

    public final void onFrameLoaded(int currentRequest, Bitmap bitmap, boolean preserveViewport) {
        // Ignore results of outdated requests
        if (currentRequest != requestId) {
            return;
        }
        // A null bitmap from the newest request shows a toast and leaves the previous frame in
        // place.
        if (bitmap == null) {
            ToastUtils.showToast(this, "当前时间点取帧失败，请拖动时间轴重试");
            return;
        }
        // preserveViewport is true only for the first load from resizeAndFocus; loads after
        // trimming pass false.
        frameImage.setSourceBitmap(bitmap, preserveViewport);
    }

    /**
     * Thumbnails cover the full range and are loaded once, not on each window change.
     */
    public final void loadThumbnailsAsync() {
        TaskExecutor.execute(this::loadThumbnailsInBackground);
    }

    /**
     * Samples 8 frames spread evenly over the full range with both ends included: for 0..7000 the
     * times are 0, 1000, ..., 7000. A frame the retriever can't decode is stored as null, and an
     * exception stops sampling with the frames gathered so far.
     */
    public final void loadThumbnailsInBackground() {
        final List<Bitmap> thumbnails = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            long duration = Math.max(1L, rangeEndMs - rangeStartMs);
            int sampleCount = 8;
            for (int i = 0; i < sampleCount; i++) {
                // Dividing by sampleCount - 1 puts the last sample on rangeEndMs; the max(1, ...)
                // guards a count of 1.
                long sampleMs = rangeStartMs + duration * i / Math.max(1, sampleCount - 1);
                Bitmap frame = retriever.getFrameAtTime(sampleMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    frame = retriever.getFrameAtTime(sampleMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                }
                thumbnails.add(rotateBitmap(frame));
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Delivered on the main thread even when the list is empty.
        runOnUiThread(() -> onThumbnailsLoaded(thumbnails));
    }

    public final void onThumbnailsLoaded(List<Bitmap> thumbnails) {
        if (trimEditor != null) {
            trimEditor.setThumbnails(thumbnails);
        }
    }

    /**
     * Source resolution from VideoDurationUtil, or 1080x1920 when unavailable, swapped for 90 or
     * 270 degree rotation: 1920x1080 at 90 degrees becomes 1080x1920. The result is never null.
     */
    public final Pair<Integer, Integer> getVideoSize() {
        Pair<Integer, Integer> source = VideoDurationUtil.getResolutionFromPath(videoPath);
        int width = source != null ? source.first : 1080;
        int height = source != null ? source.second : 1920;
        if (videoRotation == 90 || videoRotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        return new Pair<>(width, height);
    }

    /**
     * Centre of a normalized rect clamped to 0..1, or the middle when the rect is null; centerYOf
     * works the same way.
     */
    public final float centerXOf(@Nullable RectF rect) {
        if (rect == null) {
            return 0.5f;
        }
        return Math.max(0f, Math.min(1f, rect.centerX()));
    }

    public final float centerYOf(@Nullable RectF rect) {
        if (rect == null) {
            return 0.5f;
        }
        return Math.max(0f, Math.min(1f, rect.centerY()));
    }

    /**
     * Zoom that makes the rect fill the frame, limited by its larger side: a 0.4 x 0.5 rect gives
     * min(2.5, 2.0) = 2.0 before FineClipZoomConfig.clampZoom. A null rect or zero-size side
     * counts as 1.
     */
    public final float zoomOf(@Nullable RectF rect) {
        if (rect == null) {
            return 1f;
        }
        float scaleX = rect.width() > 0f ? 1f / rect.width() : 1f;
        float scaleY = rect.height() > 0f ? 1f / rect.height() : 1f;
        return FineClipZoomConfig.clampZoom(Math.min(scaleX, scaleY));
    }

    /**
     * Rotation 0 or a multiple of 360 returns the frame unchanged, and 180 always rotates. For 90
     * or 270 it rotates only when the frame's portrait or landscape shape differs from the display
     * shape. If rotating throws, the input is returned as is.
     */
    @Nullable
    public final Bitmap rotateBitmap(@Nullable Bitmap bitmap) {
        if (bitmap == null || videoRotation % 360 == 0) {
            return bitmap;
        }
        // videoAspectRatio is the display ratio, so it tells which shape the frame should end up
        // with.
        boolean videoPortrait = videoAspectRatio < 1f;
        boolean bitmapPortrait = bitmap.getHeight() > bitmap.getWidth();
        // Frame already matches the display orientation
        if ((videoRotation == 90 || videoRotation == 270) && videoPortrait == bitmapPortrait) {
            return bitmap;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(videoRotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return its own input, so the input is recycled only when a new
            // bitmap replaced it.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (Exception ignored) {
            return bitmap;
        }
    }

    /**
     * Handles only a successful return from the effect preview screen: its path, duration and tag
     * are copied under this screen's rendered keys with ACTION_NONE, and this screen finishes so
     * the result goes on to the caller. Other results leave the screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EFFECT_PREVIEW && resultCode == RESULT_OK && data != null) {
            Intent result = new Intent();
            result.putExtra(RESULT_ACTION_KEY, ACTION_NONE);
            result.putExtra(
                    "extra_rendered_video_path",
                    data.getStringExtra("extra_result_video_path")
            );
            result.putExtra(
                    "extra_rendered_duration_ms",
                    data.getLongExtra("extra_result_duration_ms", 0L)
            );
            result.putExtra(
                    "extra_rendered_effect_tag",
                    data.getStringExtra("extra_result_effect_tag")
            );
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Sets the status bar spacer to a fixed 4 dp, truncated to whole pixels: density 2.75 gives 11
     * px.
     */
    private void updateTopSpacer() {
        int secondarySpacerPx = (int) (4 * getResources().getDisplayMetrics().density);
        if (statusBarSpacer != null) {
            ViewGroup.LayoutParams params = statusBarSpacer.getLayoutParams();
            if (params != null) {
                params.height = secondarySpacerPx;
                statusBarSpacer.setLayoutParams(params);
            }
        }
    }

    /**
     * Request code for FineClipEffectPreviewActivity, matched in onActivityResult.
     */
    public static final int REQUEST_EFFECT_PREVIEW = 4101;
    /**
     * Path and tag of the last finished preview render, set on the main thread just before the
     * preview screen opens.
     */
    public String renderedPath;
    public String renderedEffectTag;

    /**
     * Renders a quick effect video into the cache and opens FineClipEffectPreviewActivity on it;
     * an accepted preview comes back through onActivityResult. Bullet time is built over the full
     * range around frameTimeMs; other actions pass the effect window inside the full range.
     */
    public final void renderPreview(int action) {
        String outputPath = new File(getCacheDir(), "fine_crop_effect_preview_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        Pair<Integer, Integer> outputSize = getVideoSize();
        int defaultWidth = outputSize != null ? outputSize.first : 1080;
        int defaultHeight = outputSize != null ? outputSize.second : 1920;
        // Closeup, combo and bullet crop to the selected rect; playback scale is 0.25 for bullet,
        // 0.5 for slow and combo, 1 otherwise. ACTION_NONE thus renders the full frame at scale 1.
        boolean bulletPreview = action == ACTION_BULLET;
        boolean applyCloseup = action == ACTION_CLOSEUP || action == ACTION_COMBO || bulletPreview;
        boolean applySlow = action == ACTION_SLOW || action == ACTION_COMBO || bulletPreview;
        RectF selectedRect = applyCloseup ? frameImage.getSelectedContentRectNorm() : null;
        float playbackScale = bulletPreview ? 0.25f : (applySlow ? 0.5f : 1f);
        float left = applyCloseup && selectedRect != null ? selectedRect.left : 0f;
        float top = applyCloseup && selectedRect != null ? selectedRect.top : 0f;
        float right = applyCloseup && selectedRect != null ? selectedRect.right : 1f;
        float bottom = applyCloseup && selectedRect != null ? selectedRect.bottom : 1f;
        String effectTag = effectNameOf(action);
        // Progress is measured against the full range length: 6000 ms processed of a 20000 ms
        // range shows 30%.
        long totalDurationMs = Math.max(1L, rangeEndMs - rangeStartMs);
        showProgressDialog(effectTag, "正在快速生成预览，请稍候");
        // The bullet branch returns early; its callback matches the one for the other actions.
        if (bulletPreview) {
            FFBuildUtil.INSTANCE.buildBulletTimeVideo(
                    this,
                    videoPath,
                    outputPath,
                    rangeStartMs,
                    rangeEndMs,
                    frameTimeMs,
                    left,
                    top,
                    right,
                    bottom,
                    defaultWidth,
                    defaultHeight,
                    new IFFmpegCallBack() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            int percent = (int) Math.max(0, Math.min(100, progressTime * 100L / totalDurationMs));
                            runOnUiThread(() -> updateProgress(percent, "正在快速生成 " + effectTag + " 预览"));
                        }

                        @Override
                        public void onComplete() {
                            runOnUiThread(() -> {
                                dismissProgressDialog();
                                renderedPath = outputPath;
                                renderedEffectTag = effectTag;
                                FineClipEffectPreviewActivity.start(
                                        FineClipCropActivity.this,
                                        outputPath,
                                        effectTag,
                                        REQUEST_EFFECT_PREVIEW
                                );
                            });
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            runOnUiThread(() -> {
                                dismissProgressDialog();
                                ToastUtils.showToast(FineClipCropActivity.this, "特效生成失败");
                            });
                        }

                        @Override
                        public void onCancel() {
                            runOnUiThread(() -> {
                                dismissProgressDialog();
                                ToastUtils.showToast(FineClipCropActivity.this, "已取消生成");
                            });
                        }
                    }
            );
            return;
        }
        FFBuildUtil.INSTANCE.buildEffectPreview(
                this,
                videoPath,
                outputPath,
                rangeStartMs,
                rangeEndMs,
                windowStartMs,
                windowEndMs,
                playbackScale,
                left,
                top,
                right,
                bottom,
                defaultWidth,
                defaultHeight,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        int percent = (int) Math.max(0, Math.min(100, progressTime * 100L / totalDurationMs));
                        runOnUiThread(() -> updateProgress(percent, "正在快速生成 " + effectTag + " 预览"));
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            renderedPath = outputPath;
                            renderedEffectTag = effectTag;
                            FineClipEffectPreviewActivity.start(
                                    FineClipCropActivity.this,
                                    outputPath,
                                    effectTag,
                                    REQUEST_EFFECT_PREVIEW
                            );
                        });
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            ToastUtils.showToast(FineClipCropActivity.this, "特效生成失败");
                        });
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            ToastUtils.showToast(FineClipCropActivity.this, "已取消生成");
                        });
                    }
                }
        );
    }

    /**
     * Takes the same inputs as renderPreview but calls the final builders, and on completion
     * returns the file, its measured duration and the effect tag to the caller with ACTION_NONE
     * instead of opening a preview.
     */
    public final void renderFinal(int action) {
        String outputPath = new File(getCacheDir(), "fine_crop_effect_final_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        Pair<Integer, Integer> outputSize = getVideoSize();
        int defaultWidth = outputSize != null ? outputSize.first : 1080;
        int defaultHeight = outputSize != null ? outputSize.second : 1920;
        boolean bulletPreview = action == ACTION_BULLET;
        boolean applyCloseup = action == ACTION_CLOSEUP || action == ACTION_COMBO || bulletPreview;
        boolean applySlow = action == ACTION_SLOW || action == ACTION_COMBO || bulletPreview;
        RectF selectedRect = applyCloseup ? frameImage.getSelectedContentRectNorm() : null;
        float playbackScale = bulletPreview ? 0.25f : (applySlow ? 0.5f : 1f);
        float left = applyCloseup && selectedRect != null ? selectedRect.left : 0f;
        float top = applyCloseup && selectedRect != null ? selectedRect.top : 0f;
        float right = applyCloseup && selectedRect != null ? selectedRect.right : 1f;
        float bottom = applyCloseup && selectedRect != null ? selectedRect.bottom : 1f;
        String effectTag = effectNameOf(action);
        showProgressDialog(effectTag, "正在正式生成高质量效果，请稍候");
        if (bulletPreview) {
            FFBuildUtil.INSTANCE.buildBulletTimeVideo(
                    this,
                    videoPath,
                    outputPath,
                    rangeStartMs,
                    rangeEndMs,
                    frameTimeMs,
                    left,
                    top,
                    right,
                    bottom,
                    defaultWidth,
                    defaultHeight,
                    new IFFmpegCallBack() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int progress, long progressTime) {
                            // Final renders use the builder's own progress value, clamped to
                            // 0..100, rather than deriving it from processed time.
                            int percent = Math.max(0, Math.min(100, progress));
                            runOnUiThread(() -> updateProgress(percent, "正在正式生成 " + effectTag));
                        }

                        @Override
                        public void onComplete() {
                            runOnUiThread(() -> finishWithRendered(outputPath, effectTag));
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            runOnUiThread(() -> {
                                dismissProgressDialog();
                                ToastUtils.showToast(FineClipCropActivity.this, "正式生成失败");
                            });
                        }

                        @Override
                        public void onCancel() {
                            runOnUiThread(() -> {
                                dismissProgressDialog();
                                ToastUtils.showToast(FineClipCropActivity.this, "已取消生成");
                            });
                        }

                        // Reads the duration from the finished file on the main thread, then
                        // finishes with the rendered keys.
                        private void finishWithRendered(String path, String tag) {
                            dismissProgressDialog();
                            Intent data = new Intent();
                            data.putExtra(RESULT_ACTION_KEY, ACTION_NONE);
                            data.putExtra("extra_rendered_video_path", path);
                            data.putExtra("extra_rendered_duration_ms", VideoDurationUtil.getDurationMillis(path));
                            data.putExtra("extra_rendered_effect_tag", tag);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
            );
            return;
        }
        // Non-bullet actions go to buildEffectVideo with the effect window and the playback scale.
        FFBuildUtil.INSTANCE.buildEffectVideo(
                this,
                videoPath,
                outputPath,
                rangeStartMs,
                rangeEndMs,
                windowStartMs,
                windowEndMs,
                playbackScale,
                left,
                top,
                right,
                bottom,
                defaultWidth,
                defaultHeight,
                new IFFmpegCallBack() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        int percent = Math.max(0, Math.min(100, progress));
                        runOnUiThread(() -> updateProgress(percent, "正在正式生成 " + effectTag));
                    }

                    @Override
                    public void onComplete() {
                        runOnUiThread(() -> finishWithRendered(outputPath, effectTag));
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            ToastUtils.showToast(FineClipCropActivity.this, "正式生成失败");
                        });
                    }

                    @Override
                    public void onCancel() {
                        runOnUiThread(() -> {
                            dismissProgressDialog();
                            ToastUtils.showToast(FineClipCropActivity.this, "已取消生成");
                        });
                    }

                    private void finishWithRendered(String path, String tag) {
                        dismissProgressDialog();
                        Intent data = new Intent();
                        data.putExtra(RESULT_ACTION_KEY, ACTION_NONE);
                        data.putExtra("extra_rendered_video_path", path);
                        data.putExtra("extra_rendered_duration_ms", VideoDurationUtil.getDurationMillis(path));
                        data.putExtra("extra_rendered_effect_tag", tag);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
        );
    }

    /**
     * Replaces any open progress dialog so only one is tracked. It can't be cancelled by back or
     * outside taps; only a callback's complete, error or cancel path closes it. The transparent
     * window background lets the inflated layout draw its own shape.
     */
    private void showProgressDialog(String title, String hint) {
        dismissProgressDialog();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_fine_clip_progress, null, false);
        progressBar = view.findViewById(R.id.progress_fine_clip);
        progressTitle = view.findViewById(R.id.tv_fine_clip_progress_title);
        progressHint = view.findViewById(R.id.tv_fine_clip_progress_hint);
        progressPercent = view.findViewById(R.id.tv_fine_clip_progress_percent);
        progressBar.setProgress(0);
        progressTitle.setText(title);
        progressHint.setText(hint);
        progressPercent.setText("0%");
        progressDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        progressDialog.show();
    }

    /**
     * Null checks cover a call before any dialog was shown; an empty hint keeps the hint already
     * on screen.
     */
    private void updateProgress(int progress, String hint) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (progressPercent != null) {
            progressPercent.setText(progress + "%");
        }
        if (progressHint != null && !TextUtils.isEmpty(hint)) {
            progressHint.setText(hint);
        }
    }

    /**
     * Clears the reference so a second call, as from onDestroy after a callback already closed the
     * dialog, does nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Tag used in the progress title and returned to the caller; any action other than combo, slow
     * or bullet, including ACTION_NONE and the GIF codes, gets the closeup tag.
     */
    public final String effectNameOf(int action) {
        if (action == ACTION_COMBO) {
            return "特写+慢动作";
        }
        if (action == ACTION_SLOW) {
            return "慢动作";
        }
        if (action == ACTION_BULLET) {
            return "子弹时间";
        }
        return "特写";
    }

    /**
     * Album name is the video's parent folder name, e.g. Clips for a file inside a Clips folder;
     * with no path or no named parent it falls back to the current time in milliseconds as text.
     */
    public final String resolveAlbumName() {
        if (!TextUtils.isEmpty(videoPath)) {
            File videoFile = new File(videoPath);
            File parent = videoFile.getParentFile();
            if (parent != null && !TextUtils.isEmpty(parent.getName())) {
                return parent.getName();
            }
        }
        return String.valueOf(System.currentTimeMillis());
    }
}
