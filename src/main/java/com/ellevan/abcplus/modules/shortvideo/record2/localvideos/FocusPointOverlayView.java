/*
 * Draws a crop-frame overlay: everything outside a centred rectangle of the target aspect ratio is
 * dimmed, and the rectangle gets a rounded border, a rule-of-thirds grid and white handle bars.
 * The rectangle is cached in cropRect. It is recomputed when the view size changes or a new ratio
 * is set, and onDraw only reads it. Callers choose the shape with setTargetAspectRatio and read
 * the result through getCropRect.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class FocusPointOverlayView extends View {

    /**
     * Ratios are width divided by height. RATIO_9_16 (0.5625) falls below the 0.95 portrait
     * threshold in updateCropRect, while RATIO_1_1 and RATIO_16_9 do not.
     */
    public static final float RATIO_16_9 = 16f / 9f;
    public static final float RATIO_9_16 = 9f / 16f;
    public static final float RATIO_1_1 = 1f;

    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Updated in place by updateCropRect and read directly by onDraw; getCropRect returns a copy,
     * so editing the returned object does not move the drawn frame.
     */
    public final RectF cropRect = new RectF();

    public float targetAspectRatio = RATIO_16_9;

    public FocusPointOverlayView(Context context) {
        this(context, null);
    }

    public FocusPointOverlayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusPointOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(2f));
        borderPaint.setColor(0xFFFFFFFF);

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0x66000000);

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dpToPx(1f));
        gridPaint.setColor(0xCCFFFFFF);

        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(0xFFFFFFFF);
    }

    /**
     * Non-positive values and NaN fail the check and are ignored. Before the first layout,
     * getWidth and getHeight are 0, so the rectangle is emptied here and filled in later by
     * onSizeChanged.
     */
    public void setTargetAspectRatio(float aspectRatio) {
        if (aspectRatio > 0f) {
            targetAspectRatio = aspectRatio;
            updateCropRect(getWidth(), getHeight());
            requestLayout();
            invalidate();
        }
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    /**
     * Fits the largest rectangle of the target ratio inside the padded area and centres it.
     * Example at density 1 on a 1080x1920 view with 16:9: the available area is 1032x1848, the
     * height is 1032/1.778 ≈ 580.5, which fits, so the rect is left 24, top ≈ 669.75, width 1032.
     */
    public final void updateCropRect(int width, int height) {
        if (width <= 0 || height <= 0) {
            cropRect.setEmpty();
            return;
        }

        final boolean portrait = targetAspectRatio < 0.95f;
        final float horizontalPadding = dpToPx(portrait ? 28f : 24f);
        final float verticalPadding = dpToPx(36f);
        float availableWidth = width - horizontalPadding * 2f;
        float availableHeight = height - verticalPadding * 2f;
        // Portrait frames are shrunk further. At 9:16 on the same 1080x1920 view the width becomes
        // (1080−56)×0.86 ≈ 880.6 and the height limit becomes 1848×0.9 = 1663.2.
        if (portrait) {
            availableWidth *= 0.86f;
            availableHeight *= 0.9f;
        }

        float rectWidth = availableWidth;
        float rectHeight = rectWidth / targetAspectRatio;
        // When the width-driven height does not fit, height becomes the limiting side and the
        // width is derived from it, so the ratio is kept exactly.
        if (rectHeight > availableHeight) {
            rectHeight = availableHeight;
            rectWidth = rectHeight * targetAspectRatio;
        }

        float left = (width - rectWidth) * 0.5f;
        float top = (height - rectHeight) * 0.5f;
        cropRect.set(left, top, left + rectWidth, top + rectHeight);
    }

    /**
     * Keeps cropRect in step with every resize, so onDraw never has to compute geometry itself.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        // The four bands do not overlap. The top and bottom bands span the full width, and the
        // side bands run only between cropRect.top and cropRect.bottom, so no pixel is dimmed
        // twice.
        canvas.drawRect(0, 0, width, cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, width, height, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, width, cropRect.bottom, maskPaint);

        canvas.drawRoundRect(cropRect, dpToPx(10f), dpToPx(10f), borderPaint);

        // The loop runs for i = 1 and 2, drawing one vertical and one horizontal line at each
        // third of the frame.
        float thirdWidth = cropRect.width() / 3f;
        float thirdHeight = cropRect.height() / 3f;
        for (int i = 1; i < 3; i++) {
            float x = cropRect.left + i * thirdWidth;
            float y = cropRect.top + i * thirdHeight;
            canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
        }

        drawCornerHandles(canvas);
    }

    /**
     * Draws six bars, each 4dp thick with a corner radius equal to its thickness so the ends are
     * fully rounded. Four vertical 28dp bars sit on the left and right edges, 10dp in from the top
     * and bottom corners. Two horizontal bars are centred on the top and bottom edges. Every bar
     * straddles its edge by half its thickness.
     */
    public final void drawCornerHandles(Canvas canvas) {
        float armLength = dpToPx(28f);
        float stroke = dpToPx(4f);
        float inset = dpToPx(10f);

        canvas.drawRoundRect(cropRect.left - stroke / 2f, cropRect.top + inset, cropRect.left + stroke / 2f, cropRect.top + inset + armLength, stroke, stroke, handlePaint);
        canvas.drawRoundRect(cropRect.right - stroke / 2f, cropRect.top + inset, cropRect.right + stroke / 2f, cropRect.top + inset + armLength, stroke, stroke, handlePaint);
        canvas.drawRoundRect(cropRect.left - stroke / 2f, cropRect.bottom - inset - armLength, cropRect.left + stroke / 2f, cropRect.bottom - inset, stroke, stroke, handlePaint);
        canvas.drawRoundRect(cropRect.right - stroke / 2f, cropRect.bottom - inset - armLength, cropRect.right + stroke / 2f, cropRect.bottom - inset, stroke, stroke, handlePaint);

        canvas.drawRoundRect(cropRect.centerX() - armLength / 2f, cropRect.top - stroke / 2f, cropRect.centerX() + armLength / 2f, cropRect.top + stroke / 2f, stroke, stroke, handlePaint);
        canvas.drawRoundRect(cropRect.centerX() - armLength / 2f, cropRect.bottom - stroke / 2f, cropRect.centerX() + armLength / 2f, cropRect.bottom + stroke / 2f, stroke, stroke, handlePaint);
    }

    /**
     * Scales by the display density; at density 3, for example, the 2dp border becomes 6px.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
