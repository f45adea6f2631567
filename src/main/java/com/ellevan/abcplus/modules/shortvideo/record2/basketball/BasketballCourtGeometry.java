/*
 * Calibrates a single camera view of a basketball half court. fitCourt takes the residual pixel
 * mask of a three-point-line detection and extracts straight segments with a greedy RANSAC
 * (detectLines, findRun). It then selects the lane sides and the free-throw line, and seeds a
 * four-point homography from the lane corners and the points where the lane sides cross the arc.
 * It refines that homography with a robust Levenberg–Marquardt (refineFit over residuals) and
 * checks it against the free-throw circle in the mask. The accepted homography maps normalized
 * image coordinates to court meters and is wrapped in an instance that also records the camera
 * azimuth, while zoneLabel and signedArcDistance classify court points with the same metric
 * constants.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * 篮球场几何：由残差掩码中的禁区边线、罚球线和三分弧拟合一个单应矩阵，
 * 把归一化画面坐标映射到场地坐标（米）。
 */
public final class BasketballCourtGeometry {

    // ---------------- 官方场地坐标（米） ----------------
    public static final double hoopX = 7.5, hoopY = 1.575;
    /**
     * The hoop sits at x = 7.5 and the lane sides lie 2.45 m either side of it; y grows from the
     * hoop (1.575) toward the free-throw line (5.8).
     */
    public static final double arcRadius = 6.75, sideMargin = 0.9, laneLeft = 5.05, laneRight = 9.95;
    public static final double freeThrowY = 5.8, freeThrowRadius = 1.8;
    /** 三分弧与底角直线段衔接处的 y：小于等于它的部分三分线是直线 */
    public static final double arcEndY = Math.sqrt(2.002500000000005) + hoopY;

    public static final double lineTolerance = 0.30;
    public static final double minSpan = 3.0;

    // ---------------- 区域标签（按方位角） ----------------
    public static final String arcTopLabel = "弧顶";
    public static final String left45Label = "左45°";
    public static final String right45Label = "右45°";
    public static final String leftCornerLabel = "左底角";
    public static final String rightCornerLabel = "右底角";

    /** Receives diagnostic messages from the fitting; may be null. */
    @Nullable
    public static Consumer<String> logListener;

    /** Homography from normalized image coordinates to court meters (8 coefficients, h22 = 1). */
    public final double[] H;
    /** Azimuth (degrees) of the image bottom centre seen from the hoop; 0 = straight on, negative = left. */
    public final double cameraAngle;
    /** Zone label of {@link #cameraAngle}. */
    public final String cameraSide;

    /** Zone name of a court point in meters: the lane, or the side/angle plus three-point or mid-range. */
    @NonNull
    public static String zoneLabel(double xm, double ym) {
        // The lane test comes first: any point between the lane sides up to the free-throw line is
        // 禁区, whatever its arc distance.
        if (xm >= laneLeft && xm <= laneRight && ym <= freeThrowY) return "禁区";
        // The azimuth is measured from the +y axis through the hoop and is positive toward larger
        // x; e.g. (7.5, 9) gives atan2(0, 7.425) = 0°, the arc top.
        double az = Math.toDegrees(Math.atan2(xm - hoopX, ym - hoopY));
        // Example: (7.5, 9) lies 7.425 m from the hoop, 0.675 m beyond the 6.75 m arc, so the
        // label is 弧顶三分; a point exactly on the line (distance 0) counts as 中距离.
        return angleLabel(az) + (signedArcDistance(xm, ym) > 0 ? "三分" : "中距离");
    }

    /** Applies the 8-coefficient homography h (h22 = 1) to the point (xm, ym). */
    @NonNull
    public static double[] projectHomography(@NonNull double[] h, double xm, double ym) {
        // This is the third row of the 3×3 matrix with its last entry fixed at 1; dividing by it
        // turns the projective result into a plane point.
        double den = h[6] * xm + h[7] * ym + 1;
        return new double[]{(h[0] * xm + h[1] * ym + h[2]) / den, (h[3] * xm + h[4] * ym + h[5]) / den};
    }

    /** Fraction of the x-interval [x0,x1] over which the line really has point support. */
    public static double coverageRatio(@NonNull Line line, double x0, double x1) {
        // For a MergedLine the real support is its list of [minX, maxX] pieces; a plain Line
        // counts as one piece spanning its whole x extent.
        final List<double[]> segs = new ArrayList<>();
        if (line instanceof MergedLine) segs.addAll(((MergedLine) line).segments);
        else segs.add(new double[]{line.minX, line.maxX});
        // Sorting by start lets one sweep track the covered end, so overlaps count once: pieces
        // [0,3] and [2,5] over [0,5] add 3 then 2 for a ratio of 1.0, while [0,2] and [3,5] give
        // 4/5 = 0.8.
        segs.sort((u, v) -> compareX(u, v));
        double covered = 0;
        double end = x0;
        for (double[] s : segs) {
            // Each piece is clipped to [end, x1]; because end starts at x0, nothing left of the
            // interval is counted.
            double lo = Math.max(s[0], end), hi = Math.min(s[1], x1);
            if (hi > lo) {
                covered += hi - lo;
                end = hi;
            }
        }
        // The 1e-9 floor makes an empty or reversed interval yield 0 instead of dividing by zero
        // or a negative width.
        return covered / Math.max(1e-9, x1 - x0);
    }

