/*
 * Turns timestamped, normalized ball detections plus rim and crowd evidence into one smoothed crop
 * center per frame, at a fixed 30 frames per second. buildFrames drives the pipeline. toKeys and
 * collapseKeys reduce raw points to time-ordered keys. Rims are taken from the Court or rebuilt
 * from the points, deduped and mapped onto frames, and buildShots finds intervals where the ball
 * sits above a rim. Per-frame targets, narrowed bounds, range bands, kink marks and fallback
 * anchors are written into two AxisPlan instances, one per axis. Each solve runs a banded
 * least-squares smoother with active-set and reweighting passes. Court and Possession hold
 * streaming filter state and expect samples in increasing time.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tools.follow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 球运动跟拍路径规划器：输入按时间采样的归一化球位置与篮筐证据，输出稳定的逐帧裁剪中心。
 */
public final class FollowBallRoutePlanner {
    /**
     * toKeys drops points below this confidence unless its fallback threshold applies, and a key
     * counts as strong only if one of its points reaches it.
     */
    public static final float MIN_CONFIDENCE = 0.15F;
    /**
     * Multiplied by the crop half-width, this gives the smallest distance the crop center may
     * stray from the rim center on either side.
     */
    public static final double MARGIN_SCALE = 1.6;
    /**
     * Shortest time span that lets a short fragment survive collapseKeys. buildFrames also
     * requires an in-box key to lie at least this long before a shot start.
     */
    public static final double SHOT_MIN_SPAN = 0.25;
    /**
     * Width of the time window, measured from a group's first point, in which toKeys merges points
     * into one key.
     */
    public static final double GROUP_GAP = 0.1;
    public static final double MIN_SPREAD = 0.06;
    /**
     * Seconds after a shot ends during which the rim constraint normally stays on.
     */
    public static final double SHOT_TAIL = 1.0;
    /**
     * Seconds before a shot starts at which the rim constraint normally begins.
     */
    public static final double LEAD_TIME = 1.2;
    public static final double SHOT_MERGE_GAP = 1.0;
    /**
     * A rim cluster must be seen for at least this many seconds in one run before dedupeRims makes
     * it the dominant rim.
     */
    public static final double RIM_SWITCH_SPAN = 6.0;
    /**
     * Lower quantile of strong ball offsets from the rim center; the upper side uses the mirrored
     * 0.97.
     */
    public static final double OFFSET_QUANTILE = 0.03;
    /**
     * Each guard weight is doubled and multiplied by the frame period to give the largest
     * per-frame step, in crop half-widths, before the solver's kink penalty applies. The held
     * weight is used on frames whose ball lies inside a possession box. At 30 fps the free value
     * allows 1.4 half-widths per second and the held value 3.2.
     */
    public static final double FREE_GUARD_WEIGHT = 0.7;
    public static final double HELD_GUARD_WEIGHT = 1.6;

    /** 篮筐上方的出手判定区域，裁剪到 [0..1]。 */
    public static Box zoneOf(Box rim) {
        // Width and height are floored at 0.02 so a tiny or degenerate rim still gives a usable
        // zone. Since top is bottom minus height, y grows downward: the zone starts a little below
        // the rim and rises well above it. Example for a rim 0.05 wide and 0.03 high: half-width
        // max(0.1425, 0.051) = 0.1425, height max(0.204, 0.1975) = 0.204, and the bottom lies
        // max(0.048, 0.0425) = 0.048 below the rim's bottom edge.
        double width = Math.max(0.02, rim.width);
        double height = Math.max(0.02, rim.height);
        double centerX = rim.centerX();
        double halfWidth = Math.max(2.85 * width, 1.7 * height);
        double zoneHeight = Math.max(6.8 * height, 3.95 * width);
        double bottom = clamp01(rim.bottom() + Math.max(height * 1.6, width * 0.85));
        double top = clamp01(bottom - zoneHeight);
        double left = clamp01(centerX - halfWidth);
        double right = clamp01(centerX + halfWidth);
        // Clamping can push edges together; the zero floors keep width and height from going
        // negative.
        return new Box(left, top, Math.max(0.0, right - left), Math.max(0.0, bottom - top));
    }

    public static double clamp01(double value) {
        return Math.min(1.0, Math.max(0.0, value));
    }

