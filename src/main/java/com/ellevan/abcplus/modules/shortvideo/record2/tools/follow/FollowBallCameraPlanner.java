/*
 * Turns time-stamped ball detections, plus optional player positions, into one crop center per
 * frame at 30 fps, in coordinates normalized to 0–1 of the source frame. planCamera filters and
 * de-duplicates the ball samples, drops single-sample spikes and resamples them into per-frame
 * targets, with optional pass-receiver and reset targets. A second pass bounds each frame against
 * its look-ahead targets with smoothWithinBounds and nudges the result toward a nearby player. Two
 * Axis instances then follow it with limits on speed, acceleration and jerk. Frames without a
 * fresh target drift instead toward the densest player group found by findBestBall.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools.follow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Converts detected ball observations into a smooth crop path with one crop center per frame.
 */
public final class FollowBallCameraPlanner {

    /**
     * Sets the frame count and frame times only; Axis.step integrates with its own fixed 1/30 s
     * step.
     */
    public static final int FRAME_RATE = 30;
    public static final double MIN_CONFIDENCE = 0.15D;

    /**
     * Ball-only planning, with an empty people list.
     */
    public static List<Frame> plan(List<Observation> observations, Geometry geometry, double durationSeconds) {
        return planCamera(observations, Collections.<People>emptyList(), geometry, durationSeconds);
    }

