/*
 * Back-camera variant of RecordVideoManger. It forwards every constructor argument unchanged and
 * calls the parent's rotateBitmap and applyRecorderOrientation with 0 as the first argument,
 * keeping the given camera position.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

public class BackCameraRecordManager extends RecordVideoManger {
    public BackCameraRecordManager(Context context, boolean setPreviewSizeScreen, IRecordListener listener, SurfaceView surfaceView, RelativeLayout mainLayout, RelativeLayout mainForground, View focusView) {
        super(context, setPreviewSizeScreen, listener, surfaceView, mainLayout, mainForground, focusView);
    }

    /**
     * The photo bytes go to the parent as received; only the fixed first argument differs.
     */
    @Override
    public Bitmap rotatePhoto(int cameraPosition, byte[] data) {
       return super.rotateBitmap(0,cameraPosition,data);
    }

    @Override
    public void setRecorderOrientation(int cameraPosition) {
       super.applyRecorderOrientation(0,cameraPosition);
    }
}
