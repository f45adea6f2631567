package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Range;
import android.util.Size;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.clj.fastble.BleManager;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;

import com.ellevan.abcplus.modules.shortvideo.record2.basketball.BasketballAiProcessService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;

import stub.server.StubServer;

/**
 * The recording screen as the home screen opens it, on a stand-in back camera: Robolectric's camera service holds
 * one camera (a phone model whose camera takes preview, video and analysis streams at once) and one video encoder,
 * and CameraX's own camera2 backend runs on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1080dp-h1920dp-mdpi")
public class RecordActivity2Test {

    /** The BLE manager is process-wide: callbacks and scan rounds left by an earlier test are run out and ended first. */
    @Before
    public void endEarlierBleScans() {
        ScreenTestSupport.endEarlierBleScans();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    /** The camera provider outlives a test within one sandbox: it is shut down with the test's camera. */
    @After
    public void closeScreenAndCamera() throws Exception {
        closeScreen();
    }

    static void closeScreen() throws Exception {
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
        ProcessCameraProvider.shutdown().get();
    }

    static ActivityController<RecordActivity2> screen;

    /** Adds the stand-in camera and encoder, and hands CameraX its camera2 backend. */
    static void addBackCamera() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setBrand("google");
        ShadowBuild.setModel("Pixel 8");
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        camera.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3);
        camera.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE, CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW});
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[]{new Size(1920, 1080), new Size(1280, 720), new Size(640, 360)}) {
            streams.addOutputSize(ImageFormat.PRIVATE, size);
            streams.addOutputSize(ImageFormat.YUV_420_888, size);
            streams.addOutputSize(0x21 /* BLOB, JPEG */, size);
        }
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);

        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level}).build()).build());
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig());
        // The AI shot service runs in its own process on a phone; here its binder is handed to the bind.
        Intent ai = new Intent(context, BasketballAiProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(ai, ai.getComponent(),
                Robolectric.buildService(BasketballAiProcessService.class, ai).create().get().onBind(ai));
        // On a phone unbinding does not report the service as lost (Robolectric's default does, which would rebind forever).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.ellevan.abcplus.utils.permission.AppPermissionManager.recordPagePermissions());
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    /** Opens the screen as the home screen's record tool does: no extras. */
    static RecordFragment2 openRecordScreen() throws InterruptedException {
        return openRecordScreen(null);
    }

    /** Opens the screen with the intent that started it. */
    static RecordFragment2 openRecordScreen(Intent intent) throws InterruptedException {
        addBackCamera();
        screen = Robolectric.buildActivity(RecordActivity2.class, intent).setup();
        idle(25);
        return screen.get().mContanierFragment;
    }

    /** What the recorder's start event does once the encoder runs (Robolectric has no video encoder). */
    static void recordingStarted(CameraXManager camera) {
        camera.activeGeneration = 41L;
        camera.onRecordingStarted(41L, "event_start");
    }

    @Test
    public void aMarkerButtonPressDuringRecordingScoresForItsTeam() throws Exception {
        String mac = "A4:C1:38:00:11:22";
        // The button was paired on the marker buttons screen before.
        BleDeviceManager.getInstance().connectDevice(RuntimeEnvironment.getApplication(), advertiseMarkerButton(mac));
        idle(2);
        RecordFragment2 fragment = openRecordScreen();
        assertTrue(BleManager.getInstance().isConnected(mac));
        recordingStarted(fragment.cameraManager);
        ScoreMarkerController scores = fragment.getScoreMarkerController();
        assertEquals(0, scores.getTeamScore(mac));

        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        idle(10);
        assertEquals(1, scores.getTeamScore(mac));
        assertEquals(1, fragment.bleAdapter.list.get(mac).count);
        // The press also marks a clip of the recording under the button.
        assertEquals(1, RecordTimeHelper.getInstance().getRecordsFor(mac).size());
    }

    @Test
    public void voiceScoresAddUpAreUndoneAndARoundEndsAtTheTargetScore() throws Exception {
        RecordFragment2 fragment = openRecordScreen();
        Context context = fragment.getContext();
        SPUtils.put(context, "sp_match_rule_type", 1L);
        SPUtils.put(context, "sp_match_target_score", 5L);
        recordingStarted(fragment.cameraManager);
        ScoreMarkerController scores = fragment.getScoreMarkerController();

        scores.recordVoiceScore("p1", 2, System.currentTimeMillis());
        scores.recordVoiceScore("p2", 3, System.currentTimeMillis());
        assertEquals(2, scores.getTeamScore("p1"));
        assertEquals(3, scores.getTeamScore("p2"));
        scores.undoLastScore();
        assertEquals(0, scores.getTeamScore("p2"));

        scores.recordVoiceScore("p1", 3, System.currentTimeMillis());
        assertEquals(5, scores.getTeamScore("p1"));
        idle(25);
        // First to five ends the round: the board starts the next one from zero.
        assertEquals(0, scores.getTeamScore("p1"));
    }
}
