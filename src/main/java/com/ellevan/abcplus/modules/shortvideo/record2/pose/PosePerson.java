/*
 * Holds one detected person: the keypoint array in the detector's slot order, the normalized box
 * and the average score. Helpers derive a body centre and height from hips, shoulders and ankles
 * at a 0.16 visibility threshold, and fall back to the box when those points are missing.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PosePerson {
    /**
     * Stored as given and not copied; any slot may be null.
     */
    @NonNull
    public final PoseKeypoint[] keypoints;

    @NonNull
    public final RectF box;

    public final float score;

    public PosePerson(@NonNull PoseKeypoint[] keypoints, @NonNull RectF box, float score) {
        this.keypoints = keypoints;
        this.box = box;
        this.score = score;
    }

    @Nullable
    public PoseKeypoint getKeypoint(int index) {
        if (index < 0 || index >= keypoints.length) {
            return null;
        }
        return keypoints[index];
    }

    /**
     * Null slots are skipped, so the count is at most the array length.
     */
    public int countVisible(float minConfidence) {
        int count = 0;
        for (PoseKeypoint keypoint : keypoints) {
            if (keypoint != null && keypoint.isVisible(minConfidence)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the midpoint of both hips when both pass 0.16, otherwise the box centre. For example,
     * hips at 0.40 and 0.50 give 0.45.
     */
    public float getCenterX() {
        PoseKeypoint leftHip = getKeypoint(11);
        PoseKeypoint rightHip = getKeypoint(12);
        if (leftHip != null && rightHip != null && leftHip.isVisible(0.16f) && rightHip.isVisible(0.16f)) {
            return (leftHip.x + rightHip.x) * 0.5f;
        }
        return box.centerX();
    }

    public float getCenterY() {
        PoseKeypoint leftHip = getKeypoint(11);
        PoseKeypoint rightHip = getKeypoint(12);
        if (leftHip != null && rightHip != null && leftHip.isVisible(0.16f) && rightHip.isVisible(0.16f)) {
            return (leftHip.y + rightHip.y) * 0.5f;
        }
        return box.centerY();
    }

    /**
     * Measures the vertical distance between the shoulder midpoint and the ankle midpoint. For
     * example, shoulders at 0.30 and ankles at 0.90 give 0.60.
     */
    public float getBodyHeight() {
        PoseKeypoint leftShoulder = getKeypoint(5);
        PoseKeypoint rightShoulder = getKeypoint(6);
        PoseKeypoint leftAnkle = getKeypoint(15);
        PoseKeypoint rightAnkle = getKeypoint(16);
        if (leftShoulder != null
                && rightShoulder != null
                && leftAnkle != null
                && rightAnkle != null
                && leftShoulder.isVisible(0.16f)
                && rightShoulder.isVisible(0.16f)
                && leftAnkle.isVisible(0.16f)
                && rightAnkle.isVisible(0.16f)) {
            float shoulderY = (leftShoulder.y + rightShoulder.y) * 0.5f;
            float ankleY = (leftAnkle.y + rightAnkle.y) * 0.5f;
            // The 0.01 floor keeps the result positive, so callers can divide by it.
            return Math.max(0.01f, Math.abs(ankleY - shoulderY));
        }
        // The box height fallback has the same floor, which also covers an empty box.
        return Math.max(0.01f, box.height());
    }

    /**
     * Returns true when at least three of the two shoulders and two hips pass the threshold, so
     * one missing point is tolerated.
     */
    public boolean isUpperBodyVisible(float minConfidence) {
        PoseKeypoint leftShoulder = getKeypoint(5);
        PoseKeypoint rightShoulder = getKeypoint(6);
        PoseKeypoint leftHip = getKeypoint(11);
        PoseKeypoint rightHip = getKeypoint(12);
        int count = 0;
        if (leftShoulder != null && leftShoulder.isVisible(minConfidence)) {
            count++;
        }
        if (rightShoulder != null && rightShoulder.isVisible(minConfidence)) {
            count++;
        }
        if (leftHip != null && leftHip.isVisible(minConfidence)) {
            count++;
        }
        if (rightHip != null && rightHip.isVisible(minConfidence)) {
            count++;
        }
        return count >= 3;
    }
}
