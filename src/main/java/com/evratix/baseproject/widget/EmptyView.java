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
}
