/*
 * Renders a horizontally scrolling video timeline whose playhead stays fixed at the view's center.
 * It draws a strip of frame thumbnails, a trim window with two handles, a cover tile just before
 * time zero, a time ruler and two audio rows, and turns touches and pinches into scrubbing,
 * trimming, audio moves and cover clicks reported through OnTimelineChangeListener. scrollX is the
 * content x under the center, and the time-to-pixel helpers map either source time (durationMs) or
 * output time (outputTimelineMs) onto the same timeline width, so the audio rows use a different
 * scale from the video strip. Frames are decoded one at a time on a background executor and posted
 * back to the UI thread, where bitmaps are stored, replaced and recycled. setSource resets the
 * output length, so setOutputTimeline and then setBgm or setNarration must follow it for their
 * clamping to use the right length, and release must be called when the view is done.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AiVlogTimelineView extends View {
    /**
     * Callbacks fire on the UI thread from touch and pinch handling; every call made here passes
     * byUser as true, and none of the public setters call the listener.
     */
    public interface OnTimelineChangeListener {
        void onScrub(long playheadMs, boolean byUser);
        void onTrimChanged(long startMs, long endMs, boolean byUser);
        void onAudioStartChanged(int type, long startMs, boolean byUser);
        void onCoverClick();
    }

    /**
     * Passed to onAudioStartChanged to tell which audio row moved.
     */
    public static final int AUDIO_TYPE_BGM = 1;
    public static final int AUDIO_TYPE_NARRATION = 2;

    /**
     * Drag modes chosen by hitTest on ACTION_DOWN; MODE_COVER turns into MODE_SCRUB once the
     * finger moves more than 8 dp.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_SCRUB = 1;
    public static final int MODE_TRIM_START = 2;
    public static final int MODE_TRIM_END = 3;
    public static final int MODE_BGM = 4;
    public static final int MODE_NARRATION = 5;
    public static final int MODE_COVER = 6;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Decoded strip frames keyed by thumbnail index; only indices near the visible range are ever
     * requested.
     */
    private final SparseArray<Bitmap> thumbnails = new SparseArray<>();
    /**
     * Indices queued or loaded since the last clearThumbnails, so onDraw, which runs many times,
     * queues each index at most once; an index whose decode returns nothing stays here and keeps
     * its placeholder until the source is reset.
     */
    private final Set<Integer> pendingThumbnails = new HashSet<>();
    /**
     * One worker thread, so frame decodes run one at a time in the order they were queued; release
     * shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ScaleGestureDetector scaleDetector;

    private Bitmap coverBitmap;
    private OnTimelineChangeListener listener;
    private String sourcePath = "";
    private long durationMs;
    /**
     * Length of the output, never shorter than the source, used to place, cut off and clamp the
     * BGM and narration rows.
     */
    private long outputTimelineMs;
    private long playheadMs;
    private long trimStartMs;
    private long trimEndMs;
    private long coverTimeMs;
    private long bgmStartMs;
    private long bgmDurationMs;
    private long narrationStartMs;
    private long narrationDurationMs;
    private boolean hasBgm;
    private boolean hasNarration;
    private boolean dragging;
    private int dragMode = MODE_IDLE;
    /**
     * Zoom in pixels per second of source, kept between getMinZoom and getMaxZoom by pinching.
     */
    private float pixelsPerSecond;
    /**
     * Content x, measured from time zero, that sits under the view's center where the playhead is
     * drawn; kept within [0, timeline width].
     */
    private float scrollX;
    private float lastTouchX;
    private float touchDownX;
    private float touchDownY;
    /**
     * Distance in output milliseconds from an audio segment's start to the point where it was
     * grabbed, so the segment moves with the finger instead of snapping its start to it.
     */
    private long dragOffsetMs;

    public AiVlogTimelineView(Context context) {
        this(context, null);
    }

    public AiVlogTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default zoom of 14 dp per second, stored in pixels like every other length here.
        pixelsPerSecond = dpToPx(14f);
        textPaint.setTextSize(dpToPx(10f));
        textPaint.setColor(Color.parseColor("#CFCFCF"));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                // The time under the pinch focus is read before zooming, then scrollX is
                // recomputed so the same time stays under the focus; with the center at 540, the
                // focus at 700 and the focus time now at content x 3000, scrollX becomes 2840. The
                // playhead then takes whatever time is now under the center, so a scrub is
                // reported.
                long focusTime = pixelToTimeMs(detector.getFocusX());
                pixelsPerSecond = clampFloat(pixelsPerSecond * detector.getScaleFactor(), getMinZoom(), getMaxZoom());
                scrollX = timeToContentX(focusTime) + getCenterX() - detector.getFocusX();
                clampScrollX();
                notifyScrub(true);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Replaces the video and resets trim, playhead, scroll, output length and thumbnails. The trim
     * start is kept at least 500 ms before the end, and a trim end not after the start means the
     * whole clip: with a 10000 ms video, trimStart 9800 and trimEnd 0, the window becomes 9500 to
     * 10000 ms.
     */
    public void setSource(@NonNull String path, long rawDurationMs, long trimStart, long trimEnd) {
        sourcePath = path;
        // Kept at least 1 ms, which also means onTouchEvent accepts touches only once a source has
        // been set.
        durationMs = Math.max(1L, rawDurationMs);
        trimStartMs = clampLong(trimStart, 0L, Math.max(0L, durationMs - 500L));
        trimEndMs = trimEnd > trimStartMs ? clampLong(trimEnd, trimStartMs + 500L, durationMs) : durationMs;
        playheadMs = clampLong(trimStartMs, 0L, durationMs);
        // Scrolls so the playhead, now at the trim start, sits under the view's center.
        scrollX = timeToContentX(playheadMs);
        // The output length falls back to the source length; a longer output needs
        // setOutputTimeline again after this call.
        outputTimelineMs = durationMs;
        // Old frames are recycled and pending indices forgotten before the new cover is queued.
        clearThumbnails();
        loadCover();
        invalidate();
    }

    /**
     * Cover time is clamped into the source and a new cover frame is decoded for it.
     */
    public void setCoverTime(long timeMs) {
        coverTimeMs = clampLong(timeMs, 0L, Math.max(1L, durationMs));
        loadCover();
        invalidate();
    }

    /**
     * The start is clamped against the current output length so a segment of durMs, counted as at
     * least 500 ms, fits inside it; a duration of 0 or less is stored as 0, which draws the BGM
     * from its start to the end of the source.
     */
    public void setBgm(boolean enabled, long startMs, long durMs) {
        hasBgm = enabled;
        bgmStartMs = clampLong(startMs, 0L, maxStartMs(durMs));
        bgmDurationMs = Math.max(0L, durMs);
        invalidate();
    }

    /**
     * Same clamping as setBgm, but a narration with zero duration is neither drawn nor hit-tested.
     */
    public void setNarration(boolean enabled, long startMs, long durMs) {
        hasNarration = enabled;
        narrationStartMs = clampLong(startMs, 0L, maxStartMs(durMs));
        narrationDurationMs = Math.max(0L, durMs);
        invalidate();
    }

    /**
     * Moves the playhead and scrolls to keep it centered without calling the listener.
     */
    public void setPlayhead(long timeMs) {
        playheadMs = clampLong(timeMs, 0L, durationMs);
        scrollX = timeToContentX(playheadMs);
        clampScrollX();
        invalidate();
    }

    /**
     * The output is never allowed to be shorter than the source; audio starts already set are not
     * re-clamped here.
     */
    public void setOutputTimeline(long totalMs) {
        outputTimelineMs = Math.max(durationMs, totalMs);
        invalidate();
    }

    public long getTrimStartMs() {
        return trimStartMs;
    }

    public long getTrimEndMs() {
        return trimEndMs;
    }

    public long getPlayheadMs() {
        return playheadMs;
    }

    public long getBgmStartMs() {
        return bgmStartMs;
    }

    public long getNarrationStartMs() {
        return narrationStartMs;
    }

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; extra fingers during a pinch leave
     * it unchanged.
     */
    public boolean isDragging() {
        return dragging;
    }

    public void setOnTimelineChangeListener(@Nullable OnTimelineChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles every bitmap and stops the decoder thread; nothing that queues a frame load
     * (setSource, setCoverTime, or a draw that needs thumbnails) may run afterwards, since a
     * shut-down executor rejects new tasks.
     */
    public void release() {
        clearThumbnails();
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
        coverBitmap = null;
        executor.shutdownNow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // scrollX is clamped again here because the timeline width depends on the view width,
        // which can change after scrollX was set.
        clampScrollX();
        // Later layers paint over earlier ones: the trim shading covers the thumbnails, and the
        // playhead is drawn after the clip is restored so it sits above everything.
        int save = canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        drawThumbnails(canvas);
        drawTrimOverlay(canvas);
        drawCover(canvas);
        drawTimeRuler(canvas);
        drawSegments(canvas);
        canvas.restoreToCount(save);
        drawPlayhead(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before any source is set durationMs is still 0, and touches are not consumed.
        if (durationMs <= 0L) {
            return false;
        }
        // The scale detector sees every event first; while two or more fingers are down, drag
        // handling is switched off so a pinch never moves a handle or segment.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            dragMode = MODE_IDLE;
            // The parent is asked not to intercept so it cannot take over the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                touchDownX = event.getX();
                touchDownY = event.getY();
                lastTouchX = touchDownX;
                // hitTest fixes the mode for the gesture; it later changes only when a cover press
                // turns into a scrub or a second finger sets it idle.
                dragMode = hitTest(lastTouchX, touchDownY);
                getParent().requestDisallowInterceptTouchEvent(true);
                // For audio segments the grab offset is stored: a BGM starting at 3000 ms grabbed
                // at output time 5000 ms gives an offset of 2000, so moving the finger to 8000 ms
                // places the start at 6000.
                if (dragMode == MODE_BGM) {
                    dragOffsetMs = Math.max(0L, xToOutputTimeMs(touchDownX) - bgmStartMs);
                } else if (dragMode == MODE_NARRATION) {
                    dragOffsetMs = Math.max(0L, xToOutputTimeMs(touchDownX) - narrationStartMs);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A cover press that travels more than 8 dp becomes a scrub; since lastTouchX
                // still holds the down position, the first scrub step covers the whole distance
                // moved so far.
                if (dragMode == MODE_COVER && (Math.abs(event.getX() - touchDownX) > dpToPx(8f)
                        || Math.abs(event.getY() - touchDownY) > dpToPx(8f))) {
                    dragMode = MODE_SCRUB;
                }
                handleDrag(event.getX(), true);
                // Updated after handleDrag because scrubbing uses the step since the previous
                // event.
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a press on the cover that is lifted within 8 dp is a click; every other
                // release applies the final finger position.
                if (dragMode == MODE_COVER && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - touchDownX) < dpToPx(8f)
                        && Math.abs(event.getY() - touchDownY) < dpToPx(8f)) {
                    if (listener != null) {
                        listener.onCoverClick();
                    }
                } else {
                    handleDrag(event.getX(), true);
                }
                dragMode = MODE_IDLE;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Applies the finger position to whatever dragMode selected and reports it; trim handles use
     * the source time at x, audio rows the output time at x, and scrubbing only the horizontal
     * step since lastTouchX.
     */
    private void handleDrag(float x, boolean byUser) {
        long timeMs = pixelToTimeMs(x);
        if (dragMode == MODE_TRIM_START) {
            // The trim start stays at least 800 ms before the end: with the end at 5000 ms,
            // dragging to 4500 stops at 4200.
            trimStartMs = clampLong(timeMs, 0L, trimEndMs - 800L);
            if (listener != null) {
                listener.onTrimChanged(trimStartMs, trimEndMs, byUser);
            }
        } else if (dragMode == MODE_TRIM_END) {
            // The end likewise stays 800 ms after the start, but never past the source end, where
            // it is capped when fewer than 800 ms remain.
            trimEndMs = clampLong(timeMs, Math.min(trimStartMs + 800L, durationMs), durationMs);
            if (listener != null) {
                listener.onTrimChanged(trimStartMs, trimEndMs, byUser);
            }
        } else if (dragMode == MODE_BGM) {
            // A BGM of unknown length is treated as 500 ms long here, so its start can move to 500
            // ms before the output end.
            long duration = bgmDurationMs <= 0L ? 500L : bgmDurationMs;
            bgmStartMs = clampLong(xToOutputTimeMs(x) - dragOffsetMs, 0L, maxStartMs(duration));
            if (listener != null) {
                listener.onAudioStartChanged(AUDIO_TYPE_BGM, bgmStartMs, byUser);
            }
        } else if (dragMode == MODE_NARRATION) {
            // maxStartMs counts any narration shorter than 500 ms as 500 ms.
            narrationStartMs = clampLong(xToOutputTimeMs(x) - dragOffsetMs, 0L, maxStartMs(narrationDurationMs));
            if (listener != null) {
                listener.onAudioStartChanged(AUDIO_TYPE_NARRATION, narrationStartMs, byUser);
            }
        } else if (dragMode == MODE_SCRUB) {
            // Dragging right lowers scrollX, moving the content right and the playhead to an
            // earlier time.
            scrollX -= x - lastTouchX;
            clampScrollX();
            notifyScrub(byUser);
        }
        invalidate();
    }

    /**
     * The playhead is always the source time under the view's center, so it is derived from
     * scrollX after each scroll or zoom.
     */
    private void notifyScrub(boolean byUser) {
        playheadMs = pixelToTimeMs(getCenterX());
        if (listener != null) {
            listener.onScrub(playheadMs, byUser);
        }
    }

    /**
     * The path and time are captured now, so a later change to sourcePath does not alter a queued
     * job; the time is converted to microseconds for MediaMetadataRetriever.
     */
    private void loadCover() {
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }
        String path = sourcePath;
        long timeUs = Math.max(0L, coverTimeMs) * 1000L;
        executor.execute(() -> loadCoverFrame(path, timeUs));
    }

    private void loadCoverFrame(String path, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            // OPTION_CLOSEST picks the frame nearest the requested time even if it is not a sync
            // frame, unlike the thumbnails' OPTION_CLOSEST_SYNC.
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame != null) {
                bitmap = Bitmap.createScaledBitmap(frame, dpToPx(72f), dpToPx(42f), true);
                // createScaledBitmap can return the same bitmap when no scaling is needed, so the
                // frame is recycled only if a copy was made.
                if (frame != bitmap) {
                    frame.recycle();
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        Bitmap result = bitmap;
        // Bitmap fields are only touched on the UI thread, so the result is posted there; a null
        // result clears the cover image.
        post(() -> setCoverBitmap(result));
    }

    /**
     * Recycles the previous cover before replacing it.
     */
    private void setCoverBitmap(Bitmap bitmap) {
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
        coverBitmap = bitmap;
        invalidate();
    }

    private void requestThumbnail(int index) {
        if (TextUtils.isEmpty(sourcePath) || pendingThumbnails.contains(index)) {
            return;
        }
        pendingThumbnails.add(index);
        String path = sourcePath;
        // Frames are spread evenly from 0 to the full duration, the last index landing on the end:
        // with 30000 ms and 12 thumbnails, index 1 is at 2727 ms and index 11 at 30000 ms.
        long timeUs = Math.max(0L, durationMs * index / Math.max(1, thumbCount() - 1)) * 1000L;
        executor.execute(() -> loadThumbnail(path, timeUs, index));
    }

    private void loadThumbnail(String path, long timeUs, int index) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, so a thumbnail may show a frame
            // somewhat before or after its slot time.
            Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null) {
                bitmap = Bitmap.createScaledBitmap(frame, dpToPx(88f), dpToPx(50f), true);
                if (frame != bitmap) {
                    frame.recycle();
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        Bitmap result = bitmap;
        post(() -> {
            // A frame from a source that has since been replaced is dropped.
            if (path.equals(sourcePath)) {
                setThumbnail(result, index);
            } else if (result != null) {
                result.recycle();
            }
        });
    }

    /**
     * A null bitmap leaves any existing frame in place and only redraws; a new one replaces and
     * recycles the old frame at that index.
     */
    private void setThumbnail(Bitmap bitmap, int index) {
        if (bitmap != null) {
            Bitmap old = thumbnails.get(index);
            if (old != null && !old.isRecycled()) {
                old.recycle();
            }
            thumbnails.put(index, bitmap);
        }
        invalidate();
    }

    /**
     * Cells split the timeline width evenly among thumbCount frames, each frame stretched into its
     * cell; only cells in view plus two on either side are drawn or requested. With cells 50 px
     * wide, scrollX 1000 and the center at 200, the left edge shows content x 800, so drawing
     * starts at cell 16 - 2 = 14.
     */
    private void drawThumbnails(@NonNull Canvas canvas) {
        int top = trackTop();
        int bottom = trackBottom();
        int count = thumbCount();
        float width = getTimelineWidth() / Math.max(1, count);
        int start = Math.max(0, (int) Math.floor((scrollX - getCenterX()) / Math.max(1f, width)) - 2);
        int end = Math.min(count - 1, (int) Math.ceil((scrollX - getCenterX() + getWidth()) / Math.max(1f, width)) + 2);
        for (int i = start; i <= end; i++) {
            float left = contentToViewX(i * width);
            float right = contentToViewX((i + 1) * width);
            Bitmap bitmap = thumbnails.get(i);
            if (bitmap == null || bitmap.isRecycled()) {
                // A missing frame is queued and an alternating-shade placeholder drawn until it
                // arrives.
                requestThumbnail(i);
                fillPaint.setColor(Color.parseColor(i % 2 == 0 ? "#303039" : "#282832"));
                canvas.drawRect(left, top, right, bottom, fillPaint);
            } else {
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                dstRect.set(Math.round(left), top, Math.round(right), bottom);
                canvas.drawBitmap(bitmap, srcRect, dstRect, fillPaint);
            }
            fillPaint.setColor(Color.parseColor("#33222222"));
            canvas.drawLine(right, top, right, bottom, fillPaint);
        }
    }

    private void drawTimeRuler(@NonNull Canvas canvas) {
        long interval = pickTickInterval();
        // Ticks start at the last interval multiple at or before the time at the view's left edge
        // and run to the end of the source, skipping any more than 40 dp off screen.
        long firstTick = Math.max(0L, pixelToTimeMs(0f) - (pixelToTimeMs(0f) % interval));
        int y = dpToPx(15f);
        textPaint.setColor(Color.parseColor("#8F8F8F"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStrokeWidth(dpToPx(1f));
        fillPaint.setColor(Color.parseColor("#5D5D64"));
        for (long t = firstTick; t <= durationMs; t += interval) {
            float x = timeToViewX(t);
            if (x < -dpToPx(40f) || x > getWidth() + dpToPx(40f)) {
                continue;
            }
            canvas.drawCircle(x, y + dpToPx(7f), dpToPx(1.5f), fillPaint);
            canvas.drawText(formatTime(t), x, y, textPaint);
        }
    }

    /**
     * The cover tile sits left of time zero with a 10 dp gap, scrolls with the content, and is
     * skipped when more than 20 dp off screen; its width is 16:9 of the 34 dp track height, about
     * 60 dp.
     */
    private void drawCover(@NonNull Canvas canvas) {
        float left = coverLeftX();
        float right = left + getThumbWidth();
        int top = trackTop();
        int bottom = trackBottom();
        if (right < -dpToPx(20f) || left > getWidth() + dpToPx(20f)) {
            return;
        }
        fillPaint.setColor(Color.parseColor("#252529"));
        canvas.drawRoundRect(left, top, right, bottom, dpToPx(8f), dpToPx(8f), fillPaint);
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            srcRect.set(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
            dstRect.set(Math.round(left), top, Math.round(right), bottom);
            canvas.drawBitmap(coverBitmap, srcRect, dstRect, fillPaint);
        }
        fillPaint.setColor(Color.parseColor("#88000000"));
        canvas.drawRoundRect(left, bottom - dpToPx(17f), right, bottom, dpToPx(8f), dpToPx(8f), fillPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        canvas.drawText("封面", (left + right) / 2f, bottom - dpToPx(6f), textPaint);
    }

    /**
     * Parts of the source outside the trim window are shaded, then the window is outlined and both
     * edges get handles.
     */
    private void drawTrimOverlay(@NonNull Canvas canvas) {
        int top = trackTop();
        int bottom = trackBottom();
        float visibleLeft = timeToViewX(0L);
        float visibleRight = timeToViewX(durationMs);
        float trimLeft = timeToViewX(trimStartMs);
        float trimRight = timeToViewX(trimEndMs);
        fillPaint.setColor(Color.parseColor("#99000000"));
        if (trimLeft > visibleLeft) {
            canvas.drawRect(visibleLeft, top, trimLeft, bottom, fillPaint);
        }
        if (visibleRight > trimRight) {
            canvas.drawRect(trimRight, top, visibleRight, bottom, fillPaint);
        }
        // fillPaint is shared by every draw step, so its style is switched back to FILL right
        // after the outline.
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(dpToPx(2f));
        fillPaint.setColor(Color.parseColor("#FF3B6E"));
        canvas.drawRoundRect(trimLeft, top - dpToPx(2f), trimRight, bottom + dpToPx(2f),
                dpToPx(8f), dpToPx(8f), fillPaint);
        fillPaint.setStyle(Paint.Style.FILL);
        drawHandle(canvas, trimLeft, top, bottom);
        drawHandle(canvas, trimRight, top, bottom);
    }

    private void drawHandle(@NonNull Canvas canvas, float x, int top, int bottom) {
        fillPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(x - dpToPx(5f), top - dpToPx(5f),
                x + dpToPx(5f), bottom + dpToPx(5f), dpToPx(5f), dpToPx(5f), fillPaint);
        fillPaint.setColor(Color.parseColor("#333333"));
        canvas.drawRoundRect(x - dpToPx(0.8f), top + dpToPx(9f),
                x + dpToPx(0.8f), bottom - dpToPx(9f), dpToPx(1f), dpToPx(1f), fillPaint);
    }

    /**
     * Each row's empty track is drawn even without audio; a BGM of unknown length is drawn from
     * its start to the end of the source, and hitSegment uses the same rule.
     */
    private void drawSegments(@NonNull Canvas canvas) {
        drawTrack(canvas, bgmRowY(), "BGM");
        if (hasBgm) {
            long duration = bgmDurationMs <= 0L ? Math.max(0L, durationMs - bgmStartMs) : bgmDurationMs;
            drawSegment(canvas, bgmStartMs, duration, bgmRowY(), "BGM", Color.parseColor("#4D96FF"));
        }
        drawTrack(canvas, narrationRowY(), "AI战报");
        if (hasNarration) {
            drawSegment(canvas, narrationStartMs, narrationDurationMs, narrationRowY(),
                    "AI战报", Color.parseColor("#FFB347"));
        }
    }

    /**
     * The track spans the output length; the label is kept at least 8 dp from the view's left edge
     * so it stays readable when time zero is scrolled off screen.
     */
    private void drawTrack(@NonNull Canvas canvas, int y, @NonNull String label) {
        float left = timeToX(0L);
        float right = timeToX(Math.max(durationMs, outputTimelineMs));
        if (right < -dpToPx(20f) || left > getWidth() + dpToPx(20f)) {
            return;
        }
        fillPaint.setColor(Color.parseColor("#242429"));
        canvas.drawRoundRect(left, y, right, y + rowHeight(), dpToPx(6f), dpToPx(6f), fillPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.parseColor("#8F8F8F"));
        canvas.drawText(label, Math.max(left + dpToPx(10f), dpToPx(8f)), y + dpToPx(12f), textPaint);
    }

    /**
     * Segments are placed in output time, cut off at the output end, and never drawn narrower than
     * 48 dp, the same minimum hitSegment uses; a darker 16 dp strip marks the left edge.
     */
    private void drawSegment(@NonNull Canvas canvas, long startMs, long durMs, int y,
                             @NonNull String label, int color) {
        if (durMs <= 0L) {
            return;
        }
        float left = timeToX(startMs);
        float right = Math.max(left + dpToPx(48f), timeToX(Math.min(outputTimelineMs, startMs + durMs)));
        fillPaint.setColor(color);
        canvas.drawRoundRect(left, y + dpToPx(2f), right, y + rowHeight() - dpToPx(2f),
                dpToPx(7f), dpToPx(7f), fillPaint);
        fillPaint.setColor(Color.parseColor("#33000000"));
        canvas.drawRect(left, y + dpToPx(2f), Math.min(right, left + dpToPx(16f)),
                y + rowHeight() - dpToPx(2f), fillPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label + " " + formatTime(startMs), left + dpToPx(18f), y + dpToPx(13f), textPaint);
    }

    /**
     * The playhead never moves on screen; it is always the view's center line.
     */
    private void drawPlayhead(@NonNull Canvas canvas) {
        float x = getCenterX();
        fillPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(x - dpToPx(1.4f), dpToPx(6f), x + dpToPx(1.4f),
                getHeight() - dpToPx(5f), dpToPx(2f), dpToPx(2f), fillPaint);
        fillPaint.setColor(Color.parseColor("#FF3B6E"));
        canvas.drawCircle(x, dpToPx(8f), dpToPx(5f), fillPaint);
    }

    /**
     * Targets are tried in a fixed order, so where they overlap the earlier one wins: cover, trim
     * start, trim end, BGM, narration, otherwise scrubbing. Trim handles accept touches within 20
     * dp horizontally and 10 dp above or below the strip, so in a narrow window the start handle
     * takes precedence.
     */
    private int hitTest(float x, float y) {
        float coverLeft = coverLeftX();
        if (y >= trackTop() - dpToPx(4f) && y <= trackBottom() + dpToPx(4f)
                && x >= coverLeft - dpToPx(4f) && x <= coverLeft + getThumbWidth() + dpToPx(4f)) {
            return MODE_COVER;
        }
        float trimLeft = timeToViewX(trimStartMs);
        float trimRight = timeToViewX(trimEndMs);
        float touch = dpToPx(20f);
        if (Math.abs(x - trimLeft) <= touch && y >= trackTop() - dpToPx(10f) && y <= trackBottom() + dpToPx(10f)) {
            return MODE_TRIM_START;
        }
        if (Math.abs(x - trimRight) <= touch && y >= trackTop() - dpToPx(10f) && y <= trackBottom() + dpToPx(10f)) {
            return MODE_TRIM_END;
        }
        if (hasBgm && hitSegment(x, y, bgmStartMs, bgmDurationMs, bgmRowY())) {
            return MODE_BGM;
        }
        if (hasNarration && narrationDurationMs > 0L
                && hitSegment(x, y, narrationStartMs, narrationDurationMs, narrationRowY())) {
            return MODE_NARRATION;
        }
        return MODE_SCRUB;
    }

    /**
     * Uses the same extent rule as drawing (fallback length, output-end cut, 48 dp minimum) plus 8
     * dp of slack on each side and 4 dp above and below the row.
     */
    private boolean hitSegment(float x, float y, long startMs, long durMs, int rowY) {
        long duration = durMs <= 0L ? Math.max(0L, durationMs - startMs) : durMs;
        float left = timeToX(startMs);
        float right = Math.max(left + dpToPx(48f), timeToX(Math.min(outputTimelineMs, startMs + duration)));
        return y >= rowY - dpToPx(4f) && y <= rowY + rowHeight() + dpToPx(4f)
                && x >= left - dpToPx(8f) && x <= right + dpToPx(8f);
    }

    private void clearThumbnails() {
        for (int i = 0; i < thumbnails.size(); i++) {
            Bitmap bitmap = thumbnails.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
        pendingThumbnails.clear();
    }

    /**
     * One thumbnail per 2.5 s, between 12 and 320: a 60 s clip gets 24, a 5 s clip 12.
     */
    private int thumbCount() {
        return (int) clampLong((int) Math.ceil(durationMs / 2500.0), 12L, 320L);
    }

    /**
     * Latest start that keeps a segment of durMs, counted as at least 500 ms, inside the output:
     * an output of 60000 ms and a 20000 ms segment give 40000, while a segment longer than the
     * output can only start at 0.
     */
    private long maxStartMs(long durMs) {
        long duration = Math.max(500L, durMs);
        return Math.max(0L, outputTimelineMs - Math.min(outputTimelineMs, duration));
    }

    /**
     * Inverse of timeToViewX for source time, clamped to the source: with the center at 540,
     * scrollX 2000, a 4200 px timeline and a 300000 ms duration, the center maps to 2000/4200 of
     * the duration, about 142857 ms.
     */
    private long pixelToTimeMs(float x) {
        float ratio = Math.max(0f, Math.min(1f,
                (x - getCenterX() + scrollX) / Math.max(1f, getTimelineWidth())));
        return (long) (durationMs * ratio);
    }

    /**
     * Same mapping onto output time, used for the audio rows.
     */
    private long xToOutputTimeMs(float x) {
        float ratio = Math.max(0f, Math.min(1f,
                (x - getCenterX() + scrollX) / Math.max(1f, getTimelineWidth())));
        return (long) (outputTimelineMs * ratio);
    }

    /**
     * Chooses the smallest listed spacing whose ticks are at least 64 dp apart, judged from
     * pixelsPerSecond alone; at the default 14 dp per second, 1 s gives 14 dp and 2 s 28 dp, so 5
     * s (70 dp) is chosen.
     */
    private long pickTickInterval() {
        float seconds = Math.max(1f, pixelsPerSecond);
        long[] intervals = new long[]{1000L, 2000L, 5000L, 10000L, 15000L, 30000L,
                60000L, 120000L, 300000L, 600000L};
        for (long interval : intervals) {
            if (interval / 1000f * seconds >= dpToPx(64f)) {
                return interval;
            }
        }
        return 600000L;
    }

    /**
     * Minutes are not wrapped into hours: 3725000 ms prints as 62:05.
     */
    private String formatTime(long timeMs) {
        long seconds = Math.max(0L, timeMs / 1000L);
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * timeToX places output time and timeToViewX source time; both map onto the same timeline
     * width.
     */
    private float timeToX(long timeMs) {
        return contentToViewX(outputTimeToContentX(timeMs));
    }

    private float timeToViewX(long timeMs) {
        return contentToViewX(timeToContentX(timeMs));
    }

    private float contentToViewX(float contentX) {
        return getCenterX() + contentX - scrollX;
    }

    /**
     * Times outside the source are clamped first, so nothing is placed beyond the timeline's ends.
     */
    private float timeToContentX(long timeMs) {
        return getTimelineWidth() * ((float) clampLong(timeMs, 0L, durationMs)
                / Math.max(1L, durationMs));
    }

    private float outputTimeToContentX(long timeMs) {
        return getTimelineWidth() * ((float) clampLong(timeMs, 0L, outputTimelineMs)
                / Math.max(1L, outputTimelineMs));
    }

    /**
     * The timeline is never narrower than the view: a 60 s clip at 14 px per second would be 840
     * px, but on a 1080 px view it spans 1080 px, so the strip only widens once duration times
     * zoom exceeds the view width.
     */
    private float getTimelineWidth() {
        return Math.max(getWidth(), Math.max(1L, durationMs) / 1000f * pixelsPerSecond);
    }

    /**
     * Returns 0 before layout, while the width is still 0.
     */
    private float getCenterX() {
        return getWidth() <= 0 ? 0f : getWidth() / 2f;
    }

    private float getMinZoom() {
        return dpToPx(5f);
    }

    private float getMaxZoom() {
        return dpToPx(72f);
    }

    /**
     * Scrolling can put time zero or the timeline end under the playhead, but no further.
     */
    private void clampScrollX() {
        scrollX = clampFloat(scrollX, 0f, Math.max(0f, getTimelineWidth()));
    }

    private float coverLeftX() {
        return getCenterX() - getThumbWidth() - dpToPx(10f) - scrollX;
    }

    private float getThumbWidth() {
        return trackHeight() * 16f / 9f;
    }

    private int trackTop() {
        return dpToPx(26f);
    }

    private int trackHeight() {
        return dpToPx(34f);
    }

    private int trackBottom() {
        return trackTop() + trackHeight();
    }

    private int bgmRowY() {
        return trackBottom() + dpToPx(6f);
    }

    private int narrationRowY() {
        return bgmRowY() + rowHeight() + dpToPx(4f);
    }

    private int rowHeight() {
        return dpToPx(16f);
    }

    /**
     * Converts with the display density and rounds to whole pixels.
     */
    private int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * When min exceeds max the result is min, since the max bound is applied first.
     */
    private long clampLong(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    private float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
