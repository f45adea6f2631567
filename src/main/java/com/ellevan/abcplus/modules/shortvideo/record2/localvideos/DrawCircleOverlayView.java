/*
 * Lets the user trace a freehand loop over a letterboxed video and reports it as a circle. The
 * stroke is kept in a Path for drawing, and its bounding box is tracked through the gesture. On
 * release, the box's center and half its larger side are turned into fractions of the displayed
 * video rectangle. Call setVideoSize with the video's pixel size to confine touches to the video
 * area; until then the whole view counts as video. A stroke cannot start outside the video or in a
 * 50dp strip at the bottom of the view.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class DrawCircleOverlayView extends View {
    public interface OnDrawCircleListener {
        void onDrawStart();
        void onDrawEnd(float centerRatioX, float centerRatioY, float radiusRatio);
    }

    public OnDrawCircleListener listener;
    public Paint strokePaint;
    public Path path;

    /**
     * These hold the bounding box of the current stroke and are reset to the touch point on each
     * ACTION_DOWN.
     */
    public float minX = Float.MAX_VALUE;
    public float maxX = Float.MIN_VALUE;
    public float minY = Float.MAX_VALUE;
    public float maxY = Float.MIN_VALUE;

    public int videoWidth = 0;
    public int videoHeight = 0;

    public boolean drawing = false; // 是否在绘制中

    public DrawCircleOverlayView(Context context) {
        super(context);
        initPaint();
    }

    public DrawCircleOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public final void initPaint() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#FF9800"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(8f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        path = new Path();
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制路径
        if (!path.isEmpty()) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Points are clamped to the video rectangle, so a stroke dragged past an edge runs along
        // that edge.
        RectF bounds = getVideoBounds();
        float x = clamp(event.getX(), bounds.left, bounds.right);
        float y = clamp(event.getY(), bounds.top, bounds.bottom);

        // 密度
        float density = getResources().getDisplayMetrics().density;
        // At density 3 the blocked bottom strip is 150 px.
        float bannedH = 50f * density;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // 不在视频区域 或 在底部禁用区域，拒绝绘制
                if (!bounds.contains(event.getX(), event.getY()) || (y > getHeight() - bannedH)) {
                    // Returning false on ACTION_DOWN means the rest of the gesture is not
                    // delivered to this view.
                    return false;
                }

                path.reset();
                path.moveTo(x, y);

                minX = x; maxX = x;
                minY = y; maxY = y;

                drawing = true;

                if (listener != null) {
                    listener.onDrawStart();
                }

                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!drawing) return true; // 未真正开始绘制，直接吞掉

                path.lineTo(x, y);

                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);

                invalidate();
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (!drawing) return true; // 即便未绘制，也要拦截事件

                drawing = false;

                if (listener != null) {
                    float width = maxX - minX;
                    float height = maxY - minY;

                    // Half the larger box side is used, so an oval is reported by its enclosing
                    // circle.
                    float radius = Math.max(width / 2f, height / 2f);

                    float cx = (minX + maxX) / 2f;
                    float cy = (minY + maxY) / 2f;

                    // The center is a fraction of the rectangle's width and height, and the radius
                    // a fraction of its shorter side; the 1px floors prevent division by zero.
                    // With bounds 0,120,1080,728, a center at 540,424 and radius 152, the result
                    // is 0.5, 0.5 and 0.25.
                    float mappedWidth = Math.max(1f, bounds.width());
                    float mappedHeight = Math.max(1f, bounds.height());
                    float shortSide = Math.max(1f, Math.min(mappedWidth, mappedHeight));

                    float centerRatioX = (cx - bounds.left) / mappedWidth;
                    float centerRatioY = (cy - bounds.top) / mappedHeight;
                    float radiusRatio = radius / shortSide;

                    listener.onDrawEnd(centerRatioX, centerRatioY, radiusRatio);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Removes the stroke without notifying the listener.
     */
    public void clearPath() {
        path.reset();
        drawing = false;
        invalidate();
    }

    /**
     * Computes the fit-center rectangle of the video inside the view. A relatively wider video
     * fills the width and is centered vertically; otherwise it fills the height. A 1920x1080 video
     * in a 1080x1920 view gives height 607.5 and top 656.25.
     */
    private RectF getVideoBounds() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return new RectF(0f, 0f, viewWidth, viewHeight);
        }

        float viewRatio = viewWidth / (float) viewHeight;
        float videoRatio = videoWidth / (float) videoHeight;
        if (videoRatio > viewRatio) {
            float height = viewWidth / videoRatio;
            float top = (viewHeight - height) / 2f;
            return new RectF(0f, top, viewWidth, top + height);
        }

        float width = viewHeight * videoRatio;
        float left = (viewWidth - width) / 2f;
        return new RectF(left, 0f, left + width, viewHeight);
    }

    public final float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public void setOnDrawCircleListener(OnDrawCircleListener listener) {
        this.listener = listener;
    }
}
