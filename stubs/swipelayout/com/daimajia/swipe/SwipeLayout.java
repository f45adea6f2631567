// Stand-in for AndroidSwipeLayout's SwipeLayout (not served): a row whose top (last) child slides left, by drag or
// open(), to show the actions under it (the first child).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child slides left over the first, by drag or open(), at most the first child's
 * width; only this left swipe exists, while the library's SwipeLayout also offers other drag
 * edges.
 */
public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown, PullOut
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mOpen;
    private float mDownX;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShowMode getShowMode() {
        return mShowMode;
    }

    /**
     * The mode is kept but never changes the layout here, whereas in the library it decides
     * whether the bottom view is pulled out or laid down.
     */
    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
    }

    public void addSwipeListener(SwipeListener listener) {
        mSwipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        mSwipeListeners.remove(listener);
    }

    public boolean isOpen() {
        return mOpen;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    /**
     * The surface jumps straight to its place, unlike the library's open(), which animates by
     * default.
     */
    public void open() {
        View surface = getSurfaceView();
        if (surface == null) return;
        boolean wasOpen = mOpen;
        if (!wasOpen) for (SwipeListener l : new ArrayList<>(mSwipeListeners)) l.onStartOpen(this);
        surface.setTranslationX(-getDragDistance());
        mOpen = true;
        if (!wasOpen) for (SwipeListener l : new ArrayList<>(mSwipeListeners)) l.onOpen(this);
    }

    public void close() {
        View surface = getSurfaceView();
        if (surface != null) surface.setTranslationX(0);
        if (mOpen) {
            mOpen = false;
            for (SwipeListener l : new ArrayList<>(mSwipeListeners)) l.onClose(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mStartTranslation = getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = getSurfaceView();
        if (surface == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mStartTranslation = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = Math.max(-getDragDistance(), Math.min(0, mStartTranslation + event.getX() - mDownX));
                surface.setTranslationX(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (surface.getTranslationX() < -getDragDistance() / 2f) open();
                else close();
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
