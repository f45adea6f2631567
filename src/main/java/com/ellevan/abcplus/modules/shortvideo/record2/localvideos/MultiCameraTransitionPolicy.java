/*
 * Decides where transitions go between time-sorted clips, given each clip's camera mode; index i
 * in a result means a transition between clip i and clip i+1. Every boundary gets one unless the
 * list has a same-field sub camera, no full-court sub, and no null or unknown clip. In that case
 * boundaries are skipped where two neighbours belong to the same segment.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

final class MultiCameraTransitionPolicy {

    public MultiCameraTransitionPolicy() {
    }

    public enum CameraMode {
        MAIN,
        SAME_FIELD_SUB,
        FULL_COURT_SUB,
        UNKNOWN
    }

    public static final class Clip {

        @Nullable
        public final String source;
        public final long timestamp;

        @NonNull
        public final CameraMode cameraMode;

        public Clip(@Nullable String source, long timestamp, @NonNull CameraMode cameraMode) {
            this.source = source;
            this.timestamp = timestamp;
            this.cameraMode = cameraMode;
        }

        /**
         * Both timestamps must be positive and equal, and the sources equal with null treated as
         * empty, so two clips with timestamp 0 never match.
         */
        public final boolean matches(@NonNull Clip other) {
            return timestamp > 0L
                    && other.timestamp > 0L
                    && timestamp == other.timestamp
                    && (source != null ? source : "").equals(other.source != null ? other.source : "");
        }

        public static boolean sameSegment(Clip a, Clip b) {
            return a.matches(b);
        }
    }

    public static @NonNull int[] sequentialIndices(int clipCount) {
        // 4 clips give [0, 1, 2]; 0 or 1 clip gives an empty array.
        int n = Math.max(0, clipCount - 1);
        int[] indices = new int[n];
        for (int si = 0; si < n; si++) {
            indices[si] = si;
        }
        return indices;
    }

    public static @NonNull int[] changeIndices(@NonNull List<Clip> sorted) {
        if (sorted.size() < 2) {
            return new int[0];
        }
        boolean hasFullCourtSub = false;
        boolean hasSameFieldSub = false;
        for (Clip clip : sorted) {
            // A single null or unknown clip falls back to a transition at every boundary.
            if (clip == null || clip.cameraMode == CameraMode.UNKNOWN) {
                return sequentialIndices(sorted.size());
            }
            if (clip.cameraMode == CameraMode.FULL_COURT_SUB) {
                hasFullCourtSub = true;
            } else if (clip.cameraMode == CameraMode.SAME_FIELD_SUB) {
                hasSameFieldSub = true;
            }
        }
        // A full-court sub camera forces every boundary, even when same-field clips are also
        // present.
        if (hasFullCourtSub) {
            return sequentialIndices(sorted.size());
        }
        if (!hasSameFieldSub) {
            return sequentialIndices(sorted.size());
        }
        ArrayList<Integer> indices = new ArrayList<>();
        // Clips A(5,"s"), B(5,"s") and C(9,"s") give [1]: A and B are the same segment, so only
        // the B-to-C boundary gets a transition.
        for (int si = 0; si < sorted.size() - 1; si++) {
            if (!Clip.sameSegment(sorted.get(si), sorted.get(si + 1))) {
                indices.add(si);
            }
        }
        int[] out = new int[indices.size()];
        for (int li = 0; li < indices.size(); li++) {
            out[li] = indices.get(li);
        }
        return out;
    }
}
