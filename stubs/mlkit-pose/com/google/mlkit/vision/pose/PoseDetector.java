// Stand-in for ML Kit's PoseDetector (pose detection is not served).
package com.google.mlkit.vision.pose;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface PoseDetector extends Closeable {
    Task<Pose> process(InputImage image);

    @Override
    void close();
}
