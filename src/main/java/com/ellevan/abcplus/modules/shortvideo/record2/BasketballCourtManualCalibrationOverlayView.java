/*
 * Full-screen overlay that lets the user place four court corners over a camera preview and
 * returns them as normalized source-frame coordinates. show() seeds the corners either from four
 * supplied source points or from one of five screen-space presets. Both routes build a Matrix that
 * maps BasketballCourtTopPath.DST_QUAD onto a screen quad, then push SRC_QUAD through it to get
 * the draggable handles in courtPoints. onDraw paints the hints, buttons, court and handles, and
 * also fills the button rectangles that onTouchEvent hit-tests, so buttons only respond after a
 * draw. confirm() maps DST_QUAD through the homography of the handles, converts the result back to
 * source coordinates and hands it to the Listener; cancel() and hide() report cancellation
 * instead.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Session state lives in the public fields below; calibrating gates both drawing and touch
 * handling, and show() resets the drag and preset fields.
 */
public final class BasketballCourtManualCalibrationOverlayView extends View {

    /**
     * Receives the outcome of a session: confirm() or cancel() fires one of these callbacks, and
     * nothing is sent while no listener is set.
     */
    public interface Listener {
        /**
         * Four points in DST_QUAD order, each x and y clamped to [0, 1] of the source frame, with
         * x flipped back when mirrored is set.
         */
        void onCalibrationSaved(@NonNull List<PointF> cornersInSourceOrder);

        void onCalibrationCanceled();
    }

    /**
     * Preset camera positions; values 0 to 4 match the order cyclePreset steps through, and show()
     * starts at VERTICAL.
     */
    public static final int POSITION_BOTTOM_LEFT = 0;
    public static final int POSITION_LEFT_45 = 1;
    public static final int POSITION_VERTICAL = 2;
    public static final int POSITION_RIGHT_45 = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Handle colors, chosen by corner index 0 to 3 in colorForIndex, not by the active preset.
     */
    public static final int COLOR_BOTTOM_LEFT = 0xFFFF2D2D;
    public static final int COLOR_LEFT_45 = 0xFF28E63B;
    public static final int COLOR_VERTICAL = 0xFFFFFF1D;
    public static final int COLOR_RIGHT_45 = 0xFF168BFF;

    /**
     * Also the point count passed to Matrix.setPolyToPoly, which accepts at most four point pairs.
     */
    public static final int CORNER_COUNT = 4;

    public final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint quadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint switchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint confirmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint cancelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path scratchPath = new Path();
    public final Path markerPath = new Path();
    /**
     * Refilled by hasHomography from courtPoints on each draw and on confirm; its contents only
     * count after a call that returned true.
     */
    public final Matrix homography = new Matrix();

    /**
     * Handles in view pixels, each the image of one SRC_QUAD corner; null until the first seeding.
     */
    public final PointF[] courtPoints = new PointF[CORNER_COUNT];
    /**
     * Snapshot taken right after each seeding and clamping, copied back by resetPoints.
     */
    public final PointF[] savedPoints = new PointF[CORNER_COUNT];

    /**
     * Recomputed during onDraw from the view width; before the first draw they are empty, and
     * RectF.contains is false for an empty rect.
     */
    public final RectF confirmRect = new RectF();
    public final RectF resetRect = new RectF();
    public final RectF cancelRect = new RectF();
    public final RectF switchRect = new RectF();

    public Listener listener;
    /**
     * Kept at least 1 by show() so the scale divisions in sourceToView and viewToSource never
     * divide by zero.
     */
    public int sourceWidth;
    public int sourceHeight;
    public boolean mirrored;
    public boolean calibrating;
    /**
     * -1 means no handle is being dragged; otherwise an index into courtPoints whose entry was
     * non-null when it was picked.
     */
    public int activeIndex = -1;
    public int presetIndex = POSITION_VERTICAL;
    /**
     * Next slot cyclePreset will use; show() resets it to 0, so the first switch tap selects
     * BOTTOM_LEFT even though VERTICAL is showing.
     */
    public int presetCursor;
    /**
     * Handle and finger positions captured at ACTION_DOWN; a move sets the handle to start plus
     * finger delta, keeping the grab offset between finger and handle.
     */
    public float dragStartX;
    public float dragStartY;
    public float pressX;
    public float pressY;
    public long pressTime;

