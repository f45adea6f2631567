// Stand-in for BGA-QRCode's QRCodeView (not served): a scanner view; the camera is not rebuilt, frames handed to
// scanFrame are decoded with zxing (served) and a found code goes to the delegate while spotting.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    protected Delegate mDelegate;
    private boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /** The camera is not rebuilt: frames come through scanFrame. */
    public void startCamera() {
    }

    public void startSpot() {
        mSpotting = true;
    }

    public void startSpotAndShowRect() {
        mSpotting = true;
    }

    public void stopSpotAndHiddenRect() {
        mSpotting = false;
    }

    public void stopCamera() {
        if (mSpotting && mDelegate != null) {
            mDelegate.onScanQRCodeStopped();
        }
        mSpotting = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /** A camera frame: while spotting, a code found in it is reported once and spotting stops. */
    public void scanFrame(Bitmap frame) {
        if (!mSpotting) return;
        String result = decode(frame);
        if (result != null && mDelegate != null) {
            mSpotting = false;
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    protected abstract String decode(Bitmap frame);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();

        void onScanQRCodeStopped();
    }
}
