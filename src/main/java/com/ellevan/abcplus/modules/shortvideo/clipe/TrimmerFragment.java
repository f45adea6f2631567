/*
 * Arguments flow from initData, or from handleNewIntent, into readArguments, which loads the
 * player and sets the editor's window and trim range. The trim-change listener keeps the range no
 * longer than maxDurationMs. trim runs the cut on the single worker thread and hands the result
 * back on the UI thread to onTrimmed, which picks its exit from the arguments. The trimming flag
 * is set in trim and cleared in onTrimmed, so a second cut cannot start while one is running.
 */
package com.ellevan.abcplus.modules.shortvideo.clipe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.cydatra.videotrimmerlibrary.VideoTrimmerView;
import com.cydatra.videotrimmerlibrary.utils.VideoClipUtils;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.cover.CoverActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FineClipTrimEditorView;
import com.ellevan.abcplus.modules.shortvideo.record2.quickclip.QuickClipActivity;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.ToastUtils;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Trims one video: the range bar picks at most "trimer_time" seconds of it, and "完成" cuts that
 * range into a new file. Opened for a result, it returns the file and the range; opened for a post,
 * it goes on to the cover screen; otherwise it tells where the file was saved.
 */
public class TrimmerFragment extends TSFragment {

    /**
     * These result extras are set in onTrimmed when the caller asked for the trim result. The
     * start and end values are in milliseconds.
     */
    public static final String EXTRA_RESULT_VIDEO_PATH = "extra_result_video_path";
    public static final String EXTRA_RESULT_START_MS = "extra_result_start_ms";
    public static final String EXTRA_RESULT_END_MS = "extra_result_end_ms";

    public VideoTrimmerView mVideoTrimmerView;
    public TextView mToolbarRight;
    public TextView mToolbarLeft;
    public TextView mToolbarCenter;
    public RelativeLayout mToolBar;
    public FineClipTrimEditorView trimEditor;
    public ExoPlayer player;
    public String videoPath;
    public long maxDurationMs;
    public long durationMs;
    public boolean trimming;
    /**
     * A single thread, so cuts run one at a time off the UI thread. It is shut down in onDestroy.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static TrimmerFragment newInstance(@Nullable Bundle args) {
        TrimmerFragment fragment = new TrimmerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_trimmer;
    }

    @Override
    public int getToolBarLayoutId() {
        return R.layout.toolbar_video_edit;
    }

    @Override
    public boolean setUseSatusbar() {
        return false;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.trimmer_title);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.video_edit_done);
    }

    @Override
    public void setRightClick() {
        trim();
    }

    @Override
    protected void initView(android.view.View rootView) {
        trimEditor = rootView.findViewById(R.id.view_trim_editor);
        PlayerView playerView = rootView.findViewById(R.id.player_trimmer);
        player = new ExoPlayer.Builder(requireContext()).build();
        playerView.setPlayer(player);
    }

    @Override
    protected void initData() {
        readArguments(getArguments());
    }

    public final void handleNewIntent(Intent intent) {
        readArguments(intent.getExtras());
    }

    /**
     * The video can arrive as a VideoInfo under "video" or as a plain path under "path". When both
     * are present, the VideoInfo wins.
     */
    public final void readArguments(@Nullable Bundle args) {
        if (args == null) {
            return;
        }
        VideoInfo video = args.getParcelable("video");
        videoPath = video != null ? video.getPath() : args.getString("path");
        // trimer_time is in seconds. A value of 0, or a missing value, means no limit beyond the
        // video's own length.
        long maxSeconds = args.getLong("trimer_time", 0L);
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showToast(getContext(), "视频不存在");
            return;
        }
        durationMs = QuickClipActivity.probeDurationMs(videoPath);
        // Example: a 90000 ms video with trimer_time 15 gives maxDurationMs 15000 and an initial
        // trim of 0 to 15000. With trimer_time 0, the whole 0 to 90000 range is picked.
        maxDurationMs = maxSeconds > 0 ? maxSeconds * 1000L : durationMs;
        // The window is at least 1 ms wide, so a duration probe that returns 0 still gives the
        // editor a non-empty range.
        trimEditor.setWindowRangeMs(0L, Math.max(1L, durationMs));
        trimEditor.setTrimRangeMs(0L, Math.min(durationMs, maxDurationMs));
        trimEditor.setOnTrimChangeListener((startMs, endMs, finished) -> {
            // A drag that makes the range longer than the limit is clamped by moving the end to
            // start plus the limit. The player seeks only once the drag finishes.
            if (endMs - startMs > maxDurationMs) {
                trimEditor.setTrimRangeMs(startMs, startMs + maxDurationMs);
            }
            if (finished) {
                player.seekTo(startMs);
            }
        });
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(videoPath))));
        player.prepare();
    }

    /** Cuts the picked range off the main thread. */
    public final void trim() {
        if (trimming || TextUtils.isEmpty(videoPath)) {
            return;
        }
        long startMs = trimEditor.getTrimStartMs();
        // The end is clamped again here, so the cut never exceeds maxDurationMs even if the editor
        // holds a longer range.
        long endMs = Math.min(trimEditor.getTrimEndMs(), startMs + maxDurationMs);
        File dir = new File(requireContext().getExternalFilesDir(null), "trim");
        // The file name uses the current time, so each cut gets its own file under the app's
        // external "trim" folder.
        File output = new File(dir, "trim_" + System.currentTimeMillis() + ".mp4");
        trimming = true;
        showLoading();
        worker.execute(() -> {
            String error = null;
            try {
                VideoClipUtils.clipVideo(videoPath, output.getAbsolutePath(), startMs, endMs);
            } catch (IOException e) {
                error = e.getMessage();
            }
            // The error is copied into an effectively final local so the UI-thread lambda can
            // capture it. A null error means the cut succeeded.
            String failure = error;
            Activity activity = getActivity();
            // If the fragment is no longer attached, the result is dropped and no screen change
            // happens.
            if (activity != null) {
                activity.runOnUiThread(() -> onTrimmed(failure == null ? output : null, startMs, endMs));
            }
        });
    }

    public final void onTrimmed(@Nullable File output, long startMs, long endMs) {
        trimming = false;
        hideLoading();
        // trim catches only IOException, so a null output here means the clip call threw one.
        if (output == null) {
            ToastUtils.showToast(getContext(), "裁剪失败");
            return;
        }
        Bundle args = getArguments();
        // Returning the result takes priority over the post flow when both arguments are present.
        if (args != null && args.getBoolean("extra_return_trim_result", false)) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_VIDEO_PATH, output.getAbsolutePath());
            data.putExtra(EXTRA_RESULT_START_MS, startMs);
            data.putExtra(EXTRA_RESULT_END_MS, endMs);
            requireActivity().setResult(Activity.RESULT_OK, data);
            requireActivity().finish();
            return;
        }
        if (args != null && args.containsKey("send_dynamic_data")) {
            // Opened for a post (startTrimmerWithVideo): the cut goes on to the cover screen with the draft and the topic, as a short video does.
            CoverActivity.startWithTopic(requireActivity(), new ArrayList<>(Collections.singletonList(output.getAbsolutePath())), false, false, false,
                    args.getParcelable("send_dynamic_data"), 0, args.getParcelable("topic"));
            requireActivity().finish();
            return;
        }
        // When neither argument is present, the screen stays open and the file stays where it was
        // written.
        ToastUtils.showToast(getContext(), "已保存：" + output.getAbsolutePath());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the worker, so no queued cut runs after the fragment is destroyed.
        worker.shutdownNow();
        if (player != null) {
            player.release();
        }
    }
}
