/*
 * Draws a basketball-shot analysis overlay on top of a camera preview. An analysis result, or shot
 * counts pushed in directly, is stored in fields. onDraw then maps normalized source coordinates
 * onto the view and draws the trajectory polyline, the hoop boxes, the shot chart and the hit-rate
 * summary. Mapping uses a center-crop scale from sourceWidth and sourceHeight, optionally
 * mirrored, so region drawing waits until both are positive. Most chart and bubble drawing is
 * handed to a BasketballShotChartRenderer that initPaints creates and resetState resets. While
 * court calibration is active, nothing is drawn.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballDetection;
import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballShotAnalysisResult;

import java.util.Collections;
import java.util.List;

/**
 * A non-clickable View that only draws; all state lives in public fields that the bind, show, hide
 * and count methods keep consistent before calling invalidate.
 */
public class BasketballShotOverlayView extends View {

    /**
     * 低于该置信度的篮球检测不参与最佳检测的选取。
     */
    public static final float MIN_CONFIDENCE = 0.45f;

    /**
     * All paints are configured once in initPaints; some draw methods change a paint's size, color
     * or alignment per call and restore only part of it, so a paint's state after drawing can
     * differ from its initial setup.
     */
    public final Paint judgmentZonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ballStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ballFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint regionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trajectoryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused across frames; drawTrajectory resets and rebuilds it on each call.
     */
    public final Path trajectoryPath = new Path();
    public final Paint personPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint percentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint captionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint chartBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint counterBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint counterValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint counterLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cardFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint courtLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint missMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hudTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint blurShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashedOrangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dashedAmberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trailDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Uses DST_IN, so drawing with it keeps the pixels already in the layer, scaled by the
     * shader's alpha; drawFadedPath relies on this inside the saveLayer opened by
     * drawCourtOverlay.
     */
    public final Paint gradientMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt on each drawHoop call.
     */
    public final Path courtArcPath = new Path();
    public final Path zonePath = new Path();
    /**
     * Rebuilt on each drawCardBackground call.
     */
    public final Path cardPath = new Path();
    /**
     * Filled by hasValidHomography with the mapping from BasketballCourtTopPath.DST_QUAD to the
     * court corners in view pixels.
     */
    public final Matrix courtMatrix = new Matrix();

    /**
     * Detections from the last bound result; the draw loops filter this list by kind, and
     * resetState sets it to an empty list.
     */
    public List<BasketballDetection> detections = Collections.emptyList();
    /**
     * Normalized 0..1 zone in source space; the default holds until a result supplies searchRect,
     * and computeCalibrationRect shifts it in landscape.
     */
    public RectF calibrationRect = new RectF(0.30f, 0.08f, 0.70f, 0.36f);
    /**
     * Normalized corner points; index 0 and 1 are the top corners and 2 and 3 the bottom ones, so
     * buildCourtPath walks them in the order 0, 1, 3, 2.
     */
    public List<PointF> courtCorners = Collections.emptyList();
    /**
     * Flat normalized x,y pairs; at least four values (two points) are needed before a line is
     * drawn.
     */
    @Nullable
    public float[] trajectoryPoints;
    public String overlayLabel = "";
    /**
     * Source size that mapX and mapY divide by; 0 means nothing can be mapped, so onDraw skips
     * region drawing.
     */
    public int sourceWidth;
    public int sourceHeight;
    /**
     * When true, mapX flips x as 1 - x before scaling.
     */
    public boolean mirrored;
    /**
     * Totals that are shown; every writer clamps them so 0 <= shotsMade <= shotAttempts.
     */
    public int shotAttempts;
    public int shotsMade;
    /**
     * Last totals taken from an analysis result, used as the base that the incremental deltas are
     * added to.
     */
    public int baseAttempts;
    public int baseMade;
    /**
     * Copy of the latest applyShotCounts totals, passed on to the chart renderer.
     */
    public int pendingAttempts;
    public int pendingMade;
    /**
     * Set by applyShotCounts. Each later result then shows base plus delta. Example: base 5/3 and
     * applyShotCounts(7, 4) store deltas +2/+1, so a next result of 6/3 is shown as 8/4.
     */
    public boolean incrementalMode;
    public int attemptsDelta;
    public int madeDelta;
    public boolean showShotCounter = true;
    /** 为 true 时暂不绘制命中率气泡。 */
    public boolean shotCounterSuppressed;
    /** 为 true 时气泡锚定到计分板区域。 */
    public boolean scoreboardAnchored;
    /** 为 true 时计分板按紧凑样式绘制。 */
    public boolean scoreboardCompact;
    /** 计分板卡片在本控件坐标系内的区域（由外部传入）。 */
    @Nullable
    public RectF scoreboardRect;
    /**
     * Gates both region drawing and the counter in onDraw; only resetState(true) (via hide) turns
     * it off.
     */
    public boolean hasOverlayData;
    /**
     * Ball picked by pickBestDetection for drawBallHighlight; null when no ball qualifies.
     */
    public BasketballDetection bestDetection;
    public boolean showShotChart;
    /**
     * When true, onDraw returns before drawing anything; applyShotCounts and resetState clear it.
     */
    public boolean courtCalibrationActive;

    /**
     * Created at the end of initPaints; every use still checks for null.
     */
    public BasketballShotChartRenderer chartRenderer;

