package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.video.ShadowCameraRecorder;

import com.ellevan.abcplus.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi", shadows = {ShadowCameraRecorder.class, ShadowCameraRecorder.ShadowRecording.class})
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
    public void theRecordButtonAsksForTheModeAndStartsTheRecording() throws Exception {
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("state=" + fragment.cameraManager.getRecordingState() + " clickable=" + fragment.btn_record.isClickable());
        tap(fragment.btn_record);
        RecordActivity2Test.idle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_match).performClick();
        System.out.println("chosen=" + fragment.basketballModeChosen + " ai=" + fragment.isBasketballAiActive() + " can=" + fragment.canStartRecording() + " rs=" + fragment.cameraManager.getRecordingState()+ " pending=" + fragment.isPendingPreviewStart + " rec=" + fragment.isRecording());
        RecordActivity2Test.idle(40);
        System.out.println("after: state=" + fragment.cameraManager.getRecordingState() + " active=" + fragment.cameraManager.isRecordingActive());
        assertTrue(fragment.cameraManager.isRecordingActive());
        Thread.sleep(2500);
        tap(fragment.btn_record);
        RecordActivity2Test.idle(60);
        System.out.println("stopped: active=" + fragment.cameraManager.isRecordingActive() + " path=" + fragment.cameraManager.getVideoPath());
    }
}
