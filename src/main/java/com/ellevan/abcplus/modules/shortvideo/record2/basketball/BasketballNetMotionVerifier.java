/*
 * Decides whether the net moved after a candidate basket by frame-differencing brightness in a
 * grid under the hoop box. addSample runs every frame: it rebuilds the grid when the hoop box
 * drifts, samples luma per cell, stores the mean absolute change from the previous frame with a
 * ball-near-hoop flag, and trims the history to seven seconds. arm marks the candidate moment.
 * evaluate then returns pending until enough time has passed, and afterwards compares the median
 * change following the last near-hoop marker with a baseline median before it. netMotionSeen
 * persists across arm calls, and only reset clears it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 球网运动验证器：在篮筐框下方的球网区域按网格采样灰度，记录相邻帧的平均帧差；
 * 触发后以球靠近篮筐的最近时刻为 marker，比较 marker 之后响应窗口与之前基线窗口的帧差中值。
 */
final class BasketballNetMotionVerifier {

    /** 响应/基线比达到该值即记为出现过球网运动。 */
    public static final float SPIKE_RATIO = 5f;
    /** 出现过球网运动后，比值低于该值时返回 {@link #RESULT_NET_MOTION}。 */
    public static final float RECOVERY_RATIO = 2.5f;
    /**
     * Response medians use samples in (marker, marker + 800 ms], and evaluate waits until 800 ms
     * after the marker unless MIN_ELAPSED_MS has passed since arm.
     */
    public static final long RESPONSE_WINDOW_MS = 800L;
    /** 触发后至少经过该时长才强制评估。 */
    public static final long MIN_ELAPSED_MS = 1000L;
    /**
     * Fewer valid response samples than this ends the evaluation as RESULT_CLEAR.
     */
    public static final int MIN_RESPONSE_SAMPLES = 3;

    /** 基线中值的下限。 */
    public static final float MIN_BASELINE = 0.3f;

    /** 网格列数按像素宽度计算时的上限。 */
    public static final float MAX_COLUMNS = 24f;
    /** 网格行列数上限。 */
    public static final int MAX_GRID_SIZE = 64;

    /** 网格在篮筐框下方外延的高度比例。 */
    public static final float BOX_EXTEND_RATIO = 0.2f;
    /** 篮筐框相对网格漂移超过网格宽度的该比例时重建网格。 */
    public static final float MOVE_TOLERANCE = 0.12f;
    /** 篮筐框宽度变化超过网格宽度的该比例时重建网格。 */
    public static final float SIZE_CHANGE_RATIO = 0.15f;
    /** 球框遮罩向外扩展的比例。 */
    public static final float BALL_MASK_MARGIN = 0.15f;
    /** 有效网格单元少于该比例时帧差无效。 */
    public static final float MIN_VALID_RATIO = 0.25f;

    /** 评估结果。 */
    public static final int RESULT_PENDING = 0;
    /**
     * Also returned when nothing is armed or no near-hoop marker exists.
     */
    public static final int RESULT_CLEAR = 1;
    public static final int RESULT_NET_MOTION = 2;

    /** 采样历史保留时长。 */
    public static final long HISTORY_MS = 7_000L;
    /** marker 距触发时刻的最大回看时长。 */
    public static final long MAX_LAG_MS = 4_000L;
    /** 基线窗口为 [marker - BASELINE_LEAD_MS, marker - BASELINE_END_MS]。 */
    public static final long BASELINE_LEAD_MS = 2_500L;
    public static final long BASELINE_END_MS = 500L;

    /** 按时间顺序保存的采样。 */
    @NonNull
    public final ArrayDeque<Sample> samples = new ArrayDeque<>();

    // 当前网格
    @Nullable
    public RectF gridRect;
    /**
     * Rows and columns each lie in 4..64; luma arrays are row-major with rows × cols entries.
     */
    public int gridCols;
    public int gridRows;
    /**
     * The previous frame's grid values, set to null whenever the grid is rebuilt or the hoop box
     * is missing, so a difference is only taken between two frames sampled on the same grid.
     */
    @Nullable
    public float[] lastLuma;
    /**
     * The previous frame's ball box, masked together with the current one so cells the ball
     * covered in either frame do not count as change.
     */
    @Nullable
    public RectF lastBox;

    // 触发状态
    public long triggerMs;
    /**
     * Set by arm; cleared by evaluate once it reaches a decision, and by reset.
     */
    public boolean awaitingResponse;

