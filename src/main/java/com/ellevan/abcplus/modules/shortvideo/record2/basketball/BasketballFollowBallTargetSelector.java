/*
 * Chooses one ball per frame to follow from result.ball and the ball detections in
 * result.detections. Each candidate gets a size-and-confidence score; list candidates near the
 * previous pick get a bonus, and the best two plus the one closest to lastBall are tracked. When
 * the top two score too closely, or the best one jumps far, the closest-to-last candidate is
 * preferred if it lies within CONTINUITY_RADIUS; otherwise an ambiguous frame returns null.
 * lastBall is the only state carried between select calls, and reset clears it with the counters.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Picks the follow-target ball among the frame's detections, preferring continuity with the
 * previously selected ball and holding off when two candidates score too closely.
 */
public final class BasketballFollowBallTargetSelector {
    public static final String TAG = "FollowBallTrace";

    /**
     * Used both as the centre distance and as the largest-side difference under which a list entry
     * counts as a copy of result.ball.
     */
    public static final float SAME_BALL_DISTANCE = 0.012f;
    public static final float CONTINUITY_RADIUS = 0.16f;
    public static final float JUMP_DISTANCE = 0.30f;
    public static final float AMBIGUITY_MARGIN = 0.08f;
    public static final long LOG_INTERVAL_MS = 1500L;

    @Nullable
    public BasketballDetection lastBall;
    /**
     * Starts one interval in the past so the first log call at a time of 0 or later is printed.
     */
    public long lastLogMs = -LOG_INTERVAL_MS;
    public int selectedCount;
    public int ambiguousHoldCount;
    public int continuityKeptCount;

    public void reset() {
        lastBall = null;
        lastLogMs = -LOG_INTERVAL_MS;
        selectedCount = 0;
        ambiguousHoldCount = 0;
        continuityKeptCount = 0;
    }

    @Nullable
    public BasketballDetection select(@NonNull BasketballShotAnalysisResult result, long nowMs) {
        BasketballDetection primary = null;
        BasketballDetection secondary = null;
        BasketballDetection nearLast = null;
        float primaryScore = Float.NEGATIVE_INFINITY;
        float secondaryScore = Float.NEGATIVE_INFINITY;
        float nearLastScore = Float.NEGATIVE_INFINITY;
        int ballCandidateCount = 0;

        if (result.ball != null && result.ball.isBall()) {
            primary = result.ball;
            ballCandidateCount++;
            primaryScore = score(primary);
            // With a previous pick, result.ball seeds nearLast whatever its distance, so any list
            // candidate strictly closer replaces it.
            if (lastBall != null) {
                nearLast = primary;
                nearLastScore = primaryScore;
            }
        }

        for (BasketballDetection candidate : result.detections) {
            if (candidate == null || !candidate.isBall()
                    || (result.ball != null && result.ball.isBall() && isSameBall(candidate, result.ball))) continue;
            ballCandidateCount++;
            float candidateScore = score(candidate);
            if (lastBall != null && distance(lastBall, candidate) <= CONTINUITY_RADIUS) {
                // result.ball never gets this continuity bonus; only list candidates within the
                // radius do.
                candidateScore += 0.12f;
            }
            if (candidateScore > primaryScore) {
                secondary = primary;
                secondaryScore = primaryScore;
                primary = candidate;
                primaryScore = candidateScore;
            } else if (candidateScore > secondaryScore) {
                secondary = candidate;
                secondaryScore = candidateScore;
            }
            // nearLast follows raw distance, not score, so it can differ from both primary and
            // secondary.
            if (lastBall != null && (nearLast == null || distance(lastBall, candidate) < distance(lastBall, nearLast))) {
                nearLast = candidate;
                nearLastScore = candidateScore;
            }
        }

        if (primary == null) {
            log(nowMs, ballCandidateCount, "none", null, 0f);
            return null;
        }

        // For example, scores of 0.70 and 0.65 differ by 0.05, which is below 0.08, so the frame
        // is ambiguous.
        boolean ambiguous = secondary != null && primaryScore - secondaryScore < AMBIGUITY_MARGIN;
        if (ambiguous) {
            if (lastBall != null && nearLast != null && distance(lastBall, nearLast) <= CONTINUITY_RADIUS) {
                primary = nearLast;
                primaryScore = nearLastScore;
                continuityKeptCount++;
            } else {
                // Returning null here leaves lastBall unchanged, so the next frame still measures
                // continuity from the last accepted ball.
                ambiguousHoldCount++;
                log(nowMs, ballCandidateCount, "ambiguous_hold", null, primaryScore);
                return null;
            }
        } else if (lastBall != null
                && distance(lastBall, primary) > JUMP_DISTANCE
                && nearLast != null
                && distance(lastBall, nearLast) <= CONTINUITY_RADIUS
                && nearLastScore >= primaryScore - 0.14f) {
            primary = nearLast;
            primaryScore = nearLastScore;
            continuityKeptCount++;
        }

        lastBall = primary;
        selectedCount++;
        log(nowMs, ballCandidateCount, ambiguous ? "ambiguous_continuity" : "selected", primary, primaryScore);
        return primary;
    }

    public final float score(@NonNull BasketballDetection ball) {
        float size = Math.max(ball.box.width(), ball.box.height());
        // Size saturates at 0.12: a box whose larger side is 0.06 with a score of 0.8 gives 0.5 ×
        // 0.58 + 0.8 × 0.42 = 0.626.
        float sizeScore = Math.max(0f, Math.min(1f, size / 0.12f));
        return sizeScore * 0.58f + ball.score * 0.42f;
    }

    public final float distance(@NonNull BasketballDetection left, @NonNull BasketballDetection right) {
        float dx = left.centerX() - right.centerX();
        float dy = left.centerY() - right.centerY();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public final boolean isSameBall(@NonNull BasketballDetection candidate, @Nullable BasketballDetection selected) {
        if (selected == null) return false;
        return distance(candidate, selected) <= SAME_BALL_DISTANCE
                && Math.abs(Math.max(candidate.box.width(), candidate.box.height()) - Math.max(selected.box.width(), selected.box.height())) <= SAME_BALL_DISTANCE;
    }

    public final void log(long nowMs, int candidates, @NonNull String action, @Nullable BasketballDetection selected, float score) {
        // Throttled to one line per LOG_INTERVAL_MS; a skipped message does not move lastLogMs, so
        // the next call after the interval prints.
        if (nowMs - lastLogMs < LOG_INTERVAL_MS) return;
        String pos = selected == null
                ? "none"
                : String.format(Locale.US, "%.3f,%.3f", selected.centerX(), selected.centerY());
        float size = selected == null ? 0f : Math.max(selected.box.width(), selected.box.height());
        Log.i(TAG, "follow_trace stage=ball_select"
                + " reason=" + action
                + " candidates=" + candidates
                + " selected=" + selectedCount
                + " ambiguousHold=" + ambiguousHoldCount
                + " continuityKept=" + continuityKeptCount
                + " center=" + pos
                + " size=" + String.format(Locale.US, "%.3f", size)
                + " score=" + String.format(Locale.US, "%.3f", score));
        lastLogMs = nowMs;
    }
}
