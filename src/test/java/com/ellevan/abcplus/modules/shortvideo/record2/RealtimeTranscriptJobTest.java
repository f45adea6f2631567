/*
 * Runs voice recognition during a simulated recording, end to end against the stub server. Setup
 * clears the report stores' singletons, seeds and logs in a user with 3600 granted voice seconds,
 * turns recognition on and grants the microphone. It also installs the keyword model, binds a
 * locally created LocalKwsProcessService, and gives a VoiceRecognitionController a CameraXManager
 * whose start time and folder are set by hand. Tests queue speech on RealtimeAsr before
 * startRecognition, then poll the repositories, the quota endpoint or VideoDataActivity. Teardown
 * releases the controller, service, audio source and camera provider.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;

import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsKeywordSpottingTest;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsProcessService;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.DataBattleReportController;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoFolderActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.VideoDataActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;
import com.ellevan.abcplus.modules.shortvideo.record2.report.AiBattleReportRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DeepSeekAiConfigStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.VoiceTranscriptRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Proxy;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.server.RealtimeAsr;
import stub.server.StoreSeeds;
import stub.server.StubServer;

/**
 * Speech to text during a recording: once the server grants the user's voice quota session, the recognizer's
 * realtime client streams the microphone to the speech service (the server stand-in, through the settings), and
 * what it hears is kept under the recording's session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RealtimeTranscriptJobTest {

    /**
     * The session's start time, the key that transcripts, player stats and the quota charge are
     * looked up by.
     */
    private final long sessionStart = System.currentTimeMillis();
    /** The recorder names the session's folder when it prepares it, a little before it starts. */
    private final String folder = String.valueOf(sessionStart - 40);
    private Application app;
    private ServiceController<LocalKwsProcessService> service;
    private VoiceRecognitionController controller;
    private AuthBean user;
    /**
     * Status lines reported by the screen built in VoiceRecognitionControllerTest.screen;
     * aWrongSignatureIsRefused reads them.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void recordingInProgress() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A phone runs one application; here each test has its own, and the stores an earlier test made would keep its
        // database and settings (one points the chat model at a closed port).
        VoiceTranscriptRepository.instance = null;
        DeepSeekAiConfigStore.sInstance = null;
        AiBattleReportRepository.instance = null;
        SessionPlayerStatsStore.instance = null;
        // A logged-in user with an hour of voice recognition quota.
        String name = "实时转写" + System.nanoTime();
        // The nanoTime suffix makes a fresh user per test, so one test's used seconds never appear
        // in another's quota.
        StoreSeeds.add("{\"users\":[{\"name\":\"" + name + "\",\"password\":\"123456\",\"voice_granted_seconds\":3600}]}");
        user = ScreenTestSupport.login(name);
        // MMKV is initialised for this test's application before any setting is saved.
        MMKV.initialize(app);
        SharePreferenceUtils.saveBoolean(app, "sp_voice_recognition_open", true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LocalKwsKeywordSpottingTest.installModel(app);
        LocalKwsKeywordSpottingTest.speak();
        service = Robolectric.buildService(LocalKwsProcessService.class).create();
        // Binding to LocalKwsProcessService returns the binder of the service created above, so
        // the controller reaches it in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalKwsProcessService.class),
                service.get().onBind(new Intent(app, LocalKwsProcessService.class)));
        // Registers 张三, the player the first test's heard text names.
        PlayerManager.savePlayers(app, Collections.singletonList(new PlayerManager.Player("p1", "张三", "7")));
        // The camera side of a recording in progress (its events are not followed here).
        RecordActivity2Test.addBackCamera();
        // The listener is a dynamic proxy whose every method returns null.
        CameraXManager camera = new CameraXManager(app, (IRecordListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IRecordListener.class}, (proxy, method, args) -> null), null, null);
        // Start time, folder and video path are set directly rather than by recording, so the
        // controller sees a session in progress.
        camera.recordStartTimeMs = sessionStart;
        camera.folderName = folder;
        camera.videoPath = new File(AbCameraMediaRepository.getFolder(folder), "source.mp4").getPath();
        controller = new VoiceRecognitionController(VoiceRecognitionControllerTest.screen(app, camera, statuses));
    }

    @After
    public void release() throws Exception {
        // The controller is released before the service it is bound to is destroyed.
        controller.release();
        service.destroy();
        ShadowAudioRecord.clearSource();
        // get() waits until the camera provider set up by addBackCamera has shut down.
        ProcessCameraProvider.shutdown().get();
    }

    @Test
    public void heardTextIsKeptUnderTheSessionSummarisedAndShownOnItsDataPage() throws Exception {
        // Queued before recognition starts; 7 characters plus 8×70 repeated ones make 567
        // characters in all.
        RealtimeAsr.simulateSpeechHeard("张三三分命中。" + "防守积极跑位很好".repeat(70));
        controller.startRecognition();
        // Waits until exactly one row remains for the session and its uid contains _summary_.
        List<VoiceTranscriptEntity> kept = await(() -> {
            List<VoiceTranscriptEntity> rows = VoiceTranscriptRepository.getInstance().getTranscriptsBySession(sessionStart);
            return rows.size() == 1 && rows.get(0).getTranscriptUid().contains("_summary_") ? rows : null;
        });
        // The chat model's summary of the session's 500-odd characters took the transcripts' place.
        assertEquals(folder, kept.get(0).getSessionFolderName());
        // The message argument shows the actual text if the prefix check fails.
        assertTrue(kept.get(0).getRawText(), kept.get(0).getRawText().startsWith("张三三分命中"));
        controller.stopRecognition();
        // The quota session closed and charged the seconds listened.
        await(() -> ScreenTestSupport.call("/api/v2/voice-quota", user).getAsJsonObject().get("used_seconds").getAsInt() > 0 ? true : null);

        // Opened with the folder and start time the session was stored under.
        Intent intent = new Intent(app, VideoDataActivity.class)
                .putExtra(VideoDataActivity.EXTRA_FOLDER_NAME, folder)
                .putExtra(VideoDataActivity.EXTRA_SESSION_START_TIME, sessionStart);
        VideoDataActivity page = Robolectric.buildActivity(VideoDataActivity.class, intent).setup().get();
        await(() -> page.matchCountText.getText().length() > 0 ? true : null);
        // The heard text "张三三分命中" gives one player, 张三, with 3 points.
        assertEquals("1名球员", page.matchCountText.getText().toString());
        BasketballPlayerStats stats = page.collectPlayerStats().get(0);
        assertEquals("张三", stats.playerName);
        assertEquals(3, stats.score);
        await(() -> page.reportController.summaryView.getText().length() > 0 ? true : null);
    }

    /**
     * Maps player name to score; toMap throws on a repeated name, so a player counted in two rows
     * fails here.
     */
    private static Map<String, Integer> scores(List<BasketballPlayerStats> players) {
        return players.stream().collect(Collectors.toMap(p -> p.playerName, p -> p.score));
    }

    @Test
    @Config(shadows = FfprobeMetadataRetriever.class)
    public void spokenStatsCountOnceOnTheDataPageFromTheVideosListWhoseAiTabReportsThem() throws Exception {
        PlayerManager.savePlayers(app, Arrays.asList(new PlayerManager.Player("p1", "王强", "7"),
                new PlayerManager.Player("p2", "刘洋", "9")));
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(AbCameraMediaRepository.getFolder(folder).mkdirs() || AbCameraMediaRepository.getFolder(folder).isDirectory());
        // Gives the session folder a video file.
        VideoClipUtilsTest.makeVideoIn(AbCameraMediaRepository.getFolder(folder));
        RealtimeAsr.simulateSpeechHeard("王强三分命中");
        RealtimeAsr.simulateSpeechHeard("刘洋两分命中");
        controller.startRecognition();
        // One transcript and one stat row is expected per spoken line, two of each in all.
        await(() -> VoiceTranscriptRepository.getInstance().getFolderTranscripts(folder).size() == 2
                && SessionPlayerStatsStore.getInstance().loadStats(sessionStart, folder).size() == 2 ? true : null);
        controller.stopRecognition();

        // 比赛数据 from the session's options in the local videos list.
        LocalVideoFolderActivity list = Robolectric.buildActivity(LocalVideoFolderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = list.findViewById(R.id.rv_local_folders);
        // Measured and laid out by hand at 1080×1920 so the RecyclerView creates view holders;
        // without this findViewHolderForAdapterPosition returns null.
        folders.measure(0, 0);
        folders.layout(0, 0, 1080, 1920);
        folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // Item id 1 of the options menu is invoked through its listener, as a tap would.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(1));
        // The data page is built from the intent the list started, so it gets the list's extras.
        VideoDataActivity page = Robolectric.buildActivity(VideoDataActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        await(() -> page.matchCountText.getText().length() > 0 ? true : null);
        assertEquals("2名球员", page.matchCountText.getText().toString());
        // Map equality requires each player once, with 3 and 2 points.
        assertEquals(Map.of("王强", 3, "刘洋", 2), scores(page.collectPlayerStats()));

        // The AI tab: the chat model's report with its player table.
        page.findViewById(R.id.tab_ai).performClick();
        DataBattleReportController report = page.reportController;
        // Waits until the report's player table has rows.
        await(() -> report.statsAdapter.getItemCount() > 0 ? true : null);
        assertEquals(Map.of("王强", 3, "刘洋", 2), scores(report.statsAdapter.stats));
        // Its summary tells what was said (the stand-in takes the request's data), not the app's own prompt.
        assertTrue(report.summaryView.getText().toString(), report.summaryView.getText().toString().contains("刘洋两分命中"));
        // The stored report is found by the folder's timestamp, sessionStart - 40, and its result
        // must be remote.
        assertTrue(AiBattleReportRepository.getInstance().loadBySessionStart(sessionStart - 40).getResult().isRemote());

        // The report video: subtitles split by the chat model, narration, then encoding with its elapsed and remaining time.
        report.videoButton.performClick();
        // First the status shows elapsed time as 00:00:ss with a remaining estimate while encoding
        // runs; (?s) lets .* cross line breaks.
        await(() -> report.statusView.getText().toString().matches("(?s).*用时: 00:00:\\d\\d　预估剩余: \\d.*") ? true : null);
        // Then the status must end on the saved-to-gallery message.
        await(() -> report.statusView.getText().toString().equals("战报视频已保存到相册") ? true : null);
    }

    @Test
    public void aWrongSignatureIsRefused() throws Exception {
        // The real secret is kept so the finally block can restore it for later tests.
        String secret = System.getProperty(StubServer.ASR_SECRET_KEY_PROPERTY);
        // With a wrong key the signature the server checks no longer matches.
        System.setProperty(StubServer.ASR_SECRET_KEY_PROPERTY, "not-the-secret");
        try {
            controller.startRecognition();
            // The refusal's toast is dropped while the keyword service's is showing; the status line tells it.
            await(() -> statuses.stream().anyMatch(s -> s.endsWith(":语音识别初始化失败")) ? true : null);
        } finally {
            System.setProperty(StubServer.ASR_SECRET_KEY_PROPERTY, secret);
        }
    }
}
