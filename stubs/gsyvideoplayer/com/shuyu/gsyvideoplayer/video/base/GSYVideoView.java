// Stand-in for GSYVideoPlayer's GSYVideoView (not served): a player view that plays its url with the platform
// MediaPlayer held by GSYVideoManager, on a TextureView in its container, and reports to its VideoAllCallBack.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

public abstract class GSYVideoView extends FrameLayout implements IGSYSurfaceListener, MeasureHelper.MeasureFormVideoParamsListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    /** The id of a window full-screen player in its activity. */
    public static final int FULLSCREEN_ID = View.generateViewId();
    private static final long PROGRESS_INTERVAL_MS = 300;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mOriginUrl;
    protected String mTitle;
    protected boolean mLooping;
    protected boolean mCache;
    protected long mSeekOnStart;
    protected boolean mHadPlay;
    protected boolean mStartAfterPrepared = true;
    protected boolean mIfCurrentIsFullscreen;
    protected int mPlayPosition = -22;
    protected int mRotate;
    protected int mMode;
    protected float[] mMatrixGL;
    protected GSYVideoGLView.ShaderInterface mEffectFilter;
    protected GSYVideoGLViewBaseRender mRenderer;
    protected GSYRenderView mTextureView;
    protected ViewGroup mTextureViewContainer;
    protected Surface mSurface;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                int duration = getDuration();
                int position = getCurrentPositionWhenPlaying();
                int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
                setProgressAndTime(progress, getGSYVideoManager().getBufferedPercentage(), position, duration, false);
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    protected void init(Context context) {
        mTextureViewContainer = new FrameLayout(context);
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mOriginUrl = url;
        mUrl = url;
        // cacheWithPlay is only stored and nothing here caches, unlike the library, which then
        // plays through a caching proxy.
        mCache = cacheWithPlay;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public boolean isCurrentMediaListener() {
        return getGSYVideoManager().listener() == this;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    protected void prepareVideo() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mOriginUrl, mTitle, this);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        getGSYVideoManager().setPlayPosition(mPlayPosition);
        addTextureView();
        getGSYVideoManager().prepare(this, mUrl, mLooping, mSurface);
    }

    /** Puts a new render view into the container. */
    public void addTextureView() {
        mTextureView = new GSYRenderView();
        mTextureView.addView(getContext(), mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL, mRenderer, mMode);
    }

    /**
     * Always MATCH_PARENT, while the library returns WRAP_CONTENT when a show type other than the
     * default is set.
     */
    public int getTextureParams() {
        return LayoutParams.MATCH_PARENT;
    }

    public void changeTextureViewShowType() {
        if (mTextureView != null) mTextureView.requestLayout();
    }

    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mOriginUrl, mTitle, this);
        if (mStartAfterPrepared) startAfterPrepared();
    }

    public void startAfterPrepared() {
        MediaPlayer player = getGSYVideoManager().getMediaPlayer();
        if (player == null) return;
        if (mSeekOnStart > 0) player.seekTo((int) mSeekOnStart);
        player.start();
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mOriginUrl, mTitle, this);
    }

    /** The manager let go of this player's video. */
    public void onCompletion() {
        mHandler.removeCallbacks(mProgressTask);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mOriginUrl, mTitle, this);
    }

    /**
     * Only the rotation info is handled here, while the library also moves into buffering states
     * on the player's buffering info.
     */
    public void onInfo(int what, int extra) {
        if (what == getGSYVideoManager().getRotateInfoFlag()) {
            mRotate = extra;
            if (mTextureView != null && mTextureView.getShowView() != null) mTextureView.getShowView().setRotation(extra);
        }
    }

    public void onVideoSizeChanged() {
        changeTextureViewShowType();
    }

    @Override
    public int getCurrentVideoWidth() {
        MediaPlayer player = getGSYVideoManager().getMediaPlayer();
        return player != null && isCurrentMediaListener() ? player.getVideoWidth() : 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        MediaPlayer player = getGSYVideoManager().getMediaPlayer();
        return player != null && isCurrentMediaListener() ? player.getVideoHeight() : 0;
    }

    public int getDuration() {
        MediaPlayer player = getGSYVideoManager().getMediaPlayer();
        return player != null && isCurrentMediaListener() && mCurrentState != CURRENT_STATE_PREPAREING ? player.getDuration() : 0;
    }

    public int getCurrentPositionWhenPlaying() {
        MediaPlayer player = getGSYVideoManager().getMediaPlayer();
        return player != null && isCurrentMediaListener() && mCurrentState != CURRENT_STATE_PREPAREING ? player.getCurrentPosition() : 0;
    }

    public void seekTo(long position) {
        if (isCurrentMediaListener()) getGSYVideoManager().seekTo(position);
    }

    public void onVideoPause() {
        MediaPlayer player = getGSYVideoManager().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && player != null && isCurrentMediaListener()) {
            player.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        MediaPlayer player = getGSYVideoManager().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PAUSE && player != null && isCurrentMediaListener()) {
            player.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            mHandler.removeCallbacks(mProgressTask);
            mHandler.post(mProgressTask);
        }
    }

    public void release() {
        if (isCurrentMediaListener()) GSYVideoManager.releaseAllVideos();
        mHandler.removeCallbacks(mProgressTask);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        if (mGSYVideoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(progress, secProgress, currentTime, totalTime);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        mSurface = surface;
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(surface);
    }

    @Override
    public void onSurfaceSizeChanged(Surface surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceDestroyed(Surface surface) {
        if (isCurrentMediaListener()) getGSYVideoManager().setDisplay(null);
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
    }
}
