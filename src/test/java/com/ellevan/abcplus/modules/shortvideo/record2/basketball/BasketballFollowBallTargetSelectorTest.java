package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Following the game ball: the clearest ball is taken, a close call keeps the ball being followed or waits, and a far jump is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BasketballFollowBallTargetSelectorTest {

    private static BasketballDetection ball(float x, float y, float size, float score) {
        return new BasketballDetection(BasketballDetection.KIND_BALL, score, new RectF(x - size / 2, y - size / 2, x + size / 2, y + size / 2));
    }

    private static BasketballShotAnalysisResult frame(BasketballDetection... balls) {
        RectF whole = new RectF(0, 0, 1, 1);
        return new BasketballShotAnalysisResult(Arrays.asList(balls), whole, whole, null, null,
                Collections.<PointF>emptyList(), null, false, false, 0, null, false, null, null, null, 0, 0, "", 0, 0, 0L);
    }

    @Test
    public void clearestBallIsFollowedCloseCallsKeepItOrWaitAndFarJumpsAreRefused() {
        BasketballFollowBallTargetSelector selector = new BasketballFollowBallTargetSelector();
        BasketballDetection game = ball(0.40f, 0.50f, 0.06f, 0.9f);
        BasketballDetection spare = ball(0.85f, 0.80f, 0.03f, 0.5f);
        assertSame(game, selector.select(frame(spare, game), 0L));

        // The game ball moved a little; a bench ball now scores about the same: stay on the game ball.
        BasketballDetection moved = ball(0.45f, 0.48f, 0.06f, 0.8f);
        BasketballDetection bench = ball(0.90f, 0.20f, 0.06f, 0.85f);
        assertSame(moved, selector.select(frame(bench, moved), 33L));

        // A clearly better ball far away does not pull the camera while the followed one is still close and good enough.
        BasketballDetection near = ball(0.48f, 0.46f, 0.05f, 0.8f);
        BasketballDetection far = ball(0.95f, 0.95f, 0.09f, 0.95f);
        assertSame(near, selector.select(frame(far, near), 66L));

        // With nothing followed yet, two equal balls leave the choice open; no ball, no target.
        selector.reset();
        assertNull(selector.select(frame(ball(0.2f, 0.5f, 0.06f, 0.8f), ball(0.8f, 0.5f, 0.06f, 0.8f)), 99L));
        assertNull(selector.select(frame(), 132L));
    }
}
