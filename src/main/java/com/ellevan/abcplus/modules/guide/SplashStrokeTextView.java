/*
 * onDraw reuses the TextView's own Paint for two super.onDraw passes, a stroke in strokeColor and
 * then a fill in the saved text color, and afterwards restores the paint's style and width.
 */
package com.ellevan.abcplus.modules.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 启动图品牌文案：先描边、再填充的双绘文字。
 */
public class SplashStrokeTextView extends TextView {

    public final int strokeColor = Color.BLACK;
    /**
     * Converts 3.5dp to pixels, for example 10.5px at a density of 3.0; field initializers run
     * after the TextView constructor, so resources are already available.
     */
    public final float strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 3.5f, getResources().getDisplayMetrics());

    public SplashStrokeTextView(Context context) {
        this(context, null);
    }

    public SplashStrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Captured before setTextColor(strokeColor) overwrites it, so the fill pass can restore
        // the original color.
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        Paint.Style prevStyle = paint.getStyle();
        float prevStrokeWidth = paint.getStrokeWidth();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);

        // Drawing the fill last covers the inner half of the stroke, leaving an outline around the
        // glyphs.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColor);
        super.onDraw(canvas);

        paint.setStyle(prevStyle);
        paint.setStrokeWidth(prevStrokeWidth);
    }
}
