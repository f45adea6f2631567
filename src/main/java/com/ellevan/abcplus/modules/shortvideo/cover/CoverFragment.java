/*
 * initView builds a looping player and lets the cover strip seek it. initData reads the paths and
 * the preview flag and starts the first video. Outside preview mode, it also extracts FRAME_COUNT
 * thumbnails on the single worker thread. The strip's selected time drives saveCover on the same
 * worker, and onCoverSaved then either builds a post draft or returns the paths with the cover
 * path. paths, previewMode and durationMs are set while loading and read later by the button
 * handlers.
 */
package com.ellevan.abcplus.modules.shortvideo.cover;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.shortvideo.helper.VideoCoverView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.utils.ToastUtils;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.view.VideoPreviewView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the first of the given videos. In preview mode ("preview") the right button deletes it:
 * the caller gets RESULT_OK and drops the video. Otherwise the strip below picks a frame and
 * "完成" saves it as a JPEG cover, returned with the video paths (or, opened for a post, handed on to the post editor).
 */
public class CoverFragment extends TSFragment {

    /**
     * The number of thumbnails cut for the strip. Each one is taken from the middle of one equal
     * slice of the video.
     */
    public static final int FRAME_COUNT = 8;
    public static final String EXTRA_COVER_PATH = "cover_path";

    public VideoPreviewView mVideoView;
    public TextView mToolbarRight;
    public TextView mToolbarLeft;
    public TextView mToolbarCenter;
    public RelativeLayout mToolBar;
    public VideoCoverView mVideoCoverView;
    public ExoPlayer player;
    /**
     * Starts empty, so a missing "path" argument leads to the missing-video toast rather than a
     * null list.
     */
    public ArrayList<String> paths = new ArrayList<>();
    public boolean previewMode;
    public long durationMs;
    /**
     * A single thread, so frame loading and cover saving run one after another and never at the
     * same time.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static CoverFragment newInstance(@Nullable Bundle args) {
        CoverFragment fragment = new CoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_cover;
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
        Bundle args = getArguments();
        return args != null && args.getBoolean("preview", false) ? "" : getString(R.string.cover_title);
    }

    @Override
    public String setRightTitle() {
        Bundle args = getArguments();
        return getString(args != null && args.getBoolean("preview", false) ? R.string.cover_delete : R.string.video_edit_done);
    }

    @Override
    protected void initView(android.view.View rootView) {
        player = new ExoPlayer.Builder(requireContext()).build();
        player.setVideoTextureView(mVideoView);
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        mVideoCoverView.setOnCoverSelectedListener(timeMs -> player.seekTo(timeMs));
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null && args.getStringArrayList("path") != null) {
            paths = args.getStringArrayList("path");
        }
        previewMode = args != null && args.getBoolean("preview", false);
        if (paths.isEmpty()) {
            ToastUtils.showToast(getContext(), "视频不存在");
            return;
        }
        String path = paths.get(0);
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
        player.prepare();
        player.play();
        // In preview mode the strip is hidden and no frames are loaded, since the right button
        // deletes instead of saving.
        mVideoCoverView.setVisibility(previewMode ? android.view.View.GONE : android.view.View.VISIBLE);
        if (!previewMode) {
            worker.execute(() -> loadFrames(path));
        }
    }

    public final void loadFrames(String path) {
        List<Bitmap> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0L;
        try {
            retriever.setDataSource(path);
            // The duration metadata is in milliseconds. A missing value gives 0.
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0L : Long.parseLong(value);
            // Example: a 16000 ms video gives a step of 2000 and frames at 1000, 3000 and so on up
            // to 15000 ms. getFrameAtTime takes microseconds, hence the factor 1000. With a
            // duration of 0 the step is 1, and the frames are requested at 0 to 7 ms.
            long step = Math.max(1L, duration / FRAME_COUNT);
            for (int i = 0; i < FRAME_COUNT; i++) {
                // OPTION_CLOSEST_SYNC takes the nearest key frame, and a frame that cannot be read
                // may be added as null.
                frames.add(retriever.getFrameAtTime((i * step + step / 2) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
            }
        } catch (RuntimeException e) {
            // Any failure, such as a bad data source, yields an empty strip. Any duration already
            // read is kept.
            frames.clear();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        long total = duration;
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // durationMs is written on the UI thread, the same thread where onCoverSaved reads
                // it.
                durationMs = total;
                mVideoCoverView.setFrames(frames, total);
            });
        }
    }

    @Override
    public void setRightClick() {
        if (previewMode) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
            return;
        }
        if (paths.isEmpty()) {
            return;
        }
        // The strip's selected time is in milliseconds, and saveCover converts it to microseconds
        // for the retriever.
        long timeMs = mVideoCoverView.getSelectedTimeMs();
        String path = paths.get(0);
        File cover = new File(requireContext().getExternalFilesDir(null), "cover/cover_" + System.currentTimeMillis() + ".jpg");
        worker.execute(() -> {
            boolean saved = saveCover(path, timeMs, cover);
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> onCoverSaved(saved ? cover : null));
            }
        });
    }

    /** Writes the frame at timeMs of the video as a JPEG; false when no frame could be read or written. */
    public static boolean saveCover(String videoPath, long timeMs, File cover) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // OPTION_CLOSEST decodes the exact frame rather than the nearest key frame used by the
            // strip, so the cover matches the picked time.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null) {
                return false;
            }
            cover.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(cover)) {
                // JPEG quality is 90. compress returns false when it cannot write, and that
                // becomes the method's result.
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException | RuntimeException e) {
            // Example: a missing file makes setDataSource throw IllegalArgumentException, a
            // RuntimeException, so the method returns false and the caller shows the failure
            // toast.
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public final void onCoverSaved(@Nullable File cover) {
        if (cover == null) {
            ToastUtils.showToast(getContext(), "封面保存失败");
            return;
        }
        Bundle args = getArguments();
        if (args != null && args.containsKey("send_dynamic_data")) {
            // Opened for a post (CoverActivity.startWithTopic): the draft goes on to the post editor with the video, this cover and the topic.
            SendDynamicDataBean handed = args.getParcelable("send_dynamic_data");
            // A missing draft under the key still reaches the editor, as a new empty draft.
            SendDynamicDataBean draft = handed != null ? handed : new SendDynamicDataBean();
            VideoInfo video = new VideoInfo();
            video.setPath(paths.get(0));
            // durationMs comes from loadFrames. It is 0 if the frames have not loaded yet or the
            // duration could not be read.
            video.setDuration((int) durationMs);
            video.setCoverPath(cover.getAbsolutePath());
            ImageBean photo = new ImageBean();
            // The single pre-photo entry points at the video file, not at the cover image.
            photo.setImgUrl(video.getPath());
            draft.setDynamicPrePhotos(new ArrayList<>(Collections.singletonList(photo)));
            draft.setDynamicType(2);
            draft.setVideoInfo(video);
            SendDynamicActivity.startToSendDynamicActivity(requireActivity(), draft, args.getParcelable("topic"));
            requireActivity().finish();
            return;
        }
        Intent data = new Intent();
        // Both the full path list and the cover path go back to the caller.
        data.putStringArrayListExtra("path", paths);
        data.putExtra(EXTRA_COVER_PATH, cover.getAbsolutePath());
        requireActivity().setResult(Activity.RESULT_OK, data);
        requireActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Back finishes the activity without setting a result, so the caller receives
        // RESULT_CANCELED.
        requireActivity().finish();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker so no queued frame load or save runs after destruction. The player is
        // released if initView built it.
        worker.shutdownNow();
        if (player != null) {
            player.release();
        }
    }
}
