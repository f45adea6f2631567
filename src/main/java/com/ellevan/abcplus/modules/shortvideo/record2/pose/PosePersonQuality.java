/*
 * Static checks that decide whether a PosePerson looks like a whole standing body rather than a
 * partial or noisy detection. isValid and isStrictlyValid both run isValidPose at 0.24 visibility.
 * isValidPose checks score and box size, then the geometry test isPlausibleStance, then counts
 * visible points per body region. All thresholds are fractions of the frame, because keypoints are
 * normalized to 0..1.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.pose;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class PosePersonQuality {
    /**
     * Passed as the visibility threshold in both normal and strict mode.
     */
    public static final float defaultConfidence = 0.24f;
    public static final float defaultVisibility = 0.24f;
    /**
     * Lower bound on the person's average keypoint score.
     */
    public static final float minScore = 0.18f;
    /**
     * Box height floor in normal mode; the strict mode uses minBoxHeightLoose, and the chosen
     * floor also serves as the body height floor in isPlausibleStance.
     */
    public static final float minBoxHeight = 0.10f;
    public static final float minBoxHeightLoose = 0.12f;

    @NonNull
    public static List<PosePerson> filterValid(@NonNull List<PosePerson> people) {
        List<PosePerson> out = new ArrayList<>();
        for (PosePerson person : people) {
            if (isValid(person)) {
                out.add(person);
            }
        }
        return out;
    }

    public static boolean isValid(@Nullable PosePerson person) {
        return isValidPose(person, defaultConfidence, false);
    }

    /**
     * 严格校验：要求更多可见关键点，且腿、脚、手臂均可见。
     */
    public static boolean isStrictlyValid(@Nullable PosePerson person) {
        return isValidPose(person, defaultConfidence, true);
    }

    /**
     * Normal mode passes with at least nine visible keypoints and either three knee or ankle
     * points plus a foot point, or two knee or ankle points plus a head point and an arm point.
     */
    public static boolean isValidPose(
            @Nullable PosePerson person,
            float minVisibility,
            boolean strict
    ) {
        if (person == null || person.score < minScore) {
            return false;
        }
        float minPersonBoxHeight = strict ? minBoxHeightLoose : minBoxHeight;
        // Boxes narrower than 0.03 of the frame width are rejected in both modes.
        if (person.box.width() < 0.03f || person.box.height() < minPersonBoxHeight) {
            return false;
        }
        if (!isPlausibleStance(person, minVisibility, minPersonBoxHeight)) {
            return false;
        }
        // By the detector's slot order, the groups are elbows and wrists, knees and ankles, heels
        // and foot indices, and the nose, eyes and ears.
        int armVisible = countVisibleKeypoints(person, minVisibility, 7, 8, 9, 10);
        int lowerVisible = countVisibleKeypoints(person, minVisibility, 13, 14, 15, 16);
        int feetVisible = countVisibleKeypoints(person, minVisibility, 23, 24, 25, 26);
        int headVisible = countVisibleKeypoints(person, minVisibility, 0, 1, 2, 3, 4);
        int totalVisible = person.countVisible(minVisibility);

        if (strict) {
            // 严格模式：更多关键点可见 + 腿脚可见
            int minTotalKeypoints = 10; // 更高的总关键点要求
            boolean hasCompleteLegs = lowerVisible >= 3 && feetVisible >= 1; // 膝盖/脚踝至少 3 个，且脚部可见
            // For example, ten visible points with both knees, one ankle, one heel and one wrist
            // pass strict mode.
            return totalVisible >= minTotalKeypoints
                    && hasCompleteLegs
                    && armVisible >= 1;
        }

        // 普通模式
        return totalVisible >= 9
                && ((lowerVisible >= 3 && feetVisible >= 1)
                || (lowerVisible >= 2 && headVisible >= 1 && armVisible >= 1));
    }

    /**
     * Requires both shoulders and both hips, then checks proportions against the distance from the
     * shoulder midpoint down to the lowest visible leg or foot point.
     */
    public static boolean isPlausibleStance(
            @NonNull PosePerson person,
            float minVisibility,
            float minBoxHeight
    ) {
        PoseKeypoint leftShoulder = visibleKeypoint(person, minVisibility, 5);
        PoseKeypoint rightShoulder = visibleKeypoint(person, minVisibility, 6);
        PoseKeypoint leftHip = visibleKeypoint(person, minVisibility, 11);
        PoseKeypoint rightHip = visibleKeypoint(person, minVisibility, 12);
        if (leftShoulder == null
                || rightShoulder == null
                || leftHip == null
                || rightHip == null) {
            return false;
        }

        float shoulderMidX = (leftShoulder.x + rightShoulder.x) * 0.5f;
        float shoulderMidY = (leftShoulder.y + rightShoulder.y) * 0.5f;
        float hipMidX = (leftHip.x + rightHip.x) * 0.5f;
        float hipMidY = (leftHip.y + rightHip.y) * 0.5f;
        // Image y grows downward, so the lowest point is the one with the largest y.
        PoseKeypoint lowest = findLowestKeypoint(
                person,
                minVisibility,
                13,
                14,
                15,
                16,
                23,
                24,
                25,
                26
        );
        if (lowest == null) {
            return false;
        }

        float bodyHeight = lowest.y - shoulderMidY;
        float torsoHeight = hipMidY - shoulderMidY;
        // Rejects a body shorter than the floor or taller than 0.92 of the frame, and hips that
        // are not clearly below the shoulders. It also rejects a lowest point that is not at least
        // 12% of body height below the hips. For example, shoulders at 0.30, hips at 0.55 and
        // lowest at 0.90 give a body of 0.60, a torso of 0.25, and a required lowest y above
        // 0.622, so the pose passes.
        if (bodyHeight < minBoxHeight
                || bodyHeight > 0.92f
                || torsoHeight <= 0.02f
                || lowest.y <= hipMidY + bodyHeight * 0.12f) {
            return false;
        }

        float shoulderWidth = distance(leftShoulder, rightShoulder);
        float hipWidth = distance(leftHip, rightHip);
        // bodyHeight is at least the positive floor at this point, so these divisions are well
        // defined.
        float shoulderWidthRatio = shoulderWidth / bodyHeight;
        float hipWidthRatio = hipWidth / bodyHeight;
        float torsoRatio = torsoHeight / bodyHeight;
        // For the same example, the torso ratio is 0.25 / 0.60, about 0.42, which is inside 0.16
        // to 0.66.
        if (shoulderWidthRatio < 0.08f
                || shoulderWidthRatio > 0.80f
                || hipWidthRatio < 0.06f
                || hipWidthRatio > 0.72f
                || torsoRatio < 0.16f
                || torsoRatio > 0.66f) {
            return false;
        }

        // Rejects poses whose hip midpoint sits more than 0.62 body heights to one side of the
        // shoulder midpoint.
        float centerXOffsetRatio = Math.abs(hipMidX - shoulderMidX) / bodyHeight;
        return centerXOffsetRatio <= 0.62f;
    }

    /**
     * Euclidean distance in normalized units, where x is scaled by the frame width and y by the
     * frame height.
     */
    public static float distance(@NonNull PoseKeypoint first, @NonNull PoseKeypoint second) {
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Nullable
    public static PoseKeypoint findLowestKeypoint(
            @NonNull PosePerson person,
            float minVisibility,
            int... indexes
    ) {
        PoseKeypoint lowest = null;
        for (int index : indexes) {
            PoseKeypoint keypoint = visibleKeypoint(person, minVisibility, index);
            if (keypoint == null) {
                continue;
            }
            // The strict comparison means a tie keeps the earlier index; the method returns null
            // when no listed point is visible.
            if (lowest == null || keypoint.y > lowest.y) {
                lowest = keypoint;
            }
        }
        return lowest;
    }

    @Nullable
    public static PoseKeypoint visibleKeypoint(
            @NonNull PosePerson person,
            float minVisibility,
            int index
    ) {
        PoseKeypoint keypoint = person.getKeypoint(index);
        return keypoint != null && keypoint.isVisible(minVisibility) ? keypoint : null;
    }

    public static int countVisibleKeypoints(
            @NonNull PosePerson person,
            float minVisibility,
            int... keypointIndexes
    ) {
        int count = 0;
        for (int index : keypointIndexes) {
            // An out-of-range index yields null and simply is not counted.
            PoseKeypoint keypoint = person.getKeypoint(index);
            if (keypoint != null && keypoint.isVisible(minVisibility)) {
                count++;
            }
        }
        return count;
    }
}
