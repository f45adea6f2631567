/*
 * An overlay view that draws a polyline from points given as normalized [x, y] pairs, together
 * with the size of the source image. onDraw scales the source rect to fit inside the view while
 * keeping its aspect ratio, centres it, maps each pair into that area, and strokes the path twice:
 * first with a wider translucent glow and then with the solid line. Example: a 1920×1080 source in
 * a 1000×1000 view uses a scale of 0.5208. That maps to a 1000×562.5 area offset 218.75 px down.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 三分线叠加层。
 *
 * 自己初始化橙色描边 Paint。点坐标为 [0,1] 归一化，这里只管映射到 view 区域。
 */
public final class BasketballThreePointLineView extends View {

    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path linePath = new Path();
    @Nullable public float[] points;
    public int sourceWidth;
    public int sourceHeight;

    public BasketballThreePointLineView(Context context) {
        this(context, null);
    }

    public BasketballThreePointLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#FFB020"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.5f * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // Copies every setting from linePaint (style, caps, joins) and then overrides only the
        // colour and width.
        glowPaint.set(linePaint);
        glowPaint.setColor(Color.argb(90, 255, 176, 32));
        glowPaint.setStrokeWidth(7f * density);
        // Clears the no-draw flag so that onDraw is called for this plain View.
        setWillNotDraw(false);
    }

    /**
     * True once there are at least two x,y pairs, which is the minimum needed for one line
     * segment.
     */
    public boolean hasPoints() {
        return points != null && points.length >= 4;
    }

    /**
     * 注入三分线归一化点集。
     *
     * @param pts          归一化点序列 [x0,y0,x1,y1,...]，可传 null 清空
     * @param sourceWidth  源图宽（用于等比适配映射）
     * @param sourceHeight 源图高（用于等比适配映射）
     */
    public void setPoints(@Nullable float[] pts, int sourceWidth, int sourceHeight) {
        // Cloning means later writes to the caller's array do not change what is drawn.
        points = pts == null ? null : pts.clone();
        this.sourceWidth  = sourceWidth;
        this.sourceHeight = sourceHeight;
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float[] ptArr = points;
        if (ptArr == null || ptArr.length < 4 || sourceWidth <= 0 || sourceHeight <= 0
                || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // 按源图比例等比缩放并居中，得到映射区域。
        float scale = Math.min(getWidth() / (float) sourceWidth, getHeight() / (float) sourceHeight);
        float mappedWidth  = sourceWidth  * scale;
        float mappedHeight = sourceHeight * scale;
        float offsetX = (getWidth()  - mappedWidth)  / 2f;
        float offsetY = (getHeight() - mappedHeight) / 2f;

        linePath.reset();
        linePath.moveTo(ptArr[0] * mappedWidth + offsetX, ptArr[1] * mappedHeight + offsetY);
        // The i + 1 < length test ignores a trailing unpaired value.
        for (int i = 2; i + 1 < ptArr.length; i += 2) {
            linePath.lineTo(ptArr[i] * mappedWidth + offsetX, ptArr[i + 1] * mappedHeight + offsetY);
        }
        // The glow is drawn first so that the thinner solid line lies on top of it.
        canvas.drawPath(linePath, glowPaint);
        canvas.drawPath(linePath, linePaint);
    }
}
