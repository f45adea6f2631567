// Stand-in for ML Kit's PoseDetection (pose detection and its model are not served): a plain detector that finds
// no body in any image, so the code runs without the model.
package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.accurate.AccuratePoseDetectorOptions;

import java.util.Collections;

public class PoseDetection {
    public static PoseDetector getClient(AccuratePoseDetectorOptions options) {
        return new PoseDetector() {
            private boolean closed;

            @Override
            public Task<Pose> process(InputImage image) {
                if (closed) return Tasks.forException(new IllegalStateException("detector closed"));
                return Tasks.forResult(new Pose(Collections.emptyList()));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
