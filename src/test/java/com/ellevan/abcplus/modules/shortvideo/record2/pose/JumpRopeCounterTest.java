/*
 * Drives JumpRopeCounter with synthetic poses: a fixed standing skeleton, optionally raised by a
 * fraction of the frame height. The counter is started with startTracking, then fed frames every
 * 33 ms. Preview frames (last argument false) must make it ready, counting frames establish the
 * standing position, and alternating raised and standing frames must add one count per hop. An
 * empty person list must report no detection while keeping the count.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** The jump-rope counter: a previewed body gets ready, then each hop off the ground counts once; no body, no count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JumpRopeCounterTest {

    /** A standing player in PosePerson's keypoint order, coordinates normalised to the frame. */
    private static final float[][] STANDING = {
            {0.50f, 0.20f}, {0.49f, 0.19f}, {0.51f, 0.19f}, {0.48f, 0.20f}, {0.52f, 0.20f},
            {0.45f, 0.28f}, {0.55f, 0.28f}, {0.43f, 0.37f}, {0.57f, 0.37f}, {0.42f, 0.45f},
            {0.58f, 0.45f}, {0.47f, 0.50f}, {0.53f, 0.50f}, {0.47f, 0.64f}, {0.53f, 0.64f},
            {0.47f, 0.78f}, {0.53f, 0.78f}, {0.415f, 0.47f}, {0.585f, 0.47f}, {0.42f, 0.47f},
            {0.58f, 0.47f}, {0.425f, 0.46f}, {0.575f, 0.46f}, {0.47f, 0.80f}, {0.53f, 0.80f},
            {0.46f, 0.81f}, {0.54f, 0.81f}, {0.495f, 0.19f}, {0.505f, 0.19f}, {0.485f, 0.19f},
            {0.515f, 0.19f}, {0.495f, 0.22f}, {0.505f, 0.22f}
    };

    /** The player lifted off the ground by {@code rise} of the frame height. */
    private static List<PosePerson> player(float rise) {
        // Every keypoint is shifted by the same rise; image y grows downward, so subtracting lifts
        // the body, e.g. a rise of 0.06 moves the nose from y 0.20 to 0.14.
        PoseKeypoint[] points = new PoseKeypoint[STANDING.length];
        for (int i = 0; i < STANDING.length; i++) {
            points[i] = new PoseKeypoint(i, STANDING[i][0], STANDING[i][1] - rise, 0.9f);
        }
        // The bounding box is shifted by the same rise so that it stays consistent with the
        // keypoints.
        return Collections.singletonList(new PosePerson(points, new RectF(0.415f, 0.19f - rise, 0.585f, 0.81f - rise), 0.9f));
    }

    @Test
    public void previewGetsReadyThenEachHopCountsOnceAndALostBodyKeepsTheCount() {
        JumpRopeCounter counter = new JumpRopeCounter();
        // Tracking is started before any frame is analysed.
        counter.startTracking();
        long t = 0;
        JumpRopeAnalysisResult result = null;
        // Frames are 33 ms apart, about 30 fps, with counting off, and result keeps only the last
        // frame's analysis.
        for (int i = 0; i < JumpRopeCounter.READY_FRAME_COUNT; i++, t += 33) {
            result = counter.analyzeFrame(t, player(0f), false);
        }
        // The counter's message is used as the failure text if it is not ready.
        assertTrue(result.message, result.ready);

        for (int i = 0; i < 20; i++, t += 33) counter.analyzeFrame(t, player(0f), true);
        assertEquals(0, counter.analyzeFrame(t, player(0f), true).jumpCount);
        // Five hops: 200 ms in the air, 300 ms on the ground.
        for (int hop = 0; hop < 5; hop++) {
            for (int i = 0; i < 6; i++, t += 33) counter.analyzeFrame(t, player(0.06f), true);
            // The result is taken from ground frames, so after the fifth landing it already
            // includes the fifth hop.
            for (int i = 0; i < 9; i++, t += 33) result = counter.analyzeFrame(t, player(0f), true);
        }
        assertEquals(5, result.jumpCount);

        // With no person in the frame the counter reports detected as false but keeps the five
        // hops.
        JumpRopeAnalysisResult lost = counter.analyzeFrame(t + 33, Collections.emptyList(), true);
        assertFalse(lost.detected);
        assertEquals(5, lost.jumpCount);
    }
}
