/*
 * Paints a floating rounded panel, inset from the view's edges, with soft blurred glows behind it,
 * a vertical gradient fill, fine speckle dots clipped to the panel, an outer stroke and an inner
 * highlight stroke. onSizeChanged builds all geometry from the new size: the panel rect, the clip
 * path, the gradient shader and the dot positions. onDraw only reads that state. Until the first
 * size change the rect is empty and the dot arrays hold nothing, so nothing visible is drawn.
 */
package com.ellevan.abcplus.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GlassBottomNavBackgroundView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF navRect = new RectF();

    private final Path clipPath = new Path();

    /**
     * Corner radius in pixels, fixed once in init from the display density; the clip path and all
     * rounded rects share it.
     */
    private float radius;

    /**
     * Dot coordinates in view pixels, paired by index with textureYs; both are rebuilt together on
     * every size change and start empty.
     */
    private float[] textureXs = new float[0];

    private float[] textureYs = new float[0];

    public GlassBottomNavBackgroundView(Context context) {
        super(context);
        init();
    }

    public GlassBottomNavBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GlassBottomNavBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // A software layer lets the BlurMaskFilter glows render, since hardware-accelerated
        // canvases do not apply mask filters on many API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        radius = dp(24);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dp(1));
        strokePaint.setColor(Color.parseColor("#48B7BAC4"));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(dp(1));
        highlightPaint.setColor(Color.parseColor("#90FFFFFF"));
        texturePaint.setStyle(Paint.Style.FILL);
        texturePaint.setColor(Color.parseColor("#16FFFFFF"));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the panel 3dp on each side and 12dp top and bottom, leaving room for the glows;
        // at density 3 with w=1080 and h=240 the rect is (9, 36, 1071, 204).
        navRect.set(dp(3), dp(12), w - dp(3), h - dp(12));
        clipPath.reset();
        clipPath.addRoundRect(navRect, radius, radius, Path.Direction.CW);
        fillPaint.setShader(new LinearGradient(
                0,
                navRect.top,
                0,
                navRect.bottom,
                new int[]{
                        Color.parseColor("#8FFFFFFF"),
                        Color.parseColor("#56FFFFFF"),
                        Color.parseColor("#72FFFFFF")
                },
                new float[]{0f, 0.58f, 1f},
                Shader.TileMode.CLAMP
        ));
        buildTexture(w, h);
    }

    private void buildTexture(int width, int height) {
        // At least 80 dots, growing with width: 1080px gives 270 dots, while 200px stays at 80.
        int count = Math.max(80, width / 4);
        textureXs = new float[count];
        textureYs = new float[count];
        // A fixed seed makes the pseudo-random sequence repeat, so the same size always yields the
        // same dot pattern across redraws and re-layouts.
        int seed = 137;
        for (int i = 0; i < count; i++) {
            // Linear congruential step; int overflow wraps silently in Java, which keeps the
            // sequence going.
            seed = seed * 1103515245 + 12345;
            // The remainder can be negative after the seed wraps, hence Math.abs; Math.max(1, …)
            // avoids dividing by zero when the width or panel height is zero or negative.
            float x = Math.abs(seed % Math.max(1, width));
            seed = seed * 1103515245 + 12345;
            // x spans the whole view width, but y stays inside the panel's vertical range; dots
            // outside the rounded shape are removed later by the clip.
            float y = navRect.top + Math.abs(seed % Math.max(1, (int) navRect.height()));
            textureXs[i] = x;
            textureYs[i] = y;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Glows are drawn first so the fill covers their centres, and dots go on top of the fill
        // but under both strokes.
        drawSoftGlow(canvas);
        canvas.drawRoundRect(navRect, radius, radius, fillPaint);
        drawTexture(canvas);
        canvas.drawRoundRect(navRect, radius, radius, strokePaint);
        // The highlight is inset 1dp with a radius 1dp smaller, so it runs concentric just inside
        // the outer stroke.
        canvas.drawRoundRect(new RectF(
                navRect.left + dp(1),
                navRect.top + dp(1),
                navRect.right - dp(1),
                navRect.bottom - dp(1)
        ), radius - dp(1), radius - dp(1), highlightPaint);
    }

    /**
     * Draws three blurred rounded rects with different insets and blur radii on the shared
     * glowPaint, replacing the mask filter and colour before each one.
     */
    private void drawSoftGlow(Canvas canvas) {
        glowPaint.setStyle(Paint.Style.FILL);

        glowPaint.setMaskFilter(new BlurMaskFilter(dp(8), BlurMaskFilter.Blur.NORMAL));
        glowPaint.setColor(Color.parseColor("#08000000"));
        canvas.drawRoundRect(new RectF(
                navRect.left + dp(12),
                navRect.top + dp(10),
                navRect.right - dp(12),
                navRect.bottom - dp(3)
        ), radius, radius, glowPaint);

        glowPaint.setMaskFilter(new BlurMaskFilter(dp(16), BlurMaskFilter.Blur.NORMAL));
        glowPaint.setColor(Color.parseColor("#22FF2D6D"));
        canvas.drawRoundRect(new RectF(
                navRect.left + dp(34),
                navRect.top + dp(1),
                navRect.right - dp(34),
                navRect.bottom - dp(22)
        ), radius, radius, glowPaint);

        glowPaint.setMaskFilter(new BlurMaskFilter(dp(12), BlurMaskFilter.Blur.NORMAL));
        glowPaint.setColor(Color.parseColor("#36FFFFFF"));
        canvas.drawRoundRect(new RectF(
                navRect.left + dp(8),
                navRect.top + dp(1),
                navRect.right - dp(8),
                navRect.bottom - dp(12)
        ), radius, radius, glowPaint);
        // Clears the mask filter so the paint holds no blur between frames.
        glowPaint.setMaskFilter(null);
    }

    private void drawTexture(Canvas canvas) {
        // The clip is saved and later restored, so it does not carry over to the strokes drawn
        // after the dots.
        int clip = canvas.save();
        canvas.clipPath(clipPath);
        for (int i = 0; i < textureXs.length; i++) {
            canvas.drawCircle(textureXs[i], textureYs[i], dp(0.45f), texturePaint);
        }
        canvas.restoreToCount(clip);
    }

    /**
     * Converts dp to pixels via the screen density, e.g. dp(24) at density 2.75 returns 66.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
