/*
 * A payment result popup built from a fixed layout with a result picture, a tip line with an
 * optional colour, an optional error text and three optional buttons. The Builder stores
 * resources, strings and View.OnClickListener instances. build() fixes the layout, and the
 * constructor fills each view, using bind() to hide buttons whose text is empty. show() applies
 * mAlpha and centres the window on the activity's decor view.
 */
package com.evratix.baseproject.widget.popwindow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evratix.baseproject.R;
import com.evratix.common.widget.popwindow.CustomPopupWindow;

/**
 * The result of a payment, full screen: a picture and a line (success or failure), an error
 * text, a main button (oneText) and two smaller ones (twoText, orderText).
 */
public class PayResultPopwindow extends CustomPopupWindow {

    public static Builder builder() {
        return new Builder();
    }

    public PayResultPopwindow(Builder builder) {
        super(builder);
        ImageView image = mContentView.findViewById(R.id.iv_pay_result);
        // 0 means no picture was chosen, so the layout's image stays.
        if (builder.imageRes != 0) {
            image.setImageResource(builder.imageRes);
        }
        TextView tip = mContentView.findViewById(R.id.tv_pay_result_tip);
        // The tip stays visible even when empty; only the error line and the buttons hide.
        tip.setText(builder.imageTip);
        if (builder.imageTipColor != 0) {
            // imageTipColor is a colour resource id resolved against mActivity, and 0 keeps the
            // layout's colour.
            tip.setTextColor(ContextCompat.getColor(mActivity, builder.imageTipColor));
        }
        TextView error = mContentView.findViewById(R.id.tv_pay_result_error);
        error.setText(builder.errorTip);
        error.setVisibility(TextUtils.isEmpty(builder.errorTip) ? View.GONE : View.VISIBLE);
        bind(mContentView.findViewById(R.id.tv_pay_result_one), builder.oneText, builder.oneListener);
        bind(mContentView.findViewById(R.id.tv_pay_result_two), builder.twoText, builder.twoListener);
        bind(mContentView.findViewById(R.id.tv_pay_result_order), builder.orderText, builder.orderListener);
    }

    /**
     * The listener is passed straight to the view, so a null one leaves the button with no click
     * action.
     */
    private static void bind(TextView view, String text, View.OnClickListener listener) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(listener);
    }

    @Override
    public void show() {
        if (isShowing()) {
            return;
        }
        // There is no parent view option, so the decor view is the anchor on every call and
        // mActivity must be set through with().
        setWindowAlpha(mAlpha);
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public static class Builder extends CustomPopupWindow.Builder {
        int imageRes;
        String imageTip;
        int imageTipColor;
        String errorTip;
        String oneText;
        String twoText;
        String orderText;
        View.OnClickListener oneListener;
        View.OnClickListener twoListener;
        View.OnClickListener orderListener;

        protected Builder() {
        }

        /**
         * These overrides only return this subtype for chaining.
         */
        @Override
        public Builder with(Activity activity) {
            super.with(activity);
            return this;
        }

        @Override
        public Builder isFocus(boolean isFocus) {
            super.isFocus(isFocus);
            return this;
        }

        @Override
        public Builder isOutsideTouch(boolean isOutsideTouch) {
            super.isOutsideTouch(isOutsideTouch);
            return this;
        }

        @Override
        public Builder backgroundAlpha(float backgroundAlpha) {
            super.backgroundAlpha(backgroundAlpha);
            return this;
        }

        public Builder imageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder imageTip(String imageTip) {
            this.imageTip = imageTip;
            return this;
        }

        /**
         * @param colorRes a colour resource
         */
        public Builder imageTipColor(int colorRes) {
            this.imageTipColor = colorRes;
            return this;
        }

        public Builder errorTip(String errorTip) {
            this.errorTip = errorTip;
            return this;
        }

        public Builder oneText(String oneText) {
            this.oneText = oneText;
            return this;
        }

        public Builder twoText(String twoText) {
            this.twoText = twoText;
            return this;
        }

        public Builder orderText(String orderText) {
            this.orderText = orderText;
            return this;
        }

        /**
         * The three listeners are plain View click listeners and receive the tapped view.
         */
        public Builder onOneClickLisenter(View.OnClickListener listener) {
            this.oneListener = listener;
            return this;
        }

        public Builder onTwoClickLisenter(View.OnClickListener listener) {
            this.twoListener = listener;
            return this;
        }

        public Builder onOrderClickLisenter(View.OnClickListener listener) {
            this.orderListener = listener;
            return this;
        }

        @Override
        public PayResultPopwindow build() {
            // The fixed layout overwrites any contentView id set earlier on the base builder.
            contentViewId = R.layout.ppw_for_pay_result;
            return new PayResultPopwindow(this);
        }
    }
}
