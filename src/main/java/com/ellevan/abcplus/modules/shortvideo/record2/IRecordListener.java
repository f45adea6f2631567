/*
 * Callbacks a recorder sends to its screen: recording and camera errors, start and recovery
 * notices, photo and video results, record time, combine and subtitle progress, sensor changes and
 * trims. Default methods are optional; the rest must be implemented.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.graphics.Bitmap;

public interface IRecordListener {

    /** 录像时长过短 */
    int RECORD_ERROR_CODE_TIME_SHORT = 1;
    /** SD 卡空间不足 */
    int RECORD_ERROR_CODE_SDCARD_NO_SPACE = 2;
    /** 开始录像时发生异常 */
    int RECORD_ERROR_CODE_START_EXCEPTION = 3;

    void recordError(int code);

    void openCameraError();

    default void onRecordingStarted() {
    }

    default void onRecordingRecoveryRequired(String videoPath, String eventPath) {
    }

    void returnPhoto(Bitmap bitmap);

    void returnVideo(String videoPath, String fileId, String fileUrl, long coverWidth, int width, int height);

    void updataRecordTime(long time);

    void onCombine(String srtCombine);

    void onCombineFinish();

    void finishAll();

    void onSrtProgress(String srtProgress);

    void onSrtFinish(String url);

    void onSensorChanged(int sensorChanged);

    void onTrimVideo(String videoPath);

    /** 存储空间不足时触发的安全停止录像。 */
    default void onStorageSafetyStop(long availableBytes) {
    }
}
