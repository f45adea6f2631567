package com.evratix.baseproject.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.baseproject.R;

/**
 * A settings row: a title on the left, a value and an image (an arrow or a switch) on the right.
 */
public class CombinationButton extends FrameLayout {

    private final TextView mLeftText;
    private final TextView mRightText;
    private final ImageView mRightImage;

    public CombinationButton(Context context) {
        this(context, null);
    }

    public CombinationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_combination_button, this, true);
        mLeftText = findViewById(R.id.tv_combined_left);
        mRightText = findViewById(R.id.tv_combined_right);
        mRightImage = findViewById(R.id.iv_combined_right);
    }

    public TextView getCombinedButtonLeftText() {
        return mLeftText;
    }

    public TextView getCombinedButtonRightTextView() {
        return mRightText;
    }

    public ImageView getCombinedButtonImgRight() {
        return mRightImage;
    }

    public void setLeftText(CharSequence text) {
        mLeftText.setText(text);
    }

    public void setRightText(CharSequence text) {
        mRightText.setText(text);
    }

    /**
     * The right text, e.g. the value chosen; empty when none.
     */
    public CharSequence getRightText() {
        return mRightText.getText();
    }

    /** @param color a colour value, not a resource id */
    public void setRightTextColor(int color) {
        mRightText.setTextColor(color);
    }

    public void setRightImage(int resId) {
        mRightImage.setImageResource(resId);
    }

    /** @param size in sp */
    public void setLeftTextSize(float size) {
        mLeftText.setTextSize(size);
    }

    /** @param size in sp */
    public void setRightTextSize(float size) {
        mRightText.setTextSize(size);
    }
}
