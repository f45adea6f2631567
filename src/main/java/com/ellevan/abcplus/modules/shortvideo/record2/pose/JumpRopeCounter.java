/*
 * Counts rope jumps frame by frame from pose keypoints, with y assumed to grow downward. It picks
 * one person, turns four torso points and optional leg points into a signal, and smooths it with
 * moving averages. Before counting, analyzeFrame only warms up a baseline and reports readiness.
 * After startTracking, it runs a few calibration frames and then the updatePhase state machine.
 * That machine opens a jump when the torso rises above the baseline and counts it on landing if
 * timing, stability and rise-size checks pass. All state lives in public mutable fields, so each
 * instance serves one stream of frames.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Real-time jump-rope counter that treats the vertical displacement of the detected
 * pose's torso as the primary signal.
 */
public final class JumpRopeCounter {

    /**
     * A preview needs 8 consecutive detected frames before it reports ready. Counting then spends
     * 4 frames calibrating, unless a baseline already exists.
     */
    public static final int READY_FRAME_COUNT = 8;
    public static final int CALIBRATION_FRAME_COUNT = 4;

    /**
     * Jump timing limits in milliseconds. A jump still open after MAX_AIRBORNE_MS is dropped. A
     * count needs at least MIN_AIRBORNE_MS in the air and MIN_JUMP_INTERVAL_MS since the previous
     * count.
     */
    public static final long MIN_JUMP_INTERVAL_MS = 220L;
    public static final long MIN_AIRBORNE_MS = 70L;
    public static final long MAX_AIRBORNE_MS = 760L;
    public static final long PEAK_WINDOW_MS = 500L;

    /**
     * Blend weights given to the new value: 0.55 for per-frame smoothing, 0.18 for the baseline
     * while calibrating, and 0.06 for the baseline while standing.
     */
    public static final float SMOOTHING_FACTOR = 0.55f;
    public static final float CALIBRATION_BLEND = 0.18f;
    public static final float GROUND_BLEND = 0.06f;

    /**
     * Ratios that the threshold methods multiply by referenceScale, each with a floor from the
     * MIN_ constants below.
     */
    public static final float SIDE_RATIO = 0.12f;
    public static final float RISE_RATIO = 0.18f;
    public static final float COUNT_RISE_RATIO = 0.23f;
    public static final float LANDING_DEVIATION = 0.07f;
    public static final float COUNT_SIDE_RATIO = 0.065f;

    public static final float MIN_COUNT_RISE = 0.018f;
    public static final float MIN_DEVIATION = 0.08f;
    public static final float MIN_PEAK_SIDE = 0.010f;
    public static final float MIN_RISE_THRESHOLD = 0.014f;
    public static final float MIN_WIDTH_RISE = 0.018f;
    public static final float MIN_LANDING_TOLERANCE = 0.006f;
    public static final float MIN_SIDE_THRESHOLD = 0.008f;
    public static final float MIN_SCALE_LIMIT = 0.035f;
    public static final float MAX_SCALE_LIMIT = 0.075f;
    public static final float MAX_WIDTH_CHANGE = 0.2f;
    /**
     * Keypoints scoring under this confidence are treated as not visible.
     */
    public static final float MIN_KEYPOINT_CONFIDENCE = 0.24f;

    /**
     * Per-jump state. LANDING is set only for the moment settleBaseline runs and is replaced by
     * GROUND in the same call.
     */
    public enum Phase {
        CALIBRATING,
        GROUND,
        RISING,
        AIRBORNE,
        LANDING
    }

    public int readyFrameCount;
    public int calibrationFrames;
    public int jumpCount;
    /**
     * The value −1 marks a value not yet seen; the checks treat any negative value as unset.
     */
    public float smoothedCenterY = -1f;
    public float smoothedGroundLevel = -1f;
    public float previousGroundLevel = -1f;
    public float groundLevel = -1f;
    public float smoothedPeak = -1f;
    public float baselinePeak = -1f;
    public float smoothedBodyScale = -1f;
    /**
     * Starting scale values give referenceScale max(0.08, max(0.12, 0.22*0.18)) = 0.12 before any
     * signal arrives.
     */
    public float bodyScale = 0.22f;
    public float lastVerticalDelta = 0.12f;
    public boolean hasHeightSignal;
    public boolean currentHasHeightSignal;
    public Phase phase = Phase.CALIBRATING;
    /**
     * A value of 0 means no jump is open, so the elapsed time reads as 0.
     */
    public long airborneStartMs;
    public long lastJumpMs;
    /**
     * Snapshot and running maxima for the open jump, cleared when it ends or times out.
     */
    public float peakRise;
    public float peakSideRise;
    public float baselineHeight;
    public float referenceHeight;
    public float maxDeviation;
    public float maxWidthChange;
    public boolean peakHasSignal;
    public boolean countedThisJump;

