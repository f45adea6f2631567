package cn.bingoogolapple.qrcode.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** QR codes drawn by QRCodeEncoder are read back by the scanner view, both through zxing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZXingViewTest {
    @Test
    public void scannerReadsAnEncodedCodeOnceWhileSpotting() {
        String content = "https://example.test/share?code=123456&名字=好球";
        Bitmap code = QRCodeEncoder.syncEncodeQRCode(content, 300, Color.BLACK);
        String[] found = new String[1];
        ZXingView view = new ZXingView(RuntimeEnvironment.getApplication(), null);
        view.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                found[0] = result;
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
            }

            @Override
            public void onScanQRCodeStopped() {
            }
        });

        view.scanFrame(code);
        assertNull(found[0]);

        view.startSpotAndShowRect();
        view.scanFrame(code);
        assertEquals(content, found[0]);
    }

    @Test
    public void blankImageHoldsNoCodeAndEmptyContentMakesNone() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(QRCodeDecoder.syncDecodeQRCode(blank));
        assertNull(QRCodeEncoder.syncEncodeQRCode("", 200, Color.BLACK));
    }
}