    /** 最近一次完成评估的比值。 */
    public float lastRatio = Float.NaN;
    /** 是否曾有评估比值达到 {@link #SPIKE_RATIO}。 */
    public boolean netMotionSeen;

    /** 在 scoreTimeMs 之前 {@link #MAX_LAG_MS} 内，取球靠近篮筐的最新采样时间；没有则返回 Long.MIN_VALUE。 */
    public final long findMarkerTime(long scoreTimeMs) {
        long marker = Long.MIN_VALUE;
        for (Sample s : samples) {
            // Samples are in time order, so the loop stops at the first one after scoreTimeMs, and
            // later matches overwrite marker, leaving the latest. Example: a trigger at 10000 with
            // near samples at 5500, 7000 and 9800 gives 9800; 5500 alone would be rejected because
            // it is 4500 ms back.
            if (s.timeMs > scoreTimeMs) break;
            if (!s.near) continue;
            if (scoreTimeMs - s.timeMs <= MAX_LAG_MS) marker = s.timeMs;
        }
        return marker;
    }

    public boolean hasSeenNetMotion() { return netMotionSeen; }

    /** 当前是否等待评估。 */
    public boolean isAwaiting() { return awaitingResponse; }

    public float getLastRatio() { return lastRatio; }

    /** 一次采样：时间、帧差（无效时为 NaN）、球是否靠近篮筐。 */
    public static final class Sample {
        public final long timeMs;
        /**
         * Holds the grid's mean absolute luma difference, not a response ratio; NaN means no
         * difference could be taken.
         */
        public final float ratio;
        public final boolean near;

        public Sample(long timeMs, float ratio, boolean near) {
            this.timeMs = timeMs;
            this.ratio = ratio;
            this.near = near;
        }
    }

    /** 按像素坐标提供亮度值。 */
    public interface LumaSource {
        int luma(int px, int py);
    }

    public BasketballNetMotionVerifier() {
    }

    /** 记录一帧采样；篮筐框和尺寸均有效时才计算帧差。 */
    public void addSample(long timeMs,
                          @NonNull LumaSource lumaSource,
                          int srcWidth,
                          int srcHeight,
                          @Nullable RectF hoopNorm,
                          @Nullable RectF ballNorm) {
        // NaN marks frames with no difference, and medianInWindow skips them.
        float ratio = Float.NaN;
        boolean near = false;
        if (hoopNorm == null || !(hoopNorm.width() > 0) || !(hoopNorm.height() > 0)
                || srcWidth <= 0 || srcHeight <= 0) {
            // 没有篮筐框时丢弃上一帧网格，避免跨帧比较
            lastLuma = null;
        } else {
            near = isNear(hoopNorm, ballNorm);
            if (needsGridReset(hoopNorm)) {
                resetGrid(hoopNorm, srcWidth, srcHeight);
            }
            float[] luma = sampleGrid(lumaSource, srcWidth, srcHeight);
            // The first frame on a new grid has no previous values and records NaN.
            if (lastLuma != null) {
                ratio = meanDiff(luma, lastLuma, ballNorm, lastBox);
            }
            lastLuma = luma;
        }
        // Stored even without a hoop box so the next frame still masks where the ball was.
        lastBox = ballNorm != null ? new RectF(ballNorm) : null;
        samples.addLast(new Sample(timeMs, ratio, near));
        // History is trimmed against the newest time, so timeMs must not decrease between calls;
        // findMarkerTime relies on the same order.
        while (!samples.isEmpty() && timeMs - samples.peekFirst().timeMs > HISTORY_MS) {
            samples.removeFirst();
        }
    }

