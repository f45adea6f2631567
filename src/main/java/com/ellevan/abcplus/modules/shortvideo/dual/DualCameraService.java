package com.ellevan.abcplus.modules.shortvideo.dual;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the dual camera device service (front and back cameras composed into one
 * recording): a camera device and a renderer, which this host does not have. It checks the device
 * with DualCameraAvailability and tells the screen why dual recording is not possible; it opens no
 * camera and records nothing. The screen's settings calls are kept so that it runs as on a phone.
 */
public final class DualCameraService {

    /** What the screen hears from the service, on the main thread. */
    public interface Listener {
        void unavailable(String error);

        void notice(String message);

        void ready(List<Quality> items, Quality quality, float[] zoomRanges);

        void recording(boolean recording);

        void capturing(boolean capturing);

        void saved(Uri uri, boolean isJpg);

        void saveFailed(File file, boolean isJpg, String message);

        void failed(String error);
    }

    /** An output size of the composed recording, 16:9, named by its height. */
    public static final class Quality {
        public final int width;
        public final int height;

        public Quality(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public String label() {
            return width * 9 / 16 + "P";
        }
    }

    public final Context context;
    public final Listener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public DualCameraLayout layout;
    public Quality quality;
    public boolean liveCapture;
    public boolean thermalThrottle;
    public boolean previewing;

    public DualCameraService(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** Checks the device; without concurrent front and back cameras the screen is told why. */
    public void startPreview(Surface surface, int width, int height, int rotationDegrees, DualCameraLayout layout) {
        this.layout = layout;
        String error = DualCameraAvailability.checkDualRecordingAvailability(context);
        if (error == null) {
            error = DualCameraAvailability.getUnsupportedMessage();
        }
        String message = error;
        previewing = false;
        mainHandler.post(() -> listener.unavailable(message));
    }

    public void stopPreview() {
        previewing = false;
    }

    public void release() {
        previewing = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void resizeSurface(int width, int height, int rotationDegrees) {
    }

    public void updateLayout(DualCameraLayout layout) {
        this.layout = layout;
    }

    public void selectQuality(Quality quality) {
        this.quality = quality;
    }

    public void setLiveCapture(boolean liveCapture) {
        this.liveCapture = liveCapture;
    }

    public void setThermalThrottle(boolean thermalThrottle) {
        this.thermalThrottle = thermalThrottle;
    }

    public void setZoom(boolean sub, float zoom) {
    }

    public void startRecording() {
        if (!previewing) {
            mainHandler.post(() -> listener.failed(DualCameraAvailability.getUnsupportedMessage()));
        }
    }

    public void stopRecording() {
        mainHandler.post(() -> listener.recording(false));
    }

    public void takePhoto(boolean flashOn) {
        if (!previewing) {
            mainHandler.post(() -> listener.failed(DualCameraAvailability.getUnsupportedMessage()));
        }
    }

    public void savePending(File file, boolean isJpg) {
        mainHandler.post(() -> listener.saveFailed(file, isJpg, DualCameraAvailability.getUnsupportedMessage()));
    }
}