    public static void log(@NonNull String message) {
        // The static listener is read once, so the null check and the call use the same reference
        // even if another thread clears it in between.
        Consumer<String> l = logListener;
        if (l != null) l.accept(message);
    }

    // ================= Line detection =================

    public static final double fitTolerance = 0.15;

    /**
     * A fitted straight segment in pixel coordinates: centroid and direction define the infinite
     * line, the min/max fields bound its support pixels, and pointCount is its support size.
     * Directions built in this class have unit length.
     */
    public static class Line {
        public final double centroidX, centroidY, dirX, dirY;
        public final double minX, maxX, minY, maxY;
        public final int pointCount;

        public Line(double cx, double cy, double dx, double dy, double minX, double maxX, double minY, double maxY, int n) {
            centroidX = cx;
            centroidY = cy;
            dirX = dx;
            dirY = dy;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            pointCount = n;
        }

        /**
         * Returns the bounding-box diagonal, not the extent along the direction; it is used to
         * rank side-line candidates.
         */
        public double length() {
            return Math.hypot(maxX - minX, maxY - minY);
        }

        public double centerX() {
            return (minX + maxX) / 2;
        }

        @NonNull
        public double[] pointAtY(double y) {
            // For a nearly horizontal line the parameter collapses to 0, and the centroid is
            // returned whatever y was asked for.
            double t = Math.abs(dirY) < 1e-9 ? 0 : (y - centroidY) / dirY;
            return new double[]{centroidX + t * dirX, centroidY + t * dirY};
        }

        public double yAtX(double x) {
            // For a nearly vertical line the centroid's y is returned for every x.
            return Math.abs(dirX) < 1e-9 ? centroidY : centroidY + (x - centroidX) * dirY / dirX;
        }
    }

    /**
     * Built by mergeLines; segments holds the x extents of the merged pieces so that coverageRatio
     * can measure the gaps between them.
     */
    public static final class MergedLine extends Line {
        public final List<double[]> segments;

        public MergedLine(double cx, double cy, double dx, double dy, double minX, double maxX, double minY, double maxY, int n, @NonNull List<double[]> segments) {
            super(cx, cy, dx, dy, minX, maxX, minY, maxY, n);
            this.segments = segments;
        }
    }

