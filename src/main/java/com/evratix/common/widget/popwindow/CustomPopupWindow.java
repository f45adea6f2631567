/*
 * Builds a pop-up window from a layout resource and dims the activity behind it while it shows.
 * The Builder collects settings with defaults. The constructor copies them and inflates the layout
 * through the activity. initLayout then applies them to the inherited window setters and finally
 * hands the content view to the listener. show lowers the activity window's alpha and shows the
 * window centred, and the dismiss listener set in initLayout puts alpha back to 1. with(activity)
 * must be called before build, since inflation uses that activity.
 */
package com.evratix.common.widget.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A pop-up window built from a layout by its Builder; while it shows, the screen behind is
 * dimmed to backgroundAlpha.
 */
public class CustomPopupWindow extends GlobalCommonPopupWindow {

    /**
     * Told of the content view once it is inflated.
     */
    public interface CustomPopupWindowListener {
        void initPopupView(View contentView);
    }

    public Activity mActivity;
    public View mContentView;
    public View mParentView;
    public float mAlpha;
    public boolean mIsWrap;
    public boolean mIsOutsideTouch;
    public boolean mIsFocus;
    public int mWidth;
    public int mHeight;
    public int mAnimationStyle;
    public Drawable mBackgroundDrawable;
    public CustomPopupWindowListener mListener;

    public CustomPopupWindow(Builder builder) {
        this.mActivity = builder.activity;
        this.mParentView = builder.parentView;
        this.mAlpha = builder.backgroundAlpha;
        this.mIsWrap = builder.isWrap;
        this.mIsOutsideTouch = builder.isOutsideTouch;
        this.mIsFocus = builder.isFocus;
        this.mWidth = builder.width;
        this.mHeight = builder.height;
        this.mAnimationStyle = builder.animationStyle;
        this.mBackgroundDrawable = builder.backgroundDrawable;
        this.mListener = builder.listener;
        // Inflated with no parent, so the root view's own layout params are not applied; the size
        // comes from initLayout instead.
        this.mContentView = LayoutInflater.from(mActivity).inflate(builder.contentViewId, null);
        initLayout();
    }

    public static Builder builder() {
        return new Builder();
    }

    public void initLayout() {
        setContentView(mContentView);
        // A positive width or height wins. Otherwise isWrap decides: width 0 with isWrap false
        // gives MATCH_PARENT.
        int wrapOrMatch = mIsWrap ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        setWidth(mWidth > 0 ? mWidth : wrapOrMatch);
        setHeight(mHeight > 0 ? mHeight : wrapOrMatch);
        setFocusable(mIsFocus);
        setOutsideTouchable(mIsOutsideTouch);
        // With no drawable given, a transparent one is set so the window still has a background.
        setBackgroundDrawable(mBackgroundDrawable == null ? new ColorDrawable(Color.TRANSPARENT) : mBackgroundDrawable);
        // A value of 0 keeps the inherited animation style.
        if (mAnimationStyle != 0) {
            setAnimationStyle(mAnimationStyle);
        }
        // Restores the activity's alpha on every dismissal, including ones not made through hide.
        setOnDismissListener(() -> setWindowAlpha(1.0f));
        if (mListener != null) {
            // Runs last, after content, size and background are set, so the listener can look up
            // and bind views in contentView.
            mListener.initPopupView(mContentView);
        }
    }

    /**
     * Shows the window in the middle of its parent (or of its own view).
     */
    public void show() {
        // A second show while the window is visible neither dims again nor shows it twice.
        if (isShowing()) {
            return;
        }
        setWindowAlpha(mAlpha);
        showAtLocation(mParentView == null ? mContentView : mParentView, Gravity.CENTER, 0, 0);
    }

    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Dims the screen behind: 1 is not dimmed.
     */
    public void setWindowAlpha(float alpha) {
        if (mActivity == null || mActivity.getWindow() == null) {
            return;
        }
        // Changes the activity window's own alpha attribute and adds FLAG_DIM_BEHIND.
        // setAttributes is what applies the change.
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * The constructor reads these public fields directly. Defaults: outside touch and focus on,
     * alpha 1 (no dimming), and sizes and animation 0, meaning unset.
     */
    public static class Builder {
        public Activity activity;
        public int contentViewId;
        public View parentView;
        public boolean isWrap;
        public boolean isOutsideTouch = true;
        public boolean isFocus = true;
        public int width;
        public int height;
        public int animationStyle;
        public Drawable backgroundDrawable;
        public float backgroundAlpha = 1.0f;
        public CustomPopupWindowListener listener;

        protected Builder() {
        }

        public Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder contentView(int contentViewId) {
            this.contentViewId = contentViewId;
            return this;
        }

        public Builder parentView(View parentView) {
            this.parentView = parentView;
            return this;
        }

        public Builder isWrap(boolean isWrap) {
            this.isWrap = isWrap;
            return this;
        }

        public Builder isOutsideTouch(boolean isOutsideTouch) {
            this.isOutsideTouch = isOutsideTouch;
            return this;
        }

        public Builder isFocus(boolean isFocus) {
            this.isFocus = isFocus;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder animationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder backgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder backgroundAlpha(float backgroundAlpha) {
            this.backgroundAlpha = backgroundAlpha;
            return this;
        }

        public Builder customListener(CustomPopupWindowListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomPopupWindow build() {
            return new CustomPopupWindow(this);
        }
    }
}
