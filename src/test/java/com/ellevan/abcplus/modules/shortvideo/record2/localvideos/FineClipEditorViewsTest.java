/*
 * Tests three custom editing views by sizing each one directly and feeding it synthetic
 * MotionEvents, then reading what its listener was told. The trim bar test checks the reported
 * range while dragging, the minimum-span clamp on release, and that a disabled bar stays silent.
 * The sketch overlay test uses a fake clock and play flag to check which of three effect callbacks
 * a stroke produces. The circle overlay test checks that a press outside the fitted video is
 * refused. The timeline test checks that dragging the trim end past the source length leaves the
 * trim inside the source. Each test builds its own view and shares no state with the others.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The fine-clip trim bar, drawing layer and AI vlog timeline turn touches into trim ranges and effects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FineClipEditorViewsTest {

    /**
     * EXACTLY specs followed by layout give the view real bounds, and its touch-to-position
     * mapping needs them; a view that is never laid out keeps a width and height of 0.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are the same, with no meta state. The event goes straight
        // to onTouchEvent, so parent dispatch and any OnTouchListener are skipped. The event is
        // recycled back to the pool afterwards.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheEndHandleReportsTheRangeAndKeepsTheMinimumSpan() {
        FineClipTrimEditorView bar = new FineClipTrimEditorView(RuntimeEnvironment.getApplication());
        layout(bar, 1000, 100);
        bar.setWindowRangeMs(0L, 10_000L);
        bar.setTrimRangeMs(2_000L, 8_000L);
        List<long[]> reports = new ArrayList<>();
        bar.setOnTrimChangeListener((start, end, finished) -> reports.add(new long[]{start, end, finished ? 1 : 0}));
        // The test places the track 12 dp in from each side. At density 1 the track runs from 12
        // to 988 px and is 976 px wide, so 80% of it is x = 792.8, which is 8000 ms of the 0 to 10
        // 000 ms window and sits on the end handle.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        float left = 12f * density;
        float width = 1000 - 2 * left;
        float endX = left + width * 0.8f;
        touch(bar, MotionEvent.ACTION_DOWN, endX, 50);
        // Moving the end to the middle of the track maps to 5000 ms, the first (unfinished)
        // report.
        touch(bar, MotionEvent.ACTION_MOVE, left + width * 0.5f, 50);
        // Pulled past the start: the end stops MIN_TRIM_MS after it.
        touch(bar, MotionEvent.ACTION_UP, left, 50);

        // Two reports come through: one for the move, with finished 0, and one for the release,
        // with finished 1. The press alone reports nothing.
        assertEquals(2, reports.size());
        // The 20 ms tolerance absorbs float rounding in the pixel-to-time mapping.
        assertEquals(5_000L, reports.get(0)[1], 20L);
        assertEquals(0L, reports.get(0)[2]);
        assertEquals(2_000L, reports.get(1)[0]);
        // Releasing at x = left maps to 0 ms, which is before the 2000 ms start. The start stays
        // put and the end is held at 2000 + MIN_TRIM_MS.
        assertEquals(2_000L + FineClipTrimEditorView.MIN_TRIM_MS, reports.get(1)[1]);
        assertEquals(1L, reports.get(1)[2]);

        bar.setEnabled(false);
        // A press on a disabled bar adds no report; the count stays at 2.
        touch(bar, MotionEvent.ACTION_DOWN, left + width * 0.2f, 50);
        assertEquals(2, reports.size());
    }

    /**
     * Keeps only the kind and arguments of the last callback; an empty kind means no callback has
     * arrived yet.
     */
    private static final class Recorder implements FineClipSketchOverlayView.OnSketchListener {
        String kind = "";
        RectF region;
        long start;
        long end;
        List<FineClipSketchOverlayView.SketchPoint> points;

        @Override
        public void onBulletRegion(@NonNull RectF normalizedRegion, long moment) {
            kind = "bullet";
            region = normalizedRegion;
            start = moment;
        }

        @Override
        public void onCloseupRegion(@NonNull RectF normalizedRegion, long startMs, long endMs) {
            kind = "closeup";
            region = normalizedRegion;
            start = startMs;
            end = endMs;
        }

        @Override
        public void onPathFollow(@NonNull List<FineClipSketchOverlayView.SketchPoint> points, long startMs, long endMs) {
            kind = "path";
            this.points = points;
            start = startMs;
            end = endMs;
        }
    }

    @Test
    public void strokesBecomeBulletCloseupOrPathEffects() {
        FineClipSketchOverlayView overlay = new FineClipSketchOverlayView(RuntimeEnvironment.getApplication());
        layout(overlay, 400, 200);
        // One-element arrays let the anonymous TimeProvider read the clock and play state that the
        // test changes between touches.
        long[] clock = {3_000L};
        boolean[] playing = {false};
        overlay.setTimeProvider(new FineClipSketchOverlayView.TimeProvider() {
            @Override
            public long getCurrentPositionMs() {
                return clock[0];
            }

            @Override
            public boolean isPlaying() {
                return playing[0];
            }
        });
        Recorder recorder = new Recorder();
        overlay.setOnSketchListener(recorder);

        // Paused, a loop closed on itself: bullet time on its bounds at the current moment.
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 50);
        touch(overlay, MotionEvent.ACTION_MOVE, 200, 50);
        touch(overlay, MotionEvent.ACTION_MOVE, 200, 150);
        touch(overlay, MotionEvent.ACTION_MOVE, 100, 150);
        // The release lands 5 px from where the stroke began, so the stroke counts as closed. Its
        // bounds, 100 to 200 by 50 to 150 in a 400 by 200 view, normalise to left 0.25 and bottom
        // 0.75.
        touch(overlay, MotionEvent.ACTION_UP, 102, 55);
        assertEquals("bullet", recorder.kind);
        assertEquals(0.25f, recorder.region.left, 0.001f);
        assertEquals(0.75f, recorder.region.bottom, 0.001f);
        assertEquals(3_000L, recorder.start);

        // Paused, an open stroke: a close-up from the moment.
        touch(overlay, MotionEvent.ACTION_DOWN, 0, 0);
        // A stroke from (0,0) to (200,100) ends far from its start, so it is open. The close-up
        // window runs from the current time for CLOSEUP_DURATION_MS.
        touch(overlay, MotionEvent.ACTION_UP, 200, 100);
        assertEquals("closeup", recorder.kind);
        assertEquals(3_000L, recorder.start);
        assertEquals(3_000L + FineClipSketchOverlayView.CLOSEUP_DURATION_MS, recorder.end);

        // Playing: a path stamped with the play time of each point.
        playing[0] = true;
        touch(overlay, MotionEvent.ACTION_DOWN, 0, 100);
        // The clock is advanced between points so that each SketchPoint is stamped with the
        // position at its own event. The path's start and end are the first and last stamps, 3000
        // and 3900, and the middle point's x is 200 / 400 = 0.5.
        clock[0] = 3_400L;
        touch(overlay, MotionEvent.ACTION_MOVE, 200, 100);
        clock[0] = 3_900L;
        touch(overlay, MotionEvent.ACTION_UP, 400, 100);
        assertEquals("path", recorder.kind);
        assertEquals(3_000L, recorder.start);
        assertEquals(3_900L, recorder.end);
        assertEquals(3, recorder.points.size());
        assertEquals(0.5f, recorder.points.get(1).x, 0.001f);
        assertEquals(3_400L, recorder.points.get(1).timeMs);

        overlay.setEnabled(false);
        // A disabled overlay returns false for a press and sends no new callback, so the last path
        // keeps its 3 points.
        assertFalse(overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(recorder.points.size() == 3);
    }

    @Test
    public void aPressInTheLetterboxAboveTheVideoStartsNoCircle() {
        DrawCircleOverlayView overlay = new DrawCircleOverlayView(RuntimeEnvironment.getApplication());
        layout(overlay, 1000, 1000);
        // A 2:1 video fitted into the square view fills y 250..750.
        overlay.setVideoSize(1000, 500);
        int[] starts = {0};
        overlay.setOnDrawCircleListener(new DrawCircleOverlayView.OnDrawCircleListener() {
            @Override
            public void onDrawStart() {
                starts[0]++;
            }

            @Override
            public void onDrawEnd(float centerRatioX, float centerRatioY, float radiusRatio) {
            }
        });

        // y = 100 lies in the letterbox band above 250, so the press is refused and onDrawStart is
        // not called. y = 400 is inside the video, so that press is accepted and starts exactly
        // one circle.
        assertFalse(overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0)));
        assertEquals(0, starts[0]);
        assertTrue(overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 400, 0)));
        assertEquals(1, starts[0]);
    }

    @Test
    public void draggingTheEndHandleNearTheSourceEndKeepsTheTrimInsideTheSource() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        AiVlogTimelineView timeline = new AiVlogTimelineView(RuntimeEnvironment.getApplication());
        parent.addView(timeline);
        layout(timeline, 1000, 200);
        // A 10 s source trimmed from 9.4 s: the playhead (view centre) sits on the start handle.
        timeline.setSource("", 10_000L, 9_400L, 0L);
        // Holds the start and end from the latest onTrimChanged.
        long[] reported = new long[2];
        timeline.setOnTimelineChangeListener(new AiVlogTimelineView.OnTimelineChangeListener() {
            @Override public void onScrub(long playheadMs, boolean byUser) { }
            @Override public void onTrimChanged(long startMs, long endMs, boolean byUser) {
                reported[0] = startMs;
                reported[1] = endMs;
            }
            @Override public void onAudioStartChanged(int type, long startMs, boolean byUser) { }
            @Override public void onCoverClick() { }
        });
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The press lands 60 px right of the centre (6% of the 1000 px width), where the test puts
        // the end handle of the 600 ms trim tail. The track row is 40 dp from the top.
        float endHandleX = 500f + 1000f * 0.06f;
        float trackY = 40f * density;

        touch(timeline, MotionEvent.ACTION_DOWN, endHandleX, trackY);
        // Dragging 30 px further right would pass the 10 s end of the source. The asserts expect
        // the end to stop at 10 000, the start to stay at 9400, and the view's own getTrimEndMs to
        // agree.
        touch(timeline, MotionEvent.ACTION_MOVE, endHandleX + 30f, trackY);
        touch(timeline, MotionEvent.ACTION_UP, endHandleX + 30f, trackY);

        assertEquals(9_400L, reported[0]);
        assertEquals(10_000L, reported[1]);
        assertEquals(10_000L, timeline.getTrimEndMs());
    }
}