    /** Greedy RANSAC line extraction: repeatedly takes the best-supported collinear run, fits a line to it and removes its pixels. */
    @NonNull
    public static List<Line> detectLines(@NonNull List<double[]> input, double scale) {
        // All thresholds scale with scale; e.g. at 1.5 (a 1080-pixel-high frame in fitCourt) tol =
        // 2.25 px, gap = 9 px, minSupport = 60 points, maxSpan = 67.5 px, and the seed pair
        // distance must lie in [15, 120] px.
        final List<Line> lines = new ArrayList<>();
        final double tol = Math.max(1, 1.5 * scale);
        final double gap = Math.max(3, 6 * scale);
        final int minSupport = (int) Math.max(15, 40 * scale);
        final double maxSpan = 45 * scale;
        final double minPair = 10 * scale;
        final double maxPair = 80 * scale;
        final BasketballThreePointLineDetector.SeededRandom rng = new BasketballThreePointLineDetector.SeededRandom(11L);
        // At most 24 lines are extracted; each round consumes the pixels of its winner, so later
        // rounds see only what is left.
        for (int round = 0, n; round < 24; round++) {
            n = input.size();
            if (n < minSupport) break;
            Run best = null;
            // Each round tries 1500 hypotheses: a random seed point a and, within 30 draws, a
            // partner b whose distance lies in [minPair, maxPair].
            for (int trial = 0; trial < 1500; trial++) {
                final double[] a = input.get(rng.nextInt(n));
                double[] b = null;
                for (int t = 0; t < 30; t++) {
                    final double[] c = input.get(rng.nextInt(n));
                    final double d = Math.hypot(c[0] - a[0], c[1] - a[1]);
                    if (d >= minPair && d <= maxPair) {
                        b = c;
                        break;
                    }
                }
                // If no suitable partner turns up in 30 draws, the trial is skipped.
                if (b == null) continue;
                final double length = Math.hypot(b[0] - a[0], b[1] - a[1]);
                // The run is anchored at a itself, so it must contain the seed point; only the
                // largest run over all trials survives, and ties keep the earlier one.
                final Run run = findRun(input, a, (b[0] - a[0]) / length, (b[1] - a[1]) / length, tol, gap, a);
                if (run != null && (best == null || run.count > best.count)) best = run;
            }
            // The loop stops when even the best run has fewer than minSupport points, e.g. fewer
            // than 60 at scale 1.5.
            if (best == null || best.count < minSupport) break;
            List<double[]> support = new ArrayList<>(), rest = new ArrayList<>();
            // Support is collected again over all remaining points, with the run's parameter range
            // widened by 0.5 px at each end; every other point carries over to the next round.
            for (double[] p : input) {
                final double dx = p[0] - best.originX, dy = p[1] - best.originY;
                final double t = dx * best.dirX + dy * best.dirY;
                final double d = Math.abs(-dx * best.dirY + dy * best.dirX);
                if (d < tol && t >= best.tMin - 0.5 && t <= best.tMax + 0.5) support.add(p);
                else rest.add(p);
            }
            double sx = 0, sy = 0;
            for (double[] p : support) {
                sx += p[0];
                sy += p[1];
            }
            final double cx = sx / support.size(), cy = sy / support.size();
            double sxx = 0, sxy = 0, syy = 0;
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (double[] p : support) {
                sxx += (p[0] - cx) * (p[0] - cx);
                sxy += (p[0] - cx) * (p[1] - cy);
                syy += (p[1] - cy) * (p[1] - cy);
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
            // This is the orientation of the principal axis of the support's 2×2 scatter matrix, a
            // total least-squares fit, so vertical lines are handled as well as horizontal ones.
            final double angle = 0.5 * Math.atan2(2 * sxy, sxx - syy);
            // too short segments are dropped, their pixels are removed anyway
            if (!(Math.hypot(maxX - minX, maxY - minY) < maxSpan)) lines.add(new Line(cx, cy, Math.cos(angle), Math.sin(angle), minX, maxX, minY, maxY, support.size()));
            input = rest;
        }
        return lines;
    }

    // ================= Fitting =================

    /**
     * 由禁区两侧边线、罚球线和三分弧拟合场地单应矩阵，并用罚球圈做校验。
     *
     * @param result 三分线检测结果（含残差掩码）
     * @param scale  取弧最低点和禁区中线的归一化 x
     * @return 拟合出的场地几何，任一步失败或校验不通过则 null
     */
    @Nullable
    public static BasketballCourtGeometry fitCourt(@NonNull BasketballThreePointLineDetector.Result result, double scale) {
        final int w = result.width, h = result.height;
        // Pixel size of one world unit relative to a 720-pixel-high frame; all pixel thresholds
        // below scale with it.
        final double worldUnit = h / 720d;
        final BasketballThreePointLine line = result.line;
        // Image y of the arc's upper branch at the given normalized x, in pixels; per the Javadoc
        // this is the arc's lowest point, and it bounds the search band from below.
        final double bot = line.solveUpperY(scale) * h;
        final double centerX = scale * w;
        final double margin = (line.xEnd - line.xStart) * 0.02;
        // The arc height is taken near both ends, 2% of the arc's x span inward, and the smaller y
        // (higher in the image) bounds the band from above; a NaN at either place propagates
        // through Math.min and aborts below.
        final double top = Math.min(line.solveUpperY(line.xStart + margin), line.solveUpperY(line.xEnd - margin)) * h;
        if (Double.isNaN(bot) || Double.isNaN(top)) {
            log("arc ends not found");
            return null;
        }
        // The band runs from 50 units above the arc ends to 4 units above its lowest point; e.g.
        // at a height of 720 px with top 200 and bot 500 it covers rows 150..495, since y1 is
        // exclusive.
        final int y0 = (int) Math.max(0, top - 50 * worldUnit), y1 = (int) (bot - 4 * worldUnit);
        List<double[]> pixels = new ArrayList<>();
        final double skipNearArc = 2.5 * worldUnit;
        for (int y = y0; y < y1; y++)
            for (int x = 0; x < w; x++)
                if (result.cropMask[y * w + x] != 0 && !(line.distanceTo((x + 0.5) / w, (y + 0.5) / h) < skipNearArc)) pixels.add(new double[]{x, y});
        List<Line> all = detectLines(pixels, worldUnit), left = new ArrayList<>(), right = new ArrayList<>(), flat = new ArrayList<>();
        for (Line s : all) {
            // The direction angle is folded into [0,180) because the sign of a line's direction is
            // arbitrary.
            final double a = (Math.toDegrees(Math.atan2(s.dirY, s.dirX)) + 180) % 180;
            // Near-horizontal lines become free-throw candidates, and slanted lines count as lane
            // sides only on the matching side of centerX; lines at 10–15° or 165–170° fall into no
            // group.
            if (a < 10 || a > 170) flat.add(s);
            else if (a > 15 && a < 75 && s.centerX() > centerX) right.add(s);
            else if (a > 105 && a < 165 && s.centerX() < centerX) left.add(s);
        }
        // For each side, pickSideLine picks, among the six longest candidates, the one whose
        // centre is nearest centerX.
        final Line leftSide = pickSideLine(left, centerX), rightSide = pickSideLine(right, centerX);
        log("band " + y0 + ".." + y1 + " px, " + pixels.size() + " pixels, lines " + all.size() + " (left " + left.size() + ", right " + right.size() + ", horizontal " + flat.size() + ")");
        if (leftSide == null || rightSide == null) return null;
        Line ft = null;
        // Broken pieces of the free-throw line are merged first. A candidate must cross both side
        // lines at least 20 units apart and have point support over more than 60% of the span
        // between those crossings.
        for (Line cand : mergeLines(flat, centerX, worldUnit)) {
            final double[] la = intersect(cand, leftSide), ra = intersect(cand, rightSide);
            if (la == null || ra == null || ra[0] - la[0] < 20 * worldUnit || !(coverageRatio(cand, la[0], ra[0]) > 0.6)) continue;
            // Among the valid candidates, the one lowest in the image at centerX (largest pixel y)
            // wins.
            if (ft == null || cand.yAtX(centerX) > ft.yAtX(centerX)) ft = cand;
        }
        if (ft == null) {
            log("free-throw line not found");
            return null;
        }
        final double[] lc = intersect(ft, leftSide), rc = intersect(ft, rightSide);
        // From each lane corner the side line is walked downward in the image to where it crosses
        // the three-point line, giving the second pair of correspondences.
        final double[] lr = findBoundaryCrossing(leftSide, lc, line, w, h), rr = findBoundaryCrossing(rightSide, rc, line, w, h);
        if (lc == null || rc == null || lr == null || rr == null) {
            log("lane corners / side-arc crossings not found");
            return null;
        }
        // y where the lane sides x = 5.05 / 9.95 meet the three-point arc
        final double rightY = Math.sqrt(39.56) + hoopY;
        // 初值：罚球线两端点 + 两侧边线与三分弧的交点
        double[] H = computeHomography(new double[][]{normalizePoint(lc, w, h), normalizePoint(rc, w, h), normalizePoint(lr, w, h), normalizePoint(rr, w, h)},
            new double[][]{{laneLeft, freeThrowY}, {laneRight, freeThrowY}, {laneLeft, rightY}, {laneRight, rightY}});
        // A singular four-point system aborts the fit.
        if (H == null) return null;
        // 25 samples lie on the free-throw line between the two corners, and 25 on each side line
        // from 10 units below the band top down to its corner; these are the residual samples for
        // refinement.
        final int n = 25;
        final double[][] ftS = new double[n][], lS = new double[n][], rS = new double[n][];
        final double yFrom = y0 + worldUnit * 10;
        for (int i = 0; i < n; i++) {
            final double t = i / (double) (n - 1);
            ftS[i] = normalizePoint(new double[]{lc[0] + (rc[0] - lc[0]) * t, lc[1] + (rc[1] - lc[1]) * t}, w, h);
            lS[i] = normalizePoint(leftSide.pointAtY(yFrom + (lc[1] - yFrom) * t), w, h);
            rS[i] = normalizePoint(rightSide.pointAtY(yFrom + (rc[1] - yFrom) * t), w, h);
        }
        List<double[]> arc = new ArrayList<>();
        final int arcSamples = 80;
        for (int i = 0; i < arcSamples; i++) {
            // 弧两端各留 5 px
            final double u = 5.0 / w + line.xStart + (line.xEnd - line.xStart - 10.0 / w) * i / 79.0;
            final double v = line.solveUpperY(u);
            if (!Double.isNaN(v)) arc.add(new double[]{u, v});
        }
        double[][] arcS = arc.toArray(new double[0][]);
        final double[] refined = refineFit(H, ftS, lS, rS, arcS);
        final double[] rms = residualRms(refined, ftS, lS, rS, arcS);
        log("fit rms m: ft " + rms[0] + ", left " + rms[1] + ", right " + rms[2] + ", arc " + rms[3]);
        // Every group's RMS must be below 0.15 m; the negated test also rejects the NaN RMS of an
        // empty group.
        for (double r : rms) if (!(r < fitTolerance)) return null;
        // The inverse maps court meters back to normalized image points for the circle check.
        final double[] inv = invertHomography(refined);
        if (inv == null) return null;
        final List<Double> ring = new ArrayList<>();
        final int radius = (int) Math.ceil(worldUnit * 8);
        for (int i = 0; i < 60; i++) {
            // Angles from 0 to π, where sin ≥ 0, trace in 60 samples the half of the free-throw
            // circle with y ≥ 5.8, the side away from the hoop.
            final double a = i * Math.PI / 59;
            final double[] p = projectHomography(inv, hoopX + freeThrowRadius * Math.cos(a), freeThrowY + freeThrowRadius * Math.sin(a));
            final double px = p[0] * w, py = p[1] * h;
            if (px < 0 || px >= w || py < 0 || py >= h) continue;
            // Records the distance from each projected point to the nearest mask pixel, capped at
            // radius = ceil(8 units); points outside the frame are not measured.
            ring.add(nearestPixelDistance(result.cropMask, w, h, px, py, radius));
        }
        // Fewer than 20 in-frame samples are too few for the circle to confirm the fit.
        if (ring.size() < 20) return null;
        Collections.sort(ring);
        final double median = ring.get(ring.size() / 2);
        log("free-throw circle check: median " + median + " px over " + ring.size() + " samples");
        // The median distance may be at most 3 units, with a floor of 1.5 px; e.g. at a height of
        // 720 px a median above 3 px rejects the fit.
        if (median > Math.max(1.5, worldUnit * 3)) return null;
        return new BasketballCourtGeometry(refined);
    }

    @NonNull
    public static double[] residualRms(@NonNull double[] h, double[][] ft, double[][] l, double[][] r, double[][] a) {
        // residuals concatenates the four groups in the order ft, l, r, a, and the sizes below
        // split them back, so both methods must keep that order.
        final double[] e = residuals(h, ft, l, r, a);
        final int[] size = {ft.length, l.length, r.length, a.length};
        final double[] rms = new double[4];
        int i = 0;
        for (int b = 0; b < rms.length; b++) {
            double sum = 0;
            for (int k = 0; k < size[b]; k++, i++) sum += e[i] * e[i];
            // An empty group yields NaN rather than 0.
            rms[b] = size[b] == 0 ? Double.NaN : Math.sqrt(sum / size[b]);
        }
        return rms;
    }

    @Nullable
    public static double[] intersect(@NonNull Line a, @NonNull Line b) {
        // Solves a.c + t·a.d = b.c + s·b.d by Cramer's rule; det is proportional to the 2D cross
        // product of the directions, so near-parallel lines return null.
        final double det = a.dirX * (-b.dirY) - a.dirY * (-b.dirX);
        if (Math.abs(det) < 1e-9) return null;
        final double t = ((b.centroidX - a.centroidX) * -b.dirY - (b.centroidY - a.centroidY) * -b.dirX) / det;
        return new double[]{a.centroidX + t * a.dirX, a.centroidY + t * a.dirY};
    }

    @Nullable
    public static double[] invertHomography(@NonNull double[] h) {
        final double a = h[0], b = h[1], c = h[2], d = h[3], e = h[4], f = h[5], g = h[6], i = h[7], k = 1;
        // A, B and C are the cofactors of the first row, giving the determinant by expansion along
        // that row; k stands for the fixed h22 = 1.
        final double A = e * k - f * i, B = -(d * k - f * g), C = d * i - e * g;
        final double det = a * A + b * B + c * C;
        if (Math.abs(det) < 1e-15) return null;
        // inv is the adjugate; the true inverse differs from it only by the factor 1/det, which
        // cancels when every entry is divided by inv[8], so the result again has h22 = 1.
        final double[] inv = new double[9];
        inv[0] = A;
        inv[1] = -(b * k - c * i);
        inv[2] = b * f - c * e;
        inv[3] = B;
        inv[4] = a * k - c * g;
        inv[5] = -(a * f - c * d);
        inv[6] = C;
        inv[7] = -(a * i - b * g);
        inv[8] = a * e - b * d;
        final double norm = inv[8];
        // An inverse whose last entry is near 0 cannot be written in the 8-coefficient form.
        if (Math.abs(norm) < 1e-15) return null;
        final double[] result = new double[8];
        for (int j = 0; j < 8; j++) result[j] = inv[j] / norm;
        return result;
    }

    public static int compareX(double[] a, double[] b) {
        return Double.compare(a[0], b[0]);
    }

    public static int compareLength(Line a, Line b) {
        // The arguments are swapped so that sorting puts the longest line first.
        return Double.compare(b.length(), a.length());
    }

    /**
     * A collinear run found by findRun: the origin and unit direction of the seed line, the
     * parameter range [tMin, tMax] of its points, and their count.
     */
    public static final class Run {
        public final double originX, originY, dirX, dirY, tMin, tMax;
        public final int count;

        public Run(double ox, double oy, double dx, double dy, double t0, double t1, int n) {
            originX = ox;
            originY = oy;
            dirX = dx;
            dirY = dy;
            tMin = t0;
            tMax = t1;
            count = n;
        }
    }

    /** Longest run of points near the seed line that contains the pair point, bridging gaps up to {@code gap}. */
    @Nullable
    public static Run findRun(@NonNull List<double[]> input, @NonNull double[] origin, double dirX, double dirY, double tolerance, double gap, @NonNull double[] pair) {
        double[] ts = new double[input.size()];
        int n = 0;
        for (double[] p : input) {
            final double dx = p[0] - origin[0], dy = p[1] - origin[1];
            // Keeps points within tolerance of the seed line, using the perpendicular distance
            // from the 2D cross product, and stores their position along it.
            if (Math.abs(-dx * dirY + dy * dirX) < tolerance) ts[n++] = dx * dirX + dy * dirY;
        }
        if (n == 0) return null;
        Arrays.sort(ts, 0, n);
        // Parameter of the pair point; detectLines passes the origin itself, so pt is 0 there.
        final double pt = (pair[0] - origin[0]) * dirX + (pair[1] - origin[1]) * dirY;
        int bestStart = 0, bestEnd = -1, start = 0;
        // Sweeps the sorted parameters, closing a run at each gap larger than gap and at the end,
        // and keeps the largest run that covers pt within 0.5. Example: ts = −3, −2, 0, 1, 20, 21
        // with gap 9 gives runs [−3, 1] (4 points, contains 0) and [20, 21], which is ignored.
        for (int i = 1; i <= n; i++)
            if (i == n || ts[i] - ts[i - 1] > gap) {
                if (ts[start] <= pt + 0.5 && ts[i - 1] >= pt - 0.5 && i - start > bestEnd - bestStart + 1) {
                    bestStart = start;
                    bestEnd = i - 1;
                }
                start = i;
            }
        // bestEnd starts at −1, so when no run contains pt the result is null.
        return bestEnd < bestStart ? null : new Run(origin[0], origin[1], dirX, dirY, ts[bestStart], ts[bestEnd], bestEnd - bestStart + 1);
    }

    /** Merge lines whose heights at centerX and whose slopes agree (broken tape). */
    @NonNull
    public static List<Line> mergeLines(@NonNull List<Line> input, double centerX, double worldUnit) {
        final List<List<Line>> groups = new ArrayList<>();
        for (Line s : input) {
            // Slopes are taken as dy/dx; the lines fitCourt passes in are within 10° of
            // horizontal, so dirX stays well away from 0.
            final double slope = s.dirY / s.dirX;
            List<Line> found = null;
            for (List<Line> g : groups) {
                final Line r = g.get(0);
                // Grouping is greedy against each group's first member only: heights at centerX
                // within 5 units and slopes within 0.05; a line joins the first group that
                // matches.
                if (Math.abs(r.yAtX(centerX) - s.yAtX(centerX)) < 5 * worldUnit && Math.abs(r.dirY / r.dirX - slope) < 0.05) {
                    found = g;
                    break;
                }
            }
            if (found == null) groups.add(found = new ArrayList<>());
            found.add(s);
        }
        final List<Line> result = new ArrayList<>();
        for (List<Line> group : groups) {
            // pw and sw both sum pointCount, so the height at centerX and the slope are
            // support-weighted means.
            double py = 0, pw = 0, slope = 0, sw = 0, minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            int n = 0;
            final List<double[]> segs = new ArrayList<>();
            for (Line s : group) {
                py += s.pointCount * s.yAtX(centerX);
                pw += s.pointCount;
                slope += s.pointCount * s.dirY / s.dirX;
                sw += s.pointCount;
                n += s.pointCount;
                minX = Math.min(minX, s.minX);
                maxX = Math.max(maxX, s.maxX);
                minY = Math.min(minY, s.minY);
                maxY = Math.max(maxY, s.maxY);
                segs.add(new double[]{s.minX, s.maxX});
            }
            slope /= sw;
            final double norm = Math.hypot(1, slope);
            // The merged line passes through (centerX, mean height) with the unit direction (1,
            // slope)/|(1, slope)|; its bounds are the union of its members' bounds.
            result.add(new MergedLine(centerX, py / pw, 1 / norm, slope / norm, minX, maxX, minY, maxY, n, segs));
        }
        return result;
    }

    public static double nearestPixelDistance(@NonNull byte[] mask, int w, int h, double x, double y, int radius) {
        final int cx = (int) x, cy = (int) y;
        // Starts at radius, so a square window with no mask pixel yields radius.
        double best = radius;
        for (int yy = Math.max(0, cy - radius); yy <= Math.min(h - 1, cy + radius); yy++)
            for (int xx = Math.max(0, cx - radius); xx <= Math.min(w - 1, cx + radius); xx++)
                if (mask[yy * w + xx] != 0) best = Math.min(best, Math.hypot(xx + 0.5 - x, yy + 0.5 - y));
        return best;
    }

    @NonNull
    public static double[] normalizePoint(@NonNull double[] p, int w, int h) {
        return new double[]{p[0] / w, p[1] / h};
    }

    @Nullable
    public static Line pickSideLine(@NonNull List<Line> lines, double centerX) {
        final List<Line> sorted = new ArrayList<>(lines);
        sorted.sort((a, b) -> compareLength(a, b));
        Line best = null;
        // Only the six longest candidates compete; among them the one nearest centerX wins, so a
        // shorter central line beats a longer one further out as long as both are in the top six.
        for (Line line : sorted.subList(0, Math.min(6, sorted.size())))
            if (best == null || Math.abs(line.centerX() - centerX) < Math.abs(best.centerX() - centerX)) best = line;
        return best;
    }

    /** Robust Levenberg–Marquardt refinement of the 8 homography coefficients. */
    @NonNull
    public static double[] refineFit(@NonNull double[] H, double[][] ft, double[][] l, double[][] r, double[][] a) {
        // h0 = 0.05 m is the pseudo-Huber scale: residuals well below it are weighted almost
        // quadratically, larger ones nearly linearly.
        final double h0 = 0.05;
        double[] beta = H.clone();
        double cost = softCost(residuals(beta, ft, l, r, a), h0);
        double lambda = 1e-3;
        for (int iter = 0; iter < 100; iter++) {
            final double[] e = residuals(beta, ft, l, r, a);
            final int m = e.length, p = 8;
            final double[] wi = new double[m];
            for (int k = 0; k < m; k++) {
                final double t = e[k] / h0;
                // wi² = 1/√(t²+1) reweights the least-squares step into a step on the pseudo-Huber
                // cost; e.g. a 0.15 m residual (t = 3) gets w² ≈ 0.32.
                wi[k] = 1 / Math.sqrt(Math.sqrt(t * t + 1));
            }
            double[][] J = new double[m][p];
            for (int j = 0; j < p; j++) {
                // Forward-difference Jacobian with a step relative to each coefficient, floored so
                // that coefficients near 0 still get a usable step.
                final double eps = 1e-6 * Math.max(1e-3, Math.abs(beta[j]));
                double[] bp = beta.clone();
                bp[j] += eps;
                final double[] ep = residuals(bp, ft, l, r, a);
                for (int k = 0; k < m; k++) J[k][j] = (ep[k] - e[k]) / eps;
            }
            // Augmented normal equations JᵀWJ·δ = −JᵀWe, with column p holding the right-hand
            // side.
            double[][] n = new double[p][p + 1];
            for (int k = 0; k < m; k++) {
                final double w2 = wi[k] * wi[k];
                for (int j = 0; j < p; j++) {
                    n[j][p] -= J[k][j] * w2 * e[k];
                    for (int i2 = 0; i2 < p; i2++) n[j][i2] += J[k][j] * w2 * J[k][i2];
                }
            }
            boolean accepted = false;
            for (int attempt = 0; attempt < 10; attempt++) {
                double[][] matrix = new double[p][p + 1];
                for (int j = 0; j < p; j++) {
                    // Rows are cloned because solveLinear overwrites its matrix and n is reused
                    // across attempts.
                    matrix[j] = n[j].clone();
                    // Marquardt damping scales each diagonal entry, floored at 1e-12 so that a
                    // zero diagonal is still damped.
                    matrix[j][j] += lambda * Math.max(1e-12, n[j][j]);
                }
                final double[] delta = solveLinear(matrix, p);
                if (delta == null) {
                    lambda *= 10;
                    continue;
                }
                double[] candidate = beta.clone();
                for (int j = 0; j < p; j++) candidate[j] += delta[j];
                final double candidateCost = softCost(residuals(candidate, ft, l, r, a), h0);
                // An accepted step relaxes the damping by a factor of 3, down to 1e-9; a rejected
                // or singular step raises it tenfold, for up to 10 attempts.
                if (candidateCost < cost) {
                    beta = candidate;
                    final double improvement = cost - candidateCost;
                    cost = candidateCost;
                    lambda = Math.max(1e-9, lambda / 3);
                    accepted = true;
                    // An improvement under 1e-12 ends the refinement at once.
                    if (improvement < 1e-12) return beta;
                    break;
                }
                lambda *= 10;
            }
            // Ten rejected attempts in a row mean no descent step was found, so the current
            // estimate is returned.
            if (!accepted) return beta;
        }
        return beta;
    }

    /**
     * 标定残差（米）：罚球线采样点对 y=5.8，禁区左右边线采样点对 x=5.05 / 9.95，
     * 弧采样点对半径 6.75 的三分圆（落在弧端以下的点残差为 0）。
     */
    @NonNull
    public static double[] residuals(@NonNull double[] H, double[][] ft, double[][] l, double[][] r, double[][] a) {
        final double[] e = new double[ft.length + l.length + r.length + a.length];
        int i = 0;
        // Free-throw samples constrain only court y; lane-side samples constrain only court x.
        for (double[] p : ft) e[i++] = projectHomography(H, p[0], p[1])[1] - freeThrowY;
        for (double[] p : l) e[i++] = projectHomography(H, p[0], p[1])[0] - laneLeft;
        for (double[] p : r) e[i++] = projectHomography(H, p[0], p[1])[0] - laneRight;
        final double radius = arcRadius;
        for (double[] p : a) {
            final double[] q = projectHomography(H, p[0], p[1]);
            // Arc samples that project below arcEndY would lie on the straight corner part of the
            // line, so they get a zero residual instead of a distance to the circle.
            e[i++] = q[1] < arcEndY
                ? 0
                : Math.hypot(q[0] - hoopX, q[1] - hoopY) - radius;
        }
        return e;
    }

    /** Pseudo-Huber cost with scale h0. */
    public static double softCost(@NonNull double[] e, double h0) {
        double total = 0;
        for (double v : e) {
            final double t = v / h0;
            // Each pseudo-Huber term is about t² for small t and about 2|t| for large t; e.g. a
            // 0.05 m residual (t = 1) contributes 2(√2 − 1) ≈ 0.83.
            total += 2 * (Math.sqrt(t * t + 1) - 1);
        }
        return total;
    }

    @NonNull
    public static String angleLabel(double theta) {
        // Bins are symmetric in |theta|: below 22.5° is the arc top, up to 67.5° the 45° zones,
        // beyond that the corners, with the sign choosing left or right. Example: −30° gives 左45°.
        final double a = Math.abs(theta);
        return a < 22.5 ? arcTopLabel : a <= 67.5 ? (theta < 0 ? left45Label : right45Label) : (theta < 0 ? leftCornerLabel : rightCornerLabel);
    }

    /** Walks down the side line from start until it crosses the three-point line; null when it leaves the image. */
    @Nullable
    public static double[] findBoundaryCrossing(@NonNull Line side, @Nullable double[] start, @NonNull BasketballThreePointLine line, int w, int h) {
        if (start == null) return null;
        double dx = side.dirX, dy = side.dirY;
        // The direction is flipped to point toward growing image y, so the walk goes downward.
        if (dy < 0) {
            dx = -dx;
            dy = -dy;
        }
        // Records isOnOppositeSide at the corner; the walk stops at the first sample where that
        // answer changes.
        final boolean wasOutside = line.isOnOppositeSide(start[0] / w, start[1] / h);
        // Steps are half a pixel, with the walk bounded at twice the image height; leaving through
        // the left, right or bottom edge returns null.
        for (double t = 1; t < h * 2; t += 0.5) {
            final double x = start[0] + t * dx, y = start[1] + t * dy;
            if (x < 0 || x >= w || y >= h) return null;
            if (line.isOnOppositeSide(x / w, y / h) != wasOutside) return new double[]{x, y};
        }
        return null;
    }

    /** Gauss–Jordan elimination with partial pivoting on an n x (n+1) augmented matrix; modifies a. */
    @Nullable
    public static double[] solveLinear(@NonNull double[][] a, int n) {
        for (int i = 0; i < n; i++) {
            int pivot = i;
            // Partial pivoting takes the row with the largest entry in column i; a pivot below
            // 1e-14 means a near-singular system.
            for (int r = i + 1; r < n; r++) if (Math.abs(a[r][i]) > Math.abs(a[pivot][i])) pivot = r;
            if (Math.abs(a[pivot][i]) < 1e-14) return null;
            final double[] t = a[i];
            a[i] = a[pivot];
            a[pivot] = t;
            // Column i is eliminated from every other row, above and below, so the matrix ends up
            // diagonal and needs no back substitution.
            for (int r = 0; r < n; r++) if (r != i) {
                final double f = a[r][i] / a[i][i];
                for (int c = i; c <= n; c++) a[r][c] -= f * a[i][c];
            }
        }
        double[] x = new double[n];
        // Only diagonal entries remain, so each unknown is its right-hand side divided by its
        // pivot.
        for (int i = 0; i < n; i++) x[i] = a[i][n] / a[i][i];
        return x;
    }

    /** Homography mapping the four points s onto the four points d. */
    @Nullable
    public static double[] computeHomography(@NonNull double[][] s, @NonNull double[][] d) {
        // Each correspondence gives two linear equations, from u·(h6x + h7y + 1) = h0x + h1y + h2
        // and the same for v: eight equations for the eight unknowns.
        double[][] r = new double[8][9];
        for (int i = 0; i < 4; i++) {
            final double x = s[i][0], y = s[i][1], u = d[i][0], v = d[i][1];
            r[2 * i] = new double[]{x, y, 1, 0, 0, 0, -u * x, -u * y, u};
            r[2 * i + 1] = new double[]{0, 0, 0, x, y, 1, -v * x, -v * y, v};
        }
        // Returns null when the four points make the system singular.
        return solveLinear(r, 8);
    }

    /** Signed distance (m) to the three-point line, positive outside it. */
    public static double signedArcDistance(double xm, double ym) {
        // Below arcEndY the line is straight: the result is minus the distance to the nearer of
        // the two straight segments, negative between them and positive outside them.
        if (ym <= arcEndY) return -Math.min(xm - sideMargin, 14.1 - xm);
        // Above arcEndY it is the distance from the hoop minus the arc radius.
        return Math.hypot(xm - hoopX, ym - hoopY) - arcRadius;
    }

    public BasketballCourtGeometry(@NonNull double[] h) {
        // Cloned so that later changes to the caller's array do not alter H.
        H = h.clone();
        // The image bottom centre (0.5, 1) is projected into court meters, and its azimuth from
        // the hoop uses the same convention as zoneLabel.
        final double[] cameraBottom = projectPoint(0.5, 1);
        cameraAngle = Math.toDegrees(Math.atan2(cameraBottom[0] - hoopX, cameraBottom[1] - hoopY));
        cameraSide = angleLabel(cameraAngle);
    }

    @Override
    public String toString() {
        // Locale.US fixes the decimal separator regardless of the default locale.
        return "BasketballCourtGeometry{camera=" + cameraSide + String.format(Locale.US, " %.1f°", cameraAngle) + ", H=" + Arrays.toString(H) + "}";
    }

    /** Maps a normalized image point to court meters. */
    @NonNull
    public double[] projectPoint(double u, double v) {
        return projectHomography(H, u, v);
    }
}
