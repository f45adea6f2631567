/*
 * Turns per-frame detections into a time-ordered ball track plus court limits and rim samples.
 * addFrame is called once per frame, in increasing time order: BallSelector picks the ball,
 * HoopSelector picks the hoop, a TrackPoint is appended and a Frame summary is stored. Points from
 * the last two seconds are given a rim whenever a hoop is seen. After all frames, buildResult
 * drops points on static ball positions, estimates the court's x range through findCourt and
 * NeighborEvidence, and collects crowd and rim samples into a Court. It then dedupes the track by
 * time, and the frames, trackPoints, hoopShotTimes and anchor state it reads all come from the
 * earlier addFrame calls.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools.follow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds a time-indexed ball track and court information from per-frame detections.
 */
public final class FollowBallTrackBuilder {
    /**
     * Detection class codes compared against Detection.kind; a detection with any other kind
     * matches none of the filters below and is never used.
     */
    public static final int KIND_BALL = 0;
    public static final int KIND_HOOP = 1;
    public static final int KIND_PLAYER = 2;
    // How long the last seen hoop is still used after it stops being detected.
    public static final double HOLD_SECONDS = 2.0;
    /**
     * How far back in time updateHoop rewrites existing track points when a hoop is observed; it
     * also stops its backward walk at the first older point.
     */
    public static final double MAX_GAP_SECONDS = 2.0;

    /**
     * One detector output; coordinates are treated as fractions of the frame, since binning code
     * clamps centers into [0, 0.999].
     */
    public static final class Detection {
        public final int kind;
        public final float confidence;
        public final FollowBallRoutePlanner.Box box;

        public Detection(int kind, float confidence, FollowBallRoutePlanner.Box box) {
            this.kind = kind;
            this.confidence = confidence;
            this.box = box;
        }

        public double centerX() {
            return box.centerX();
        }

        public double centerY() {
            return box.centerY();
        }
    }

    /**
     * Output of buildResult: the deduped track, the court built from pruning and rim samples, and
     * a one-line summary of counts for logging.
     */
    public static final class Result {
        public final List<FollowBallRoutePlanner.TrackPoint> points;
        public final FollowBallRoutePlanner.Court court;
        public final String log;

        public Result(List<FollowBallRoutePlanner.TrackPoint> points, FollowBallRoutePlanner.Court court, String log) {
            this.points = points;
            this.court = court;
            this.log = log;
        }
    }

    /** Selects one ball candidate per frame, ignoring balls that sit on locked static positions. */
    public static final class BallSelector {
        /**
         * Used three ways: as the center distance for treating two detections as the same ball, as
         * the size tolerance for that test, and as the minimum hoop scale in selectByHoop.
         */
        public static final double SIZE_EPSILON = 0.012;
        /**
         * Largest box side, as a frame fraction, that still counts as a ball; the smallest is
         * 0.006.
         */
        public static final double MAX_BALL_SIZE = 0.16;
        /**
         * In select, a best candidate further than this from the last ball may be swapped for one
         * near the last ball.
         */
        public static final double NEAR_DISTANCE = 0.30;
        /**
         * If the top two scores in select differ by less than this, the choice is treated as
         * ambiguous.
         */
        public static final double HOLD_TOLERANCE = 0.08;
        /**
         * Box size at which the size part of score reaches its maximum of 1.
         */
        public static final double SCORE_SIZE = 0.12;
        /**
         * Minimum confidence for non-primary ball candidates; the primary detection in select is
         * exempt.
         */
        public static final float MIN_CONFIDENCE = 0.18F;
        // Offset limits, in hoop-size units, for pairing a ball with a hoop.
        public static final double MAX_X_SCALE = 3.2;
        /**
         * offsetY is signed (ball center y minus hoop center y, divided by hoop scale), so its
         * allowed range is asymmetric, unlike offsetX, which is an absolute value.
         */
        public static final double MIN_Y_SCALE = -3.8;
        public static final double MAX_Y_SCALE = 4.5;
        /**
         * Possession state machine; replaced with a fresh instance whenever the held ball jumps
         * more than 0.14 between selections.
         */
        public FollowBallRoutePlanner.Possession possession = new FollowBallRoutePlanner.Possession();
        /**
         * Center of the last ball chosen in selectFromPossession; with lastTime, used only if that
         * choice is at most 0.26 s old.
         */
        public double[] lastBallPos;
        public double lastTime = Double.NEGATIVE_INFINITY;
        /**
         * Ball returned by the previous successful select call; drives the proximity bonus and the
         * ambiguity rules.
         */
        public Detection lastBall;
        /**
         * {x, y, time} of the last ball for which possession reported a shot hoop; lets a ball on
         * a locked anchor through if it is close in time and space.
         */
        public double[] lastBallStamp;
        // Ball positions seen repeatedly; an anchor matched often enough is locked and balls on it are ignored.
        public static final double ANCHOR_RADIUS = 0.02;
        /**
         * An anchor starts with one hit, so it locks after 29 further matched frames.
         */
        public static final int ANCHOR_LOCK_HITS = 30;
        // Anchors not matched for more than this many frames are dropped.
        public static final int ANCHOR_STALE_FRAMES = 12;
        /**
         * Cap on anchor count; the oldest entries at the front of the list are dropped first.
         */
        public static final int MAX_ANCHORS = 24;
        /**
         * Candidate static ball position; its coordinates are fixed at creation, hits counts
         * matched frames, and missed counts consecutive unmatched frames, being reset to 0 on a
         * match.
         */
        public static final class StaticAnchor {
            public final double x;
            public final double y;
            public int hits = 1;
            public boolean locked;
            public int missed;

            public StaticAnchor(double x, double y) {
                this.x = x;
                this.y = y;
            }
        }

        public final List<StaticAnchor> anchors = new ArrayList<>();