    public static List<Frame> planCamera(List<Observation> observations,
                                         List<People> peopleObservations,
                                         Geometry geometry,
                                         double durationSeconds) {
        // A NaN, infinite, zero or negative duration throws IllegalArgumentException before any
        // input is read.
        if (!Double.isFinite(durationSeconds) || durationSeconds <= 0D) {
            throw new IllegalArgumentException("视频时长无效");
        }

        // Kept observations need a finite time in [0, duration], a finite ball point and a finite
        // confidence of at least MIN_CONFIDENCE.
        List<Observation> players = new ArrayList<>();
        for (Observation observation : observations) {
            if (!Double.isFinite(observation.time)
                    || observation.time < 0D
                    || observation.time > durationSeconds
                    || !isValidPoint(observation.ball)
                    || !Double.isFinite(observation.confidence)
                    || observation.confidence < MIN_CONFIDENCE) {
                continue;
            }
            players.add(observation);
        }
        // Ascending time order is required by the de-duplication below and by the forward-only
        // cursor in the frame loop.
        players.sort(Comparator.comparingDouble(FollowBallCameraPlanner::getObservationTime));

        List<Observation> samples = new ArrayList<>();
        for (Observation observation : players) {
            // Samples less than 0.1 ms after the last kept one count as duplicates. The strictly
            // higher confidence replaces it; on a tie the earlier sample stays.
            if (!samples.isEmpty() && observation.time - samples.get(samples.size() - 1).time < 0.0001D) {
                if (observation.confidence > samples.get(samples.size() - 1).confidence) {
                    samples.set(samples.size() - 1, observation);
                }
                continue;
            }
            samples.add(observation);
        }

        List<Observation> cleaned = new ArrayList<>();
        for (int i = 0; i < samples.size(); i++) {
            Observation current = samples.get(i);
            // Spike removal checks interior samples against their neighbours in the de-duplicated
            // list. For example, previous (0.50, 0.50) at 1.0 s, next (0.52, 0.50) at 1.2 s and
            // current (0.80, 0.50) give a span of 0.2 ≤ 0.35, a neighbour distance of 0.02 < 0.06
            // and a leap of min(0.30, 0.28) = 0.28 > 0.18, so current is dropped.
            if (i > 0 && i + 1 < samples.size()) {
                Observation previous = samples.get(i - 1);
                Observation next = samples.get(i + 1);
                double neighborDistance = distance(previous.ball, next.ball);
                double leapDistance = Math.min(distance(current.ball, previous.ball), distance(current.ball, next.ball));
                if (next.time - previous.time <= 0.35D
                        && neighborDistance < 0.06D
                        && leapDistance > 0.18D) {
                    continue;
                }
            }
            cleaned.add(current);
        }
        samples = cleaned;
        // Interpolation needs at least two samples, so fewer after cleaning throws.
        if (samples.size() < 2) {
            throw new IllegalArgumentException("当前片段还没有可用篮球轨迹");
        }

        // One frame per 1/30 s with both ends included. A 2.0 s clip gives ceil(60) + 1 = 61
        // frames; a 10.01 s clip gives 302, and the last time is capped at 10.01.
        long totalLong = (long) Math.ceil(durationSeconds * FRAME_RATE) + 1L;
        // Keeps the int cast and the list capacities in range.
        if (totalLong > Integer.MAX_VALUE - 8L) {
            throw new IllegalArgumentException("视频过长");
        }
        int total = (int) totalLong;
        List<People> people = new ArrayList<>();
        // People samples are only time-filtered here; their positions are validated where they are
        // used.
        for (People observation : peopleObservations) {
            if (Double.isFinite(observation.time)
                    && observation.time >= 0
                    && observation.time <= durationSeconds) {
                people.add(observation);
            }
        }
        people.sort(Comparator.comparingDouble(FollowBallCameraPlanner::getPeopleTime));

        // Three lists indexed by frame, where null marks a frame with no usable target of that
        // kind.
        List<Point> targets = new ArrayList<>(total);
        List<Point> strongPassTargets = new ArrayList<>(total);
        List<Point> resetTargets = new ArrayList<>(total);
        int cursor = 0;
        for (int frame = 0; frame < total; frame++) {
            double time = Math.min(frame / (double) FRAME_RATE, durationSeconds);
            // Frame times only grow, so the cursor moves forward to the last sample at or before
            // time.
            while (cursor + 1 < samples.size() && samples.get(cursor + 1).time <= time) {
                cursor++;
            }
            Observation before = samples.get(cursor);
            // A frame before the first sample is stale. More than 0.45 s after a sample, it is
            // stale only when there is no next sample or the next one is over 0.8 s away: with
            // samples at 1.0 s and 1.6 s, 1.5 s interpolates; with 1.0 s and 2.0 s, it is stale.
            boolean stale = time < before.time;
            if (!stale && time - before.time > 0.45D) {
                stale = cursor + 1 >= samples.size() || samples.get(cursor + 1).time - before.time > 0.8D;
            }
            Point point = before.ball;
            if (time > before.time && cursor + 1 < samples.size()) {
                Observation after = samples.get(cursor + 1);
                double gap = after.time - before.time;
                double linear = clamp((time - before.time) / gap, 0D, 1D);
                double eased;
                if (gap <= 0.8D) {
                    eased = linear;
                } else {
                    // Over a long gap, hold the earlier sample and ease into the next one during its last 0.6 s.
                    double zone = 0.6D;
                    double normalized = clamp((time - (after.time - zone)) / zone, 0D, 1D);
                    // This is the smoothstep 3n² − 2n³. Because frames more than 0.45 s into a gap
                    // over 0.8 s are already marked stale, these eased points become targets only
                    // early in the gap, where n is at most 0.05 / 0.6 for a 1.0 s gap.
                    eased = normalized * ((3D - 2D * normalized) * normalized);
                }
                point = new Point(
                        before.ball.x + (after.ball.x - before.ball.x) * eased,
                        before.ball.y + (after.ball.y - before.ball.y) * eased
                );
            }
            targets.add(stale ? null : new Point(clamp(point.x, 0D, 1D), clamp(point.y, 0D, 1D)));
            // A pass target counts only when it is valid, inside 0–1 and within 0.40 s of its
            // sample, and the ball is already near it: within min(0.18, 0.9 × halfCropWidth)
            // horizontally and 0.22 vertically.
            Point strongPassPoint = before.passTarget;
            boolean strongPassBallAtReceiver = isValidPoint(strongPassPoint)
                    && time - before.time <= 0.40D
                    && clamp(strongPassPoint.x, 0D, 1D) == strongPassPoint.x
                    && clamp(strongPassPoint.y, 0D, 1D) == strongPassPoint.y
                    && Math.abs(point.x - strongPassPoint.x) < Math.min(0.18D, geometry.halfCropWidth * 0.90D)
                    && Math.abs(point.y - strongPassPoint.y) < 0.22D;
            strongPassTargets.add(stale || !strongPassBallAtReceiver ? null : strongPassPoint);
            // The reset target is the target from three frames earlier (frame 10 uses frame 7,
            // early frames use frame 0), and applies only within 0.40 s of a sample flagged reset.
            resetTargets.add(stale || !before.reset || time - before.time > 0.40D ? null : targets.get(Math.max(0, targets.size() - 4)));
        }

        // A stale first frame starts at the frame center. The inset clamp keeps the crop inside
        // the frame.
        Point firstTarget = targets.get(0) == null ? new Point(0.5D, 0.5D) : targets.get(0);
        Axis x = new Axis(clampInset(firstTarget.x, geometry.halfCropWidth));
        Axis y = new Axis(clampInset(firstTarget.y, geometry.halfCropHeight));
        List<Frame> frames = new ArrayList<>(total);

        // A value of -1 means no people sample has been reached yet.
        int peopleCursor = -1;
        for (int frame = 0; frame < total; frame++) {
            double time = Math.min(frame / (double) FRAME_RATE, durationSeconds);
            while (peopleCursor + 1 < people.size() && people.get(peopleCursor + 1).time <= time) {
                peopleCursor++;
            }
            if (targets.get(frame) != null) {
                // The look-ahead covers up to 30 frames (1 s), capped at the last frame, and
                // collects contiguous targets until the first stale one.
                int end = Math.min(total - 1, frame + FRAME_RATE);
                List<Point> upcoming = new ArrayList<>();
                for (int next = frame; next <= end && targets.get(next) != null; next++) {
                    upcoming.add(targets.get(next));
                }
                Point reset = resetTargets.get(frame);
                // smoothWithinBounds narrows from the last point backwards and stops at the first
                // conflict, so putting reset at index 0 makes it the first point dropped.
                if (reset != null) {
                    upcoming.add(0, reset);
                }
                Point strongPassTarget = null;
                // Only the earliest pass target in the window is used. Its presence also raises
                // the axis limits below for this frame.
                for (int next = frame; next <= end; next++) {
                    if (strongPassTargets.get(next) != null) {
                        strongPassTarget = strongPassTargets.get(next);
                        break;
                    }
                }
                if (strongPassTarget != null) {
                    // Add the upcoming pass target and the ball at the end of the look-ahead window.
                    upcoming.add(strongPassTarget);
                    if (targets.get(end) != null) {
                        upcoming.add(targets.get(end));
                    }
                }
                Point currentCenter = new Point(x.position, y.position);
                // A protection of 0.60 means each honoured point must lie within 60 % of the
                // half-crop from the center.
                Point target = smoothWithinBounds(currentCenter, upcoming, geometry.halfCropWidth, geometry.halfCropHeight, 0.60D);
                People nearest = peopleCursor >= 0 ? people.get(peopleCursor) : null;
                // Uses a player sample at most 0.5 s old and the player strictly closer than 0.22
                // to the ball. The goal then moves minimally so both fit, and if they can't, the
                // ball, which is listed last, wins.
                if (nearest != null && time - nearest.time <= 0.50D) {
                    Point ball = targets.get(frame);
                    Point found = null;
                    double bestDistance = 0.22D;
                    for (Point person : nearest.positions) {
                        if (!isValidPoint(person)
                                || clamp(person.x, 0D, 1D) != person.x
                                || clamp(person.y, 0D, 1D) != person.y) {
                            continue;
                        }
                        double candidate = distance(person, ball);
                        if (candidate < bestDistance) {
                            bestDistance = candidate;
                            found = person;
                        }
                    }
                    if (found != null) {
                        List<Point> group = new ArrayList<>();
                        group.add(found);
                        group.add(ball);
                        target = smoothWithinBounds(target, group, geometry.halfCropWidth, geometry.halfCropHeight, 0.60D);
                    }
                }
                // Reset uses smoothTowards, whose 0.92 protection lets the points sit closer to
                // the crop edge.
                if (reset != null) {
                    List<Point> resetPoints = new ArrayList<>();
                    resetPoints.add(reset);
                    resetPoints.add(targets.get(frame));
                    target = smoothTowards(target, resetPoints, geometry.halfCropWidth, geometry.halfCropHeight);
                } else if (strongPassTargets.get(frame) != null) {
                    // On a pass frame, keep the current ball inside the crop bounds.
                    target = smoothWithinBounds(target, Collections.singletonList(targets.get(frame)), geometry.halfCropWidth, geometry.halfCropHeight, 0.60D);
                }
                x.follow(target.x, geometry.halfCropWidth, strongPassTarget != null);
                y.follow(target.y, geometry.halfCropHeight, strongPassTarget != null);
            } else {
                // Without a target the center holds, unless a player sample at most 0.5 s old lets
                // findBestBall pick a group. Recall mode moves the axes at the lowest limits.
                Point leftCenter = new Point(x.position, y.position);
                People nearest = peopleCursor >= 0 ? people.get(peopleCursor) : null;
                boolean allowRecall = nearest != null && time - nearest.time <= 0.50D;
                if (allowRecall) {
                    leftCenter = findBestBall(nearest.positions, leftCenter, geometry);
                }
                x.step(leftCenter.x, geometry.halfCropWidth, false, true);
                y.step(leftCenter.y, geometry.halfCropHeight, false, true);
            }
            frames.add(new Frame(Math.min(frame / (double) FRAME_RATE, durationSeconds), new Point(x.position, y.position)));
        }
        return frames;
    }

