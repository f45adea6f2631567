/*
 * Drives the pull-to-refresh of a CircleDetailBehavior through onPull and onRelease and records
 * the listener's callbacks. The tests check when the indicator shows, when a refresh starts and
 * stops, and how toolbar colours are blended for a collapse fraction. Each test builds a fresh
 * behavior that reports into the events list.
 */
package com.ellevan.abcplus.widget.coordinatorlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshAppBarBehaviorTest {

    /**
     * Holds callback names in the order the behavior fires them. JUnit makes a new test instance
     * for each method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * alphaChange is ignored, so only the refresh lifecycle callbacks are recorded.
     */
    private CircleDetailBehavior behavior() {
        CircleDetailBehavior behavior = new CircleDetailBehavior(RuntimeEnvironment.getApplication(), null);
        behavior.setOnRefreshChangeListener(new CircleDetailBehavior.onRefreshChangeListener() {
            @Override
            public void alphaChange(float fraction, int titleColor, int bgColor, int titleIconColor) {
            }

            @Override
            public void onRefreshShow() {
                events.add("show");
            }

            @Override
            public void doRefresh() {
                events.add("refresh");
            }

            @Override
            public void stopRefresh() {
                events.add("stop");
            }
        });
        return behavior;
    }

    @Test
    public void pullPastTheDistanceRefreshesOnceOnRelease() {
        CircleDetailBehavior behavior = behavior();
        int distance = RefreshAppBarBehavior.REFRESH_DISTANCE_DP; // density 1 under the test runner
        // Three pulls in a row (half the distance, the full distance, then 10 more) are expected
        // to give a single 'show'. 'refresh' is expected only once the pull is released.
        behavior.onPull(distance / 2);
        behavior.onPull(distance);
        behavior.onPull(10);
        behavior.onRelease();
        assertEquals(List.of("show", "refresh"), events);
        assertTrue(behavior.isRefreshing());

        // While refreshing, another pull does nothing until the screen stops it.
        behavior.onPull(distance * 2);
        behavior.onRelease();
        // stopRefreshing clears the refreshing state and fires 'stop'. The pull and release made
        // while refreshing add no events.
        behavior.stopRefreshing();
        assertEquals(List.of("show", "refresh", "stop"), events);
        assertFalse(behavior.isRefreshing());
    }

    @Test
    public void shortPullDoesNotRefresh() {
        CircleDetailBehavior behavior = behavior();
        // A pull one pixel short of the distance, done twice, fires neither show nor refresh.
        behavior.onPull(RefreshAppBarBehavior.REFRESH_DISTANCE_DP - 1);
        behavior.onRelease();
        behavior.onPull(RefreshAppBarBehavior.REFRESH_DISTANCE_DP - 1);
        behavior.onRelease();
        assertTrue(events.isEmpty());
    }

    @Test
    public void toolbarColoursFollowTheCollapse() {
        // blend moves each channel from the first colour at 0 to the second at 1. At 0.5, white to
        // black gives 255 × 0.5 = 127.5 per channel, and the expected rgb(128, 128, 128) shows
        // that this is rounded up.
        assertEquals(Color.WHITE, RefreshAppBarBehavior.blend(Color.WHITE, Color.BLACK, 0f));
        assertEquals(Color.BLACK, RefreshAppBarBehavior.blend(Color.WHITE, Color.BLACK, 1f));
        assertEquals(Color.rgb(128, 128, 128), RefreshAppBarBehavior.blend(Color.WHITE, Color.BLACK, 0.5f));
    }
}
