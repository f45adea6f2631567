/*
 * Shows a bitmap through a matrix and lets the user pan and pinch it behind a fixed crop
 * rectangle. It reports which part of the bitmap lies under that rectangle in normalized 0..1
 * coordinates. Placement starts from a normalized focus point and a zoom factor, and isFitted
 * records whether that placement has run. Until it has, size and crop changes rerun applyZoomAt;
 * afterwards they only re-clamp. Each change to drawMatrix (pinch, drag, resize, crop change) is
 * followed by clampTranslation and then applyMatrix, and the getters invert the matrix to map the
 * crop back into bitmap space.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class FineClipFrameImageView extends AppCompatImageView {
    public Bitmap sourceBitmap;
    /**
     * The single bitmap-to-view transform. It only ever receives uniform scales and translations,
     * so its X scale value is the zoom.
     */
    public final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer reused by getCurrentScale to avoid allocating on each pinch step.
     */
    public final float[] matrixValues = new float[9];
    /**
     * Crop area in view pixels. While it is empty, touch is ignored and the getters return their
     * defaults.
     */
    public final RectF cropRect = new RectF();
    public final ScaleGestureDetector scaleDetector;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public float lastTouchX;
    public float lastTouchY;
    public boolean isDragging;
    public boolean isFitted;
    /**
     * Normalized bitmap point to center in the crop, and the zoom used whenever placement is
     * (re)applied.
     */
    public float focusX = 0.5f;
    public float focusY = 0.5f;
    public float targetZoom = 2.2f;

    public FineClipFrameImageView(Context context) {
        this(context, null);
    }

    public FineClipFrameImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FineClipFrameImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
        // Clamps the absolute scale to the min..max range, then applies only the ratio around the
        // pinch focus. Example: crop 300 px wide, bitmap 1000 px wide gives range 0.66..3.0. At
        // scale 0.8 with factor 5 the target of 4.0 clamps to 3.0, so the ratio applied is 3.75.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (sourceBitmap == null || cropRect.isEmpty()) {
                    return false;
                }
                float currentScale = getCurrentScale();
                float targetScale = currentScale * detector.getScaleFactor();
                targetScale = Math.max(getMinScale(), Math.min(getMaxScale(), targetScale));
                float relativeScale = targetScale / currentScale;
                drawMatrix.postScale(relativeScale, relativeScale, detector.getFocusX(), detector.getFocusY());
                clampTranslation();
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Fitting is posted because applyZoomAt does nothing until the view has a size. Without a
     * reset, an already fitted view keeps its current matrix for the new bitmap.
     */
    public void setSourceBitmap(@Nullable Bitmap bitmap, boolean resetTransform) {
        sourceBitmap = bitmap;
        setImageBitmap(bitmap);
        if (bitmap == null) {
            isFitted = false;
            return;
        }
        if (resetTransform || !isFitted) {
            post(this::fitCropToView);
        } else {
            applyMatrix();
        }
    }

    /**
     * Copies the rect, so later changes to the caller's object have no effect. Null makes the crop
     * empty.
     */
    public void setCropRect(@Nullable RectF rect) {
        if (rect == null) {
            cropRect.setEmpty();
        } else {
            cropRect.set(rect);
        }
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return;
        }
        if (!isFitted) {
            applyZoomAt(focusX, focusY, targetZoom);
            return;
        }
        clampTranslation();
        applyMatrix();
    }

    /**
     * The values are stored even with no bitmap or crop, so a later fit or resize places the image
     * with them.
     */
    public void setFocusAndZoom(float focusXNorm, float focusYNorm, float zoomFactor) {
        focusX = clampUnit(focusXNorm);
        focusY = clampUnit(focusYNorm);
        targetZoom = FineClipZoomConfig.normalizeTargetZoom(zoomFactor);
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return;
        }
        applyZoomAt(focusX, focusY, targetZoom);
    }

    public float getSelectedCenterXNorm() {
        return computeSelectedCenterNorm(true);
    }

    public float getSelectedCenterYNorm() {
        return computeSelectedCenterNorm(false);
    }

    /**
     * Maps the crop corners back through the inverse matrix and divides by the bitmap size.
     * Example: crop (100,100)-(400,400), scale 0.5, offset (-100,-50), bitmap 2000x1500 gives
     * (0.2,0.2)-(0.5,0.6). With no bitmap, no crop or a non-invertible matrix, the result is the
     * full 0..1 rect.
     */
    public RectF getSelectedContentRectNorm() {
        RectF contentRect = new RectF(0f, 0f, 1f, 1f);
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return contentRect;
        }
        Matrix inverseMatrix = new Matrix();
        if (!drawMatrix.invert(inverseMatrix)) {
            return contentRect;
        }

        float[] points = new float[] {
                cropRect.left, cropRect.top,
                cropRect.right, cropRect.bottom
        };
        inverseMatrix.mapPoints(points);

        float left = clampUnit(points[0] / sourceBitmap.getWidth());
        float top = clampUnit(points[1] / sourceBitmap.getHeight());
        float right = clampUnit(points[2] / sourceBitmap.getWidth());
        float bottom = clampUnit(points[3] / sourceBitmap.getHeight());
        contentRect.set(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        return contentRect;
    }

    /**
     * Uses the smaller of the reciprocal normalized width and height. For a 0.3 x 0.4 selection
     * that is min(3.33, 2.5) = 2.5 before normalizeSelectedZoom; a zero side counts as 1.
     */
    public float getSelectedZoomFactor() {
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        RectF contentRect = getSelectedContentRectNorm();
        float widthZoom = contentRect.width() > 0f ? 1f / contentRect.width() : 1f;
        float heightZoom = contentRect.height() > 0f ? 1f / contentRect.height() : 1f;
        return FineClipZoomConfig.normalizeSelectedZoom(Math.min(widthZoom, heightZoom));
    }

    /**
     * A resize before first placement lays out from the stored focus and zoom; afterwards it only
     * pulls the image back over the crop.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sourceBitmap == null || cropRect.isEmpty() || w <= 0 || h <= 0) {
            return;
        }
        if (!isFitted) {
            applyZoomAt(focusX, focusY, targetZoom);
            return;
        }
        clampTranslation();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no bitmap or crop lets touches pass to the parent.
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return false;
        }
        // The scale detector sees every event first, so isInProgress is current for the cases
        // below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastTouchX = event.getX(0);
                lastTouchY = event.getY(0);
                isDragging = true;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops panning so a pinch does not also drag the image.
                isDragging = false;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int liftedIndex = event.getActionIndex();
                // If the lifted finger was the one dragging, the other finger takes over and its
                // position becomes the reference, so the image does not jump.
                if (event.getPointerId(liftedIndex) == activePointerId) {
                    int newIndex = liftedIndex == 0 ? 1 : 0;
                    if (newIndex < event.getPointerCount()) {
                        activePointerId = event.getPointerId(newIndex);
                        lastTouchX = event.getX(newIndex);
                        lastTouchY = event.getY(newIndex);
                        isDragging = !scaleDetector.isInProgress();
                    } else {
                        activePointerId = MotionEvent.INVALID_POINTER_ID;
                        isDragging = false;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && isDragging) {
                    // Falls back to the first pointer when the tracked id is missing from this
                    // event.
                    int pointerIndex = activePointerId == MotionEvent.INVALID_POINTER_ID
                            ? 0
                            : event.findPointerIndex(activePointerId);
                    if (pointerIndex < 0 || pointerIndex >= event.getPointerCount()) {
                        activePointerId = event.getPointerId(0);
                        pointerIndex = 0;
                    }
                    float currentX = event.getX(pointerIndex);
                    float currentY = event.getY(pointerIndex);
                    float dx = currentX - lastTouchX;
                    float dy = currentY - lastTouchY;
                    drawMatrix.postTranslate(dx, dy);
                    clampTranslation();
                    applyMatrix();
                    lastTouchX = currentX;
                    lastTouchY = currentY;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                isDragging = false;
                return true;
            default:
                return true;
        }
    }

    public final void fitCropToView() {
        applyZoomAt(focusX, focusY, targetZoom);
    }

    /**
     * Scales so the bitmap width equals the crop width times the zoom, then puts the focus point
     * at the crop center. Example, if the zoom stays 2.2 after normalization: crop 300 wide
     * centered at (200,300), bitmap 1000x800, focus (0.5,0.5) gives scale 0.66 and offset (-130,
     * 36), before clamping.
     */
    public final void applyZoomAt(float focusXNorm, float focusYNorm, float zoomFactor) {
        if (sourceBitmap == null || cropRect.isEmpty() || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        zoomFactor = FineClipZoomConfig.normalizeTargetZoom(zoomFactor);
        float scale = (cropRect.width() * zoomFactor) / sourceBitmap.getWidth();
        float targetX = sourceBitmap.getWidth() * clampUnit(focusXNorm);
        float targetY = sourceBitmap.getHeight() * clampUnit(focusYNorm);
        float offsetX = cropRect.centerX() - targetX * scale;
        float offsetY = cropRect.centerY() - targetY * scale;
        drawMatrix.reset();
        drawMatrix.postScale(scale, scale);
        drawMatrix.postTranslate(offsetX, offsetY);
        clampTranslation();
        isFitted = true;
        applyMatrix();
    }

    /**
     * invalidate forces a redraw, since the same matrix object is passed each time.
     */
    public final void applyMatrix() {
        setImageMatrix(drawMatrix);
        invalidate();
    }

    private float getCurrentScale() {
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private float getMinScale() {
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        // The smallest pinch scale shows the bitmap at 2.2 times the crop width.
        return (cropRect.width() * 2.2f) / sourceBitmap.getWidth();
    }

    private float getMaxScale() {
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        // The largest pinch scale shows the bitmap at 10 times the crop width.
        return (cropRect.width() * 10.0f) / sourceBitmap.getWidth();
    }

    private RectF getDisplayRect() {
        RectF rect = new RectF(0f, 0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    // Shifts the image so it always covers the crop rect.
    public final void clampTranslation() {
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF displayRect = getDisplayRect();
        if (displayRect.isEmpty()) {
            return;
        }

        // If the image is narrower or shorter than the crop, both edges cannot be covered; the
        // left and top checks come first, so those edges win.
        float dx = 0f;
        if (displayRect.left > cropRect.left) {
            dx = cropRect.left - displayRect.left;
        } else if (displayRect.right < cropRect.right) {
            dx = cropRect.right - displayRect.right;
        }

        float dy = 0f;
        if (displayRect.top > cropRect.top) {
            dy = cropRect.top - displayRect.top;
        } else if (displayRect.bottom < cropRect.bottom) {
            dy = cropRect.bottom - displayRect.bottom;
        }

        drawMatrix.postTranslate(dx, dy);
    }

    /**
     * Maps the crop center back into bitmap space, giving 0.5 when no bitmap, no crop or a
     * non-invertible matrix prevents it.
     */
    public final float computeSelectedCenterNorm(boolean horizontal) {
        if (sourceBitmap == null || cropRect.isEmpty()) {
            return 0.5f;
        }
        Matrix inverseMatrix = new Matrix();
        if (!drawMatrix.invert(inverseMatrix)) {
            return 0.5f;
        }
        float[] point = new float[] {cropRect.centerX(), cropRect.centerY()};
        inverseMatrix.mapPoints(point);
        if (horizontal) {
            return clampUnit(point[0] / sourceBitmap.getWidth());
        }
        return clampUnit(point[1] / sourceBitmap.getHeight());
    }

    public final float clampUnit(float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }
}
