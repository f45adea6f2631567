/*
 * Shows a bottom pop-up with two share rows and an optional tip. Each row tap reports a fixed
 * position constant and the tapped view to one listener. Cancel only hides the window, and a share
 * tap does not hide it, so closing after sharing is left to the listener. The builder supplies the
 * tip and the listener, and build() fixes the layout.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * Bottom window with the share targets only: WeChat (position 0) and WeChat moments (1). A tap
 * reports the position and the tapped view; cancel closes the window.
 */
public class OnlySharePopWindwow extends CustomPopupWindow {
    /**
     * These values are what onItemClick receives as position, so callers switch on these constants
     * rather than on view ids.
     */
    public static final int SHARE_WECHAT = 0;
    public static final int SHARE_WECHAT_MOMENTS = 1;

    public interface OnShareItemClickListener {
        void onItemClick(int position, View view);
    }

    public static CBuilder builder() {
        return new CBuilder();
    }

    public OnlySharePopWindwow(CBuilder builder) {
        super(builder);
        TextView tip = mContentView.findViewById(R.id.tv_tip);
        tip.setText(builder.tip);
        // The tip is hidden only when it is null; an empty string keeps the row visible with no
        // text.
        tip.setVisibility(builder.tip == null ? View.GONE : View.VISIBLE);
        bind(mContentView.findViewById(R.id.tv_share_wechat), SHARE_WECHAT, builder.listener);
        bind(mContentView.findViewById(R.id.tv_share_moments), SHARE_WECHAT_MOMENTS, builder.listener);
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> hide());
    }

    /**
     * Each row gets its own lambda that captures that row's position constant. Because the
     * listener is checked on every tap, a null listener leaves both rows inert.
     */
    private static void bind(View item, int position, OnShareItemClickListener listener) {
        item.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(position, v);
        });
    }

    /** Shows the window at the bottom of the screen. */
    @Override
    public void show() {
        // show() is a no-op while the window is showing, so it neither re-shows nor resets the
        // alpha.
        if (isShowing()) return;
        setWindowAlpha(mAlpha);
        showAtLocation(mParentView == null ? mContentView : mParentView, Gravity.BOTTOM, 0, 0);
    }

    public static final class CBuilder extends Builder {
        private String tip;
        private OnShareItemClickListener listener;

        public CBuilder tip(String tip) {
            this.tip = tip;
            return this;
        }

        /**
         * Only one listener is kept, so a later call replaces the earlier one.
         */
        public CBuilder onShareItemClickLisener(OnShareItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Overridden only so chaining keeps the CBuilder type.
         */
        @Override
        public CBuilder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public CBuilder animationStyle(int animationStyle) {
            super.animationStyle(animationStyle);
            return this;
        }

        @Override
        public OnlySharePopWindwow build() {
            // The layout id and wrap flag are set just before construction, after any chained
            // calls.
            contentViewId = R.layout.ppw_for_only_share;
            isWrap = true;
            return new OnlySharePopWindwow(this);
        }
    }
}
