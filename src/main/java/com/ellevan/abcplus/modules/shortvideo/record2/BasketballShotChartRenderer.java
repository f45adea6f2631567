/*
 * Keeps running basketball shot totals plus a list of shot positions, and paints them as a
 * translucent half-court chart with shot markers and a made/attempts summary. Analysis results
 * enter through applyAnalysisResult, which first lets appendShotPoints turn count increases into
 * new miss points and mark made ones, then updates the displayed totals. setShotTotals overrides
 * those totals with manual values and stores them as offsets from the last analysis counts, so
 * later results keep the same shift. The draw methods read only the current totals and points. The
 * Paint and Path fields are reused by every draw call, and the summary methods change text size
 * and alignment on them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotAnalysisResult;

import java.util.ArrayList;

public final class BasketballShotChartRenderer {
    private static final String COLOR_PANEL = "#30000000";
    private static final String COLOR_COURT_LINE = "#DFFFFFFF";
    private static final String COLOR_MADE_POINT = "#F43F5E";
    private static final String COLOR_MISS_POINT = "#FFFFFF";
    private static final String COLOR_MISS_POINT_SHADOW = "#CC000000";
    private static final String COLOR_TEXT = "#FFFFFF";
    private static final String COLOR_TEXT_SHADOW = "#C9000000";
    private static final String COLOR_STAT_DIVIDER = "#52FFFFFF";
    private static final String COLOR_BUBBLE_OVERLAY = "#56000000";
    private static final String COLOR_PANEL_OVERLAY = "#73000000";

    /**
     * Display density read once at construction; every dp size used here is this factor times the
     * dp value.
     */
    public final float density;
    public final Paint panelFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint courtLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint madeMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint missMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bubbleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint overlayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint statValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint statLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path keyPath = new Path();
    public final Path panelPath = new Path();
    public final ArrayList<ShotChartPoint> shotPoints = new ArrayList<>();

    /**
     * Drawing is skipped only when this is false and there are also no attempts, so a non-zero
     * total still draws while hidden.
     */
    public boolean visible;
    /**
     * Totals that are shown on screen: the analysis counts plus any manual offset, clamped so that
     * made never exceeds attempts.
     */
    public int shotAttempts;
    public int shotsMade;
    /**
     * Counts from the latest analysis result, after clamping and before any offset is added.
     */
    public int baseAttempts;
    public int baseMade;
    public boolean hasOffset;
    /**
     * Manual totals minus the analysis base at the moment setShotTotals ran; these are only used
     * when hasOffset is true.
     */
    public int attemptsOffset;
    public int madeOffset;
    /**
     * Raw result counts that appendShotPoints compares with the next result to find how many new
     * shots appeared.
     */
    public int lastAttempts;
    public int lastShotsMade;

    public BasketballShotChartRenderer(@NonNull Context context) {
        density = context.getResources().getDisplayMetrics().density;

        panelFillPaint.setColor(Color.parseColor(COLOR_PANEL));
        panelFillPaint.setStyle(Paint.Style.FILL);

        courtLinePaint.setColor(Color.parseColor(COLOR_COURT_LINE));
        courtLinePaint.setStyle(Paint.Style.STROKE);
        courtLinePaint.setStrokeWidth(dpToPx(2.1f));
        courtLinePaint.setStrokeCap(Paint.Cap.ROUND);
        courtLinePaint.setStrokeJoin(Paint.Join.ROUND);

        dashedLinePaint.setColor(Color.parseColor(COLOR_COURT_LINE));
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        dashedLinePaint.setStrokeWidth(dpToPx(2.1f));
        dashedLinePaint.setStrokeCap(Paint.Cap.ROUND);
        dashedLinePaint.setStrokeJoin(Paint.Join.ROUND);
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{dpToPx(3.8f), dpToPx(3.2f)}, 0));

        madeMarkerPaint.setColor(Color.parseColor(COLOR_MADE_POINT));
        madeMarkerPaint.setStyle(Paint.Style.FILL);

        missMarkerPaint.setColor(Color.parseColor(COLOR_MISS_POINT));
        missMarkerPaint.setStyle(Paint.Style.STROKE);
        missMarkerPaint.setStrokeCap(Paint.Cap.ROUND);
        missMarkerPaint.setStrokeWidth(dpToPx(2.2f));

        valuePaint.setColor(Color.parseColor(COLOR_TEXT));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(dpToPx(14f * 3f));
        valuePaint.setFakeBoldText(true);
        valuePaint.setShadowLayer(dpToPx(4f), 0f, dpToPx(2f), Color.parseColor(COLOR_TEXT_SHADOW));

        labelPaint.setColor(Color.parseColor(COLOR_TEXT));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(dpToPx(11f));
        labelPaint.setFakeBoldText(true);
        labelPaint.setShadowLayer(dpToPx(3f), 0f, dpToPx(1.5f), Color.parseColor("#CC000000"));

        ringPaint.setColor(Color.parseColor(COLOR_TEXT));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dpToPx(3.2f));
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setShadowLayer(dpToPx(3f), 0f, dpToPx(1.5f), Color.parseColor(COLOR_MISS_POINT_SHADOW));

        bubbleFillPaint.setColor(Color.parseColor(COLOR_BUBBLE_OVERLAY));
        bubbleFillPaint.setStyle(Paint.Style.FILL);

        overlayFillPaint.setColor(Color.parseColor(COLOR_PANEL_OVERLAY));
        overlayFillPaint.setStyle(Paint.Style.FILL);

        statValuePaint.setColor(Color.parseColor(COLOR_TEXT));
        statValuePaint.setTextSize(dpToPx(13f));
        statValuePaint.setFakeBoldText(true);
        statValuePaint.setTextAlign(Paint.Align.LEFT);
        statValuePaint.setShadowLayer(dpToPx(2f), 0f, dpToPx(1f), Color.parseColor("#B0000000"));

        statLabelPaint.setColor(Color.parseColor("#E8FFFFFF"));
        statLabelPaint.setTextSize(dpToPx(10f));
        statLabelPaint.setFakeBoldText(true);
        statLabelPaint.setTextAlign(Paint.Align.LEFT);
        statLabelPaint.setShadowLayer(dpToPx(2f), 0f, dpToPx(1f), Color.parseColor("#B0000000"));

        dividerPaint.setColor(Color.parseColor(COLOR_STAT_DIVIDER));
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dpToPx(1f));
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void reset() {
        shotAttempts = 0;
        shotsMade = 0;
        baseAttempts = 0;
        baseMade = 0;
        hasOffset = false;
        attemptsOffset = 0;
        madeOffset = 0;
        lastAttempts = 0;
        lastShotsMade = 0;
        shotPoints.clear();
    }

    /**
     * Negative attempts become 0, and made is limited to 0..attempts, so made 10 with attempts 4
     * stores 4/4. Example: with a base of 5/2, totals of 8/3 give offsets 3/1. A later result of
     * 6/2 then shows 9/3.
     */
    public void setShotTotals(int attempts, int made) {
        this.visible = true;
        this.shotAttempts = Math.max(0, attempts);
        this.shotsMade = Math.max(0, Math.min(made, shotAttempts));
        this.hasOffset = true;
        this.attemptsOffset = shotAttempts - baseAttempts;
        this.madeOffset = shotsMade - baseMade;
        // The last counts stay on the analysis base, so appendShotPoints compares the next analysis
        // result against the base it reports in. The chart points are cleared here.
        this.lastAttempts = baseAttempts;
        this.lastShotsMade = baseMade;
        this.shotPoints.clear();
    }

    /**
     * appendShotPoints runs before the base is replaced because it compares against lastAttempts
     * and lastShotsMade, not against the base. With an offset in place, a negative offset that
     * exceeds the new base is clamped to 0 attempts.
     */
    public void applyAnalysisResult(@NonNull BasketballShotAnalysisResult result, boolean fullAnalysisSample) {
        visible = true;
        appendShotPoints(result, fullAnalysisSample);
        baseAttempts = Math.max(0, result.attempts);
        baseMade = Math.max(0, Math.min(result.made, baseAttempts));
        shotAttempts = hasOffset ? Math.max(0, baseAttempts + attemptsOffset) : baseAttempts;
        shotsMade = hasOffset ? Math.max(0, Math.min(baseMade + madeOffset, shotAttempts)) : baseMade;
    }

    @NonNull
    public RectF computeHeaderRect(int width, int height) {
        float safeWidth = width;
        float safeHeight = height;
        if (safeWidth <= 0 || safeHeight <= 0 || safeWidth <= safeHeight) {
            return new RectF(0f, 0f, 0f, 0f);
        }
        float size = dpToPx(168f);
        float left = safeWidth - size;
        float top = 0f;
        return new RectF(left, top, left + size, top + size * 0.72f);
    }

    @NonNull
    public RectF computeLabelRect(int width, int height) {
        float safeWidth = width;
        float safeHeight = height;
        if (safeWidth <= 0 || safeHeight <= 0 || safeWidth <= safeHeight) {
            return new RectF(0f, 0f, 0f, 0f);
        }
        float margin = dpToPx(8f);
        float labelHeight = dpToPx(31f);
        float labelWidth = Math.min(dpToPx(168f), Math.max(dpToPx(132f), safeWidth - margin * 2f));
        float right = safeWidth - margin;
        float top = margin;
        return new RectF(right - labelWidth, top, right, top + labelHeight);
    }

    @NonNull
    public RectF computeStatsRect(int width, int height) {
        RectF header = computeHeaderRect(width, height);
        if (header.width() <= 0f || header.height() <= 0f) {
            return new RectF(0f, 0f, 0f, 0f);
        }
        float margin = dpToPx(8f);
        float labelHeight = dpToPx(31f);
        float statsWidth = Math.min(width - dpToPx(16f), Math.max(dpToPx(132f), header.width() - dpToPx(16f)));
        float statsRight = Math.min(width - dpToPx(8f), header.right - dpToPx(8f));
        float statsTop = header.bottom + margin;
        return new RectF(statsRight - statsWidth, statsTop, statsRight, statsTop + labelHeight);
    }

    /**
     * Each overload fills in one default and passes the call on: no anchor, then panel placed
     * above the anchor, then the panel background flag set to true.
     */
    public void drawSummary(@NonNull Canvas canvas, int width, int height) {
        drawSummaryIn(canvas, width, height, null);
    }

    public void drawSummaryIn(@NonNull Canvas canvas, int width, int height, @Nullable RectF anchor) {
        drawSummaryAnchored(canvas, width, height, anchor, false);
    }

    public void drawSummaryAnchored(@NonNull Canvas canvas, int width, int height, @Nullable RectF anchor, boolean below) {
        drawSummaryBubble(canvas, width, height, anchor, below, true);
    }

    public void drawSummaryBubble(@NonNull Canvas canvas,
                                  int width,
                                  int height,
                                  @Nullable RectF anchor,
                                  boolean below,
                                  boolean includePanelBackground) {
        // Nothing is shown before the chart is made visible or before any attempt is counted.
        if (!visible && shotAttempts <= 0) {
            return;
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        // 有有效锚点时改为绘制命中率面板。
        if (anchor != null && anchor.width() > 0f && anchor.height() > 0f) {
            drawPercentPanelAt(canvas, anchor, below);
            return;
        }
        // Landscape surfaces get a smaller font and sit closer to the bottom edge (58dp against
        // 130dp).
        boolean compact = width > height;
        float centerX = width * 0.5f;
        float paddingBottom = dpToPx(compact ? 58f : 130f);
        String text = formatShotFraction();
        // The size set in the constructor is overwritten on every call, so valuePaint keeps
        // whichever size this call chose.
        valuePaint.setTextSize(dpToPx(compact ? 46f : 50f));
        valuePaint.setTextAlign(Paint.Align.CENTER);

        float textWidth = valuePaint.measureText(text);
        // The bubble is at least 132dp wide, otherwise 24dp wider than the text on each side.
        float bubbleWidth = Math.max(dpToPx(132f), textWidth + dpToPx(48f));
        float bubbleHeight = dpToPx(48f);
        // The bubble runs from 48dp above the text baseline to 18dp below it, leaving room for
        // glyphs under the baseline.
        float baseline = height - paddingBottom;
        float top = baseline - bubbleHeight;
        float bottom = baseline + dpToPx(18f);

        RectF bubble = new RectF(centerX - bubbleWidth * 0.5f, top, centerX + bubbleWidth * 0.5f, bottom);
        canvas.drawRoundRect(bubble, dpToPx(22f), dpToPx(22f), bubbleFillPaint);
        canvas.drawText(text, centerX, baseline, valuePaint);
    }

    public final void drawPercentPanel(@NonNull Canvas canvas, int width, @NonNull RectF anchor) {
        drawPercentPanelAt(canvas, anchor, false);
    }

    /**
     * The panel is a pill 31dp tall. It holds the fixed label and the percent on the left, then a
     * divider, then the made/attempts pair aligned to the right edge.
     */
    public final void drawPercentPanelAt(@NonNull Canvas canvas, @NonNull RectF anchor, boolean below) {
        float padding = dpToPx(10f);
        float height = dpToPx(31f);
        float spacing = dpToPx(8f);

        String percent = madePercent() + "%";
        String pair = formatShotFraction();
        String label = "命中率";

        float labelWidth = statLabelPaint.measureText(label);
        float percentWidth = statValuePaint.measureText(percent);
        float pairWidth = statValuePaint.measureText(pair);
        float innerGap = dpToPx(5f);
        float separatorGap = dpToPx(14f);
        // The width starts from the measured text widths plus the padding and gaps. It is then
        // held between 132dp and the anchor width, but never goes below 132dp even when the anchor
        // is narrower.
        float width = padding * 2f + labelWidth + innerGap + percentWidth + separatorGap * 2f + pairWidth;
        width = clamp(width, dpToPx(132f), Math.max(dpToPx(132f), anchor.width()));

        float centerX = anchor.centerX();
        float top;
        float bottom;
        // Below: the panel's top is placed on the anchor's top edge. Above: the panel ends 8dp
        // above the anchor, and it is pushed down so its top stays at least 8dp from the canvas
        // top.
        if (below) {
            top = anchor.top;
            bottom = top + height;
        } else {
            bottom = anchor.top - spacing;
            top = bottom - height;
            if (top < dpToPx(8f)) {
                top = dpToPx(8f);
                bottom = top + height;
            }
        }
        RectF panel = new RectF(centerX - width * 0.5f, top, centerX + width * 0.5f, bottom);
        float radius = height * 0.5f;
        canvas.drawRoundRect(panel, radius, radius, overlayFillPaint);

        Paint.FontMetrics valueMetrics = statValuePaint.getFontMetrics();
        Paint.FontMetrics labelMetrics = statLabelPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of (ascent + descent) from the centre puts the
        // glyphs' visual middle on the panel's vertical centre.
        float valueBaseline = panel.centerY() - (valueMetrics.ascent + valueMetrics.descent) * 0.5f;
        float labelBaseline = panel.centerY() - (labelMetrics.ascent + labelMetrics.descent) * 0.5f;

        float leftCursor = panel.left + padding;
        statLabelPaint.setTextAlign(Paint.Align.LEFT);
        statValuePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(label, leftCursor, labelBaseline, statLabelPaint);
        leftCursor += labelWidth + innerGap;
        canvas.drawText(percent, leftCursor, valueBaseline, statValuePaint);

        // The divider sits one separator gap to the left of the right-aligned pair. This keeps the
        // pair's position fixed however wide the panel becomes.
        float dividerX = panel.right - padding - pairWidth - separatorGap;
        canvas.drawLine(
                dividerX,
                panel.top + dpToPx(8f),
                dividerX,
                panel.bottom - dpToPx(8f),
                dividerPaint);

        statValuePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(pair, panel.right - padding, valueBaseline, statValuePaint);
        // Alignment is put back to LEFT because statValuePaint is shared, and other callers may
        // expect it to be LEFT.
        statValuePaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * The min test runs first, so if min is greater than max, values below min still return min.
     */
    public final float clamp(float value, float min, float max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Every measurement is a fraction of the preview rect, with the basket near the top edge. The
     * three-point line runs straight down from the top at an 8.2% inset to 36% of the height. It
     * then curves through control points at 102% of the height, which puts its lowest point, at
     * the midpoint, at 0.125·0.36·2 + 0.375·1.02·2 ≈ 0.855 of the height.
     */
    public final void drawCourtLines(@NonNull Canvas canvas, @NonNull RectF preview) {
        float centerX = preview.centerX();
        float topY = preview.top;
        float threeCornerInset = preview.width() * 0.082f;
        float keyW = preview.width() * 0.33f;
        float keyBottom = preview.top + preview.height() * 0.60f;
        float freeThrowRadius = preview.width() * 0.105f;
        float shortNetY = preview.top + preview.height() * 0.15f;
        float basketCenterY = preview.top + preview.height() * 0.24f;
        float rimRadius = preview.width() * 0.032f;
        float backboardY = preview.top + preview.height() * 0.15f;
        float backboardHalf = preview.width() * 0.17f;
        float threeStraightRightEnd = preview.right - threeCornerInset;
        float threeStraightLeftStart = preview.left + threeCornerInset;
        float threeBottomY = preview.top + preview.height() * 1.02f;
        float threeStartY = preview.top + preview.height() * 0.36f;
        float threeControlLeftX = preview.left + preview.width() * 0.18f;
        float threeControlRightX = preview.right - preview.width() * 0.18f;

        // The key is 33% of the width, centred, and runs from the top down to 60% of the height.
        // The free-throw circle is centred on its bottom edge.
        RectF key = new RectF(centerX - keyW * 0.5f, topY, centerX + keyW * 0.5f, keyBottom);
        keyPath.reset();
        keyPath.moveTo(threeStraightLeftStart, topY);
        keyPath.lineTo(threeStraightLeftStart, threeStartY);
        keyPath.cubicTo(threeControlLeftX, threeBottomY,
                threeControlRightX, threeBottomY,
                threeStraightRightEnd, threeStartY);
        keyPath.lineTo(threeStraightRightEnd, topY);
        canvas.drawPath(keyPath, courtLinePaint);
        canvas.drawRect(key, courtLinePaint);

        // 水平短网和篮筐
        canvas.drawLine(centerX - backboardHalf, backboardY, centerX + backboardHalf, backboardY, courtLinePaint);
        canvas.drawCircle(centerX, basketCenterY, rimRadius, courtLinePaint);

        // 短网和篮筐中心竖线
        canvas.drawLine(centerX, shortNetY, centerX, basketCenterY - rimRadius, courtLinePaint);

        // 罚球区圆：上半虚线，下半实线
        RectF freeThrowCircle = new RectF(
                centerX - freeThrowRadius,
                keyBottom - freeThrowRadius,
                centerX + freeThrowRadius,
                keyBottom + freeThrowRadius);
        // Android arc angles run clockwise from the 3 o'clock position with y pointing down, so
        // 180° to 360° is the upper half (inside the key) and 0° to 180° is the lower half.
        canvas.drawArc(freeThrowCircle, 180f, 180f, false, dashedLinePaint);
        canvas.drawArc(freeThrowCircle, 0f, 180f, false, courtLinePaint);

        // 大禁区底线横线
        canvas.drawLine(key.left, keyBottom, key.right, keyBottom, courtLinePaint);
    }

    /**
     * Builds an outline with square corners except the bottom-left one, which is rounded with a
     * 12dp quadratic curve.
     */
    public final void drawPanelBackground(@NonNull Canvas canvas, @NonNull RectF bounds) {
        float radius = dpToPx(12f);
        panelPath.reset();
        panelPath.moveTo(bounds.left, bounds.top);
        panelPath.lineTo(bounds.right, bounds.top);
        panelPath.lineTo(bounds.right, bounds.bottom);
        panelPath.lineTo(bounds.left + radius, bounds.bottom);
        panelPath.quadTo(bounds.left, bounds.bottom, bounds.left, bounds.bottom - radius);
        panelPath.lineTo(bounds.left, bounds.top);
        panelPath.close();
        canvas.drawPath(panelPath, panelFillPaint);
    }

    public final void appendShotPoints(@NonNull BasketballShotAnalysisResult result, boolean fullAnalysisSample) {
        // 计数回退时清空已记录的点
        if (result.attempts < lastAttempts || result.made < lastShotsMade) {
            shotPoints.clear();
            lastAttempts = 0;
            lastShotsMade = 0;
        }
        // Each new attempt adds one miss point. All points added in one call share the result's
        // ball spot, or the default point when there is none.
        if (result.attempts > lastAttempts) {
            int newAttempts = result.attempts - lastAttempts;
            for (int i = 0; i < newAttempts; i++) {
                PointF point = result.ballSpot != null ? result.ballSpot : defaultShotPoint();
                shotPoints.add(new ShotChartPoint(
                        point.x,
                        point.y,
                        false,
                        false,
                        false));
            }
        }
        // Made shots are marked by walking back from the newest point and flipping points that are
        // not yet made. Example: going from 3/1 to 5/2 adds two points and flips the newest one.
        // If there are more new makes than unmade points, the loop runs out of points and the
        // remainder is dropped.
        if (result.made > lastShotsMade) {
            int newMade = result.made - lastShotsMade;
            for (int i = shotPoints.size() - 1; i >= 0 && newMade > 0; i--) {
                ShotChartPoint point = shotPoints.get(i);
                if (!point.made) {
                    point.made = true;
                    newMade--;
                }
            }
        }
        // The raw result counts are stored without clamping, so the next comparison uses exactly
        // what the analysis reported.
        lastAttempts = result.attempts;
        lastShotsMade = result.made;
    }

    public void drawShotChart(@NonNull Canvas canvas, @NonNull RectF bounds) {
        // && binds tighter than ||, so the chart is skipped when it is hidden with no attempts, or
        // when the bounds are empty.
        if (!visible && shotAttempts <= 0 || bounds.width() <= 0f || bounds.height() <= 0f) {
            return;
        }
        float radius = dpToPx(8f);
        drawPanelBackground(canvas, bounds);
        drawCourtLines(canvas, bounds);
        for (ShotChartPoint point : shotPoints) {
            // Positions are normalized 0..1. They are clamped to 0.04–0.96 across and 0.12–0.94
            // down so that markers stay inside the panel and below the backboard area.
            float x = bounds.left + bounds.width() * clamp(point.x, 0.04f, 0.96f);
            float y = bounds.top + bounds.height() * clamp(point.y, 0.12f, 0.94f);
            // 命中画实心点，未命中画白色 X
            if (point.made) {
                canvas.drawCircle(x, y, radius * 0.82f, madeMarkerPaint);
                continue;
            }
            // Made shots draw a 6.56dp filled dot (0.82 of 8dp). Misses draw an X whose arms reach
            // 4.96dp from the centre.
            float crossHalf = radius * 0.62f;
            canvas.drawLine(x - crossHalf, y - crossHalf, x + crossHalf, y + crossHalf, missMarkerPaint);
            canvas.drawLine(x + crossHalf, y - crossHalf, x - crossHalf, y + crossHalf, missMarkerPaint);
        }
    }

    @NonNull
    public final PointF defaultShotPoint() {
        // 结果未带位置时使用的默认估算点
        return new PointF(0.50f, 0.72f);
    }

    public final float dpToPx(float dp) {
        return dp * density;
    }

    /**
     * Rounds to the nearest whole percent, so 3 of 7 gives 42.86, which becomes 43. Zero attempts
     * returns 0, which avoids dividing by zero.
     */
    public final int madePercent() {
        if (shotAttempts <= 0) return 0;
        return Math.round((shotsMade * 100f) / shotAttempts);
    }

    @NonNull
    public final String formatShotFraction() {
        // Formats the shown totals as made/attempts, with negative values shown as 0.
        return Math.max(shotsMade, 0) + "/" + Math.max(shotAttempts, 0);
    }

    /**
     * A shot position in normalized 0..1 chart coordinates. made is the only mutable field,
     * because appendShotPoints flips it after the point is added. appendShotPoints always sets
     * threePointer and assisted to false.
     */
    public static final class ShotChartPoint {
        public final float x;
        public final float y;
        public boolean made;
        public final boolean threePointer;
        public final boolean assisted;

        public ShotChartPoint(float x, float y, boolean made, boolean threePointer, boolean assisted) {
            this.x = x;
            this.y = y;
            this.made = made;
            this.threePointer = threePointer;
            this.assisted = assisted;
        }
    }
}
