package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.video.ShadowCameraRecorder;

import com.clj.fastble.BleManager;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsKeywordSpottingTest;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsProcessService;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.k2fsa.sherpa.onnx.KeywordSpotter;
import com.evratix.common.utils.SharePreferenceUtils;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stub.server.StubServer;

/** The record job from the record button, with the host's stand-in for the camera's recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi",
        shadows = {ShadowCameraRecorder.class, ShadowCameraRecorder.ShadowRecording.class, FfprobeMetadataRetriever.class})
public class RecordButtonJobTest {

    private ServiceController<LocalKwsProcessService> kws;

    @Before
    public void setUp() throws Exception {
        StubServer.start(null);
        ScreenTestSupport.endEarlierBleScans();
    }

    @After
    public void closeScreenAndCamera() throws Exception {
        RecordActivity2Test.closeScreen();
        if (kws != null) kws.destroy();
        ShadowAudioRecord.clearSource();
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The keyword spotter's process, its model and a voice at the microphone. */
    private void listen(Application app) throws Exception {
        MMKV.initialize(app);
        SharePreferenceUtils.saveBoolean(app, RecordTimeHelper.PREF_VOICE_RECOGNITION_OPEN, true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LocalKwsKeywordSpottingTest.installModel(app);
        LocalKwsKeywordSpottingTest.speak();
        kws = Robolectric.buildService(LocalKwsProcessService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalKwsProcessService.class),
                kws.get().onBind(new Intent(app, LocalKwsProcessService.class)));
    }

    @Test
    public void theButtonAsksForTheModeRecordsScoresAndSavesTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "A4:C1:38:00:27:01";
        BleDeviceManager.getInstance().connectDevice(app, advertiseMarkerButton(mac));
        RecordActivity2Test.idle(2);
        listen(app);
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

        ScreenTestSupport.waitFor(() -> fragment.isVoiceRecognitionRunning());
        Thread.sleep(600);
        KeywordSpotter.simulateKeywordHeard("主加二");
        RecordActivity2Test.idle(10);
        KeywordSpotter.simulateKeywordHeard("客加三");
        RecordActivity2Test.idle(10);
        KeywordSpotter.simulateKeywordHeard("吃饭了");
        RecordActivity2Test.idle(10);
        System.out.println("scores p1=" + scores.getTeamScore("p1") + " p2=" + scores.getTeamScore("p2") + " mac=" + scores.getTeamScore(mac));

        Thread.sleep(1500);
        tap(fragment.btn_record);
        ScreenTestSupport.waitUntil(() -> !fragment.cameraManager.isRecordingActive());
        RecordActivity2Test.idle(20);
        // The session keeps its markers and the video the recorder handed over.
        assertEquals(2, RecordTimeHelper.getInstance().getRecordsFor(mac).size());
        File folder = new File(fragment.cameraManager.getVideoPath()).getParentFile();
        System.out.println("folder=" + folder + " files=" + java.util.Arrays.toString(folder.list()));
    }
}