    public BasketballCourtManualCalibrationOverlayView(Context context) {
        super(context);
        init();
    }

    public BasketballCourtManualCalibrationOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasketballCourtManualCalibrationOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return calibrating;
    }

    /**
     * Ends the session without calling the listener, unlike cancel(), and lets the parent
     * intercept touches again.
     */
    public void dismiss() {
        calibrating = false;
        activeIndex = -1;
        setVisibility(GONE);
        requestDisallow(false);
    }

    /**
     * Mapped points are read as normalized source coordinates, since sourceToView multiplies them
     * by the scaled frame size; a null or non-four-point list falls back to the VERTICAL preset.
     */
    public void show(@Nullable List<PointF> mappedPointsInSourceOrder,
                     int sourceWidth,
                     int sourceHeight,
                     boolean mirrored) {
        this.sourceWidth = Math.max(1, sourceWidth);
        this.sourceHeight = Math.max(1, sourceHeight);
        this.mirrored = mirrored;
        calibrating = true;
        activeIndex = -1;
        presetIndex = POSITION_VERTICAL;
        presetCursor = 0;
        setVisibility(VISIBLE);
        setEnabled(true);
        setClickable(true);
        // Put above sibling views and focused so touches over the preview reach this overlay.
        bringToFront();
        requestFocus();
        // Asks the parent not to intercept, so drags are not taken over by a scrolling container.
        requestDisallow(true);
        if (getWidth() <= 0 || getHeight() <= 0) {
            // Not laid out yet: apply the points once the view has a size
            post(() -> applyPoints(mappedPointsInSourceOrder));
        } else {
            applyPointsOrPreset(mappedPointsInSourceOrder);
            invalidate();
        }
    }

    /**
     * While a session runs this goes through cancel() and notifies the listener; otherwise the
     * view is only hidden.
     */
    public void hide() {
        if (calibrating) {
            cancel();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ViewGroup clears a disallow-intercept request when a new gesture starts, so it is
        // renewed on every event while calibrating.
        if (calibrating) {
            requestDisallow(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!calibrating || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Dim layer first, then text and buttons; drawButtons and drawSwitchButton also set the
        // hit rects that onTouchEvent reads.
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), overlayPaint);
        drawHints(canvas);
        drawButtons(canvas);
        drawSwitchButton(canvas);

        // Seeds the preset here if show() left corners unset, without another invalidate since a
        // draw is already running; the second check skips the court and handles if a corner is
        // still null.
        if (!allPointsSet()) {
            applyPointsOrPreset(null);
        }
        if (!allPointsSet()) {
            return;
        }

        // Court drawn before the handles so the handles stay on top of the lines.
        drawCourtShadowAndLine(canvas);

        for (int index = 0; index < CORNER_COUNT; index++) {
            drawHandle(canvas, index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!calibrating) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // Buttons win over handles and are checked cancel, confirm, switch, reset; a press on
            // a button consumes the gesture at once.
            case MotionEvent.ACTION_DOWN:
                requestDisallow(true);
                pressTime = SystemClock.elapsedRealtime();
                pressX = x;
                pressY = y;
                if (cancelRect.contains(x, y)) {
                    cancel();
                    return true;
                }
                if (confirmRect.contains(x, y)) {
                    confirm();
                    return true;
                }
                if (switchRect.contains(x, y)) {
                    cyclePreset();
                    return true;
                }
                if (resetRect.contains(x, y)) {
                    resetPoints();
                    return true;
                }
                // Closest handle within 58dp, or -1, which turns the rest of the gesture into a
                // no-op.
                activeIndex = findNearestPoint(x, y);
                if (activeIndex >= 0 && courtPoints[activeIndex] != null) {
                    dragStartX = courtPoints[activeIndex].x;
                    dragStartY = courtPoints[activeIndex].y;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                requestDisallow(true);
                if (activeIndex >= 0) {
                    float oldX = courtPoints[activeIndex].x;
                    float oldY = courtPoints[activeIndex].y;
                    // Example: handle at (300, 900), press at (310, 905), finger now at (350, 860)
                    // gives (340, 855) before clamping, so the handle trails the finger by the
                    // same 10 and 5 pixels it had at the press.
                    courtPoints[activeIndex].x = clamp(dragStartX + x - pressX, minXBound(), maxXBound());
                    courtPoints[activeIndex].y = clamp(dragStartY + y - pressY, minYBound(), maxYBound());
                    // Reject moves that would make the quad non-convex
                    if (!isConvex()) {
                        courtPoints[activeIndex].x = oldX;
                        courtPoints[activeIndex].y = oldY;
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap shorter than 160 ms that started away from buttons and handles but lifted
                // inside the cancel rect also cancels; a press that began inside it was already
                // handled at ACTION_DOWN. ACTION_CANCEL runs the same check.
                if (activeIndex < 0
                        && SystemClock.elapsedRealtime() - pressTime < 160L
                        && cancelRect.contains(x, y)) {
                    cancel();
                }
                // Ends any drag and hands touch interception back to the parent.
                activeIndex = -1;
                requestDisallow(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Shared by all three constructors; setWillNotDraw(false) makes sure onDraw runs for this
     * background-less view.
     */
    public final void init() {
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);

        // parseColor reads #AARRGGBB, so the leading byte is alpha and this fill dims rather than
        // hides the preview.
        overlayPaint.setColor(Color.parseColor("#5F241B2F"));
        overlayPaint.setStyle(Paint.Style.FILL);

        // Wider than the quad stroke so, after the 1.8dp downward shift in drawCourtShadowAndLine,
        // it shows as a soft outline under the line.
        shadowPaint.setColor(Color.parseColor("#3A000000"));
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(dp(5.4f));
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);

        quadPaint.setColor(0xFFFF7A1A);
        quadPaint.setStyle(Paint.Style.STROKE);
        quadPaint.setStrokeWidth(dp(3.2f));
        quadPaint.setStrokeCap(Paint.Cap.ROUND);
        quadPaint.setStrokeJoin(Paint.Join.ROUND);

        pointFillPaint.setStyle(Paint.Style.FILL);
        pointRingPaint.setStyle(Paint.Style.STROKE);
        pointRingPaint.setStrokeWidth(dp(3.4f));
        pointCenterPaint.setColor(Color.WHITE);
        pointCenterPaint.setStyle(Paint.Style.FILL);

        markerPaint.setColor(Color.WHITE);
        markerPaint.setStyle(Paint.Style.FILL);
        // The shadow layer lifts the white handle arrows off light backgrounds.
        markerPaint.setShadowLayer(dp(2.5f), 0f, dp(1.4f), Color.parseColor("#A0000000"));

        switchPaint.setColor(Color.parseColor("#A8303030"));
        switchPaint.setStyle(Paint.Style.FILL);

        gridPaint.setColor(Color.parseColor("#30FFFFFF"));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(1f));

        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextSize(dp(16f));
        textPaint.setShadowLayer(dp(2f), 0f, dp(1f), Color.parseColor("#AA000000"));

        confirmPaint.setColor(Color.parseColor("#FFFF7A1A"));
        confirmPaint.setStyle(Paint.Style.FILL);

        cancelPaint.setColor(Color.parseColor("#D9FF7A1A"));
        cancelPaint.setStyle(Paint.Style.STROKE);
        cancelPaint.setStrokeWidth(dp(1.8f));

        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(4.2f));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Deferred entry from show(); the calibrating check drops the seeding if the session ended
     * before the posted runnable ran.
     */
    public final void applyPoints(List<PointF> mappedPointsInSourceOrder) {
        if (!calibrating) {
            return;
        }
        applyPointsOrPreset(mappedPointsInSourceOrder);
        invalidate();
    }

    /**
     * Only a list of exactly four points is used; anything else applies the current presetIndex
     * without requesting a redraw.
     */
    public final void applyPointsOrPreset(@Nullable List<PointF> mappedPointsInSourceOrder) {
        if (mappedPointsInSourceOrder != null
                && mappedPointsInSourceOrder.size() == CORNER_COUNT) {
            applyScreenPoints(mappedPointsInSourceOrder);
            return;
        }
        applyPreset(presetIndex, false);
    }

    /**
     * Maps DST_QUAD onto the four view-space points and pushes SRC_QUAD through that mapping, so
     * the handles are the SRC_QUAD corners seen in the given perspective; confirm() reverses this
     * by mapping DST_QUAD through the homography of the handles.
     */
    public final void applyScreenPoints(@NonNull List<PointF> mappedPointsInSourceOrder) {
        float[] src = new float[CORNER_COUNT * 2];
        for (int index = 0; index < CORNER_COUNT; index++) {
            PointF point = sourceToView(mappedPointsInSourceOrder.get(index));
            src[index * 2] = point.x;
            src[index * 2 + 1] = point.y;
        }

        Matrix mapping = new Matrix();
        // setPolyToPoly returns false for point sets it cannot solve, such as collinear ones; the
        // preset layout is used instead.
        if (!mapping.setPolyToPoly(BasketballCourtTopPath.DST_QUAD, 0, src, 0, CORNER_COUNT)) {
            applyPointsOrPreset(null);
            return;
        }
        float[] result = BasketballCourtTopPath.SRC_QUAD.clone();
        mapping.mapPoints(result);
        for (int index = 0; index < CORNER_COUNT; index++) {
            courtPoints[index] = new PointF(result[index * 2], result[index * 2 + 1]);
            // Clamped before the snapshot, so a reset returns to the in-bounds position, not the
            // raw mapped one.
            clampToBounds(courtPoints[index]);
            savedPoints[index] = new PointF(courtPoints[index].x, courtPoints[index].y);
        }
    }

    /**
     * The array order equals the constant values, so presetIndex ends up equal to the cursor
     * before its increment: five taps walk BL, L45, VERTICAL, R45, BR and the sixth wraps to BL.
     */
    public final void cyclePreset() {
        int[] presets = new int[]{
                POSITION_BOTTOM_LEFT,
                POSITION_LEFT_45,
                POSITION_VERTICAL,
                POSITION_RIGHT_45,
                POSITION_BOTTOM_RIGHT
        };
        presetIndex = presets[presetCursor];
        presetCursor = (presetCursor + 1) % presets.length;
        // Redraws immediately because this runs from a touch, not from onDraw.
        applyPreset(presetIndex, true);
    }

    /**
     * Copies values into the existing PointF objects, so references held elsewhere stay valid;
     * corners still null are skipped.
     */
    public final void resetPoints() {
        for (int index = 0; index < CORNER_COUNT; index++) {
            if (courtPoints[index] != null && savedPoints[index] != null) {
                courtPoints[index].x = savedPoints[index].x;
                courtPoints[index].y = savedPoints[index].y;
            }
        }
        invalidate();
    }

    /**
     * Lays out a screen quad for the camera position inside the drag margins and turns it into
     * handles via setPresetQuad; any value other than the four named positions gets the VERTICAL
     * layout.
     */
    public final void applyPreset(int position, boolean redraw) {
        presetIndex = position;
        float left = minXBound();
        float right = maxXBound();
        float top = minYBound();
        float bottom = maxYBound();
        float width = Math.max(1f, right - left);
        float height = Math.max(1f, bottom - top);
        // Holds the full view height, floored at 1; y fractions are taken of the height while x
        // fractions are taken of the margin-bounded width.
        float centerY = Math.max(1f, getHeight());

        // Screen quads per camera position, as fractions of the usable width and the view height
        if (position == POSITION_LEFT_45) {
            float courtTop = centerY * 0.36f;
            float courtBottom = centerY * 0.74f;
            setPresetQuad(new float[]{
                    left + width * 0.08f, centerY * 0.54f,
                    left + width * 0.62f, courtTop,
                    left + width * 0.00f, courtBottom,
                    left + width * 0.88f, centerY * 0.57f
            });
        } else if (position == POSITION_BOTTOM_RIGHT) {
            float courtTop = centerY * 0.36f;
            setPresetQuad(new float[]{
                    left + width * 0.48f, courtTop,
                    left + width * 0.98f, centerY * 0.60f,
                    left + width * 0.22f, centerY * 0.62f,
                    left + width * 1.08f, centerY * 0.82f
            });
        } else if (position == POSITION_BOTTOM_LEFT) {
            float courtTop = centerY * 0.36f;
            setPresetQuad(new float[]{
                    left + width * 0.02f, centerY * 0.60f,
                    left + width * 0.52f, courtTop,
                    left - width * 0.08f, centerY * 0.82f,
                    left + width * 0.78f, centerY * 0.62f
            });
        } else if (position == POSITION_RIGHT_45) {
            float courtTop = centerY * 0.36f;
            setPresetQuad(new float[]{
                    left + width * 0.38f, courtTop,
                    left + width * 0.92f, centerY * 0.54f,
                    left + width * 0.12f, centerY * 0.57f,
                    left + width * 1.00f, centerY * 0.74f
            });
        } else {
            // Example at 1080x1920 and density 3: left 126, width 828, so the top corners sit at x
            // 192.24 and 887.76 on y 1056, and the bottom corners at x -23.04 and 1103.04 on y
            // 1574.4, outside the view.
            float courtTop = centerY * 0.55f;
            float courtBottom = centerY * 0.82f;
            setPresetQuad(new float[]{
                    left + width * 0.08f, courtTop,
                    left + width * 0.92f, courtTop,
                    left - width * 0.18f, courtBottom,
                    left + width * 1.18f, courtBottom
            });
        }

        // Only the resulting handles are clamped; the preset corners themselves may lie past the
        // view edges, as in the vertical layout.
        for (int index = 0; index < CORNER_COUNT; index++) {
            clampToBounds(courtPoints[index]);
        }
        for (int index = 0; index < CORNER_COUNT; index++) {
            // New PointF copies, so later drags never move the snapshot.
            savedPoints[index] = new PointF(courtPoints[index].x, courtPoints[index].y);
        }
        if (redraw) {
            invalidate();
        }
    }

    /**
     * When the solve fails courtPoints keeps its previous contents; on success each corner gets a
     * new PointF rather than being mutated.
     */
    public final void setPresetQuad(@NonNull float[] screenQuadInDisplayOrder) {
        Matrix mapping = new Matrix();
        if (!mapping.setPolyToPoly(BasketballCourtTopPath.DST_QUAD, 0, screenQuadInDisplayOrder, 0, CORNER_COUNT)) {
            return;
        }
        float[] result = BasketballCourtTopPath.SRC_QUAD.clone();
        mapping.mapPoints(result);
        for (int index = 0; index < CORNER_COUNT; index++) {
            courtPoints[index] = new PointF(result[index * 2], result[index * 2 + 1]);
        }
    }

    public final void confirm() {
        // Tries the preset once more and cancels only if a full set of handles still cannot be
        // produced.
        if (!allPointsSet()) {
            applyPointsOrPreset(null);
        }
        if (!allPointsSet()) {
            cancel();
            return;
        }
        List<PointF> sourcePoints = new ArrayList<>(CORNER_COUNT);
        // DST_QUAD corners under the homography of the handles, the same order and role as the
        // list show() accepts.
        PointF[] screenPoints = getScreenCourtPoints();
        for (int index = 0; index < CORNER_COUNT; index++) {
            sourcePoints.add(viewToSource(screenPoints[index]));
        }
        // Session state is cleared before the callback, so isShowing() already returns false
        // inside it.
        calibrating = false;
        setVisibility(GONE);
        requestDisallow(false);
        if (listener != null) {
            listener.onCalibrationSaved(sourcePoints);
        }
    }

    /**
     * Unlike dismiss(), this always reports to the listener when one is set.
     */
    public final void cancel() {
        calibrating = false;
        setVisibility(GONE);
        activeIndex = -1;
        requestDisallow(false);
        if (listener != null) {
            listener.onCalibrationCanceled();
        }
    }

    public final void drawCourt(@NonNull Canvas canvas, @NonNull Paint paint) {
        drawCourtQuad(canvas, paint);
    }

    public final void drawCourtShadowAndLine(@NonNull Canvas canvas) {
        // Each pass gets its own save and restore so the translate and clip never leak; the shadow
        // goes 1.8dp down first, then the line is drawn unshifted on top.
        int shadowCount = canvas.save();
        canvas.clipRect(0f, 0f, getWidth(), getHeight());
        canvas.translate(0f, dp(1.8f));
        drawCourt(canvas, shadowPaint);
        canvas.restoreToCount(shadowCount);

        int lineCount = canvas.save();
        canvas.clipRect(0f, 0f, getWidth(), getHeight());
        drawCourt(canvas, quadPaint);
        canvas.restoreToCount(lineCount);
    }

    /**
     * Two hint lines at x 30dp with baselines 38dp and 62dp; text paint fields are reset here
     * because other draw methods change them.
     */
    public final void drawHints(@NonNull Canvas canvas) {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(15.5f));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        float x = dp(30f);
        float y = dp(38f);
        canvas.drawText("请拖动四个点设置篮球场的范围", x, y, textPaint);
        canvas.drawText("让球场线贴合地面，完成后用于判断两分/三分", x, y + dp(24f), textPaint);
    }

    public final void drawSwitchButton(@NonNull Canvas canvas) {
        float left = dp(30f);
        float top = dp(78f);
        float width = dp(132f);
        float height = dp(36f);
        // Pill from 30dp to 162dp across and 78dp to 114dp down, filled and then outlined with
        // cancelPaint; the 5dp baseline shift centers the text roughly.
        switchRect.set(left, top, width + left, top + height);
        canvas.drawRoundRect(switchRect, height * 0.5f, height * 0.5f, switchPaint);
        canvas.drawRoundRect(switchRect, height * 0.5f, height * 0.5f, cancelPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(dp(14f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(label(), switchRect.centerX(), switchRect.centerY() + dp(5f), textPaint);
    }

    @NonNull
    public final String label() {
        // Label text for presetIndex; the final return covers VERTICAL and any unknown value.
        if (presetIndex == POSITION_BOTTOM_LEFT) {
            return "左底角";
        }
        if (presetIndex == POSITION_LEFT_45) {
            return "左侧45°";
        }
        if (presetIndex == POSITION_RIGHT_45) {
            return "右侧45°";
        }
        if (presetIndex == POSITION_BOTTOM_RIGHT) {
            return "右底角";
        }
        return "垂直篮筐";
    }

    public final void drawCourtQuad(@NonNull Canvas canvas, @NonNull Paint paint) {
        // Nothing is drawn when no homography can be built from the current handles.
        if (!hasHomography()) {
            return;
        }
        BasketballCourtTopPath.drawTintedBitmap(canvas, homography, paint);
    }

    public final void drawHandle(@NonNull Canvas canvas, int index) {
        int color = colorForIndex(index);
        PointF point = courtPoints[index];
        if (point == null) {
            return;
        }

        // A downward arrow: its 30dp-wide base sits 44dp above the handle and its tip 10dp above,
        // inside the 12dp ring drawn next.
        float arrowHeight = dp(34f);
        float pointerRadius = dp(15f);
        float anchorY = point.y - dp(44f);
        markerPath.reset();
        markerPath.moveTo(point.x, arrowHeight + anchorY);
        markerPath.lineTo(point.x - pointerRadius, anchorY);
        markerPath.lineTo(point.x + pointerRadius, anchorY);
        markerPath.close();
        canvas.drawPath(markerPath, markerPaint);

        pointFillPaint.setColor(color);
        pointRingPaint.setColor(color);
        // Ring, filled dot and white center drawn largest first so each smaller circle stays
        // visible.
        canvas.drawCircle(point.x, point.y, dp(12f), pointRingPaint);
        canvas.drawCircle(point.x, point.y, dp(5.5f), pointFillPaint);
        canvas.drawCircle(point.x, point.y, dp(2.4f), pointCenterPaint);
    }

    public final void drawButtons(@NonNull Canvas canvas) {
        float height = dp(46f);
        float top = dp(30f);
        float bottom = height + top;
        // Example at 1080 wide and density 3: right 990, confirm spans 666 to 990, cancel 270 to
        // 618, both from y 90 to 228.
        float right = getWidth() - dp(30f);
        float confirmWidth = dp(108f);
        float cancelWidth = dp(126f);
        float gap = dp(16f);

        confirmRect.set(right - confirmWidth, top, right, bottom);
        cancelRect.set(confirmRect.left - gap - cancelWidth, top, confirmRect.left - gap, bottom);
        resetRect.setEmpty();

        drawButton(canvas, cancelRect, "稍后设置", false);
        drawButton(canvas, confirmRect, "完成", true);
    }

    public final void drawButton(@NonNull Canvas canvas,
                                 @NonNull RectF rect,
                                 @NonNull String label,
                                 boolean primary) {
        float radius = dp(7f);
        if (primary) {
            canvas.drawRoundRect(rect, radius, radius, confirmPaint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, cancelPaint);
        }
        // Confirm gets white text on a filled pill, cancel gets orange text on an outline; the
        // color is set back to white after drawing.
        textPaint.setColor(primary ? Color.WHITE : Color.parseColor("#FFFF7A1A"));
        textPaint.setTextSize(dp(16f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(label, rect.centerX(), rect.centerY() + dp(7f), textPaint);
        textPaint.setColor(Color.WHITE);
    }

    public final int findNearestPoint(float x, float y) {
        int nearest = -1;
        // 58dp, so 174 pixels at density 3; the strict comparison keeps the lower index when two
        // handles are equally close.
        float hitBoundary = dp(58f);
        float nearestDistance = Float.MAX_VALUE;
        for (int index = 0; index < CORNER_COUNT; index++) {
            if (courtPoints[index] == null) {
                continue;
            }
            float distance = (float) Math.hypot(courtPoints[index].x - x, courtPoints[index].y - y);
            if (distance <= hitBoundary && distance < nearestDistance) {
                nearestDistance = distance;
                nearest = index;
            }
        }
        return nearest;
    }

    public final void clampToBounds(@NonNull PointF point) {
        // Keeps handles off the side margins, below the hint and button band and above the bottom
        // margin.
        point.x = clamp(point.x, minXBound(), maxXBound());
        point.y = clamp(point.y, minYBound(), maxYBound());
    }

    public final float minXBound() {
        return dp(42f);
    }

    public final float maxXBound() {
        // Math.max keeps max at least min, so on a view narrower than 84dp the range collapses and
        // clamp pins x to the left margin.
        return Math.max(minXBound(), getWidth() - dp(42f));
    }

    public final float minYBound() {
        return dp(96f);
    }

    public final float maxYBound() {
        return Math.max(minYBound(), getHeight() - dp(58f));
    }

    /**
     * Relies on min not exceeding max, which the bound helpers guarantee.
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

    public final boolean allPointsSet() {
        // True only once all four handles exist; seeding creates them all together.
        for (PointF point : courtPoints) {
            if (point == null) {
                return false;
            }
        }
        return true;
    }

    public final boolean hasHomography() {
        // Refills homography as a side effect; the boolean decides whether the court is drawn and
        // whether confirm maps through it.
        return BasketballCourtTopPath.mapQuadToMatrix(homography, courtPoints);
    }

    /**
     * Indices outside 0 to 3 get white.
     */
    public final int colorForIndex(int index) {
        switch (index) {
            case 0:
                return COLOR_BOTTOM_LEFT;
            case 1:
                return COLOR_LEFT_45;
            case 2:
                return COLOR_VERTICAL;
            case 3:
                return COLOR_RIGHT_45;
            default:
                return Color.WHITE;
        }
    }

    @NonNull
    public final PointF sourceToView(@NonNull PointF sourcePoint) {
        // Center-crop fit: the larger scale fills the view and the overflow is split evenly.
        // Example: source 1280x720 in a 1080x1920 view gives scale 2.667, scaled width 3413.3,
        // left -1166.7, so source x 0.5 lands at view x 540.
        float scale = Math.max(getWidth() / (float) sourceWidth, getHeight() / (float) sourceHeight);
        float scaledWidth = sourceWidth * scale;
        float scaledHeight = sourceHeight * scale;
        float left = (getWidth() - scaledWidth) * 0.5f;
        float top = (getHeight() - scaledHeight) * 0.5f;
        // Mirroring flips the normalized x before scaling, matching a mirrored preview.
        float sourceX = mirrored ? 1f - sourcePoint.x : sourcePoint.x;
        return new PointF(left + sourceX * scaledWidth, top + sourcePoint.y * scaledHeight);
    }

    @NonNull
    public final PointF viewToSource(@NonNull PointF viewPoint) {
        float scale = Math.max(getWidth() / (float) sourceWidth, getHeight() / (float) sourceHeight);
        float scaledWidth = sourceWidth * scale;
        float scaledHeight = sourceHeight * scale;
        float left = (getWidth() - scaledWidth) * 0.5f;
        float top = (getHeight() - scaledHeight) * 0.5f;
        // Inverse of sourceToView; dividing by at least 1 avoids a zero divisor, and the flip runs
        // after the division so both directions agree.
        float x = (viewPoint.x - left) / Math.max(1f, scaledWidth);
        float y = (viewPoint.y - top) / Math.max(1f, scaledHeight);
        if (mirrored) {
            x = 1f - x;
        }
        // Clamped to [0, 1], so points dragged into the cropped-away margin map to the frame edge.
        return new PointF(clamp(x, 0f, 1f), clamp(y, 0f, 1f));
    }

    @NonNull
    private PointF[] getScreenCourtPoints() {
        PointF[] result = new PointF[CORNER_COUNT];
        // Without a homography the handle positions themselves are copied, with (0, 0) for any
        // missing corner.
        if (!hasHomography()) {
            for (int index = 0; index < CORNER_COUNT; index++) {
                if (courtPoints[index] == null) {
                    result[index] = new PointF(0f, 0f);
                } else {
                    result[index] = new PointF(courtPoints[index].x, courtPoints[index].y);
                }
            }
            return result;
        }

        float[] mapped = BasketballCourtTopPath.DST_QUAD.clone();
        homography.mapPoints(mapped);
        for (int index = 0; index < CORNER_COUNT; index++) {
            result[index] = new PointF(mapped[index * 2], mapped[index * 2 + 1]);
        }
        return result;
    }

    public final boolean isConvex() {
        if (!allPointsSet()) {
            return false;
        }
        // Walk the corners in outline order (0, 1, 3, 2); convex if every turn has the same sign
        PointF[] ordered = new PointF[CORNER_COUNT];
        ordered[0] = courtPoints[0];
        ordered[1] = courtPoints[1];
        ordered[2] = courtPoints[3];
        ordered[3] = courtPoints[2];
        boolean positive = true;
        boolean negative = true;
        for (int index = 0; index < CORNER_COUNT; index++) {
            PointF current = ordered[index];
            PointF next = ordered[(index + 1) % CORNER_COUNT];
            PointF afterNext = ordered[(index + 2) % CORNER_COUNT];
            // Example with a square 0=(0,0), 1=(10,0), 3=(10,10), 2=(0,10): every cross product is
            // -100, so it is convex. A cross of exactly zero fails both signs, so a drag making
            // three corners collinear is also rejected.
            float cross = (current.x - next.x) * (afterNext.y - next.y)
                    - (current.y - next.y) * (afterNext.x - next.x);
            positive = positive && cross > 0f;
            negative = negative && cross < 0f;
        }
        return positive || negative;
    }

    public final float dp(float value) {
        // Example: at density 3, dp(42) is 126 pixels.
        return value * getResources().getDisplayMetrics().density;
    }

    public final void requestDisallow(boolean disallow) {
        // Does nothing while the view is detached and has no parent.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