        public static double distance(Detection a, Detection b) {
            double dx = a.centerX() - b.centerX();
            double dy = a.centerY() - b.centerY();
            return Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * The shorter side must be at least 42% of the longer side, the longer side must lie in
         * [0.006, 0.16], and the center must be finite; e.g. a 0.05 by 0.02 box gives 0.02/0.05 =
         * 0.40 and is rejected.
         */
        public static boolean isBallCandidate(Detection detection) {
            double width = detection.box.width;
            double height = detection.box.height;
            double size = Math.max(width, height);
            double aspectRatio = Math.min(width, height);
            return !(size < 0.006
                    || size > MAX_BALL_SIZE
                    || aspectRatio <= 0.0
                    || aspectRatio / size < 0.42
                    || !Double.isFinite(detection.box.centerX())
                    || !Double.isFinite(detection.box.centerY()));
        }

        /**
         * Blends confidence (42%) with size, saturating at SCORE_SIZE (58%); e.g. confidence 0.6
         * and size 0.06 give 0.6*0.42 + 0.5*0.58 = 0.542.
         */
        public static double score(Detection detection) {
            double size = Math.max(detection.box.width, detection.box.height);
            double sizeScore = Math.min(Math.max(size / SCORE_SIZE, 0.0), 1.0);
            return detection.confidence * 0.42 + sizeScore * 0.58;
        }

        /**
         * True when both center and size are within SIZE_EPSILON of previous; select uses it to
         * skip a near-duplicate of the current best, such as the primary detection appearing again
         * in the detection list.
         */
        public final boolean sameAsPrevious(Detection detection, Detection previous) {
            if (previous == null) {
                return false;
            }
            double size = Math.max(detection.box.width, detection.box.height);
            double previousSize = Math.max(previous.box.width, previous.box.height);
            return distance(detection, previous) <= SIZE_EPSILON
                    && Math.abs(size - previousSize) <= SIZE_EPSILON;
        }

        /**
         * Picks the ball held by a player, feeds it to the possession tracker and returns the box the tracker reports.
         */
        public final Selection selectFromPossession(List<Detection> detections, double timeSeconds) {
            List<Detection> players = new ArrayList<>();
            for (Detection detection : detections) {
                // Only confident players can claim a ball; the same 0.45 cutoff is used for
                // Frame.players and nearestHoop.
                if (detection.kind == KIND_PLAYER && detection.confidence >= 0.45F) {
                    players.add(detection);
                }
            }
            // A previous position older than 0.26 s is ignored, so neither the proximity bonus nor
            // the jump reset applies.
            double[] previousPosition = timeSeconds - lastTime <= 0.26 ? lastBallPos : null;
            Detection bestBall = null;
            FollowBallRoutePlanner.Box claimedPlayer = null;
            double bestScore = Double.NEGATIVE_INFINITY;
            for (Detection ball : detections) {
                if (ball.kind != KIND_BALL
                        || ball.confidence < MIN_CONFIDENCE
                        || !isBallCandidate(ball)) {
                    continue;
                }
                // Balls on a locked static anchor are skipped unless the last shot-stamped ball
                // was within 0.04 of this one less than 0.40 s ago.
                if (isAnchored(ball)) {
                    if (lastBallStamp == null
                            || timeSeconds - lastBallStamp[2] > 0.40
                            || Math.hypot(lastBallStamp[0] - ball.centerX(), lastBallStamp[1] - ball.centerY()) > 0.04) {
                        continue;
                    }
                }
                for (Detection player : players) {
                    // A ball counts only if its center lies inside a player's box; each
                    // ball-player pair is scored separately, so a ball inside two players picks
                    // the better pair.
                    if (!FollowBallRoutePlanner.Possession.contains(ball.centerX(), ball.centerY(), player.box)) {
                        continue;
                    }
                    FollowBallRoutePlanner.Box playerBox = player.box;
                    boolean nearPrevious = previousPosition != null && Math.hypot(
                            previousPosition[0] - ball.centerX(),
                            previousPosition[1] - ball.centerY()) < 0.085;
                    // Horizontal offset from the player's center in player widths; e.g. ball x
                    // 0.32, player center 0.30, width 0.10 gives offset 0.2 and a 0.02 penalty.
                    double offset = Math.abs(ball.centerX() - playerBox.centerX()) / playerBox.width;
                    // Example: ball confidence 0.7 with player confidence 0.9 and offset 0.2, near
                    // the previous position: 0.7 + 0.108 - 0.02 + 0.20 = 0.988.
                    double value = ball.confidence + player.confidence * 0.12 - offset * 0.10
                            + (nearPrevious ? 0.20 : 0.0);
                    if (value > bestScore) {
                        bestScore = value;
                        bestBall = ball;
                        claimedPlayer = playerBox;
                    }
                }
            }
            if (bestBall == null) {
                return null;
            }
            if (previousPosition != null && Math.hypot(
                    previousPosition[0] - bestBall.centerX(),
                    previousPosition[1] - bestBall.centerY()) > 0.14) {
                // The ball jumped away from its previous position: restart possession tracking.
                possession = new FollowBallRoutePlanner.Possession();
            }
            // Position and time are recorded even when possession then reports no hoop, so the
            // next frame's proximity tests use this ball.
            lastBallPos = new double[]{bestBall.centerX(), bestBall.centerY()};
            lastTime = timeSeconds;
            FollowBallRoutePlanner.Box shotHoop = possession.update(bestBall.centerX(), bestBall.centerY(), claimedPlayer, timeSeconds);
            // No shot hoop means no possession selection; select then falls through to its other
            // strategies.
            if (shotHoop == null) {
                return null;
            }
            // Stamp is set only on a reported shot, so the anchor exemption above refers to a
            // shot-confirmed ball.
            lastBallStamp = new double[]{bestBall.centerX(), bestBall.centerY(), timeSeconds};
            return new Selection(bestBall, null, shotHoop);
        }

        /**
         * Only locked anchors count; unlocked ones are still collecting hits and do not block a
         * ball.
         */
        public final boolean isAnchored(Detection detection) {
            for (StaticAnchor anchor : anchors) {
                if (anchor.locked
                        && Math.hypot(detection.centerX() - anchor.x, detection.centerY() - anchor.y) <= ANCHOR_RADIUS) {
                    return true;
                }
            }
            return false;
        }

        /**
         * missed resets on every match, so an anchor goes stale after 13 consecutive frames
         * without a matching ball.
         */
        public static boolean isStale(StaticAnchor anchor) {
            return anchor.missed > ANCHOR_STALE_FRAMES;
        }

        public List<double[]> anchorCenters() {
            List<double[]> centers = new ArrayList<>();
            for (StaticAnchor anchor : anchors) {
                if (anchor.locked) {
                    centers.add(new double[]{anchor.x, anchor.y});
                }
            }
            return centers;
        }

        /**
         * Matches each ball candidate in this frame greedily to the nearest unmatched existing
         * anchor within ANCHOR_RADIUS; every anchor matches at most once per frame. Candidates are
         * not filtered by confidence. Anchors created in this frame are appended only after
         * matching, so two nearby balls in one frame make two new anchors.
         */
        public final void updateAnchors(List<Detection> detections) {
            int originalCount = anchors.size();
            boolean[] matched = new boolean[originalCount];
            List<StaticAnchor> created = new ArrayList<>();
            for (Detection detection : detections) {
                if (detection.kind != KIND_BALL || !isBallCandidate(detection)) {
                    continue;
                }
                int matchIndex = -1;
                double matchDistance = ANCHOR_RADIUS;
                for (int i = 0; i < originalCount; i++) {
                    if (matched[i]) {
                        continue;
                    }
                    StaticAnchor anchor = anchors.get(i);
                    double distance = Math.hypot(detection.centerX() - anchor.x, detection.centerY() - anchor.y);
                    // Using <= and shrinking matchDistance keeps the closest anchor; on an exact
                    // tie the later index wins.
                    if (distance <= matchDistance) {
                        matchDistance = distance;
                        matchIndex = i;
                    }
                }
                if (matchIndex >= 0) {
                    matched[matchIndex] = true;
                    StaticAnchor anchor = anchors.get(matchIndex);
                    anchor.hits++;
                    anchor.missed = 0;
                    if (anchor.hits >= ANCHOR_LOCK_HITS) {
                        anchor.locked = true;
                    }
                } else {
                    created.add(new StaticAnchor(detection.centerX(), detection.centerY()));
                }
            }
            // Only pre-existing anchors count misses; anchors created this frame start with missed
            // 0.
            for (int i = 0; i < originalCount; i++) {
                if (!matched[i]) {
                    anchors.get(i).missed++;
                }
            }
            // Clean up stale anchors, then append new ones, then trim from the front (oldest first).
            anchors.removeIf(BallSelector::isStale);
            anchors.addAll(created);
            if (anchors.size() > MAX_ANCHORS) {
                anchors.subList(0, anchors.size() - MAX_ANCHORS).clear();
            }
        }

        /**
         * Runs strategies in order: possession (if allowed), hoop pairing, the caller's fallback,
         * then score-based choice among primary and detections. Anchors are updated first, so this
         * frame's balls count toward locking before the anchor filters run. addFrame passes its
         * fallback as primary and its rescueBall as fallback.
         */
        public Selection select(Detection primary, Detection fallback, List<Detection> detections,
                        List<Detection> hoops, double timeSeconds, boolean allowPossession) {
            updateAnchors(detections);
            Selection hoopBall = selectByHoop(detections, hoops);
            if (allowPossession) {
                Selection possessionBall = selectFromPossession(detections, timeSeconds);
                if (possessionBall != null) {
                    lastBall = possessionBall.ball;
                    // The hoop from hoop pairing is attached only when pairing picked the same
                    // ball, within 0.012, as possession did.
                    FollowBallRoutePlanner.Box hoopBall2 = (hoopBall != null && distance(hoopBall.ball, lastBall) <= SIZE_EPSILON)
                            ? hoopBall.hoop
                            : null;
                    return new Selection(possessionBall.ball, hoopBall2, possessionBall.shotHoop);
                }
            }
            if (hoopBall != null) {
                lastBall = hoopBall.ball;
                return hoopBall;
            }
            // Use the caller's fallback when it is a plausible ball.
            if (fallback != null && fallback.kind == KIND_BALL && isBallCandidate(fallback)) {
                lastBall = fallback;
                return new Selection(fallback, null, null);
            }
            Detection best = null;
            Detection second = null;
            Detection nearest = null;
            double bestScore = Double.NEGATIVE_INFINITY;
            double secondScore = Double.NEGATIVE_INFINITY;
            double nearestScore = Double.NEGATIVE_INFINITY;
            // Primary goes first at index 0; if it is also in detections, the copy is normally
            // dropped by sameAsPrevious once primary is best.
            List<Detection> candidates = new ArrayList<>();
            if (primary != null) {
                candidates.add(primary);
            }
            candidates.addAll(detections);
            for (int i = 0; i < candidates.size(); i++) {
                Detection detection = candidates.get(i);
                // Only index 0 can be the primary, and only when a primary was given; it bypasses
                // the confidence floor.
                boolean primaryCandidate = primary != null && i <= 0;
                if (detection.kind != KIND_BALL
                        || !isBallCandidate(detection)
                        || isAnchored(detection)
                        || (!primaryCandidate && detection.confidence < MIN_CONFIDENCE)
                        || sameAsPrevious(detection, best)) {
                    continue;
                }
                double score = score(detection);
                // Proximity bonus: a candidate within 0.16 of the last ball gains 0.12, enough to
                // outrank a slightly better-scored stranger.
                if (lastBall != null
                        && distance(lastBall, detection) <= 0.16) {
                    score += 0.12;
                }
                // Keeps the top two scores for the ambiguity test below.
                if (score > bestScore) {
                    second = best;
                    secondScore = bestScore;
                    best = detection;
                    bestScore = score;
                } else if (score > secondScore) {
                    second = detection;
                    secondScore = score;
                }
                // Separately tracks the candidate closest to the last ball, with its score, for
                // the two overrides below.
                if (lastBall != null
                        && (nearest == null || distance(lastBall, detection) < distance(lastBall, nearest))) {
                    nearest = detection;
                    nearestScore = score;
                }
            }
            if (best == null) {
                return null;
            }
            // When the two best scores are too close, only the candidate nearest the previous ball is accepted.
            boolean gang = second != null && bestScore - secondScore < HOLD_TOLERANCE;
            if (gang) {
                if (lastBall == null) {
                    return null;
                }
                if (nearest == null || distance(lastBall, nearest) > 0.16) {
                    return null;
                }
                best = nearest;
            } else if (lastBall != null
                    && nearest != null
                    && distance(lastBall, best) > NEAR_DISTANCE
                    && distance(lastBall, nearest) <= 0.16
                    && nearestScore >= bestScore - 0.14) {
                best = nearest;
            }
            // Stored for the next frame's proximity bonus and ambiguity checks.
            lastBall = best;
            return new Selection(best, null, null);
        }

        /**
         * Pairs a ball with a hoop by relative size and offset and returns the lowest-cost pair.
         */
        public final Selection selectByHoop(List<Detection> detections, List<Detection> hoops) {
            List<Detection> validHoops = new ArrayList<>();
            for (Detection hoop : hoops) {
                if (hoop.kind == KIND_HOOP
                        && hoop.box.width > 0.0
                        && hoop.box.height > 0.0
                        && Double.isFinite(hoop.box.centerX())
                        && Double.isFinite(hoop.box.centerY())) {
                    validHoops.add(hoop);
                }
            }
            if (validHoops.isEmpty()) {
                return null;
            }
            Detection bestBall = null;
            FollowBallRoutePlanner.Box bestHoop = null;
            double bestCost = Double.MAX_VALUE;
            for (Detection ball : detections) {
                if (ball.kind != KIND_BALL
                        || ball.confidence < MIN_CONFIDENCE
                        || !isBallCandidate(ball)
                        || isAnchored(ball)) {
                    continue;
                }
                double ballSize = Math.max(ball.box.width, ball.box.height);
                for (Detection hoop : validHoops) {
                    // Hoop scale is the larger of its width and 65% of its height, at least 0.012;
                    // e.g. a 0.05 by 0.04 hoop gives max(0.05, 0.026) = 0.05.
                    double scale = Math.max(SIZE_EPSILON, Math.max(
                            hoop.box.width,
                            hoop.box.height * 0.65
                    ));
                    // Ball size must be 0.18 to 2.8 hoop scales; with scale 0.05, sizes from 0.009
                    // to 0.14 pass.
                    double sizeRatio = ballSize / scale;
                    if (sizeRatio < 0.18 || sizeRatio > 2.8) {
                        continue;
                    }
                    double offsetX = Math.abs(ball.centerX() - hoop.box.centerX()) / scale;
                    double offsetY = (ball.centerY() - hoop.box.centerY()) / scale;
                    if (offsetX > MAX_X_SCALE || offsetY < MIN_Y_SCALE || offsetY > MAX_Y_SCALE) {
                        continue;
                    }
                    // Lower is better: horizontal offset plus distance from a preferred vertical
                    // offset of 0.35 scales, minus confidence terms. Example: offsetX 0.4, offsetY
                    // 0.35, ball confidence 0.8, hoop 0.9 gives 0.4 + 0 - 0.336 - 0.072 = -0.008.
                    double cost = offsetX
                            + Math.abs(offsetY - 0.35) * 0.3
                            - ball.confidence * 0.42
                            - hoop.confidence * 0.08;
                    if (cost < bestCost) {
                        bestCost = cost;
                        bestBall = ball;
                        bestHoop = hoop.box;
                    }
                }
            }
            return bestBall == null ? null : new Selection(bestBall, bestHoop, null);
        }
    }

