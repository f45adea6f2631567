package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.video.ShadowCameraRecorder;

import com.clj.fastble.BleManager;
import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.lxj.xpopup.impl.ConfirmPopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stub.server.StubServer;

/** A recording cut off by the app going to the background resumes from the record button and is cut across both parts at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi",
        shadows = {ShadowCameraRecorder.class, ShadowCameraRecorder.ShadowRecording.class, FfprobeMetadataRetriever.class})
public class RecordInterruptionJobTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start(null);
        ScreenTestSupport.endEarlierBleScans();
    }

    @After
    public void closeScreenAndCamera() throws Exception {
        RecordActivity2Test.closeScreen();
    }

    @Test
    public void anInterruptedRecordingResumesFromTheButtonAndIsMergedAtTheEnd() throws Exception {
        String mac = "A4:C1:38:00:27:02";
        BleDeviceManager.getInstance().connectDevice(RuntimeEnvironment.getApplication(), advertiseMarkerButton(mac));
        RecordActivity2Test.idle(2);
        // Paused, the clock follows the test's idling (RecordButtonJobTest): the parts are as long as the test runs them.
        ShadowChoreographer.setPaused(true);
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        RecordButtonJobTest.tap(fragment.btn_record);
        RecordActivity2Test.idle(3);
        ShadowDialog.getLatestDialog().findViewById(com.ellevan.abcplus.R.id.ll_basketball_mode_match).performClick();
        ScreenTestSupport.waitUntil(() -> fragment.cameraManager.isRecordingActive());
        recordFor(5_000);
        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        ScreenTestSupport.waitUntil(() -> fragment.getScoreMarkerController().getTeamScore(mac) == 1);

        // The app goes to the background (a call, the home key): the recording is cut off, its part and markers kept.
        RecordActivity2Test.screen.pause().stop();
        // The part is saved (the recorder's finalize) before the user comes back.
        ScreenTestSupport.waitUntil(() -> fragment.getRecordClipController().hasClips() && fragment.cameraManager.getRecordingState() == 1);
        File folder = new File(fragment.cameraManager.getVideoPath()).getParentFile();
        RecordActivity2Test.screen.restart().resume();
        ScreenTestSupport.waitUntil(() -> fragment.canStartRecording() && fragment.btn_record.isClickable());

        // The record button carries the recording on, a score right after; a second tap ends it and the end confirm asks to cut now.
        RecordButtonJobTest.tap(fragment.btn_record);
        ScreenTestSupport.waitUntil(() -> fragment.cameraManager.isRecordingActive());
        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        recordFor(12_000);
        RecordButtonJobTest.tap(fragment.btn_record);
        ScreenTestSupport.waitUntil(() -> !fragment.cameraManager.isRecordingActive());
        RecordActivity2Test.idle(20);
        File[] parts = folder.listFiles((dir, name) -> name.contains("_part_"));
        assertEquals(2, parts.length);
        ViewGroup content = fragment.getActivity().findViewById(android.R.id.content);
        ConfirmPopupView confirm = (ConfirmPopupView) content.getChildAt(content.getChildCount() - 1);
        View cutNow = null;
        for (View v : confirm.getTouchables()) if (v instanceof TextView && "立即剪辑".contentEquals(((TextView) v).getText())) cutNow = v;
        cutNow.performClick();

        // A clip reaching across the interruption is cut from both parts ("_part1": its second source), and the
        // pieces are merged into the marker button's one video: a window around each press (8 s before, 2 s after),
        // so the recording's last seconds are in none.
        Set<String> pieces = new HashSet<>();
        File merged = ScreenTestSupport.await(() -> {
            List<File> videos = videos();
            videos.forEach(f -> pieces.add(f.getName()));
            boolean piecesLeft = videos.stream().anyMatch(f -> f.getName().startsWith("yihao"));
            return piecesLeft ? null : videos.stream().filter(f -> f.getName().startsWith("一号")).findFirst().orElse(null);
        }, 120_000);
        assertTrue(pieces.toString(), pieces.stream().anyMatch(name -> name.startsWith("yihao") && name.endsWith("_part1.mp4")));
        double seconds = VideoClipUtilsTest.probeDuration(merged);
        double recorded = VideoClipUtilsTest.probeDuration(parts[0]) + VideoClipUtilsTest.probeDuration(parts[1]);
        assertTrue(seconds + " of " + recorded, seconds > 2 && seconds < recorded - 3);
    }

    /** The user records on for ms of wall-clock time (the markers' clock), the looper's clock (the recorder's) kept alongside. */
    static void recordFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(170);
            RecordActivity2Test.idle(1);
        }
    }

    /** Every video the app has written: the recording's parts, the trimmer's pieces and what it published. */
    static List<File> videos() {
        File root = RuntimeEnvironment.getApplication().getCacheDir().getParentFile().getParentFile();
        try (Stream<Path> files = Files.walk(root.toPath())) {
            return files.map(Path::toFile).filter(f -> f.getName().endsWith(".mp4")).collect(Collectors.toList());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
