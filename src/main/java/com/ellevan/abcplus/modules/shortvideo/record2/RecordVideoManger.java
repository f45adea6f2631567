package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the SurfaceView recorders. It keeps the views it was given, turns accelerometer values
 * into a device orientation, rotates still captures upright and works out the orientation hint
 * for the recorded video. Subclasses choose the device orientation they record in.
 */
public class RecordVideoManger {
    public final Context context;
    public final boolean setPreviewSizeScreen;
    public final IRecordListener listener;
    public final SurfaceView surfaceView;
    public final RelativeLayout mainLayout;
    public final RelativeLayout mainForground;
    public final View focusView;
    /** Degrees the recorded video is to be turned by when played. */
    public int recorderOrientationHint;

    public RecordVideoManger(Context context, boolean setPreviewSizeScreen, IRecordListener listener, SurfaceView surfaceView,
                             RelativeLayout mainLayout, RelativeLayout mainForground, View focusView) {
        this.context = context;
        this.setPreviewSizeScreen = setPreviewSizeScreen;
        this.listener = listener;
        this.surfaceView = surfaceView;
        this.mainLayout = mainLayout;
        this.mainForground = mainForground;
        this.focusView = focusView;
    }

    /**
     * Device orientation from the accelerometer's x and y, snapped to 0, 90, 180 or 270 as an
     * OrientationEventListener gives it: 0 upright, 90 with the left side on top, 270 with the right
     * side on top.
     */
    public static int calculateOrientation(float x, float y) {
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(y, -x)));
        angle = ((angle % 360) + 360) % 360;
        return ((angle + 45) / 90 % 4) * 90;
    }

    public Bitmap rotatePhoto(int cameraPosition, byte[] data) {
        return rotateBitmap(0, cameraPosition, data);
    }

    public void setRecorderOrientation(int cameraPosition) {
        applyRecorderOrientation(0, cameraPosition);
    }

    /**
     * Decodes a JPEG capture and turns it by the camera's mounting angle plus the device
     * orientation; a front camera image is mirrored as well.
     */
    public Bitmap rotateBitmap(int orientation, int cameraPosition, byte[] data) {
        Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(computeRotation(orientation, cameraPosition));
        if (isFront(cameraPosition)) {
            matrix.postScale(-1f, 1f);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public void applyRecorderOrientation(int orientation, int cameraPosition) {
        recorderOrientationHint = computeRotation(orientation, cameraPosition);
    }

    public final int computeRotation(int orientation, int cameraPosition) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraPosition, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    public final boolean isFront(int cameraPosition) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraPosition, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
