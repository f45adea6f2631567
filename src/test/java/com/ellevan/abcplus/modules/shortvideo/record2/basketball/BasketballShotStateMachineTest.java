/*
 * Drives BasketballShotStateMachine with rim and ball boxes in normalized image coordinates, where
 * y grows downward. The feed helper turns centre pairs into 0.05-wide ball boxes frame by frame
 * and returns the last State. The cases are a make followed by cooldown, a miss counted only when
 * the shot times out, and inputs that never start a shot.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BasketballShotStateMachineTest {

    /**
     * Centre (0.50, 0.30), 0.08 wide and 0.04 tall.
     */
    private static final RectF RIM = new RectF(0.46f, 0.28f, 0.54f, 0.32f);

    /** Feeds ball centres (x, y pairs; NaN for a frame without a ball) 40 ms apart. */
    private static BasketballShotStateMachine.State feed(BasketballShotStateMachine machine, long startMs, float... xy) {
        // With no pairs given, feed returns the current snapshot unchanged.
        BasketballShotStateMachine.State state = machine.snapshot();
        for (int i = 0; i < xy.length; i += 2) {
            // A NaN x makes a frame without a ball, and its y value is then ignored.
            BasketballDetection ball = Float.isNaN(xy[i]) ? null : new BasketballDetection(BasketballDetection.KIND_BALL, 0.9f,
                    new RectF(xy[i] - 0.025f, xy[i + 1] - 0.025f, xy[i] + 0.025f, xy[i + 1] + 0.025f));
            // i steps by 2, so i * 20 ms puts pair k at startMs + 40k. For example, the 8th pair
            // of the make runs at 1,000 + 280 = 1,280.
            state = machine.processFrame(startMs + i * 20L, RIM, ball);
        }
        return state;
    }

    @Test
    public void ballDroppingThroughTheRimIsAMadeThenCoolsDown() {
        BasketballShotStateMachine machine = new BasketballShotStateMachine();
        // The ball rises above the rim (y 0.09) and then falls straight down x 0.50 through the
        // rim's y 0.30 to 0.36.
        BasketballShotStateMachine.State state = feed(machine, 1_000L,
                0.30f, 0.20f, 0.36f, 0.12f, 0.42f, 0.09f, 0.47f, 0.12f, 0.49f, 0.18f, 0.50f, 0.24f,
                0.50f, 0.30f, 0.50f, 0.36f);
        assertEquals(1, state.attemptCount);
        assertEquals(1, state.madeCount);
        assertEquals("命中", state.status);
        // 1,400 is 120 ms after the last make frame at 1,280, and the status is already cooldown.
        assertEquals("冷却中", feed(machine, 1_400L, 0.50f, 0.20f).status);
    }

    @Test
    public void ballFallingBesideTheRimIsAMissOnceTheShotTimesOut() {
        BasketballShotStateMachine machine = new BasketballShotStateMachine();
        // The ball passes over the rim and comes down beside it at x 0.95. Its last frame is at
        // 1,000 + 10 × 40 = 1,400, and the shot is still in progress.
        feed(machine, 1_000L,
                0.30f, 0.20f, 0.36f, 0.12f, 0.42f, 0.09f, 0.50f, 0.10f, 0.60f, 0.14f, 0.72f, 0.20f,
                0.82f, 0.28f, 0.88f, 0.36f, 0.92f, 0.45f, 0.94f, 0.55f, 0.95f, 0.65f);
        assertEquals("投篮中", machine.snapshot().status);
        BasketballShotStateMachine.State state = machine.snapshot();
        // Ball-less frames every 100 ms up to 7,000 let the shot time out; only then is the
        // attempt counted, with no make.
        for (long t = 1_500L; t <= 7_000L; t += 100L) state = machine.processFrame(t, RIM, null);
        assertEquals(1, state.attemptCount);
        assertEquals(0, state.madeCount);
    }

    @Test
    public void noBallOrABallFarBelowTheRimStartsNothing() {
        BasketballShotStateMachine machine = new BasketballShotStateMachine();
        // A ball-less frame, then balls at y 0.9 and 0.85, far below the rim's 0.30.
        BasketballShotStateMachine.State state = feed(machine, 1_000L, Float.NaN, 0, 0.5f, 0.9f, 0.5f, 0.85f);
        assertEquals(0, state.attemptCount);
        assertEquals("等待投篮", state.status);
    }
}