    /**
     * Each ordered pair of valid players sets a candidate center 0.8 × half-crop to the right of
     * the first player's x and below the second player's y. With halfCropWidth 0.2 and first.x
     * 0.1, the center x is 0.26, and members need x in [0.10, 0.42]. The members' centroid is
     * clamped so all members stay within 0.8 × half-crop of it. The most members wins, and a tie
     * goes to the centroid nearer currentCenter. With no valid players, currentCenter is returned.
     */
    public static Point findBestBall(List<Point> people, Point currentCenter, Geometry geometry) {
        Point best = currentCenter;
        int bestCount = 0;
        for (Point first : people) {
            if (!isValidPoint(first)
                    || clamp(first.x, 0D, 1D) != first.x
                    || clamp(first.y, 0D, 1D) != first.y) {
                continue;
            }
            for (Point second : people) {
                if (!isValidPoint(second)
                        || clamp(second.x, 0D, 1D) != second.x
                        || clamp(second.y, 0D, 1D) != second.y) {
                    continue;
                }
                Point candidateCenter = new Point(
                        clampInset(first.x + geometry.halfCropWidth * 0.8D, geometry.halfCropWidth),
                        clampInset(second.y + geometry.halfCropHeight * 0.8D, geometry.halfCropHeight)
                );
                int count = 0;
                double sumX = 0D;
                double sumY = 0D;
                double minX = 1D;
                double maxX = 0D;
                double minY = 1D;
                double maxY = 0D;
                for (Point person : people) {
                    if (!isValidPoint(person)
                            || clamp(person.x, 0D, 1D) != person.x
                            || clamp(person.y, 0D, 1D) != person.y) {
                        continue;
                    }
                    if (Math.abs(person.x - candidateCenter.x) <= geometry.halfCropWidth * 0.8D + 0.000001D
                            && Math.abs(person.y - candidateCenter.y) <= geometry.halfCropHeight * 0.8D + 0.000001D) {
                        count++;
                        sumX += person.x;
                        sumY += person.y;
                        minX = Math.min(minX, person.x);
                        maxX = Math.max(maxX, person.x);
                        minY = Math.min(minY, person.y);
                        maxY = Math.max(maxY, person.y);
                    }
                }
                if (count == 0) {
                    continue;
                }
                Point centroid = new Point(
                        clampInset(clamp(sumX / count, maxX - geometry.halfCropWidth * 0.8D, minX + geometry.halfCropWidth * 0.8D), geometry.halfCropWidth),
                        clampInset(clamp(sumY / count, maxY - geometry.halfCropHeight * 0.8D, minY + geometry.halfCropHeight * 0.8D), geometry.halfCropHeight)
                );
                if (count > bestCount
                        || (count == bestCount && distance(centroid, currentCenter) < distance(best, currentCenter))) {
                    best = centroid;
                    bestCount = count;
                }
            }
        }
        return best;
    }