    /**
     * 评估触发后的球网响应。
     *
     * @return {@link #RESULT_PENDING} / {@link #RESULT_CLEAR} / {@link #RESULT_NET_MOTION}
     */
    public int evaluate(long nowMs) {
        if (!awaitingResponse) return RESULT_CLEAR;

        long marker = findMarkerTime(triggerMs);
        // No near-hoop sample within MAX_LAG_MS before the trigger disarms at once.
        if (marker == Long.MIN_VALUE) {
            awaitingResponse = false;
            return RESULT_CLEAR;
        }

        boolean window_filled = nowMs - triggerMs >= MIN_ELAPSED_MS;
        // Example: trigger 10000, marker 9800. At 10300 only 500 ms have passed since the marker
        // and 300 ms since the trigger, so it stays pending; at 10600 the 800 ms window is
        // complete and it decides.
        if (nowMs - marker < RESPONSE_WINDOW_MS && !window_filled) {
            return RESULT_PENDING;
        }
        awaitingResponse = false;

        // For marker 9800 the baseline covers 7300..9300 and needs one valid sample; the response
        // needs three.
        float baseline = medianInWindow(marker - BASELINE_LEAD_MS, marker - BASELINE_END_MS, 1);
        float response = medianInWindow(marker + 1, marker + RESPONSE_WINDOW_MS, MIN_RESPONSE_SAMPLES);
        if (Float.isNaN(response)) return RESULT_CLEAR;

        if (Float.isNaN(baseline)) baseline = MIN_BASELINE;
        // The floor keeps a near-still baseline from inflating the ratio: a response of 2.0 over a
        // baseline of 0.1 becomes 2.0 / 0.3 ≈ 6.7, which sets netMotionSeen.
        baseline = Math.max(MIN_BASELINE, baseline);
        float ratio = response / baseline;
        lastRatio = ratio;

        if (ratio >= SPIKE_RATIO) {
            netMotionSeen = true;
        }
        // A single call cannot both set netMotionSeen and fall below RECOVERY_RATIO, so
        // RESULT_NET_MOTION needs a spike from an earlier evaluation since the last reset.
        if (ratio < RECOVERY_RATIO && netMotionSeen) return RESULT_NET_MOTION;
        return RESULT_CLEAR;
    }

    /** 在候选成篮时刻触发一次评估。 */
    public void arm(long nowMs) {
        awaitingResponse = true;
        triggerMs = nowMs;
        // netMotionSeen is left as it is, so an earlier spike still counts for this evaluation.
        lastRatio = Float.NaN;
    }

    /** 完整重置采样、网格和评估状态。 */
    public void reset() {
        samples.clear();
        gridRect = null;
        lastLuma = null;
        lastBox = null;
        awaitingResponse = false;
        lastRatio = Float.NaN;
        netMotionSeen = false;
    }

    /** 球是否在篮筐上方附近。 */
    public static boolean isNear(@NonNull RectF hoopNorm, @Nullable RectF ballNorm) {
        if (ballNorm == null) return false;
        float dx = Math.abs(ballNorm.centerX() - hoopNorm.centerX());
        float ballCy = ballNorm.centerY();
        // Near means the ball centre is within 1.6 hoop widths horizontally, and vertically
        // between 3 hoop heights above the hoop top and 0.15 heights below it; for a top of 0.30
        // and a height of 0.05 that is 0.15 ≤ cy < 0.3075.
        return dx <= hoopNorm.width() * 1.6f
                && ballCy >= hoopNorm.top - hoopNorm.height() * 3f
                && ballCy < hoopNorm.top + hoopNorm.height() * 0.15f;
    }

    /** 以篮筐框（向下外延）重建网格，并丢弃上一帧网格数据。 */
    public final void resetGrid(@NonNull RectF hoopNorm, int srcWidth, int srcHeight) {
        float viewLeft = hoopNorm.left;
        float viewRight = hoopNorm.right;
        float viewTop = hoopNorm.top;
        float viewBottom = Math.min(1f, hoopNorm.bottom + hoopNorm.height() * BOX_EXTEND_RATIO);
        gridRect = new RectF(viewLeft, viewTop, viewRight, viewBottom);

        float netWidth = gridRect.width() * srcWidth;
        // Columns top out at 24 because of MAX_COLUMNS. A 0.1-wide grid on a 720-pixel frame gives
        // 24 columns of 3 px, and a 0.06-tall grid on 1280 pixels gives round(76.8 / 3) = 26 rows.
        gridCols = clampInt(Math.round(Math.min(netWidth, MAX_COLUMNS)), 4, MAX_GRID_SIZE);
        float cellSize = netWidth / gridCols;
        gridRows = clampInt(Math.round(gridRect.height() * srcHeight / Math.max(1f, cellSize)), 4, MAX_GRID_SIZE);
        // A new grid can change the array size and cell positions, so the old values are dropped.
        lastLuma = null;
    }

