/*
 * Draws a row of mCircleCount dots for a pager and draws the dot at mSelected larger and in the
 * selected colour. onMeasure and centerX use the same row width, so the row is centred in the
 * view. The pager callbacks move mSelected and redraw, and a tap maps to the nearest dot's index
 * for the listener. The radius, spacing and colour setters do not relayout or redraw, so their
 * values take effect on the next measure or draw.
 */
package com.evratix.baseproject.widget.indicator_expand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots under a pager: the current page's dot is larger and in the selected colour; a tap
 * on a dot tells the listener its index.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCircleCount;
    /**
     * mMaxRadius sizes each dot's slot and the selected dot; mMinRadius is the radius of every
     * other dot.
     */
    private int mMaxRadius;
    private int mMinRadius;
    private int mCircleSpacing;
    private int mNormalCircleColor = 0xFFCCCCCC;
    private int mSelectedCircleColor = 0xFF333333;
    private boolean mFollowTouch;
    private int mSelected;
    private OnCircleClickListener mCircleClickListener;

    public ScaleCircleNavigator(Context context) {
        super(context);
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        requestLayout();
    }

    public void setMaxRadius(int radius) {
        mMaxRadius = radius;
    }

    public void setMinRadius(int radius) {
        mMinRadius = radius;
    }

    public void setCircleSpacing(int spacing) {
        mCircleSpacing = spacing;
    }

    public void setNormalCircleColor(int color) {
        mNormalCircleColor = color;
    }

    public void setSelectedCircleColor(int color) {
        mSelectedCircleColor = color;
    }

    /**
     * Whether the selected dot follows a finger dragging the pager.
     */
    public void setFollowTouch(boolean followTouch) {
        mFollowTouch = followTouch;
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        mCircleClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes a slot of twice the max radius, with spacing only between dots. Three
        // dots of radius 5 with spacing 10 need 30 + 20 = 50 px plus padding. resolveSize lets the
        // parent's spec cap or replace that size.
        int width = mCircleCount * 2 * mMaxRadius + Math.max(0, mCircleCount - 1) * mCircleSpacing + getPaddingLeft() + getPaddingRight();
        int height = 2 * mMaxRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float centerX(int index) {
        // Uses the same row width as onMeasure, without padding. The row is centred in the actual
        // width, and dot i's centre is i slots plus one radius from the row start. With the
        // example above in a 70 px wide view, left is 10 and dot 1's centre is 10 + 5 + 20 = 35.
        float rowWidth = mCircleCount * 2 * mMaxRadius + Math.max(0, mCircleCount - 1) * mCircleSpacing;
        float left = (getWidth() - rowWidth) / 2f;
        return left + mMaxRadius + index * (2 * mMaxRadius + mCircleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            boolean selected = i == mSelected;
            mPaint.setColor(selected ? mSelectedCircleColor : mNormalCircleColor);
            canvas.drawCircle(centerX(i), cy, selected ? mMaxRadius : mMinRadius, mPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or any dots, the view falls back to default touch handling.
        if (mCircleClickListener == null || mCircleCount == 0) {
            return super.onTouchEvent(event);
        }
        // From here every event is consumed so the view receives the whole gesture, but only the
        // lift reports a dot. The centre nearest in x wins, and ties keep the lower index. A tap
        // outside the row still picks the first or last dot.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < mCircleCount; i++) {
                if (Math.abs(centerX(i) - event.getX()) < Math.abs(centerX(nearest) - event.getX())) {
                    nearest = i;
                }
            }
            mCircleClickListener.onClick(nearest);
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mFollowTouch && mCircleCount > 0) {
            // Once the drag passes halfway, the next page's dot is selected, so position 2 with
            // offset 0.6 picks 3. The bound check keeps the index below the dot count.
            int followed = positionOffset > 0.5f ? position + 1 : position;
            if (followed != mSelected && followed < mCircleCount) {
                mSelected = followed;
                invalidate();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Applies whether or not follow-touch is on, so the settled page decides the final
        // selection after a drag.
        mSelected = position;
        invalidate();
    }

    /**
     * Drawing depends only on mSelected, so scroll state and attach or detach need no work.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }
}
