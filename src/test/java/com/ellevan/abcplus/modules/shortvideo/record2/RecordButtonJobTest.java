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
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.video.ShadowCameraRecorder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.home.main.MainFragment;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsKeywordSpottingTest;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsProcessService;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoFolderActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.util.AudioPlayer;
import com.k2fsa.sherpa.onnx.KeywordSpotter;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The record job from the home screen's record button, with the host's stand-ins for the camera's recorder and the keyword spotter. */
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
        ShadowAudioRecord.clearSource();
        AudioPlayer.stop();
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void fromHomeTheButtonAsksForTheModeRecordsScoresByButtonAndVoiceAndSavesTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "A4:C1:38:00:27:01";
        BleDeviceManager.getInstance().connectDevice(app, advertiseMarkerButton(mac));
        RecordActivity2Test.idle(2);
        // The phone has room for recordings; the offline keyword model is downloaded; the speaker talks.
        // Robolectric's running choreographer moves the clock on by a frame at every frame it schedules, so the screen's
        // animations would run the clock far ahead of the keyword service's audio thread, whose watchdog then finds the
        // microphone silent and restarts it; paused, frames come at their delay and the clock follows the test's idling.
        ShadowChoreographer.setPaused(true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LocalKwsKeywordSpottingTest.installModel(app);
        LocalKwsKeywordSpottingTest.speak();
        // A signed-in user with voice recognition quota (cloud recognition is billed by it).
        String user = "录像用户" + System.nanoTime();
        StoreSeeds.add("{\"users\":[{\"name\":\"" + user + "\",\"password\":\"123456\",\"voice_granted_seconds\":3600}]}");
        ScreenTestSupport.login(user);
        // The ":local_kws" process's service; here it runs in the test's process.
        ServiceController<LocalKwsProcessService> kws = Robolectric.buildService(LocalKwsProcessService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalKwsProcessService.class),
                kws.get().onBind(new Intent(app, LocalKwsProcessService.class)));

        // Home → 开始录制 opens the record screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MainFragment main = ScreenTestSupport.await(() -> {
            for (Fragment f : home.mContanierFragment.getChildFragmentManager().getFragments()) if (f instanceof MainFragment) return (MainFragment) f;
            return null;
        });
        main.getView().findViewById(com.ellevan.abcplus.R.id.rl_hero_record).performClick();
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen(ScreenTestSupport.nextStarted(home, RecordActivity2.class));
        ScoreMarkerController scores = fragment.getScoreMarkerController();

        // 语音识别 switched on in the screen's settings window.
        fragment.llRecordMenuConfig.performClick();
        RecordActivity2Test.idle(3);
        fragment.settingsPopWindow.getContentView().findViewById(com.ellevan.abcplus.R.id.ctv_voice_recognition).performClick();
        RecordActivity2Test.idle(3);

        tap(fragment.btn_record);
        RecordActivity2Test.idle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(fragment.cameraManager.isRecordingActive());
        dialog.findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_match).performClick();
        ScreenTestSupport.waitUntil(() -> fragment.cameraManager.isRecordingActive());

        for (int press = 0; press < 2; press++) {
            BleManager.getInstance().simulateNotification(mac, new byte[]{1});
            RecordActivity2Test.idle(8);
            Thread.sleep(1000); // two presses a second apart, not one double press
        }
        assertEquals(2, scores.getTeamScore(mac));

        // Two spoken commands score for their teams; a word that is no command does not.
        ScreenTestSupport.waitUntil(() -> ShadowLog.getLogsForTag("LocalKwsTrace").stream()
                .anyMatch(log -> log.msg.startsWith("stage=remote_client action=ready started=true")));
        KeywordSpotter.simulateKeywordHeard("主加二");
        ScreenTestSupport.waitUntil(() -> scores.getTeamScore("p1") == 2);
        KeywordSpotter.simulateKeywordHeard("客加三");
        ScreenTestSupport.waitUntil(() -> scores.getTeamScore("p2") == 3);
        KeywordSpotter.simulateKeywordHeard("吃饭了");
        RecordActivity2Test.idle(10);
        assertEquals(2, scores.getTeamScore("p1"));
        assertEquals(3, scores.getTeamScore("p2"));
        // 恭喜发财 plays its ad; a score word inside the ad's audio does not score.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        KeywordSpotter.simulateKeywordHeard("恭喜发财");
        ScreenTestSupport.waitUntil(() -> AudioPlayer.isPlaying);
        KeywordSpotter.simulateKeywordHeard("主加二");
        RecordActivity2Test.idle(10);
        assertEquals(2, scores.getTeamScore("p1"));

        tap(fragment.btn_record);
        ScreenTestSupport.waitUntil(() -> !fragment.cameraManager.isRecordingActive());
        RecordActivity2Test.idle(20);
        kws.destroy();
        // The session keeps the button's marker (presses a second apart share one clip, scored 2) and the video the
        // recorder handed over.
        ArrayList<RecordBean> marks = RecordTimeHelper.getInstance().getRecordsFor(mac);
        assertEquals(2, marks.get(marks.size() - 1).count);
        File[] videos = new File(fragment.cameraManager.getVideoPath()).getParentFile().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 1024);
    }

    @Test
    public void twoMarkerButtonsPressedInOneRecordingCutNowGiveAHighlightEach() throws Exception {
        String[] buttons = {"A4:C1:38:00:27:03", "A4:C1:38:00:27:04"};
        for (String mac : buttons) {
            BleDeviceManager.getInstance().connectDevice(RuntimeEnvironment.getApplication(), advertiseMarkerButton(mac));
            ScreenTestSupport.waitUntil(() -> BleManager.getInstance().isConnected(mac));
        }
        ShadowChoreographer.setPaused(true);
        // One shared storage, as on a phone: the host's media store keeps its files under the external storage
        // directory, the app's session folders lie under the public DCIM directory, which the host puts elsewhere.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        tap(fragment.btn_record);
        RecordActivity2Test.idle(3);
        ShadowDialog.getLatestDialog().findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_match).performClick();
        ScreenTestSupport.waitUntil(() -> fragment.cameraManager.isRecordingActive());
        RecordInterruptionJobTest.recordFor(6_000);
        for (String mac : buttons) {
            BleManager.getInstance().simulateNotification(mac, new byte[]{1});
            RecordInterruptionJobTest.recordFor(1_000);
        }
        assertEquals(2, RecordTimeHelper.getInstance().getCount());
        tap(fragment.btn_record);
        ScreenTestSupport.waitUntil(() -> !fragment.cameraManager.isRecordingActive());
        RecordActivity2Test.idle(20);

        // The end dialog counts the buttons' groups; 立即剪辑 cuts one highlight a button from the one recorded part.
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) end.findViewById(com.ellevan.abcplus.R.id.tv_group_selector_summary)).getText().toString().startsWith("检测到 2 组打点记录"));
        TextView cutNow = end.findViewById(com.ellevan.abcplus.R.id.btn_group_selector_confirm);
        assertEquals("立即剪辑", cutNow.getText().toString());
        cutNow.performClick();
        // One highlight a button, published from the trimmer into the session's folder; its row on the local videos
        // page counts them with the recorded part and opens the session's page, which lists them.
        File session = new File(fragment.cameraManager.getVideoPath()).getParentFile();
        ScreenTestSupport.await(() -> session.list((dir, name) -> name.startsWith("一号") || name.startsWith("二号")).length == 2 ? true : null, 90_000);
        LocalVideoFolderActivity folders = Robolectric.buildActivity(LocalVideoFolderActivity.class).setup().get();
        RecyclerView list = folders.findViewById(com.ellevan.abcplus.R.id.rv_local_folders);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(com.ellevan.abcplus.R.id.tv_video_num)).getText().toString().startsWith("3个视频"));
        row.performClick();
        Intent open = ScreenTestSupport.nextStarted(folders, LocalVideoSelectActivity.class);
        assertEquals(session.getName(), open.getStringExtra("folder_name"));
        LocalVideoSelectActivity page = Robolectric.buildActivity(LocalVideoSelectActivity.class, open).setup().get();
        ScreenTestSupport.await(() -> ScreenTestSupport.shows(page, "一号") && ScreenTestSupport.shows(page, "二号") ? true : null);
    }
}
