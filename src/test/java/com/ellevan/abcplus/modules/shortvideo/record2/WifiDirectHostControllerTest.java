package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipMeta;
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stub.server.StubServer;

/**
 * The host side of multi-camera recording: a clip the sub camera sends (its video and its clip record) is kept in the
 * host's recording folder. The Wi-Fi Direct link itself is a device; the host's data channel hands the received file on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi")
public class WifiDirectHostControllerTest {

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
    public void aSubCameraClipReceivedIsKeptInTheHostsRecordingFolder() throws Exception {
        RecordFragment2 fragment = RecordActivity2Test.openRecordScreen();
        fragment.cameraManager.restoreSession();
        String folder = fragment.cameraManager.getFolderPath();
        File received = VideoClipUtilsTest.makeVideoIn(RuntimeEnvironment.getApplication().getCacheDir());
        File record = new File(received.getPath() + ".subclip.json");
        // As the sub camera writes it: a clip of its recording bound to a marker of the host.
        Files.write(record.toPath(), ("{\"source\":\"SUB_CAMERA_PRECLIP\",\"cameraId\":\"sub-1\",\"clipStartOffsetMs\":1000,"
                + "\"clipEndOffsetMs\":5000,\"markerBindings\":[{\"markerGroupKey\":\"p1\",\"markerTimeMs\":"
                + System.currentTimeMillis() + "}]}").getBytes(StandardCharsets.UTF_8));

        fragment.getWifiDirectHostController().serviceListener.onFileReceived(received);

        List<SubCameraPreClipMeta> kept = SubCameraPreClipStore.loadClips(fragment.getContext(), folder);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).clipId.startsWith("subclip_"));
        // Published into the recording's folder under the clip's name.
        assertTrue(kept.get(0).localVideoPath, kept.get(0).localVideoPath.endsWith(folder + "/" + kept.get(0).clipId + ".mp4"));
        assertEquals(folder, kept.get(0).hostFolderName);
        assertFalse(record.exists());
    }
}
