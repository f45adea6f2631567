/*
 * A custom view that draws a simplified half court from fractions of its own size and places five
 * labelled camera-position markers on it. setSelectedPosition stores the position after it passes
 * through BasketballCourtCalibration.normalizePosition and then triggers a redraw. onDraw passes
 * each marker's fixed index, from -2 to 2, through the same normalization and compares the result
 * with the stored value to decide which marker to highlight. Because of this, changing the marker
 * indices or the normalization affects both sides at once.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballCourtCalibration;

/**
 * 枪位选择预览：绘制半场示意和五个机位点，选中的机位高亮。
 */
public class BasketballStandPositionPreviewView extends View {

    public final Paint courtOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint courtDarkPaint   = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerFillPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint       = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path   courtPath   = new Path();
    /**
     * Starts at -1 and is compared with each marker's normalized index on every draw.
     */
    public int selectedIndex = -1;

    public BasketballStandPositionPreviewView(Context context) {
        super(context);
        initPaints();
    }

    public BasketballStandPositionPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BasketballStandPositionPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called from every constructor after super, which is when getResources is available for
     * dpToPx.
     */
    public final void initPaints() {
        courtOrangePaint.setColor(Color.parseColor("#CCFF7A1A"));
        courtOrangePaint.setStyle(Paint.Style.STROKE);
        courtOrangePaint.setStrokeWidth(dpToPx(2.2f));
        courtOrangePaint.setStrokeCap(Paint.Cap.ROUND);
        courtOrangePaint.setStrokeJoin(Paint.Join.ROUND);

        courtDarkPaint.setColor(Color.parseColor("#FF2B2B2B"));
        courtDarkPaint.setStyle(Paint.Style.STROKE);
        courtDarkPaint.setStrokeWidth(dpToPx(1.8f));
        courtDarkPaint.setStrokeCap(Paint.Cap.ROUND);

        markerFillPaint.setColor(Color.parseColor("#FF4A4A4A"));
        markerFillPaint.setStyle(Paint.Style.FILL);

        selectedRingPaint.setColor(Color.parseColor("#FFFF7A1A"));
        selectedRingPaint.setStyle(Paint.Style.STROKE);
        selectedRingPaint.setStrokeWidth(dpToPx(2.4f));

        labelPaint.setColor(Color.parseColor("#FF2B2B2B"));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(dpToPx(10.5f));
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) return;

        drawCourtOutline(canvas, width, height);

        // The corner markers sit at the court's baseline x positions (14% and 86%) and at 30% of
        // the height, where the straight three-point segments end. The wing markers sit lower, at
        // 78%.
        float cornerY = height * 0.30f;
        float wingY   = height * 0.78f;
        drawPositionMarker(canvas, width * 0.14f, cornerY, -2, "左底");
        drawPositionMarker(canvas, width * 0.28f, wingY,   -1, "左45");
        // The front marker sits at 88% of the height, just above the arc's lowest point at about
        // 90%.
        drawPositionMarker(canvas, width * 0.50f, height * 0.88f, 0, "正对");
        drawPositionMarker(canvas, width * 0.72f, wingY,   1, "右45");
        drawPositionMarker(canvas, width * 0.86f, cornerY, 2, "右底");
    }

    /**
     * The outline runs down the 14%/86% verticals from 12% to 30% of the height, then curves
     * through control points at 110% of the height. Its lowest point, at the midpoint, is
     * 0.125·0.30·2 + 0.375·1.10·2 = 0.90 of the height.
     */
    public final void drawCourtOutline(Canvas canvas, float width, float height) {
        float leftBase  = width * 0.14f;
        float rightBase = width * 0.86f;
        float freeThrowTop = height * 0.12f;
        float freeThrowBottom = height * 0.54f;
        float centerX = width * 0.50f;

        courtPath.reset();
        courtPath.moveTo(leftBase, freeThrowTop);
        courtPath.lineTo(leftBase, height * 0.30f);
        courtPath.cubicTo(width * 0.10f, height * 1.10f, width * 0.90f, height * 1.10f, rightBase, height * 0.30f);
        courtPath.lineTo(rightBase, freeThrowTop);
        canvas.drawPath(courtPath, courtOrangePaint);

        RectF freeThrow = new RectF(
                width * 0.39f, freeThrowTop,
                width * 0.61f, freeThrowBottom);
        canvas.drawRect(freeThrow, courtOrangePaint);

        canvas.drawLine(width * 0.43f, height * 0.18f, width * 0.57f, height * 0.18f, courtDarkPaint);
        canvas.drawCircle(centerX, height * 0.25f, dpToPx(5.2f), courtDarkPaint);

        float circleRadius = width * 0.065f;
        RectF freeThrowCircle = new RectF(
                centerX - circleRadius, freeThrowBottom - circleRadius,
                centerX + circleRadius, freeThrowBottom + circleRadius);
        // A 0° to 180° sweep draws only the lower half of the circle, below the free-throw line.
        canvas.drawArc(freeThrowCircle, 0f, 180f, false, courtOrangePaint);
    }

    /**
     * The selected marker grows from 6.5dp to 9dp and gets a 14dp ring. Each label's baseline sits
     * 19dp above the marker centre.
     */
    public final void drawPositionMarker(Canvas canvas, float x, float y, int index, String label) {
        boolean selected = BasketballCourtCalibration.normalizePosition(index) == selectedIndex;
        float markerRadius = dpToPx(selected ? 9.0f : 6.5f);
        if (selected) {
            canvas.drawCircle(x, y, dpToPx(14.0f), selectedRingPaint);
        }
        canvas.drawCircle(x, y, markerRadius, markerFillPaint);
        canvas.drawText(label, x, y - dpToPx(19.0f), labelPaint);
    }

    /** 设置选中机位并重绘。 */
    public void setSelectedPosition(int position) {
        selectedIndex = BasketballCourtCalibration.normalizePosition(position);
        invalidate();
    }

    /**
     * Reads the density on every call instead of caching it.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
