/*
 * Connects a simulated BLE marker button, then opens the record screen and starts recording
 * through RecordActivity2Test's helpers. It fires one button notification and checks that the
 * scoreboard overlay is visible with one entry scored "1". The overlay is then drawn into an ARGB
 * bitmap the size of the view. The check is that lastPanelRect has area and lies within the view's
 * bounds. Before each test the stub server is started and earlier BLE scans are ended; afterwards
 * the screen and camera are closed.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.clj.fastble.BleManager;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The scoreboard the record screen draws over its preview from the score state, during a recording. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi")
public class BleScoreboardRendererTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start(null);
        // Earlier tests' BLE scans are ended before this one connects its own button.
        ScreenTestSupport.endEarlierBleScans();
    }

    @After
    public void closeScreenAndCamera() throws Exception {
        RecordActivity2Test.closeScreen();
    }

    @Test
    public void aButtonScoreShowsOnTheBoardDrawnOverThePreview() throws Exception {
        String mac = "A4:C1:38:00:99:AA";
        // The button is connected before the record screen opens, and idle(2) runs the pending
        // work in between.
        BleDeviceManager.getInstance().connectDevice(RuntimeEnvironment.getApplication(), advertiseMarkerButton(mac));
        RecordActivity2Test.idle(2);
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        RecordActivity2Test.recordingStarted(fragment.cameraManager);
        // Sends the one-byte payload {1} from the button's address; the board then shows a score
        // of 1.
        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        RecordActivity2Test.idle(10);

        BleScoreboardOverlayView board = fragment.bleScoreboardOverlayView;
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(1, board.entries.size());
        assertEquals("1", board.entries.get(0).score);
        // lastPanelRect is checked only after a draw into this bitmap, which is sized to the view
        // from the 1080×1920 qualifiers.
        Bitmap frame = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(frame));
        assertNotNull(board.lastPanelRect);
        // The renderer placed the panel inside the view, above the preview.
        assertTrue(board.lastPanelRect.width() > 0 && board.lastPanelRect.height() > 0);
        assertTrue(new RectF(0, 0, board.getWidth(), board.getHeight()).contains(board.lastPanelRect));
    }
}