    /**
     * hoop is set only by hoop pairing and shotHoop only by possession; select may combine both
     * for one ball.
     */
    public static final class Selection {
        public final Detection ball;
        public final FollowBallRoutePlanner.Box hoop;
        public final FollowBallRoutePlanner.Box shotHoop;

        public Selection(Detection ball, FollowBallRoutePlanner.Box hoop, FollowBallRoutePlanner.Box shotHoop) {
            this.ball = ball;
            this.hoop = hoop;
            this.shotHoop = shotHoop;
        }
    }

    /**
     * Per-frame summary kept for buildResult: hoop is the observed or held hoop, rims are all hoop
     * boxes, balls are all ball detections unfiltered, and players are centers of confident,
     * non-empty player boxes.
     */
    public static final class Frame {
        public final double time;
        public final FollowBallRoutePlanner.Box hoop;
        public final Detection ball;
        public final List<FollowBallRoutePlanner.Box> rims = new ArrayList<>();
        public final List<Detection> balls = new ArrayList<>();
        public final List<double[]> players = new ArrayList<>();

        public Frame(double time, FollowBallRoutePlanner.Box hoop, Detection ball) {
            this.time = time;
            this.hoop = hoop;
            this.ball = ball;
        }
    }

    public final BallSelector ballSelector = new BallSelector();
    public final HoopSelector hoopSelector = new HoopSelector();
    public final List<Frame> frames = new ArrayList<>();
    public final List<FollowBallRoutePlanner.TrackPoint> trackPoints = new ArrayList<>();
    /**
     * Keyed by the exact time passed to addFrame; isStaticPoint and findCourt look up the same
     * values, taken from TrackPoint.time and Frame.time.
     */
    public final Set<Double> hoopShotTimes = new HashSet<>();
    public FollowBallRoutePlanner.Box lastHoop;
    /**
     * Starts very negative so that, before any hoop is seen, time - lastHoopTime exceeds
     * HOLD_SECONDS and nothing is held.
     */
    public double lastHoopTime = -Double.MAX_VALUE;
    /**
     * Counts frames whose ball was paired with a hoop; used only in the log line.
     */
    public int nearHoopShotFrames;

