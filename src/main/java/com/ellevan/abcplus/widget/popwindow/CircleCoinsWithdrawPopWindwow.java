/*
 * Builds and shows a bottom pop-up about withdrawing coins. The builder collects a name and an
 * optional image url, and build() fixes the layout. The constructor puts the name into the text,
 * loads the image or hides it, and wires cancel to hide(). show() does nothing while the window is
 * already showing.
 */
package com.ellevan.abcplus.widget.popwindow;

import android.app.Activity;
import android.view.Gravity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * Bottom window telling how to withdraw coins: through the customer service WeChat account
 * (bindName), with its QR code when bindUrl is given.
 */
public class CircleCoinsWithdrawPopWindwow extends CustomPopupWindow {

    public static CBuilder builder() {
        return new CBuilder();
    }

    public CircleCoinsWithdrawPopWindwow(CBuilder builder) {
        super(builder);
        TextView name = mContentView.findViewById(R.id.tv_name);
        // The name is passed as a format argument of coins_withdraw_wechat. If bindName was never
        // called, the argument is null and is still formatted.
        name.setText(mContentView.getContext().getString(R.string.coins_withdraw_wechat, builder.name));
        ImageView code = mContentView.findViewById(R.id.iv_code);
        // A null url and an empty url both set the image to GONE, so it takes no space in the
        // layout rather than leaving an empty box.
        if (TextUtils.isEmpty(builder.url)) {
            code.setVisibility(View.GONE);
        } else {
            ImageUtils.loadImageDefault(code, builder.url);
        }
        mContentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> hide());
    }

    /** Shows the window at the bottom of the screen. */
    @Override
    public void show() {
        // The early return keeps a second show() from setting the window alpha again and
        // re-showing a window that is already open.
        if (isShowing()) return;
        setWindowAlpha(mAlpha);
        // The window is anchored to mParentView when one was given, otherwise to the content view
        // itself, always at the bottom with zero offsets.
        showAtLocation(mParentView == null ? mContentView : mParentView, Gravity.BOTTOM, 0, 0);
    }

    public static final class CBuilder extends Builder {
        private String url;
        private String name;

        public CBuilder bindUrl(String url) {
            this.url = url;
            return this;
        }

        public CBuilder bindName(String name) {
            this.name = name;
            return this;
        }

        /**
         * These overrides only narrow the return type to CBuilder, so a chain that calls with()
         * can still go on to bindUrl and bindName.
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
        public CircleCoinsWithdrawPopWindwow build() {
            // The layout and wrap flag are set here, after every chained call and just before
            // construction, so callers cannot change them and super(builder) receives them.
            contentViewId = R.layout.ppw_for_coins_withdraw;
            isWrap = true;
            return new CircleCoinsWithdrawPopWindwow(this);
        }
    }
}
