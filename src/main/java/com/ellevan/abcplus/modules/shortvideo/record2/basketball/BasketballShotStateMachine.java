/*
 * Counts basketball shot attempts and makes from a rim box and an optional ball detection supplied
 * once per frame, keeping all shot progress in mutable fields. Each processDetection call stores
 * the rim center and size, then handles a missing ball, rejects an implausible detection, tries to
 * credit a just-missed shot, honors a cooldown, or passes the ball position through
 * updateTrajectory; afterwards the above-rim and shooting timeouts run and frameIndex advances.
 * Most geometry is measured in rim-size units from the rim center, with smaller y treated as above
 * the rim. A shot moves from UNDETECTED through ABOVE_RIM to SHOOTING, and finishShot, resetShot,
 * resetWithCooldown and the shooting timeout each clear the per-shot fields. Frames must arrive in
 * order, because frame counts and timestamps are compared across calls.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Frame-by-frame state machine that counts basketball shot attempts and makes
 * from the rim box and the detected ball position.
 */
final class BasketballShotStateMachine {

    public static final String TAG = "BasketballShotSM";
    /**
     * checkShootingTimeout ignores a shot until this many milliseconds have passed since
     * startShooting.
     */
    public static final long MIN_SHOT_MS = 650L;
    /**
     * isBallNearStart can hold a shot open only while less than this many milliseconds have passed
     * since the shot started.
     */
    public static final long SHOT_WINDOW_MS = 3_200L;
    /**
     * Used as a frame threshold by checkAboveRimTimeout, isAboveRimMissed and isLateRimPass.
     */
    public static final int MIN_PENDING_FRAMES = 3;
    /**
     * A ball left in ABOVE_RIM for this many frames without starting a shot is cancelled by
     * checkAboveRimTimeout.
     */
    public static final int ABOVE_RIM_TIMEOUT_FRAMES = 10;
    /**
     * Number of frames after a timeout miss during which tryRecoverMiss may still convert that
     * miss into a make.
     */
    public static final int FOLLOWUP_FRAMES = 12;
    public static final int RECOVERY_MIN_FRAMES = 3;
    /**
     * isAboveRimMissed and isLateRimPass return false once the last make is more than this many
     * milliseconds old.
     */
    public static final long MAX_SHOT_MS = 5_200L;
    /**
     * When positions are unset, isTimeoutFalseStart treats shots shorter than this as false
     * starts.
     */
    public static final long ENTRY_WINDOW_MS = 1_800L;
    /**
     * Window after a make (or, in isReturnAfterMade, after any ended attempt) in which a ball near
     * the rim is treated as the same ball rather than a new shot.
     */
    public static final long RECENT_MADE_MS = 1_800L;
    public static final int MIN_SHOT_FRAMES = 3;
    /**
     * Frames an outcomePending shot may stay open in updateOutcome or resolvePendingOutcome before
     * a default decision is forced.
     */
    public static final int MIN_SIDE_FRAMES = 5;

    public static final float NEAR_RIM_RATIO = 1.55f;
    public static final float FAR_RIM_RATIO = 2.05f;
    public static final float SIDE_RIM_RATIO = 1.55f;
    // Positions are normalized; any value above 1.5 marks an unset position.
    public static final float UNSET_POSITION = 2000f;

    /**
     * Lower bound for the rim size computed each frame and for every size divisor built from
     * ballScale, and the initial ballScale.
     */
    public static final float MIN_BALL_SIZE = 0.025f;
    /**
     * Divisor floor that keeps the rim-unit normalizations from dividing by zero.
     */
    public static final float EPSILON = 1e-6f;

    /**
     * Immutable per-frame result handed back to callers; snapshot builds a new one on every call.
     */
    public static final class State {
        public final int attemptCount;
        public final int madeCount;
        @NonNull
        public final String status;

        public State(int attemptCount, int madeCount, @NonNull String status) {
            this.attemptCount = attemptCount;
            this.madeCount = madeCount;
            this.status = status;
        }
    }

    /**
     * UNDETECTED is idle, ABOVE_RIM means the ball was seen above the rim but no shot has started,
     * SHOOTING means a shot is being tracked toward an outcome.
     */
    public enum ShotState {
        SHOOTING,
        ABOVE_RIM,
        UNDETECTED
    }

    public int attemptCount;
    public int madeCount;
    /**
     * Incremented exactly once at the end of every processDetection path; all frame windows
     * (cooldown, recovery, launch, pending outcome) are measured against it.
     */
    public int frameIndex;
    public int shotStartFrame;
    /**
     * Frame at which the ball first entered ABOVE_RIM; frameIndex minus this gives the
     * pendingFrames used by the above-rim checks.
     */
    public int aboveRimFrame;
    public long shotStartMs;

    public ShotState shotState = ShotState.UNDETECTED;

    /**
     * Ball position when the shot started; UNSET_POSITION whenever no shot is active.
     */
    public float shotStartX;
    public float shotStartY;
    /**
     * Ball position from the previous SHOOTING frame, written only at the end of updateTrajectory;
     * many checks treat a value above 1.5 as having no previous point and bail out.
     */
    public float lastX;
    public float lastY;
    public float ballSize;

    /**
     * Last frame-to-frame vertical move of the ball that exceeded 0.08 rim sizes, kept so small
     * jitter does not erase the last real direction.
     */
    public float prevDy;
    /**
     * Largest distance and largest downward offset from the shot start, in raw normalized
     * coordinates rather than rim units, so checks compare them with multiples of rimSize or
     * ballScale.
     */
    public float maxTravel;
    public float maxDrop;

    /**
     * Motion flags raised by updateBounceState during a shot and cleared when the shot ends.
     */
    public boolean movedDown;
    public boolean peaked;
    public boolean bounced;
    public boolean deepDrop;
    public boolean rebounded;
    public boolean closeRebound;
    public int postPeakFrames;
    public int trackedFrames;

    /**
     * Set when the ball has been inside the straight-shot zone (isStraightShot) at some point
     * during the shot; most made rules require it.
     */
    public boolean validTrajectory;
    public boolean sideExited;
    /**
     * Set when a clean entry below the rim defers the decision; while set, updateOutcome or
     * resolvePendingOutcome decide the attempt instead of the crossing logic.
     */
    public boolean outcomePending;
    public int outcomeStartFrame;
    /**
     * Set by updateRimContact when the ball crossed the rim center line just below the rim while
     * outcomePending.
     */
    public boolean rimTouched;

    /**
     * Frame of recordLaunch; -1000 means no launch has been recorded for the pending outcome.
     */
    public int launchFrame;

    /**
     * Last frame of the post-shot cooldown; isInCooldown ignores detections up to and including it
     * while idle.
     */
    public int cooldownUntilFrame;
    /**
     * Rim-relative ball offset in rim units captured by recordLaunch, compared against later
     * offsets by resolveTrajectory and isMissedCandidate.
     */
    public float launchVx;
    public float launchVy;

    /**
     * Run length of off-trajectory frames whose movement stayed within 0.45 rim sizes, counted by
     * updateShotTrack and read by isRisingRimPass.
     */
    public int consecutiveFrames;
    public float prevX;
    public float prevY;

    /**
     * A timeout miss arms recovery and records this frame; tryRecoverMiss may then credit the make
     * within FOLLOWUP_FRAMES if recoveryAllowed was granted.
     */
    public int lastMissFrame;
    public boolean recoveryArmed;
    public boolean recoveryAllowed;

    /**
     * Timestamp of the frame being processed, read by the timeout checks that receive no timestamp
     * argument.
     */
    public long nowMs;
    /**
     * Time of the latest make and of the latest ended attempt; the very negative start value makes
     * nowMs minus it far exceed every window, so nothing counts as recent.
     */
    public long lastMadeMs;
    public long lastEndMs;
    /**
     * Rim center and rim size of the latest frame, copied in processDetection so checks without
     * rim arguments can normalize; ballScale holds the rim size despite its name.
     */
    public float centerX;
    public float centerY;
    public float ballScale;
    /**
     * Set once the ball is judged to have passed through the rim plane on a plausible line; a
     * later crossing below the rim then counts as a make unless a miss sign appears.
     */
    public boolean rimEntered;

    public int pendingFrame;

    public String status = "等待投篮";