    public void addFrame(double time, List<Detection> detections, Detection fallback,
                  Detection rescueBall, FollowBallRoutePlanner.Box fallbackHoop) {
        // Hoop detections of this frame.
        List<Detection> hoopDetections = new ArrayList<>();
        for (Detection detection : detections) {
            if (detection.kind == KIND_HOOP) {
                hoopDetections.add(detection);
            }
        }
        // Pass hoop detections so BallSelector can do hoop-relative ball association.
        Selection ballSelection = ballSelector.select(fallback, rescueBall, detections, hoopDetections, time, true);
        // True only when the ball came with a paired hoop, either from hoop pairing alone or from
        // possession agreeing with it.
        boolean nearHoopBall = ballSelection != null && ballSelection.hoop != null;
        // The ball's paired hoop is passed as HoopSelector's override, so it wins over raw hoop
        // detections.
        FollowBallRoutePlanner.Box observedHoop = hoopSelector.select(
                hoopDetections,
                ballSelection == null ? null : ballSelection.hoop,
                fallbackHoop
        );
        if (observedHoop != null) {
            lastHoop = observedHoop;
            lastHoopTime = time;
            // Runs before this frame's point is appended, so only earlier points within
            // MAX_GAP_SECONDS get the new rim.
            updateHoop(observedHoop, time, nearHoopBall);
        }
        // Without a new hoop, the last one is reused for up to HOLD_SECONDS, here 2 s.
        FollowBallRoutePlanner.Box frameHoop = observedHoop != null
                ? observedHoop
                : (time - lastHoopTime <= HOLD_SECONDS ? lastHoop : null);
        if (ballSelection != null) {
            if (nearHoopBall) {
                nearHoopShotFrames++;
            }
            if (ballSelection.shotHoop != null) {
                hoopShotTimes.add(time);
            }
            // True if any raw hoop detection in this frame overlaps the frame hoop; a held hoop
            // with no current detections gives false.
            boolean overlaps = false;
            if (frameHoop != null) {
                for (Detection hoop : hoopDetections) {
                    overlaps |= hoop.box.overlaps(frameHoop);
                }
            }
            // Without a possession hoop, the box of the confident player nearest the ball is used,
            // as computed by nearestHoop.
            FollowBallRoutePlanner.Box shotHoop = ballSelection.shotHoop != null
                    ? ballSelection.shotHoop
                    : nearestHoop(ballSelection.ball.centerX(), ballSelection.ball.centerY(), detections);
            trackPoints.add(new FollowBallRoutePlanner.TrackPoint(time,
                    ballSelection.ball.centerX(),
                    ballSelection.ball.centerY(),
                    ballSelection.ball.confidence,
                    nearHoopBall,
                    frameHoop,
                    overlaps,
                    shotHoop));
        }
        // A Frame is stored even when no ball was selected, so findCourt and buildResult see every
        // frame's rims and players.
        Frame frame = new Frame(time, frameHoop, ballSelection == null ? null : ballSelection.ball);
        for (Detection detection : detections) {
            if (detection.kind == KIND_HOOP) {
                frame.rims.add(detection.box);
            } else if (detection.kind == KIND_BALL) {
                frame.balls.add(detection);
            } else if (detection.kind == KIND_PLAYER
                    && detection.confidence >= 0.45F
                    && detection.box.width > 0.0
                    && detection.box.height > 0.0) {
                frame.players.add(new double[]{detection.centerX(), detection.centerY()});
            }
        }
        frames.add(frame);
    }

