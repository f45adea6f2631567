/*
 * Shows a looping preview of a video file in a sheet over an overlay. From there the video either
 * goes back to the caller as a result (path, duration and effect tag) or is copied into the device
 * album on a background task. Callers launch it with start for a result, and onCreate finishes at
 * once when no path is given. Each way out goes through dismissWithAnimation, whose finishing flag
 * allows one close animation and one finish, with a result set only when an Intent is passed. The
 * player pauses and resumes with the activity and is released on destroy.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;
import com.evratix.common.utils.ToastUtils;

import java.io.File;

public class FineClipEffectPreviewActivity extends AppCompatActivity {
    public static final String LOG_TAG = "FineClipEffectPreview";
    public static final String ALBUM_FOLDER = "effects";
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    public static final String EXTRA_EFFECT_TAG = "extra_effect_tag";
    public static final String EXTRA_HIDE_SAVE_TO_LIST = "extra_hide_save_to_list";
    public static final String EXTRA_RESULT_VIDEO_PATH = "extra_result_video_path";
    public static final String EXTRA_RESULT_DURATION_MS = "extra_result_duration_ms";
    public static final String EXTRA_RESULT_EFFECT_TAG = "extra_result_effect_tag";

    public StandardGSYVideoPlayer videoPlayer;
    public View rootOverlay;
    public View previewSheet;

    public String videoPath;
    public String effectTag;
    public boolean finishing;
    public boolean hideSaveToList;

    /**
     * Puts only the path and tag, so the hide flag reads as false and the save-to-list button
     * stays visible.
     */
    public static void start(Activity activity, String videoPath, String effectTag, int requestCode) {
        Intent intent = new Intent(activity, FineClipEffectPreviewActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_EFFECT_TAG, effectTag);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the system transition off, the sheet's own scale and fade animation is the only
        // visible entry.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_fine_clip_effect_preview);

        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        effectTag = getIntent().getStringExtra(EXTRA_EFFECT_TAG);
        hideSaveToList = getIntent().getBooleanExtra(EXTRA_HIDE_SAVE_TO_LIST, false);
        // Finishing here leaves every view field null, which is why onPause, onResume and
        // onDestroy check videoPlayer before using it.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        rootOverlay = findViewById(R.id.root_overlay);
        previewSheet = findViewById(R.id.layout_preview_sheet);
        videoPlayer = findViewById(R.id.player_preview_effect);
        TextView tvTitle = findViewById(cn.goodball.cut.R.id.tv_title);
        TextView btnSave = findViewById(R.id.btn_save);
        TextView btnSaveAlbum = findViewById(R.id.btn_save_album);

        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
        rootOverlay.setOnClickListener(this::onOverlayClick);
        // The sheet's listener consumes taps inside the sheet so they do not fall through to the
        // overlay and close the screen.
        previewSheet.setOnClickListener(FineClipEffectPreviewActivity::onSheetClick);
        btnSave.setOnClickListener(this::onConfirmClick);
        btnSaveAlbum.setOnClickListener(this::onSaveClick);

        tvTitle.setText(TextUtils.isEmpty(effectTag) ? "特效预览" : effectTag + "预览");
        // When hideSaveToList is set, the confirm button is removed and the album button gets its
        // own label, leaving saving as the only action.
        btnSave.setVisibility(hideSaveToList ? View.GONE : View.VISIBLE);
        if (hideSaveToList) {
            btnSaveAlbum.setText("保存到相册");
        }
        initPlayer();
        animateSheetIn();
    }

    private void initPlayer() {
        videoPlayer.setIsTouchWiget(false);
        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.setReleaseWhenLossAudio(false);
        videoPlayer.setShowFullAnimation(false);
        videoPlayer.setNeedLockFull(false);
        videoPlayer.getBackButton().setVisibility(View.GONE);
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);

        // Plays the local path without caching and loops it. startPlayLogic then begins playback
        // on the configured player.
        new GSYVideoOptionBuilder()
                .setUrl(videoPath)
                .setCacheWithPlay(false)
                .setLooping(true)
                .setVideoTitle("")
                .setNeedShowWifiTip(false)
                .setIsTouchWiget(false)
                .build(videoPlayer);
        videoPlayer.startPlayLogic();
    }

    private void onCloseClick(View view) {
        dismissWithAnimation(null);
    }

    private void onOverlayClick(View view) {
        dismissWithAnimation(null);
    }

    // Consumes clicks on the sheet so they don't reach the overlay.
    private static void onSheetClick(View view) {
    }

    private void onConfirmClick(View view) {
        returnResult();
    }

    private void onSaveClick(View view) {
        saveCurrentToAlbum();
    }

    public final void dismissWithAnimation(@Nullable Intent result) {
        // Repeated taps, back presses or a late save success during the 180 ms close animation
        // return here and do nothing, so finish and setResult run once.
        if (finishing) {
            return;
        }
        finishing = true;
        if (previewSheet == null) {
            finishActivity(result);
            return;
        }
        // Shrinks the sheet to 0.88 and fades it out over 180 ms, finishing only in the end
        // action. The overlay fades over the same 180 ms in parallel.
        previewSheet.animate()
                .scaleX(0.88f)
                .scaleY(0.88f)
                .alpha(0f)
                .setDuration(180)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> finishAfterAnimation(result))
                .start();
        if (rootOverlay != null) {
            rootOverlay.animate().alpha(0f).setDuration(180).start();
        }
    }

    /**
     * Without a result Intent, setResult is never called and the caller receives the default
     * canceled result. The transition override after finish suppresses the system exit animation.
     */
    public final void finishActivity(@Nullable Intent result) {
        if (result != null) {
            setResult(RESULT_OK, result);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    public final void finishAfterAnimation(Intent result) {
        finishActivity(result);
    }

    public final void showSaveFailedToast() {
        ToastUtils.showToast(this, "保存到相册失败");
    }

    /**
     * A successful save also closes the screen, without a result.
     */
    public final void showSaveSuccessToast() {
        ToastUtils.showToast(this, "已保存到相册");
        dismissWithAnimation(null);
    }

    public final void showSaveErrorToast() {
        ToastUtils.showToast(this, "保存到相册失败");
    }

    /**
     * Runs on the background executor, so every toast is posted back with runOnUiThread. Runs of
     * characters other than ASCII letters, digits and CJK ideographs in the tag collapse to one
     * underscore: "Slow Mo!" becomes "Slow_Mo_", giving "Slow_Mo__<millis>.mp4".
     */
    public final void saveToAlbum(Context context, File source, long durationMs) {
        String safeTag = TextUtils.isEmpty(effectTag) ? "effect" : effectTag.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]+", "_");
        String displayName = safeTag + "_" + System.currentTimeMillis() + ".mp4";
        try {
            // A null return from publishVideo counts as failure; it and any thrown exception are
            // logged with the file length and duration.
            if (AbCameraMediaRepository.publishVideo(
                    context,
                    source,
                    ALBUM_FOLDER,
                    displayName
            ) == null) {
                Log.e(LOG_TAG, "saveToAlbum publish failed. source=" + source.getAbsolutePath()
                        + ", length=" + source.length()
                        + ", durationMs=" + durationMs
                        + ", displayName=" + displayName);
                runOnUiThread(this::showSaveFailedToast);
                return;
            }
            runOnUiThread(this::showSaveSuccessToast);
        } catch (Exception e) {
            Log.e(LOG_TAG, "saveToAlbum failed. source=" + source.getAbsolutePath()
                    + ", length=" + source.length()
                    + ", durationMs=" + durationMs
                    + ", displayName=" + displayName, e);
            runOnUiThread(this::showSaveErrorToast);
        }
    }

    /**
     * Checks on the UI thread that the file exists, is non-empty and has a positive duration
     * before any background work starts.
     */
    public final void saveCurrentToAlbum() {
        File source = new File(videoPath);
        long durationMs = VideoDurationUtil.getDurationMillis(videoPath);
        if (!source.exists() || source.length() <= 0 || durationMs <= 0) {
            Log.e(LOG_TAG, "saveToAlbum invalid source. path=" + videoPath
                    + ", exists=" + source.exists()
                    + ", length=" + source.length()
                    + ", durationMs=" + durationMs);
            ToastUtils.showToast(this, "视频无效");
            return;
        }
        // Publishing uses the application context, which stays valid even if the activity finishes
        // before the task ends.
        Context appContext = getApplicationContext();
        TaskExecutor.execute(() -> saveToAlbum(appContext, source, durationMs));
    }

    /**
     * The duration is read again at confirm time. The Intent is handed to dismissWithAnimation, so
     * setResult happens only after the close animation.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_RESULT_DURATION_MS, VideoDurationUtil.getDurationMillis(videoPath));
        intent.putExtra(EXTRA_RESULT_EFFECT_TAG, effectTag);
        dismissWithAnimation(intent);
    }

    /**
     * Starts the sheet at 0.86 scale and fully transparent, then grows and fades it in over 240
     * ms.
     */
    public final void animateSheetIn() {
        if (previewSheet == null) {
            return;
        }
        previewSheet.setScaleX(0.86f);
        previewSheet.setScaleY(0.86f);
        previewSheet.setAlpha(0f);
        previewSheet.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setDuration(240)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Back uses the same animated dismiss instead of finishing immediately.
     */
    @Override
    public void onBackPressed() {
        dismissWithAnimation(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player before the activity is torn down.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        super.onDestroy();
    }
}
