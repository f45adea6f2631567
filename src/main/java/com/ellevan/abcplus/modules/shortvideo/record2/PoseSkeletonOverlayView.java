/*
 * Draws detected pose skeletons over a camera preview. setPersons filters the detections through
 * PosePersonQuality and stores the source frame size and mirror flag. It shows the view only when
 * some person remains. onDraw maps each keypoint from normalized frame coordinates to view pixels
 * with a center-crop fit, then draws bones before joints. Points below MIN_CONFIDENCE are skipped.
 * clearPersons empties the list and hides the view.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.pose.PoseKeypoint;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.PosePerson;
import com.ellevan.abcplus.modules.shortvideo.record2.pose.PosePersonQuality;

import java.util.Collections;
import java.util.List;

public class PoseSkeletonOverlayView extends View {

    public static final float MIN_CONFIDENCE = 0.16f;

    /**
     * Each pair indexes into a person's keypoints. A bone is drawn only when both of its ends pass
     * isVisible.
     */
    public static final int[][] BONES = {
            {0, 1}, {0, 2}, {1, 3}, {2, 4},
            {5, 6}, {5, 7}, {7, 9}, {9, 19}, {9, 21}, {6, 8}, {8, 10}, {10, 20}, {10, 22},
            {5, 11}, {6, 12}, {11, 12}, {11, 13}, {13, 15}, {15, 23}, {23, 25},
            {12, 14}, {14, 16}, {16, 24}, {24, 26}
    };

    public final Paint bonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint jointInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint jointOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public List<PosePerson> persons = Collections.emptyList();
    public int sourceWidth;
    public int sourceHeight;
    public boolean mirrored;

    public PoseSkeletonOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public PoseSkeletonOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PoseSkeletonOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void clearPersons() {
        persons = Collections.emptyList();
        setVisibility(GONE);
        invalidate();
    }

    public void setPersons(@Nullable List<PosePerson> detected, int sourceWidth, int sourceHeight, boolean mirrored) {
        // Null or empty input becomes the shared empty list without calling the filter.
        persons = detected == null || detected.isEmpty()
                ? Collections.emptyList()
                : PosePersonQuality.filterValid(detected);
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.mirrored = mirrored;
        setVisibility(persons.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero source or view sizes return early, which also keeps mapX and mapY from dividing by
        // zero.
        if (persons.isEmpty() || sourceWidth <= 0 || sourceHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        for (PosePerson person : persons) {
            drawPerson(canvas, person);
        }
    }

    public final void initPaints() {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        bonePaint.setColor(Color.parseColor("#27F5A8"));
        bonePaint.setStrokeCap(Paint.Cap.ROUND);
        bonePaint.setStrokeJoin(Paint.Join.ROUND);
        bonePaint.setStrokeWidth(dp(3f));

        jointInnerPaint.setColor(Color.WHITE);
        jointInnerPaint.setStyle(Paint.Style.FILL);
        // The outer joint uses the bone colour with partial alpha, drawn as a halo under the white
        // dot.
        jointOuterPaint.setColor(Color.parseColor("#6627F5A8"));
        jointOuterPaint.setStyle(Paint.Style.FILL);
    }

    public final void drawPerson(@NonNull Canvas canvas, @NonNull PosePerson person) {
        // Bones are drawn before joints, so the joint dots sit on top of the line ends.
        for (int[] bone : BONES) {
            PoseKeypoint from = person.getKeypoint(bone[0]);
            PoseKeypoint to = person.getKeypoint(bone[1]);
            if (!isVisible(from) || !isVisible(to)) {
                continue;
            }
            canvas.drawLine(mapX(from.x), mapY(from.y), mapX(to.x), mapY(to.y), bonePaint);
        }
        for (PoseKeypoint keypoint : person.keypoints) {
            if (!isVisible(keypoint)) {
                continue;
            }
            float x = mapX(keypoint.x);
            float y = mapY(keypoint.y);
            canvas.drawCircle(x, y, dp(5f), jointOuterPaint);
            canvas.drawCircle(x, y, dp(2.5f), jointInnerPaint);
        }
    }

    public final boolean isVisible(@Nullable PoseKeypoint keypoint) {
        // Null-safe, so a missing keypoint index only skips that bone or joint.
        return keypoint != null && keypoint.isConfident(MIN_CONFIDENCE);
    }

    // Maps a normalized x onto the view, scaled to fill and centered, mirrored if needed.
    public final float mapX(float x) {
        // Mirroring flips the normalized x before scaling, matching a front-camera preview.
        float value = mirrored ? (1f - x) : x;
        // The larger ratio makes the frame fill the view, and the overflow is split evenly off
        // both sides. A 480x640 frame in a 1080x1920 view gives scale max(2.25, 3) = 3. The scaled
        // width is 1440 and offsetX is -180, so x 0.5 maps to 540, the view's center.
        float scale = Math.max(getWidth() / (float) sourceWidth, getHeight() / (float) sourceHeight);
        float scaledWidth = sourceWidth * scale;
        float offsetX = (getWidth() - scaledWidth) * 0.5f;
        return offsetX + value * scaledWidth;
    }

    public final float mapY(float y) {
        // This uses the same fill scale as mapX, so both axes share one factor and the skeleton is
        // not stretched.
        float scale = Math.max(getWidth() / (float) sourceWidth, getHeight() / (float) sourceHeight);
        float scaledHeight = sourceHeight * scale;
        float offsetY = (getHeight() - scaledHeight) * 0.5f;
        return offsetY + y * scaledHeight;
    }

    public final float dp(float value) {
        // Converts dp to pixels with the display density.
        return value * getResources().getDisplayMetrics().density;
    }
}