    /**
     * Call once per frame in timestamp order. Each call returns a result, and any missing person
     * or signal also resets the ready streak.
     */
    @NonNull
    public JumpRopeAnalysisResult analyzeFrame(
            long timestampMs,
            @NonNull List<PosePerson> people,
            boolean countingEnabled
    ) {
        PosePerson target = selectPerson(people);
        JumpSignal jumpSignal = target == null ? null : extractJumpSignal(target);
        if (jumpSignal == null) {
            readyFrameCount = 0;
            // While counting, a lost frame leaves the phase and the open jump untouched, so
            // tracking resumes where it stopped.
            if (!countingEnabled) {
                phase = Phase.CALIBRATING;
            }
            return new JumpRopeAnalysisResult(
                    false,
                    false,
                    jumpCount,
                    "请保持人体入镜，至少能看到肩、髋"
            );
        }

        smoothSignal(jumpSignal);

        // In preview the baseline keeps adapting at the calibration rate, and calibrationFrames
        // stays 0, so counting would calibrate afresh.
        if (!countingEnabled) {
            calibrationFrames = 0;
            phase = Phase.CALIBRATING;
            adjustBaseline(CALIBRATION_BLEND);
            // The ready streak is capped at 30, so it cannot overflow however long the preview
            // runs.
            readyFrameCount = Math.min(30, readyFrameCount + 1);
            boolean ready = readyFrameCount >= READY_FRAME_COUNT;
            return new JumpRopeAnalysisResult(
                    true,
                    ready,
                    jumpCount,
                    ready ? "检测通过，即将开始" : "姿态识别中，保持全身在框内"
            );
        }

        // The first frames after startTracking only calibrate, and they report ready so the caller
        // keeps counting enabled.
        if (calibrationFrames < CALIBRATION_FRAME_COUNT) {
            calibrationFrames++;
            phase = Phase.CALIBRATING;
            adjustBaseline(CALIBRATION_BLEND);
            return new JumpRopeAnalysisResult(true, true, jumpCount, "基线校准中，保持自然站立");
        }

        updatePhase(timestampMs);
        return new JumpRopeAnalysisResult(true, true, jumpCount, getHint());
    }

    /**
     * Restores every field to its initial value, including the baseline and the count.
     */
    public void reset() {
        readyFrameCount = 0;
        calibrationFrames = 0;
        jumpCount = 0;
        smoothedCenterY = -1f;
        smoothedGroundLevel = -1f;
        previousGroundLevel = -1f;
        groundLevel = -1f;
        smoothedPeak = -1f;
        baselinePeak = -1f;
        smoothedBodyScale = -1f;
        bodyScale = 0.22f;
        lastVerticalDelta = 0.12f;
        hasHeightSignal = false;
        currentHasHeightSignal = false;
        phase = Phase.CALIBRATING;
        airborneStartMs = 0L;
        lastJumpMs = 0L;
        peakRise = 0f;
        peakSideRise = 0f;
        baselineHeight = 0f;
        referenceHeight = 0f;
        maxDeviation = 0f;
        maxWidthChange = 0f;
        peakHasSignal = false;
        countedThisJump = false;
    }

    public void startTracking() {
        // An existing baseline from preview makes calibration unnecessary, so its frame counter is
        // set to the limit. The count restarts at 0 either way.
        calibrationFrames = hasBaseline() ? CALIBRATION_FRAME_COUNT : 0;
        jumpCount = 0;
        phase = Phase.GROUND;
        airborneStartMs = 0L;
        lastJumpMs = 0L;
        peakRise = 0f;
        peakSideRise = 0f;
        baselineHeight = smoothedCenterY >= 0f ? smoothedCenterY : 0f;
        referenceHeight = smoothedBodyScale > 0f ? smoothedBodyScale : bodyScale;
        maxDeviation = 0f;
        maxWidthChange = 0f;
        peakHasSignal = false;
        countedThisJump = false;
    }

    public int getJumpCount() {
        return jumpCount;
    }