    /**
     * Each constructor calls initPaints after super, because dp needs getResources and the
     * renderer needs getContext.
     */
    public BasketballShotOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public BasketballShotOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public BasketballShotOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * setWillNotDraw(false) is needed for onDraw to be called on a plain View subclass. Sizes go
     * through dp, so they scale with screen density.
     */
    public final void initPaints() {
        setWillNotDraw(false);
        setClickable(false);
        judgmentZonePaint.setColor(Color.parseColor("#FFCC33"));
        judgmentZonePaint.setStyle(Paint.Style.STROKE);
        judgmentZonePaint.setStrokeWidth(dp(2.5f));
        ballStrokePaint.setColor(Color.parseColor("#FF7A1A"));
        ballStrokePaint.setStyle(Paint.Style.STROKE);
        ballStrokePaint.setStrokeWidth(dp(3.5f));
        ballFillPaint.setColor(Color.parseColor("#26FF7A1A"));
        ballFillPaint.setStyle(Paint.Style.FILL);
        trajectoryPaint.setColor(Color.parseColor("#FFB020"));
        trajectoryPaint.setStyle(Paint.Style.STROKE);
        trajectoryPaint.setStrokeWidth(dp(2.5f));
        trajectoryPaint.setStrokeCap(Paint.Cap.ROUND);
        trajectoryPaint.setStrokeJoin(Paint.Join.ROUND);
        trajectoryPaint.setAlpha(210);
        regionPaint.setColor(Color.parseColor("#22D3EE"));
        regionPaint.setStyle(Paint.Style.STROKE);
        regionPaint.setStrokeWidth(dp(2.0f));
        personPaint.setColor(Color.parseColor("#22C55E"));
        personPaint.setStyle(Paint.Style.STROKE);
        personPaint.setStrokeWidth(dp(1.8f));
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextSize(dp(12f));
        labelTextPaint.setFakeBoldText(true);
        labelTextPaint.setShadowLayer(dp(2f), 0f, dp(1f), Color.parseColor("#CC000000"));
        labelBackgroundPaint.setColor(Color.parseColor("#CC000000"));
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
        percentTextPaint.setColor(Color.WHITE);
        percentTextPaint.setTextAlign(Paint.Align.CENTER);
        percentTextPaint.setTextSize(dp(42f));
        percentTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        percentTextPaint.setShadowLayer(dp(4f), 0f, dp(2f), Color.parseColor("#C9000000"));
        captionTextPaint.setColor(Color.WHITE);
        captionTextPaint.setTextAlign(Paint.Align.CENTER);
        captionTextPaint.setTextSize(dp(11f));
        captionTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        captionTextPaint.setShadowLayer(dp(3f), 0f, dp(1.5f), Color.parseColor("#CC000000"));
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(dp(3.2f));
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setShadowLayer(dp(3f), 0f, dp(1.5f), Color.parseColor("#CC000000"));
        chartBackgroundPaint.setColor(Color.parseColor("#56000000"));
        chartBackgroundPaint.setStyle(Paint.Style.FILL);
        counterBackgroundPaint.setColor(Color.parseColor("#73000000"));
        counterBackgroundPaint.setStyle(Paint.Style.FILL);
        counterValuePaint.setColor(Color.WHITE);
        counterValuePaint.setTextSize(dp(13f));
        counterValuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        counterValuePaint.setTextAlign(Paint.Align.LEFT);
        counterValuePaint.setShadowLayer(dp(2f), 0f, dp(1f), Color.parseColor("#B0000000"));
        counterLabelPaint.setColor(Color.parseColor("#E8FFFFFF"));
        counterLabelPaint.setTextSize(dp(10f));
        counterLabelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        counterLabelPaint.setTextAlign(Paint.Align.LEFT);
        counterLabelPaint.setShadowLayer(dp(2f), 0f, dp(1f), Color.parseColor("#B0000000"));
        dividerPaint.setColor(Color.parseColor("#52FFFFFF"));
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dp(1f));
        cardFillPaint.setColor(Color.parseColor("#30000000"));
        cardFillPaint.setStyle(Paint.Style.FILL);
        courtLinePaint.setColor(Color.parseColor("#DFFFFFFF"));
        courtLinePaint.setStyle(Paint.Style.STROKE);
        courtLinePaint.setStrokeWidth(dp(2.1f));
        courtLinePaint.setStrokeCap(Paint.Cap.ROUND);
        courtLinePaint.setStrokeJoin(Paint.Join.ROUND);
        dashedLinePaint.setColor(Color.parseColor("#DFFFFFFF"));
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        dashedLinePaint.setStrokeWidth(dp(2.1f));
        dashedLinePaint.setStrokeCap(Paint.Cap.ROUND);
        dashedLinePaint.setStrokeJoin(Paint.Join.ROUND);
        // Dash pattern of 3.8dp on and 3.2dp off, used for the dashed half of the arc in drawHoop.
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{dp(3.8f), dp(3.2f)}, 0f));
        missMarkerPaint.setColor(Color.parseColor("#F43F5E"));
        missMarkerPaint.setStyle(Paint.Style.FILL);
        markerStrokePaint.setColor(Color.WHITE);
        markerStrokePaint.setStyle(Paint.Style.STROKE);
        markerStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        markerStrokePaint.setStrokeWidth(dp(2.2f));
        hudTextPaint.setColor(Color.WHITE);
        hudTextPaint.setTextSize(dp(10f));
        hudTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        hudTextPaint.setShadowLayer(dp(2f), 0f, dp(1f), Color.parseColor("#CC000000"));
        blurShadowPaint.setColor(Color.parseColor("#78000000"));
        blurShadowPaint.setStyle(Paint.Style.STROKE);
        blurShadowPaint.setStrokeWidth(dp(6.6f));
        blurShadowPaint.setStrokeCap(Paint.Cap.ROUND);
        blurShadowPaint.setStrokeJoin(Paint.Join.ROUND);
        // The blur softens the wide dark stroke that drawCourtOverlay draws as a shadow under the
        // dashed court lines.
        blurShadowPaint.setMaskFilter(new BlurMaskFilter(dp(2.2f), BlurMaskFilter.Blur.NORMAL));
        dashedOrangePaint.setColor(Color.parseColor("#D9FFA000"));
        dashedOrangePaint.setStyle(Paint.Style.STROKE);
        dashedOrangePaint.setStrokeWidth(dp(3.2f));
        dashedOrangePaint.setStrokeCap(Paint.Cap.ROUND);
        dashedOrangePaint.setStrokeJoin(Paint.Join.ROUND);
        dashedOrangePaint.setPathEffect(new DashPathEffect(new float[]{dp(13f), dp(8f)}, 0f));
        dashedAmberPaint.setColor(Color.parseColor("#CFFFA000"));
        dashedAmberPaint.setStyle(Paint.Style.STROKE);
        dashedAmberPaint.setStrokeWidth(dp(2.8f));
        dashedAmberPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedAmberPaint.setStrokeJoin(Paint.Join.ROUND);
        dashedAmberPaint.setPathEffect(new DashPathEffect(new float[]{dp(8f), dp(6f)}, 0f));
        trailDashPaint.setColor(Color.parseColor("#D9FFA000"));
        trailDashPaint.setStyle(Paint.Style.STROKE);
        trailDashPaint.setStrokeWidth(dp(2.8f));
        trailDashPaint.setStrokeCap(Paint.Cap.ROUND);
        trailDashPaint.setStrokeJoin(Paint.Join.ROUND);
        trailDashPaint.setPathEffect(new DashPathEffect(new float[]{dp(8f), dp(6f)}, 0f));
        // DST_IN keeps the existing layer only where this paint draws, with its alpha; it carries
        // no color of its own.
        gradientMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        gradientMaskPaint.setStyle(Paint.Style.FILL);
        // Created last, after all paints are configured.
        chartRenderer = new BasketballShotChartRenderer(getContext());
    }

    /**
     * Null bounds turn anchoring off, and non-null bounds turn it on in non-compact style.
     */
    public void setScoreboardAnchor(@Nullable RectF scoreboardBounds) {
        applyScoreboardAnchor(scoreboardBounds, scoreboardBounds != null);
    }

    /**
     * Always uses the non-compact style.
     */
    public void applyScoreboardAnchor(@Nullable RectF scoreboardBounds, boolean showShotScoreboard) {
        updateAnchor(scoreboardBounds, showShotScoreboard, false);
    }

    /**
     * A null, zero-width or zero-height rect clears the stored rect. The first valid rect is
     * copied into a new object. Later rects are ignored unless some edge moves by more than 0.5
     * px. Example: left 100 to 100.4 is ignored, but 100 to 100.6 updates and redraws. Each path
     * redraws when either flag changed.
     */
    public void updateAnchor(@Nullable RectF scoreboardBounds, boolean showShotScoreboard, boolean compact) {
        // Compared before the fields are overwritten, so a change in the flags alone still
        // triggers a redraw below.
        boolean changed = scoreboardAnchored != showShotScoreboard || scoreboardCompact != compact;
        scoreboardAnchored = showShotScoreboard;
        scoreboardCompact = compact;
        if (scoreboardBounds == null || scoreboardBounds.width() <= 0f || scoreboardBounds.height() <= 0f) {
            if (scoreboardRect != null) {
                scoreboardRect = null;
                changed = true;
            }
            if (changed) {
                invalidate();
            }
            return;
        }
        // Copied rather than kept, so later changes the caller makes to its rect do not move the
        // anchor.
        if (scoreboardRect == null) {
            scoreboardRect = new RectF(scoreboardBounds);
            invalidate();
            return;
        }
        // 仅在位置变化超过 0.5 像素时更新区域并重绘
        if (Math.abs(scoreboardRect.left - scoreboardBounds.left) > 0.5f
                || Math.abs(scoreboardRect.top - scoreboardBounds.top) > 0.5f
                || Math.abs(scoreboardRect.right - scoreboardBounds.right) > 0.5f
                || Math.abs(scoreboardRect.bottom - scoreboardBounds.bottom) > 0.5f) {
            // Updated in place, keeping the same RectF object that drawShotPercentage passes on.
            scoreboardRect.set(scoreboardBounds);
            invalidate();
        } else if (changed) {
            invalidate();
        }
    }

    @NonNull
    public final RectF resolveScoreboardRect() {
        if (scoreboardRect != null && scoreboardRect.width() > 0f && scoreboardRect.height() > 0f) {
            return scoreboardRect;
        }
        boolean landscape = getWidth() > getHeight();
        float width = getWidth() * (landscape ? 0.38f : 0.7f);
        float height = dp(landscape ? 96f : 108f);
        float top;
        if (landscape) {
            top = getHeight() - dp(26f) - height;
        } else {
            top = clamp(getHeight() * 0.112f, dp(72f), dp(126f));
        }
        return new RectF((getWidth() - width) * 0.5f, top, (getWidth() + width) * 0.5f, height + top);
    }

    public void setShotCounterSuppressed(boolean suppressed) {
        if (this.shotCounterSuppressed == suppressed) {
            return;
        }
        this.shotCounterSuppressed = suppressed;
        invalidate();
    }

    /**
     * A disabled feature flag or a null result hides and clears everything. Otherwise the renderer
     * gets the result first, then the fields are copied. The detection and ball-trail lists are
     * kept by reference and searchRect is copied. Totals are clamped, and in incremental mode the
     * stored deltas are re-applied on top of the new base.
     */
    public void bindAnalysisResult(@Nullable BasketballShotAnalysisResult result,
                                   boolean mirrored,
                                   boolean showShotCounter) {
        if (!RecordFeatureFlags.isBasketballAiEnabled(getContext())) {
            hide();
            return;
        }
        if (result == null) {
            hide();
            return;
        }
        hasOverlayData = true;
        this.showShotCounter = showShotCounter;
        if (chartRenderer != null) {
            chartRenderer.applyAnalysisResult(result, mirrored);
        }
        detections = result.detections;
        courtCorners = result.ballTrail;
        trajectoryPoints = result.scores;
        // Picked after detections is set, but it reads the result directly.
        bestDetection = pickBestDetection(result);

        calibrationRect = new RectF(result.searchRect);
        // Clamps the result: negative attempts become 0, and made is held within 0..attempts.
        // Example attempts 4 and made 6 give 4/4.
        baseAttempts = Math.max(0, result.attempts);
        baseMade = Math.max(0, Math.min(result.made, baseAttempts));

        int attempts = baseAttempts;
        int made = baseMade;
        if (incrementalMode) {
            attempts = Math.max(0, baseAttempts + attemptsDelta);
            // The sum is clamped again, since a negative delta could push made below 0 or a
            // positive one could push it above attempts.
            made = Math.max(0, Math.min(baseMade + madeDelta, attempts));
        }
        shotAttempts = attempts;
        shotsMade = made;

        overlayLabel = result.label;
        // These fields are the divisors of mapX and mapY, so a result with zero here makes onDraw
        // skip the trajectory and the hoop boxes.
        sourceWidth = result.processedFrames;
        sourceHeight = result.totalFrames;
        this.mirrored = mirrored;

        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * resetState(false) clears counts and detections but leaves hasOverlayData true and the
     * renderer visible, so an empty counter can still be drawn.
     */
    public void show() {
        if (!RecordFeatureFlags.isBasketballAiEnabled(getContext())) {
            hide();
            return;
        }
        resetState(false);
        hasOverlayData = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * resetState(true) also clears hasOverlayData and hides the renderer; GONE removes the view
     * from layout.
     */
    public void hide() {
        resetState(true);
        setVisibility(GONE);
        invalidate();
    }

    /**
     * Clamps the counts to 0 <= made <= attempts and makes them the displayed totals. It also
     * switches to incremental mode and stores the difference from the current base, so a later
     * bindAnalysisResult keeps this offset. It re-enables the counter and ends court calibration
     * so the result is seen.
     */
    public void applyShotCounts(int attempts, int made) {
        int nextAttempts = Math.max(0, attempts);
        int nextMade = Math.max(0, Math.min(made, nextAttempts));

        hasOverlayData = true;
        showShotCounter = true;
        shotCounterSuppressed = false;
        courtCalibrationActive = false;
        shotAttempts = nextAttempts;
        shotsMade = nextMade;
        incrementalMode = true;
        // Example: base 3/1 and a call of (5, 2) give attemptsDelta 2 and madeDelta 1.
        attemptsDelta = nextAttempts - baseAttempts;
        madeDelta = nextMade - baseMade;
        pendingAttempts = nextAttempts;
        pendingMade = nextMade;

        if (chartRenderer != null) {
            chartRenderer.setShotTotals(pendingAttempts, pendingMade);
        }

        setVisibility(VISIBLE);
        invalidate();
    }

    public void setShowShotCounter(boolean showShotCounter) {
        if (this.showShotCounter == showShotCounter) {
            return;
        }
        this.showShotCounter = showShotCounter;
        invalidate();
    }

    // 只能关闭图表，参数值不参与判断
    public void setShowShotChart(boolean showShotChart) {
        if (!this.showShotChart) {
            return;
        }
        this.showShotChart = false;
        invalidate();
    }

    public boolean isShowShotChart() {
        return showShotChart;
    }

    public void setCourtCalibrationActive(boolean active) {
        if (this.courtCalibrationActive == active) {
            return;
        }
        this.courtCalibrationActive = active;
        invalidate();
    }

    @Nullable
    public RectF getCounterBounds() {
        if (chartRenderer == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        RectF bounds = chartRenderer.computeStatsRect(getWidth(), getHeight());
        return bounds.width() > 0f && bounds.height() > 0f ? bounds : null;
    }

    @Nullable
    public RectF getChartBounds() {
        if (chartRenderer == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        RectF bounds = chartRenderer.computeLabelRect(getWidth(), getHeight());
        return bounds.width() > 0f && bounds.height() > 0f ? bounds : null;
    }

    public int getShotCounterAttempts() {
        return Math.max(0, shotAttempts);
    }

    public int getShotCounterMade() {
        return Math.max(0, shotsMade);
    }

    /**
     * Unlike show, this keeps the current counts and detections and only makes the renderer and
     * view visible.
     */
    public void showCourt() {
        if (!RecordFeatureFlags.isBasketballAiEnabled(getContext())) {
            hide();
            return;
        }
        hasOverlayData = true;
        if (chartRenderer != null) {
            chartRenderer.setVisible(true);
        }
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        if (courtCalibrationActive) {
            return;
        }

        if (hasOverlayData && sourceWidth > 0 && sourceHeight > 0) {
            // 取景区域仅保留轨迹与检测框
            drawTrajectory(canvas);
            drawDetectionRegions(canvas);
        }

        if (showShotChart) {
            drawShotChart(canvas);
        }

        if (showShotCounter && !shotCounterSuppressed && hasOverlayData) {
            drawShotPercentage(canvas);
        }
    }

    /**
     * With clearAll false (show), overlay data stays flagged and the renderer stays visible. With
     * true (hide), both are off. Every count, delta and flag goes back to its default in both
     * cases.
     */
    public final void resetState(boolean clearAll) {
        detections = Collections.emptyList();
        bestDetection = null;
        courtCorners = Collections.emptyList();
        trajectoryPoints = null;
        overlayLabel = "";
        shotAttempts = 0;
        shotsMade = 0;
        baseAttempts = 0;
        baseMade = 0;
        incrementalMode = false;
        attemptsDelta = 0;
        madeDelta = 0;
        pendingAttempts = 0;
        pendingMade = 0;
        sourceWidth = 0;
        sourceHeight = 0;
        hasOverlayData = !clearAll;
        showShotChart = false;
        showShotCounter = true;
        shotCounterSuppressed = false;
        courtCalibrationActive = false;
        if (chartRenderer != null) {
            chartRenderer.reset();
            chartRenderer.setVisible(!clearAll);
        }
    }

    /**
     * A ball chosen by the analyser (result.ball) wins outright. Otherwise the highest-confidence
     * ball detection at or above MIN_CONFIDENCE is picked. Ties keep the earlier entry, and the
     * result is null when nothing qualifies.
     */
    @Nullable
    public final BasketballDetection pickBestDetection(@NonNull BasketballShotAnalysisResult result) {
        if (result.ball != null) {
            return result.ball;
        }
        BasketballDetection best = null;
        for (BasketballDetection detection : result.detections) {
            if (detection == null || !detection.isBall() || detection.score < MIN_CONFIDENCE) {
                continue;
            }
            if (best == null || detection.score > best.score) {
                best = detection;
            }
        }
        return best;
    }

    /**
     * Points are read as x,y pairs from index 0. The index + 1 check drops a trailing odd value.
     * Example: length 7 draws points at 0, 2 and 4 and ignores index 6.
     */
    public final void drawTrajectory(@NonNull Canvas canvas) {
        if (trajectoryPoints == null || trajectoryPoints.length < 4) {
            return;
        }
        trajectoryPath.reset();
        trajectoryPath.moveTo(mapX(trajectoryPoints[0]), mapY(trajectoryPoints[1]));
        for (int index = 2; index + 1 < trajectoryPoints.length; index += 2) {
            trajectoryPath.lineTo(mapX(trajectoryPoints[index]), mapY(trajectoryPoints[index + 1]));
        }
        canvas.drawPath(trajectoryPath, trajectoryPaint);
    }

    /**
     * Only hoop detections are drawn, as 6dp rounded boxes with no label.
     */
    public final void drawDetectionRegions(@NonNull Canvas canvas) {
        for (BasketballDetection detection : detections) {
            if (!detection.isHoop()) {
                continue;
            }
            RectF bounds = mapRect(detection.box);
            canvas.drawRoundRect(bounds, dp(6), dp(6), regionPaint);
        }
    }

    /**
     * Draws detections whose isNet() is true as green boxes, labelled with the score as a whole
     * percent. Example: score 0.876 rounds to 88. The label is aimed 5dp above the box, and
     * drawLabel keeps it on screen.
     */
    public final void drawPersonDetections(@NonNull Canvas canvas) {
        for (BasketballDetection detection : detections) {
            if (!detection.isNet()) {
                continue;
            }
            RectF bounds = mapRect(detection.box);
            canvas.drawRoundRect(bounds, dp(5), dp(5), personPaint);
            drawLabel(canvas, "人 " + Math.round(detection.score * 100) + "%",
                    bounds.left,
                    bounds.top - dp(5),
                    personPaint.getColor());
        }
    }

    /**
     * Circle radius is the larger box side times 0.62, but at least 7dp. Example: a 40x30 px box
     * gives 24.8 px. Each ball gets a percent label placed at the top-left of the circle.
     */
    public final void drawBallDetections(@NonNull Canvas canvas) {
        for (BasketballDetection detection : detections) {
            if (!detection.isBall()) {
                continue;
            }
            RectF bounds = mapRect(detection.box);
            float centerX = bounds.centerX();
            float centerY = bounds.centerY();
            float radius = Math.max(Math.max(bounds.width(), bounds.height()) * 0.62f, dp(7));
            canvas.drawCircle(centerX, centerY, radius, ballFillPaint);
            canvas.drawCircle(centerX, centerY, radius, ballStrokePaint);
            drawLabel(canvas, "球 " + Math.round(detection.score * 100) + "%",
                    centerX - radius,
                    centerY - radius - dp(5),
                    ballStrokePaint.getColor());
        }
    }

    /**
     * Same circle as drawBallDetections with a 9dp minimum radius and no label, and only for
     * bestDetection.
     */
    public final void drawBallHighlight(@NonNull Canvas canvas) {
        BasketballDetection ball = bestDetection;
        if (ball == null) {
            return;
        }
        RectF bounds = mapRect(ball.box);
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        float radius = Math.max(Math.max(bounds.width(), bounds.height()) * 0.62f, dp(9));
        canvas.drawCircle(centerX, centerY, radius, ballFillPaint);
        canvas.drawCircle(centerX, centerY, radius, ballStrokePaint);
    }

    public final void drawShotChart(@NonNull Canvas canvas) {
        if (chartRenderer == null) {
            return;
        }
        chartRenderer.drawShotChart(canvas, getChartDrawRect());
    }

    @NonNull
    public final RectF getChartDrawRect() {
        boolean landscape = getWidth() > getHeight();
        if (landscape) {
            return chartRenderer == null
                    ? new RectF(0, 0, 0, 0)
                    : chartRenderer.computeHeaderRect(getWidth(), getHeight());
        }
        return new RectF(0, 0, 0, 0);
    }

    /**
     * The zone is adjusted in normalized space first, then mapped to pixels; the label sits 16dp
     * below the zone top before drawLabel shifts it up.
     */
    public final void drawJudgmentZone(@NonNull Canvas canvas) {
        RectF zoneBounds = mapRect(computeCalibrationRect());
        canvas.drawRoundRect(zoneBounds, dp(8), dp(8), judgmentZonePaint);
        drawLabel(canvas, "自动投篮判定区", zoneBounds.left, zoneBounds.top + dp(16), judgmentZonePaint.getColor());
    }

    /**
     * Badge width is the measured content, held between 132dp and the smaller of view width minus
     * 16dp and the wider of 132dp and the anchor width. The center is kept 8dp from both sides.
     * The badge sits 8dp above the anchor, or is pushed down to 8dp from the top if that is too
     * high.
     */
    public final void drawHitRateBadge(@NonNull Canvas canvas, @NonNull RectF anchor) {
        float padding = dp(10f);
        float badgeHeight = dp(31f);
        float gap = dp(8f);
        String percentText = getShotPercent() + "%";
        String counterText = formatCounter();
        float labelWidth = counterLabelPaint.measureText("命中率");
        float percentWidth = counterValuePaint.measureText(percentText);
        float counterWidth = counterValuePaint.measureText(counterText);
        float dividerGap = dp(14f);
        float contentWidth = padding * 2f + labelWidth + dp(5f) + percentWidth + 2f * dividerGap + counterWidth;
        float maxWidth = Math.min(getWidth() - dp(16f), Math.max(dp(132f), anchor.width()));
        float badgeWidth = clamp(contentWidth, dp(132f), maxWidth);
        float halfWidth = badgeWidth * 0.5f;
        float centerX = clamp(anchor.centerX(), dp(8f) + halfWidth, getWidth() - halfWidth - dp(8f));
        float bottom = anchor.top - gap;
        float top = bottom - badgeHeight;
        // 气泡不超出控件顶部
        if (top < dp(8f)) {
            top = dp(8f);
            bottom = top + badgeHeight;
        }
        RectF badge = new RectF(centerX - halfWidth, top, centerX + halfWidth, bottom);
        float radius = badgeHeight * 0.5f;
        canvas.drawRoundRect(badge, radius, radius, counterBackgroundPaint);
        Paint.FontMetrics valueMetrics = counterValuePaint.getFontMetrics();
        Paint.FontMetrics labelMetrics = counterLabelPaint.getFontMetrics();
        // Centers text vertically: ascent is negative. Example: ascent -30 and descent 8 put the
        // baseline 11 px below the badge center.
        float valueBaseline = badge.centerY() - (valueMetrics.ascent + valueMetrics.descent) * 0.5f;
        float labelBaseline = badge.centerY() - (labelMetrics.ascent + labelMetrics.descent) * 0.5f;
        float textLeft = badge.left + padding;
        counterLabelPaint.setTextAlign(Paint.Align.LEFT);
        counterValuePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("命中率", textLeft, labelBaseline, counterLabelPaint);
        canvas.drawText(percentText, textLeft + (labelWidth + dp(5f)), valueBaseline, counterValuePaint);
        // The divider sits one dividerGap to the left of the right-aligned counter text.
        float dividerX = badge.right - padding - counterWidth - dividerGap;
        canvas.drawLine(dividerX, dp(8f) + badge.top, dividerX, badge.bottom - dp(8f), dividerPaint);
        // Right alignment makes the counter end exactly at the right padding; alignment is set
        // back to LEFT afterwards so the other users of this paint see their usual state.
        counterValuePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(counterText, badge.right - padding, valueBaseline, counterValuePaint);
        counterValuePaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Needs a valid quad. It opens an offscreen layer clipped to the court outline and draws the
     * blurred shadow shifted 2.2dp down, then the dashed lines. drawFadedPath then scales the
     * layer alpha from top to bottom before restoreToCount composites the result.
     */
    public final void drawCourtOverlay(@NonNull Canvas canvas) {
        if (!isValidCourtQuad(courtCorners)) {
            return;
        }

        Path topPath = buildCourtPath();
        int saveId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.clipPath(topPath);
        canvas.save();
        canvas.translate(0f, dp(2.2f));
        drawCourtLines(canvas, true);
        canvas.restore();
        drawCourtLines(canvas, false);
        drawFadedPath(canvas, topPath);
        canvas.restoreToCount(saveId);
    }

    /**
     * Each call recomputes the homography and draws nothing if it cannot be built; the blur flag
     * only chooses between the shadow paint and the dashed paint.
     */
    public final void drawCourtLines(@NonNull Canvas canvas, boolean blur) {
        Paint paint = blur ? blurShadowPaint : dashedOrangePaint;
        if (!hasValidHomography()) {
            return;
        }
        BasketballCourtTopPath.drawTintedBitmap(canvas, courtMatrix, paint);
    }

    /**
     * Maps the four corners to view pixels in list order and asks setPolyToPoly for the mapping
     * from DST_QUAD onto them, returning its success flag. courtMatrix is changed even when this
     * returns false.
     */
    public final boolean hasValidHomography() {
        if (!isValidCourtQuad(courtCorners)) {
            return false;
        }
        float[] srcQuad = new float[]{
                mapX(courtCorners.get(0).x), mapY(courtCorners.get(0).y),
                mapX(courtCorners.get(1).x), mapY(courtCorners.get(1).y),
                mapX(courtCorners.get(2).x), mapY(courtCorners.get(2).y),
                mapX(courtCorners.get(3).x), mapY(courtCorners.get(3).y)
        };
        courtMatrix.reset();
        return courtMatrix.setPolyToPoly(
                BasketballCourtTopPath.DST_QUAD,
                0,
                srcQuad,
                0,
                4
        );
    }

    /**
     * With a renderer, the bubble is delegated and gets the scoreboard rect only while anchored.
     * Without one, an anchored view draws nothing, and otherwise a fallback bubble of the
     * made/attempts text is drawn near the bottom. Example portrait at density 3, height 2400:
     * baseline 2010, top 1866, bottom 2064.
     */
    public final void drawShotPercentage(@NonNull Canvas canvas) {
        if (chartRenderer != null) {
            chartRenderer.drawSummaryBubble(
                    canvas,
                    getWidth(),
                    getHeight(),
                    scoreboardAnchored ? scoreboardRect : null,
                    scoreboardCompact,
                    showShotChart);
            return;
        }
        if (scoreboardAnchored) {
            return;
        }
        boolean landscape = getWidth() > getHeight();
        float centerX = getWidth() * 0.5f;
        float anchorY = dp(landscape ? 58 : 130);
        String text = formatCounter();

        // Text size is reset on every call because it depends on orientation.
        percentTextPaint.setTextSize(dp(landscape ? 46 : 50));
        percentTextPaint.setTextAlign(Paint.Align.CENTER);
        float textWidth = percentTextPaint.measureText(text);
        float bubbleWidth = Math.max(dp(132), textWidth + dp(48));
        float baseline = getHeight() - anchorY;
        float top = baseline - dp(48);
        float bottom = dp(18) + baseline;
        RectF bubble = new RectF(
                centerX - bubbleWidth * 0.5f,
                top,
                centerX + bubbleWidth * 0.5f,
                bottom);
        canvas.drawRoundRect(bubble, dp(22), dp(22), chartBackgroundPaint);

        canvas.drawText(
                text,
                centerX,
                baseline,
                percentTextPaint);
    }

    /**
     * The corner is a quadratic curve whose control point is the card's own bottom-left corner,
     * which gives a 12dp rounded corner.
     */
    public final void drawCardBackground(@NonNull Canvas canvas, @NonNull RectF card) {
        float cornerRadius = dp(12f);
        // 仅左下角为圆角
        cardPath.reset();
        cardPath.moveTo(card.left, card.top);
        cardPath.lineTo(card.right, card.top);
        cardPath.lineTo(card.right, card.bottom);
        cardPath.lineTo(card.left + cornerRadius, card.bottom);
        cardPath.quadTo(card.left, card.bottom, card.left, card.bottom - cornerRadius);
        cardPath.lineTo(card.left, card.top);
        cardPath.close();
        canvas.drawPath(cardPath, cardFillPaint);
    }

    /**
     * The gradient runs vertically over the path's exact bounds with alpha 80 at the top, 230 at
     * 42% and 205 at the bottom. Under DST_IN this fades the top of the layer most. The shader is
     * cleared afterwards so the shared paint does not keep it.
     */
    public final void drawFadedPath(@NonNull Canvas canvas, @NonNull Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        LinearGradient shader = new LinearGradient(
                bounds.centerX(),
                bounds.top,
                bounds.centerX(),
                bounds.bottom,
                new int[]{
                        Color.argb(80, 255, 255, 255),
                        Color.argb(230, 255, 255, 255),
                        Color.argb(205, 255, 255, 255)},
                new float[]{0f, 0.42f, 1f},
                Shader.TileMode.CLAMP);
        gradientMaskPaint.setShader(shader);
        canvas.drawPath(path, gradientMaskPaint);
        gradientMaskPaint.setShader(null);
    }

    /**
     * All geometry is a fraction of the zone. Example zone 300x200: inset 24.6, key 99 wide and
     * 120 tall, shoulders at 72 and curve control points at 204, which is below the zone, so the
     * curve bulges downward. The small circle sits at 48 with radius 9.6.
     */
    public final void drawHoop(@NonNull Canvas canvas, @NonNull RectF zone) {
        float centerX = zone.centerX();
        float boardTop = zone.top;
        float boardInset = zone.width() * 0.082f;
        float boardWidth = zone.width() * 0.33f;
        float boardBottom = zone.top + zone.height() * 0.60f;
        float arcRadius = zone.width() * 0.105f;
        float rimLineY = zone.top + zone.height() * 0.15f;
        float jumpCenterY = zone.top + zone.height() * 0.24f;
        float rimRadius = zone.width() * 0.032f;

        float boardLeft = zone.left + boardInset;
        float boardRight = zone.right - boardInset;
        float shoulderY = zone.top + zone.height() * 0.36f;
        float controlY = zone.top + zone.height() * 1.02f;
        float controlLeft = zone.left + zone.width() * 0.18f;
        float controlRight = zone.right - zone.width() * 0.18f;

        RectF keyRect = new RectF(
                centerX - boardWidth * 0.5f,
                boardTop,
                centerX + boardWidth * 0.5f,
                boardBottom);

        courtArcPath.reset();
        courtArcPath.moveTo(boardLeft, boardTop);
        courtArcPath.lineTo(boardLeft, shoulderY);
        courtArcPath.cubicTo(controlLeft, controlY, controlRight, controlY, boardRight, shoulderY);
        courtArcPath.lineTo(boardRight, boardTop);
        canvas.drawPath(courtArcPath, courtLinePaint);
        canvas.drawRect(keyRect, courtLinePaint);

        float jumpHalf = zone.width() * 0.17f;
        canvas.drawLine(centerX - jumpHalf, rimLineY, centerX + jumpHalf, rimLineY, courtLinePaint);
        canvas.drawCircle(centerX, jumpCenterY, rimRadius, courtLinePaint);
        canvas.drawLine(centerX, rimLineY, centerX, jumpCenterY - rimRadius, courtLinePaint);

        RectF threePoint = new RectF(
                centerX - arcRadius,
                boardBottom - arcRadius,
                centerX + arcRadius,
                boardBottom + arcRadius);
        // Android angles grow clockwise from the right, so the 180 to 360 sweep is the upper half,
        // drawn dashed; the 0 to 180 sweep below is the lower half, drawn solid.
        canvas.drawArc(threePoint, 180f, 180f, false, dashedLinePaint);
        canvas.drawArc(threePoint, 0f, 180f, false, courtLinePaint);
        canvas.drawLine(keyRect.left, boardBottom, keyRect.right, boardBottom, courtLinePaint);
    }

    /**
     * Sets text size to 11dp on every call, replacing the 12dp from initPaints, and puts the color
     * back to white afterwards. The label box is 18dp tall, placed 13dp above rawTop but never
     * above 8dp. Its left edge is clamped so the whole label fits in the view width.
     */
    public final void drawLabel(@NonNull Canvas canvas,
                                @NonNull String text,
                                float rawLeft,
                                float rawTop,
                                int color) {
        float padding = dp(5);
        float labelHeight = dp(18);
        labelTextPaint.setTextSize(dp(11));
        labelTextPaint.setFakeBoldText(true);
        float textWidth = labelTextPaint.measureText(text);
        // Example: view width 1080, text 120 and padding 15 give a left limit of 930, so rawLeft
        // 1000 becomes 930 and -20 becomes 0.
        float left = clamp(rawLeft, 0f, Math.max(0f, getWidth() - textWidth - padding * 2));
        float top = Math.max(dp(8), rawTop - dp(13));
        RectF label = new RectF(left, top, left + textWidth + padding * 2, top + labelHeight);
        labelBackgroundPaint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRoundRect(label, dp(5), dp(5), labelBackgroundPaint);
        labelTextPaint.setColor(color);
        canvas.drawText(text, label.left + padding, label.bottom - dp(3) - dp(2), labelTextPaint);
        labelTextPaint.setColor(Color.WHITE);
    }

    @NonNull
    public final Path buildCourtPath() {
        Path path = new Path();
        PointF tl = mapPoint(courtCorners.get(0));
        PointF tr = mapPoint(courtCorners.get(1));
        PointF br = mapPoint(courtCorners.get(3));
        PointF bl = mapPoint(courtCorners.get(2));
        path.moveTo(tl.x, tl.y);
        path.lineTo(tr.x, tr.y);
        path.lineTo(br.x, br.y);
        path.lineTo(bl.x, bl.y);
        path.close();
        return path;
    }

    @NonNull
    public final PointF mapPoint(@NonNull PointF source) {
        return new PointF(mapX(source.x), mapY(source.y));
    }

    @NonNull
    public final RectF mapRect(@NonNull RectF sourceRect) {
        float left = mapX(sourceRect.left);
        float right = mapX(sourceRect.right);
        float top = mapY(sourceRect.top);
        float bottom = mapY(sourceRect.bottom);
        return new RectF(
                Math.min(left, right),
                Math.min(top, bottom),
                Math.max(left, right),
                Math.max(top, bottom));
    }

    /**
     * Center-crop mapping: the larger of the two scale factors fills the view, and the excess is
     * split evenly off both sides. Example: view 1080x2400 and source 720x1280 give scale max(1.5,
     * 1.875) = 1.875, drawn width 1350 and offset -135, so x 0.5 maps to 540.
     */
    public final float mapX(float normalizedX) {
        float x = mirrored ? (1f - normalizedX) : normalizedX;
        float scale = Math.max((float) getWidth() / sourceWidth, (float) getHeight() / sourceHeight);
        float drawnWidth = sourceWidth * scale;
        float offsetX = (getWidth() - drawnWidth) * 0.5f;
        return offsetX + x * drawnWidth;
    }

    /**
     * Uses the same scale as mapX but never mirrors. Example: view 1080x2400 and source 720x1280
     * give drawn height 2400 and offset 0.
     */
    public final float mapY(float normalizedY) {
        float scale = Math.max((float) getWidth() / sourceWidth, (float) getHeight() / sourceHeight);
        float drawnHeight = sourceHeight * scale;
        float offsetY = (getHeight() - drawnHeight) * 0.5f;
        return offsetY + normalizedY * drawnHeight;
    }

    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * The min bound is checked first, so when min is greater than max the result is min for values
     * below it and max otherwise.
     */
    public final float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Zero or negative attempts give 0 instead of dividing; otherwise the result is rounded.
     * Example: 2 made of 3 gives 66.67, which becomes 67.
     */
    public final int getShotPercent() {
        int attempts = shotAttempts;
        int made = shotsMade;
        if (attempts <= 0) {
            return 0;
        }
        return Math.round(made * 100f / attempts);
    }

    @NonNull
    public final String formatCounter() {
        return Math.max(shotsMade, 0) + "/" + Math.max(shotAttempts, 0);
    }

    /**
     * Needs exactly four finite points and positive view and source sizes. The shoelace area of
     * the mapped quad, taken in the order 0, 1, 3, 2 used by buildCourtPath, must reach 1.8% of
     * the view area. Example: a 1080x2400 view needs at least 46,656 square pixels.
     */
    public final boolean isValidCourtQuad(@NonNull List<PointF> corners) {
        if (corners.size() != 4 || sourceWidth <= 0 || sourceHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        for (PointF point : corners) {
            if (point == null || Float.isNaN(point.x) || Float.isNaN(point.y)
                    || Float.isInfinite(point.x) || Float.isInfinite(point.y)) {
                return false;
            }
        }
        PointF p0 = corners.get(0);
        PointF p1 = corners.get(1);
        PointF p2 = corners.get(2);
        PointF p3 = corners.get(3);
        float area = 0.5f * Math.abs(
                mapX(p0.x) * mapY(p1.y) + mapX(p1.x) * mapY(p3.y)
                        + mapX(p3.x) * mapY(p2.y) + mapX(p2.x) * mapY(p0.y)
                        - mapY(p0.y) * mapX(p1.x) - mapY(p1.y) * mapX(p3.x)
                        - mapY(p3.y) * mapX(p2.x) - mapY(p2.y) * mapX(p0.x));
        return area >= getWidth() * getHeight() * 0.018f;
    }

    @NonNull
    public final RectF computeCalibrationRect() {
        boolean landscape = getWidth() > getHeight();
        if (!landscape) {
            return calibrationRect;
        }
        float scale = Math.max((float) getWidth() / sourceWidth, (float) getHeight() / sourceHeight);
        float drawnHeight = sourceHeight * scale;
        float viewInset = dp(24f);
        float offsetY = (getHeight() - drawnHeight) * 0.5f;
        // The floor of 1 keeps the division finite when the drawn height is zero.
        float viewMinNorm = (viewInset - offsetY) / Math.max(1f, drawnHeight);
        float top = Math.max(calibrationRect.top + 0.035f, viewMinNorm);
        float height = calibrationRect.height();
        // When the moved zone would pass the bottom, it is shifted back up to keep its height.
        // Example: top 0.85 and height 0.28 give bottom 1 and top 0.72.
        float bottom = Math.min(1f, top + height);
        top = Math.max(0f, bottom - height);
        return new RectF(calibrationRect.left, clamp(top, 0f, 1f), calibrationRect.right, clamp(bottom, 0f, 1f));
    }

    /**
     * Callback that receives a Path to fill.
     */
    public interface PathBuilder {
        void build(@NonNull Path path);
    }

    /**
     * Returns the current source size, which is 0 after resetState until a result is bound.
     */
    public int getSourceWidthForCalibration() {
        return sourceWidth;
    }

    public int getSourceHeightForCalibration() {
        return sourceHeight;
    }
}
