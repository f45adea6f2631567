/*
 * Buffers hoop and ball boxes from recent detection frames and, given a shot time, walks them
 * backward to estimate where the ball passed through the hoop. Frames are assumed to arrive in
 * time order: addFrame appends at the tail and evicts from the head, and findShotPoint scans a
 * snapshot from newest to oldest in three passes. Those passes find a recent frame whose hoop
 * passes isNearHoop, then the nearest earlier frame with a ball centered in the hoop, then follow
 * that ball back a short way and keep its lowest box.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

final class BasketballShotLocator {

    public static final class Frame {
        public final long timestampMs;
        @Nullable
        public final RectF hoop;
        public final List<RectF> ballBoxes;
        @Nullable
        public final RectF anchor;

        public Frame(long timestampMs,
                     @Nullable RectF hoop,
                     @NonNull List<RectF> ballBoxes,
                     @Nullable RectF anchor) {
            this.timestampMs = timestampMs;
            this.hoop = hoop;
            this.ballBoxes = ballBoxes;
            this.anchor = anchor;
        }
    }

    public static final long lookbackMs = 4_000L;
    public static final long bufferWindowMs = 8_000L;
    public static final long minStepMs = 300L;
    public static final long maxTrackStepMs = 600L;
    public static final long maxShotSpanMs = 3_000L;
    public static final float maxXDrift = 0.08F;

    /**
     * Oldest frame at the head; shared by addFrame, findShotPoint and reset.
     */
    public final ArrayDeque<Frame> frames = new ArrayDeque<>();

    public BasketballShotLocator() {
    }

    public void addFrame(long timestampMs,
                         @NonNull List<BasketballDetection> detections,
                         @Nullable RectF anchor) {
        // Boxes are copied so later changes to the detections or the anchor do not reach the
        // buffer.
        List<RectF> ballBoxes = new ArrayList<>();
        // Keep only the highest-scoring hoop detection of the frame.
        BasketballDetection hoop = null;
        for (BasketballDetection detection : detections) {
            if (detection.isHoop()) {
                // Equal scores keep the earlier hoop.
                if (hoop == null || detection.score > hoop.score) {
                    hoop = detection;
                }
            } else if (detection.isBall()) {
                ballBoxes.add(new RectF(detection.box));
            }
        }
        frames.addLast(new Frame(
                timestampMs,
                hoop == null ? null : new RectF(hoop.box),
                ballBoxes,
                anchor == null ? null : new RectF(anchor)
        ));
        // Age is measured from the newest frame: adding one at 10000 ms keeps a frame at 2000 ms
        // (exactly 8000 apart) and drops one at 1999 ms.
        while (!frames.isEmpty() && timestampMs - frames.peekFirst().timestampMs > bufferWindowMs) {
            frames.removeFirst();
        }
    }

    @Nullable
    public PointF findShotPoint(long shotTimestampMs) {
        Frame[] snapshot = frames.toArray(new Frame[0]);
        // Skip the trailing frames that come after the shot time.
        int latestIndex = snapshot.length - 1;
        while (latestIndex >= 0 && snapshot[latestIndex].timestampMs > shotTimestampMs) {
            latestIndex--;
        }
        // Starting from the latest frame not after the shot, stops at the first frame whose hoop
        // box and anchor pass isNearHoop, with the hoop as the first argument. A frame more than
        // lookbackMs before the shot, e.g. before 6000 ms for a shot at 10000 ms, ends the search
        // with null.
        for (; latestIndex >= 0; latestIndex--) {
            Frame candidate = snapshot[latestIndex];
            if (shotTimestampMs - candidate.timestampMs > lookbackMs) {
                latestIndex = -1;
                break;
            }
            if (isNearHoop(candidate.hoop, candidate.anchor)) {
                break;
            }
        }
        if (latestIndex < 0) {
            return null;
        }

        long latestTimestampMs = snapshot[latestIndex].timestampMs;
        // Timestamp of the last visited frame that had a hoop; gaps without one are limited to minStepMs.
        long lastHoopTimestampMs = latestTimestampMs;
        int hoopCameraIndex = -1;
        RectF hoopBall = null;
        // Searches back up to maxShotSpanMs for the newest frame with a ball centered in its hoop;
        // frames without a hoop are tolerated only within minStepMs of the last hoop frame
        // visited, so a longer gap ends the search.
        for (int i = latestIndex; i >= 0; i--) {
            Frame candidate = snapshot[i];
            if (latestTimestampMs - candidate.timestampMs > maxShotSpanMs) {
                break;
            }
            if (candidate.hoop == null) {
                if (lastHoopTimestampMs - candidate.timestampMs > minStepMs) {
                    break;
                }
                continue;
            }
            RectF candidateHoopBall = null;
            for (RectF ball : candidate.ballBoxes) {
                if (!isCenterInside(ball, candidate.hoop)) {
                    continue;
                }
                // The tallest ball box wins; equal heights keep the first.
                if (candidateHoopBall == null || ball.height() > candidateHoopBall.height()) {
                    candidateHoopBall = ball;
                }
            }
            if (candidateHoopBall != null) {
                hoopCameraIndex = i;
                hoopBall = candidateHoopBall;
                break;
            }
            lastHoopTimestampMs = candidate.timestampMs;
        }
        if (hoopCameraIndex < 0 || hoopBall == null) {
            return null;
        }

        float currentX = hoopBall.centerX();
        long referenceTimestampMs = snapshot[hoopCameraIndex].timestampMs;
        float bestY = -1F;
        // Tracks from the hoop frame back up to maxTrackStepMs, following the ball closest to
        // currentX within maxXDrift and moving currentX with each match; frames with no match are
        // skipped rather than ending the track.
        for (int i = hoopCameraIndex; i >= 0; i--) {
            Frame candidate = snapshot[i];
            if (referenceTimestampMs - candidate.timestampMs > maxTrackStepMs) {
                break;
            }
            RectF bestBox = null;
            float bestDx = Float.POSITIVE_INFINITY;
            for (RectF ball : candidate.ballBoxes) {
                float dx = Math.abs(ball.centerX() - currentX);
                if (!(dx < maxXDrift)) {
                    continue;
                }
                if (bestBox == null || dx < bestDx) {
                    bestBox = ball;
                    bestDx = dx;
                }
            }
            if (bestBox == null) {
                continue;
            }
            currentX = bestBox.centerX();
            // hoopBall follows the box with the largest bottom so the returned x belongs to that
            // same box.
            if (bestBox.bottom > bestY) {
                bestY = bestBox.bottom;
                hoopBall = bestBox;
            }
        }
        // A best bottom below zero, including the -1 start value, yields null.
        if (bestY < 0F) {
            return null;
        }
        return new PointF(hoopBall.centerX(), bestY);
    }

    public void reset() {
        frames.clear();
    }

    /**
     * The first box's center must lie within 1.6 widths of the second box horizontally and between
     * three heights above its top and 0.15 heights below it. With top 0.30, width 0.10 and height
     * 0.05, that allows an offset up to 0.16 and y in [0.15, 0.3075).
     */
    public static boolean isNearHoop(@Nullable RectF ball, @Nullable RectF hoop) {
        if (ball == null || hoop == null || hoop.width() <= 0F || hoop.height() <= 0F) {
            return false;
        }
        float ballCenterY = ball.centerY();
        return Math.abs(ball.centerX() - hoop.centerX()) <= hoop.width() * 1.6F
                && ballCenterY >= hoop.top - hoop.height() * 3.0F
                && ballCenterY < hoop.top + hoop.height() * 0.15F;
    }

    /**
     * Widens the hoop by 15% of its width per side, raises its top by 35% of its height and cuts
     * off its bottom 25%: for a hoop 100 wide and 40 tall at top 0, the center y may run from -14
     * to 30.
     */
    public static boolean isCenterInside(@NonNull RectF ball, @NonNull RectF hoop) {
        float cx = ball.centerX();
        float cy = ball.centerY();
        float xTol = hoop.width() * 0.15F;
        float yTopTol = hoop.height() * 0.35F;
        float yBotTol = hoop.height() * 0.25F;
        return cx >= hoop.left - xTol
                && cx <= hoop.right + xTol
                && cy >= hoop.top - yTopTol
                && cy <= hoop.bottom - yBotTol;
    }
}
