// Stand-in for GSYVideoPlayer's GSYVideoManager (not served): the one platform MediaPlayer shared by the players;
// the player that started last is the one it plays for.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoManager {
    /** The onInfo code for a change of the video's rotation. */
    public static final int ROTATE_INFO_FLAG = 10001;
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private MediaPlayer mMediaPlayer;
    private GSYVideoView mListener;
    private boolean mNeedMute;
    private int mPlayPosition = -22;
    private int mBufferedPercentage;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
        if (mMediaPlayer != null) mMediaPlayer.setVolume(needMute ? 0f : 1f, needMute ? 0f : 1f);
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public int getRotateInfoFlag() {
        return ROTATE_INFO_FLAG;
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    public GSYVideoView listener() {
        return mListener;
    }

    /** Another player (a full-screen copy, or the small one again) shows the video from now on. */
    public void setListener(GSYVideoView listener) {
        mListener = listener;
    }

    /** Starts preparing the url for the player; the one playing before is stopped. */
    public void prepare(GSYVideoView listener, String url, boolean looping, Surface surface) {
        releaseMediaPlayer();
        mListener = listener;
        mBufferedPercentage = 0;
        // Always the platform MediaPlayer, whereas GSYVideoPlayer uses an IJKPlayer kernel by
        // default and lets the kernel be switched.
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setDataSource(url);
            player.setLooping(looping);
            if (surface != null) player.setSurface(surface);
            if (mNeedMute) player.setVolume(0f, 0f);
            player.setOnPreparedListener(mp -> {
                if (mListener != null) mListener.onPrepared();
            });
            player.setOnCompletionListener(mp -> {
                if (mListener != null) mListener.onAutoCompletion();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mListener != null) mListener.onError(what, extra);
                return true;
            });
            player.setOnInfoListener((mp, what, extra) -> {
                if (mListener != null) mListener.onInfo(what, extra);
                return false;
            });
            player.setOnBufferingUpdateListener((mp, percent) -> mBufferedPercentage = percent);
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (mListener != null) mListener.onVideoSizeChanged();
            });
            player.prepareAsync();
        } catch (Exception e) {
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setDisplay(Surface surface) {
        if (mMediaPlayer != null) mMediaPlayer.setSurface(surface);
    }

    public void seekTo(long position) {
        if (mMediaPlayer != null) mMediaPlayer.seekTo((int) position);
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mListener = null;
    }

    public static void releaseAllVideos() {
        GSYVideoView listener = INSTANCE.mListener;
        INSTANCE.releaseMediaPlayer();
        INSTANCE.mPlayPosition = -22;
        if (listener != null) listener.onCompletion();
    }

    /** Leaves a window full screen shown in the activity; true when there was one. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) return false;
        View fullScreen = activity.findViewById(GSYVideoView.FULLSCREEN_ID);
        if (fullScreen == null) return false;
        ((ViewGroup) fullScreen.getParent()).removeView(fullScreen);
        if (fullScreen instanceof GSYBaseVideoPlayer) ((GSYBaseVideoPlayer) fullScreen).onBackFullscreen();
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
