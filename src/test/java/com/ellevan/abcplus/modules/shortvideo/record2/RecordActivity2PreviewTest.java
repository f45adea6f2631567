package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/**
 * The recording screen binds the stand-in back camera (see RecordActivity2Test). CameraX 1.5.3's camera2 backend needs
 * kotlin-stdlib 2.0.21 (its declared dependency) at test run time; with the 1.7.22 stdlib it cannot start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi")
public class RecordActivity2PreviewTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start(null);
        shadowOf(Looper.getMainLooper()).idle();
        BleDeviceManager.getInstance().release();
        BleManager.getInstance().cancelScan();
        // Runs anything that the release and scan cancel posted to the main looper before the
        // screen opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeScreenAndCamera() throws Exception {
        RecordActivity2Test.closeScreen();
    }

    @Test
    public void opensWithTheBackCameraPreviewBoundAndWaitsForTheRecordButton() throws Exception {
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        CameraXManager camera = fragment.cameraManager;
        assertNotNull(camera.camera);
        assertTrue(camera.cameraProvider.isBound(camera.preview));
        assertTrue(camera.cameraProvider.isBound(camera.videoCapture));
        // Binding only readies the camera; recording stays off until the button is pressed.
        assertFalse(camera.isRecordingActive());
        assertTrue(fragment.btn_record.isClickable());
    }

}
