package com.evratix.baseproject.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.baseproject.R;

/**
 * What a list shows in place of its rows when it has none: a picture and a line of text.
 */
public class EmptyView extends FrameLayout {

    private final View mImageContainer;
    private final ImageView mIvDefault;
    private final TextView mTvError;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_empty_view, this, true);
        mImageContainer = findViewById(R.id.fl_empty_image_container);
        mIvDefault = findViewById(R.id.iv_empty_default);
        mTvError = findViewById(R.id.tv_empty_error);
    }

    public void setErrorImag(int resId) {
        mIvDefault.setImageResource(resId);
    }

    public TextView getTvError() {
        return mTvError;
    }

    public View getImageContainerView() {
        return mImageContainer;
    }

    public void hideImageContainer() {
        mImageContainer.setVisibility(GONE);
    }

    /** Whether the line of text shows under the picture. */
    public void setNeedTextTip(boolean needTextTip) {
        mTvError.setVisibility(needTextTip ? VISIBLE : GONE);
    }

    /** The kind of state shown (the caller's code, e.g. 1 for no data). */
    public void setErrorType(int errorType) {
        mErrorType = errorType;
    }

    public int getErrorState() {
        return mErrorType;
    }

    public void setErrorMessage(String message) {
        mTvError.setText(message);
    }

    /** Whether a tap on the view asks to load again. */
    public void setNeedClickLoadState(boolean needClickLoadState) {
        setClickable(needClickLoadState);
    }

    private int mErrorType;
}
