/*
 * Finds a basketball three-point arc in a still frame. medianBackground can merge several
 * same-sized RGB frames into the per-byte median Background that detectCourt takes. detectCourt
 * converts that background to HSV and segments the floor by a colour sampled near the bottom
 * centre. It then keeps thin, bright, low-saturation marks inside the floor and passes their
 * coordinates to detectArc. detectArc repeatedly fits conics with Conic's RANSAC, driven by one
 * SeededRandom per call, and removes each fit's inliers before the next fit; the shared static
 * logger, when set, receives one line per fit.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Detects the three-point arc in a median background frame: court-coloured
 * floor is segmented, bright low-saturation line pixels inside it are
 * collected, and a conic is fitted to them by RANSAC.
 */
final class BasketballThreePointLineDetector {

    /**
     * Five points fix a conic up to scale, so this is the RANSAC sample size; medianBackground
     * also uses it as the minimum number of frames.
     */
    public static final int MIN_SAMPLE_SIZE = 5;
    /**
     * detectCourt makes one centre-window run per seed, and the fallback run reuses the first
     * seed, so results repeat for the same input.
     */
    public static final long[] SEEDS = {7, 11, 13};

    /**
     * Static and shared by every call; when non-null, detectArc passes it one formatted line for
     * each conic it fits.
     */
    @Nullable
    public static Consumer<String> logger;

