/*
 * Turns one touch stroke at a time into one effect request for the listener. Each touch event
 * extends two records of the same stroke: a Path in view pixels, which onDraw paints, and a list
 * of points as ratios of the view, each stamped with the TimeProvider's position. ACTION_DOWN
 * clears both and notes whether playback was running, and ACTION_UP hands a copy of the points to
 * finishStroke, which picks the callback. Without a TimeProvider every time is 0 and every stroke
 * counts as drawn while paused.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing layer over the fine-clip preview. One stroke makes one effect, with coordinates as
 * ratios (0..1) of the view:
 * - drawn while the video plays: a path the camera follows, each point stamped with the play time;
 * - drawn while paused and closed on itself (a circle): a bullet-time freeze on that region at the
 *   current moment;
 * - drawn while paused and left open: a close-up of the stroke's bounds from the current moment.
 */
public class FineClipSketchOverlayView extends View {

    /**
     * Supplies the playback position stamped on each point, and the playing state, which is read
     * once when a stroke starts.
     */
    public interface TimeProvider {
        long getCurrentPositionMs();

        boolean isPlaying();
    }

    public interface OnSketchListener {
        void onBulletRegion(@NonNull RectF normalizedRegion, long moment);

        void onCloseupRegion(@NonNull RectF normalizedRegion, long startMs, long endMs);

        void onPathFollow(@NonNull List<SketchPoint> points, long startMs, long endMs);
    }

    /**
     * One stroke sample: x and y as ratios in 0..1 of the view's width and height, and timeMs as
     * the playback position when it was taken.
     */
    public static final class SketchPoint {
        public final float x;
        public final float y;
        public final long timeMs;

        public SketchPoint(float x, float y, long timeMs) {
            this.x = x;
            this.y = y;
            this.timeMs = timeMs;
        }
    }

    /** How long a close-up drawn while paused lasts from the current moment. */
    public static final long CLOSEUP_DURATION_MS = 7000L;
    /** A stroke ends "closed" when its end lies within this share of its bounds' diagonal from its start. */
    private static final float CLOSED_RATIO = 0.25f;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<SketchPoint> points = new ArrayList<>();
    @Nullable
    private TimeProvider timeProvider;
    @Nullable
    private OnSketchListener listener;
    /**
     * Playing state at ACTION_DOWN; it alone decides whether the stroke becomes a path follow,
     * even if playback stops mid-stroke.
     */
    private boolean playingAtStart;

    public FineClipSketchOverlayView(Context context) {
        this(context, null);
    }

    public FineClipSketchOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.parseColor("#FFEB3B"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // 4 dp in pixels, e.g. 12 px at density 3.
        strokePaint.setStrokeWidth(4f * context.getResources().getDisplayMetrics().density);
    }

    public void setTimeProvider(@Nullable TimeProvider timeProvider) {
        this.timeProvider = timeProvider;
    }

    public void setOnSketchListener(@Nullable OnSketchListener listener) {
        this.listener = listener;
    }

    /**
     * Also called at each ACTION_DOWN and ACTION_CANCEL, so the view shows at most one stroke.
     */
    public void clearSketch() {
        path.reset();
        points.clear();
        invalidate();
    }

    private long now() {
        return timeProvider == null ? 0L : timeProvider.getCurrentPositionMs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The size is 0 before layout and addPoint divides by it, so touches are refused until the
        // view has a size.
        if (!isEnabled() || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        // Clamping to the view keeps every stored ratio inside 0..1 even when the finger leaves
        // the view; finishStroke's starting bounds rely on this.
        float x = Math.max(0f, Math.min(getWidth(), event.getX()));
        float y = Math.max(0f, Math.min(getHeight(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearSketch();
                playingAtStart = timeProvider != null && timeProvider.isPlaying();
                path.moveTo(x, y);
                addPoint(x, y);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once a stroke has
                    // started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                addPoint(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                addPoint(x, y);
                invalidate();
                finishStroke();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without any callback.
                clearSketch();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addPoint(float x, float y) {
        points.add(new SketchPoint(x / getWidth(), y / getHeight(), now()));
    }

    private void finishStroke() {
        if (listener == null || points.size() < 2) {
            return;
        }
        // The listener keeps this copy, so the next ACTION_DOWN clears points without touching the
        // list it was given.
        List<SketchPoint> stroke = new ArrayList<>(points);
        SketchPoint first = stroke.get(0);
        SketchPoint last = stroke.get(stroke.size() - 1);
        if (playingAtStart) {
            listener.onPathFollow(stroke, first.timeMs, last.timeMs);
            return;
        }
        // The bounds start inverted (left 1, right 0) so that the first point sets every edge;
        // this works because all ratios lie in 0..1.
        RectF bounds = new RectF(1f, 1f, 0f, 0f);
        for (SketchPoint point : stroke) {
            bounds.left = Math.min(bounds.left, point.x);
            bounds.top = Math.min(bounds.top, point.y);
            bounds.right = Math.max(bounds.right, point.x);
            bounds.bottom = Math.max(bounds.bottom, point.y);
        }
        // Example: x from 0.2 to 0.6 and y from 0.2 to 0.5 give a diagonal of 0.5, so the stroke
        // counts as closed if its ends lie within 0.125 of each other.
        double diagonal = Math.hypot(bounds.width(), bounds.height());
        double gap = Math.hypot(last.x - first.x, last.y - first.y);
        long moment = first.timeMs;
        // A tap still arrives here with two points, from ACTION_DOWN and ACTION_UP; at one spot
        // they give a zero diagonal and so a close-up of an empty region, starting at the first
        // point's time.
        if (diagonal > 0 && gap <= diagonal * CLOSED_RATIO) {
            listener.onBulletRegion(bounds, moment);
        } else {
            listener.onCloseupRegion(bounds, moment, moment + CLOSEUP_DURATION_MS);
        }
    }
}
