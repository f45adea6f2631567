// Stand-in for wcy overscroll's OverScrollLayout (not served): lets its content be dragged past its top or bottom
// edge (at half the finger's speed) and springs it back on release.
package com.wcy.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class OverScrollLayout extends FrameLayout {
    private final int mTouchSlop;
    private boolean mTopOverScrollEnable = true;
    private boolean mBottomOverScrollEnable = true;
    private float mDownY;
    private boolean mDragging;

    public OverScrollLayout(Context context) {
        this(context, null);
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTopOverScrollEnable(boolean enable) {
        mTopOverScrollEnable = enable;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        mBottomOverScrollEnable = enable;
    }

    private View getContent() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = getContent();
        if (content == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    mDragging = (dy > 0 && mTopOverScrollEnable && !content.canScrollVertically(-1))
                            || (dy < 0 && mBottomOverScrollEnable && !content.canScrollVertically(1));
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (content == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - mDownY) / 2;
                if ((dy > 0 && mTopOverScrollEnable) || (dy < 0 && mBottomOverScrollEnable)) {
                    content.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.animate().translationY(0).setDuration(200).start();
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
