/*
 * Maps between time and x across a content strip: the view's width less its padding and one handle
 * width on each side, so handles drawn just outside the trimmed range still fit. Code must set the
 * window before the trim range, since the trim range is clamped to whatever window is set at that
 * moment, and a later window change does not re-clamp it. A touch picks a handle on ACTION_DOWN
 * and keeps it in dragging. Each move then maps x back to time, moves that handle while keeping a
 * minimum span, and reports through notifyChange.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Trim bar of the fine-clip screens: a strip of thumbnails covering the window range, two handles
 * marking the trimmed range inside it, and a playhead. Dragging a handle reports the new range
 * while moving (finished false) and once more when released (finished true); ranges set by code
 * are not reported.
 */
public class FineClipTrimEditorView extends View {

    public interface OnTrimChangeListener {
        /** finished is false while a handle moves and true once the user lets go of it. */
        void onTrimChanged(long startMs, long endMs, boolean finished);
    }

    /** Shortest trimmed range a drag can make. */
    public static final long MIN_TRIM_MS = 500L;

    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_START = 1;
    private static final int HANDLE_END = 2;

    private final Paint thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    private long windowStartMs;
    /**
     * The window and trim ends start at 1, so xOf has a non-zero span before any range is set.
     */
    private long windowEndMs = 1L;
    private long trimStartMs;
    private long trimEndMs = 1L;
    private long playheadMs;
    /**
     * The handle grabbed at ACTION_DOWN; HANDLE_NONE between drags.
     */
    private int dragging = HANDLE_NONE;
    private float handleWidthPx;
    @Nullable
    private OnTrimChangeListener listener;

    public FineClipTrimEditorView(Context context) {
        this(context, null);
    }

