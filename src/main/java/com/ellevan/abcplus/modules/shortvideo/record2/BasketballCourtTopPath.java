/*
 * Renders a vector outline once into a white bitmap at three times its size, then draws that
 * bitmap onto a canvas through a perspective matrix, tinted with the caller's paint color.
 * getOrCreatePath parses the path data and keeps it. getOrCreateBitmap fills that path into the
 * bitmap. drawTintedBitmap draws the bitmap with the filter from getTintFilter. mapQuadToMatrix
 * builds the matrix that sends a fixed source rectangle, in bitmap pixels, onto four
 * caller-supplied points. The path, bitmap, filter and last color are public static fields shared
 * by every caller.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.PathParser;

final class BasketballCourtTopPath {

    /**
     * Size of the path in its own units. The bitmap is this size times BITMAP_SCALE, 504 by 360
     * pixels, matching BITMAP_WIDTH and BITMAP_HEIGHT.
     */
    public static final float PATH_WIDTH = 168f;
    public static final float PATH_HEIGHT = 120f;
    public static final float BITMAP_SCALE = 3f;
    public static final int POINT_COUNT = 4;
    public static final float BITMAP_WIDTH = 504.0F;
    public static final float BITMAP_HEIGHT = 360.0F;
    public static final float HEIGHT_RATIO = 0.7875F;
    /**
     * QUAD_WIDTH is 504 × 0.326 = 164.304, and QUAD_LEFT plus QUAD_RIGHT equals 504, so the source
     * quad is a band of that width centred horizontally in the bitmap.
     */
    public static final float QUAD_WIDTH_RATIO = 0.326F;
    public static final float QUAD_WIDTH = 164.304F;
    public static final float QUAD_LEFT = 169.84799F;
    public static final float QUAD_RIGHT = 334.152F;
    public static final float QUAD_TOP = 0.0F;
    public static final float QUAD_BOTTOM = 204.6456F;

    public static final String PATH_DATA =
            "M160.5,1.5V19C160.5,60.7 126.19,94.5 84.5,94.5C42.81,94.5 8.5,60.7 8.5,19V1.5H0V0.5H168V1.5H160.5ZM9.5,1.5V19C9.5,60.14 43.35,93.5 84.5,93.5C125.65,93.5 159.5,60.14 159.5,19V1.5H112.5V19.5H114V20.5H112.5V29.5H114V30.5H112.5V34.5H114V35.5H112.5V43.5H114V44.5H112.5V52.5H114V53.5H112.5V66.5H104.49C104.24,77.58 95.39,86.5 84.5,86.5C73.61,86.5 64.76,77.58 64.51,66.5H56.5V53.5H55V52.5H56.5V44.5H55V43.5H56.5V35.5H55V34.5H56.5V30.5H55V29.5H56.5V20.5H55V19.5H56.5V1.5H9.5ZM57.5,1.5V65.5H64.5C64.5,65.32 64.5,65.15 64.51,64.98L65.51,65C65.5,65.17 65.5,65.33 65.5,65.5H103.5C103.5,65.33 103.5,65.17 103.49,65L104.49,64.98C104.5,65.15 104.5,65.32 104.5,65.5H111.5V1.5H57.5ZM84.5,85.5C74.18,85.5 65.76,77.05 65.51,66.5H103.49C103.24,77.05 94.82,85.5 84.5,85.5Z";

    /**
     * Parsed once and reused; getOrCreateBitmap changes its fill type in place.
     */
    @Nullable
    public static Path cachedPath;
    @Nullable
    public static Bitmap cachedBitmap;
    @Nullable
    public static PorterDuffColorFilter cachedColorFilter;
    /**
     * Starts at 0, so it is the null check on cachedColorFilter that forces the first filter to be
     * built.
     */
    public static int lastColor;

    /**
     * Source corners in bitmap pixels, ordered top-left, top-right, bottom-left, bottom-right.
     * mapQuadToMatrix pairs them with the caller's points in that same order.
     */
    public static final float[] SRC_QUAD = {
            QUAD_LEFT, QUAD_TOP,
            QUAD_RIGHT, QUAD_TOP,
            QUAD_LEFT, QUAD_BOTTOM,
            QUAD_RIGHT, QUAD_BOTTOM
    };
    public static final float[] DST_QUAD = {
            0f, 0f,
            PATH_WIDTH * BITMAP_SCALE, 0f,
            0f, PATH_HEIGHT * BITMAP_SCALE,
            PATH_WIDTH * BITMAP_SCALE, PATH_HEIGHT * BITMAP_SCALE
    };

    public BasketballCourtTopPath() {
    }

    @Nullable
    public static Bitmap getOrCreateBitmap() {
        // A recycled bitmap is replaced by a fresh one rather than returned.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        }
        Path path = getOrCreatePath();
        if (path == null) {
            return null;
        }
        // With even-odd filling, regions enclosed by an even number of contours stay empty, so
        // nested subpaths render as outlines instead of one solid shape.
        path.setFillType(Path.FillType.EVEN_ODD);
        // Rounds 168 × 3 and 120 × 3 to a 504 × 360 pixel bitmap. Scaling the canvas by the same
        // factor lets the path be drawn in its own units.
        int width = Math.round(PATH_WIDTH * BITMAP_SCALE);
        int height = Math.round(PATH_HEIGHT * BITMAP_SCALE);
        cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cachedBitmap);
        canvas.scale(BITMAP_SCALE, BITMAP_SCALE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Opaque white is drawn so that the tint filter only needs the alpha to recolour it.
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(path, paint);
        return cachedBitmap;
    }

    @Nullable
    public static Path getOrCreatePath() {
        if (cachedPath == null) {
            // A null result is not cached, so parsing is retried on the next call, and until then
            // nothing is drawn.
            cachedPath = PathParser.createPathFromPathData(PATH_DATA);
        }
        return cachedPath;
    }

    public static void drawTintedBitmap(@NonNull Canvas canvas, @NonNull Matrix matrix, @NonNull Paint paint) {
        Bitmap bitmap = getOrCreateBitmap();
        if (bitmap == null) {
            return;
        }
        // The filter and path effect are saved and put back after drawing, but filterBitmap and
        // dither stay enabled on the caller's paint.
        ColorFilter previousFilter = paint.getColorFilter();
        PathEffect previousEffect = paint.getPathEffect();
        paint.setPathEffect(null);
        // SRC_IN keeps the bitmap's alpha and replaces its color with the paint's current color,
        // so the white outline comes out in that color.
        paint.setColorFilter(getTintFilter(paint.getColor()));
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setColorFilter(previousFilter);
        paint.setPathEffect(previousEffect);
    }

    @NonNull
    public static PorterDuffColorFilter getTintFilter(int color) {
        // Only one filter is kept, so switching between two colors builds a new filter on every
        // switch.
        if (cachedColorFilter == null || lastColor != color) {
            lastColor = color;
            cachedColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return cachedColorFilter;
    }

    public static boolean mapQuadToMatrix(@NonNull Matrix matrix, @NonNull PointF[] points) {
        // Any null point returns before the matrix is touched; fewer than four points throws when
        // the quad is read.
        for (PointF point : points) {
            if (point == null) {
                return false;
            }
        }
        float[] quad = {
                points[0].x, points[0].y,
                points[1].x, points[1].y,
                points[2].x, points[2].y,
                points[3].x, points[3].y
        };
        matrix.reset();
        // The matrix is reset first, so any earlier transform on it is discarded. The result is
        // setPolyToPoly's own success flag.
        return matrix.setPolyToPoly(SRC_QUAD, 0, quad, 0, POINT_COUNT);
    }
}
