package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.video.ShadowCameraRecorder;

import com.clj.fastble.BleManager;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stub.server.StubServer;

/** The record job from the record button, with the host's stand-in for the camera's recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi",
        shadows = {ShadowCameraRecorder.class, ShadowCameraRecorder.ShadowRecording.class, FfprobeMetadataRetriever.class})
public class RecordButtonJobTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start(null);
        ScreenTestSupport.endEarlierBleScans();
    }

    @After
    public void closeScreenAndCamera() throws Exception {
        RecordActivity2Test.closeScreen();
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void theButtonAsksForTheModeRecordsScoresAndSavesTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "A4:C1:38:00:27:01";
        BleDeviceManager.getInstance().connectDevice(app, advertiseMarkerButton(mac));
        RecordActivity2Test.idle(2);
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        ScoreMarkerController scores = fragment.getScoreMarkerController();

        tap(fragment.btn_record);
        RecordActivity2Test.idle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(fragment.cameraManager.isRecordingActive());
        dialog.findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_match).performClick();
        ScreenTestSupport.waitUntil(() -> fragment.cameraManager.isRecordingActive());

        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        RecordActivity2Test.idle(8);
        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        RecordActivity2Test.idle(8);
        assertEquals(2, scores.getTeamScore(mac));

        Thread.sleep(1500);
        tap(fragment.btn_record);
        ScreenTestSupport.waitUntil(() -> !fragment.cameraManager.isRecordingActive());
        RecordActivity2Test.idle(20);
        // The session keeps its markers and the video the recorder handed over.
        assertEquals(2, RecordTimeHelper.getInstance().getRecordsFor(mac).size());
        File[] videos = new File(fragment.cameraManager.getVideoPath()).getParentFile().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 1024);
    }
}