    /**
     * Walks track points from newest to oldest and stops at the first one more than
     * MAX_GAP_SECONDS older, which relies on points being in time order. When allowProbeHoops is
     * false, only points without a rim are filled. The second argument to withRim is true only
     * when the old point had a rim flagged and that rim overlaps the new hoop.
     */
    public final void updateHoop(FollowBallRoutePlanner.Box hoop, double time, boolean allowProbeHoops) {
        for (int i = trackPoints.size() - 1; i >= 0; i--) {
            FollowBallRoutePlanner.TrackPoint point = trackPoints.get(i);
            if (time - point.time > MAX_GAP_SECONDS) {
                break;
            }
            if (allowProbeHoops || point.rim == null) {
                trackPoints.set(i, point.withRim(
                        hoop,
                        point.hasRim && point.rim != null && point.rim.overlaps(hoop)
                ));
            }
        }
    }

    /**
     * Estimates the court's x range from where moving balls appear; returns {left, right, rimX, rimY} or null.
     */
    public final double[] findCourt(List<double[]> staticAnchors) {
        // 25 bins of width 0.04 across x.
        final int binCount = 25;
        final double binWidth = 1.0 / binCount;
        int[] total = new int[binCount];
        for (Frame f : frames) {
            // A set per frame, so each bin counts at most once per frame however many balls fall
            // in it.
            Set<Integer> bins = new HashSet<>();
            // The ball of a possession-shot frame is counted even if it sits on a static position.
            if (hoopShotTimes.contains(f.time) && f.ball != null) {
                bins.add((int) (Math.min(Math.max(f.ball.centerX(), 0.0), 0.999) / binWidth));
            }
            for (Detection ball : f.balls) {
                if (isStaticDetection(ball, staticAnchors)) {
                    continue;
                }
                bins.add((int) (Math.min(Math.max(ball.centerX(), 0.0), 0.999) / binWidth));
            }
            for (int b : bins) {
                total[b]++;
            }
        }
        int allBalls = 0;
        int justIndex = -1;
        int justValue = 0;
        for (int i = 0; i < binCount; i++) {
            allBalls += total[i];
            if (total[i] > justValue) {
                justValue = total[i];
                justIndex = i;
            }
        }
        if (allBalls <= 0 || justValue <= 0) {
            return null;
        }

        // Grows a contiguous span around the peak bin while neighbours have at least max(2, 18% of
        // peak); e.g. peak 40 gives threshold 7.
        int threshold = Math.max(2, (int) (justValue * 0.18));
        int left = justIndex;
        while (left - 1 >= 0 && total[left - 1] >= threshold) {
            left--;
        }
        int right = justIndex;
        while (right + 1 < binCount && total[right + 1] >= threshold) {
            right++;
        }
        int insideBalls = 0;
        for (int i = left; i <= right; i++) {
            insideBalls += total[i];
        }
        // Requires enough activity outside the span, at least max(3, 5% of all counts), e.g. 5 of
        // 100; otherwise no court edge is reported.
        if (allBalls - insideBalls < Math.max(3, (int) (allBalls * 0.05))) {
            return null;
        }

        // The span is widened by 0.10 on each side and clamped to [0, 1].
        double leftX = Math.max(0.0, left * binWidth - 0.10);
        double rightX = Math.min(1.0, (right + 1) * binWidth + 0.10);
        // A TreeMap with a strict > comparison means ties between rim bins go to the lowest bin.
        Map<Integer, Integer> rimXBins = new TreeMap<>();
        Map<Integer, double[]> rimXCenter = new HashMap<>();
        for (Frame f : frames) {
            for (FollowBallRoutePlanner.Box rim : f.rims) {
                if (rim.width <= 0.0
                        || rim.height <= 0.0
                        || !Double.isFinite(rim.centerX())
                        || rim.centerX() < leftX
                        || rim.centerX() > rightX) {
                    continue;
                }
                int bin = (int) (Math.min(Math.max(rim.centerX(), 0.0), 0.999) / binWidth);
                rimXBins.merge(bin, 1, Integer::sum);
                // Keeps the last rim center seen in each bin; that one center becomes the
                // reference rim.
                rimXCenter.put(bin, new double[]{rim.centerX(), rim.centerY()});
            }
        }
        Integer rimBin = null;
        for (Map.Entry<Integer, Integer> entry : rimXBins.entrySet()) {
            if (rimBin == null || entry.getValue() > rimXBins.get(rimBin)) {
                rimBin = entry.getKey();
            }
        }
        if (rimBin == null) {
            return null;
        }

        double[] rimCenter = rimXCenter.get(rimBin);
        // Collects evidence of other rims outside the span; without it the method returns null.
        NeighborEvidence neighbors = new NeighborEvidence();
        for (Frame f : frames) {
            List<double[]> nonStaticBalls = new ArrayList<>();
            for (Detection ball : f.balls) {
                if (isStaticDetection(ball, staticAnchors)) {
                    continue;
                }
                nonStaticBalls.add(new double[]{ball.centerX(), ball.centerY()});
            }
            neighbors.add(f.time, rimCenter, leftX, rightX, f.rims, nonStaticBalls, f.players);
        }

        double[] neighborX = neighbors.resolve(leftX, rightX);
        if (neighborX == null) {
            return null;
        }

        // Each edge is the widened span edge only if that side has neighbour evidence; otherwise
        // it is 0 or 1.
        double pruneLeft = neighborX[0];
        double pruneRight = neighborX[1];
        return new double[]{pruneLeft, pruneRight, rimCenter[0], rimCenter[1]};
    }

