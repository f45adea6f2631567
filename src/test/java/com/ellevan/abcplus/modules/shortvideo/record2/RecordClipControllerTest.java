package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.clj.fastble.BleManager;
import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.bean.RecordVideoInfo;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stub.server.StubServer;

/** After a recording in parts, the clips around the markers are cut from the part that holds them and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi", shadows = FfprobeMetadataRetriever.class)
public class RecordClipControllerTest {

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
    public void aMarkerInTheSecondPartIsCutFromThatPartAndSaved() throws Exception {
        String mac = "A4:C1:38:00:BB:CC";
        BleDeviceManager.getInstance().connectDevice(RuntimeEnvironment.getApplication(), advertiseMarkerButton(mac));
        RecordActivity2Test.idle(2);
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        CameraXManager camera = fragment.cameraManager;
        // The record start opens its session (folder and file), then the encoder starts.
        camera.restoreSession();
        RecordActivity2Test.recordingStarted(camera);
        // The part being recorded now, and an earlier part of the same recording kept as a clip.
        File current = new File(camera.getVideoPath());
        File folder = current.getParentFile();
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File made = VideoClipUtilsTest.makeVideoIn(folder);
        assertTrue(made.renameTo(current));
        File earlier = VideoClipUtilsTest.makeVideoIn(folder);
        RecordClipController clips = fragment.getRecordClipController();
        clips.addClip(earlier.getPath(), camera.elapsedBase - 5000);
        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        RecordActivity2Test.idle(5);
        assertEquals(1, RecordTimeHelper.getInstance().getRecordsFor(mac).size());

        List<File> before = videos();

        clips.finishWithMerge(false);
        List<File> cut = new ArrayList<>();
        for (int i = 0; i < 150 && cut.isEmpty(); i++) {
            RecordActivity2Test.idle(1);
            cut = videos();
            cut.removeAll(before);
        }
        assertFalse(clips.hasClips());
        // The marker's window reaches back into the earlier part: ffmpeg cuts the first piece of the clip from it.
        assertEquals(1, cut.size());
        assertTrue(VideoClipUtilsTest.probeDuration(cut.get(0)) > 0.5);
    }

    /** 同一场地 (多视角重播) from home: each marker is cut from each camera in turn, the second camera's video shorter. */
    @Test
    public void sameCourtHighlightsCutEveryMarkerWhenTheSecondCameraIsShorter() throws Exception {
        long start = 1765320000000L;
        File folder = AbCameraMediaRepository.getFolder(String.valueOf(start));
        assertTrue(folder.mkdirs() || folder.isDirectory());
        ArrayList<RecordVideoInfo> cameras = new ArrayList<>();
        for (int seconds : new int[]{12, 5}) {
            // Noise, so that every cut clip is large enough to be kept in the highlight.
            File video = new File(folder, "camera" + cameras.size() + ".mp4");
            Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "nullsrc=s=480x360:r=10,geq=random(1)*255:128:128",
                    "-t", String.valueOf(seconds), "-g", "10", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-preset", "ultrafast", video.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            assertEquals(0, p.waitFor());
            RecordVideoInfo info = new RecordVideoInfo();
            info.setPath(video.getPath());
            info.setTimestamp(start);
            cameras.add(info);
        }
        String mac = "A4:C1:38:00:BB:DD";
        LinkedHashMap<String, ArrayList<RecordBean>> markers = new LinkedHashMap<>();
        markers.put(mac, new ArrayList<>(List.of(new RecordBean(start + 3000, mac, 0, 1, 0, 0), new RecordBean(start + 10000, mac, 0, 2, 0, 0))));
        RecordTimeHelper.getInstance().save(markers);

        List<String> steps = new CopyOnWriteArrayList<>();
        TrimmerHelper.saveMergeMode(RuntimeEnvironment.getApplication(), TrimmerHelper.MERGE_MODE_SINGLE);
        new TrimmerHelper(RuntimeEnvironment.getApplication(), cameras, (IRecordListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IRecordListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onTrimVideo")) steps.add((String) args[0]);
                    if (method.getName().equals("finishAll") || method.getName().equals("recordError")) steps.add("end");
                    return null;
                })).startTrimmer();
        for (int i = 0; i < 300 && steps.stream().noneMatch("end"::equals); i++) RecordActivity2Test.idle(1);
        // The second marker, past the end of the shorter video, is still cut from the first camera.
        assertTrue(steps.toString(), steps.stream().anyMatch(s -> s.endsWith("2/2(第1机位)")));
    }

    /** The videos in the app's cache, where the trimmer writes the pieces it cuts. */
    static List<File> videos() throws Exception {
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getCacheDir().toPath())) {
            return files.map(Path::toFile).filter(f -> f.getName().endsWith(".mp4")).collect(Collectors.toCollection(ArrayList::new));
        }
    }
}
