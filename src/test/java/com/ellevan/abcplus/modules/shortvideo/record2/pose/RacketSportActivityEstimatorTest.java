/*
 * Checks RacketSportActivityEstimator's state after three seconds of synthetic frames. A standing
 * skeleton is rebuilt each frame with the whole body shifted sideways, the hand points raised and
 * the leg points shifted. The sign of each shift alternates from frame to frame. Only the state
 * from the last frame is compared, and an empty frame is checked separately.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Each run builds a fresh estimator, so no state carries over between runs or tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RacketSportActivityEstimatorTest {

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
    /**
     * These are the indices that person raises by handLift.
     */
    private static final int[] HAND_POINTS = {9, 10, 17, 18, 19, 20, 21, 22};
    /**
     * These are the indices that person shifts sideways by legShift, on top of bodyShift.
     */
    private static final int[] LEG_POINTS = {13, 14, 15, 16, 23, 24, 25, 26};

    private static PosePerson person(float bodyShift, float handLift, float legShift) {
        PoseKeypoint[] points = new PoseKeypoint[STANDING.length];
        // Normalised coordinates lie in 0 to 1, so starting min at 1 and max at 0 lets the first
        // point set both bounds.
        float minX = 1f, minY = 1f, maxX = 0f, maxY = 0f;
        for (int i = 0; i < STANDING.length; i++) {
            float x = STANDING[i][0] + bodyShift;
            float y = STANDING[i][1];
            if (contains(HAND_POINTS, i)) y -= handLift;
            if (contains(LEG_POINTS, i)) x += legShift;
            points[i] = new PoseKeypoint(i, x, y, 0.9f);
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }
        // The box is the tight bound around the moved points, so it tracks the movement as well.
        return new PosePerson(points, new RectF(minX, minY, maxX, maxY), 0.9f);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) if (v == value) return true;
        return false;
    }

    /** Runs 3 s of frames at 10 fps; odd frames take the moved pose. */
    private static RacketSportState run(String sport, float bodyShift, float handLift, float legShift) {
        RacketSportActivityEstimator estimator = new RacketSportActivityEstimator();
        RacketSportAnalysisResult result = null;
        // There are 30 frames 100 ms apart, timestamped 1000 to 3900 ms, and the sign flips each
        // frame. For example, a bodyShift of 0.03 swings the body 0.06 between consecutive frames.
        for (int frame = 0; frame < 30; frame++) {
            float sign = frame % 2 == 0 ? 1f : -1f;
            PosePerson p = person(bodyShift * sign, handLift * sign, legShift * sign);
            result = estimator.analyze(1_000L + frame * 100L, Collections.singletonList(p), sport);
        }
        return result.state;
    }

    @Test
    public void wholeBodyMovementStartsARallyWhileArmWavingOrStandingDoesNot() {
        // Body, hands and legs moving together gives RALLY, hands moving alone does not, and a
        // still player does not.
        assertEquals(RacketSportState.RALLY, run("badminton", 0.03f, 0.08f, 0.04f));
        assertNotEquals(RacketSportState.RALLY, run("badminton", 0f, 0.08f, 0f));
        assertNotEquals(RacketSportState.RALLY, run("badminton", 0f, 0f, 0f));
    }

    @Test
    public void noPlayersLeavesTheStateUnknown() {
        RacketSportActivityEstimator estimator = new RacketSportActivityEstimator();
        // A single frame with no people yields UNKNOWN.
        RacketSportAnalysisResult result = estimator.analyze(1_000L, Collections.emptyList(), "tennis");
        assertEquals(RacketSportState.UNKNOWN, result.state);
    }
}
