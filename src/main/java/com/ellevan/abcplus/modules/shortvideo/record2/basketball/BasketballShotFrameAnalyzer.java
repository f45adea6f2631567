package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

/**
 * Frame-level analyzer that turns CameraX frames into
 * {@link BasketballShotAnalyzer.Callback} notifications.
 */
public interface BasketballShotFrameAnalyzer {
    /** 处理一帧。 */
    void process(@NonNull ImageProxy image, @NonNull BasketballShotAnalyzer.Callback callback);

    /** 重置帧状态。 */
    void reset();

    /** 返回 runtime 描述信息。 */
    @NonNull
    String describeRuntime();

    /** 应用设备性能目标。 */
    int applyDevicePerformanceTarget(int targetFps);

    /** 取出并清除性能暂停请求。 */
    boolean consumePerformancePauseRequest();

    /** 返回性能统计快照。 */
    @NonNull
    BasketballShotAnalyzer.PerfSnapshot snapshotPerformance();

    /** 释放资源。 */
    void release();
}