    public static Point smoothTowards(Point current, List<Point> targets, double cropWidth, double cropHeight) {
        return smoothWithinBounds(current, targets, cropWidth, cropHeight, 0.92D);
    }

    /**
     * cropWidth and cropHeight are half-crop extents here. The result is current moved the least
     * distance needed to honour as many trailing targets as fit. For example, a half-width of 0.2
     * with protection 0.6 and target x 0.5 gives [0.38, 0.62], so a current x of 0.3 becomes 0.38.
     */
    public static Point smoothWithinBounds(Point current,
                                           List<Point> targets,
                                           double cropWidth,
                                           double cropHeight,
                                           double featureProtection) {
        double minX = cropWidth;
        double maxX = 1D - cropWidth;
        double minY = cropHeight;
        double maxY = 1D - cropHeight;
        // Narrow the bounds from the last target backwards until they can no longer all be satisfied.
        for (int i = targets.size() - 1; i >= 0; i--) {
            Point target = targets.get(i);
            double nextMinX = Math.max(minX, clampInset(target.x - cropWidth * featureProtection, cropWidth));
            double nextMinY = Math.max(minY, clampInset(target.y - cropHeight * featureProtection, cropHeight));
            double nextMaxX = Math.min(maxX, clampInset(target.x + cropWidth * featureProtection, cropWidth));
            double nextMaxY = Math.min(maxY, clampInset(target.y + cropHeight * featureProtection, cropHeight));
            if (nextMinX > nextMaxX || nextMinY > nextMaxY) {
                break;
            }
            minX = nextMinX;
            minY = nextMinY;
            maxX = nextMaxX;
            maxY = nextMaxY;
        }
        return new Point(clamp(current.x, minX, maxX), clamp(current.y, minY, maxY));
    }

