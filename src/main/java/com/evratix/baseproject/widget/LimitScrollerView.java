/*
 * Keeps one adapter row as its only child. While scrolling, it replaces that row every
 * SCROLL_INTERVAL_MS with the next one, slid up from the bottom edge. mNext reposts itself on the
 * view, and clearing mScrolling together with removeCallbacks stops it; cancel also runs on
 * detach.
 */
package com.evratix.baseproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows the adapter's rows one at a time, turning to the next every SCROLL_INTERVAL_MS (a
 * vertical ticker), from startScroll until cancel.
 */
public class LimitScrollerView extends FrameLayout {

    public interface LimitScrollAdapter {
        int getCount();

        View getView(int position);
    }

    /**
     * Milliseconds between turns.
     */
    public static final long SCROLL_INTERVAL_MS = 3000;

    private LimitScrollAdapter mAdapter;
    private int mPosition;
    private boolean mScrolling;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once cancel has cleared mScrolling, or when the
            // adapter is gone or empty.
            if (!mScrolling || mAdapter == null || mAdapter.getCount() == 0) {
                return;
            }
            // Wraps around: with 3 rows the positions go 0, 1, 2, 0.
            mPosition = (mPosition + 1) % mAdapter.getCount();
            showCurrent(true);
            postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public LimitScrollerView(Context context) {
        super(context);
    }

    public LimitScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataAdapter(LimitScrollAdapter adapter) {
        mAdapter = adapter;
        // Shows the first row without animation and leaves the timer state as it is.
        mPosition = 0;
        showCurrent(false);
    }

    public void startScroll() {
        // Clears any pending turn first, so repeated calls never run two loops.
        cancel();
        mPosition = 0;
        showCurrent(false);
        // A single row has nothing to turn to, so it is shown without starting the timer.
        if (mAdapter != null && mAdapter.getCount() > 1) {
            mScrolling = true;
            postDelayed(mNext, SCROLL_INTERVAL_MS);
        }
    }

    public void cancel() {
        mScrolling = false;
        removeCallbacks(mNext);
    }

    private void showCurrent(boolean animate) {
        // The old row is removed before the new one is added, so the adapter may return the same
        // view again.
        removeAllViews();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        View row = mAdapter.getView(mPosition);
        addView(row);
        // Slides the row in from one view height below; this is skipped before the first layout,
        // while the height is still 0.
        if (animate && getHeight() > 0) {
            row.setTranslationY(getHeight());
            row.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancel();
        super.onDetachedFromWindow();
    }
}