    /**
     * Must be called after all addFrame calls; it works on a copy of trackPoints, so repeated
     * calls start from the same points.
     */
    public Result buildResult(double durationSeconds) {
        List<FollowBallRoutePlanner.TrackPoint> points = new ArrayList<>(trackPoints);
        FollowBallRoutePlanner.Court court = new FollowBallRoutePlanner.Court();
        StringBuilder log = new StringBuilder(String.format(Locale.US,
                "frames=%d selected=%d held=%d nearHoopShotFrames=%d",
                frames.size(), points.size(), hoopShotTimes.size(), nearHoopShotFrames
        ));
        List<double[]> staticAnchors = staticPositions();
        // Combines locked selector anchors with frequently seen positions from staticPositions.
        List<double[]> nearAnchors = new ArrayList<>(ballSelector.anchorCenters());
        nearAnchors.addAll(staticAnchors);
        if (!nearAnchors.isEmpty()) {
            int before = points.size(); // Drop points on static ball positions; possession shot frames are kept.
            points.removeIf(point -> isStaticPoint(nearAnchors, point));
            log.append(String.format(Locale.US, " staticPrune=%d/%d", before - points.size(), before));
        }
        // Only staticPositions, not selector anchors, are used to exclude balls inside findCourt.
        double[] court3 = findCourt(staticAnchors);
        double[] trustedHoop = null;
        if (court3 != null) {
            double pruneLeft = court3[0];
            double pruneRight = court3[1];
            int kept = 0;
            for (FollowBallRoutePlanner.TrackPoint point : points) {
                if (point.x >= pruneLeft && point.x <= pruneRight) {
                    kept++;
                }
            }
            // The court is accepted only if enough remaining points fall inside it: at least
            // max(5, 30% of points), e.g. 12 of 40.
            if (kept >= Math.max(5, (int) (points.size() * 0.30))) {
                court = new FollowBallRoutePlanner.Court(new double[]{pruneLeft, pruneRight});
                trustedHoop = new double[]{court3[2], court3[3]};
                int before = points.size();
                points.removeIf(point -> outsideRange(pruneLeft, pruneRight, point));
                for (int i = 0; i < points.size(); i++) {
                    FollowBallRoutePlanner.TrackPoint point = points.get(i);
                    // Rims outside the accepted range are cleared from kept points, with their
                    // flag set to false.
                    if (point.rim != null && (point.rim.centerX() < pruneLeft || point.rim.centerX() > pruneRight)) {
                        points.set(i, point.withRim(null, false));
                    }
                }
                log.append(String.format(Locale.US, " courtPrune=[%.3f,%.3f] hoopX=%.3f pruned=%d",
                        pruneLeft, pruneRight, court3[2], before - points.size()));
            } else {
                log.append(String.format(Locale.US, " courtPruneSkipped=[%.3f,%.3f] kept=%d/%d",
                        pruneLeft, pruneRight, kept, points.size()));
            }
        }
        for (Frame frame : frames) {
            court.updateCrowd(frame.players, frame.time);
            List<FollowBallRoutePlanner.Box> courtRims = new ArrayList<>();
            for (FollowBallRoutePlanner.Box rim : frame.rims) {
                if (court.contains(rim.centerX()) && rim.width > 0.0 && rim.height > 0.0) {
                    courtRims.add(rim);
                }
            }
            // With an accepted court, the court's reference rim is the target every frame;
            // otherwise the frame's own hoop is used.
            double[] target = trustedHoop != null
                    ? trustedHoop
                    : (frame.hoop == null ? null : new double[]{frame.hoop.centerX(), frame.hoop.centerY()});
            FollowBallRoutePlanner.Box rim = null;
            if (target != null) {
                double best = Double.POSITIVE_INFINITY;
                // Picks the court rim nearest the target; if there is no target, only a lone rim
                // is accepted, to avoid guessing.
                for (FollowBallRoutePlanner.Box candidate : courtRims) {
                    double distance = Math.hypot(candidate.centerX() - target[0], candidate.centerY() - target[1]);
                    if (distance < best) {
                        best = distance;
                        rim = candidate;
                    }
                }
            } else if (courtRims.size() == 1) {
                rim = courtRims.get(0);
            }
            if (rim != null) {
                court.addRimSample(rim, frame.time);
            }
        }
        // Dedupe runs last, after static and court pruning.
        List<FollowBallRoutePlanner.TrackPoint> deduped = dedupeTrack(points, durationSeconds);
        log.append(String.format(Locale.US, " track=%d rims=%d crowds=%d staticLocked=%d frozen=%d",
                deduped.size(), court.rims.size(), court.crowds.size(), ballSelector.anchorCenters().size(), staticAnchors.size()));
        return new Result(deduped, court, log.toString());
    }

    /**
     * Finds ball positions that were detected in too many frames; these are treated as static objects.
     */
    public final List<double[]> staticPositions() {
        // 0.02 cells give a 50 by 50 grid over the clamped frame.
        final double bin = 0.02;
        Map<Long, double[]> buckets = new HashMap<>();
        int frames = 0;
        for (Frame frame : this.frames) {
            for (Detection ball : frame.balls) {
                int bx = (int) (Math.min(Math.max(ball.centerX(), 0.0), 0.999) / bin);
                int by = (int) (Math.min(Math.max(ball.centerY(), 0.0), 0.999) / bin);
                // Packs the x cell into the high 32 bits and the y cell into the low bits; both
                // are non-negative, so the OR does not mix them.
                long key = ((long) bx << 32) | by;
                double[] acc = buckets.computeIfAbsent(key, FollowBallTrackBuilder::newAccumulator);
                acc[0]++;
                acc[1] += ball.centerX();
                acc[2] += ball.centerY();
            }
            if (!frame.balls.isEmpty()) {
                // Counts only frames with at least one ball; this is the base for the 10%
                // threshold.
                frames++;
            }
        }
        List<double[]> result = new ArrayList<>();
        if (frames == 0) {
            return result;
        }
        // A cell is static if it holds at least max(30, 10% of ball frames) detections, e.g. 60
        // for 600 frames; the mean position of its balls is reported.
        int needed = Math.max(30, (int) (frames * 0.10));
        for (double[] acc : buckets.values()) {
            if (acc[0] >= needed) {
                result.add(new double[]{acc[1] / acc[0], acc[2] / acc[0]});
            }
        }
        return result;
    }

