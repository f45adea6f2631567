/*
 * Wraps an ML Kit accurate pose detector so that a CameraX frame comes back as a PosePerson with
 * keypoints scaled to 0..1 of the upright frame. detect works asynchronously: ML Kit processes the
 * frame, the success path runs notifySuccess, then toPerson, which builds each slot with
 * toKeypoint and then derives boundingBox and averageScore, and the failure path forwards the
 * exception. Once detect is called it owns the ImageProxy and closes it when the frame has no
 * image or when the detection task completes. The ML Kit client lives as long as this object, and
 * close releases it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import android.graphics.RectF;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.Pose;
import com.google.mlkit.vision.pose.PoseDetection;
import com.google.mlkit.vision.pose.PoseDetector;
import com.google.mlkit.vision.pose.PoseLandmark;
import com.google.mlkit.vision.pose.accurate.AccuratePoseDetectorOptions;

public final class MlKitAccuratePoseDetector {
    /**
     * Receives either the built person, which is null when no usable pose was found, together with
     * the upright input size, or the exception from detection.
     */
    public interface Callback {
        void onSuccess(@Nullable PosePerson person, int inputWidth, int inputHeight);

        void onFailure(@NonNull Exception exception);
    }

    /**
     * A keypoint counts toward the bounding box only if isVisible accepts it at this threshold.
     */
    public static final float minConfidence = 0.20f;

    @NonNull
    public final PoseDetector detector;

    public MlKitAccuratePoseDetector() {
        AccuratePoseDetectorOptions options = new AccuratePoseDetectorOptions.Builder()
                .setDetectorMode(1)
                .build();
        // Created once and reused for every frame until close is called.
        detector = PoseDetection.getClient(options);
    }

    public void close() {
        detector.close();
    }

    public void detect(@NonNull ImageProxy imageProxy, @NonNull final Callback callback) {
        Image mediaImage = imageProxy.getImage();
        // With no backing image the proxy is closed right away and the failure is reported on the
        // caller's thread before returning.
        if (mediaImage == null) {
            imageProxy.close();
            callback.onFailure(new IllegalStateException("ImageProxy has no image"));
            return;
        }

        // For 90 and 270 degree rotations the width and height are swapped so they match the
        // upright image that ML Kit reports landmark positions in. For example, a 640x480 buffer
        // at rotation 90 gives inputWidth 480 and inputHeight 640.
        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        final int inputWidth = isQuarterTurn(rotation) ? imageProxy.getHeight() : imageProxy.getWidth();
        final int inputHeight = isQuarterTurn(rotation) ? imageProxy.getWidth() : imageProxy.getHeight();

        InputImage image = InputImage.fromMediaImage(mediaImage, rotation);
        // The complete listener fires after either success or failure, so the proxy stays open
        // until ML Kit has finished with the image.
        detector.process(image)
                .addOnSuccessListener(pose -> notifySuccess(callback, inputWidth, inputHeight, pose))
                .addOnFailureListener(callback::onFailure)
                .addOnCompleteListener(task -> closeProxyOnComplete(imageProxy, task));
    }

    public void notifySuccess(
            @NonNull Callback callback,
            int inputWidth,
            int inputHeight,
            @NonNull Pose pose
    ) {
        callback.onSuccess(toPerson(pose, inputWidth, inputHeight), inputWidth, inputHeight);
    }

    /**
     * Ignores the task result, so the proxy is closed whether detection succeeded or failed.
     */
    public static void closeProxyOnComplete(@NonNull ImageProxy imageProxy, @NonNull Task<Pose> task) {
        imageProxy.close();
    }

    @Nullable
    public PosePerson toPerson(@NonNull Pose pose, int inputWidth, int inputHeight) {
        // A non-positive size would make the division in toKeypoint meaningless, so no person is
        // built.
        if (inputWidth <= 0 || inputHeight <= 0) {
            return null;
        }
        // Arguments: keypoint index, pose, ML Kit landmark type, input size
        PoseKeypoint[] keypoints = {
                toKeypoint(0, pose, 0, inputWidth, inputHeight),
                toKeypoint(1, pose, 2, inputWidth, inputHeight),
                toKeypoint(2, pose, 5, inputWidth, inputHeight),
                toKeypoint(3, pose, 7, inputWidth, inputHeight),
                toKeypoint(4, pose, 8, inputWidth, inputHeight),
                toKeypoint(5, pose, 11, inputWidth, inputHeight),
                toKeypoint(6, pose, 12, inputWidth, inputHeight),
                toKeypoint(7, pose, 13, inputWidth, inputHeight),
                toKeypoint(8, pose, 14, inputWidth, inputHeight),
                toKeypoint(9, pose, 15, inputWidth, inputHeight),
                toKeypoint(10, pose, 16, inputWidth, inputHeight),
                toKeypoint(11, pose, 23, inputWidth, inputHeight),
                toKeypoint(12, pose, 24, inputWidth, inputHeight),
                toKeypoint(13, pose, 25, inputWidth, inputHeight),
                toKeypoint(14, pose, 26, inputWidth, inputHeight),
                toKeypoint(15, pose, 27, inputWidth, inputHeight),
                toKeypoint(16, pose, 28, inputWidth, inputHeight),
                toKeypoint(17, pose, 17, inputWidth, inputHeight),
                toKeypoint(18, pose, 18, inputWidth, inputHeight),
                toKeypoint(19, pose, 19, inputWidth, inputHeight),
                toKeypoint(20, pose, 20, inputWidth, inputHeight),
                toKeypoint(21, pose, 21, inputWidth, inputHeight),
                toKeypoint(22, pose, 22, inputWidth, inputHeight),
                toKeypoint(23, pose, 29, inputWidth, inputHeight),
                toKeypoint(24, pose, 30, inputWidth, inputHeight),
                toKeypoint(25, pose, 31, inputWidth, inputHeight),
                toKeypoint(26, pose, 32, inputWidth, inputHeight),
                toKeypoint(27, pose, 1, inputWidth, inputHeight),
                toKeypoint(28, pose, 4, inputWidth, inputHeight),
                toKeypoint(29, pose, 3, inputWidth, inputHeight),
                toKeypoint(30, pose, 6, inputWidth, inputHeight),
                toKeypoint(31, pose, 9, inputWidth, inputHeight),
                toKeypoint(32, pose, 10, inputWidth, inputHeight)
        };

        RectF box = boundingBox(keypoints);
        // An empty box means fewer than six points passed minConfidence or the points have no
        // extent, and the callback then gets null instead of a degenerate person.
        if (box.isEmpty()) {
            return null;
        }
        // The score averages every non-null keypoint, including those below minConfidence.
        return new PosePerson(keypoints, box, averageScore(keypoints));
    }

    @Nullable
    public PoseKeypoint toKeypoint(
            int index,
            @NonNull Pose pose,
            int landmarkType,
            int inputWidth,
            int inputHeight
    ) {
        PoseLandmark landmark = pose.getPoseLandmark(landmarkType);
        if (landmark == null) {
            return null;
        }
        // The pixel position is divided by the upright size and clamped, so landmarks placed
        // outside the frame land on its edge. For example, x of 240 in a 480-wide frame gives 0.5,
        // and x of -12 gives 0.
        float x = clamp(landmark.getPosition().x / inputWidth);
        float y = clamp(landmark.getPosition().y / inputHeight);
        // The keypoint score is ML Kit's in-frame likelihood for that landmark.
        return new PoseKeypoint(index, x, y, landmark.getInFrameLikelihood());
    }

    @NonNull
    public RectF boundingBox(@NonNull PoseKeypoint[] keypoints) {
        // The box starts inverted, with left and top at 1 and right and bottom at 0, so the first
        // visible point sets all four edges.
        float left = 1f;
        float top = 1f;
        float right = 0f;
        float bottom = 0f;
        int visibleCount = 0;
        for (PoseKeypoint point : keypoints) {
            if (point == null || !point.isVisible(minConfidence)) {
                continue;
            }
            visibleCount++;
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        // Points that all share one x or one y give zero width or height and are rejected like too
        // few points. The returned default RectF is all zero and reports isEmpty.
        if (visibleCount < 6 || right <= left || bottom <= top) {
            return new RectF();
        }
        return new RectF(left, top, right, bottom);
    }

    public float averageScore(@NonNull PoseKeypoint[] keypoints) {
        float sum = 0f;
        int count = 0;
        for (PoseKeypoint point : keypoints) {
            if (point == null) {
                continue;
            }
            sum += point.score;
            count++;
        }
        // When every slot is null the score is 0 rather than a division by zero.
        return count > 0 ? sum / count : 0f;
    }

    public static boolean isQuarterTurn(int rotationDegrees) {
        // Negative and oversized angles are normalized first. For example, -90 becomes 270 and 450
        // becomes 90, and both count as quarter turns.
        int normalized = ((rotationDegrees % 360) + 360) % 360;
        return normalized == 90 || normalized == 270;
    }

    public static float clamp(float value) {
        if (value < 0f) {
            return 0f;
        }
        return Math.min(value, 1f);
    }
}
