/*
 * Draws an image and, when one of two flags is set, a small label in a translucent dark rounded
 * box near the bottom right corner. Each setter stores its flag and redraws only when the value
 * changes. onDraw draws the image first, then picks the label. The GIF flag wins over the long
 * image flag, whose text comes from a string resource.
 */
package com.evratix.baseproject.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evratix.baseproject.R;

/**
 * A picture of a list; a GIF or a long picture gets a small tag ("GIF", "长图") at its lower right.
 */
public class FilterImageView extends AppCompatImageView {

    private final Paint mTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowGifTag;
    private boolean mShowLongImageTag;

    public FilterImageView(Context context) {
        this(context, null);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTagPaint.setColor(Color.parseColor("#99000000"));
        mTextPaint.setColor(Color.WHITE);
        // A text size of 10 scaled pixels, so the label follows the user's font scale.
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIshowGifTag(boolean showGifTag) {
        if (mShowGifTag != showGifTag) {
            mShowGifTag = showGifTag;
            invalidate();
        }
    }

    public void showLongImageTag(boolean showLongImageTag) {
        if (mShowLongImageTag != showLongImageTag) {
            mShowLongImageTag = showLongImageTag;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String tag = mShowGifTag ? "GIF" : mShowLongImageTag ? getContext().getString(R.string.long_image_base) : null;
        if (tag == null) {
            return;
        }
        // Padding is 3 dp. The box ends one padding in from the right and bottom edges and is as
        // wide as the text plus two paddings. With text 30 px and padding 6 px, the box runs from
        // width-48 to width-6.
        float padding = 3 * getResources().getDisplayMetrics().density;
        float textWidth = mTextPaint.measureText(tag);
        float textHeight = mTextPaint.getTextSize();
        RectF box = new RectF(getWidth() - textWidth - 3 * padding, getHeight() - textHeight - 3 * padding,
                getWidth() - padding, getHeight() - padding);
        canvas.drawRoundRect(box, padding, padding, mTagPaint);
        // The text starts one padding inside the box, and its baseline sits a padding plus half
        // the descent above the box bottom.
        canvas.drawText(tag, box.left + padding, box.bottom - padding - mTextPaint.descent() / 2, mTextPaint);
    }
}