    /**
     * Scores each person whose upper body is visible and who yields a signal, weighting score
     * 0.45, body size 0.42 and closeness to the frame's horizontal middle 0.13. Returns null when
     * none qualify.
     */
    @Nullable
    public final PosePerson selectPerson(@NonNull List<PosePerson> people) {
        PosePerson target = null;
        float bestScore = -1f;
        for (PosePerson person : people) {
            if (person == null || !person.isUpperBodyVisible(MIN_KEYPOINT_CONFIDENCE)) {
                continue;
            }
            JumpSignal signal = extractJumpSignal(person);
            if (signal == null) {
                continue;
            }
            // The center bias is 1 at x=0.5 and falls to 0 at about 0.59 off-center. For example,
            // score 0.9, size 0.6 and centerX 0.2 give 0.405+0.252+0.13*0.49 ≈ 0.72.
            float centerBias = 1f - Math.min(1f, Math.abs(person.getCenterX() - 0.5f) * 1.7f);
            float candidateScore = person.score * 0.45f + signal.bodySize * 0.42f + centerBias * 0.13f;
            // The strict comparison means that on equal scores the earlier person in the list
            // wins.
            if (candidateScore > bestScore) {
                bestScore = candidateScore;
                target = person;
            }
        }
        return target;
    }

    /**
     * Builds the jump signal from keypoints 5, 6, 11 and 12, plus 13 to 16 when all four are
     * visible. Returns null when the pose is missing, inverted, too small or too large.
     */
    @Nullable
    public final JumpSignal extractJumpSignal(@NonNull PosePerson person) {
        PoseKeypoint leftShoulder = person.getKeypoint(5);
        PoseKeypoint rightShoulder = person.getKeypoint(6);
        PoseKeypoint leftHip = person.getKeypoint(11);
        PoseKeypoint rightHip = person.getKeypoint(12);
        PoseKeypoint leftKnee = person.getKeypoint(13);
        PoseKeypoint rightKnee = person.getKeypoint(14);
        PoseKeypoint leftAnkle = person.getKeypoint(15);
        PoseKeypoint rightAnkle = person.getKeypoint(16);

        if (!isVisible(leftShoulder) || !isVisible(rightShoulder)
                || !isVisible(leftHip) || !isVisible(rightHip)) {
            return null;
        }

        float shoulderY = midpointY(leftShoulder, rightShoulder);
        float hipY = midpointY(leftHip, rightHip);
        float torsoHeight = hipY - shoulderY;
        boolean hasLegVisibility = isVisible(leftKnee) && isVisible(rightKnee)
                && isVisible(leftAnkle) && isVisible(rightAnkle);
        float bodySize;
        boolean upright;
        // This value averages the y coordinates, not the confidences, of whichever of keypoints
        // 15, 16 and 23 to 26 are visible. When none are, it is NaN and hasPeakShape is false.
        float keypointScore = averageVisibleScore(
                leftAnkle,
                rightAnkle,
                person.getKeypoint(23),
                person.getKeypoint(24),
                person.getKeypoint(25),
                person.getKeypoint(26)
        );
        boolean hasPeakShape = !Float.isNaN(keypointScore);
        // With legs visible, size is the shoulder-to-ankle span and the points must be ordered top
        // to bottom. Without them, size is estimated from the torso, e.g. a torso of 0.2 gives
        // 0.43.
        if (hasLegVisibility) {
            float kneeY = midpointY(leftKnee, rightKnee);
            float ankleY = midpointY(leftAnkle, rightAnkle);
            bodySize = Math.max(0.08f, Math.abs(ankleY - shoulderY));
            upright = ankleY > kneeY && kneeY > hipY && hipY > shoulderY;
        } else {
            bodySize = Math.max(0.12f, Math.abs(torsoHeight) * 2.15f);
            upright = hipY > shoulderY;
        }

        // Size must lie within 0.12 to 0.92 of the frame height, which rejects a person far away
        // or too close.
        boolean sizeValid = bodySize >= 0.12f && bodySize <= 0.92f;
        if (!upright || !sizeValid) {
            return null;
        }
        // A torso shorter than 0.05 is refused; torsoHeight is also later used as
        // lastVerticalDelta in referenceScale.
        if (torsoHeight < 0.05f) {
            return null;
        }

        // This horizontal center, weighted toward the hips, is stored in the signal's centerY
        // field.
        float bodyCenterX = midpointX(leftShoulder, rightShoulder) * 0.32f
                + midpointX(leftHip, rightHip) * 0.68f;
        // The tracked point lies 68% of the way from shoulders to hips, e.g. shoulders at 0.3 and
        // hips at 0.5 give 0.436.
        float groundY = hipY * 0.68f + shoulderY * 0.32f;
        return new JumpSignal(
                bodyCenterX,
                groundY,
                keypointScore,
                hasPeakShape,
                torsoHeight,
                bodySize
        );
    }

