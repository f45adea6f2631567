/*
 * Draws the image clipped to a circle inscribed in the padded area, with an optional translucent
 * overlay and a stroked border. updateBounds computes the rectangles and the two circle paths on
 * size change, or on first draw if none exist yet. onDraw renders the image into an offscreen
 * layer and masks it with a PorterDuff mode chosen by API level, then restores it before drawing
 * the overlay and border. setImageDrawable and requestLayout share layoutLocked to skip re-layout
 * while the view already has a size.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
/**
 * 圆形头像控件
 */
public class CircleImageView extends ImageView {


    public boolean layoutLocked = false;
    public RectF   contentRect;
    public RectF   borderRect;
    public float   radius;
    public Xfermode   xfermode;
    public Paint      imagePaint;
    public Paint      borderPaint;

    public int     borderColor = 0;
    public int     borderWidth = 1;
    public boolean nightMode   = false;
    public Paint nightModePaint;
    public Path circlePath = new Path();
    public Path borderPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both modes remove pixels outside the circle: DST_IN keeps only what lies under the
        // painted circlePath, while DST_OUT erases under a rectangle-minus-circle path built in
        // onDraw.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        }
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setStyle(Paint.Style.FILL);
        imagePaint.setXfermode(xfermode);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderColor = 0;
        borderPaint.setStrokeWidth(1f);
        borderPaint.setColor(borderColor);
        setScaleType(ScaleType.CENTER_CROP);

        nightModePaint = new Paint();
        nightModePaint.setAntiAlias(true);
        nightModePaint.setStyle(Paint.Style.FILL);
        nightModePaint.setColor(Color.parseColor("#33000000"));
    }

    public final void updateBounds(int w, int h) {
        // A zero width or height leaves the rectangles and paths as they were.
        if (w == 0 || h == 0) {
            return;
        }
        // Radius is half the smaller padded dimension, divided as an int, e.g. w=100, h=80,
        // padding 10 per side gives min(80, 60) / 2 = 30.
        radius = Math.min(w - getPaddingRight() - getPaddingLeft(), h - getPaddingBottom() - getPaddingTop()) / 2;
        contentRect = new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        // The border rectangle and borderPath are one pixel larger than the content circle, so the
        // clip sits just outside the mask edge.
        borderRect = new RectF(getPaddingLeft() - 1, getPaddingTop() - 1, w - getPaddingRight() + 1, h - getPaddingBottom() + 1);

        circlePath.reset();
        circlePath.addCircle(contentRect.centerX(), contentRect.centerY(), radius, Path.Direction.CCW);
        borderPath.reset();
        borderPath.addCircle(borderRect.centerX(), borderRect.centerY(), radius + 1, Path.Direction.CCW);

    }

    @Override
    public boolean isLayoutRequested() {
        // Returns true whenever both dimensions are non-zero, besides any request super reports.
        return super.isLayoutRequested() || getWidth() != 0 && getHeight() != 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Covers a draw that happens before onSizeChanged has set the bounds.
        if (contentRect == null || borderRect == null) {
            updateBounds(getWidth(), getHeight());
        }

        // The layer limits the xfermode to pixels drawn inside it, so the view's background below
        // is not erased.
        int saveCount = canvas.saveLayer(contentRect, null, Canvas.ALL_SAVE_FLAG);
        // 裁剪成圆形
        canvas.clipPath(borderPath);
        try {
            super.onDraw(canvas);
        } catch (Exception e) {

        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            canvas.drawPath(circlePath, imagePaint);
        } else {
            // This path is borderRect minus the circle, i.e. the corners that DST_OUT clears.
            Path path = new Path();
            path.addRect(borderRect, Path.Direction.CCW);
            path.op(circlePath, Path.Op.DIFFERENCE);
            canvas.drawPath(path, imagePaint);
        }
        // Restoring composites the masked layer; the overlay and border are drawn afterwards so
        // the xfermode does not apply to them.
        canvas.restoreToCount(saveCount);

        if (nightMode) {
            // The overlay uses the one-pixel-larger borderPath so it also covers the image's
            // antialiased edge.
            canvas.drawPath(borderPath, nightModePaint);
        }

        // A color of 0 means no border; the stroke is centered on circlePath, so half its width
        // falls outside the image circle.
        if (borderColor != 0) {
            canvas.drawPath(circlePath, borderPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    public void requestLayout() {
        // While layoutLocked is set, layout requests are dropped.
        if (!layoutLocked) {
            super.requestLayout();
        }
    }

    /**
     * Controls the color of the border around the avatar.
     * Set to 0x00000000 for no border. Defaults to 0x00000000.
     */
    public void setBorderColor(int color) {
        // Equal colors skip the repaint.
        if (color != borderColor) {
            borderColor = color;
            borderPaint.setColor(borderColor);
            invalidate();
        }
    }

    /**
     * Controls the color of the border around the avatar.
     * Set to 0x00000000 for no border. Defaults to 0x00000000.
     */
    public void setBorderColorResource(int colorResource) {
        setBorderColor(getContext().getResources().getColor(colorResource));
    }

    /**
     * Controls the width of the border around the avatar in pixels.
     * Defaults to 1.
     */
    public void setBorderWidth(int width) {
        // Width changes only the stroke, not the radius or paths.
        if (width != borderWidth) {
            borderWidth = width;
            borderPaint.setStrokeWidth(borderWidth);
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Once the view has a size, any requestLayout made inside the super call is dropped; the
        // flag is cleared afterwards in every case.
        if (getWidth() != 0 && getHeight() != 0) {
            layoutLocked = true;
        }
        super.setImageDrawable(drawable);
        layoutLocked = false;
    }

    /**
     * 夜间模式,  添加一层半透明滤镜
     *
     * @param nightMode 状态
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        invalidate();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The argument is ignored, so the constructor's call and any later one keep CENTER_CROP.
        super.setScaleType(ScaleType.CENTER_CROP);
    }
}