    public FineClipTrimEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        handleWidthPx = 12f * density;
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.parseColor("#FFC107"));
        framePaint.setStyle(Paint.Style.FILL);
        playheadPaint.setColor(Color.WHITE);
        playheadPaint.setStrokeWidth(2f * density);
    }

    public void setOnTrimChangeListener(@Nullable OnTrimChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbnails(@Nullable List<Bitmap> bitmaps) {
        thumbnails.clear();
        if (bitmaps != null) {
            thumbnails.addAll(bitmaps);
        }
        invalidate();
    }

    /** The whole range the bar shows. */
    public void setWindowRangeMs(long startMs, long endMs) {
        windowStartMs = startMs;
        // The window is at least 1 ms long, so xOf never divides by zero; e.g. (5000, 5000)
        // becomes 5000..5001.
        windowEndMs = Math.max(startMs + 1L, endMs);
        invalidate();
    }

    public void setTotalRange(long startMs, long endMs) {
        setWindowRangeMs(startMs, endMs);
    }

    /** The trimmed range between the handles, kept inside the window. */
    public void setTrimRangeMs(long startMs, long endMs) {
        // Both ends are clamped to the current window, and an end before the start is raised to
        // the start; e.g. (8000, 3000) in a window of 0..10000 gives 8000..8000.
        trimStartMs = clamp(startMs);
        trimEndMs = Math.max(trimStartMs, clamp(endMs));
        invalidate();
    }

    public void setSelectedRange(long startMs, long endMs) {
        setTrimRangeMs(startMs, endMs);
    }

    public void setPlayheadMs(long positionMs) {
        playheadMs = positionMs;
        invalidate();
    }

    public long getTrimStartMs() {
        return trimStartMs;
    }

    public long getTrimEndMs() {
        return trimEndMs;
    }

    private long clamp(long ms) {
        return Math.max(windowStartMs, Math.min(windowEndMs, ms));
    }

    private float contentLeft() {
        return getPaddingLeft() + handleWidthPx;
    }

    private float contentWidth() {
        // At least 1 px, so msOf never divides by zero on a view too narrow for its padding and
        // handles.
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 2f * handleWidthPx);
    }

    private float xOf(long ms) {
        // Example: a window of 0..10000 over a 500 px strip puts 2000 ms at contentLeft() + 100.
        return contentLeft() + contentWidth() * (ms - windowStartMs) / (float) (windowEndMs - windowStartMs);
    }

    private long msOf(float x) {
        float ratio = (x - contentLeft()) / contentWidth();
        ratio = Math.max(0f, Math.min(1f, ratio));
        // The inverse of xOf, with the ratio clamped, so a finger past either end maps to the
        // window's start or end.
        return windowStartMs + (long) (ratio * (windowEndMs - windowStartMs));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = contentLeft();
        float width = contentWidth();
        if (!thumbnails.isEmpty()) {
            // Thumbnails share the strip in equal cells in list order; a null or recycled bitmap
            // leaves its cell empty.
            float cell = width / thumbnails.size();
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                dstRect.set(left + i * cell, top, left + (i + 1) * cell, bottom);
                canvas.drawBitmap(bitmap, srcRect, dstRect, thumbPaint);
            }
        }
        float startX = xOf(trimStartMs);
        float endX = xOf(trimEndMs);
        // Dims the parts of the strip outside the trimmed range.
        canvas.drawRect(left, top, startX, bottom, maskPaint);
        canvas.drawRect(endX, top, left + width, bottom, maskPaint);
        // The handles sit outside the range: the start handle to the left of startX, the end
        // handle to the right of endX.
        canvas.drawRect(startX - handleWidthPx, top, startX, bottom, framePaint);
        canvas.drawRect(endX, top, endX + handleWidthPx, bottom, framePaint);
        // framePaint's stroke width is not set in this class and a Paint's default is 0, so the
        // top and bottom edges are 3 px thick.
        float lineWidth = framePaint.getStrokeWidth() > 0 ? framePaint.getStrokeWidth() : 3f;
        canvas.drawRect(startX, top, endX, top + lineWidth, framePaint);
        canvas.drawRect(startX, bottom - lineWidth, endX, bottom, framePaint);
        // The playhead is hidden while it lies outside the window.
        if (playheadMs >= windowStartMs && playheadMs <= windowEndMs) {
            float x = xOf(playheadMs);
            canvas.drawLine(x, top, x, bottom, playheadPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float startX = xOf(trimStartMs);
                float endX = xOf(trimEndMs);
                // A handle can be grabbed within twice its width. When both are in reach, the
                // start handle wins only if it is at least as near; e.g. a touch 10 px from the
                // start and 20 px from the end takes the start.
                float slop = handleWidthPx * 2f;
                if (Math.abs(x - startX) <= slop && Math.abs(x - startX) <= Math.abs(x - endX)) {
                    dragging = HANDLE_START;
                } else if (Math.abs(x - endX) <= slop) {
                    dragging = HANDLE_END;
                } else {
                    dragging = HANDLE_NONE;
                    // Returning false on ACTION_DOWN means this view gets no further events of
                    // that gesture.
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(msOf(x));
                notifyChange(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel both commit the last position and send one finished report.
                if (dragging != HANDLE_NONE) {
                    moveHandle(msOf(x));
                    dragging = HANDLE_NONE;
                    notifyChange(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveHandle(long ms) {
        // The span kept between handles is 500 ms, or the window's length if that is shorter; e.g.
        // a 300 ms window keeps 300 ms.
        long minSpan = Math.min(MIN_TRIM_MS, windowEndMs - windowStartMs);
        if (dragging == HANDLE_START) {
            // The start stays at least minSpan before the end and never before the window; e.g.
            // with the end at 4000, a drag to 3800 gives 3500.
            trimStartMs = Math.max(windowStartMs, Math.min(ms, trimEndMs - minSpan));
        } else if (dragging == HANDLE_END) {
            // Likewise, the end stays at least minSpan after the start and never past the window.
            trimEndMs = Math.min(windowEndMs, Math.max(ms, trimStartMs + minSpan));
        }
        invalidate();
    }

    private void notifyChange(boolean finished) {
        if (listener != null) {
            listener.onTrimChanged(trimStartMs, trimEndMs, finished);
        }
    }
}