    /**
     * Tracks, while a jump is open, the largest drift of smoothedCenterY from its snapshot and the
     * largest relative change in body scale.
     */
    public final void updateDeviations() {
        if (smoothedCenterY >= 0f) {
            maxDeviation = Math.max(maxDeviation, Math.abs(smoothedCenterY - baselineHeight));
        }
        if (referenceHeight > 0f && smoothedBodyScale > 0f) {
            maxWidthChange = Math.max(
                    maxWidthChange,
                    Math.abs(smoothedBodyScale - referenceHeight) / referenceHeight
            );
        }
    }

    /**
     * Drift limit for a stable landing, equal to 0.34·scale but kept between 0.035 and 0.075. For
     * a scale of 0.2 it is 0.068.
     */
    public final float deviationLimit() {
        return clamp(MIN_SCALE_LIMIT, MAX_SCALE_LIMIT, referenceScale() * 0.34f);
    }

    public final float riseThreshold() {
        return Math.max(MIN_RISE_THRESHOLD, referenceScale() * RISE_RATIO);
    }

    public final float countRiseThreshold() {
        return Math.max(MIN_COUNT_RISE, referenceScale() * COUNT_RISE_RATIO);
    }

    public final float countSideThreshold() {
        return Math.max(MIN_SIDE_THRESHOLD, referenceScale() * COUNT_SIDE_RATIO);
    }

    public final float peakSideThreshold() {
        return Math.max(MIN_PEAK_SIDE, referenceScale() * SIDE_RATIO);
    }

    /**
     * This threshold has no floor: for a scale of 0.2 the upward step needed in one frame is only
     * 0.0036.
     */
    public final float widthChangeThreshold() {
        return referenceScale() * MIN_WIDTH_RISE;
    }

    public final float landingTolerance() {
        return Math.max(MIN_LANDING_TOLERANCE, referenceScale() * LANDING_DEVIATION);
    }

    /**
     * The larger of torso height and 18% of body scale, with a floor of 0.08. A torso of 0.2 and
     * scale of 0.6 give 0.2, so the rise threshold is 0.036, the count rise 0.046, the side count
     * 0.013, the peak side 0.024 and the landing tolerance 0.014.
     */
    public final float referenceScale() {
        return Math.max(0.08f, Math.max(lastVerticalDelta, bodyScale * 0.18f));
    }

    public final float clamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The ground level is set by the first adjustBaseline after a signal, since it starts at −1.
     */
    public final boolean hasBaseline() {
        return groundLevel >= 0f;
    }