    /**
     * Possession-shot points are never treated as static; otherwise any point within 0.03 of an
     * anchor is.
     */
    public final boolean isStaticPoint(List<double[]> staticAnchors, FollowBallRoutePlanner.TrackPoint point) {
        if (hoopShotTimes.contains(point.time)) {
            return false;
        }
        for (double[] anchor : staticAnchors) {
            if (Math.hypot(point.x - anchor[0], point.y - anchor[1]) <= 0.03) {
                return true;
            }
        }
        return false;
    }

    public static boolean outsideRange(double left, double right, FollowBallRoutePlanner.TrackPoint point) {
        return point.x < left || point.x > right;
    }

    /**
     * Counts evidence of other hoops beside the court: rims outside [left, right] and away from
     * the reference rim that have players below them, balls near them, and a ball near the
     * reference rim, repeated over time.
     */
    public static final class NeighborEvidence {
        public static final double COURT_RADIUS = 0.08;
        public static final double BALL_X = 0.12;
        public static final double BALL_Y = 0.18;
        public static final double PLAYER_X = 0.16;
        public static final double PLAYER_TOP = 0.04;
        public static final double PLAYER_BOTTOM = 0.42;
        public static final double OFFSET_X = 0.22;
        public static final int GRID_X = 16;
        public static final int GRID_Y = 12;
        public static final int MIN_FRAMES = 4;
        public static final int MIN_FRAME_SPAN = 5;
        public static final int MIN_BALLS = 3;
        public static final double BUCKET_SECONDS = 0.6;
        public static final int BALL_BUCKET_SCALE = 50;

        /**
         * Key is a signed grid cell (negative means left of the court); value [0] holds time
         * buckets as a TreeSet and value [1] holds distinct ball cells.
         */
        public final Map<Integer, Set<Integer>[]> bins = new TreeMap<>();

        private NeighborEvidence() {}

        public void add(double time, double[] hoop, double left, double right,
                 List<FollowBallRoutePlanner.Box> rims, List<double[]> balls,
                 List<double[]> players) {
            // Negative or non-finite times are ignored, since they would give bad time buckets.
            if (!Double.isFinite(time) || time < 0.0) {
                return;
            }

            // The frame is used only if one of its rims lies within COURT_RADIUS of the reference
            // rim, meaning the reference hoop is visible.
            boolean validHoop = false;
            for (FollowBallRoutePlanner.Box rim : rims) {
                validHoop |= Math.hypot(rim.centerX() - hoop[0], rim.centerY() - hoop[1]) <= COURT_RADIUS;
            }
            if (!validHoop) {
                return;
            }

            // Time is bucketed into 0.6 s steps, so evidence is counted by distinct time spans,
            // not by frame counts.
            int bucket = (int) (time / BUCKET_SECONDS);
            for (FollowBallRoutePlanner.Box rim : rims) {
                if (rim.width <= 0.0 || rim.height <= 0.0
                        || !Double.isFinite(rim.centerX())
                        || !Double.isFinite(rim.centerY())
                        || rim.centerX() < 0.0
                        || rim.centerX() > 1.0
                        || rim.centerY() < 0.0
                        || rim.centerY() > 1.0) {
                    continue;
                }

                double x = rim.centerX();
                double y = rim.centerY();
                // Rims inside the court range, or within 0.22 horizontally of the reference rim,
                // are not neighbours.
                if ((x >= left && x <= right) || Math.abs(hoop[0] - x) <= OFFSET_X) {
                    continue;
                }

                // Players support a rim when within 0.16 horizontally and from 0.04 above to 0.42
                // below its center.
                int supportedPlayers = 0;
                for (double[] player : players) {
                    if (Math.abs(player[0] - x) <= PLAYER_X
                            && player[1] >= y - PLAYER_TOP
                            && player[1] <= y + PLAYER_BOTTOM) {
                        supportedPlayers++;
                    }
                }

                List<double[]> paths = new ArrayList<>();
                boolean hasHoopFloor = false;
                for (double[] ball : balls) {
                    if (Math.abs(ball[0] - x) < BALL_X
                            && Math.abs(ball[1] - y) < BALL_Y) {
                        paths.add(ball);
                    }
                    // Also requires a ball within 0.16 by 0.28 of the reference rim in the same
                    // frame.
                    hasHoopFloor |= Math.abs(ball[0] - hoop[0]) < 0.16
                            && Math.abs(ball[1] - hoop[1]) < 0.28;
                }
                if (supportedPlayers < 2 || paths.isEmpty() || !hasHoopFloor) {
                    continue;
                }

                int gridX = (int) (x * GRID_X);
                int gridY = (int) (y * GRID_Y);
                // Cell id 1 + gridX*16 + gridY, negated on the left; e.g. x 0.9, y 0.3 gives 1 +
                // 14*16 + 3 = 228, and the +1 keeps cell 0 from losing its sign.
                int key = (1 + gridX * GRID_X + gridY) * (x < left ? -1 : 1);
                Set<Integer>[] entry = bins.computeIfAbsent(key, ignored -> newBin());
                entry[0].add(bucket);
                for (double[] path : paths) {
                    // Ball positions are packed into 50-step cells so that repeated sightings of
                    // the same spot count once.
                    entry[1].add((int) (path[0] * BALL_BUCKET_SCALE) * 64
                            + (int) (path[1] * BALL_BUCKET_SCALE));
                }
            }
        }

        /**
         * A side counts when one of its cells has at least 4 distinct time buckets spanning at
         * least 5 buckets (3 s) and at least 3 distinct ball cells; null if neither side
         * qualifies.
         */
        public double[] resolve(double left, double right) {
            boolean hasLeft = false;
            boolean hasRight = false;
            for (Map.Entry<Integer, Set<Integer>[]> entry : bins.entrySet()) {
                // Index 0 is created as a TreeSet by newBin, so first and last are the earliest
                // and latest buckets.
                TreeSet<Integer> frames = (TreeSet<Integer>) entry.getValue()[0];
                if (frames.size() < MIN_FRAMES
                        || frames.last() - frames.first() < MIN_FRAME_SPAN
                        || entry.getValue()[1].size() < MIN_BALLS) {
                    continue;
                }
                if (entry.getKey() < 0) {
                    hasLeft = true;
                } else {
                    hasRight = true;
                }
            }
            if (!hasLeft && !hasRight) {
                return null;
            }
            return new double[]{hasLeft ? left : 0.0, hasRight ? right : 1.0};
        }

