package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The AI vlog timeline turns drags on its trim handles into trim ranges of the source. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiVlogTimelineViewTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheEndHandleNearTheSourceEndKeepsTheTrimInsideTheSource() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        AiVlogTimelineView timeline = new AiVlogTimelineView(RuntimeEnvironment.getApplication());
        parent.addView(timeline);
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        timeline.layout(0, 0, 1000, 200);
        // A 10 s source trimmed from 9.4 s: the playhead (view centre) sits on the start handle.
        timeline.setSource("", 10_000L, 9_400L, 0L);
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
        float endHandleX = 500f + 1000f * 0.06f;
        float trackY = 40f * density;

        touch(timeline, MotionEvent.ACTION_DOWN, endHandleX, trackY);
        touch(timeline, MotionEvent.ACTION_MOVE, endHandleX + 30f, trackY);
        touch(timeline, MotionEvent.ACTION_UP, endHandleX + 30f, trackY);

        assertEquals(9_400L, reported[0]);
        assertEquals(10_000L, reported[1]);
        assertEquals(10_000L, timeline.getTrimEndMs());
    }
}