    /**
     * A rise above groundLevel shows up as a smaller smoothed y, so the deltas below are baseline
     * minus current.
     */
    public final void updatePhase(long timestampMs) {
        if (!hasBaseline()) {
            adjustBaseline(CALIBRATION_BLEND);
            return;
        }

        float risingDelta = Math.max(0f, groundLevel - smoothedGroundLevel);
        float sideRise = 0f;
        if (currentHasHeightSignal && baselinePeak >= 0f && smoothedPeak >= 0f) {
            sideRise = Math.max(0f, baselinePeak - smoothedPeak);
        }
        // A positive value means the body moved up in this frame alone, which is needed together
        // with a total rise to open a jump.
        float descendDelta = previousGroundLevel - smoothedGroundLevel;
        long airborneElapsedMs = airborneStartMs > 0 ? timestampMs - airborneStartMs : 0L;

        // From rest, a jump opens only when the total rise reaches peakSideThreshold and the
        // single-frame step reaches widthChangeThreshold. The snapshot taken then becomes the
        // reference for drift checks.
        if ((phase == Phase.GROUND || phase == Phase.CALIBRATING)) {
            settleBaseline();
            if (risingDelta >= peakSideThreshold() && descendDelta >= widthChangeThreshold()) {
                phase = Phase.RISING;
                airborneStartMs = timestampMs;
                peakRise = risingDelta;
                peakSideRise = sideRise;
                baselineHeight = smoothedCenterY >= 0f ? smoothedCenterY : 0f;
                referenceHeight = Math.max(0.01f, smoothedBodyScale > 0f ? smoothedBodyScale : bodyScale);
                maxDeviation = 0f;
                maxWidthChange = 0f;
                peakHasSignal = currentHasHeightSignal;
                countedThisJump = false;
            } else {
                phase = Phase.GROUND;
            }
            return;
        }

        // While a jump is open, the peaks only grow, so a brief dip in the middle of a jump does
        // not lower them.
        peakRise = Math.max(peakRise, risingDelta);
        peakSideRise = Math.max(peakSideRise, sideRise);
        peakHasSignal = peakHasSignal || currentHasHeightSignal;
        updateDeviations();
        // A jump still open after 760 ms is dropped uncounted, and the baseline settles as if
        // standing.
        if (airborneElapsedMs > MAX_AIRBORNE_MS) {
            phase = Phase.GROUND;
            airborneStartMs = 0L;
            peakRise = 0f;
            peakSideRise = 0f;
            maxDeviation = 0f;
            maxWidthChange = 0f;
            peakHasSignal = false;
            countedThisJump = false;
            settleBaseline();
            return;
        }

        // AIRBORNE changes only the hint; landing and counting are checked from RISING as well.
        if (phase == Phase.RISING && (peakRise >= riseThreshold() || peakSideRise >= countSideThreshold())) {
            phase = Phase.AIRBORNE;
        }

        // Landing is declared once the rise is back within the tolerance. For example, a jump
        // opened at 1000 ms and landing at 1300 ms with a peak of 0.05 counts when the scale is
        // 0.2, the landing is stable and the last count was at or before 1080 ms.
        if (risingDelta <= landingTolerance()) {
            boolean enoughAirborne = airborneElapsedMs >= MIN_AIRBORNE_MS;
            boolean enoughInterval = timestampMs - lastJumpMs >= MIN_JUMP_INTERVAL_MS;
            boolean deviationStable = isStableLanding();
            // Two routes to a count: a large rise that lands within 500 ms of opening, or a rise
            // above peakSideThreshold together with a foot-point rise of at least
            // countSideThreshold.
            boolean countCandidate = peakRise >= countRiseThreshold() && airborneElapsedMs <= PEAK_WINDOW_MS;
            boolean sideSignalOk = peakRise >= peakSideThreshold() && peakSideRise >= countSideThreshold();
            if (!countedThisJump && enoughAirborne && enoughInterval && deviationStable
                    && (sideSignalOk || countCandidate)) {
                jumpCount++;
                lastJumpMs = timestampMs;
                countedThisJump = true;
            }
            // Setting LANDING here makes settleBaseline blend at the slow rate before the state
            // returns to GROUND.
            phase = Phase.LANDING;
            settleBaseline();
            phase = Phase.GROUND;
            airborneStartMs = 0L;
            peakRise = 0f;
            peakSideRise = 0f;
            maxDeviation = 0f;
            maxWidthChange = 0f;
            peakHasSignal = false;
            countedThisJump = false;
        }
    }

    /**
     * A landing is stable if the center drift stayed within deviationLimit, the body scale changed
     * by no more than 20%, and either foot points were seen or the rise was large enough.
     */
    public final boolean isStableLanding() {
        if (maxDeviation > deviationLimit()) {
            return false;
        }
        if (maxWidthChange > MAX_WIDTH_CHANGE) {
            return false;
        }
        return peakHasSignal || peakRise >= countRiseThreshold();
    }

    /**
     * Averages the y of the visible keypoints and returns NaN when none are visible, so callers
     * must test with isNaN.
     */
    public final float averageVisibleScore(@Nullable PoseKeypoint... keypoints) {
        float sum = 0f;
        int count = 0;
        if (keypoints != null) {
            for (PoseKeypoint keypoint : keypoints) {
                if (isVisible(keypoint)) {
                    sum += keypoint.y;
                    count++;
                }
            }
        }
        return count <= 0 ? Float.NaN : sum / count;
    }

    public final boolean isVisible(@Nullable PoseKeypoint keypoint) {
        return keypoint != null && keypoint.isConfident(MIN_KEYPOINT_CONFIDENCE);
    }

    public final float midpointY(@NonNull PoseKeypoint first, @NonNull PoseKeypoint second) {
        return (first.y + second.y) * 0.5f;
    }