    /**
     * Returns null when the sample patch is empty, no floor component reaches the bottom band,
     * fewer than 50 line pixels survive, no arc passes detectArc's filters, or the chosen conic
     * has no centre; otherwise returns the model with both masks.
     */
    @Nullable
    public static Result detectCourt(@NonNull Background bg, double backboardCenterX) {
        final int w = bg.width;
        final int h = bg.height;
        final int count = w * h;
        // Scale relative to a 720-row frame; thresholds and kernel bases are given at 720 rows, so
        // for h = 1080 s = 1.5 and each is scaled by that factor.
        final double s = h / 720.0;

        // RGB -> HSV (half-degree hue, 0..255 saturation, value as byte).
        short[] hue = new short[count];
        int[] sat = new int[count];
        byte[] val = new byte[count];
        // Pixels are packed RGB, three bytes per pixel in row-major order.
        for (int i = 0; i < count; i++) {
            int r = bg.pixels[i * 3] & 0xFF;
            int g = bg.pixels[i * 3 + 1] & 0xFF;
            int b = bg.pixels[i * 3 + 2] & 0xFF;
            int cmax = Math.max(r, Math.max(g, b));
            int delta = cmax - Math.min(r, Math.min(g, b));
            val[i] = (byte) cmax;
            // Rounded integer saturation on 0..255, e.g. r=200, g=100, b=100 gives delta 100 and
            // (25500 + 100) / 200 = 128.
            sat[i] = cmax == 0 ? 0 : (delta * 255 + cmax / 2) / cmax;
            double shue = 0;
            if (delta > 0) {
                // Standard HSV sector formula in degrees; for that same pixel red is the maximum
                // and g - b = 0, so hue is 0.
                if (cmax == r) {
                    shue = 60.0 * (g - b) / delta;
                } else if (cmax == g) {
                    shue = 120.0 + 60.0 * (b - r) / delta;
                } else {
                    shue = 240.0 + 60.0 * (r - g) / delta;
                }
                if (shue < 0) shue += 360.0;
            }
            // Rounding before the wrap, so hues just below 360 degrees land on 0.
            hue[i] = (short) (Math.round(shue / 2.0) % 180);
        }

        // Court colour: median hue/sat of a floor patch near the bottom centre.
        int y0 = (int) (h * 0.80), y1 = (int) (h * 0.95);
        int x0 = (int) (w * 0.35), x1 = (int) (w * 0.65);
        // For a 1280x720 frame the patch is rows 576..683 and columns 448..831, so there are 108 *
        // 384 = 41472 samples.
        int sampleCount = Math.max(0, (y1 - y0) * (x1 - x0));
        if (sampleCount == 0) return null;
        int[] sampleHue = new int[sampleCount];
        int[] sampleSat = new int[sampleCount];
        int k = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = y * w + x;
                sampleHue[k] = hue[p];
                sampleSat[k] = sat[p];
                k++;
            }
        }
        Arrays.sort(sampleHue);
        Arrays.sort(sampleSat);
        // Hue and saturation are sorted separately, so their medians can come from different
        // pixels.
        int courtHue = sampleHue[sampleCount / 2];
        double courtSat = sampleSat[sampleCount / 2];

        // Pixels matching the court colour.
        byte[] lowCourt = new byte[count];
        for (int p = 0; p < count; p++) {
            // Hue distance is circular over 180 half-degrees: hues 2 and 175 give dh = 173 and a
            // distance of 7, which passes the < 14 test.
            int dh = Math.abs(hue[p] - courtHue);
            lowCourt[p] = (byte) (Math.min(dh, 180 - dh) < 14 && sat[p] > courtSat * 0.45
                    && (val[p] & 0xFF) > 40 ? 1 : 0);
        }
        // Open away small blobs, then close gaps in the court mask.
        int openK = BasketballCourtImageOps.kernelSize(5, s);
        int closeK = BasketballCourtImageOps.kernelSize(17, s);
        byte[] courtMask = BasketballCourtImageOps.closeDisk(
                BasketballCourtImageOps.openRect(lowCourt, w, h, openK), w, h, closeK);
        BasketballCourtImageOps.Components comps =
                BasketballCourtImageOps.labelComponents(courtMask, w, h);
        // Despite its name, each entry counts how many pixels of that label fall in the bottom 15%
        // of rows; index 0 never increments because only positive labels are counted.
        int[] lowestRow = new int[comps.sizes.length];
        int nearStart = h - (int) (h * 0.15);
        for (int y = nearStart; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int id = comps.labels[y * w + x];
                if (id > 0) lowestRow[id]++;
            }
        }
        // The label with the most pixels in that band becomes the floor; it stays 0, and the
        // method returns null, when no component reaches the band.
        int floor = 0;
        for (int id = 1; id < lowestRow.length; id++) {
            if (lowestRow[id] > lowestRow[floor]) floor = id;
        }
        if (floor == 0) return null;
        // Topmost row of the floor component in each column, then smoothed.
        double[] top = new double[w];
        for (int x = 0; x < w; x++) {
            // Columns where the floor never appears keep h, meaning no court in that column.
            top[x] = h;
            for (int y = 0; y < h; y++) {
                if (comps.labels[y * w + x] == floor) {
                    top[x] = y;
                    break;
                }
            }
        }
        // Half-width of the box average over columns, 40 at 720 rows and 60 at 1080.
        int smooth = (int) Math.round(40 * s);
        double[] courtTop = new double[w];
        for (int x = 0; x < w; x++) {
            double sum = 0;
            for (int k2 = -smooth; k2 <= smooth; k2++) {
                sum += top[Math.min(Math.max(x + k2, 0), w - 1)];
            }
            // Taking the minimum with the raw top lets smoothing only move the boundary up, never
            // below where the floor was actually seen; edge columns are clamped.
            courtTop[x] = Math.min(top[x], sum / (smooth * 2 + 1));
        }
        // Rebuilds the court mask as everything at or below the boundary in each column, which
        // fills holes left by lines and players inside the floor.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                courtMask[y * w + x] = y >= courtTop[x] ? (byte) 1 : 0;
            }
        }
        int brightK = BasketballCourtImageOps.kernelSize(9, s);
        // Eroding keeps line pixels away from the court's outer edge.
        byte[] interior = BasketballCourtImageOps.erodeRect(courtMask, w, h, brightK);
        int brightOpenK = BasketballCourtImageOps.kernelSize(15, s);
        // Grey opening of the value channel: erode then dilate removes bright structures narrower
        // than the disk, so val minus this opening is high on thin bright lines.
        byte[] valOpen = BasketballCourtImageOps.dilateDisk(
                BasketballCourtImageOps.erodeDisk(val, w, h, brightOpenK),
                w, h, brightOpenK);
        byte[] white = new byte[count];
        for (int p = 0; p < count; p++) {
            if (interior[p] == 0 || sat[p] >= 90) continue;
            // Low-saturation pixels clearly brighter than their opened surroundings.
            if ((val[p] & 0xFF) - (valOpen[p] & 0xFF) > 35) white[p] = 1;
        }
        // Only white regions thicker than the small disk survive this erosion, so thin lines
        // vanish here.
        byte[] wOpen = BasketballCourtImageOps.erodeDisk(
                white, w, h, BasketballCourtImageOps.kernelSize(7, s));
        byte[] grain = BasketballCourtImageOps.dilateDisk(
                wOpen, w, h, BasketballCourtImageOps.kernelSize(11, s));
        // The larger dilation covers those wide regions plus a margin, and clearing them leaves
        // only the thin marks.
        for (int p = 0; p < count; p++) {
            if (grain[p] != 0) white[p] = 0;
        }
        BasketballCourtImageOps.Components wComps =
                BasketballCourtImageOps.labelComponents(white, w, h);
        // The minimum area scales with s squared: 25 pixels at 720 rows, 56 at 1080 (25 * 2.25),
        // never below 6.
        int minPix = Math.max(6, (int) (25 * s * s));
        int keepCount = 0;
        for (int p = 0; p < count; p++) {
            int id = wComps.labels[p];
            if (id <= 0 || wComps.sizes[id] < minPix) {
                white[p] = 0;
            } else {
                keepCount++;
            }
        }
        // Also guards detectArc, whose loop needs at least 50 points to run.
        if (keepCount < 50) return null;
        double[][] white2d = new double[keepCount][];
        int n = 0;
        for (int p = 0; p < count; p++) {
            // Each point is {x, y} in pixels, recovered from the flat index by remainder and
            // integer division.
            if (white[p] != 0) white2d[n++] = new double[]{p % w, p / w};
        }
        Found best = null;
        // Every seed searches a wide centre window with up to three fits; the arc with the most
        // inliers across the seeds wins.
        for (long seed : SEEDS) {
            Found arc = detectArc(white2d, w, h, s, backboardCenterX, 0.05, 0.95,
                    3, false, seed);
            if (arc != null && (best == null || arc.inliers > best.inliers)) best = arc;
        }
        // Only when no wide-window run gives an arc: a narrower window 0.12 either side of the
        // backboard, up to five fits, and the partial-arc span rule.
        if (best == null) {
            best = detectArc(white2d, w, h, s, backboardCenterX, backboardCenterX - 0.12,
                    backboardCenterX + 0.12, 5, true, SEEDS[0]);
        }
        if (best == null) return null;

        double[] centre = BasketballThreePointLine.findConicCenter(best.coeffs);
        if (centre == null) return null;
        // minX and maxX are converted from pixels to fractions of width.
        BasketballThreePointLine model = new BasketballThreePointLine(
                best.coeffs,
                best.minX / (double) w, best.maxX / (double) w,
                w, h,
                centre[0], centre[1]);
        // Bright, low-saturation residue that the openings did not remove.
        byte[] crop = new byte[count];
        // Unlike the line mask, this mask covers the whole frame and uses looser saturation and
        // brightness limits.
        for (int p = 0; p < count; p++) {
            if (sat[p] < 110 && (val[p] & 0xFF) - (valOpen[p] & 0xFF) > 30) crop[p] = 1;
        }
        // The same erode-then-larger-dilate step clears wide bright regions from the crop mask.
        byte[] crop1 = BasketballCourtImageOps.erodeDisk(
                crop, w, h, BasketballCourtImageOps.kernelSize(7, s));
        byte[] crop2 = BasketballCourtImageOps.dilateDisk(
                crop1, w, h, BasketballCourtImageOps.kernelSize(11, s));
        for (int p = 0; p < count; p++) {
            if (crop2[p] != 0) crop[p] = 0;
        }
        return new Result(model, w, h, white, crop);
    }

    /**
     * Sequential RANSAC: each round fits one conic to the points still left, records it as a
     * Found, and removes its inliers so later rounds can find other curves. The candidates are
     * then filtered and the one with the most inliers is returned, or null.
     */
    @Nullable
    public static Found detectArc(@NonNull double[][] points,
                                  int w, int h,
                                  double scale,
                                  double expectedCentreX,
                                  double centreLow,
                                  double centreHigh,
                                  int maxFits,
                                  boolean partialArc,
                                  long seed) {
        // Inlier distance in pixels: 2.5 at 720 rows, 3.75 at 1080.
        double threshold = 2.5 * scale;
        // Fixed seed keeps the fits reproducible.
        SeededRandom rng = new SeededRandom(seed);
        List<Found> found = new ArrayList<>();
        double[][] remaining = points;
        int iter = 0;
        // The loop stops after maxFits conics, when fewer than 50 points remain, when RANSAC
        // returns nothing, or when a fit has under 10 inliers.
        while (iter < maxFits && remaining.length >= 50) {
            double[] conic = Conic.ransacConic(remaining, w, h, threshold, 6000,
                    centreLow, centreHigh, rng);
            if (conic == null) break;
            List<Integer> inlierIdx = new ArrayList<>();
            for (int i = 0; i < remaining.length; i++) {
                if (Conic.conicDistance(conic, remaining[i], w, h) < threshold) {
                    inlierIdx.add(i);
                }
            }
            if (inlierIdx.size() < 10) break;

            double minPx = Double.MAX_VALUE;
            double maxPx = -Double.MAX_VALUE;
            for (int index : inlierIdx) {
                minPx = Math.min(minPx, remaining[index][0]);
                maxPx = Math.max(maxPx, remaining[index][0]);
            }
            double[] c = BasketballThreePointLine.findConicCenter(conic);
            Found item = new Found(conic, maxPx - minPx, minPx, maxPx,
                    c == null ? Double.NaN : c[0], inlierIdx.size());
            found.add(item);

            // A set makes the membership test constant time while copying the leftover points into
            // the next, smaller array.
            Set<Integer> used = new HashSet<>(inlierIdx);
            double[][] next = new double[remaining.length - used.size()][];
            int out = 0;
            for (int i = 0; i < remaining.length; i++) {
                if (!used.contains(i)) next[out++] = remaining[i];
            }
            remaining = next;
            iter++;
        }
        // Logs every fitted conic, including ones the filters below reject.
        if (logger != null) {
            for (Found item : found) {
                logger.accept(String.format(Locale.US,
                        "arc[%s] x %.0f-%.0f centre %.3f inliers %d",
                        partialArc ? "fallback" : "original",
                        item.minX, item.maxX, item.centreX, item.inliers));
            }
        }

        Found best = null;
        for (Found item : found) {
            if (Double.isNaN(item.centreX)) continue;
            // The inliers must span at least 35% of the width, 448 px for a 1280-wide frame.
            if (item.span < w * 0.35) continue;
            // expectedCentreX and centreX are both fractions of width because the conic lives in
            // unit-square coordinates.
            if (Math.abs(item.centreX - expectedCentreX) > 0.12) continue;
            // The fallback arc must reach past both sides of the expected centre.
            if (partialArc && !(item.minX / (double) w <= expectedCentreX - 0.20
                    && item.maxX / (double) w >= expectedCentreX + 0.20)) {
                continue;
            }
            double[] c = BasketballThreePointLine.findConicCenter(item.coeffs);
            if (c == null) continue;
            // The conic must extend at least 0.03 beyond its centre along the
            // centre column.
            if (!(solveConicY(item.coeffs, c[0]) - c[1] >= 0.03)) continue;
            if (best == null || item.inliers > best.inliers) best = item;
        }
        // Density floor for the chosen arc.
        int minInliers = (int) (250 * scale);
        // Needs at least 250 inliers at 720 rows and 375 at 1080; otherwise null even when a
        // candidate passed every filter.
        if (best != null && best.inliers >= minInliers) return best;
        return null;
    }

    /**
     * Every frame must hold at least width*height*3 bytes; with fewer than five frames it returns
     * null.
     */
    @Nullable
    public static Background medianBackground(@NonNull List<byte[]> frames,
                                              int width, int height) {
        if (frames.size() < MIN_SAMPLE_SIZE) return null;
        int n = frames.size();
        byte[] merged = new byte[width * height * 3];
        int[] scratch = new int[n];
        // Each byte, so each colour channel, takes its median independently, and a merged pixel
        // can mix channels from different frames.
        for (int i = 0; i < merged.length; i++) {
            for (int k = 0; k < n; k++) {
                scratch[k] = frames.get(k)[i] & 0xFF;
            }
            Arrays.sort(scratch);
            // With an even count the upper middle value is used: for six frames, index 3 of the
            // sorted 0..5.
            merged[i] = (byte) scratch[n / 2];
        }
        return new Background(width, height, merged);
    }

    /**
     * Larger y on the conic at abscissa {@code x}; NaN when there is no real
     * root or the y^2 coefficient vanishes.
     */
    public static double solveConicY(@NonNull double[] c, double x) {
        // The conic A x^2 + B xy + C y^2 + D x + E y + F = 0 is read as a quadratic in y; for the
        // circle {1,0,1,0,0,-1} at x = 0 the roots are plus and minus 1, so 1 is returned.
        double aq = c[2];
        double bq = c[1] * x + c[4];
        double cq = c[0] * x * x + c[3] * x + c[5];
        double disc = bq * bq - 4.0 * aq * cq;
        if (disc < 0 || Math.abs(aq) <= 1.0e-12) return Double.NaN;
        // Taking the maximum of both roots gives the larger y whatever the sign of aq.
        return Math.max((-bq + Math.sqrt(disc)) / (2.0 * aq),
                (-bq - Math.sqrt(disc)) / (2.0 * aq));
    }

    /**
     * RANSAC conic fitting in unit-square normalised coordinates.
     */
    public static final class Conic {

        /**
         * Points and thresholds are in pixels, while hypotheses are fitted in unit-square
         * coordinates. Returns the refined least-squares conic when it stays valid, else the best
         * sample conic, and null when no sampled hypothesis scores at least one point.
         */
        @Nullable
        public static double[] ransacConic(@NonNull double[][] points,
                                           double width,
                                           double height,
                                           double threshold,
                                           int iterations,
                                           double centreLow,
                                           double centreHigh,
                                           @NonNull SeededRandom rng) {
            // Score hypotheses on a random subsample of at most 8000 points.
            double[][] draw = points;
            // The subsample is drawn with replacement, so it can repeat points; only scoring uses
            // it.
            if (points.length > 8000) {
                draw = new double[8000][];
                for (int i = 0; i < draw.length; i++) {
                    draw[i] = points[rng.nextInt(points.length)];
                }
            }
            double[] best = null;
            int bestScore = 0;
            double[][] sample = new double[MIN_SAMPLE_SIZE][];
            for (int i = 0; i < iterations; i++) {
                double sampleMin = Double.MAX_VALUE;
                double sampleMax = -Double.MAX_VALUE;
                for (int k = 0; k < MIN_SAMPLE_SIZE; k++) {
                    // Minimal samples come from the full point set, not the subsample.
                    sample[k] = points[rng.nextInt(points.length)];
                    sampleMin = Math.min(sampleMin, sample[k][0]);
                    sampleMax = Math.max(sampleMax, sample[k][0]);
                }
                // Spread sampled over x resists collinear (line) degeneracies.
                if (sampleMax - sampleMin < width * 0.15) continue;
                // Five points make the 6x6 scatter matrix rank-deficient, so its smallest
                // eigenvector is the conic through them.
                double[] conic = fitConic(sample, MIN_SAMPLE_SIZE, width, height);
                // Reject conics whose centre lies outside the expected window.
                double[] centre = BasketballThreePointLine.findConicCenter(conic);
                // Centre limits are in unit-square coordinates: x must lie in the caller's window
                // and y in (-1, 1.5).
                if (centre == null || centre[0] < centreLow
                        || centre[0] > centreHigh
                        || centre[1] <= -1.0 || centre[1] >= 1.5) continue;
                int score = 0;
                for (double[] deterministic : draw) {
                    if (conicDistance(conic, deterministic, width, height) < threshold) {
                        score++;
                    }
                }
                // A strict comparison keeps the earliest of equally scoring hypotheses.
                if (score > bestScore) {
                    bestScore = score;
                    best = conic;
                }
            }
            if (best == null) return null;
            // Refinement refits on every inlier of the full set, not just the subsample.
            double[][] inliers = filterInliers(points, best, width, height, threshold);
            if (inliers.length < MIN_SAMPLE_SIZE) return best;
            double[] refined = fitConic(inliers, inliers.length, width, height);
            double[] refinedCentre = BasketballThreePointLine.findConicCenter(refined);
            // The refined conic is kept only if its centre x is still inside the window and it
            // still has at least five inliers.
            boolean sane = refinedCentre != null
                    && !(refinedCentre[0] < centreLow) && !(refinedCentre[0] > centreHigh);
            return sane && filterInliers(points, refined, width, height,
                    threshold).length >= MIN_SAMPLE_SIZE ? refined : best;
        }

        /**
         * Algebraic least squares: minimises the sum of squared conic values over the first count
         * points, subject to a unit-length coefficient vector, by taking the scatter matrix's
         * smallest eigenvector.
         */
        @NonNull
        public static double[] fitConic(@NonNull double[][] points, int count,
                                        double width, double height) {
            // Unit-square normalisation keeps the least-squares conditioning sane.
            double[][] design = new double[6][6];
            // Only the upper triangle is accumulated here, and the loop below mirrors it.
            for (int i = 0; i < count; i++) {
                double x = points[i][0] / width;
                double y = points[i][1] / height;
                double[] row = {x * x, x * y, y * y, x, y, 1.0};
                for (int a = 0; a < 6; a++) {
                    for (int b2 = a; b2 < 6; b2++) {
                        design[a][b2] += row[a] * row[b2];
                    }
                }
            }
            for (int a = 0; a < 6; a++) {
                for (int b2 = 0; b2 < a; b2++) design[a][b2] = design[b2][a];
            }
            return smallestEigenvector(design);
        }

        /**
         * First-order distance: the algebraic value divided by the gradient length, then
         * multiplied by height. For the circle x^2 + y^2 - 0.25 and the normalised point (0.6, 0),
         * 0.11 / 1.2 = 0.0917, or 66 px at 720 rows.
         */
        public static double conicDistance(@NonNull double[] c, @NonNull double[] point,
                                           double width, double height) {
            double x = point[0] / width;
            double y = point[1] / height;
            double value = c[0] * x * x + c[1] * x * y + c[2] * y * y
                    + c[3] * x + c[4] * y + c[5];
            double gx = 2 * c[0] * x + c[1] * y + c[3];
            double gy = c[1] * x + 2 * c[2] * y + c[4];
            // The small constant stops division by zero where the gradient vanishes, such as at
            // the conic's centre.
            double gradient = Math.sqrt(gx * gx + gy * gy) + 1.0e-12;
            return Math.abs(value) / gradient * height;
        }

        /**
         * Uses the same strict < threshold test as the RANSAC scoring and returns the matching
         * point arrays in input order.
         */
        @NonNull
        public static double[][] filterInliers(@NonNull double[][] points,
                                               @NonNull double[] conic,
                                               double width, double height,
                                               double threshold) {
            List<double[]> keep = new ArrayList<>();
            for (double[] point : points) {
                if (conicDistance(conic, point, width, height) < threshold) keep.add(point);
            }
            return keep.toArray(new double[0][]);
        }

        /**
         * Reads only the leading 6x6 of the input and returns the eigenvector column whose
         * eigenvalue is smallest, as a unit-length vector.
         */
        @NonNull
        public static double[] smallestEigenvector(@NonNull double[][] symmetric) {
            // Cyclic Jacobi rotations; deterministic for a 6x6.
            int n = 6;
            // Works on a copy so the caller's matrix is untouched; v starts as the identity and
            // collects the rotations.
            double[][] a = new double[n][];
            double[][] v = new double[n][n];
            for (int i = 0; i < n; i++) {
                a[i] = symmetric[i].clone();
                v[i][i] = 1.0;
            }
            // Stops once the off-diagonal squared sum drops below 1e-22, or after 60 sweeps.
            for (int sweep = 0; sweep < 60; sweep++) {
                double off = 0;
                for (int p = 0; p < n; p++) {
                    for (int q = p + 1; q < n; q++) off += a[p][q] * a[p][q];
                }
                if (off < 1.0e-22) break;
                for (int p = 0; p < n; p++) {
                    for (int q = p + 1; q < n; q++) {
                        if (Math.abs(a[p][q]) <= 1.0e-30) continue;
                        // t is the smaller-magnitude tangent of the rotation angle that zeroes
                        // a[p][q], which keeps each rotation stable.
                        double theta = (a[q][q] - a[p][p]) / (2.0 * a[p][q]);
                        double t = (theta >= 0 ? 1.0 : -1.0)
                                / (Math.abs(theta) + Math.sqrt(theta * theta + 1.0));
                        double cos = 1.0 / Math.sqrt(t * t + 1.0);
                        double sin = t * cos;
                        // The column update followed by the row update forms J^T A J, so a stays
                        // similar to the input and its diagonal converges to the eigenvalues.
                        for (int k = 0; k < n; k++) {
                            double akp = a[k][p];
                            double akq = a[k][q];
                            a[k][p] = cos * akp - sin * akq;
                            a[k][q] = sin * akp + cos * akq;
                        }
                        for (int k = 0; k < n; k++) {
                            double apk = a[p][k];
                            double aqk = a[q][k];
                            a[p][k] = cos * apk - sin * aqk;
                            a[q][k] = sin * apk + cos * aqk;
                        }
                        // Accumulating V J makes each column of v the eigenvector for the matching
                        // diagonal entry.
                        for (int k = 0; k < n; k++) {
                            double vkp = v[k][p];
                            double vkq = v[k][q];
                            v[k][p] = cos * vkp - sin * vkq;
                            v[k][q] = sin * vkp + cos * vkq;
                        }
                    }
                }
            }
            // On ties the lowest index wins.
            int best = 0;
            for (int i = 1; i < n; i++) {
                if (a[i][i] < a[best][best]) best = i;
            }
            double[] vector = new double[n];
            for (int i = 0; i < n; i++) vector[i] = v[i][best];
            return vector;
        }
    }

    /**
     * Deterministic generator: the same seed always gives the same sequence, and one instance is
     * shared by every RANSAC round in a detectArc call, so each round continues the sequence.
     */
    public static final class SeededRandom {
        public long state;

        public SeededRandom(long seed) {
            this.state = seed;
        }

        /**
         * Each call adds a fixed increment to the state, then scrambles it with xor-shifts and
         * multiplications.
         */
        public int nextInt(int bound) {
            long z = (state += 0x9E3779B97F4A7C15L);
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            z = z ^ (z >>> 31);
            // An unsigned remainder always gives 0..bound-1 even when z is negative as a signed
            // long; a bound of zero throws ArithmeticException.
            return (int) Long.remainderUnsigned(z, bound);
        }
    }

    /**
     * One fitted conic: its coefficients, the x range its inliers cover in
     * pixels, its centre x, and how many points back it.
     */
    public static final class Found {
        @NonNull public final double[] coeffs;
        /**
         * Pixel distance between the leftmost and rightmost inlier, i.e. maxX minus minX.
         */
        public final double span;
        public final double minX;
        public final double maxX;
        /**
         * A fraction of width, or NaN when the conic has no centre.
         */
        public final double centreX;
        public final int inliers;

        public Found(@NonNull double[] coeffs, double spanPx, double minXPx,
                     double maxXPx, double centreX, int inliers) {
            this.coeffs = coeffs;
            this.span = spanPx;
            this.minX = minXPx;
            this.maxX = maxXPx;
            this.centreX = centreX;
            this.inliers = inliers;
        }
    }

    /**
     * Row-major RGB image with three bytes per pixel; the detector reads but never writes pixels.
     */
    public static final class Background {
        public final int width;
        public final int height;
        @NonNull public final byte[] pixels;

        public Background(int width, int height, @NonNull byte[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    /**
     * Masks hold one byte per pixel, 1 for set. whiteMask is the filtered line mask that fed the
     * fit; cropMask is the looser bright-residue mask.
     */
    public static final class Result {
        @NonNull public final BasketballThreePointLine line;
        public final int width;
        public final int height;
        @NonNull public final byte[] whiteMask;
        @NonNull public final byte[] cropMask;

        public Result(@NonNull BasketballThreePointLine line, int width, int height,
                      @NonNull byte[] whiteMask, @NonNull byte[] cropMask) {
            this.line = line;
            this.width = width;
            this.height = height;
            this.whiteMask = whiteMask;
            this.cropMask = cropMask;
        }
    }

    /**
     * Every member is static, so instances carry no state.
     */
    public BasketballThreePointLineDetector() {
    }
}