    /**
     * 两帧网格的平均绝对差，跳过落在当前和上一帧球框内的单元；有效单元过少时返回 NaN。
     */
    public final float meanDiff(@NonNull float[] curr,
                                @NonNull float[] prev,
                                @Nullable RectF ballBox,
                                @Nullable RectF lossBox) {
        RectF grid = gridRect;
        RectF ball = inflate(ballBox);
        RectF loss = inflate(lossBox);
        float total = 0f;
        int counted = 0;
        int sampleRows = gridRows;
        int sampleCols = gridCols;
        for (int cy = 0; cy < sampleRows; cy++) {
            float y = grid.top + grid.height() * (cy + 0.5f) / sampleRows;
            for (int cx = 0; cx < sampleCols; cx++) {
                // Cell centres are in the same normalized space as the ball boxes, so they can be
                // tested against them directly.
                float x = grid.left + grid.width() * (cx + 0.5f) / sampleCols;
                if ((ball != null && ball.contains(x, y))
                        || (loss != null && loss.contains(x, y))) {
                    continue;
                }
                int idx = cy * sampleCols + cx;
                total += Math.abs(curr[idx] - prev[idx]);
                counted++;
            }
        }
        // With 24 × 26 = 624 cells, at least 156 must remain unmasked.
        if (counted < curr.length * MIN_VALID_RATIO) return Float.NaN;
        return total / counted;
    }

    @Nullable
    public static RectF inflate(@Nullable RectF box) {
        if (box == null) return null;
        float marginX = box.width() * BALL_MASK_MARGIN;
        float marginY = box.height() * BALL_MASK_MARGIN;
        return new RectF(box.left - marginX, box.top - marginY,
                box.right + marginX, box.bottom + marginY);
    }

    /**
     * [fromMs, toMs] 内有效帧差的中值；数量少于 minSamples 时返回 {@link Float#NaN}。
     */
    public final float medianInWindow(long fromMs, long toMs, int minSamples) {
        ArrayList<Float> values = new ArrayList<>();
        for (Sample release : samples) {
            if (release.timeMs >= fromMs && release.timeMs <= toMs
                    && !Float.isNaN(release.ratio)) {
                values.add(release.ratio);
            }
        }
        if (values.size() < minSamples) return Float.NaN;
        Collections.sort(values);
        // Even counts take the lower middle value: [1, 2, 3, 4] gives 2.
        return values.get((values.size() - 1) / 2);
    }

    /**
     * 对网格每个单元取至多 2×2 个子采样点的平均亮度，返回 rows*cols 个值。
     */
    @NonNull
    public final float[] sampleGrid(@NonNull LumaSource luma,
                                    int srcWidth, int srcHeight) {
        RectF grid = gridRect;
        int sampleRows = gridRows;
        int sampleCols = gridCols;
        float[] values = new float[sampleRows * sampleCols];

        float gridOriginX = grid.left * srcWidth;
        float gridOriginY = grid.top * srcHeight;
        float cellWidth = grid.width() * srcWidth / sampleCols;
        float cellHeight = grid.height() * srcHeight / sampleRows;
        // Cells narrower or shorter than 2 pixels fall back to one sample along that axis.
        int subRows = cellHeight >= 2f ? 2 : 1;
        int subCols = cellWidth >= 2f ? 2 : 1;

        for (int row = 0; row < sampleRows; row++) {
            for (int col = 0; col < sampleCols; col++) {
                int sum = 0;
                for (int sr = 0; sr < subRows; sr++) {
                    float frac = row + (sr + 0.5f) / subRows;
                    int py = clampInt((int) (gridOriginY + cellHeight * frac), 0, srcHeight - 1);
                    for (int sc = 0; sc < subCols; sc++) {
                        float frac2 = col + (sc + 0.5f) / subCols;
                        int px = clampInt((int) (gridOriginX + cellWidth * frac2), 0, srcWidth - 1);
                        sum += luma.luma(px, py);
                    }
                }
                values[row * sampleCols + col] = (float) sum / (subRows * subCols);
            }
        }
        return values;
    }

    public static int clampInt(int value, int lower, int upper) {
        return Math.max(lower, Math.min(upper, value));
    }

    /**
     * 没有网格，或篮筐框相对网格的漂移超过 {@link #MOVE_TOLERANCE}、宽度变化超过
     * {@link #SIZE_CHANGE_RATIO}（均按网格宽度计）时需要重建网格。
     */
    public final boolean needsGridReset(@NonNull RectF hoopNorm) {
        RectF grid = gridRect;
        if (grid == null) return true;
        float gridWidth = grid.width();
        float drift = Math.max(
                Math.abs(hoopNorm.centerX() - grid.centerX()),
                Math.abs(hoopNorm.top - grid.top));
        // For a grid 0.1 wide, a drift above 0.012 or a width change above 0.015 rebuilds it;
        // drift is the larger of the centre-x and top offsets.
        return drift > gridWidth * MOVE_TOLERANCE
                || Math.abs(hoopNorm.width() - gridWidth) > gridWidth * SIZE_CHANGE_RATIO;
    }

}
