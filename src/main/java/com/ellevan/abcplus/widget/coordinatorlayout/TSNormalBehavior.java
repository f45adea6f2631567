/*
 * Reuses the collapse reporting of RefreshAppBarBehavior but ignores pulls, so only the colour
 * callback reaches the screen.
 */
package com.ellevan.abcplus.widget.coordinatorlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * App bar behaviour that only reports the collapse (colours for the toolbar), without refresh.
 */
public class TSNormalBehavior extends RefreshAppBarBehavior {

    public interface OnOffsetChangedListener {
        void alphaChange(float point, int titleColor, int bgColor, int titleIconColor);
    }

    /**
     * Goes through the parent's path with no context, so the density is taken as 1.
     */
    public TSNormalBehavior() {
    }

    public TSNormalBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOffsetChangedListener(OnOffsetChangedListener listener) {
        // Adapts the one-method listener to the four-method Listener, leaving the refresh
        // callbacks empty.
        setListener(new Listener() {
            @Override
            public void alphaChange(float fraction, int titleColor, int bgColor, int titleIconColor) {
                listener.alphaChange(fraction, titleColor, bgColor, titleIconColor);
            }

            @Override
            public void onRefreshShow() {
            }

            @Override
            public void doRefresh() {
            }

            @Override
            public void stopRefresh() {
            }
        });
    }

    /**
     * Because pulls are ignored, the pulled distance stays 0, so releasing the finger never starts
     * a refresh.
     */
    @Override
    void onPull(int dy) {
        // no pull to refresh here
    }
}