    /**
     * Starts with zero counts and every sentinel in place.
     */
    public BasketballShotStateMachine() {
        initState();
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public int getMadeCount() {
        return madeCount;
    }

    // Rounds small values to three decimals and large values to whole numbers.
    @NonNull
    public static String formatValue(float value) {
        if (!(value > 100.0f) && !(value < -100.0f)) {
            return String.valueOf(Math.round(value * 1000.0f) / 1000.0f);
        }
        return String.valueOf(Math.round(value));
    }

    /**
     * Resets counters as well as all shot, recovery, cooldown and timing state, so calling it
     * mid-session discards the running totals.
     */
    public void initState() {
        attemptCount = 0;
        madeCount = 0;
        frameIndex = 0;
        shotStartFrame = 0;
        aboveRimFrame = 0;
        shotStartMs = 0;
        shotState = ShotState.UNDETECTED;
        shotStartX = UNSET_POSITION;
        shotStartY = UNSET_POSITION;
        lastX = UNSET_POSITION;
        lastY = UNSET_POSITION;
        ballSize = 0f;
        prevDy = 0f;
        maxTravel = 0f;
        maxDrop = 0f;
        movedDown = false;
        peaked = false;
        bounced = false;
        deepDrop = false;
        rebounded = false;
        closeRebound = false;
        postPeakFrames = 0;
        trackedFrames = 0;
        validTrajectory = false;
        sideExited = false;
        outcomePending = false;
        // -1000 sentinels place these frames far before frame 0, so comparisons such as frameIndex
        // <= cooldownUntilFrame are false from the first frame.
        outcomeStartFrame = -1000;
        rimTouched = false;
        launchFrame = -1000;
        launchVx = UNSET_POSITION;
        launchVy = UNSET_POSITION;
        consecutiveFrames = 0;
        prevX = UNSET_POSITION;
        prevY = UNSET_POSITION;
        lastMissFrame = -1000;
        recoveryArmed = false;
        recoveryAllowed = false;
        cooldownUntilFrame = -1000;
        nowMs = 0;
        lastMadeMs = -2305843009213693952L;
        lastEndMs = -2305843009213693952L;
        centerX = UNSET_POSITION;
        centerY = UNSET_POSITION;
        ballScale = MIN_BALL_SIZE;
        rimEntered = false;
        pendingFrame = -1000;
        status = "等待投篮";
    }

    @NonNull
    public final State snapshot() {
        // Copies the two counters and status into a new State on each call.
        return new State(attemptCount, madeCount, status);
    }

    @NonNull
    public State processFrame(long timestampMs, @NonNull RectF rimBox, @Nullable BasketballDetection ball) {
        // Passes sizeFallback false, so on this path updateBounceState never increments
        // postPeakFrames or trackedFrames.
        return processDetection(timestampMs, rimBox, ball, /* sizeFallback= */false);
    }

    @NonNull
    public State processDetection(long timestampMs, @NonNull RectF rimBox, @Nullable BasketballDetection ball,
                       boolean sizeFallback) {
        nowMs = timestampMs;
        float rcx = rimBox.centerX();
        float rcy = rimBox.centerY();
        // Rim size is the rim width or 0.65 of its height, whichever is larger, floored at
        // MIN_BALL_SIZE; for a 0.1 by 0.08 box it is max(0.1, 0.052) = 0.1.
        float rimSize = Math.max(MIN_BALL_SIZE, Math.max(rimBox.width(), rimBox.height() * 0.65f));
        centerX = rcx;
        centerY = rcy;
        ballScale = rimSize;

        // With no ball the pending outcome gets a chance to resolve first; only when none is open
        // does the frame fall through to the status update and the timeouts.
        if (ball == null) {
            // Clears a set pendingFrame; it returns false in both branches, so control continues
            // to resolvePendingOutcome.
            if (clearPendingTimeout()) {
                frameIndex++;
                return snapshot();
            }
            if (resolvePendingOutcome()) {
                frameIndex++;
                return snapshot();
            }
            // A shot already in ABOVE_RIM or SHOOTING keeps its state through gaps in detection
            // and can still end through the timeouts below.
            markUndetected();
            checkAboveRimTimeout();
            checkShootingTimeout();
            frameIndex++;
            return snapshot();
        }

        float ccx = ball.centerX();
        float ccy = ball.centerY();
        // Ball size is the longer side of its box, compared against the rim size to reject
        // implausible boxes.
        float ballSizeNow = Math.max(ball.box.width(), ball.box.height());
        // With rimSize 0.1, a ball size outside 0.025..0.42, or a center more than 1.05 below the
        // rim center, is treated as no detection.
        if (!isBallSizeValid(rimSize, ballSizeNow) || isBelowRimZone(rcy, rimSize, ccy)) {
            // Implausible ball size or a detection far below the rim.
            markUndetected();
            checkAboveRimTimeout();
            checkShootingTimeout();
            frameIndex++;
            return snapshot();
        }

        // Recovery runs before the cooldown check; a recovered make then starts its own cooldown
        // through resetWithCooldown.
        if (tryRecoverMiss(rcx, rcy, rimSize, ccx, ccy)) {
            frameIndex++;
            return snapshot();
        }

        // Cooldown only applies while idle, so a shot already being tracked is never paused by it.
        if (isInCooldown()) {
            status = "冷却中";
            frameIndex++;
            return snapshot();
        }

        // A true result means the ball is off the funnel but hovering or drifting beside the rim,
        // so the trajectory step and the above-rim timeout are skipped while the shooting timeout
        // still runs.
        if (updateShotTrack(rcx, rcy, rimSize, ccx, ccy)) {
            checkShootingTimeout();
            frameIndex++;
            return snapshot();
        }

        updateTrajectory(timestampMs, rcx, rcy, rimSize, ccx, ccy, ballSizeNow, sizeFallback);
        checkAboveRimTimeout();
        checkShootingTimeout();
        frameIndex++;
        return snapshot();
    }

    /**
     * Only changes status, and only while idle; an active shot keeps its status through missing
     * frames.
     */
    public final void markUndetected() {
        if (shotState == ShotState.UNDETECTED) {
            status = "未检测到篮球";
        }
    }

    /**
     * After a make at frame 10, cooldownUntilFrame is 13 and frameIndex then becomes 11, so idle
     * frames 11 to 13 are ignored.
     */
    public final boolean isInCooldown() {
        return shotState == ShotState.UNDETECTED && frameIndex <= cooldownUntilFrame;
    }

    /**
     * Clears all per-shot tracking, records the start point and seeds validTrajectory from whether
     * the start already lies in the straight-shot zone.
     */
    public final void startShooting(long timestampMs, float rcx, float rcy, float rimSize,
                               float ccx, float ccy, float ballSizeNow) {
        shotState = ShotState.SHOOTING;
        shotStartFrame = frameIndex;
        shotStartMs = timestampMs;
        aboveRimFrame = 0;
        shotStartX = ccx;
        shotStartY = ccy;
        lastX = ccx;
        lastY = ccy;
        ballSize = ballSizeNow;
        prevDy = 0f;
        maxTravel = 0f;
        maxDrop = 0f;
        movedDown = false;
        peaked = false;
        bounced = false;
        deepDrop = false;
        rebounded = false;
        closeRebound = false;
        postPeakFrames = 0;
        trackedFrames = 0;
        validTrajectory = isStraightShot(rcx, rcy, rimSize, ccx, ccy);
        sideExited = false;
        launchFrame = -1000;
        launchVx = UNSET_POSITION;
        launchVy = UNSET_POSITION;
        consecutiveFrames = 0;
        prevX = UNSET_POSITION;
        prevY = UNSET_POSITION;
        rimEntered = false;
        pendingFrame = -1000;
        status = "投篮中";
        logEvent("startShooting", false, rcx, rcy, rimSize, ccx, ccy, "fromAboveRim");
    }

    public final void updateTrajectory(long timestampMs, float rcx, float rcy, float rimSize,
                                  float ccx, float ccy, float ballSizeNow, boolean sizeFallback) {
        // Above-rim handling runs only while no shot is active; once SHOOTING, ball positions
        // above the rim are handled by the tracking below.
        if (ccy < rcy && shotState != ShotState.SHOOTING) {
            // Shortly after any attempt ends, a ball near the rim is taken as the same ball coming
            // back and returns the machine to idle instead of arming a new shot.
            if (isReturnAfterMade(timestampMs, rcx, rcy, rimSize, ccx, ccy)) {
                shotState = ShotState.UNDETECTED;
                aboveRimFrame = 0;
                status = "等待投篮";
                return;
            }

            // aboveRimFrame is set only on entry, so pendingFrames counts from the first above-rim
            // frame rather than the latest.
            if (shotState != ShotState.ABOVE_RIM) {
                aboveRimFrame = frameIndex;
            }
            shotState = ShotState.ABOVE_RIM;
            status = "篮球在篮筐上方";
            // Start zone reaches up to 10 rim sizes above the rim center and 5.6 rim sizes to
            // either side.
            boolean nearY = ccy > rcy - rimSize * 10f;
            float halfX = rimSize * 5.6f;
            boolean nearX = ccx > rcx - halfX && ccx < rcx + halfX;
            // A ball at least 1.1 rim sizes above starts at once; closer to the rim it must stay
            // above for two frames, e.g. entering at frame 20 it starts at frame 22.
            boolean stableAboveRim = ccy <= rcy - rimSize * 1.1f || frameIndex > aboveRimFrame;
            boolean minFramesSatisfied = ccy <= rcy - rimSize * 1.1f || (frameIndex - aboveRimFrame) >= 2;
            // Near a recent make, a ball close to the rim is not allowed to start a new shot.
            boolean lateRimPass = isLateRimPass(timestampMs, rcx, rcy, rimSize, ccx, ccy);
            if (nearY && nearX && stableAboveRim && minFramesSatisfied && !lateRimPass) {
                // A high start after a timeout miss disarms recovery so the new shot cannot be
                // credited to the old one.
                if (recoveryArmed && ccy <= rcy - rimSize * 1.1f) {
                    recoveryArmed = false;
                }
                startShooting(timestampMs, rcx, rcy, rimSize, ccx, ccy, ballSizeNow);
            }
        }

        // Order matters: motion stats feed maxDrop, bounce state sets peaked and the other flags
        // that rim entry and outcome checks read, and updateOutcome may end the attempt and return
        // early.
        if (shotState == ShotState.SHOOTING) {
            if (isStraightShot(rcx, rcy, rimSize, ccx, ccy)) {
                validTrajectory = true;
            }
            updateMotionStats(ccx, ccy);
            updateBounceState(rcx, rcy, rimSize, ccx, ccy, sizeFallback);
            updateRimEntry(rcx, rcy, rimSize, ccx, ccy);
            if (updateOutcome(rcx, rcy, rimSize, ccx, ccy)) {
                return;
            }
        }

        // Counts as below the rim once the ball center is at least half a rim size under the rim
        // center.
        boolean crossedBelowRim = ccy >= rcy + rimSize * 0.5f;
        // A side crossing is a drop more than 2.2 rim sizes sideways, outside the funnel, without
        // rim entry, during an above-rim or active shot.
        boolean sideCrossed = crossedBelowRim
                && (shotState == ShotState.ABOVE_RIM || shotState == ShotState.SHOOTING)
                && !rimEntered
                && !isOnTrajectory(rcx, rcy, rimSize, ccx, ccy)
                && Math.abs(ccx - rcx) > rimSize * 2.2f;

        // A shot that never got a valid trajectory and jumped far from above to below is discarded
        // before any other crossing rule can count it.
        if (crossedBelowRim && shotState == ShotState.SHOOTING) {
            if (isUnconfirmedFalseShot(rcx, rcy, rimSize, ccx, ccy)) {
                resetShot("unconfirmedFalseShotEnd", "等待投篮");
                return;
            }
        }

        // A side crossing ends only as a putback make; otherwise the shot stays open with
        // sideExited possibly set, and the early return leaves lastX and lastY at the previous
        // frame.
        if (sideCrossed) {
            if (isPutbackCandidate(rcx, rcy, rimSize, ccx, ccy)) {
                finishShot(true, "cleanPutbackMadeDrop");
                return;
            }
            flagSideExit(rcx, rcy, rimSize, ccx, ccy);
            status = (shotState == ShotState.SHOOTING) ? "投篮中" : "篮球在篮筐上方";
            return;
        }

        // The ball dropped below the rim straight from ABOVE_RIM without a shot having started.
        if (crossedBelowRim && shotState == ShotState.ABOVE_RIM) {
            int pendingFrames = frameIndex - aboveRimFrame;
            // Near a recent make this is taken as the ball falling away afterwards and reset to
            // idle without counting an attempt.
            if (isAboveRimMissed(timestampMs, pendingFrames, rcx, rcy, rimSize, ccx, ccy)) {
                shotState = ShotState.UNDETECTED;
                aboveRimFrame = 0;
                status = "等待投篮";
                return;
            }
            // Needs two above-rim frames, a made-shot position and some tracked motion to count
            // directly as a make; otherwise the above-rim state is cancelled and nothing is
            // counted.
            if (pendingFrames >= 2
                    && isLikelyMade(rcx, rcy, rimSize, ccx, ccy) && hasSignificantMotion()) {
                finishShot(true, "aboveRimMadeOnly");
                return;
            }
            cancelAboveRim("aboveRimCrossBelowNoShot");
        } else if (crossedBelowRim && shotState == ShotState.SHOOTING) {
            if (isFalseCrossBelow(rcx, rcy, rimSize, ccx, ccy)) {
                resetShot("falseCrossBelow", "等待投篮");
                return;
            }
            // Miss signs: after rim entry the ball is rebounding or deflecting sideways, or it is
            // inside the putback window.
            boolean likelyMissed = (rimEntered && isRebounding(rcx, rcy, rimSize, ccx, ccy))
                    || (rimEntered && isRimDeflection(rcx, rcy, rimSize, ccx, ccy))
                    || isPutbackWindow(rcx, rcy, rimSize, ccx, ccy);
            // Priority: an open pending outcome waits, a side exit is a miss, rim entry without
            // miss signs is a make, a clean made entry defers to outcomePending, and anything else
            // is decided by isLikelyMade.
            if (outcomePending) {
                status = "投篮中";
            } else if (sideExited) {
                finishShot(false, "sideExitAfterRim");
            } else if (rimEntered && !likelyMissed) {
                finishShot(true, "madeCandidate");
            } else {
                boolean likelyMade = isLikelyMade(rcx, rcy, rimSize, ccx, ccy);
                if (likelyMade && isCleanEntry(rcx, rcy, rimSize, ccx, ccy)) {
                    outcomePending = true;
                    outcomeStartFrame = frameIndex;
                    status = "投篮中";
                } else {
                    finishShot(likelyMade, "shootingCrossBelow");
                }
            }
        } else if (shotState == ShotState.UNDETECTED && ccy >= rcy) {
            status = "等待投篮";
        }

        // Only paths that reach here advance the previous-point fields; every early return leaves
        // lastX, lastY and ballSize at the earlier frame.
        if (shotState == ShotState.SHOOTING) {
            lastX = ccx;
            lastY = ccy;
            ballSize = ballSizeNow;
        }
    }

    /**
     * Returns true when this frame was handled by the pending outcome, telling updateTrajectory to
     * stop. Because resolveTrajectory returns true whenever a launch is recorded, the putback,
     * shot-range and timeout checks below only run before a launch exists. Without a launch, a
     * ball past MIN_SIDE_FRAMES with no other signal counts as made.
     */
    public final boolean updateOutcome(float rcx, float rcy, float rimSize,
                                  float ccx, float ccy) {
        if (!outcomePending) {
            return false;
        }

        updateRimContact(rcx, rcy, rimSize, ccx, ccy);

        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        // After a rim touch, a ball 2.4 rim sizes or more below the rim center ends the attempt as
        // a miss.
        if (rimTouched && dy >= 2.4f) {
            endAttempt(false);
            return true;
        }

        if (resolveTrajectory(rcx, rcy, rimSize, ccx, ccy)) {
            return true;
        }

        if (isPutbackWindow(rcx, rcy, rimSize, ccx, ccy)) {
            endAttempt(false);
            return true;
        }

        if (isPutbackCandidate(rcx, rcy, rimSize, ccx, ccy)) {
            endAttempt(true);
            return true;
        }

        // First frame in the side shot range records the launch offset; later frames are then
        // judged by resolveTrajectory.
        if (isShotRange(rcx, rcy, rimSize, ccx, ccy)) {
            recordLaunch(rcx, rcy, rimSize, ccx, ccy);
            status = "投篮中";
            return true;
        }

        if (frameIndex - outcomeStartFrame >= MIN_SIDE_FRAMES) {
            endAttempt(true);
            return true;
        }
        return false;
    }

    /**
     * Marks a rim touch when the ball crosses the rim center line between two frames while both
     * points sit just below the rim. For example, previous dx -0.5, dy 1.0 and current dx 0.6, dy
     * 1.5 pass every bound and set rimTouched. Skips once touched or when there is no previous
     * point.
     */
    public final void updateRimContact(float rcx, float rcy, float rimSize,
                                  float ccx, float ccy) {
        if (rimTouched || lastX > 1.5f || lastY > 1.5f) {
            return;
        }
        float prevDx = (lastX - rcx) / Math.max(rimSize, EPSILON);
        float dx = (ccx - rcx) / Math.max(rimSize, EPSILON);
        // Local prevDy is the previous rim-relative height in rim units and is unrelated to the
        // prevDy field.
        float prevDy = (lastY - rcy) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        boolean crossedX = prevDx * dx < 0f;
        boolean hitRimBand = prevDy >= 0.45f && prevDy <= 4.8f && dy >= 0.8f && dy <= 6.4f;
        if (crossedX && hitRimBand && Math.abs(prevDx) <= 1.15f && Math.abs(dx) <= 1.45f) {
            rimTouched = true;
        }
    }

    /**
     * Handles an active shot whose ball is off the funnel but near the rim; returns false after
     * rim entry, on the funnel, or outside the three zones, leaving the frame to updateTrajectory.
     */
    public final boolean updateShotTrack(float rcx, float rcy, float rimSize,
                                    float ccx, float ccy) {
        if (shotState != ShotState.SHOOTING || rimEntered) {
            return false;
        }

        if (isOnTrajectory(rcx, rcy, rimSize, ccx, ccy)) {
            return false;
        }

        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        // Hover and downward drift need validTrajectory and at least 1.45 rim sizes sideways; side
        // drift needs over 4 rim sizes sideways and no valid trajectory.
        boolean nearRimHover = validTrajectory && dx >= 1.45f && dy >= -3.2f && dy <= 1.65f;
        boolean downwardDrift = validTrajectory && dx >= 1.45f && dy >= -9.5f && dy <= -5.8f;
        boolean sideDrift = dx > 4.0f && dy >= -3.2f && dy <= 1.2f;
        if (!nearRimHover && !downwardDrift && !sideDrift) {
            return false;
        }

        float frameDx = ccx - prevX;
        float frameDy = ccy - prevY;
        double framePixels = Math.sqrt(frameDx * frameDx + frameDy * frameDy);
        // Movement within 0.45 rim sizes extends the run, otherwise the run restarts at 1; the
        // first frame after a reset compares with UNSET_POSITION and therefore restarts at 1.
        consecutiveFrames = framePixels <= rimSize * 0.45f ? consecutiveFrames + 1 : 1;
        prevX = ccx;
        prevY = ccy;

        status = "投篮中";
        return true;
    }

    /**
     * Stores the current rim-relative offset in rim units, not a frame-to-frame velocity, together
     * with the frame it was taken.
     */
    public final void recordLaunch(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        launchFrame = frameIndex;
        launchVx = (ccx - rcx) / Math.max(rimSize, EPSILON);
        launchVy = (ccy - rcy) / Math.max(rimSize, EPSILON);
    }

    public final boolean clearPendingTimeout() {
        if (pendingFrame <= -1000) {
            return false;
        }
        pendingFrame = -1000;
        return false;
    }

    /**
     * Resolves a deferred outcome on frames with no ball: two frames after a launch it goes to
     * resolveLaunchOutcome, otherwise after MIN_SIDE_FRAMES it decides. A ball that peaked,
     * bounced, had no close rebound and was tracked is a miss; any other history falls back to
     * isSideMadeCandidate.
     */
    public final boolean resolvePendingOutcome() {
        if (!outcomePending) {
            return false;
        }
        if (resolveLaunchOutcome()) {
            return true;
        }
        if (frameIndex - outcomeStartFrame < MIN_SIDE_FRAMES) {
            return false;
        }
        if (!peaked || !bounced || closeRebound || trackedFrames <= 0) {
            endAttempt(isSideMadeCandidate());
        } else {
            endAttempt(false);
        }
        return true;
    }

    /**
     * Ends the attempt two or more frames after the launch, counting it as made exactly when
     * isMissedCandidate returns true.
     */
    public final boolean resolveLaunchOutcome() {
        if (launchFrame <= -1000) {
            return false;
        }
        if (frameIndex - launchFrame < 2) {
            return false;
        }
        endAttempt(isMissedCandidate());
        return true;
    }

    /**
     * Judges a recorded launch by comparing the current rim-relative offset with the launch
     * offset; it returns true on every path once a launch exists, either ending the attempt or
     * holding the shot open. Example: launch (2.0, 1.0) and current (3.0, -0.5) are on the same
     * side, more than 0.25 farther out and 0.8 higher, so the first rule ends it as a miss.
     */
    public final boolean resolveTrajectory(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (launchFrame <= -1000) {
            return false;
        }
        float dx = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        // These two flags compare signs: the ball is on the same side of the rim as at launch, or
        // on the opposite side.
        boolean movingRight = dx * launchVx > 0f;
        boolean movingLeft = dx * launchVx < 0f;
        boolean laterallySeparated = Math.abs(dx) > Math.abs(launchVx) + 0.25f;
        boolean startedAboveAndDropped = dy < launchVy - 0.8f;
        boolean launchedBelow = dy <= 1.25f && dy < launchVy - 0.35f;
        boolean steepReboundDrop = launchVy >= 6.6f && dy >= Math.max(5.4f, launchVy - 0.35f)
                && Math.abs(launchVx) <= 2.75f && Math.abs(dx) <= 3.6f;
        boolean highEscapeDrop = trackedFrames > 0 && launchVy >= 3.2f
                && dy <= -5.0f && Math.abs(launchVx) <= 3.25f;
        boolean oppositeEscapeDrop = Math.abs(dx) >= 6.0f && dy >= 5.0f
                && launchVy >= 4.4f && Math.abs(launchVx) <= 3.1f;
        boolean nearVerticalMissedDrop = launchVy >= 6.4f && dy >= launchVy - 0.85f
                && Math.abs(launchVx) <= 2.75f && Math.abs(dx) <= 2.45f;

        if (movingRight && laterallySeparated && startedAboveAndDropped
                && Math.abs(dx) >= Math.abs(launchVx) + 0.7f && dy <= 6.2f
                && dy <= launchVy - 1.2f) {
            endAttempt(false);
            return true;
        }

        // Steep or wide drops from a high launch offset count as makes before the later miss rules
        // are tried.
        if (steepReboundDrop || highEscapeDrop || oppositeEscapeDrop || nearVerticalMissedDrop) {
            endAttempt(true);
            return true;
        }

        // Same-side ball far out with a mid-height launch and still low enough is held open for
        // another frame.
        if (movingRight && laterallySeparated && Math.abs(dx) >= 3.6f
                && launchVy >= 3.4f && launchVy <= 5.4f && dy >= launchVy - 0.45f) {
            status = "投篮中";
            return true;
        }

        if (movingRight && laterallySeparated
                && ((startedAboveAndDropped && dy <= 5.4f)
                || launchedBelow
                || (Math.abs(dx) >= 3.6f && dy <= 5.2f))) {
            endAttempt(false);
            return true;
        }

        if (dy >= launchVy + 0.55f && dy >= 2.2f && Math.abs(dx) <= Math.max(Math.abs(launchVx) + 1.0f, 2.75f)) {
            endAttempt(true);
            return true;
        }
        if (movingLeft && dy >= 2.6f && Math.abs(dx) <= 3.8f) {
            endAttempt(true);
            return true;
        }
        if (Math.abs(dx) <= 1.45f && dy >= 3.0f) {
            endAttempt(true);
            return true;
        }
        // Four frames after the launch without a matching rule, isMissedCandidate decides; before
        // that the shot stays open.
        if (frameIndex - launchFrame >= 4) {
            endAttempt(isMissedCandidate());
            return true;
        }
        status = "投篮中";
        return true;
    }

    /**
     * False when the trajectory was never valid, the ball peaked or it left sideways; otherwise
     * true for launch offsets between 3.35 and 5.2 rim sizes below with at most 1.9 sideways, or
     * between 4.4 and 9.4 below with at most 3.1 sideways.
     */
    public final boolean isMissedCandidate() {
        if (!validTrajectory || peaked || sideExited) {
            return false;
        }
        float absVx = Math.abs(launchVx);
        return (launchVy >= 3.35f && launchVy <= 5.2f && absVx <= 1.9f)
                || (launchVy >= 4.4f && launchVy <= 9.4f && absVx <= 3.1f);
    }

    /**
     * Made only for a clean pending shot without rim touch, peak or side exit whose last point
     * lies within 1.2 rim sizes sideways and 0.8 to 5.2 below the rim center of the latest frame.
     */
    public final boolean isSideMadeCandidate() {
        if (!outcomePending || rimTouched || !validTrajectory || peaked
                || sideExited || lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float dx = Math.abs(lastX - centerX) / size;
        float dy = (lastY - centerY) / size;
        return dx <= 1.2f && dy >= 0.8f && dy <= 5.2f;
    }

    /**
     * Sets sideExited for a valid active shot whose ball is at least 3.2 rim sizes sideways and
     * between 1.2 and 12 rim sizes below; once set, most made rules refuse.
     */
    public final void flagSideExit(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (shotState != ShotState.SHOOTING || !validTrajectory) {
            return;
        }
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        if (dx >= 3.2f && dy >= 1.2f && dy <= 12f) {
            sideExited = true;
        }
    }

    /**
     * Ten frames after entering ABOVE_RIM without a shot, the state returns to idle; both branches
     * leave the counters unchanged.
     */
    public final void checkAboveRimTimeout() {
        if (shotState != ShotState.ABOVE_RIM) {
            return;
        }
        int pendingFrames = frameIndex - aboveRimFrame;
        if (pendingFrames < ABOVE_RIM_TIMEOUT_FRAMES) {
            return;
        }
        if (nowMs - lastMadeMs <= RECENT_MADE_MS) {
            logEvent("aboveRimTimeoutCancel", false, centerX, centerY, ballScale, lastX, lastY, "recentMadeGuard");
            shotState = ShotState.UNDETECTED;
            aboveRimFrame = 0;
            status = "等待投篮";
            return;
        }
        if (pendingFrames >= MIN_PENDING_FRAMES) {
            cancelAboveRim("aboveRimTimeoutNoShot");
        } else {
            logEvent("aboveRimTimeoutCancel", false, centerX, centerY, ballScale, lastX, lastY,
                    "pendingFrames=" + pendingFrames);
            cancelAboveRim("aboveRimTimeoutShort");
        }
    }

    /**
     * Ends an active shot by time once MIN_SHOT_MS has passed, unless the ball still sits near the
     * rim within SHOT_WINDOW_MS. A shot that looks like a false start is discarded; otherwise an
     * attempt is counted and made is the OR of several make heuristics, evaluated before any field
     * is cleared because they read lastX, peaked and the other shot flags.
     */
    public final void checkShootingTimeout() {
        if (shotState != ShotState.SHOOTING) {
            return;
        }
        long elapsed = nowMs - shotStartMs;
        if (elapsed < MIN_SHOT_MS) {
            return;
        }
        if (isBallNearStart()) {
            return;
        }

        if (isTimeoutFalseStart(elapsed)) {
            resetShot("timeoutFalseStart", "等待投篮");
            return;
        }

        boolean made = (rimEntered && !sideExited)
                || isSideMadeCandidate()
                || isDropThrough()
                || isRisingRimPass()
                || isBackboardReturn()
                || isNearRimMade()
                || isCleanMadeCandidate();
        logEvent("shootingTimeout", made, centerX, centerY, ballScale, lastX, lastY,
                "elapsedMs=" + elapsed);

        attemptCount++;
        lastEndMs = nowMs;
        if (made) {
            madeCount++;
            lastMadeMs = nowMs;
            status = "命中";
            recoveryArmed = false;
            recoveryAllowed = false;
            cooldownUntilFrame = frameIndex + 3;
        } else {
            status = "未命中";
            lastMissFrame = frameIndex;
            recoveryArmed = true;
            recoveryAllowed = validTrajectory && !peaked && !sideExited
                    && isContestedShot() && isRimContactCandidate();
        }
        // validTrajectory is left as is here, which isSwishCandidate reads when tryRecoverMiss
        // later checks this miss.
        shotState = ShotState.UNDETECTED;
        shotStartX = UNSET_POSITION;
        shotStartY = UNSET_POSITION;
        lastX = UNSET_POSITION;
        lastY = UNSET_POSITION;
        ballSize = 0f;
        prevDy = 0f;
        maxTravel = 0f;
        maxDrop = 0f;
        movedDown = false;
        peaked = false;
        bounced = false;
        deepDrop = false;
        rebounded = false;
        closeRebound = false;
        postPeakFrames = 0;
        trackedFrames = 0;
        sideExited = false;
        outcomePending = false;
        outcomeStartFrame = -1000;
        rimTouched = false;
        launchFrame = -1000;
        launchVx = UNSET_POSITION;
        launchVy = UNSET_POSITION;
        aboveRimFrame = 0;
        rimEntered = false;
    }

    /**
     * Despite its name it compares the last ball point with the rim center: true while within
     * SHOT_WINDOW_MS the ball is no more than 0.25 rim sizes below (or anywhere above) and within
     * 4.0, or 4.4 with a valid trajectory, rim sizes sideways.
     */
    public final boolean isBallNearStart() {
        long elapsed = nowMs - shotStartMs;
        if (elapsed >= SHOT_WINDOW_MS || sideExited || lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float dx = Math.abs(lastX - centerX) / Math.max(size, EPSILON);
        float dy = (lastY - centerY) / Math.max(size, EPSILON);
        float maxDx = validTrajectory ? 4.4f : 4.0f;
        return dy <= 0.25f && dx <= maxDx;
    }

    /**
     * Takes back one make without changing attemptCount, clears lastMadeMs so recent-make guards
     * stop applying, and puts the next idle frame into cooldown; does nothing when no make is
     * counted.
     */
    public void revokeMadeShot(@NonNull String reason) {
        if (madeCount <= 0) {
            return;
        }
        logEvent("revokeMade", false, centerX, centerY, ballScale, lastX, lastY, reason);
        madeCount--;
        lastMadeMs = -2305843009213693952L;
        cooldownUntilFrame = frameIndex;
        status = "未命中";
    }

    public final void endAttempt(boolean made) {
        finishShot(made, "finishAttempt");
    }

    /**
     * Clears all shot state and starts a three-frame cooldown but leaves counts and status alone,
     * so tryRecoverMiss sets those before calling it.
     */
    public final void resetWithCooldown() {
        shotState = ShotState.UNDETECTED;
        shotStartX = UNSET_POSITION;
        shotStartY = UNSET_POSITION;
        lastX = UNSET_POSITION;
        lastY = UNSET_POSITION;
        ballSize = 0f;
        prevDy = 0f;
        maxTravel = 0f;
        maxDrop = 0f;
        movedDown = false;
        peaked = false;
        bounced = false;
        deepDrop = false;
        rebounded = false;
        closeRebound = false;
        postPeakFrames = 0;
        trackedFrames = 0;
        validTrajectory = false;
        sideExited = false;
        outcomePending = false;
        outcomeStartFrame = -1000;
        rimTouched = false;
        launchFrame = -1000;
        launchVx = UNSET_POSITION;
        launchVy = UNSET_POSITION;
        consecutiveFrames = 0;
        prevX = UNSET_POSITION;
        prevY = UNSET_POSITION;
        aboveRimFrame = 0;
        rimEntered = false;
        pendingFrame = -1000;
        cooldownUntilFrame = frameIndex + 3;
    }

    /**
     * Common path for counting an attempt: increments attemptCount, a make also increments
     * madeCount and starts a three-frame cooldown, and both outcomes disarm recovery before all
     * shot state is cleared.
     */
    public final void finishShot(boolean made, @NonNull String reason) {
        logEvent("finishAttempt", made, centerX, centerY, ballScale, lastX, lastY, reason);
        attemptCount++;
        lastEndMs = nowMs;
        shotState = ShotState.UNDETECTED;
        aboveRimFrame = 0;
        rimEntered = false;
        if (made) {
            madeCount++;
            lastMadeMs = nowMs;
            status = "命中";
            recoveryArmed = false;
            recoveryAllowed = false;
            cooldownUntilFrame = frameIndex + 3;
        } else {
            status = "未命中";
            recoveryArmed = false;
            recoveryAllowed = false;
        }
        shotStartX = UNSET_POSITION;
        shotStartY = UNSET_POSITION;
        lastX = UNSET_POSITION;
        lastY = UNSET_POSITION;
        ballSize = 0f;
        prevDy = 0f;
        maxTravel = 0f;
        maxDrop = 0f;
        movedDown = false;
        peaked = false;
        bounced = false;
        deepDrop = false;
        rebounded = false;
        closeRebound = false;
        postPeakFrames = 0;
        trackedFrames = 0;
        validTrajectory = false;
        sideExited = false;
        outcomePending = false;
        outcomeStartFrame = -1000;
        rimTouched = false;
        launchFrame = -1000;
        launchVx = UNSET_POSITION;
        launchVy = UNSET_POSITION;
        consecutiveFrames = 0;
        prevX = UNSET_POSITION;
        prevY = UNSET_POSITION;
        pendingFrame = -1000;
    }

    /**
     * Discards the active shot without counting an attempt and shows nextStatus.
     */
    public final void resetShot(@NonNull String reason, @NonNull String nextStatus) {
        logEvent("cancel", false, centerX, centerY, ballScale, lastX, lastY, reason);
        shotState = ShotState.UNDETECTED;
        shotStartX = UNSET_POSITION;
        shotStartY = UNSET_POSITION;
        lastX = UNSET_POSITION;
        lastY = UNSET_POSITION;
        ballSize = 0f;
        prevDy = 0f;
        maxTravel = 0f;
        maxDrop = 0f;
        movedDown = false;
        peaked = false;
        bounced = false;
        deepDrop = false;
        rebounded = false;
        closeRebound = false;
        postPeakFrames = 0;
        trackedFrames = 0;
        validTrajectory = false;
        sideExited = false;
        outcomePending = false;
        outcomeStartFrame = -1000;
        rimTouched = false;
        launchFrame = -1000;
        launchVx = UNSET_POSITION;
        launchVy = UNSET_POSITION;
        consecutiveFrames = 0;
        prevX = UNSET_POSITION;
        prevY = UNSET_POSITION;
        aboveRimFrame = 0;
        rimEntered = false;
        pendingFrame = -1000;
        status = nextStatus;
    }

    /**
     * Within FOLLOWUP_FRAMES of a timeout miss, a ball on the funnel or in the swish zone at least
     * 0.55 rim sizes below the rim center turns that miss into a make by incrementing madeCount
     * only, since the attempt was already counted. Example: a miss at frame 40 can be recovered
     * through frame 52; after that the next frame disarms recovery.
     */
    public final boolean tryRecoverMiss(float rcx, float rcy, float rimSize,
                                   float ccx, float ccy) {
        if (!recoveryArmed) {
            return false;
        }
        if (frameIndex - lastMissFrame > FOLLOWUP_FRAMES) {
            recoveryArmed = false;
            recoveryAllowed = false;
            return false;
        }
        if (!recoveryAllowed) {
            return false;
        }
        if (isOnTrajectory(rcx, rcy, rimSize, ccx, ccy) || isSwishCandidate(rcx, rcy, rimSize, ccx, ccy)) {
            if ((ccy - rcy) / Math.max(rimSize, EPSILON) < 0.55f) {
                return false;
            }
            logEvent("timeoutMissRecoveryMade", true, rcx, rcy, rimSize, ccx, ccy,
                    "recoverTimeoutMissIfMade");
            madeCount++;
            lastMadeMs = nowMs;
            status = "命中";
            recoveryArmed = false;
            recoveryAllowed = false;
            resetWithCooldown();
            return true;
        }
        return false;
    }

    public final void cancelShot(@NonNull String reason) {
        resetShot("cancelActiveShot", reason);
    }

    /**
     * Only returns to idle; shot fields are untouched because no shot was started in ABOVE_RIM.
     */
    public final void cancelAboveRim(@NonNull String reason) {
        logEvent("aboveRimCancel", false, centerX, centerY, ballScale, lastX, lastY, reason);
        shotState = ShotState.UNDETECTED;
        aboveRimFrame = 0;
        status = "等待投篮";
    }

    /**
     * Side band 1.55 to 4.5 rim sizes out and 0.6 to 11.5 below, used to record a launch for a
     * pending outcome.
     */
    public final boolean isShotRange(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        return dx >= 1.55f && dx <= 4.5f && dy >= 0.6f && dy <= 11.5f;
    }

    /**
     * Ball size must lie between a quarter of the rim size and 4.2 rim sizes.
     */
    public final boolean isBallSizeValid(float rimSize, float ballSizeNow) {
        return ballSizeNow >= rimSize / 4f && ballSizeNow <= rimSize * 4.2f;
    }

    /**
     * Zone up to 1.75 rim sizes sideways and from 7.2 rim sizes above to 0.45 below the rim
     * center.
     */
    public static boolean isStraightShot(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        return dx <= 1.75f && dy >= -7.2f && dy <= 0.45f;
    }

    /**
     * Funnel below the rim: from 0.35 above to 10.2 below, allowing 1.35 rim sizes sideways down
     * to 3 below, 1.75 down to 5.2 and 1.65 beyond; e.g. dy 4 allows up to 1.75.
     */
    public static boolean isOnTrajectory(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        if (dy < -0.35f || dy > 10.2f) {
            return false;
        }
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float maxDx = dy <= 3.0f ? 1.35f : (dy <= 5.2f ? 1.75f : 1.65f);
        return dx <= maxDx;
    }

    public final boolean isBelowRimZone(float rcy, float rimSize, float ccy) {
        return ccy > rcy + rimSize * 10.5f;
    }

    /**
     * A shot counts as a false crossing when it started just above the rim center, travelled at
     * most 2.4 and dropped at most 2.1 rim sizes, and crossed near the center or wide; rim entry,
     * pending outcome, side exit or contested motion rule it out.
     */
    public final boolean isFalseCrossBelow(float rcx, float rcy, float rimSize,
                                      float ccx, float ccy) {
        if (rimEntered || outcomePending) {
            return false;
        }
        if (sideExited) {
            return false;
        }
        if (isContestedShot()) {
            return false;
        }
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        float startX = Math.abs(shotStartX - rcx) / Math.max(rimSize, EPSILON);
        float startY = (shotStartY - rcy) / Math.max(rimSize, EPSILON);
        boolean nearLaunch = startX <= 1.6f && startY >= -3.1f && startY <= -0.2f;
        boolean smallTravel = maxTravel <= rimSize * 2.4f && maxDrop <= rimSize * 2.1f;
        boolean crossedNearCenter = dy <= 2.3f || dx >= 1.15f;
        return validTrajectory && nearLaunch && smallTravel && crossedNearCenter;
    }

    /**
     * Called after MIN_SHOT_MS; with unset positions only shots shorter than ENTRY_WINDOW_MS are
     * false starts. Otherwise a start and end just under the rim with little movement, or a short
     * untracked path with little travel and no contested motion, counts as false.
     */
    public final boolean isTimeoutFalseStart(long elapsedMs) {
        if (rimEntered || outcomePending || recoveryArmed) {
            return false;
        }
        if (lastX > 1.5f || lastY > 1.5f || centerX > 1.5f || centerY > 1.5f) {
            return elapsedMs < ENTRY_WINDOW_MS;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float launchDx = Math.abs(shotStartX - centerX) / size;
        float launchDy = (shotStartY - centerY) / size;
        float lastDx = Math.abs(lastX - centerX) / size;
        float lastDy = (lastY - centerY) / size;
        float residual = (float) Math.sqrt((lastX - shotStartX) * (lastX - shotStartX)
                + (lastY - shotStartY) * (lastY - shotStartY)) / size;
        boolean underHoop = lastDy < -0.45f && lastDy > -3.4f && lastDx <= 1.4f;
        boolean launchUnderHoop = launchDy < -0.45f && launchDy > -3.8f && launchDx <= 1.5f;
        boolean nearStart = residual <= 0.95f && elapsedMs <= ENTRY_WINDOW_MS;
        boolean missedTrack = launchDy < -0.3f && launchDy > -7.4f && launchDx <= 4.2f
                && lastDy < 0.5f && lastDy > -3.8f && lastDx <= 4.4f
                && maxTravel <= size * 4.6f && maxDrop <= size * 4.2f
                && !isContestedShot();
        return (underHoop && launchUnderHoop && nearStart) || missedTrack;
    }

    /**
     * Shot without a valid trajectory that went from at least 6.2 rim sizes above to 6 below in
     * one frame with an 11-size jump (e.g. -7 to 6), or from high and wide to low and wide, is
     * discarded.
     */
    public final boolean isUnconfirmedFalseShot(float rcx, float rcy, float rimSize,
                                           float ccx, float ccy) {
        if (validTrajectory || rimEntered || outcomePending) {
            return false;
        }
        if (lastX > 1.5f || lastY > 1.5f) {
            return false;
        }
        float dx = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        float lastDx = (lastX - rcx) / Math.max(rimSize, EPSILON);
        float lastDy = (lastY - rcy) / Math.max(rimSize, EPSILON);
        boolean downwardBreak = lastDy <= -6.2f && dy >= 6.0f && (dy - lastDy) >= 11.0f;
        boolean wideBelowRim = lastDy <= -5.5f
                && dy >= 4.5f
                && Math.abs(lastDx) >= 1.55f
                && Math.abs(dx) >= 1.55f;
        return downwardBreak || wideBelowRim;
    }

    /**
     * Any sign of extended tracking, a peak, a large drop, a close rebound or a deep drop marks
     * the shot as contested, which disables several false-start rules.
     */
    public final boolean isContestedShot() {
        return trackedFrames >= 2
                || postPeakFrames >= 2
                || (movedDown && maxDrop >= Math.max(MIN_BALL_SIZE, ballScale) * 3.2f)
                || closeRebound
                || deepDrop;
    }

    /**
     * maxDrop grows when the ball ends up lower than the start point, since y increases downward.
     */
    public final void updateMotionStats(float ccx, float ccy) {
        if (shotStartX > 1.5f || shotStartY > 1.5f) {
            return;
        }
        float dxFromStart = ccx - shotStartX;
        float dyFromStart = ccy - shotStartY;
        maxTravel = Math.max(maxTravel,
                (float) Math.sqrt(dxFromStart * dxFromStart + dyFromStart * dyFromStart));
        maxDrop = Math.max(maxDrop, dyFromStart);
    }

    /**
     * Compares the ball with the previous frame inside a band around the rim: a move down over
     * 0.22 rim sizes sets movedDown, and a move up over 0.22 after moving down sets peaked. Later
     * flags mark a high bounce, a deep drop, a rebound from that drop and a close rebound across
     * the rim center.
     */
    public final void updateBounceState(float rcx, float rcy, float rimSize,
                                   float ccx, float ccy, boolean sizeFallback) {
        if (lastX > 1.5f || lastY > 1.5f) {
            return;
        }
        float dy = ccy - lastY;
        boolean validBand = Math.abs(ccx - rcx) <= rimSize * 2.4f
                && ccy >= rcy - rimSize * 4.2f
                && ccy <= rcy + rimSize * 2.8f;
        if (validBand && dy > rimSize * 0.22f) {
            movedDown = true;
        }
        if (validBand && movedDown && dy < -rimSize * 0.22f) {
            peaked = true;
        }
        if (validBand && prevDy > rimSize * 0.22f && dy < -rimSize * 0.22f) {
            peaked = true;
        }
        float dxNorm = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float dyNorm = (ccy - rcy) / Math.max(rimSize, EPSILON);
        float prevDxNorm = (lastX - rcx) / Math.max(rimSize, EPSILON);
        if (peaked && validTrajectory && dyNorm <= -3.0f) {
            bounced = true;
        }
        if (peaked && validTrajectory && dyNorm >= 5.4f) {
            deepDrop = true;
        }
        if (peaked && deepDrop && dy < -rimSize * 0.25f && dyNorm <= 3.2f) {
            rebounded = true;
        }
        if (peaked && validTrajectory && dyNorm >= 0.4f
                && prevDxNorm * dxNorm <= 0f
                && Math.abs(prevDxNorm) <= 1.25f
                && Math.abs(dxNorm) <= 1.25f) {
            closeRebound = true;
        }
        // postPeakFrames and trackedFrames only grow when sizeFallback is true.
        if (peaked && sizeFallback) {
            postPeakFrames++;
        }
        if (sizeFallback && validTrajectory) {
            trackedFrames++;
        }
        if (Math.abs(dy) > rimSize * 0.08f) {
            prevDy = dy;
        }
    }

    /**
     * Sets rimEntered when the ball passes the rim height between frames near the center and lands
     * on the funnel. Putback positions and rebounds are skipped, and a made-shot position sets it
     * only when the entry is not clean, leaving clean entries to the outcomePending path. Example:
     * lastY 0.05 above and ccy 0.05 below the rim give t = 0.5, so crossX is the midpoint of the
     * two x values.
     */
    public final void updateRimEntry(float rcx, float rcy, float rimSize,
                                   float ccx, float ccy) {
        if (rimEntered) {
            return;
        }
        if (isPutbackWindow(rcx, rcy, rimSize, ccx, ccy)) {
            return;
        }
        if (isMadeShot(rcx, rcy, rimSize, ccx, ccy)) {
            if (!isCleanEntry(rcx, rcy, rimSize, ccx, ccy)) {
                rimEntered = true;
            }
            return;
        }
        if (isRimRebounding()) {
            return;
        }
        if (lastX > 1.5f || lastY > 1.5f) {
            return;
        }
        // The rim height must lie between the previous and current y in either direction.
        boolean crossedOrTouched = (lastY <= rcy && rcy <= ccy)
                || (ccy <= rcy && rcy <= lastY);
        if (!crossedOrTouched) {
            return;
        }
        float dy = ccy - lastY;
        if (Math.abs(dy) < rimSize * 0.18f) {
            return;
        }
        float t = (rcy - lastY) / Math.max(dy, EPSILON);
        if (t < -0.15f || t > 1.15f) {
            return;
        }
        float crossX = lastX + (ccx - lastX) * t;
        boolean verticalEnough = ccy >= lastY - rimSize * 0.35f;
        float dxNorm = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float dyNorm = (ccy - rcy) / Math.max(rimSize, EPSILON);
        float prevDxNorm = (lastX - rcx) / Math.max(rimSize, EPSILON);
        float prevDyNorm = (lastY - rcy) / Math.max(rimSize, EPSILON);
        if (isRimRebounding() && dyNorm <= 5.2f && isSlantedDrop(dxNorm, prevDxNorm, prevDyNorm)) {
            return;
        }
        boolean slantedDrop = isDownwardCrossing(dxNorm, dyNorm, prevDxNorm, prevDyNorm);
        boolean straightEnough = dyNorm <= 5.2f
                || (Math.abs(dxNorm) <= 1.05f && !slantedDrop)
                || (validTrajectory && ((prevDxNorm <= -0.3f && -0.3f <= dxNorm)
                || (prevDxNorm >= 0.3f && 0.3f >= dxNorm)));
        if (verticalEnough && Math.abs(crossX - rcx) <= rimSize * 1.15f
                && isOnTrajectory(rcx, rcy, rimSize, ccx, ccy)
                && Math.abs(ccx - rcx) <= rimSize * (dyNorm > 5.2f ? 1.65f : 1.35f)
                && straightEnough) {
            rimEntered = true;
        }
    }

    /**
     * Needs postPeakFrames, which only grows with sizeFallback, so with every frame coming through
     * processFrame this stays false.
     */
    public final boolean isRimRebounding() {
        return peaked && postPeakFrames > 0;
    }

    public final boolean isRebounding(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (!isRimRebounding()) {
            return false;
        }
        if (lastX > 1.5f || lastY > 1.5f) {
            return false;
        }
        float dxNorm = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float dyNorm = (ccy - rcy) / Math.max(rimSize, EPSILON);
        float prevDxNorm = (lastX - rcx) / Math.max(rimSize, EPSILON);
        float prevDyNorm = (lastY - rcy) / Math.max(rimSize, EPSILON);
        return dyNorm <= 5.2f && isSlantedDrop(dxNorm, prevDxNorm, prevDyNorm);
    }

    /**
     * Made position per isMadeShot, refused after a side exit, in the putback window, or when a
     * rebound shows a slanted drop.
     */
    public final boolean isLikelyMade(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (sideExited || isPutbackWindow(rcx, rcy, rimSize, ccx, ccy)) {
            return false;
        }
        float dyNorm = (ccy - rcy) / Math.max(rimSize, EPSILON);
        float dxNorm = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float prevDxNorm = lastX < 1.5f ? (lastX - rcx) / Math.max(rimSize, EPSILON) : UNSET_POSITION;
        float prevDyNorm = lastY < 1.5f ? (lastY - rcy) / Math.max(rimSize, EPSILON) : UNSET_POSITION;
        if (isRimRebounding() && dyNorm <= 5.2f && isSlantedDrop(dxNorm, prevDxNorm, prevDyNorm)) {
            return false;
        }
        boolean madeShot = isMadeShot(rcx, rcy, rimSize, ccx, ccy);
        if (isRimRebounding() && !madeShot) {
            return false;
        }
        return madeShot;
    }

    /**
     * Accepts a made position through a chain of rules, all requiring the funnel: a long valid
     * fall near the center, a fast entry from high above, a deep entry drop, a straight deep drop,
     * a deflection below the rim, and finally an interpolated downward crossing of the rim height
     * near the center.
     */
    public final boolean isMadeShot(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (!isOnTrajectory(rcx, rcy, rimSize, ccx, ccy)) {
            return false;
        }
        float dx = ccx - rcx;
        float absDxNorm = Math.abs(dx) / Math.max(rimSize, EPSILON);
        float dxNorm = dx / Math.max(rimSize, EPSILON);
        float dyNorm = (ccy - rcy) / Math.max(rimSize, EPSILON);
        if (validTrajectory
                && maxDrop >= rimSize * 1.65f
                && maxTravel >= rimSize * 1.75f
                && dyNorm >= 0.25f
                && dyNorm <= 5.2f
                && absDxNorm <= 0.9f) {
            return true;
        }
        if (lastX > 1.5f || lastY > 1.5f) {
            return false;
        }
        boolean closeOnEntry = validTrajectory;
        float prevAbsDxNorm = Math.abs(lastX - rcx) / Math.max(rimSize, EPSILON);
        float prevDxNorm = (lastX - rcx) / Math.max(rimSize, EPSILON);
        float prevDyNorm = (lastY - rcy) / Math.max(rimSize, EPSILON);
        if (closeOnEntry && !peaked && prevAbsDxNorm <= 0.75f
                && prevDyNorm <= -2.2f && dyNorm > 5.2f && dyNorm <= 6.2f && absDxNorm <= 1.75f) {
            return true;
        }
        boolean hasEntryDrop = closeOnEntry && !peaked && maxDrop >= rimSize * 1.8f
                && prevDyNorm <= -0.55f && prevAbsDxNorm <= 1.45f;
        if (hasEntryDrop && dyNorm >= 2.8f && dyNorm <= 5.45f && absDxNorm <= 1.75f) {
            return true;
        }
        boolean slantedDrop = isDownwardCrossing(dxNorm, dyNorm, prevDxNorm, prevDyNorm);
        if (dyNorm > 5.2f && dyNorm <= 10.2f && absDxNorm <= 1.05f && !slantedDrop) {
            return true;
        }
        // Deep positions are refused unless isDeflectedSideways accepts the current sideways
        // offset.
        if (dyNorm > 5.2f && !isDeflectedSideways(dxNorm)) {
            return false;
        }
        boolean deflectedBelowRim = closeOnEntry && prevAbsDxNorm <= 2.05f
                && prevDyNorm >= -8.8f && prevDyNorm <= -5.4f
                && dyNorm >= 5.0f && dyNorm <= 8.8f && absDxNorm <= 1.85f;
        if (deflectedBelowRim) {
            return true;
        }
        // From here the previous point must be at or above the rim height and the current one at
        // or below it.
        if (lastY > rcy || rcy > ccy) {
            return false;
        }
        if (ccy < lastY - rimSize * 0.35f) {
            return false;
        }
        float t = (rcy - lastY) / Math.max(ccy - lastY, EPSILON);
        if (t < -0.15f || t > 1.15f) {
            return false;
        }
        float crossX = lastX + (ccx - lastX) * t;
        float crossAbsDx = Math.abs(crossX - rcx) / Math.max(rimSize, EPSILON);
        // Deep positions also need the ball to have moved toward or past the rim center line by at
        // least 0.3 rim sizes.
        if (dyNorm > 5.2f) {
            return Math.abs(dxNorm) <= 1.65f
                    && crossAbsDx <= 1.15f
                    && ((prevDxNorm <= -0.3f && -0.3f <= dxNorm)
                    || (prevDxNorm >= 0.3f && 0.3f >= dxNorm));
        }
        float allowedDxNorm = closeOnEntry && !peaked ? 1.35f : 1.45f;
        return crossAbsDx <= 1.15f && absDxNorm <= allowedDxNorm;
    }

    /**
     * Uses centerX, centerY and ballScale, which processDetection set from the same frame's rim,
     * so it matches rcx and rimSize; true for a high near-center previous point or a move toward
     * or across the center line with a valid trajectory.
     */
    public final boolean isDeflectedSideways(float dxNorm) {
        if (lastX > 1.5f || lastY > 1.5f) {
            return false;
        }
        float size = Math.max(ballScale, EPSILON);
        float lastDxNorm = (lastX - centerX) / size;
        float lastDyNorm = (lastY - centerY) / size;
        if (lastDyNorm <= -3.0f && Math.abs(lastDxNorm) <= 0.4f && Math.abs(dxNorm) <= 1.25f) {
            return true;
        }
        if (lastDxNorm <= -0.1f && -0.1f <= dxNorm && Math.abs(dxNorm) <= 1.35f) {
            return validTrajectory;
        }
        return validTrajectory && ((lastDxNorm <= -0.3f && -0.3f <= dxNorm)
                || (lastDxNorm >= 0.3f && 0.3f >= dxNorm));
    }

    /**
     * Deflection needs the ball 0.35 to 9.8 rim sizes below; after a peak 1.55 sideways within 2.2
     * below suffices, otherwise at least 2.05 sideways plus a slanted drop or 2 rim sizes below.
     */
    public final boolean isRimDeflection(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        float dxNorm = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float dyNorm = (ccy - rcy) / Math.max(rimSize, EPSILON);
        if (dyNorm < 0.35f || dyNorm > 9.8f) {
            return false;
        }
        if (peaked && Math.abs(dxNorm) >= 1.55f && dyNorm <= 2.2f) {
            return true;
        }
        if (lastX > 1.5f || lastY > 1.5f) {
            return false;
        }
        float prevDxNorm = (lastX - rcx) / Math.max(rimSize, EPSILON);
        float prevDyNorm = (lastY - rcy) / Math.max(rimSize, EPSILON);
        boolean slantedRimShot = isSlantedDrop(dxNorm, prevDxNorm, prevDyNorm);
        return Math.abs(dxNorm) >= 2.05f && (slantedRimShot || dyNorm >= 2.0f);
    }

    /**
     * Ball on the same side as before, moving at least 0.45 rim sizes farther out, with the
     * previous point no higher than 2 rim sizes above; e.g. prev 0.4, now 1.0, prev dy -1 gives
     * true.
     */
    public static boolean isSlantedDrop(float dxNorm, float prevDxNorm, float prevDyNorm) {
        boolean sameDirection = dxNorm * prevDxNorm > 0f;
        boolean growingSideways = Math.abs(dxNorm) > Math.abs(prevDxNorm) + 0.45f;
        boolean ageAfterPeak = prevDyNorm > -2.0f;
        return sameDirection && growingSideways && ageAfterPeak;
    }

    public static boolean isDownwardCrossing(float dxNorm, float dyNorm, float prevDxNorm, float prevDyNorm) {
        // Only a slanted drop well below the rim counts.
        if (dyNorm <= 5.2f) {
            return false;
        }
        return isSlantedDrop(dxNorm, prevDxNorm, prevDyNorm);
    }

    /**
     * Valid, not yet entered shot between 0.45 and 5.8 rim sizes below: a straight center drop
     * before any peak qualifies, otherwise the previous point must be above 0.2 below the rim.
     */
    public final boolean isCleanEntry(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (!validTrajectory || rimEntered || lastX > 1.5f || lastY > 1.5f) {
            return false;
        }
        float dyNorm = (ccy - rcy) / Math.max(rimSize, EPSILON);
        if (dyNorm < 0.45f || dyNorm > 5.8f) {
            return false;
        }
        float dxNorm = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        if (!peaked && dxNorm <= 0.55f && dyNorm >= 0.55f && dyNorm <= 3.2f) {
            return true;
        }
        float prevDyNorm = (lastY - rcy) / Math.max(rimSize, EPSILON);
        return prevDyNorm < 0.2f && (dyNorm >= 1.0f || dxNorm >= 0.45f);
    }

    /**
     * Last point of a tracked, valid, unpeaked shot sits at the rim height near the center, or
     * slightly above it after three tracked frames.
     */
    public final boolean isRimHoverMade() {
        if (sideExited || lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float dx = Math.abs(lastX - centerX) / Math.max(size, EPSILON);
        float dy = (lastY - centerY) / Math.max(size, EPSILON);
        if (!validTrajectory || trackedFrames <= 0 || peaked) {
            return false;
        }
        return (dx <= 0.7f && dy >= -0.4f && dy <= 0.35f)
                || (trackedFrames >= 3 && dx <= 0.2f && dy >= -1.45f && dy <= -0.6f);
    }

    /**
     * Pending, valid, peaked shot tracked three frames whose last point is almost centered and 0.8
     * to 3.1 rim sizes below, with a close rebound or four tracked frames.
     */
    public final boolean isCleanMadeCandidate() {
        if (!outcomePending || !validTrajectory || !peaked
                || sideExited || lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float dx = Math.abs(lastX - centerX) / size;
        float dy = (lastY - centerY) / size;
        return trackedFrames >= 3 && dx <= 0.3f && dy >= 0.8f && dy <= 3.1f
                && (closeRebound || trackedFrames >= 4);
    }

    /**
     * Entered or rim-contact shot that started above the rim and whose last point is within 1.7
     * rim sizes sideways and 0.5 to 5.2 below, without a rebound.
     */
    public final boolean isDropThrough() {
        if (sideExited) {
            return false;
        }
        if (!rimEntered && !isRimContactCandidate()) {
            return false;
        }
        if (lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        boolean nearX = Math.abs(lastX - centerX) <= size * 1.7f;
        boolean nearY = lastY >= centerY + size * 0.5f && lastY <= centerY + size * 5.2f;
        return shotStartY < centerY && nearX && nearY && !isRimRebounding();
    }

    /**
     * Needs at least two slow off-funnel frames from updateShotTrack plus rim contact, and a last
     * point near the center just below the rim.
     */
    public final boolean isRisingRimPass() {
        if (consecutiveFrames < 2 || isRimRebounding()) {
            return false;
        }
        if (!isRimContactCandidate()) {
            return false;
        }
        if (sideExited || lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float dx = Math.abs(lastX - centerX) / size;
        float dy = (lastY - centerY) / size;
        return shotStartY < centerY && dx <= 1.7f && dy >= 0.5f && dy <= 5.2f;
    }

    /**
     * Valid unpeaked shot that travelled and dropped at least 2.4 rim sizes and ended within 0.9
     * sideways from 0.35 above to 5.2 below.
     */
    public final boolean isRimContactCandidate() {
        if (!validTrajectory || peaked || lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float dx = Math.abs(lastX - centerX) / size;
        float dy = (lastY - centerY) / size;
        return maxDrop >= size * 2.4f
                && maxTravel >= size * 2.4f
                && dx <= 0.9f
                && dy >= -0.35f
                && dy <= 5.2f;
    }

    public final boolean isNearRimMade() {
        return isRimHoverMade();
    }

    /**
     * Rim-contact shot whose last point is centered 1.8 to 5.2 rim sizes above the rim center.
     */
    public final boolean isBackboardReturn() {
        if (lastX > 1.5f || lastY > 1.5f
                || centerX > 1.5f || centerY > 1.5f) {
            return false;
        }
        float size = Math.max(MIN_BALL_SIZE, ballScale);
        float dx = Math.abs(lastX - centerX) / size;
        float dy = (lastY - centerY) / size;
        return validTrajectory && !peaked && !sideExited && isRimContactCandidate() && (
                (dx <= 0.45f && dy >= -5.2f && dy <= -3.0f)
                        || (dx <= 0.3f && dy >= -3.0f && dy <= -1.8f));
    }

    /**
     * Putback make: the previous point sat under the rim in one of three patterns, and the current
     * point must be 2.2 to 3.75 rim sizes sideways and 3 to 9.8 below.
     */
    public final boolean isPutbackCandidate(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (shotState != ShotState.SHOOTING || !validTrajectory || peaked
                || sideExited || lastX > 1.5f || lastY > 1.5f) {
            return false;
        }
        float prevDx = (lastX - rcx) / Math.max(rimSize, EPSILON);
        float prevDy = (lastY - rcy) / Math.max(rimSize, EPSILON);
        float dx = (ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        boolean trackedBeforeCross = trackedFrames > 0;
        boolean underRimPlanted = trackedBeforeCross && Math.abs(prevDx) <= 0.95f && prevDy >= -2.4f && prevDy <= 0.35f
                && Math.abs(dx) <= 2.45f && dy >= 3.8f;
        boolean underRimUndercut = trackedBeforeCross && outcomePending
                && Math.abs(prevDx) <= 1.05f && prevDy > 0.35f && prevDy <= 2.2f && dy <= 4.4f;
        boolean undercutMade = outcomePending
                && Math.abs(prevDx) <= 1.55f && prevDy >= 2.5f && prevDy <= 5.2f
                && Math.abs(dx) <= 3.1f && dy >= 4.0f && dy <= 6.2f;
        if (!underRimPlanted && !underRimUndercut && !undercutMade) {
            return false;
        }
        float largeDx = Math.abs(dx);
        return largeDx > 2.2f && largeDx <= 3.75f && dy >= 3.0f && dy <= 9.8f;
    }

    /**
     * Tracking length, a peak run, or a drop of at least 2.2 rim sizes.
     */
    public final boolean hasSignificantMotion() {
        return trackedFrames >= 2
                || postPeakFrames >= 2
                || maxDrop >= Math.max(MIN_BALL_SIZE, ballScale) * 2.2f;
    }

    /**
     * Only near a recent make: within RECENT_MADE_MS a wide box around the rim counts, up to
     * MAX_SHOT_MS a narrow box below the rim counts for up to three pending frames; with no make
     * recorded sinceMadeMs is huge and this returns false.
     */
    public final boolean isAboveRimMissed(long timestampMs, int pendingFrames, float rcx, float rcy, float rimSize,
                                     float ccx, float ccy) {
        long sinceMadeMs = timestampMs - lastMadeMs;
        if (sinceMadeMs > MAX_SHOT_MS) {
            return false;
        }

        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        if (sinceMadeMs <= RECENT_MADE_MS) {
            return dx <= 4.4f && dy >= -6.6f && dy <= 4.4f;
        }

        if (pendingFrames > MIN_PENDING_FRAMES) {
            return false;
        }
        return dx <= 2.2f && dy >= 0.5f && dy <= 8.8f;
    }

    /**
     * Measured from lastEndMs, so it follows any ended attempt; a negative gap from an
     * out-of-order timestamp is rejected.
     */
    public final boolean isReturnAfterMade(long timestampMs, float rcx, float rcy, float rimSize,
                                      float ccx, float ccy) {
        long sinceMadeMs = timestampMs - lastEndMs;
        if (sinceMadeMs < 0 || sinceMadeMs > RECENT_MADE_MS) {
            return false;
        }
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        return dx <= 3.2f && dy >= -5.8f && dy <= 3.8f;
    }

    /**
     * Recovery swish zone 2 to 3.6 rim sizes sideways and 6.4 to 10.2 below, only when recovery
     * was allowed and the trajectory was valid.
     */
    public final boolean isSwishCandidate(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (!recoveryAllowed || !validTrajectory) {
            return false;
        }
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        return dx >= 2.0f && dx <= 3.6f && dy >= 6.4f && dy <= 10.2f;
    }

    /**
     * Blocks startShooting near a make: within RECENT_MADE_MS a wide rim box counts, and up to
     * MAX_SHOT_MS a box within 2.2 rim sizes sideways from about 1.95 above to 1.6 below, the
     * exact upper edge depending on pendingFrames.
     */
    public final boolean isLateRimPass(long timestampMs, float rcx, float rcy, float rimSize,
                                  float ccx, float ccy) {
        long sinceMadeMs = timestampMs - lastMadeMs;
        if (sinceMadeMs > MAX_SHOT_MS) {
            return false;
        }
        int pendingFrames = frameIndex - aboveRimFrame;

        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);

        if (sinceMadeMs <= RECENT_MADE_MS) {
            return dx <= 4.4f && dy >= -6.6f && dy <= 3.6f;
        }

        if (dx > 2.2f || dy < -2.6f || dy > 1.6f) {
            return false;
        }
        if (pendingFrames >= MIN_PENDING_FRAMES && dy <= -1.95f) {
            return false;
        }
        return sinceMadeMs <= RECENT_MADE_MS || !(dy < -1.95f);
    }

    /**
     * Requires a peak and tracking; a rebounded ball near the center, a high bounce straight over
     * the rim, or a post-peak ball off-center just below the rim means a putback is in play.
     */
    public final boolean isPutbackWindow(float rcx, float rcy, float rimSize, float ccx, float ccy) {
        if (!peaked || trackedFrames <= 0) {
            return false;
        }
        float dx = Math.abs(ccx - rcx) / Math.max(rimSize, EPSILON);
        float dy = (ccy - rcy) / Math.max(rimSize, EPSILON);
        if (rebounded && dx <= 1.35f && dy >= 0.2f && dy <= 3.2f) {
            return true;
        }
        if (bounced && !closeRebound && dx <= 0.55f && dy >= 0.25f && dy <= 6.8f) {
            return true;
        }
        return postPeakFrames > 0 && trackedFrames >= 2
                && !closeRebound && dx >= 0.55f && dy >= 1.0f && dy <= 3.8f;
    }

    public final void logEvent(@NonNull String event, boolean made, float rimX, float rimY, float rimSize,
                          float ballX, float ballY, @NonNull String reason) {
    }

    public boolean isShooting() {
        return shotState == ShotState.SHOOTING;
    }

    public boolean isAboveRim() {
        return shotState == ShotState.ABOVE_RIM;
    }

    /**
     * True only while recovery is armed and the FOLLOWUP_FRAMES window since the last timeout miss
     * is still open.
     */
    public boolean isRecentlyMissed() {
        return recoveryArmed && frameIndex - lastMissFrame <= FOLLOWUP_FRAMES;
    }
}
