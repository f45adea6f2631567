/*
 * Shows a bottom pop-up that asks the user to pay. The builder collects a tip text, a total text
 * and a click listener, and build() fixes the layout. The constructor fills both texts and passes
 * the confirm tap on to the listener. Cancel hides the window, but the confirm tap does not, so
 * closing after a confirm is up to the listener.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * Bottom window asking to pay for joining a paid circle: the tip, the amount, and a confirm
 * button whose click goes to the caller.
 */
public class CirclePayPopWindwow extends CustomPopupWindow {

    public static CBuilder builder() {
        return new CBuilder();
    }

    public CirclePayPopWindwow(CBuilder builder) {
        super(builder);
        ((TextView) mContentView.findViewById(R.id.tv_tip)).setText(builder.tip);
        ((TextView) mContentView.findViewById(R.id.tv_total)).setText(builder.total);
        // The builder is captured by the lambda and the listener is read at tap time. With no
        // listener, the confirm tap does nothing.
        mContentView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            if (builder.buttonClick != null) builder.buttonClick.onClick(v);
        });
        // Cancel only hides the window and reports nothing to the caller.
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> hide());
    }

    /** Shows the window at the bottom of the screen. */
    @Override
    public void show() {
        // Calling show() again while the window is open does nothing.
        if (isShowing()) return;
        setWindowAlpha(mAlpha);
        // The window is anchored to mParentView if set, else to the content view, always at the
        // bottom.
        showAtLocation(mParentView == null ? mContentView : mParentView, Gravity.BOTTOM, 0, 0);
    }

    public static final class CBuilder extends Builder {
        private String tip;
        private String total;
        private View.OnClickListener buttonClick;

        public CBuilder tip(String tip) {
            this.tip = tip;
            return this;
        }

        public CBuilder total(String total) {
            this.total = total;
            return this;
        }

        public CBuilder buttonClick(View.OnClickListener buttonClick) {
            this.buttonClick = buttonClick;
            return this;
        }

        /**
         * Overridden only to return CBuilder, so chaining can still reach tip, total and
         * buttonClick.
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
        public CBuilder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        @Override
        public CirclePayPopWindwow build() {
            // The layout id and wrap flag are fixed just before construction, so super(builder)
            // receives them whatever the caller chained.
            contentViewId = R.layout.ppw_for_circle_pay;
            isWrap = true;
            return new CirclePayPopWindwow(this);
        }
    }
}
