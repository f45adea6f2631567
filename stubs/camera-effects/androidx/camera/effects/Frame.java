// Stand-in for androidx.camera.effects' Frame (camera-effects is not served): one camera frame whose overlay canvas
// is drawn on.
package androidx.camera.effects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Size;

public class Frame {
    private final Canvas overlayCanvas;
    private final Rect cropRect;
    private final int rotationDegrees;
    private final Size size;

    public Frame(Canvas overlayCanvas, Rect cropRect, int rotationDegrees, Size size) {
        this.overlayCanvas = overlayCanvas;
        this.cropRect = cropRect;
        this.rotationDegrees = rotationDegrees;
        this.size = size;
    }

    public Canvas getOverlayCanvas() {
        return overlayCanvas;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public Size getSize() {
        return size;
    }
}