    public static boolean isValidPoint(Point point) {
        return point != null && Double.isFinite(point.x) && Double.isFinite(point.y);
    }

    public static double getObservationTime(Observation observation) {
        return observation.time;
    }

    public static double getPeopleTime(People people) {
        return people.time;
    }

    /**
     * Distance is in normalized units, so on a non-square frame an x step and a y step of the same
     * size cover different pixel counts.
     */
    public static double distance(Point first, Point second) {
        return Math.hypot(first.x - second.x, first.y - second.y);
    }

    /**
     * When min exceeds max the result is max.
     */
    public static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double clampInset(double value, double inset) {
        return clamp(value, inset, 1D - inset);
    }

    public static double clampLimit(double value, double min, double max) {
        return clamp(value, min, max);
    }

    public static double clampMargin(double value, double margin) {
        return clampInset(value, margin);
    }

    public static final class Point {
        public final double x;
        public final double y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * passTarget may be null; every use checks it with isValidPoint.
     */
    public static final class Observation {
        public final double time;
        public final Point ball;
        public final double confidence;
        public final boolean reset;
        public final Point passTarget;

        public Observation(double time, double x, double y, double confidence, boolean reset, Point passTarget) {
            this.time = time;
            this.ball = new Point(x, y);
            this.confidence = confidence;
            this.reset = reset;
            this.passTarget = passTarget;
        }
    }

    public static final class People {
        public final double time;
        public final List<Point> positions;

        public People(double time, List<Point> positions) {
            this.time = time;
            // The list is copied, so later changes to the caller's list don't affect this sample.
            this.positions = new ArrayList<>(positions);
        }
    }

    public static final class Frame {
        public final double time;
        public final Point center;

        public Frame(double time, Point center) {
            this.time = time;
            this.center = center;
        }
    }

    public static final class Geometry {
        public final double halfCropWidth;
        public final double halfCropHeight;
        public final int width;
        public final int height;
        public final int outputWidth;
        public final int outputHeight;
        public final int cropWidth;
        public final int cropHeight;

        /**
         * Landscape sources (width strictly greater than height) target a 1080x1920 output. A
         * 1920x1080 source gets scaleToOutput max(0.5625, 1.778) = 1.778, a crop of 607.5x1080
         * source pixels, halfCropWidth ≈ 0.158 and halfCropHeight 0.5, which locks the y axis. For
         * other sources the output is the source scaled to at most 1920 high, then zoomed 1.5×: a
         * 1080x1920 source gets a 720x1280 crop with half extents of 1/3.
         */
        public Geometry(int width, int height) {
            if (width < 2 || height < 2) {
                throw new IllegalArgumentException("视频尺寸无效");
            }
            this.width = width;
            this.height = height;
            boolean landscape = width > height;
            double scale = Math.min(1D, 1920D / height);
            this.outputWidth = landscape ? 1080 : evenFloor(width * scale);
            this.outputHeight = landscape ? 1920 : evenFloor(height * scale);
            double scaleToOutput = Math.max(outputWidth / (double) width, outputHeight / (double) height);
            if (!landscape) {
                scaleToOutput *= 1.5D;
            }
            double outputCropW = outputWidth / scaleToOutput;
            double outputCropH = outputHeight / scaleToOutput;
            this.halfCropWidth = Math.min(0.5D, outputCropW / (width * 2));
            this.halfCropHeight = Math.min(0.5D, outputCropH / (height * 2));
            this.cropWidth = Math.min(width, evenFloor(outputCropW));
            this.cropHeight = Math.min(height, evenFloor(outputCropH));
        }

