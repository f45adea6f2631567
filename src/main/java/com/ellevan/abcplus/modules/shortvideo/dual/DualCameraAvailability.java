/*
 * Decides whether the device can record from a front and a back camera at once, returning null
 * when it can and otherwise a user-facing message. checkDualRecordingAvailability runs its checks
 * in order: platform level, a front/back pair that delivers 1920x1080 at 30 fps, encoder sizes,
 * and then the system's concurrent-session query, which never opens a camera. Only when that query
 * says no does it use a verdict stored in private SharedPreferences, or, if none is stored,
 * probeDualCameraOpen. That probe opens both cameras on a dedicated handler thread and waits on a
 * latch. The probe and its callbacks share small flag arrays, so the thread quits only after every
 * requested camera has reported and been closed.
 */
package com.ellevan.abcplus.modules.shortvideo.dual;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 判定当前设备是否可以同时使用前后摄像头录制。
 *
 * <p>结论会持久化到 {@link SharedPreferences}（{@value #CONCURRENT_SUPPORTED_KEY}）；
 * 仅当系统并发查询未通过且结论未知时，才在持有 {@code CAMERA} 权限的情况下实际打开前后摄验证一次。</p>
 *
 * <p>调用方只关心是否返回了非空错误文案：返回 {@code null} 表示可以进入双摄录像流程；
 * 否则返回一段面向用户的文案，直接展示即可。</p>
 */
final class DualCameraAvailability {

    /**
     * Key of the boolean verdict; its presence, not its value, marks the verdict as known, since
     * the caller tests contains before reading it.
     */
    public static final String CONCURRENT_SUPPORTED_KEY = "concurrentSupported";
    private static final String PREFS_NAME = "abc.dualCamera";
    /**
     * Upper bound on waiting for both cameras' first callbacks in probeDualCameraOpen; when it is
     * exceeded the probe yields null and nothing is stored.
     */
    private static final long OPEN_TIMEOUT_MS = 4000L;

    public DualCameraAvailability() {
    }

    /**
     * 判定设备是否可以进入双摄录像流程。
     *
     * @param context 应用上下文
     * @return {@code null} 表示可录制；否则返回一段面向用户的错误文案
     */
    @Nullable
    public static String checkDualRecordingAvailability(@NonNull Context context) {
        // getConcurrentCameraIds and isConcurrentSessionConfigurationSupported exist only from API
        // 30 (R), so older platforms are rejected before either is called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return "当前系统未开放前后摄像头同时录像能力，暂不支持分屏录像，可使用普通录像。";
        }
        CameraManager cameraManager =
                (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] frontAndBackCameraIds;
        try {
            // Index 0 is the back camera and index 1 the front one; the same array is later handed
            // to probeDualCameraOpen.
            frontAndBackCameraIds = findFrontAndBackCameraIds(cameraManager);
            if (frontAndBackCameraIds == null) {
                return "当前设备没有可同时使用的前后摄像头，暂不支持分屏录像，可使用普通录像。";
            }
            // 编码器需支持 1080x1440 或 1440x1080 / 30fps，否则不进入双摄流程。
            if (!DualCameraEncoder.isSizeSupported(1080, 1440, 30)
                    && !DualCameraEncoder.isSizeSupported(1440, 1080, 30)) {
                return "当前设备不支持分屏视频编码，暂不支持分屏录像，可使用普通录像。";
            }
            // A positive system answer is stored as true, so a later call whose query says no
            // still passes through the stored value.
            if (probeConcurrentSessionSupport(cameraManager)) {
                saveConcurrentSupported(context, true);
                return null;
            }
        } catch (CameraAccessException | RuntimeException exception) {
            // Any camera-service or runtime failure in the steps above yields the retry message
            // and leaves the stored verdict untouched.
            Log.w("ABCDualCamera", "availability check failed", exception);
            return "暂时无法确认双摄录像能力，请关闭其他相机应用后重试。";
        }

        SharedPreferences preferences =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reached only when the system query said no; a verdict stored by an earlier probe or by
        // an earlier positive query decides without opening cameras again.
        if (preferences.contains(CONCURRENT_SUPPORTED_KEY)) {
            boolean supported = preferences.getBoolean(CONCURRENT_SUPPORTED_KEY, false);
            return supported ? null : getUnsupportedMessage();
        }
        // Without CAMERA permission the open probe cannot run, so the flow is let through and
        // nothing is stored; the probe runs on a later call once permission is granted and no
        // verdict exists.
        if (context.checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Null means a timeout or an error and is not stored, so a later call probes again; true
        // or false is stored and reused.
        Boolean dualOpenSupported = probeDualCameraOpen(cameraManager, frontAndBackCameraIds);
        if (dualOpenSupported == null) {
            return "暂时无法确认双摄录像能力，请关闭其他相机应用后重试。";
        }
        saveConcurrentSupported(context, dualOpenSupported);
        return dualOpenSupported ? null : getUnsupportedMessage();
    }

    /**
     * Returned both for a stored false verdict and for a false open-probe result, so both cases
     * show the same text.
     */
    @NonNull
    public static String getUnsupportedMessage() {
        return "当前设备不支持前后摄像头同时录像，暂不支持分屏录像，可使用普通录像。";
    }

    /**
     * 查询系统声明支持的前后摄像头并发组合。
     *
     * <p>这里只调用 CameraManager.getConcurrentCameraIds() 和
     * isConcurrentSessionConfigurationSupported()，不打开相机。两个候选输出面都使用
     * 1920x1080，其中一个分给后摄、另一个分给前摄；它们只用于询问系统，结束后即释放。</p>
     */
    public static boolean probeConcurrentSessionSupport(@NonNull CameraManager cameraManager)
            throws CameraAccessException {
        // Slot 0 goes to the back camera and slot 1 to the front one in every pair; the surfaces
        // are created once so all pair queries reuse them.
        SurfaceTexture[] surfaceTextures = new SurfaceTexture[2];
        Surface[] querySurfaces = new Surface[2];
        try {
            for (int i = 0; i < querySurfaces.length; i++) {
                surfaceTextures[i] = new SurfaceTexture(false);
                surfaceTextures[i].setDefaultBufferSize(1920, 1080);
                querySurfaces[i] = new Surface(surfaceTextures[i]);
            }

            // Each set is one combination the platform declares can be open together; within it,
            // cameras failing the 1080p30 test are skipped and the rest are split by lens facing.
            for (Set<String> cameraIds : cameraManager.getConcurrentCameraIds()) {
                List<String> frontCameraIds = new ArrayList<>();
                List<String> backCameraIds = new ArrayList<>();
                for (String cameraId : cameraIds) {
                    CameraCharacteristics characteristics =
                            cameraManager.getCameraCharacteristics(cameraId);
                    if (!supports1080p30Output(characteristics)) {
                        continue;
                    }
                    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (Objects.equals(lensFacing, CameraCharacteristics.LENS_FACING_FRONT)) {
                        frontCameraIds.add(cameraId);
                    }
                    if (Objects.equals(lensFacing, CameraCharacteristics.LENS_FACING_BACK)) {
                        backCameraIds.add(cameraId);
                    }
                }
                // Every back-by-front pair in the set is tried; for example, back cameras 0 and 2
                // with front camera 1 give up to two queries, (0,1) then (2,1), stopping at the
                // first one supported.
                for (String backCameraId : backCameraIds) {
                    for (String frontCameraId : frontCameraIds) {
                        Map<String, SessionConfiguration> configurations = new HashMap<>();
                        String[] ids = {backCameraId, frontCameraId};
                        for (int i = 0; i < ids.length; i++) {
                            // The executor and the empty state callbacks only satisfy the
                            // constructor: these configurations are passed to the query and never
                            // used to create a session.
                            SessionConfiguration configuration = new SessionConfiguration(
                                    SessionConfiguration.SESSION_REGULAR,
                                    Collections.singletonList(new OutputConfiguration(
                                            querySurfaces[i])),
                                    Runnable::run,
                                    new CameraCaptureSession.StateCallback() {
                                        @Override
                                        public void onConfigured(
                                                @NonNull CameraCaptureSession session) {
                                        }

                                        @Override
                                        public void onConfigureFailed(
                                                @NonNull CameraCaptureSession session) {
                                        }
                                    });
                            // Keyed by camera ID; the two IDs differ because one camera faces
                            // front and the other back, so both entries survive.
                            configurations.put(ids[i], configuration);
                        }
                        if (cameraManager.isConcurrentSessionConfigurationSupported(
                                configurations)) {
                            return true;
                        }
                    }
                }
            }
            // No declared set holds an acceptable pair, which includes the case where
            // getConcurrentCameraIds returns no sets at all.
            return false;
        } finally {
            // Runs on every exit, including exceptions from getCameraCharacteristics; the null
            // checks cover a failure partway through creating the surfaces.
            for (Surface querySurface : querySurfaces) {
                if (querySurface != null) {
                    querySurface.release();
                }
            }
            for (SurfaceTexture surfaceTexture : surfaceTextures) {
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
            }
        }
    }

    /**
     * 返回首个满足 1080p30 输出的后摄与前摄 ID（依次为后摄、前摄）；任一缺失时返回 {@code null}。
     */
    @Nullable
    public static String[] findFrontAndBackCameraIds(@NonNull CameraManager cameraManager)
            throws CameraAccessException {
        // IDs are scanned in getCameraIdList order and the first qualifying camera of each facing
        // wins; other facings are ignored.
        String[] cameraIds = cameraManager.getCameraIdList();
        @Nullable String frontCameraId = null;
        @Nullable String backCameraId = null;
        for (String cameraId : cameraIds) {
            CameraCharacteristics characteristics =
                    cameraManager.getCameraCharacteristics(cameraId);
            if (!supports1080p30Output(characteristics)) {
                continue;
            }
            Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (frontCameraId == null && Objects.equals(lensFacing,
                    CameraCharacteristics.LENS_FACING_FRONT)) {
                frontCameraId = cameraId;
            }
            if (backCameraId == null && Objects.equals(lensFacing,
                    CameraCharacteristics.LENS_FACING_BACK)) {
                backCameraId = cameraId;
            }
        }
        // The order is back then front, matching the slot order used by the concurrent query.
        return frontCameraId == null || backCameraId == null
                ? null
                : new String[]{backCameraId, frontCameraId};
    }

    /**
     * All three conditions must hold: 1920x1080 among the SurfaceTexture output sizes, a minimum
     * frame duration at that size that allows 30 fps, and an auto-exposure target range whose
     * upper bound is exactly 30.
     */
    public static boolean supports1080p30Output(@NonNull CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size size = new Size(1920, 1080);
        // A missing configuration map or size list counts as unsupported instead of throwing.
        Size[] outputSizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null || !Arrays.asList(outputSizes).contains(size)) {
            return false;
        }
        // Durations are in nanoseconds; 1e9 / 30 is 33,333,333.3, so the limit below is that value
        // rounded up, and a camera reporting 33,333,333 ns passes.
        long minFrameDuration = map.getOutputMinFrameDuration(SurfaceTexture.class, size);
        // 最小帧时长超过 1/30 秒时无法达到 30fps。
        if (minFrameDuration > 33_333_334L) {
            return false;
        }
        Range<Integer>[] fpsRanges = characteristics.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges == null) {
            return false;
        }
        // Ranges such as [15, 30] or [30, 30] pass; [30, 60] fails even though it contains 30,
        // because its upper bound is not 30.
        for (Range<Integer> range : fpsRanges) {
            if (Integer.valueOf(30).equals(range.getUpper())
                    && range.contains(Integer.valueOf(30))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 实际打开前后摄再关闭，验证两者能否同时打开。超时或出错时返回 {@code null}。
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public static Boolean probeDualCameraOpen(@NonNull CameraManager cameraManager,
                                              @Nullable String[] frontAndBackCameraIds) {
        // Callbacks run on this dedicated looper thread, not on the caller's thread, so the caller
        // can block on the latch below without holding up the callbacks.
        HandlerThread handlerThread = new HandlerThread("DualCameraProbe");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // Counts one per camera and goes down only at that camera's first callback; await succeeds
        // once both cameras have answered, whether they opened or failed.
        CountDownLatch latch = new CountDownLatch(2);
        CameraDevice[] devices = new CameraDevice[2];
        // Arrays let the anonymous callbacks, which run on the probe thread, update state that the
        // calling thread and the cleanup task read.
        final boolean[] failed = {false};
        final boolean[] reported = new boolean[2];
        // requested[i] is set only after openCamera returns without throwing, so quitWhenSettled
        // does not wait for a camera whose open request failed.
        final boolean[] requested = new boolean[2];
        final boolean[] finished = {false};
        try {
            for (int i = 0; i < 2; i++) {
                int index = i;
                cameraManager.openCamera(frontAndBackCameraIds[i],
                        new CameraDevice.StateCallback() {
                            @Override
                            public void onOpened(@NonNull CameraDevice camera) {
                                devices[index] = camera;
                                // The camera opened after cleanup already ran, and that cleanup
                                // pass never saw this device, so it is closed here at once.
                                if (finished[0]) {
                                    camera.close();
                                }
                                reportFirstCallback(index, reported, requested, finished, latch,
                                        handlerThread);
                            }

                            @Override
                            public void onDisconnected(@NonNull CameraDevice camera) {
                                camera.close();
                                // Any disconnect or error, even after a successful open, makes the
                                // result false; for example, if the back camera opens and the
                                // front one errors, the latch reaches zero with failed set, the
                                // probe returns false and the caller stores false.
                                failed[0] = true;
                                reportFirstCallback(index, reported, requested, finished, latch,
                                        handlerThread);
                            }

                            @Override
                            public void onError(@NonNull CameraDevice camera, int error) {
                                camera.close();
                                failed[0] = true;
                                reportFirstCallback(index, reported, requested, finished, latch,
                                        handlerThread);
                            }
                        }, handler);
                requested[i] = true;
            }
            // A timeout means at least one camera gave no first callback within the limit; null is
            // returned and the cleanup below still runs.
            if (!latch.await(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return null;
            }
            // Both devices must be set and no failure flagged; writes made before each countDown
            // are visible here once await returns.
            return !failed[0] && devices[0] != null && devices[1] != null;
        } catch (CameraAccessException | RuntimeException | InterruptedException exception) {
            // An openCamera refusal, a runtime error or an interrupt all end as null, which the
            // caller turns into the retry message.
            Log.w("ABCDualCamera", "availability probe failed", exception);
            return null;
        } finally {
            // This also runs after a timeout or exception. Closing runs on the probe thread, and
            // the looper stops only after every requested camera has reported, so a camera that
            // opens late is closed in its own callback.
            handler.post(() -> {
                finished[0] = true;
                for (CameraDevice device : devices) {
                    if (device != null) {
                        device.close();
                    }
                }
                quitWhenSettled(reported, requested, finished, handlerThread);
            });
        }
    }

    /**
     * A camera that opens and later disconnects calls this twice, but the latch is decremented
     * only once per index. Stopping is then re-checked because this may be the last report
     * awaited.
     */
    private static void reportFirstCallback(int index, boolean[] reported, boolean[] requested,
                                            boolean[] finished, CountDownLatch latch,
                                            HandlerThread handlerThread) {
        if (!reported[index]) {
            reported[index] = true;
            latch.countDown();
        }
        quitWhenSettled(reported, requested, finished, handlerThread);
    }

    /**
     * The thread may stop only when cleanup has run and every camera that was actually requested
     * has reported; quitSafely still handles messages already due, so pending callbacks are not
     * dropped.
     */
    private static void quitWhenSettled(boolean[] reported, boolean[] requested,
                                        boolean[] finished, HandlerThread handlerThread) {
        if (finished[0] && (reported[0] || !requested[0]) && (reported[1] || !requested[1])) {
            handlerThread.quitSafely();
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following contains check in the same process sees the new value.
     */
    public static void saveConcurrentSupported(@NonNull Context context, boolean supported) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(CONCURRENT_SUPPORTED_KEY, supported)
                .apply();
    }
}
