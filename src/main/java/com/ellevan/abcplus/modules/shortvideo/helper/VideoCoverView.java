/*
 * Draws the frames side by side, each stretched into an equal-width cell across the view, and
 * outlines the selected cell. A touch down, move or up turns the finger's x into a cell index and
 * redraws, but only lifting the finger reports a time to the listener. That time comes from
 * getSelectedTimeMs, which assumes the frames are spread evenly over durationMs. setFrames
 * replaces the frames and moves the selection back to index 0.
 */
package com.ellevan.abcplus.modules.shortvideo.helper;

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
 * Strip of a video's frames for choosing its cover: a tap or drag picks the frame under the
 * finger, which is framed and reported with its time.
 */
public class VideoCoverView extends View {

    public interface OnCoverSelectedListener {
        void onCoverSelected(long timeMs);
    }

    /**
     * Outline of the selected cell; its stroke is 3 dp, turned into pixels by the display density
     * in the constructor.
     */
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds the caller's bitmaps, not copies; a null or recycled one is skipped in onDraw and
     * leaves its cell blank.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    /**
     * Reused on every draw so onDraw allocates no rectangles.
     */
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private long durationMs;
    /**
     * Kept within 0..frames.size()-1 by the clamp in onTouchEvent; setFrames resets it to 0.
     */
    private int selectedIndex;
    @Nullable
    private OnCoverSelectedListener listener;

    public VideoCoverView(Context context) {
        this(context, null);
    }

    public VideoCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.parseColor("#FFC107"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f * context.getResources().getDisplayMetrics().density);
    }

    public void setOnCoverSelectedListener(@Nullable OnCoverSelectedListener listener) {
        this.listener = listener;
    }

    /** Frames spread evenly over a video of durationMs, the first one selected. */
    public void setFrames(List<Bitmap> bitmaps, long durationMs) {
        frames.clear();
        frames.addAll(bitmaps);
        this.durationMs = durationMs;
        selectedIndex = 0;
        invalidate();
    }

    /** Time of the selected frame: the middle of its share of the video. */
    public long getSelectedTimeMs() {
        if (frames.isEmpty()) {
            return 0L;
        }
        // Integer division, e.g. 10000 ms over 4 frames gives step 2500, and index 2 gives 5000 +
        // 1250 = 6250 ms. If durationMs is smaller than the frame count, step is 0 and every frame
        // reports 0.
        long step = durationMs / frames.size();
        return selectedIndex * step + step / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frames.isEmpty()) {
            return;
        }
        // A float cell width keeps rounding from adding up: width 1000 with 3 frames gives cells
        // of 333.33 px.
        float cell = (float) getWidth() / frames.size();
        for (int i = 0; i < frames.size(); i++) {
            Bitmap bitmap = frames.get(i);
            dst.set(i * cell, 0, (i + 1) * cell, getHeight());
            if (bitmap != null && !bitmap.isRecycled()) {
                src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, dst, bitmapPaint);
            }
        }
        // The stroke is centred on the rectangle's edges, so a half-stroke inset keeps the whole
        // outline inside the view.
        float inset = framePaint.getStrokeWidth() / 2f;
        canvas.drawRect(selectedIndex * cell + inset, inset, (selectedIndex + 1) * cell - inset,
                getHeight() - inset, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed when there is nothing to pick; the width
        // check also avoids dividing by zero.
        if (frames.isEmpty() || getWidth() <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // x 700 on a 1000 px view with 4 frames gives 2.8, cut to 2. A drag past either edge
            // gives -1 or 4, which the clamp turns into 0 or 3.
            int index = (int) (event.getX() / getWidth() * frames.size());
            index = Math.max(0, Math.min(frames.size() - 1, index));
            if (index != selectedIndex) {
                selectedIndex = index;
                invalidate();
            }
            // ACTION_CANCEL goes to super, so a cancelled drag leaves the outline moved but
            // reports nothing.
            if (action == MotionEvent.ACTION_UP && listener != null) {
                listener.onCoverSelected(getSelectedTimeMs());
            }
            // Consuming ACTION_DOWN is what lets the view receive the MOVE and UP events that
            // follow.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