        /**
         * Rounds down to an even value, never below 2, so 607.5 becomes 606.
         */
        public static int evenFloor(double value) {
            return Math.max(2, ((int) Math.floor(value / 2D)) * 2);
        }

        /**
         * The left edge is clamped inside the frame, then rounded down to even: a center x of 0.5
         * on width 1920 with a 606 crop gives 657, then 656.
         */
        public int cropLeft(Point center) {
            int x = (int) clampLimit(Math.round(center.x * width - cropWidth / 2D), 0D, width - cropWidth);
            return x / 2 * 2;
        }

        public int cropTop(Point center) {
            int y = (int) clampLimit(Math.round(center.y * height - cropHeight / 2D), 0D, height - cropHeight);
            return y / 2 * 2;
        }
    }

    /**
     * direction 0 means no direction yet. stillFrames starts at 30, so the first reversal isn't
     * held back.
     */
    public static final class Axis {
        public double velocity;
        public double acceleration;
        public double direction;
        public double stillFrames = 30;
        public double position;

        public Axis(double initial) {
            this.position = initial;
        }

        public void follow(double target, double inset, boolean strongPass) {
            step(target, inset, strongPass, false);
        }

        public void step(double target, double inset, boolean strongPass, boolean recall) {
            // A crop spanning almost the whole axis can't move, so the axis is pinned to the
            // center.
            if (inset >= 0.499D) {
                position = 0.5D;
                velocity = 0D;
                acceleration = 0D;
                return;
            }
            double error = target - position;
            double desiredDirection = error >= 0D ? 1D : -1D;
            boolean reversing = direction != 0D && desiredDirection != direction;
            // A reversal is only allowed after the axis has been still for at least 7 frames.
            double maxSpeed = recall ? 0.12D : strongPass ? 0.8D : 0.5D;
            double maxAcceleration = recall ? 0.30D : strongPass ? 1.3D : 1.0D;
            double maxJerk = recall ? 0.8D : strongPass ? 2.6D : 2.4D;
            double desiredVelocity = 0D;
            // During a blocked reversal desiredVelocity stays 0, so the axis brakes and counts
            // still frames until it may turn.
            if (Math.abs(error) > 0.003D && (!reversing || stillFrames >= 7D)) {
                if (reversing) {
                    direction = desiredDirection;
                }
                // Cruise speed follows the stopping-distance relation v = √(2ad) scaled by 0.55
                // and capped. In the normal mode an error of 0.1 gives √0.2 × 0.55 ≈ 0.246 per
                // second.
                double cruise = Math.min(maxSpeed, Math.sqrt(2D * maxAcceleration * Math.abs(error)) * 0.55D);
                desiredVelocity = desiredDirection * cruise;
            }
            double response = desiredVelocity == 0D ? 0.16D : 0.35D;
            double desiredAcceleration = clampLimit((desiredVelocity - velocity) / response, -maxAcceleration, maxAcceleration);
            double deltaDecay = 1D / 30D;
            // Acceleration changes by at most maxJerk / 30 per frame, for example 0.08 in the
            // normal mode.
            acceleration += clampLimit(desiredAcceleration - acceleration, -maxJerk * deltaDecay, maxJerk * deltaDecay);
            double previousVelocity = velocity;
            velocity += acceleration * deltaDecay;
            // A velocity sign flip that the demand doesn't ask for stops the axis instead of
            // overshooting.
            if (previousVelocity * velocity < 0D && desiredVelocity * velocity <= 0D) {
                velocity = 0D;
                acceleration = 0D;
            }
            // Stop once no movement is requested and the velocity has crossed or reached zero.
            if (desiredVelocity == 0D && previousVelocity * velocity <= 0D) {
                velocity = 0D;
                acceleration = 0D;
            }
            // Near-zero speed with no demand counts as a still frame. Direction updates only above
            // 0.001 to ignore residual drift.
            if (Math.abs(velocity) < 0.006D && desiredVelocity == 0D) {
                velocity = 0D;
                acceleration = 0D;
                stillFrames++;
            } else {
                stillFrames = 0D;
                if (Math.abs(velocity) > 0.001D) {
                    direction = velocity > 0D ? 1D : -1D;
                }
            }
            // Reaching either inset edge clears velocity and acceleration so the axis doesn't push
            // against the clamp.
            position = clampMargin(position + velocity * deltaDecay, inset);
            if (position <= inset || position >= 1D - inset) {
                velocity = 0D;
                acceleration = 0D;
            }
        }
    }
}