        public static Set<Integer>[] newBin() {
            return new Set[]{new TreeSet<>(), new HashSet<>()};
        }
    }

    /**
     * Holds the current hoop and prefers continuity: a shot hoop wins, then the detection nearest
     * the current hoop if close enough, then the most confident detection, then the caller's held
     * hoop.
     */
    public static final class HoopSelector {
        /**
         * Updated on every non-null return; a null return leaves it unchanged.
         */
        public FollowBallRoutePlanner.Box current;

        public FollowBallRoutePlanner.Box select(List<Detection> hoops, FollowBallRoutePlanner.Box shotHoop,
                                          FollowBallRoutePlanner.Box holdHoop) {
            if (shotHoop != null) {
                return current = shotHoop;
            }
            List<Detection> valid = new ArrayList<>();
            for (Detection hoop : hoops) {
                if (hoop.kind == KIND_HOOP
                        && hoop.box.width > 0.0
                        && hoop.box.height > 0.0
                        && Double.isFinite(hoop.box.centerX())
                        && Double.isFinite(hoop.box.centerY())) {
                    valid.add(hoop);
                }
            }
            if (current != null && !valid.isEmpty()) {
                Detection nearest = valid.get(0);
                for (Detection hoop : valid) {
                    if (distance(current, hoop.box) < distance(current, nearest.box)) {
                        nearest = hoop;
                    }
                }
                // Allowed jump is max(0.08, 4 times the current hoop's larger side); e.g. a 0.05
                // hoop may move up to 0.20.
                double maxMove = Math.max(0.08, Math.max(current.width, current.height) * 4.0);
                if (distance(current, nearest.box) <= maxMove) {
                    return current = nearest.box;
                }
            }
            if (!valid.isEmpty()) {
                // Ties in confidence keep the earliest valid detection.
                Detection strongest = valid.get(0);
                for (Detection hoop : valid) {
                    if (hoop.confidence > strongest.confidence) {
                        strongest = hoop;
                    }
                }
                return current = strongest.box;
            }
            if (holdHoop != null) {
                return current = holdHoop;
            }
            return null;
        }

        public static double distance(FollowBallRoutePlanner.Box a, FollowBallRoutePlanner.Box b) {
            double dx = a.centerX() - b.centerX();
            double dy = a.centerY() - b.centerY();
            return Math.sqrt(dx * dx + dy * dy);
        }
    }

    /**
     * Same 0.03 radius as isStaticPoint.
     */
    public static boolean isStaticDetection(Detection ball, List<double[]> anchors) {
        for (double[] anchor : anchors) {
            if (Math.hypot(ball.centerX() - anchor[0], ball.centerY() - anchor[1]) <= 0.03) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the box of the confident player (at least 0.45) closest to the point. Distance is
     * measured to the box edge and is zero when the point is inside; ties within 1e-4 go to the
     * more confident player.
     */
    public static FollowBallRoutePlanner.Box nearestHoop(
            double x,
            double y,
            List<Detection> detections
    ) {
        if (!Double.isFinite(x) || !Double.isFinite(y)) {
            return null;
        }
        double best = Double.MAX_VALUE;
        double bestConfidence = 0.0f;
        FollowBallRoutePlanner.Box result = null;
        for (Detection detection : detections) {
            if (detection.kind != KIND_PLAYER || detection.confidence < 0.45f) {
                continue;
            }
            FollowBallRoutePlanner.Box box = detection.box;
            if (box.width <= 0.0 || box.height <= 0.0 || !box.isValid()) {
                continue;
            }
            // Per-axis gap outside the box; e.g. left 0.2, right 0.4, x 0.1 gives dx 0.1.
            double dx = Math.max(box.left() - x, Math.max(0.0, x - box.right()));
            double dy = Math.max(box.top() - y, Math.max(0.0, y - box.bottom()));
            double distance = Math.hypot(dx, dy);
            if (distance < best - 1.0e-4
                    || (Math.abs(distance - best) <= 1.0e-4
                    && detection.confidence > bestConfidence)) {
                best = distance;
                bestConfidence = detection.confidence;
                result = box;
            }
        }
        return result;
    }

    public static double timeOf(FollowBallRoutePlanner.TrackPoint point) {
        return point.time;
    }

    /**
     * Accumulator layout is {count, sum of x, sum of y}, as used by staticPositions.
     */
    public static double[] newAccumulator(Long ignored) {
        return new double[3];
    }

    /**
     * Keeps finite points with time in [0, duration] and sorts them stably by time. It then merges
     * any point less than 0.02 s after the last kept point into it: a visible point replaces an
     * invisible one, otherwise higher confidence wins. Because comparison is against the last kept
     * point, a run of close points collapses to one.
     */
    public static List<FollowBallRoutePlanner.TrackPoint> dedupeTrack(
            List<FollowBallRoutePlanner.TrackPoint> input,
            double duration
    ) {
        List<FollowBallRoutePlanner.TrackPoint> sorted = new ArrayList<>();
        for (FollowBallRoutePlanner.TrackPoint point : input) {
            if (Double.isFinite(point.time)
                    && point.time >= 0.0
                    && point.time <= duration
                    && Double.isFinite(point.x)
                    && Double.isFinite(point.y)) {
                sorted.add(point);
            }
        }
        sorted.sort(Comparator.comparingDouble(FollowBallTrackBuilder::timeOf));

        List<FollowBallRoutePlanner.TrackPoint> compact = new ArrayList<>();
        for (FollowBallRoutePlanner.TrackPoint point : sorted) {
            if (compact.isEmpty()) {
                compact.add(point);
                continue;
            }
            FollowBallRoutePlanner.TrackPoint previous = compact.get(compact.size() - 1);
            if (point.time - previous.time < 0.02) {
                if ((point.visible && !previous.visible)
                        || (point.visible == previous.visible && point.confidence > previous.confidence)) {
                    compact.set(compact.size() - 1, point);
                }
                continue;
            }
            compact.add(point);
        }
        return compact;
    }
}
