/*
 * Shows a pop-up with a description and two buttons. The builder collects the description text and
 * a listener with two methods, and build() fixes the layout. In the constructor, each button first
 * hides the window and then calls its own listener method. The left button maps to onLeftClicked
 * and the right button to onRightClicked.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * Centre window with the buying notes of a goods: cancel on the left, agree and buy on the right.
 * Either button closes the window and tells the listener.
 */
public class PayReadingPopWindow extends CustomPopupWindow {

    /**
     * Both callbacks run only after hide() has been called, whichever button was tapped.
     */
    public interface CenterPopWindowItemClickListener {
        void onLeftClicked();

        void onRightClicked();
    }

    public static CBuilder builder() {
        return new CBuilder();
    }

    public PayReadingPopWindow(CBuilder builder) {
        super(builder);
        TextView des = mContentView.findViewById(R.id.tv_des);
        // If desStr was never set, setText receives null and the description shows as empty.
        des.setText(builder.desStr);
        mContentView.findViewById(R.id.tv_left).setOnClickListener(v -> {
            // Hiding comes before the callback, so the window is already closed when the listener
            // runs, and the window closes even when no listener was set.
            hide();
            if (builder.listener != null) builder.listener.onLeftClicked();
        });
        mContentView.findViewById(R.id.tv_right).setOnClickListener(v -> {
            hide();
            if (builder.listener != null) builder.listener.onRightClicked();
        });
    }


    public static final class CBuilder extends Builder {
        private String desStr;
        private CenterPopWindowItemClickListener listener;

        public CBuilder desStr(String desStr) {
            this.desStr = desStr;
            return this;
        }

        /**
         * This is the only setter for the listener, and calling it again replaces the earlier one.
         */
        public CBuilder buildCenterPopWindowItem1ClickListener(CenterPopWindowItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * These overrides only narrow the return type to CBuilder, so desStr and the listener can
         * be chained after them.
         */
        @Override
        public CBuilder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public CBuilder isFocus(boolean focus) {
            super.isFocus(focus);
            return this;
        }

        @Override
        public CBuilder isOutsideTouch(boolean outsideTouch) {
            super.isOutsideTouch(outsideTouch);
            return this;
        }

        @Override
        public CBuilder animationStyle(int animationStyle) {
            super.animationStyle(animationStyle);
            return this;
        }

        @Override
        public CBuilder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        @Override
        public PayReadingPopWindow build() {
            // The layout id and wrap flag are set here, just before construction, so
            // super(builder) receives them.
            contentViewId = R.layout.ppw_for_pay_reading;
            isWrap = true;
            return new PayReadingPopWindow(this);
        }
    }
}