    public final float midpointX(@NonNull PoseKeypoint first, @NonNull PoseKeypoint second) {
        return (first.x + second.x) * 0.5f;
    }

    /**
     * Linear blend: alpha=0.55, current 0.44 and target 0.40 give 0.418.
     */
    public final float blend(float current, float target, float alpha) {
        return current * (1f - alpha) + target * alpha;
    }

    /**
     * Smooths each part of the signal, seeding every average from its first sample.
     * previousGroundLevel keeps the value from before this frame's blend, for the per-frame step
     * in updatePhase.
     */
    public final void smoothSignal(@NonNull JumpSignal signal) {
        smoothedCenterY = smoothedCenterY < 0f
                ? signal.centerY
                : blend(smoothedCenterY, signal.centerY, SMOOTHING_FACTOR);

        if (smoothedGroundLevel < 0f) {
            smoothedGroundLevel = signal.groundY;
            previousGroundLevel = smoothedGroundLevel;
            groundLevel = smoothedGroundLevel;
        } else {
            previousGroundLevel = smoothedGroundLevel;
            smoothedGroundLevel = blend(smoothedGroundLevel, signal.groundY, SMOOTHING_FACTOR);
        }

        // The foot-point average is smoothed only on frames where such points are visible.
        // hasHeightSignal stays true once set, until reset.
        if (signal.hasPeakShape) {
            hasHeightSignal = true;
            if (smoothedPeak < 0f) {
                smoothedPeak = signal.keypointScore;
                baselinePeak = smoothedPeak;
            } else {
                smoothedPeak = blend(smoothedPeak, signal.keypointScore, SMOOTHING_FACTOR);
            }
        }
        currentHasHeightSignal = signal.hasPeakShape;

        smoothedBodyScale = smoothedBodyScale < 0f
                ? signal.bodySize
                : blend(smoothedBodyScale, signal.bodySize, SMOOTHING_FACTOR);

        // After the first frame bodyScale equals the smoothed size, which is at least 0.12 because
        // every signal size is.
        lastVerticalDelta = signal.deltaY;
        bodyScale = smoothedBodyScale > 0f ? smoothedBodyScale : signal.bodySize;
    }

    public final void adjustBaseline(float alpha) {
        // An unset ground level is copied directly. An existing one is blended only when the
        // current level is not more than landingTolerance above it, e.g. with ground 0.44 and
        // tolerance 0.014 only levels of 0.426 or more count, so a jump does not drag the baseline
        // up.
        if (!hasBaseline()) {
            groundLevel = smoothedGroundLevel;
        } else if (smoothedGroundLevel >= groundLevel - landingTolerance()) {
            groundLevel = blend(groundLevel, smoothedGroundLevel, alpha);
        }

        if (hasHeightSignal && smoothedPeak >= 0f) {
            if (baselinePeak < 0f) {
                baselinePeak = smoothedPeak;
            } else {
                baselinePeak = blend(baselinePeak, smoothedPeak, alpha);
            }
        }
    }

    /**
     * Has no effect while RISING, AIRBORNE or CALIBRATING, so the baseline stays fixed during a
     * jump.
     */
    public final void settleBaseline() {
        if (phase == Phase.GROUND || phase == Phase.LANDING) {
            adjustBaseline(GROUND_BLEND);
        }
    }

    @NonNull
    public final String getHint() {
        // Any jump phase gives the jump-detected prompt; GROUND and CALIBRATING give the counting
        // prompt.
        switch (phase) {
            case RISING:
            case AIRBORNE:
            case LANDING:
                return "检测到跳跃动作";
            default:
                return "跳绳计数中，保持节奏";
        }
    }

    /**
     * One frame's raw measurements from extractJumpSignal. deltaY holds torso height and
     * keypointScore holds the foot-point y average.
     */
    public static final class JumpSignal {
        public final float centerY;
        public final float groundY;
        public final float keypointScore;
        public final boolean hasPeakShape;
        public final float deltaY;
        public final float bodySize;

        public JumpSignal(
                float centerY,
                float groundY,
                float keypointScore,
                boolean hasPeakShape,
                float deltaY,
                float bodySize
        ) {
            this.centerY = centerY;
            this.groundY = groundY;
            this.keypointScore = keypointScore;
            this.hasPeakShape = hasPeakShape;
            this.deltaY = deltaY;
            this.bodySize = bodySize;
        }
    }
}
