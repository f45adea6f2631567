/*
 * Holds a curve as the conic a·x² + b·x·y + c·y² + d·x + e·y + f = 0 together with an x range, a
 * scale and a reference point. evaluate gives the signed conic value, which isOnOppositeSide
 * compares with the reference point's sign and distanceTo divides by the gradient length;
 * pointValue combines both into 3 or 2. sampleArc and solveUpperY solve the conic for y at a given
 * x.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BasketballThreePointLine {

    public static final double minMargin = 4.0;

    /**
     * Coefficients a to f in that order, copied by the constructor.
     */
    public final double[] conic;
    public final double xStart;
    public final double xEnd;
    public final double depth;
    public final double scale;
    public final double refX;
    public final double refY;

    public BasketballThreePointLine(@NonNull double[] conic,
                                    double xStart,
                                    double xEnd,
                                    double depth,
                                    double scale,
                                    double refX,
                                    double refY) {
        this.conic = conic.clone();
        this.xStart = xStart;
        this.xEnd = xEnd;
        this.depth = depth;
        this.scale = scale;
        this.refX = refX;
        this.refY = refY;
    }

    /**
     * Solves for the point where both partial derivatives vanish, returning null unless b² − 4ac
     * is clearly negative. Example: x² + y² − 2x − 4y + f has a=1, b=0, c=1, d=−2, e=−4,
     * discriminant −4 and center (4/4, 8/4) = (1, 2).
     */
    @Nullable
    public static double[] findConicCenter(@NonNull double[] conic) {
        double a = conic[0];
        double b = conic[1];
        double c = conic[2];
        double d = conic[3];
        double e = conic[4];
        double discriminant = b * b - 4 * a * c;
        if (discriminant >= 0 || Math.abs(discriminant) <= 1e-15) {
            return null;
        }
        double centerX = (b * e - 2 * c * d) / -discriminant;
        double centerY = (b * d - 2 * a * e) / -discriminant;
        return new double[]{centerX, centerY};
    }

    /**
     * A zero value counts as the non-negative side, for both the point and the reference.
     */
    public boolean isOnOppositeSide(double x, double y) {
        double lineSide = evaluate(x, y);
        return (lineSide < 0) != (evaluate(refX, refY) < 0);
    }

    @NonNull
    public float[] sampleArc(int segments) {
        double a = conic[0];
        double b = conic[1];
        double c = conic[2];
        double d = conic[3];
        double e = conic[4];
        double f = conic[5];
        float[] points = new float[2 * (segments + 1)];
        int count = 0;
        // At each of segments + 1 evenly spaced x values from xStart to xEnd, solves c·y² + (b·x +
        // e)·y + (a·x² + d·x + f) = 0 and keeps the larger root in [0, 1]; samples with no such
        // root, no real root or c near zero are dropped.
        for (int i = 0; i <= segments; i++) {
            double x = xStart + (xEnd - xStart) * i / segments;
            double quadA = c;
            double quadB = b * x + e;
            double quadC = a * x * x + d * x + f;
            double discriminant = quadB * quadB - 4 * quadA * quadC;
            if (discriminant < 0 || Math.abs(quadA) <= 1e-12) {
                continue;
            }
            double root1 = (-quadB + Math.sqrt(discriminant)) / (2 * quadA);
            double root2 = (-quadB - Math.sqrt(discriminant)) / (2 * quadA);
            double y = Double.NaN;
            if (root1 >= 0 && root1 <= 1) {
                y = root1;
            }
            if (root2 >= 0 && root2 <= 1 && (Double.isNaN(y) || root2 > y)) {
                y = root2;
            }
            if (!Double.isNaN(y)) {
                points[count++] = (float) x;
                points[count++] = (float) y;
            }
        }
        // Flat x, y pairs, shortened by dropped samples and possibly empty.
        float[] trimmed = new float[count];
        System.arraycopy(points, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * Same quadratic as sampleArc but without the [0, 1] filter; NaN when it has no real root or c
     * is near zero.
     */
    public double solveUpperY(double x) {
        double a = conic[0];
        double b = conic[1];
        double c = conic[2];
        double d = conic[3];
        double e = conic[4];
        double f = conic[5];
        double quadA = c;
        double quadB = b * x + e;
        double quadC = a * x * x + d * x + f;
        double discriminant = quadB * quadB - 4 * quadA * quadC;
        if (discriminant < 0 || Math.abs(quadA) <= 1e-12) {
            return Double.NaN;
        }
        double root1 = (-quadB + Math.sqrt(discriminant)) / (2 * quadA);
        double root2 = (-quadB - Math.sqrt(discriminant)) / (2 * quadA);
        return Math.max(root1, root2);
    }

    public double distanceTo(double x, double y) {
        double a = conic[0];
        double b = conic[1];
        double c = conic[2];
        double d = conic[3];
        double e = conic[4];
        // First-order distance |F| / |∇F|, times scale; the 1e-12 keeps the division finite where
        // the gradient vanishes. For the unit circle x² + y² − 1 and point (2, 0) with scale 1, F
        // = 3 and the gradient is (4, 0), giving 0.75 where the true distance is 1.
        double fieldX = 2 * a * x + b * y + d;
        double fieldY = b * x + 2 * c * y + e;
        double magnitude = evaluate(x, y);
        return Math.abs(magnitude) / (Math.sqrt(fieldX * fieldX + fieldY * fieldY) + 1e-12) * scale;
    }

    public int pointValue(double x, double y) {
        boolean pastLine = isOnOppositeSide(x, y);
        // distanceTo also multiplies by scale, so for a positive scale this tests the unscaled
        // distance against 4/720; a point scores 3 only when it is both past the curve and beyond
        // that margin.
        double pixelsPerMeter = scale * minMargin / 720.0;
        boolean farEnough = distanceTo(x, y) > pixelsPerMeter;
        return (pastLine && farEnough) ? 3 : 2;
    }

    public double evaluate(double x, double y) {
        return conic[0] * x * x + conic[1] * x * y + conic[2] * y * y + conic[3] * x + conic[4] * y + conic[5];
    }
}
