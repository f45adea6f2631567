/*
 * Extends the standard GSY player so it can play one time segment of a video, with the seek bar,
 * time labels, drag gestures and progress listener all working in segment-local time. It also
 * sizes the render view to an expected display aspect ratio inside its container, swapping width
 * and height when the effective render rotation is a quarter turn. Both applyFixedAspectLayout and
 * the custom texture view's onMeasure size the view through computeFittedSize. scheduleRefresh
 * reapplies the layout right away and again after several delays whenever the texture is added,
 * the video or view size changes, rotation info arrives or playback starts. Segment state changes
 * only through setSegment and resetSegment, and cloneParams copies it to another instance of this
 * class.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class SegmentGSYVideoPlayer extends StandardGSYVideoPlayer {

    private static final String TAG = "LocalVideoSelect";
    /**
     * The zero entry runs refreshLayout synchronously, and the other five are posted as retries,
     * so the layout is applied again once container size or rotation becomes known later.
     */
    private static final long[] POST_DELAYS_MS = new long[]{0, 50, 120, 250, 500, 1000};

    /**
     * When true, progress, seek and drag math is mapped into the segment's time range; start and
     * end are zero while it is false.
     */
    private boolean segmentEnabled;
    private long segmentStartMs;
    private long segmentEndMs;
    /**
     * Display size in unrotated orientation, clamped to zero or more; zero in either dimension
     * means unknown, which disables the fixed-aspect layout and makes size getters fall back to
     * the superclass.
     */
    private int expectedWidth;
    private int expectedHeight;
    /**
     * Reentrancy guard: while applyFixedAspectLayout runs, changeTextureViewShowType returns
     * without starting a second pass.
     */
    private boolean layoutApplying;
    private Runnable displaySizeChangedListener;

    public SegmentGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public SegmentGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentGSYVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public void addTextureView() {
        // Clipping is turned off before the view is created, because a quarter-turned render
        // view's unrotated bounds can exceed its container.
        updateClipping();
        mTextureView = new FixedAspectRenderView();
        mTextureView.addView(getContext(),
                mTextureViewContainer,
                mRotate,
                this,
                this,
                mEffectFilter,
                mMatrixGL,
                mRenderer,
                mMode);
        // The container may have no size yet, so the layout is reapplied over the retry delays.
        scheduleRefresh();
    }

    @Override
    public int getTextureParams() {
        // Wrap content lets FixedAspectTextureView's own measure decide the size instead of
        // filling the container.
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void changeTextureViewShowType() {
        if (layoutApplying) {
            return;
        }
        applyFixedAspectLayout();
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        // After the superclass copies its own fields, the expected size (which fires the listener
        // and a refresh on the target) and the segment state are copied when both players are this
        // class.
        super.cloneParams(from, to);
        if (from instanceof SegmentGSYVideoPlayer && to instanceof SegmentGSYVideoPlayer) {
            SegmentGSYVideoPlayer source = (SegmentGSYVideoPlayer) from;
            SegmentGSYVideoPlayer target = (SegmentGSYVideoPlayer) to;
            target.setExpectedDisplaySize(source.expectedWidth, source.expectedHeight);
            if (source.segmentEnabled) {
                target.setSegment(source.segmentStartMs, source.segmentEndMs);
            } else {
                target.resetSegment();
            }
        }
    }

    /**
     * An empty or reversed range clears the segment. A negative start clamps to 0 and end stays
     * above start: setSegment(-500, -100) gives start 0 and end max(1, -100) = 1. The start is
     * also set as the seek-on-start position.
     */
    public void setSegment(long startMs, long endMs) {
        if (endMs <= startMs) {
            resetSegment();
            return;
        }
        segmentEnabled = true;
        segmentStartMs = Math.max(0L, startMs);
        segmentEndMs = Math.max(segmentStartMs + 1L, endMs);
        setSeekOnStart(segmentStartMs);
    }

    /**
     * Negative sizes clamp to 0. The listener runs on every call, even when the values are
     * unchanged, and a refresh is then scheduled.
     */
    public void setExpectedDisplaySize(int width, int height) {
        expectedWidth = Math.max(0, width);
        expectedHeight = Math.max(0, height);
        if (displaySizeChangedListener != null) {
            displaySizeChangedListener.run();
        }
        Log.i(TAG, "detail player expected display size. expected="
                + expectedWidth + "x" + expectedHeight
                + ", " + getVideoMeasureDebugInfo());
        scheduleRefresh();
    }

    public boolean isSegmentEnabled() {
        return segmentEnabled;
    }

    public long getSegmentStartMs() {
        return segmentStartMs;
    }

    public long getSegmentEndMs() {
        return segmentEndMs;
    }

    public long getSegmentDurationMs() {
        // The result is at least 1 while enabled, so the divisions by duration in touch and
        // progress handling never divide by zero; 0 when disabled.
        return segmentEnabled ? Math.max(1L, segmentEndMs - segmentStartMs) : 0L;
    }

    public void setOnDisplaySizeChanged(Runnable listener) {
        displaySizeChangedListener = listener;
    }

    public String getVideoMeasureDebugInfo() {
        // raw is the decoder size from the superclass, and fixed is this class's override, which
        // reports the expected size when it is known.
        return "raw=" + super.getCurrentVideoWidth() + "x" + super.getCurrentVideoHeight()
                + ", fixed=" + getCurrentVideoWidth() + "x" + getCurrentVideoHeight()
                + ", expected=" + expectedWidth + "x" + expectedHeight
                + ", rotation=" + mRotate
                + ", renderRotation=" + getEffectiveRenderRotation();
    }

    public int getVideoRotateDegree() {
        return mRotate;
    }

    /**
     * Applies the fitted size, then requests layout and redraw on the render view and its
     * container; any exception is swallowed, so a failed pass simply leaves the work to later
     * retries.
     */
    public void refreshLayout() {
        try {
            applyFixedAspectLayout();
            if (mTextureView != null) {
                mTextureView.requestLayout();
                View renderView = mTextureView.getShowView();
                if (renderView != null) {
                    renderView.requestLayout();
                    renderView.invalidate();
                }
            }
            if (mTextureViewContainer != null) {
                mTextureViewContainer.requestLayout();
                mTextureViewContainer.invalidate();
            }
        } catch (Exception ignored) {
        }
    }

    public void resetSegment() {
        segmentEnabled = false;
        segmentStartMs = 0L;
        segmentEndMs = 0L;
        // Playback start returns to the file's beginning.
        setSeekOnStart(0L);
    }

    /**
     * Returns false without changing anything when the render view or container is missing or
     * either size is unknown; true after the render view's layout params are set.
     */
    private boolean applyFixedAspectLayout() {
        if (mTextureView == null || mTextureViewContainer == null) {
            return false;
        }
        updateClipping();
        View renderView = mTextureView.getShowView();
        if (renderView == null) {
            return false;
        }

        int containerWidth = mTextureViewContainer.getWidth();
        int containerHeight = mTextureViewContainer.getHeight();
        if (expectedWidth <= 0 || expectedHeight <= 0
                || containerWidth <= 0 || containerHeight <= 0) {
            return false;
        }

        // Cleared in finally, so an exception in sizing cannot leave changeTextureViewShowType
        // permanently blocked.
        layoutApplying = true;
        try {
            int[] size = computeFittedSize(containerWidth, containerHeight);
            int targetWidth = size[0];
            int targetHeight = size[1];

            ViewGroup.LayoutParams layoutParams = renderView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(targetWidth, targetHeight);
            }
            // Params are written only when they differ, which avoids a layout request when nothing
            // changed.
            if (layoutParams.width != targetWidth || layoutParams.height != targetHeight) {
                layoutParams.width = targetWidth;
                layoutParams.height = targetHeight;
                renderView.setLayoutParams(layoutParams);
            }
            // A centred pivot makes the view rotation set in FixedAspectRenderView.addView turn
            // around the middle, so the rotated view stays centred; any scale is reset to 1.
            renderView.setPivotX(targetWidth / 2f);
            renderView.setPivotY(targetHeight / 2f);
            renderView.setScaleX(1f);
            renderView.setScaleY(1f);
            renderView.forceLayout();
            Log.i(TAG, "detail player apply render layout. container="
                    + containerWidth + "x" + containerHeight
                    + ", render=" + targetWidth + "x" + targetHeight
                    + ", rightAngle=" + isRotatedQuarterTurn()
                    + ", " + getVideoMeasureDebugInfo());
        } finally {
            layoutApplying = false;
        }
        return true;
    }

    /**
     * Walks every ancestor up the view tree and disables clipping, so a rotated render view that
     * is taller or wider than its container before rotation is not cut off.
     */
    private void updateClipping() {
        setClipChildren(false);
        setClipToPadding(false);
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setClipChildren(false);
            mTextureViewContainer.setClipToPadding(false);
        }
        ViewParent parent = getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.setClipChildren(false);
            group.setClipToPadding(false);
            parent = group.getParent();
        }
    }

    /**
     * Callers must have checked that the expected size is positive. Example: container 1080x600
     * and expected 1920x1080 (aspect 1.778); 1.8 is wider, so height 600 and width round(600 ×
     * 1.778) = 1067. With a 90 degree rotation this returns 600x1067, which shows as 1067x600 once
     * rotated.
     */
    private int[] computeFittedSize(int maxWidth, int maxHeight) {
        float expectedAspect = (float) expectedWidth / expectedHeight;
        int targetWidth;
        int targetHeight;
        // A container wider than the target aspect is height-bound; otherwise it is width-bound.
        // Both results are at least 1.
        if ((float) maxWidth / (float) maxHeight > expectedAspect) {
            targetHeight = maxHeight;
            targetWidth = Math.max(1, Math.round(targetHeight * expectedAspect));
        } else {
            targetWidth = maxWidth;
            targetHeight = Math.max(1, Math.round(targetWidth / expectedAspect));
        }
        if (isRotatedQuarterTurn()) {
            return new int[]{targetHeight, targetWidth};
        }
        return new int[]{targetWidth, targetHeight};
    }

    private boolean isRotatedQuarterTurn() {
        int rotation = getEffectiveRenderRotation();
        return rotation == 90 || rotation == 270;
    }

    /**
     * Uses mRotate first; only when that is 0 does it read back the rotation set on the render
     * view itself, rounded to whole degrees.
     */
    private int getEffectiveRenderRotation() {
        int rotation = normalizeDegrees(mRotate);
        if (rotation == 0 && mTextureView != null && mTextureView.getShowView() != null) {
            rotation = normalizeDegrees(Math.round(mTextureView.getShowView().getRotation()));
        }
        return rotation;
    }

    private int normalizeDegrees(int degree) {
        // Maps any int into 0 to 359: -90 becomes 270 and 450 becomes 90.
        return ((degree % 360) + 360) % 360;
    }

    /**
     * Each call posts its own set of delayed refreshes, and nothing cancels earlier ones, so
     * overlapping calls just repeat the same idempotent layout.
     */
    private void scheduleRefresh() {
        for (long delay : POST_DELAYS_MS) {
            if (delay <= 0) {
                refreshLayout();
            } else {
                postDelayed(this::refreshLayout, delay);
            }
        }
    }

    @Override
    public int getCurrentVideoWidth() {
        // Reports the expected size, swapped for a quarter turn, so callers see the fixed aspect;
        // it falls back to the decoder width when the expected size is unknown.
        int width = getExpectedMeasureWidth();
        return width > 0 ? width : super.getCurrentVideoWidth();
    }

    @Override
    public int getCurrentVideoHeight() {
        int height = getExpectedMeasureHeight();
        return height > 0 ? height : super.getCurrentVideoHeight();
    }

    /**
     * Order of sources: expected size in unrotated orientation, then the current size getters,
     * then 16:9 when nothing is known.
     */
    public float getDisplayAspectRatio() {
        if (expectedWidth > 0 && expectedHeight > 0) {
            return (float) expectedWidth / (float) expectedHeight;
        }
        int width = getCurrentVideoWidth();
        int height = getCurrentVideoHeight();
        if (width > 0 && height > 0) {
            return (float) width / (float) height;
        }
        return 16f / 9f;
    }

    private int getExpectedMeasureWidth() {
        if (expectedWidth <= 0 || expectedHeight <= 0) {
            return 0;
        }
        // A quarter turn swaps the dimensions, so an expected 1920x1080 measures as 1080 wide.
        return isRotatedQuarterTurn() ? expectedHeight : expectedWidth;
    }

    private int getExpectedMeasureHeight() {
        if (expectedWidth <= 0 || expectedHeight <= 0) {
            return 0;
        }
        return isRotatedQuarterTurn() ? expectedWidth : expectedHeight;
    }

    /**
     * Replaces the default render view creation so that the container always gets a
     * FixedAspectTextureView that is centred and sized by wrap content.
     */
    private class FixedAspectRenderView extends GSYRenderView {
        @Override
        public void addView(Context context, ViewGroup textureViewContainer, int rotate, IGSYSurfaceListener surfaceListener,
                MeasureHelper.MeasureFormVideoParamsListener widthHeightListener, GSYVideoGLView.ShaderInterface effectFilter,
                float[] transformGLMatrix, GSYVideoGLViewBaseRender renderer, int rendType) {
            if (textureViewContainer == null) {
                return;
            }
            // Old children are removed so the container only ever holds the one render view.
            if (textureViewContainer.getChildCount() > 0) {
                textureViewContainer.removeAllViews();
            }
            FixedAspectTextureView textureView = new FixedAspectTextureView(context);
            textureView.setIGSYSurfaceListener(surfaceListener);
            textureView.setVideoParamsListener(widthHeightListener);
            // The rotation is applied as a view rotation, which getEffectiveRenderRotation reads
            // back when mRotate is 0.
            textureView.setRotation(rotate);
            // Assigning mShowView is what makes getShowView return this view to the player's
            // layout code.
            mShowView = textureView;
            addViewCentered(textureViewContainer, textureView);
        }

        /**
         * Chooses centring layout params to match the container's type; other container types get
         * plain wrap-content params without centring.
         */
        private void addViewCentered(ViewGroup container, View child) {
            container.setClipChildren(false);
            container.setClipToPadding(false);
            if (container instanceof android.widget.RelativeLayout) {
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                params.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);
                container.addView(child, params);
            } else if (container instanceof android.widget.FrameLayout) {
                android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER
                );
                container.addView(child, params);
            } else {
                container.addView(child, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private class FixedAspectTextureView extends GSYTextureView {
        FixedAspectTextureView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int parentWidth = 0;
            int parentHeight = 0;
            if (mTextureViewContainer != null) {
                parentWidth = mTextureViewContainer.getWidth();
                parentHeight = mTextureViewContainer.getHeight();
            }
            if (parentWidth <= 0 || parentHeight <= 0) {
                parentWidth = SegmentGSYVideoPlayer.this.getWidth();
                parentHeight = SegmentGSYVideoPlayer.this.getHeight();
            }
            if (parentWidth <= 0 || parentHeight <= 0) {
                parentWidth = MeasureSpec.getSize(widthMeasureSpec);
                parentHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            // computeFittedSize already swaps dimensions for a quarter turn, so the measured size
            // is the pre-rotation box, for example 600x1067 for a 1067x600 on-screen image.
            if (expectedWidth > 0 && expectedHeight > 0 && parentWidth > 0 && parentHeight > 0) {
                int[] size = computeFittedSize(parentWidth, parentHeight);
                int targetWidth = Math.max(1, size[0]);
                int targetHeight = Math.max(1, size[1]);

                setMeasuredDimension(targetWidth, targetHeight);
                Log.d(TAG, "detail player render measure target. container="
                        + parentWidth + "x" + parentHeight
                        + ", measured=" + targetWidth + "x" + targetHeight
                        + ", " + getVideoMeasureDebugInfo());
                return;
            } else {
                android.view.ViewGroup.LayoutParams layoutParams = getLayoutParams();
                // Wrap-content and match-parent values are negative, so only explicit pixel sizes
                // are used here.
                if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
                    setMeasuredDimension(Math.max(1, layoutParams.width), Math.max(1, layoutParams.height));
                    Log.d(TAG, "detail player render measure explicit. measured="
                            + layoutParams.width + "x" + layoutParams.height
                            + ", " + getVideoMeasureDebugInfo());
                    return;
                }
            }

            if (expectedWidth > 0 && expectedHeight > 0) {
                int parentW = MeasureSpec.getSize(widthMeasureSpec);
                int parentH = MeasureSpec.getSize(heightMeasureSpec);
                if (parentW > 0 && parentH > 0) {
                    boolean rightAngle = isRotatedQuarterTurn();
                    int width = rightAngle ? parentH : parentW;
                    int height = rightAngle ? parentW : parentH;
                    float displayAspect = (float) (rightAngle ? expectedHeight : expectedWidth)
                            / (float) (rightAngle ? expectedWidth : expectedHeight);
                    // Fit the render view inside the parent using the display aspect ratio.
                    if (displayAspect > (float) width / (float) height) {
                        height = Math.round((float) width / displayAspect);
                    } else {
                        width = Math.round((float) height * displayAspect);
                    }
                    width = Math.max(1, width);
                    height = Math.max(1, height);
                    setMeasuredDimension(width, height);
                    Log.d(TAG, "detail player render measure. parent="
                            + parentW + "x" + parentH
                            + ", measured=" + width + "x" + height
                            + ", rightAngle=" + rightAngle
                            + ", " + getVideoMeasureDebugInfo());
                    return;
                }
            }
            // Without a usable expected or explicit size, the texture view's default measurement
            // applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onVideoSizeChanged() {
        super.onVideoSizeChanged();
        // A new decoder size can change rotation and fallback sizes, so the layout is reapplied.
        scheduleRefresh();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // Only the manager's rotation info code triggers a refresh, since it can change mRotate
        // and so whether dimensions are swapped.
        if (getGSYVideoManager() != null && what == getGSYVideoManager().getRotateInfoFlag()) {
            Log.i(TAG, "detail player rotation info. " + getVideoMeasureDebugInfo());
            scheduleRefresh();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ancestor chain's clipping is disabled again and the layout is refit to the new size.
        updateClipping();
        scheduleRefresh();
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        // Playback start is another point where the render view's size and rotation become known,
        // so the layout is reapplied.
        scheduleRefresh();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!segmentEnabled) {
            super.onStopTrackingTouch(seekBar);
            return;
        }
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            if (isIfCurrentIsFullscreen()) {
                mVideoAllCallBack.onClickSeekbarFullscreen(mOriginUrl, mTitle, this);
            } else {
                mVideoAllCallBack.onClickSeekbar(mOriginUrl, mTitle, this);
            }
        }
        // The seek only happens after playback has started; its exceptions are swallowed.
        if (getGSYVideoManager() != null && mHadPlay) {
            try {
                long duration = getSegmentDurationMs();
                long seekMs = segmentStartMs + (duration * seekBar.getProgress() / 100L);
                getGSYVideoManager().seekTo(seekMs);
            } catch (Exception ignored) {
            }
        }
        // Clearing this lets setProgressAndTime resume updating the bar.
        mHadSeekTouch = false;
    }

    @Override
    public void touchSurfaceMove(float deltaX, float deltaY, float x) {
        if (!segmentEnabled || !mChangePosition) {
            super.touchSurfaceMove(deltaX, deltaY, x);
            return;
        }
        int width = getWidth();
        // With no width the drag ratio cannot be computed, so the superclass handles it.
        if (width <= 0) {
            super.touchSurfaceMove(deltaX, deltaY, x);
            return;
        }

        long duration = getSegmentDurationMs();
        long localDuration = Math.max(0L, Math.min(duration, mDownPosition - segmentStartMs));
        long localTarget = Math.max(0L, Math.min(duration, (long) (localDuration + duration * deltaX / width / mSeekRatio)));
        mSeekTimePosition = (int) (segmentStartMs + localTarget);
        showProgressDialog(deltaX,
                CommonUtil.stringForTime((int) localTarget),
                (int) localTarget,
                CommonUtil.stringForTime((int) duration),
                (int) duration);
    }

    @Override
    public void touchSurfaceUp() {
        if (!segmentEnabled) {
            super.touchSurfaceUp();
            return;
        }
        if (!mChangePosition) {
            super.touchSurfaceUp();
            return;
        }
        long duration = getSegmentDurationMs();
        // Converts the absolute drag target back to local percent: 21000 in the segment above
        // gives 11000 × 100 / 30000 = 36.
        long localTarget = Math.max(0L, Math.min(duration, mSeekTimePosition - segmentStartMs));
        int progress = (int) (localTarget * 100L / duration);
        if (mBottomProgressBar != null) {
            mBottomProgressBar.setProgress(progress);
        }
        mTouchingProgressBar = false;
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        // The seek, main bar update and callback happen only while playing or paused; the bottom
        // bar and dialogs are handled before this in any state.
        if (getGSYVideoManager() != null && (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)) {
            try {
                getGSYVideoManager().seekTo(mSeekTimePosition);
            } catch (Exception ignored) {
            }
            if (mProgressBar != null) {
                mProgressBar.setProgress(progress);
            }
            if (mVideoAllCallBack != null && isCurrentMediaListener()) {
                mVideoAllCallBack.onTouchScreenSeekPosition(mOriginUrl, mTitle, this);
            }
        }
    }

    @Override
    public void showDragProgressTextOnSeekBar(boolean fromUser, int progress) {
        if (!segmentEnabled) {
            super.showDragProgressTextOnSeekBar(fromUser, progress);
            return;
        }
        if (fromUser && isShowDragProgressTextOnSeekBar && mCurrentTimeTextView != null) {
            long duration = getSegmentDurationMs();
            // The label shows segment-local time: progress 50 of a 30000 ms segment shows 15000
            // ms.
            mCurrentTimeTextView.setText(CommonUtil.stringForTime((int) (duration * progress / 100L)));
        }
    }

    @Override
    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        if (!segmentEnabled) {
            super.setProgressAndTime(progress, secProgress, currentTime, totalTime, forceChange);
            return;
        }
        long duration = getSegmentDurationMs();
        long localCurrent = Math.max(0L, Math.min(duration, currentTime - segmentStartMs));
        int localProgress = (int) Math.max(0L, Math.min(100L, localCurrent * 100L / duration));

        if (mGSYVideoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(localProgress, secProgress, (int) localCurrent, (int) duration);
        }

        if (mProgressBar == null || mTotalTimeTextView == null || mCurrentTimeTextView == null) {
            return;
        }
        // While a seek-bar drag is active, the bar and labels are left alone so they don't fight
        // the user's thumb.
        if (mHadSeekTouch) {
            return;
        }
        // A zero progress is applied only when forceChange is set.
        if (!mTouchingProgressBar && (localProgress != 0 || forceChange)) {
            mProgressBar.setProgress(localProgress);
        }
        // Buffered percentage comes from the manager when positive, otherwise from secProgress,
        // and is used as is without mapping to the segment.
        int secondaryProgress = getGSYVideoManager().getBufferedPercentage() > 0
                ? getGSYVideoManager().getBufferedPercentage()
                : secProgress;
        // Values above 94 are shown as fully buffered.
        if (secondaryProgress > 94) secondaryProgress = 100;
        setSecondaryProgress(secondaryProgress);
        mTotalTimeTextView.setText(CommonUtil.stringForTime((int) duration));
        mCurrentTimeTextView.setText(CommonUtil.stringForTime((int) localCurrent));
        if (mBottomProgressBar != null) {
            if (localProgress != 0 || forceChange) {
                mBottomProgressBar.setProgress(localProgress);
            }
            setSecondaryProgress(secondaryProgress);
        }
    }
}
