/*
 * Classifies image points into two- or three-point zones using a detected three-point line and,
 * when available, a fitted ground geometry. create runs line detection, then geometry fitting, and
 * builds the model. classify projects through the geometry when it is present and otherwise falls
 * back to the image distance from the line. The arc samples are taken once at construction and
 * handed out as copies.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 球场几何模型：由检出的三分线和可选的地面单应几何组成，把图像坐标归类到两分区或三分区。
 * 有单应几何时先投影到场地坐标再判定，否则按图像中到三分线的距离判定。
 */
public final class BasketballCourtModel {

    /** 三分线弧的采样点数。 */
    public static final int ARC_SAMPLE_COUNT = 80;

    /**
     * Result of one classification: zone is 3 or 2 in the geometry path and whatever
     * line.pointValue returns otherwise; zoneName and normalizedPosition are filled only in the
     * geometry path.
     */
    public static final class Spot {
        public final int zone;
        public final boolean onLine;
        @Nullable
        public final String zoneName;
        /** 俯视归一化坐标；无单应几何时为 null。 */
        @Nullable
        public final PointF normalizedPosition;

        public Spot(int zone, boolean onLine, @Nullable String zoneName, @Nullable PointF normalizedPosition) {
            this.zone = zone;
            this.onLine = onLine;
            this.zoneName = zoneName;
            this.normalizedPosition = normalizedPosition;
        }
    }

    @Nullable
    public final BasketballCourtGeometry geometry;
    public final BasketballThreePointLine line;
    public final double scale;
    /**
     * Filled once in the constructor from line.sampleArc with ARC_SAMPLE_COUNT points, so later
     * reads never resample the line.
     */
    public final float[] arcSamples;

    public BasketballCourtModel(@NonNull BasketballThreePointLine line,
            @Nullable BasketballCourtGeometry geometry, double scale) {
        this.line = line;
        this.geometry = geometry;
        this.scale = scale;
        this.arcSamples = line.sampleArc(ARC_SAMPLE_COUNT);
    }

    /**
     * 从背景检出三分线并拟合地面几何；检出失败返回 {@code null}。几何拟合失败时
     * {@link #geometry} 为 null，分区判定退回按图像距离进行。
     */
    @Nullable
    public static BasketballCourtModel create(@NonNull BasketballThreePointLineDetector.Background background,
            double scale) {
        BasketballThreePointLineDetector.Result result = BasketballThreePointLineDetector.detectCourt(background, scale);
        if (result == null) return null;
        // The same scale goes to detection, fitting and the model, but the fallback line tolerance
        // in classify is derived from line.scale rather than this field.
        BasketballCourtGeometry fitted = BasketballCourtGeometry.fitCourt(result, scale);
        return new BasketballCourtModel(result.line, fitted, scale);
    }

    /** 场地坐标 (X, Y) → 俯视归一化坐标，各分量截断到 0..1。 */
    @NonNull
    public static PointF normalizedPoint(double x, double y) {
        // x = 7.5 maps to the middle, 0.5, and y = 0 maps to 0; for example (7.5, 5) gives about
        // (0.5, 0.517), and results outside 0..1 are clamped to the edge.
        double norm_x = (x - 7.5) * 0.06333333333333334 + 0.5;
        double norm_y = y * 0.10344827586206896;
        return new PointF((float) Math.max(0.0, Math.min(1.0, norm_x)),
                (float) Math.max(0.0, Math.min(1.0, norm_y)));
    }

    /** 几何拟合判定的机位侧；无几何时返回 null。 */
    @Nullable
    public String getCameraSide() {
        return geometry == null ? null : geometry.cameraSide;
    }

    /** 地面单应矩阵的副本；无几何时返回 null。 */
    @Nullable
    public double[] getHomography() {
        // Cloned so callers cannot change the geometry's matrix in place.
        return geometry == null ? null : geometry.H.clone();
    }

    /** 三分线弧采样点的副本。 */
    @NonNull
    public float[] getArcSamples() {
        return arcSamples.clone();
    }

    /**
     * 把图像像素归类——单应可用时投影到场地坐标判定，否则按到三分线的图像距离兜底。
     */
    @NonNull
    public Spot classify(double px, double py) {
        Spot spot;
        if (geometry != null) {
            double[] court = geometry.projectPoint(px, py);
            // A positive signed distance counts as three points and zero or negative as two;
            // anything within 0.3 of the arc on either side is flagged onLine.
            double signed = BasketballCourtGeometry.signedArcDistance(court[0], court[1]);
            spot = new Spot(
                    signed > 0 ? 3 : 2,
                    Math.abs(signed) < 0.3,
                    BasketballCourtGeometry.zoneLabel(court[0], court[1]),
                    normalizedPoint(court[0], court[1]));
        } else {
            int zone = line.pointValue(px, py);
            // The fallback tolerance scales with line.scale: a scale of 720 allows 4 and a scale
            // of 1440 allows 8, measured by line.distanceTo.
            spot = new Spot(zone, line.distanceTo(px, py) <= line.scale * 4.0 / 720.0, null, null);
        }
        return spot;
    }

    /** 返回点所在分区的分值。 */
    public int classifyZone(float px, float py) {
        return classify(px, py).zone;
    }

}
