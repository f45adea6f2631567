package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CenterLayoutManagerTest {

    @Test
    public void smoothScrollPutsTheItemsCentreOnTheListsCentre() {
        CenterLayoutManager.CenterSmoothScroller scroller =
                new CenterLayoutManager.CenterSmoothScroller(RuntimeEnvironment.getApplication());
        // An item at 0..100 in a 1000 px list moves by 450 to sit at 450..550.
        assertEquals(450, scroller.calculateDtToFit(0, 100, 0, 1000, 0));
        // One right of the centre moves back left.
        assertEquals(-350, scroller.calculateDtToFit(800, 900, 0, 1000, 0));
    }
}