    /** 丢弃孤立的短碎片；与前后簇相距 1 秒以上的短簇保留。 */
    public static List<Key> collapseKeys(List<Key> keys, double cropWidth) {
        // Keys are expected in time order, as toKeys returns them. A key joins the running group
        // when it is at most 0.5 s after the group's last key and its jumps stay within limits
        // that grow with the gap. Example with a crop width of 0.4 and a gap of 0.1 s: x may move
        // 0.064 + 0.18 = 0.244 and y may move 0.25 + 0.08 = 0.33.
        List<List<Integer>> groups = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            if (!groups.isEmpty()) {
                List<Integer> last = groups.get(groups.size() - 1);
                Key previous = keys.get(last.get(last.size() - 1));
                Key current = keys.get(i);
                double dt = current.time - previous.time;
                if (dt <= 0.5 && Math.abs(current.x - previous.x) <= 0.16 * cropWidth + 1.8 * dt
                        && Math.abs(current.y - previous.y) <= dt * 2.5 + 0.08) {
                    last.add(Integer.valueOf(i));
                    continue;
                }
            }
            List<Integer> group = new ArrayList<>();
            group.add(Integer.valueOf(i));
            groups.add(group);
        }
        List<Key> result = new ArrayList<>();
        // A group is kept when it has at least three keys, spans at least SHOT_MIN_SPAN, or has no
        // other group within 1 s on either side. Only short fragments with close neighbours are
        // dropped. Empty input gives an empty list.
        for (int g = 0; g < groups.size(); g++) {
            List<Integer> group = groups.get(g);
            Key first = keys.get(group.get(0));
            Key last = keys.get(group.get(group.size() - 1));
            double span = last.time - first.time;
            boolean hasNeighbour;
            // Gaps are measured from the previous group's last key and to the next group's first
            // key.
            if (g > 0 && first.time - keys.get(lastIndex(groups.get(g - 1))).time <= 1.0) {
                hasNeighbour = true;
            } else {
                int next = g + 1;
                hasNeighbour = next < groups.size()
                        && keys.get(groups.get(next).get(0)).time - last.time <= 1.0;
            }
            if (group.size() >= 3 || span >= SHOT_MIN_SPAN || !hasNeighbour) {
                for (Integer index : group) {
                    result.add(keys.get(index.intValue()));
                }
            }
        }
        return result;
    }

    /**
     * True when the interval x ± reach meets the range of crop centers that keep the rim inside a
     * crop of half-width guard, with the rim widened by edgeBand on both sides. This is the same
     * range buildFrames narrows to while a shot is active.
     */
    public static boolean withinRim(double x, Box rim, double reach, double edgeBand, double guard) {
        return x + reach >= rim.right() + edgeBand - guard && x - reach <= rim.left() - edgeBand + guard;
    }

    /** 裁剪框在输入画面中所占的半宽/半高比例。 */
    public static double[] cropFractions(FollowBallCameraPlanner.Geometry geometry) {
        // Returns {half-width, half-height} of the crop as fractions of the input frame, treating
        // the output as an upscale of the crop where the larger axis ratio wins. Example:
        // 1920x1080 input and 1080x1920 output give upscale max(0.5625, 1.778) = 1.778. The
        // half-width is then 1080 / (1920 · 3.556) ≈ 0.158 and the half-height 1920 / (1080 ·
        // 3.556) = 0.5, so the crop spans the full height.
        double inputWidth = geometry.width;
        double inputHeight = geometry.height;
        // 竖屏或方形输入使用更大的安全系数。
        double safetyScale = inputWidth > inputHeight ? 1.0 : 1.5;
        double upscale = Math.max(
                geometry.outputWidth / Math.max(inputWidth, 1.0),
                geometry.outputHeight / Math.max(inputHeight, 1.0)) * safetyScale;
        // Both fractions are capped at 0.5, a crop as large as the input.
        double doubled = upscale * 2.0;
        return new double[] {
            Math.min(0.5, geometry.outputWidth / (inputWidth * doubled)),
            Math.min(0.5, geometry.outputHeight / (doubled * inputHeight))
        };
    }

    /** 过滤、按 0.1 秒分组取中位数，并去掉单点跳变。 */
    public static List<Key> toKeys(List<TrackPoint> input, double durationSeconds, Court court) {
        // Keeps only points with finite time inside [0, duration], finite confidence, x inside the
        // court bounds and y in [0, 1].
        List<TrackPoint> valid = new ArrayList<>();
        for (TrackPoint point : input) {
            if (Double.isFinite(point.time) && point.time >= 0.0 && point.time <= durationSeconds
                    && Float.isFinite(point.confidence) && court.contains(point.x)
                    && point.y >= 0.0 && point.y <= 1.0) {
                valid.add(point);
            }
        }
        // Later steps rely on this sort: grouping, key times and Possession.update all assume
        // increasing time.
        valid.sort(Comparator.comparingDouble(FollowBallRoutePlanner::pointTime));
        List<TrackPoint> kept = new ArrayList<>();
        for (TrackPoint point : valid) {
            if (point.confidence >= MIN_CONFIDENCE) {
                kept.add(point);
            }
        }
        // The fallback only runs when at least two points passed the main threshold; with fewer,
        // the list stays as it is.
        if (kept.size() >= 2) {
            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            for (TrackPoint point : kept) {
                minX = Math.min(minX, point.x);
                maxX = Math.max(maxX, point.x);
            }
            // 高置信点几乎不动时，放宽到低置信点。
            if (maxX - minX < 0.05) {
                kept.clear();
                for (TrackPoint point : valid) {
                    if (point.confidence >= 0.08F) {
                        kept.add(point);
                    }
                }
            }
        }
        List<Key> keys = new ArrayList<>();
        Possession possession = new Possession();
        int end;
        // Each group holds the points less than GROUP_GAP after the group's first point, so groups
        // do not chain. Its key takes the last point's time and the median x and y, which damps a
        // single stray point in the group.
        for (int start = 0; start < kept.size(); start = end) {
            for (end = start + 1; end < kept.size() && kept.get(end).time - kept.get(start).time < GROUP_GAP; end++) {
            }
            int count = end - start;
            double[] xs = new double[count];
            double[] ys = new double[count];
            for (int j = start; j < end; j++) {
                xs[j - start] = kept.get(j).x;
                ys[j - start] = kept.get(j).y;
            }
            double x = median(xs);
            double y = median(ys);
            Box held = null;
            boolean strong = false;
            boolean inBox = false;
            for (int j = start; j < end; j++) {
                TrackPoint point = kept.get(j);
                // inBox looks at every point in the group, weak ones included, and only needs the
                // point to lie in its own contact box.
                if (point.contact != null && Possession.contains(point.x, point.y, point.contact)) {
                    inBox = true;
                }
                // Only strong points whose contact box is centred inside the court feed the single
                // Possession instance. Its state carries across groups, so confirmation can build
                // over several keys.
                if (!(point.confidence < MIN_CONFIDENCE)) {
                    if (point.contact != null && court.contains(point.contact.centerX())) {
                        Box confirmed = possession.update(point.x, point.y, point.contact, point.time);
                        if (confirmed != null) {
                            held = confirmed;
                        }
                    }
                    strong = true;
                }
            }
            // A confirmed box is attached only when the key's median position still lies in it.
            keys.add(new Key(kept.get(end - 1).time, x, y,
                    held != null && Possession.contains(x, y, held) ? held : null, strong, inBox));
        }
        List<Key> result = new ArrayList<>(keys.size());
        // Removes a single-key spike: an interior key is dropped when its neighbours are within
        // 0.34 s and 0.16 of each other, while it is farther than max(0.16, 1.5 × that distance)
        // from both. Example: neighbours at x 0.40 and 0.42 with equal y and the current key at
        // 0.70; distances 0.30 and 0.28 exceed 0.16, so it goes. Checks read the unfiltered list,
        // so a dropped key still serves as a neighbour.
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0 && i + 1 < keys.size()) {
                Key previous = keys.get(i - 1);
                Key current = keys.get(i);
                Key next = keys.get(i + 1);
                double bridge = Math.hypot(previous.x - next.x, previous.y - next.y);
                if (next.time - previous.time <= 0.34 && bridge <= 0.16
                        && Math.min(Math.hypot(current.x - previous.x, current.y - previous.y),
                                Math.hypot(current.x - next.x, current.y - next.y)) > Math.max(0.16, bridge * 1.5)) {
                    continue;
                }
            }
            result.add(keys.get(i));
        }
        return result;
    }

    /**
     * Method-reference target for the time comparator used in toKeys; sortTime plays the same role
     * in buildFrames.
     */
    public static double pointTime(TrackPoint point) {
        return point.time;
    }

    public static double sortTime(TrackPoint point) {
        return point.time;
    }

    /**
     * Picks the frame nearest to time, clamped to [0, count − 1]; Math.round on a double returns
     * long, hence the long bounds. At 30 fps, time 1.017 gives round(30.51) = 31.
     */
    public static Box rimAt(Box[] rims, int count, double fps, double time) {
        return rims[(int) Math.min(count - 1, Math.max(0L, Math.round(time * fps)))];
    }

    public static int lastIndex(List<Integer> group) {
        return group.get(group.size() - 1).intValue();
    }

    /**
     * Averages the two middle values, which are the same element for odd lengths. The input is
     * cloned so the caller's order is kept; toKeys always passes at least one value.
     */
    public static double median(double[] values) {
        double[] sorted = values.clone();
        Arrays.sort(sorted);
        return (sorted[(sorted.length - 1) / 2] + sorted[sorted.length / 2]) / 2.0;
    }

    public static List<FollowBallCameraPlanner.Frame> buildFrames(List<TrackPoint> input, Court court,
            FollowBallCameraPlanner.Geometry geometry, double durationSeconds) {
        // Non-finite or non-positive durations are rejected before any sizes are derived from
        // them.
        if (!Double.isFinite(durationSeconds) || durationSeconds <= 0.0) {
            throw new IllegalArgumentException("视频时长无效");
        }
        double[] guard = cropFractions(geometry);
        // Crop centers are kept at least one half-size inside the court bounds on X and inside [0,
        // 1] on Y, so the crop edge stays within them.
        double[] xRange = court.insetBounds(guard[0]);
        double[] yRange = new double[] {guard[1], 1.0 - guard[1]};

        // collapseKeys takes the full crop width, twice the half-width fraction.
        List<Key> keys = collapseKeys(toKeys(input, durationSeconds, court), guard[0] * 2.0);
        List<Rim> rims = court.rims;
        // Without filtered rims on the court, rims are rebuilt from the points' own rim boxes. A
        // fresh Court is used and the points are sorted first, because addRimSample skips any
        // sample not later than the previous one.
        if (rims.isEmpty()) {
            Court inputRims = new Court(court.bounds);
            List<TrackPoint> ordered = new ArrayList<>(input);
            ordered.sort(Comparator.comparingDouble(FollowBallRoutePlanner::sortTime));
            for (TrackPoint point : ordered) {
                if (point.time >= 0.0 && point.time <= durationSeconds && point.hasRim && point.rim != null) {
                    inputRims.addRimSample(point.rim, point.time);
                }
            }
            rims = inputRims.rims;
        }
        List<Rim> deduped = dedupeRims(rims);
        // One frame per 1/30 s, plus one so the end is included; the last time is clamped to the
        // duration. Example: 2.01 s gives ceil(60.3) + 1 = 62 frames, the last at min(2.01, 2.033)
        // = 2.01.
        long frameCount = (long) Math.ceil(durationSeconds * 30.0) + 1L;
        if (frameCount > Integer.MAX_VALUE - 8) {
            throw new IllegalArgumentException("视频过长");
        }
        int n = (int) frameCount;
        double[] times = new double[n];
        for (int f = 0; f < n; f++) {
            times[f] = Math.min(durationSeconds, f / 30.0);
        }
        Box[] rimByFrame = new Box[n];
        // The cursor walks forward to the last rim sample at or before t, then the nearer of it
        // and the next sample wins. A frame gets no rim when no sample lies within 8 s, or when
        // none exist, since lookEnd is then −1.
        for (int f = 0, cursor = 0; f < n; f++) {
            double t = times[f];
            while (cursor + 1 < deduped.size() && deduped.get(cursor + 1).time <= t) {
                cursor++;
            }
            int nearest = -1;
            int lookEnd = Math.min(deduped.size() - 1, cursor + 1);
            for (int r = cursor; r <= lookEnd; r++) {
                if (nearest < 0 || Math.abs(deduped.get(r).time - t) < Math.abs(deduped.get(nearest).time - t)) {
                    nearest = r;
                }
            }
            rimByFrame[f] = nearest >= 0 && Math.abs(deduped.get(nearest).time - t) <= 8.0
                    ? deduped.get(nearest).box
                    : null;
        }
        // The lambda reads rimByFrame, so shots use the same per-frame rim the solver does.
        List<Shot> shots = buildShots(keys, time -> rimAt(rimByFrame, n, 30.0, time));

        // 强观测球点相对篮筐中心的水平偏移分布，决定镜头可偏离篮筐的范围。
        List<Double> offsets = new ArrayList<>();
        for (Key key : keys) {
            if (!key.strong) {
                continue;
            }
            // Only strong keys with a rim at their nearest frame contribute.
            int nearest = (int) Math.min(
                    n - 1,
                    Math.max(0L, Math.round(key.time * 30.0)));
            if (rimByFrame[nearest] != null) {
                offsets.add(key.x - rimByFrame[nearest].centerX());
            }
        }
        double[] offsetPoints = new double[offsets.size()];
        for (int i = 0; i < offsetPoints.length; i++) {
            offsetPoints[i] = offsets.get(i);
        }
        Arrays.sort(offsetPoints);
        double reach = 0.75 * guard[0];
        // With at least 20 offsets, each side allows the 3rd or 97th percentile offset minus
        // reach, never less than MARGIN_SCALE half-widths; with fewer offsets only that floor
        // applies. Example with half-width 0.158: floor 0.253 and reach 0.1185, so a
        // 3rd-percentile offset of −0.5 gives maxLeft = max(0.253, 0.3815) = 0.3815.
        double maxLeft = offsetPoints.length >= 20
                ? Math.max(guard[0] * MARGIN_SCALE, -percentile(offsetPoints, OFFSET_QUANTILE) - reach)
                : guard[0] * MARGIN_SCALE;
        double maxRight = offsetPoints.length >= 20
                ? Math.max(guard[0] * MARGIN_SCALE, percentile(offsetPoints, 0.97) - reach)
                : guard[0] * MARGIN_SCALE;

        // 每次出手的篮筐收窄窗口：起点默认提前 LEAD_TIME，终点默认延后 SHOT_TAIL。
        double edgeBand = guard[0] * 0.15;
        double[] releaseFrom = new double[shots.size()];
        double[] exemptUntil = new double[shots.size()];
        for (int i = 0; i < shots.size(); i++) {
            Shot shot = shots.get(i);
            releaseFrom[i] = shot.start - LEAD_TIME;
            long lastFrame = n - 1;
            Box startRim = rimByFrame[(int) Math.min(lastFrame, Math.max(0L, Math.round(shot.start * 30.0)))];
            // touch ends as the latest in-box key between 2.5 s and SHOT_MIN_SPAN before the shot
            // start. If a crop around it could not reach the rim window at the shot start, the
            // window opens at the start instead of LEAD_TIME earlier.
            Key touch = null;
            for (Key key : keys) {
                if (key.inBox && key.time <= shot.start - SHOT_MIN_SPAN && key.time >= shot.start - 2.5) {
                    touch = key;
                }
            }
            if (startRim != null
                    && touch != null
                    && !withinRim(touch.x, startRim, reach, edgeBand, guard[0])) {
                releaseFrom[i] = shot.start;
            }
            // The window normally closes SHOT_TAIL after the shot end. The first strong key after
            // the end that lies outside rim reach cuts it to 0.3 s before that key, but never
            // earlier than the end itself.
            exemptUntil[i] = shot.end + SHOT_TAIL;
            Box endRim = rimByFrame[(int) Math.min(lastFrame, Math.max(0L, Math.round(shot.end * 30.0)))];
            if (endRim != null) {
                for (Key key : keys) {
                    if (key.strong
                            && key.time > shot.end
                            && key.time <= exemptUntil[i]
                            && !withinRim(key.x, endRim, reach, edgeBand, guard[0])) {
                        exemptUntil[i] = Math.max(shot.end, key.time - 0.3);
                        break;
                    }
                }
            }
        }

        // 逐帧观测：短空档线性插值，较长空档降低权重，更长的空档不给观测。
        double[] qx = new double[n];
        double[] qy = new double[n];
        double[] qz = new double[n];
        Box[] qBox = new Box[n];
        boolean[] qInBox = new boolean[n];
        // k tracks the last key at or before t, or stays 0 while t precedes the first key.
        for (int f = 0, k = 0; f < n && !keys.isEmpty(); f++) {
            double t = times[f];
            while (k + 1 < keys.size() && keys.get(k + 1).time <= t) {
                k++;
            }
            Key previous = keys.get(k);
            Key nearest = previous;
            if (k + 1 < keys.size() && keys.get(k + 1).time - t < t - previous.time) {
                nearest = keys.get(k + 1);
            }
            if (Math.abs(nearest.time - t) <= 0.2) {
                qBox[f] = nearest.box;
                qInBox[f] = nearest.inBox;
            }
            // Before the first key or after the last one, the edge key is held for at most 0.12 s.
            if (previous.time > t) {
                if (previous.time - t <= 0.12) {
                    qx[f] = previous.x;
                    qy[f] = previous.y;
                    qz[f] = previous.strong ? 1.0 : 0.6;
                }
                continue;
            }
            if (k + 1 >= keys.size()) {
                if (t - previous.time <= 0.12) {
                    qx[f] = previous.x;
                    qy[f] = previous.y;
                    qz[f] = previous.strong ? 1.0 : 0.6;
                }
                continue;
            }
            // Between two keys the position is linearly interpolated. Example: keys at 1.0 s (x
            // 0.3) and 1.3 s (x 0.6) give x 0.4 at 1.1 s, with weight 1.0 if both are strong. A
            // 1.0 s gap gives weight 0.3, and gaps above 1.5 s give nothing.
            Key next = keys.get(k + 1);
            double span = next.time - previous.time;
            double p = (t - previous.time) / Math.max(span, 1e-6);
            double x = previous.x + (next.x - previous.x) * p;
            double y = previous.y + (next.y - previous.y) * p;
            if (span <= 0.4) {
                qx[f] = x;
                qy[f] = y;
                qz[f] = previous.strong && next.strong ? 1.0 : 0.6;
            } else if (span <= 1.5) {
                qx[f] = x;
                qy[f] = y;
                qz[f] = 0.3;
            }
        }

        // Each solver is scaled by its own crop half-fraction, so its bands and deadbands are
        // measured in crop half-sizes.
        AxisPlan solverX = new AxisPlan(n, xRange, guard[0]);
        AxisPlan solverY = new AxisPlan(n, yRange, guard[1]);
        int sWin = 0;
        for (int f = 0, s = 0; f < n; f++) {
            double t = times[f];
            // Sets both axes' per-frame step allowance; a ball inside a possession box gets the
            // larger one.
            double locked = (qInBox[f] ? HELD_GUARD_WEIGHT : FREE_GUARD_WEIGHT) * 2.0;
            solverX.setGuardWeight(f, locked);
            solverY.setGuardWeight(f, locked);
            // Shots are in time order, so s skips shots whose window has closed and points at the
            // current or next one.
            while (s < shots.size() && exemptUntil[s] < t) {
                s++;
            }
            boolean shooting = s < shots.size() && releaseFrom[s] <= t;
            Box rim = rimByFrame[f];
            if (rim != null) {
                // Hard bounds always keep the center within the offset window around the rim.
                // narrow ignores a range that would not intersect the current bounds, so this
                // first narrowing wins when the shot narrowing conflicts with it.
                solverX.narrow(f, rim.centerX() - maxLeft, rim.centerX() + maxRight);
                if (shooting) {
                    solverX.narrow(
                            f,
                            rim.right() + edgeBand - guard[0],
                            rim.left() - edgeBand + guard[0]);
                    // Kink marks start at the later of 0.8 s before the shot and the window start.
                    // Kinked frames get a wider, single target band, plus extra step cost where
                    // two kinked frames are adjacent.
                    if (Math.max(shots.get(s).start - 0.8, releaseFrom[s]) <= t) {
                        solverX.markKinked(f);
                    }
                }
            }
            if (qz[f] > 0) {
                // Observations beyond the rim window plus reach keep only a tenth of their weight,
                // so they pull the center less.
                double weight = rim != null
                        && (qx[f] < rim.centerX() - maxLeft - reach
                                || qx[f] > rim.centerX() + maxRight + reach)
                        ? qz[f] * 0.1
                        : qz[f];
                solverX.setTarget(f, qx[f], weight);
                solverY.setTarget(f, qy[f], weight);
                // With a held box nearby, a range band on X asks for a center that keeps the box,
                // plus a 6% half-width margin, inside the crop. If the box is too wide for that,
                // the band collapses to its center. Y gets no such band.
                if (qBox[f] != null) {
                    double keyMargin = guard[0] * 0.94;
                    double low = qBox[f].right() - keyMargin;
                    double high = qBox[f].left() + keyMargin;
                    if (low <= high) {
                        solverX.setRange(f, low, high, weight * 1.0);
                    } else {
                        solverX.setRange(f, qBox[f].centerX(), qBox[f].centerX(), weight * 1.0);
                    }
                }
                // Observed frames are not anchored.
                continue;
            }
            // 无观测时依次退回到人群中心、篮筐中心。
            while (sWin + 1 < court.crowds.size() && court.crowds.get(sWin + 1).time <= t) {
                sWin++;
            }
            if (sWin < court.crowds.size() && Math.abs(court.crowds.get(sWin).time - t) <= 0.5) {
                solverX.setAnchor(f, court.crowds.get(sWin).x);
            } else if (rim != null) {
                solverX.setAnchor(f, rim.centerX());
            }
        }
        double[] stableX = solverX.solve(30.0);
        double[] stableY;
        // A collapsed Y range means the crop covers the full height, so Y is constant and the
        // solver is skipped.
        if (yRange[0] >= yRange[1]) {
            stableY = new double[n];
            Arrays.fill(stableY, yRange[0]);
        } else {
            stableY = solverY.solve(30.0);
        }
        List<FollowBallCameraPlanner.Frame> output = new ArrayList<>(n);
        for (int f = 0; f < n; f++) {
            output.add(new FollowBallCameraPlanner.Frame(times[f],
                    new FollowBallCameraPlanner.Point(stableX[f], stableY[f])));
        }
        return output;
    }

    /** 球点连续落在篮筐出手区内形成出手段；只含单个球点的段被丢弃。 */
    public static List<Shot> buildShots(List<Key> keys, RimLookup rimAt) {
        // Keys must be time-ordered, and only keys inside zoneOf and not below the rim's bottom
        // edge count. A key within SHOT_MERGE_GAP of the last shot's end extends that shot;
        // otherwise a new shot opens. openShots counts keys in the newest shot, so a one-key shot
        // is removed when the next one opens or at the end. Example: zone keys at 5.0 and 5.6 s
        // give one shot [5.0, 5.6], and a lone zone key at 8.0 s is then dropped.
        List<Shot> shots = new ArrayList<>();
        int openShots = 0;
        for (Key key : keys) {
            Box rim = rimAt.at(key.time);
            if (rim == null || key.y > rim.bottom() || !zoneOf(rim).contains(key.x, key.y)) {
                continue;
            }
            Shot previous = shots.isEmpty() ? null : shots.get(shots.size() - 1);
            if (previous != null && key.time - previous.end <= SHOT_MERGE_GAP) {
                shots.set(shots.size() - 1, new Shot(previous.start, key.time));
                openShots++;
            } else {
                if (openShots == 1) {
                    shots.remove(shots.size() - 1);
                }
                shots.add(new Shot(key.time, key.time));
                openShots = 1;
            }
        }
        if (openShots == 1) {
            shots.remove(shots.size() - 1);
        }
        return shots;
    }

    /** 按位置聚类篮筐，短暂切换到其他篮筐的样本替换为当前主篮筐；持续 6 秒以上才切换主篮筐。 */
    public static List<Rim> dedupeRims(List<Rim> rims) {
        // Lists with at most one sample, or with a single cluster, are returned as the same
        // instance; otherwise the result is a copy with replacements.
        if (rims.size() <= 1) {
            return rims;
        }
        List<double[]> centers = new ArrayList<>();
        int size = rims.size();
        int[] cluster = new int[size];
        // A sample joins the first cluster whose seed center, taken from its first sample, lies
        // within 0.045 on both axes. Seeds are never updated.
        for (int i = 0; i < rims.size(); i++) {
            Box box = rims.get(i).box;
            double centerX = box.centerX();
            double centerY = box.centerY();
            int found = 0;
            while (true) {
                if (found >= centers.size()) {
                    found = -1;
                    break;
                }
                if (Math.abs(centers.get(found)[0] - centerX) <= 0.045
                        && Math.abs(centers.get(found)[1] - centerY) <= 0.045) {
                    break;
                }
                found++;
            }
            if (found < 0) {
                centers.add(new double[] {centerX, centerY});
                found = centers.size() - 1;
            }
            cluster[i] = found;
        }
        if (centers.size() <= 1) {
            return rims;
        }
        // 每段为 {聚类, 起始下标, 结束下标}。
        List<int[]> runs = new ArrayList<>();
        for (int i = 0; i < rims.size(); i++) {
            int[] lastRun = runs.isEmpty() ? null : runs.get(runs.size() - 1);
            if (lastRun != null && lastRun[0] == cluster[i]) {
                lastRun[2] = i;
            } else if (runs.size() >= 2 && runs.get(runs.size() - 2)[0] == cluster[i]
                    && rims.get(lastRun[2]).time - rims.get(lastRun[1]).time < 1.0) {
                runs.remove(runs.size() - 1);
                runs.get(runs.size() - 1)[2] = i;
            } else {
                runs.add(new int[] {cluster[i], i, i});
            }
        }
        int clusterCount = centers.size();
        int[] counts = new int[clusterCount];
        for (int i = 0; i < size; i++) {
            counts[cluster[i]]++;
        }
        // The most frequent cluster starts as dominant. If some run lasts RIM_SWITCH_SPAN or more,
        // the first such run's cluster starts as dominant instead.
        int dominant = 0;
        for (int c = 0; c < clusterCount; c++) {
            if (counts[c] > counts[dominant]) {
                dominant = c;
            }
        }
        for (int[] run : runs) {
            if (rims.get(run[2]).time - rims.get(run[1]).time >= RIM_SWITCH_SPAN) {
                dominant = run[0];
                break;
            }
        }
        Box[] firstBox = new Box[centers.size()];
        for (int i = 0; i < rims.size(); i++) {
            int c = cluster[i];
            if (firstBox[c] == null) {
                firstBox[c] = rims.get(i).box;
            }
        }
        List<Rim> result = new ArrayList<>(rims);
        Box held = null;
        // Walking runs in order, a long run of another cluster switches the dominant rim. Inside
        // each run, dominant samples update held. Every other sample is replaced with the last
        // dominant box, or with the dominant cluster's first box when none has been seen since the
        // switch.
        for (int[] run : runs) {
            if (run[0] != dominant && rims.get(run[2]).time - rims.get(run[1]).time >= RIM_SWITCH_SPAN) {
                dominant = run[0];
                held = null;
            }
            for (int i = run[1]; i <= run[2]; i++) {
                if (cluster[i] == dominant) {
                    held = rims.get(i).box;
                } else {
                    Box replacement = held != null ? held : firstBox[dominant];
                    if (replacement != null) {
                        result.set(i, new Rim(rims.get(i).time, replacement));
                    }
                }
            }
        }
        return result;
    }

    public static double percentile(double[] sorted, double fraction) {
        // Nearest-rank lookup on a sorted array by rounding. With 20 values, 0.03 picks index
        // round(0.57) = 1 and 0.97 picks round(18.43) = 18.
        return sorted[(int) Math.min(sorted.length - 1, Math.max(0L, Math.round((sorted.length - 1) * fraction)))];
    }

    /**
     * 单轴平滑求解：一、二、三阶差分能量加上观测带、范围带与硬量程的软约束，
     * 通过带状 Cholesky 与主动集迭代求解。坐标以 scale 归一化。
     */
    public static final class AxisPlan {
        /**
         * Weight on the square of any per-frame step beyond the deadband, used both in the
         * solver's linear system and in Energy.
         */
        public static final double KINK_PENALTY = 2000.0;
        /**
         * ANCHOR_WEIGHT, ACCEL_WEIGHT and JERK_WEIGHT scale the first, second and third
         * differences; solve divides them by the period squared, to the fourth and to the sixth.
         * LOOSE_WEIGHT is the anchor pull and HARD_BOUND the weight of the hard-range band. The
         * band constants are half-widths in crop half-sizes.
         */
        public static final double ANCHOR_WEIGHT = 0.02, ACCEL_WEIGHT = 0.0025, JERK_WEIGHT = 1e-4,
                HARD_BOUND = 1e5, LOOSE_WEIGHT = 0.002, STEP_WEIGHT = 0.3,
                HALF_STEP = 0.5, HALF_BAND = 0.5, LOCK_SPAN = 0.85;
        public static final double DOUBLE_SCALE = 2.0, FLAT_PENALTY = 20.0,
                THREE_QUARTERS = 0.75, EPSILON = 0.01;
        /**
         * Number of reweighting rounds after the first plain solve.
         */
        public static final int MAX_ROUNDS = 6;

        /**
         * Positions are stored divided by scale, the crop half-size.
         */
        public final double scale;
        /**
         * Hard per-frame bounds, tightened by narrow and applied both as a heavy band and as a
         * final clamp.
         */
        public final double[] lower;
        public final double[] upper;
        /**
         * Per-frame targets, anchors and range bands; a zero weight leaves that term off.
         */
        public final double[] target;
        public final double[] targetWeight;
        public final double[] anchor;
        public final double[] anchorWeight;
        public final double[] rangeLow;
        public final double[] rangeHigh;
        public final double[] rangeWeight;
        /**
         * Frames marked by markKinked. They get a wider single target band and, next to another
         * kinked frame, extra step cost.
         */
        public final boolean[] kinked;
        /**
         * Per-frame step allowance factor, turned into a deadband by multiplying with the frame
         * period.
         */
        public final double[] guardWeight;

        public AxisPlan(int n, double[] bounds, double guard) {
            // Guard is floored at 0.001 so the division stays finite. Example: half-width 0.158
            // turns bounds [0.258, 0.742] into about [1.63, 4.70].
            scale = Math.max(guard, 0.001);
            lower = new double[n];
            upper = new double[n];
            Arrays.fill(lower, bounds[0] / scale);
            Arrays.fill(upper, bounds[1] / scale);
            target = new double[n];
            targetWeight = new double[n];
            anchor = new double[n];
            anchorWeight = new double[n];
            rangeLow = new double[n];
            rangeHigh = new double[n];
            rangeWeight = new double[n];
            kinked = new boolean[n];
            guardWeight = new double[n];
        }

        /** 把差分行的外积累加到 4 宽的对称带状矩阵。 */
        public static void accumulateGram(double[] gram, int n, double[] row, double weight) {
            // Band layout: gram[r * 4 + o] holds entry (r, r + o) for o from 0 to 3. Each window
            // start i adds weight · row[j] · row[k] to entry (i + j, i + k), so a row longer than
            // four would not fit the band.
            for (int i = 0; i + row.length <= n; i++) {
                for (int j = 0; j < row.length; j++) {
                    for (int k = j; k < row.length; k++) {
                        gram[(i + j) * 4 + (k - j)] += row[j] * weight * row[k];
                    }
                }
            }
        }

        /** 带宽 3 的对称带状矩阵 LDLᵀ 分解求解。 */
        public static double[] solveBanded(double[] band, double[] rhs) {
            // Reads the input with the same layout, and l[j * 4 + (j − i)] holds L(j, i) for i
            // below j. Pivots are floored at 1e-12 so a singular system still yields a finite
            // result. The three loops after factoring are the forward solve, the diagonal scaling
            // and the back solve.
            int n = rhs.length;
            double[] l = new double[n * 4];
            double[] d = new double[n];
            for (int j = 0; j < n; j++) {
                for (int i = Math.max(0, j - 3); i <= j; i++) {
                    double sum = band[i * 4 + (j - i)];
                    for (int k = Math.max(0, j - 3); k < i; k++) {
                        sum -= l[j * 4 + (j - k)] * l[i * 4 + (i - k)] * d[k];
                    }
                    if (i == j) {
                        d[j] = Math.max(sum, 1e-12);
                    } else {
                        l[j * 4 + (j - i)] = sum / d[i];
                    }
                }
            }
            double[] c = rhs.clone();
            for (int j = 0; j < n; j++) {
                for (int i = Math.max(0, j - 3); i < j; i++) {
                    c[j] -= l[j * 4 + (j - i)] * c[i];
                }
            }
            for (int j = 0; j < n; j++) {
                c[j] /= d[j];
            }
            for (int i = n - 1; i >= 0; i--) {
                for (int j = i + 1; j < Math.min(n, i + 4); j++) {
                    c[i] -= l[j * 4 + (j - i)] * c[j];
                }
            }
            return c;
        }

        public void setAnchor(int i, double value) {
            // Anchors always use the fixed small LOOSE_WEIGHT.
            anchor[i] = value / scale;
            anchorWeight[i] = LOOSE_WEIGHT;
        }

        public void setGuardWeight(int i, double weight) {
            guardWeight[i] = weight;
        }

        public void setTarget(int i, double value, double weight) {
            target[i] = value / scale;
            targetWeight[i] = weight;
        }

        public void setRange(int i, double low, double high, double weight) {
            rangeLow[i] = low / scale;
            rangeHigh[i] = high / scale;
            rangeWeight[i] = weight;
        }

        public void narrow(int i, double low, double high) {
            // If the new range does not intersect the current bounds, the call is ignored, so
            // earlier narrowings take priority.
            double l = Math.max(lower[i], low / scale);
            double h = Math.min(upper[i], high / scale);
            if (l <= h) {
                lower[i] = l;
                upper[i] = h;
            }
        }

        public double[] solve(double fps) {
            int n = lower.length;
            if (n == 0) {
                return new double[0];
            }
            // The start point carries the latest target forward and clamps it to the bounds;
            // before the first target it is frame 0's mid-bound. With fewer than four frames this
            // is the result.
            double[] point = new double[n];
            double previous = (lower[0] + upper[0]) / 2.0;
            for (int i = 0; i < n; i++) {
                if (targetWeight[i] > 0) {
                    previous = target[i];
                }
                point[i] = Math.min(upper[i], Math.max(lower[i], previous));
            }
            if (n < 4) {
                double[] out = new double[n];
                for (int i = 0; i < n; i++) {
                    out[i] = point[i] * scale;
                }
                return out;
            }
            // Dividing by powers of the period expresses the differences as speed, acceleration
            // and jerk. At 30 fps this gives a first-difference weight of 18, acceleration 2025
            // and jerk 72900, plus 270 where a frame and the one before it are both kinked.
            double period = 1.0 / fps;
            double periodSquared = period * period;
            double slopeBase = ANCHOR_WEIGHT / periodSquared;
            double accel = ACCEL_WEIGHT / Math.pow(period, 4.0);
            double jerk = JERK_WEIGHT / Math.pow(period, 6.0);
            int bandSize = n * 4;
            double[] baseGram = new double[bandSize];
            accumulateGram(baseGram, n, new double[] {1.0, -2.0, 1.0}, accel);
            accumulateGram(baseGram, n, new double[] {-1.0, 3.0, -3.0, 1.0}, jerk);
            double stepWeight = STEP_WEIGHT / periodSquared;
            double[] cap = new double[n];
            for (int i = 0; i < n; i++) {
                cap[i] = slopeBase + (i > 0 && kinked[i] && kinked[i - 1] ? stepWeight : 0.0);
            }
            double[] slopeWeights = cap.clone();
            double[] previousX = point.clone();
            double[] deadbands = new double[n];
            for (int i = 0; i < n; i++) {
                // The deadband is the step allowed per frame before the kink penalty. Example at
                // 30 fps with weight 1.4: 0.0467 half-widths.
                deadbands[i] = guardWeight[i] * period;
            }
            // 每帧 4 条软约束带：目标宽带、目标窄带、范围带、硬量程。
            double[] bandLower = new double[bandSize];
            double[] bandUpper = new double[bandSize];
            double[] bandWeight = new double[bandSize];
            // Band k = 4i + m belongs to frame i. m 0 is the wide target band (±0.75, or ±0.85
            // when kinked); m 1 is the narrow ±0.5 band at half weight, switched off when kinked;
            // m 2 is the range band and m 3 the hard bounds. A band only costs when the point is
            // outside it.
            for (int i = 0; i < n; i++) {
                if (targetWeight[i] > 0) {
                    boolean kink = kinked[i];
                    double halfBand = kink ? LOCK_SPAN : THREE_QUARTERS;
                    bandLower[4 * i] = target[i] - halfBand;
                    bandUpper[4 * i] = target[i] + halfBand;
                    bandWeight[4 * i] = targetWeight[i];
                    bandLower[4 * i + 1] = target[i] - HALF_BAND;
                    bandUpper[4 * i + 1] = target[i] + HALF_BAND;
                    bandWeight[4 * i + 1] = kink ? 0 : targetWeight[i] * HALF_STEP;
                }
                bandLower[4 * i + 2] = rangeLow[i];
                bandUpper[4 * i + 2] = rangeHigh[i];
                bandWeight[4 * i + 2] = rangeWeight[i];
                bandLower[4 * i + 3] = lower[i];
                bandUpper[4 * i + 3] = upper[i];
                bandWeight[4 * i + 3] = HARD_BOUND;
            }
            // mu pulls weakly toward the start point, which stays fixed through all rounds. Energy
            // is built from these same arrays; slopeWeights is the same object, so reweighting it
            // in later rounds changes what Energy measures.
            double mu = 1e-6;
            Energy energy = new Energy(n, 4, slopeWeights, deadbands, accel, jerk, mu,
                                       previousX, anchor, anchorWeight, bandLower, bandUpper, bandWeight);
            double[] system = baseGram.clone();
            double[] rhs = new double[n];
            double[] phase = new double[n];
            for (int round = 0; round <= MAX_ROUNDS; round++) {
                // Round 0 solves without reweighting. Round 1 computes per-step extra penalties,
                // and if none are needed the loop ends there.
                if (round == 1) {
                    // 在窗口内往返移动的区段加大一阶惩罚，抑制来回摆动。
                    double[] path = new double[n];
                    for (int i = 1; i < n; i++) {
                        path[i] = path[i - 1] + Math.abs(point[i] - point[i - 1]);
                    }
                    int reach = Math.max(1, (int) (fps * THREE_QUARTERS));
                    boolean[] hasWalking = new boolean[n];
                    for (int j = 0; j < n; j++) {
                        int left = Math.max(0, j - reach);
                        int right = Math.min(n - 1, j + reach);
                        double aroundTurn = path[right] - path[left];
                        hasWalking[j] = aroundTurn - Math.abs(point[right] - point[left]) > EPSILON;
                    }
                    boolean agreed = false;
                    for (int i = 1; i < n; i++) {
                        double extra;
                        if (hasWalking[i] || hasWalking[i - 1]) {
                            extra = FLAT_PENALTY;
                        } else {
                            extra = kinked[i] && kinked[i - 1] ? DOUBLE_SCALE : 0;
                        }
                        phase[i] = extra;
                        agreed = agreed | (extra > 0);
                    }
                    if (!agreed) {
                        break;
                    }
                }
                // Weighting each step by phase / (2 · (|Δ| + 1e-5)) makes the quadratic term act
                // like a penalty proportional to |Δ| at the current point, which favours holding
                // still over small moves. The 1e-5 keeps the weight finite for zero steps.
                if (round > 0) {
                    for (int i = 1; i < n; i++) {
                        if (phase[i] > 0) {
                            double gap = Math.abs(point[i] - point[i - 1]);
                            slopeWeights[i] = cap[i] + phase[i] / (2 * (gap + 1e-5));
                        }
                    }
                }
                // Each step's weight goes on the two diagonals and the offset-1 entry of its rows.
                double[] base = baseGram.clone();
                for (int i = 1; i < n; i++) {
                    base[4 * (i - 1)] += slopeWeights[i];
                    base[4 * i] += slopeWeights[i];
                    base[4 * (i - 1) + 1] -= slopeWeights[i];
                }
                // 2 is not a valid state, so the first pass always counts as changed and always
                // solves.
                byte[] control = new byte[bandSize];
                Arrays.fill(control, (byte) 2);
                byte[] gap = new byte[n];
                Arrays.fill(gap, (byte) 2);
                double energyValue = energy.cost(point);
                int iteration = 0;
                // Each active-set pass rebuilds the system from base. Every band the point sits on
                // or past becomes a spring toward that edge, and every step beyond the deadband
                // becomes a KINK_PENALTY spring toward ±deadband; then the system is solved. The
                // loop ends when the active sets stop changing, when energy stops falling, or
                // after 500 passes.
                while (iteration < 500) {
                    boolean changed = false;
                    for (int i = 0; i < n; i++) {
                        int row = 4 * i;
                        system[row + 1] = base[row + 1];
                        system[row + 2] = base[row + 2];
                        system[row + 3] = base[row + 3];
                        system[row] = base[row] + mu + anchorWeight[i];
                        rhs[i] = previousX[i] * mu + anchorWeight[i] * anchor[i];
                        for (int k = row; k < row + 4; k++) {
                            double weight = bandWeight[k];
                            byte active;
                            if (weight == 0.0) {
                                active = 0;
                            } else {
                                double value = point[i];
                                active = (byte) (value <= bandLower[k] + 1e-9 ? -1
                                        : value >= bandUpper[k] - 1e-9 ? 1 : 0);
                            }
                            if (active != control[k]) {
                                changed = true;
                            }
                            control[k] = active;
                            if (active != 0) {
                                system[row] += weight;
                                rhs[i] += bandWeight[k] * (active < 0 ? bandLower[k] : bandUpper[k]);
                            }
                        }
                        if (i > 0 && deadbands[i] > 0) {
                            double delta = point[i] - point[i - 1];
                            int g = delta >= deadbands[i] - 1e-12 ? 1 : delta <= -deadbands[i] + 1e-12 ? -1 : 0;
                            if (g != gap[i]) {
                                changed = true;
                            }
                            gap[i] = (byte) g;
                            if (g != 0) {
                                int previousRow = 4 * (i - 1);
                                system[previousRow] += KINK_PENALTY;
                                system[row] += KINK_PENALTY;
                                system[previousRow + 1] -= KINK_PENALTY;
                                double push = g * deadbands[i] * KINK_PENALTY;
                                rhs[i] += push;
                                rhs[i - 1] -= push;
                            }
                        }
                    }
                    if (!changed) {
                        break;
                    }
                    // A backtracking line search halves the step until energy drops or alpha falls
                    // to about 1e-3. Without a drop, the round ends at the current point.
                    double[] next = solveBanded(system, rhs);
                    double alpha = 1;
                    double[] candidate = next;
                    double candidateEnergy = energy.cost(candidate);
                    while (candidateEnergy > energyValue && alpha > 1e-3) {
                        alpha /= 2;
                        candidate = new double[n];
                        for (int i = 0; i < n; i++) {
                            candidate[i] = point[i] + alpha * (next[i] - point[i]);
                        }
                        candidateEnergy = energy.cost(candidate);
                    }
                    if (!(candidateEnergy < energyValue)) {
                        break;
                    }
                    // After a partial step the states are reset, so the next pass solves again
                    // even if the active sets look unchanged.
                    if (alpha < 1) {
                        Arrays.fill(control, (byte) 2);
                        Arrays.fill(gap, (byte) 2);
                    }
                    iteration++;
                    point = candidate;
                    energyValue = candidateEnergy;
                }
            }
            double[] out = new double[n];
            for (int i = 0; i < n; i++) {
                // The final clamp makes the result respect every narrowing, whatever the soft
                // penalties left.
                out[i] = Math.min(upper[i], Math.max(lower[i], point[i])) * scale;
            }
            return out;
        }

        public void markKinked(int i) {
            kinked[i] = true;
        }

        /**
         * Evaluates the same objective the linear system approximates, so the line search can
         * compare candidates. order is the number of bands per frame, and targets with baseWeight
         * form the mu pull.
         */
        public static final class Energy {
            public final int count;
            public final int order;
            public final double[] slopeWeights;
            public final double[] deadbands;
            public final double secondWeight;
            public final double thirdWeight;
            public final double baseWeight;
            public final double[] targets;
            public final double[] anchors;
            public final double[] anchorWeights;
            public final double[] lowers;
            public final double[] uppers;
            public final double[] boundWeights;

            public Energy(int count, int order, double[] slopeWeights, double[] deadbands,
                   double secondWeight, double thirdWeight, double baseWeight, double[] targets,
                   double[] anchors, double[] anchorWeights, double[] lowers, double[] uppers,
                   double[] boundWeights) {
                this.count = count;
                this.order = order;
                this.slopeWeights = slopeWeights;
                this.deadbands = deadbands;
                this.secondWeight = secondWeight;
                this.thirdWeight = thirdWeight;
                this.baseWeight = baseWeight;
                this.targets = targets;
                this.anchors = anchors;
                this.anchorWeights = anchorWeights;
                this.lowers = lowers;
                this.uppers = uppers;
                this.boundWeights = boundWeights;
            }

            /**
             * Sums the weighted squared first, second and third differences, the squared deadband
             * excess, the proximal and anchor pulls, and each band's squared violation. Bands with
             * non-positive weight are skipped.
             */
            public double cost(double[] point) {
                double total = 0;
                for (int j = 0; j < count; j++) {
                    if (j >= 1) {
                        double d = point[j] - point[j - 1];
                        total += slopeWeights[j] * d * d;
                        if (deadbands[j] > 0) {
                            double excess = Math.max(0, Math.abs(d) - deadbands[j]);
                            total += KINK_PENALTY * excess * excess;
                        }
                    }
                    if (j >= 2) {
                        double d = point[j] - point[j - 1] * 2.0 + point[j - 2];
                        total += secondWeight * d * d;
                    }
                    if (j >= 3) {
                        double d = point[j] - point[j - 1] * 3.0 + point[j - 2] * 3.0 - point[j - 3];
                        total += thirdWeight * d * d;
                    }
                    total += baseWeight * (point[j] - targets[j]) * (point[j] - targets[j])
                            + anchorWeights[j] * (point[j] - anchors[j]) * (point[j] - anchors[j]);
                    for (int k = order * j; k < order * j + order; k++) {
                        if (!(boundWeights[k] <= 0.0)) {
                            double violation = Math.max(0, Math.max(lowers[k] - point[j],
                                    point[j] - uppers[k]));
                            total += boundWeights[k] * violation * violation;
                        }
                    }
                }
                return total;
            }
        }
    }

    /**
     * Supplies the rim for a time, or null; buildShots skips keys without one.
     */
    public interface RimLookup {
        Box at(double time);
    }

    /**
     * Start and end are the times of the first and last key found in the rim zone.
     */
    public static final class Shot {
        public final double start;
        public final double end;

        public Shot(double start, double end) {
            this.start = start;
            this.end = end;
        }
    }

    /** 分组后的球点。 */
    public static final class Key {
        /**
         * Time of the group's last point, not its median time.
         */
        public final double time;
        public final double x;
        public final double y;
        /** 已确认的持球框；球点不在框内时为空。 */
        public final Box box;
        /** 组内有达到最小置信度的点。 */
        public final boolean strong;
        /** 组内有球点落在持球框内。 */
        public final boolean inBox;

        public Key(double time, double x, double y, Box box, boolean strong, boolean inBox) {
            this.time = time;
            this.x = x;
            this.y = y;
            this.box = box;
            this.strong = strong;
            this.inBox = inBox;
        }
    }

    /** 球权确认：球连续落在相互重叠的同一框内至少 3 次且持续 0.18 秒以上才确认。 */
    public static final class Possession {
        /**
         * Last box, the time the current streak began, the streak's length and the last accepted
         * time.
         */
        public Box box;
        public double since;
        public int count;
        public double lastTime = Double.NEGATIVE_INFINITY;

        /**
         * The box is grown sideways by up to 0.035 or 30% of its width, upward by 12% of its
         * height, and downward by up to 0.012 or 4% of its height. Null, empty or non-finite boxes
         * never contain anything.
         */
        public static boolean contains(double x, double y, Box rim) {
            if (rim == null || rim.width <= 0 || rim.height <= 0 || !rim.isValid()) {
                return false;
            }
            double side = Math.min(0.035, rim.width * 0.3);
            return x >= rim.left() - side
                    && x <= rim.right() + side
                    && y >= rim.top() - rim.height * 0.12
                    && y <= rim.bottom() + Math.min(0.012, rim.height * 0.04);
        }

        /**
         * Returns the hint once confirmed, else null, and time must increase. The count restarts
         * when more than 0.26 s passed, the boxes do not overlap, or the overlap is under 40% of
         * the larger area. Example: points at 0.0, 0.1 and 0.2 s in overlapping boxes confirm on
         * the third. At 0.0, 0.08 and 0.16 s the third falls short of 0.18 s, and confirmation
         * waits for a fourth.
         */
        public Box update(double x, double y, Box hint, double time) {
            if (hint == null || !contains(x, y, hint) || time <= lastTime) {
                return null;
            }
            double overlap = box == null ? 0 : hint.overlapArea(box);
            boolean separated = box == null || !hint.overlaps(box);
            boolean reappeared = time - lastTime > 0.26
                    || separated
                    || overlap < Math.max(hint.width * hint.height, box.width * box.height) * 0.4;
            if (reappeared) {
                since = time;
                count = 0;
            }
            box = hint;
            lastTime = time;
            count += 1;
            return count >= 3 && time - since >= 0.18 ? hint : null;
        }
    }

    /** 场地水平范围，以及滤波后的篮筐与人群中心证据。 */
    public static final class Court {
        /**
         * Streaming state for addRimSample: the smoothed candidate, when its streak began and the
         * streak's length.
         */
        public Box rimCandidate;
        public double rimCandidateTime;
        public int rimStreak;
        /**
         * Streaming state for updateCrowd: the smoothed crowd center and when it was first seen.
         */
        public double[] crowdCenter;
        public double crowdStartTime;
        public final List<Crowd> crowds = new ArrayList<>();
        public final List<Rim> rims = new ArrayList<>();
        public double lastSampleTime = Double.NEGATIVE_INFINITY;
        public double lastCrowdTime = Double.NEGATIVE_INFINITY;
        /**
         * Horizontal court limits {left, right}; null means the full [0, 1] width.
         */
        public final double[] bounds;

        public Court() {
            this((double[]) null);
        }

        /**
         * Shrinks the bounds by guard on both sides; example: bounds [0.1, 0.9] with guard 0.158
         * give [0.258, 0.742]. When the bounds are narrower than the crop, both ends collapse to
         * their midpoint, clamped to [guard, 1 − guard].
         */
        public double[] insetBounds(double guard) {
            double inflatedUpper = 1 - guard;
            if (bounds == null) {
                return new double[] {guard, inflatedUpper};
            }
            double upper = bounds[1] - guard;
            if (bounds[0] + guard <= upper) {
                return new double[] {bounds[0] + guard, upper};
            }
            double mid = Math.min(
                    inflatedUpper, Math.max(guard, (bounds[0] + bounds[1]) / 2));
            return new double[] {mid, mid};
        }

        /**
         * Read-only view over the live list.
         */
        public List<Crowd> crowdList() {
            return Collections.unmodifiableList(crowds);
        }

        public boolean contains(double x) {
            return bounds == null ? x >= 0 && x <= 1 : x >= bounds[0] && x <= bounds[1];
        }

        /** 取最密的人群簇中心（至少 2 个点），短间隔内平滑跟随，驻留 0.25 秒后记录。 */
        public void updateCrowd(List<double[]> boxes, double time) {
            // Each in-bounds point seeds a candidate that averages all points within 0.16 in x and
            // 0.19 in y. Only seeds with at least two points count, and the largest wins. Ties go
            // to the one nearest the current center, or to the court middle at y 0.5 when there is
            // none.
            List<double[]> inBounds = new ArrayList<>();
            for (double[] cell : boxes) {
                if (Double.isFinite(cell[0]) && Double.isFinite(cell[1])
                        && contains(cell[0]) && cell[1] >= 0 && cell[1] <= 1) {
                    inBounds.add(cell);
                }
            }
            double[] hint = crowdCenter != null
                    ? crowdCenter
                    : new double[] {((bounds == null ? 0 : bounds[0])
                            + (bounds == null ? 1 : bounds[1])) / 2, 0.5};
            double[] found = null;
            double bestDistance = Double.POSITIVE_INFINITY;
            int bestCount = 1;
            for (double[] seed : inBounds) {
                int count = 0;
                double sumX = 0;
                double sumY = 0;
                for (double[] other : inBounds) {
                    if (Math.abs(other[0] - seed[0]) <= 0.16
                            && Math.abs(other[1] - seed[1]) <= 0.19) {
                        count += 1;
                        sumX += other[0];
                        sumY += other[1];
                    }
                }
                if (count < 2) {
                    continue;
                }
                double[] center = new double[] {sumX / count, sumY / count};
                double distance = Math.hypot(center[0] - hint[0], center[1] - hint[1]);
                if (count > bestCount || (count == bestCount && distance < bestDistance)) {
                    bestDistance = distance;
                    bestCount = count;
                    found = center;
                }
            }
            if (found == null) {
                return;
            }
            // A found center restarts the dwell when it is the first one, when it arrives more
            // than 0.35 s after the last or not after it, or when it lies 0.18 or more away.
            // Otherwise the center eases toward it with exponential weight; a 0.1 s gap gives 1 −
            // e^(−1/3) ≈ 0.28.
            double gap = time - lastCrowdTime;
            if (crowdCenter == null || !(gap > 0 && gap <= 0.35)
                    || Math.hypot(found[0] - crowdCenter[0], found[1] - crowdCenter[1]) >= 0.18) {
                // 新的人群簇：重启驻留计时。
                crowdStartTime = time;
                crowdCenter = found;
            } else {
                double blend = 1 - Math.exp(-gap / 0.3);
                crowdCenter = new double[] {
                    crowdCenter[0] + (found[0] - crowdCenter[0]) * blend,
                    crowdCenter[1] + blend * (found[1] - crowdCenter[1])
                };
            }
            // Once the dwell reaches 0.25 s, every further update appends a crowd sample.
            lastCrowdTime = time;
            if (time - crowdStartTime >= 0.25) {
                crowds.add(new Crowd(time, crowdCenter[0], crowdCenter[1]));
            }
        }

        /** 篮筐样本滤波：相近样本平滑合并，连续 3 次且持续 0.22 秒以上才记录。 */
        public void addRimSample(Box box, double time) {
            // Samples not later than the last accepted one are ignored, and invalid boxes return
            // before lastSampleTime moves.
            if (!Double.isFinite(time) || time <= lastSampleTime) {
                return;
            }
            if (!box.isValid()
                    || box.width <= 0
                    || box.height <= 0
                    || !contains(box.centerX())
                    || box.centerY() < 0
                    || box.centerY() > 1) {
                return;
            }
            // A sample within 0.38 s that overlaps the candidate grown by 0.012, and whose center
            // lies within 0.045, moves the candidate 20% toward it. Any other valid sample starts
            // a new candidate and streak.
            if (rimCandidate != null
                    && time - lastSampleTime <= 0.38
                    && rimCandidate.expand(0.012).overlaps(box)
                    && Math.hypot(
                            rimCandidate.centerX() - box.centerX(),
                            rimCandidate.centerY() - box.centerY()) <= 0.045) {
                double blend = 0.2;
                rimCandidate = new Box(
                        rimCandidate.x + (box.x - rimCandidate.x) * blend,
                        rimCandidate.y + (box.y - rimCandidate.y) * blend,
                        (box.width - rimCandidate.width) * blend + rimCandidate.width,
                        (box.height - rimCandidate.height) * blend + rimCandidate.height);
            } else {
                rimCandidate = box;
                rimCandidateTime = time;
                rimStreak = 0;
            }
            lastSampleTime = time;
            rimStreak += 1;
            // Example: matching samples at 0, 0.1, 0.2 and 0.3 s reach a streak of 3 at 0.2 s, but
            // only 0.2 s of age. The 0.3 s sample is the first recorded, and each matching one
            // after it is recorded too.
            if (rimStreak >= 3 && time - rimCandidateTime >= 0.22) {
                rims.add(new Rim(time, rimCandidate));
            }
        }

        /**
         * Read-only view over the live list.
         */
        public List<Rim> rimList() {
            return Collections.unmodifiableList(rims);
        }

        public Court(double[] bounds) {
            // The array is cloned, so later changes to the caller's array do not affect the court.
            this.bounds = bounds == null ? null : bounds.clone();
        }

        /**
         * Builds a court from already-filtered rims and crowds, keeping their order as given;
         * buildFrames relies on both being in time order.
         */
        public Court(double[] bounds, List<Rim> rims, List<Crowd> crowds) {
            this(bounds);
            this.rims.addAll(rims);
            this.crowds.addAll(crowds);
        }
    }

    /**
     * Smoothed crowd center with the time it was recorded.
     */
    public static final class Crowd {
        public final double time;
        public final double x;
        public final double y;

        public Crowd(double time, double x, double y) {
            this.time = time;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Rim box with its sample time.
     */
    public static final class Rim {
        public final double time;
        public final Box box;

        public Rim(double time, Box box) {
            this.time = time;
            this.box = box;
        }
    }

    /** 输入球点：归一化坐标、时间戳、置信度与检测到的篮筐。 */
    public static final class TrackPoint {
        /** 视频时间（秒）。 */
        public final double time;
        /** 球心 X（归一化）。 */
        public final double x;
        /** 球心 Y（归一化）。 */
        public final double y;
        /** 检测置信度。 */
        public final float confidence;
        /** 球当前可见。 */
        public final boolean visible;
        /** 检测到的篮筐矩形。 */
        public final Box rim;
        /** 篮筐证据有效：需要篮筐非空且标志为真。 */
        public final boolean hasRim;
        /** 用于判定持球的包围框。 */
        public final Box contact;

        public TrackPoint(
                double time,
                double x,
                double y,
                float confidence,
                boolean visible,
                Box rim,
                boolean hasRim,
                Box contact) {
            this.time = time;
            this.x = x;
            this.y = y;
            this.confidence = confidence;
            this.visible = visible;
            this.rim = rim;
            this.hasRim = rim != null && hasRim;
            this.contact = contact;
        }

        /**
         * Copy with only the rim evidence replaced.
         */
        public TrackPoint withRim(Box rim, boolean hasRim) {
            return new TrackPoint(time, x, y, confidence, visible, rim, hasRim, contact);
        }
    }

    /**
     * Axis-aligned rectangle in normalized coordinates, given by its top-left corner and size,
     * with y growing downward.
     */
    public static final class Box {
        public final double x;
        public final double y;
        public final double width;
        public final double height;

        public Box(double x, double y, double width, double height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Half-open: the right and bottom edges count as outside.
         */
        public boolean contains(double px, double py) {
            return px >= x && px < right() && py >= y && py < bottom();
        }

        public boolean isValid() {
            return Double.isFinite(x) && Double.isFinite(y)
                    && Double.isFinite(width) && Double.isFinite(height);
        }

        /**
         * Comparisons are strict, so boxes that only touch do not overlap, and empty boxes never
         * do.
         */
        public boolean overlaps(Box other) {
            return width > 0
                    && height > 0
                    && other.width > 0
                    && other.height > 0
                    && x < other.right()
                    && other.x < right()
                    && y < other.bottom()
                    && other.y < bottom();
        }

        public double right() {
            return x + width;
        }

        public double bottom() {
            return y + height;
        }

        public double centerX() {
            return x + width / 2.0;
        }

        public double centerY() {
            return y + height / 2.0;
        }

        public double left() {
            return x;
        }

        public double top() {
            return y;
        }

        /**
         * Grows each side by margin, so width and height grow by twice that.
         */
        public Box expand(double margin) {
            double doubled = margin * 2.0;
            return new Box(x - margin, y - margin, width + doubled, height + doubled);
        }

        /**
         * Area of the intersection, or zero when there is none.
         */
        public double overlapArea(Box other) {
            if (!overlaps(other)) {
                return 0.0;
            }
            return (Math.min(right(), other.right()) - Math.max(x, other.x))
                    * (Math.min(bottom(), other.bottom()) - Math.max(y, other.y));
        }
    }
}
