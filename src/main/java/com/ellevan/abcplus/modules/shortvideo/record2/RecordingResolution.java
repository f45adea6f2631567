/*
 * Defines the recording resolutions with their labels, display names, pixel sizes and CameraX
 * qualities, plus the static logic that picks the one to apply and lists those a camera supports.
 * resolve forces FHD for the front camera or an active Wi-Fi Direct connection and otherwise
 * defers to loadSaved, which currently always yields FHD. getAvailable probes Camera2 stream
 * configurations for the matching lens and adds UHD only on an exact 3840x2160 MediaRecorder
 * output size.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.video.Quality;

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/** 独立短视频录制管线的显式分辨率选择。 */
public enum RecordingResolution {
    FHD("1080p"),
    QHD("2K"),
    UHD("4K");

    public static final String PREF_KEY = "sp_recording_resolution";
    public static final int FHD_WIDTH = 1920;
    public static final int FHD_HEIGHT = 1080;
    public static final int QHD_WIDTH = 2560;
    public static final int QHD_HEIGHT = 1440;
    public static final int UHD_WIDTH = 3840;
    public static final int UHD_HEIGHT = 2160;

    @NonNull
    public final String label;

    RecordingResolution(@NonNull String label) {
        this.label = label;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    /** 页面展示名，统一清晰度语义。 */
    @NonNull
    public String getDisplayName() {
        // FHD and any other unmatched value show the standard-definition name.
        switch (this) {
            case UHD: return "超清";
            case QHD: return "高清";
            default: return "标清";
        }
    }

    @NonNull
    public Size getSize() {
        switch (this) {
            case UHD:
                return new Size(UHD_WIDTH, UHD_HEIGHT);
            case QHD:
                return new Size(QHD_WIDTH, QHD_HEIGHT);
            case FHD:
            default:
                return new Size(FHD_WIDTH, FHD_HEIGHT);
        }
    }

    /** 是否高于默认的标清。 */
    public boolean isAboveFhd() { return this != FHD; }

    @NonNull
    public Quality getQuality() {
        // FHD maps to Quality.FHD and UHD to Quality.UHD. CameraX has no 1440p quality, so QHD
        // asks for the highest one and its resolution selector aims at 1440p.
        if (this == FHD) return Quality.FHD;
        return this == QHD ? Quality.HIGHEST : Quality.UHD;
    }

    @NonNull
    public static RecordingResolution getDefault(@NonNull Context context) {
        return resolve(context, CameraSelector.LENS_FACING_BACK);
    }

    /**
     * 解析本次录制实际要应用的分辨率。
     *
     * <p>前置摄像头或 Wi-Fi 直连连接期间固定为标清，否则使用已保存的分辨率。</p>
     */
    @NonNull
    public static RecordingResolution resolve(
            @NonNull Context context, int lensFacingMode) {
        // Front camera or Wi-Fi Direct always wins, so the stored preference is read only for a
        // non-front lens while Wi-Fi Direct is not connected.
        if (isFrontCamera(lensFacingMode) || isWifiDirectConnected()) return FHD;
        return loadSaved(context);
    }

    /** 目前固定返回标清；已保存的值不是标清时改存为标清。 */
    @NonNull
    public static RecordingResolution loadSaved(@NonNull Context context) {
        String value = SharePreferenceUtils.getString(context, PREF_KEY);
        RecordingResolution resolution = FHD;
        // The stored value is compared with the enum name "FHD", so a missing or different value
        // is overwritten and the next call finds a match.
        if (!resolution.name().equals(value)) {
            saveSelected(context, resolution);
        }
        return resolution;
    }

    /**
     * 返回指定摄像头可用的分辨率。
     *
     * <p>标清始终提供；仅当对应映射中存在精确 4K 输出时才提供超清。探测异常或能力缺失时不抛出。</p>
     */
    @NonNull
    public static List<RecordingResolution> getAvailable(
            @NonNull Context context, int lensFacingMode) {
        List<RecordingResolution> resolutions = new ArrayList<>();
        // FHD is added before any probing, so the list is never empty, even when the probe fails
        // early.
        resolutions.add(FHD);
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) return resolutions;
            String cameraId = findCameraId(manager, lensFacingMode);
            if (cameraId == null) return resolutions;
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null
                    ? null
                    : map.getOutputSizes(MediaRecorder.class);
            // QHD is never added by this method; only an exact UHD size adds UHD.
            if (containsSize(sizes, UHD_WIDTH, UHD_HEIGHT)) resolutions.add(UHD);
        } catch (Exception ignored) {
            // 探测失败时只提供标清。
        }
        return resolutions;
    }

    public static void saveSelected(
            @NonNull Context context, @NonNull RecordingResolution resolution) {
        // Stores the enum name, such as "UHD", not the label.
        SharePreferenceUtils.saveString(context, PREF_KEY, resolution.name());
    }

    public static boolean isFrontCamera(int lensFacingMode) {
        return lensFacingMode == CameraSelector.LENS_FACING_FRONT;
    }

    /**
     * 当前是否处于 Wi-Fi 直连连接中；探测失败按未连接处理。
     */
    public static boolean isWifiDirectConnected() {
        try {
            return WifiDirectConnectionCenter.INSTANCE.isConnected();
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Nullable
    public static String findCameraId(
            @NonNull CameraManager manager, int lensFacingMode) throws Exception {
        // Any lens-facing value other than front, including unknown ones, searches for a back
        // camera.
        int target = isFrontCamera(lensFacingMode)
                ? CameraCharacteristics.LENS_FACING_FRONT
                : CameraCharacteristics.LENS_FACING_BACK;
        for (String cameraId : manager.getCameraIdList()) {
            CameraCharacteristics characteristics =
                    manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // Returns the first camera id in list order whose facing matches.
            if (facing != null && facing == target) return cameraId;
        }
        return null;
    }

    public static boolean containsSize(
            @Nullable Size[] sizes, int width, int height) {
        // A missing stream map gives null sizes here, which means unsupported.
        if (sizes == null) return false;
        for (Size size : sizes) {
            if (size != null
                    && size.getWidth() == width
                    && size.getHeight() == height) return true;
        }
        return false;
    }
}
