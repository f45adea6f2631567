/*
 * Builds VoiceRecognitionController on a stub host whose only visible effect is a list of status
 * lines. The first test turns on the voice setting and seeds a billed user. It grants the mic,
 * installs the keyword model and queued speech, and binds an in-process LocalKwsProcessService,
 * then follows the statuses until the controller listens. The other tests read the controller's
 * private highlightManager by reflection to check phrase matching, number normalizing and the ad
 * cooldown. The controller, the service and the fake audio source are shared fields torn down
 * after each test.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsKeywordSpottingTest;
import com.ellevan.abcplus.modules.shortvideo.record2.asr.LocalKwsProcessService;
import com.ellevan.abcplus.modules.shortvideo.record2.toast.ToastCompat;
import com.evratix.common.utils.SharePreferenceUtils;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** Voice control while recording: off by default; switched on in the settings, it starts the keyword service and tells the screen when it listens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VoiceRecognitionControllerTest {

    /**
     * Each host status call appends one entry as visible:status in call order; the tests read the
     * last entry or search the whole list.
     */
    private final List<String> statuses = new ArrayList<>();
    /**
     * Set only by the first test; the other tests leave it null.
     */
    private ServiceController<LocalKwsProcessService> service;
    private VoiceRecognitionController controller;

    /**
     * Starts the stub server once for the whole class, before any controller exists.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @After
    public void release() {
        // Both null checks are needed because tests that never build a service or controller still
        // run this.
        if (controller != null) controller.release();
        if (service != null) service.destroy();
        // Clears the audio the shadow recorder was fed, so queued speech does not leak into a
        // later test.
        ShadowAudioRecord.clearSource();
    }

    /** The recording screen's side (camera null before it has a session): it shows the status line. */
    static VoiceRecognitionController.Host screen(Context context, @Nullable CameraXManager camera, List<String> statuses) {
        // Only team scores are claimed as handled and no Bluetooth devices are reported. Every
        // handler callback does nothing, so the statuses list is the only thing the tests can
        // observe.
        return new VoiceRecognitionController.Host() {
            @Nullable @Override public Context getContext() { return context; }
            @Nullable @Override public CameraXManager getCameraXManager() { return camera; }
            @Override public boolean isLifeRecordScene() { return false; }
            @Override public boolean shouldHandleVoiceTeamScore() { return true; }
            @Override public boolean shouldHandleFullCourtVoiceTeamMarker() { return false; }
            @Override public boolean shouldHandleVoiceShotResult() { return false; }
            @Override public boolean hasConnectedBleDevices() { return false; }
            @Override public boolean shouldProtectRecordingFromRealtimeAsr() { return false; }
            @Override public void handleVoiceTeamScore(@NonNull String teamName, int delta, long timestampMs) { }
            @Override public void handleVoiceTeamMarker(@NonNull String teamName, long timestampMs) { }
            @Override public void handleVoicePlayerStat(String playerName, String statName, long timestampMs) { }
            @Override public void handleVoiceShotResult(boolean made, long timestampMs) { }
            @Override public void onVoiceRecognitionStatusChanged(boolean visible, @NonNull String status) { statuses.add(visible + ":" + status); }
            @Override public void speakCurrentTime() { }
            @Override public void speakCurrentScoreboardScore() { }
            @Override public void handleVoiceScoreUndo() { }
            @Override public void handleVoiceRallyEnd(long timestampMs) { }
            @Override public void handleVoiceServeStart(long timestampMs) { }
            @Override public void playVoiceAdAsset(@NonNull String assetFileName) { }
            @Override public void handleVoiceHighlight(@NonNull String label, long timestampMs, @Nullable String detail) { }
            @Override public void handlePlayerSeparateHighlight(@NonNull String playerName, @NonNull String label, long timestampMs) { }
            @Override public void handleLifeSpeechEndpoint(long timestampMs) { }
        };
    }

    @Test
    public void switchedOffDoesNothingAndSwitchedOnStartsTheKeywordServiceUntilItListens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MMKV is initialized before each controller, since each test starts on a fresh
        // application.
        MMKV.initialize(app);
        // A toast an earlier test in this process left showing (its timed hide dropped with that test's looper) is taken down first.
        ToastCompat.INSTANCE.cancel();
        // Runs the cancel's posted work so the old toast is gone before this test reads the latest
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        controller = new VoiceRecognitionController(screen(app, null, statuses));
        controller.startRecognition();
        // With the setting off, the controller reports a hidden, empty status and does not run.
        assertEquals("false:", statuses.get(statuses.size() - 1));
        assertTrue(!controller.isRunning());

        SharePreferenceUtils.saveBoolean(app, "sp_voice_recognition_open", true);
        // Cloud recognition is billed: a logged-in user with voice quota.
        String name = "语音打点" + System.nanoTime();
        // The nano-time suffix keeps the user name unique, so repeated runs against the same stub
        // store do not collide.
        StoreSeeds.add("{\"users\":[{\"name\":\"" + name + "\",\"password\":\"123456\",\"voice_granted_seconds\":3600}]}");
        ScreenTestSupport.login(name);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The model has to be in place and speech queued on the shadow recorder before the service
        // is created, so the service has something to detect.
        LocalKwsKeywordSpottingTest.installModel(app);
        LocalKwsKeywordSpottingTest.speak();
        service = Robolectric.buildService(LocalKwsProcessService.class).create();
        // Routes any bind to this component to the binder of the service created above, so the
        // controller talks to it in this process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalKwsProcessService.class),
                service.get().onBind(new Intent(app, LocalKwsProcessService.class)));
        controller.startRecognition();
        // The first status right after starting is the visible preparing line; the listening line
        // only comes later.
        assertEquals("true:语音识别准备中", statuses.get(statuses.size() - 1));
        // Polls until the listening status appears; returning null tells await to keep waiting.
        await(() -> statuses.contains("true:语音识别已开启") ? true : null);
        assertTrue(controller.isRunning());
        // Whichever recognizer answers first, the keyword service or the cloud, tells it.
        assertTrue(Arrays.asList("语音识别已开启", "已启用语音识别").contains(ShadowToast.getTextOfLatestToast()));

        // Stopping has to leave isRunning false at once, without idling the looper.
        controller.stopRecognition();
        assertTrue(!controller.isRunning());
    }

    @Test
    public void aPlayerNameScorePhraseDoesNotScoreWhilePlayerScoringIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        // One saved player gives the matcher a known name to find in phrases.
        PlayerManager.savePlayers(app, Collections.singletonList(new PlayerManager.Player("p1", "张三", "7")));
        controller = new VoiceRecognitionController(screen(app, null, statuses));
        controller.applyScoreConfig();
        // Reads the private field by its name, so renaming that field breaks these tests at run
        // time.
        OfflineSpeechHighlightManager manager = ReflectionHelpers.getField(controller, "highlightManager");
        // The manager's own enabled flags are passed in, so the result follows the config that
        // applyScoreConfig just loaded. A player name with a score phrase matches nothing, while
        // the same name with a stat word matches as a player stat.
        assertTrue(manager.matchHighlights("张三加二", manager.scoreEnabled, manager.teamEnabled, manager.shotEnabled).isEmpty());
        assertEquals(OfflineSpeechHighlightManager.HighlightMatch.Type.PLAYER_STAT,
                manager.matchHighlights("张三篮板", manager.scoreEnabled, manager.teamEnabled, manager.shotEnabled).get(0).type);
    }

    @Test
    public void anEightInsideAChineseNumberIsNotTakenForAScore() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        controller = new VoiceRecognitionController(screen(app, null, statuses));
        OfflineSpeechHighlightManager manager = ReflectionHelpers.getField(controller, "highlightManager");
        // Normalizing must return the phrase unchanged: the number characters inside the Chinese
        // number are not rewritten as a score.
        assertEquals("身高一百八十", manager.normalizeText("身高一百八十"));
    }

    @Test
    public void aCommandHeardInTheCooldownAfterTheAdIsNotTakenForAdAudio() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app);
        controller = new VoiceRecognitionController(screen(app, null, statuses));
        controller.applyScoreConfig();
        OfflineSpeechHighlightManager manager = ReflectionHelpers.getField(controller, "highlightManager");
        // Past the manager's 2 s same-text window, which a fresh clock is still inside.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Ad playback starts and then ends into its cooldown, so the phrase arrives while the
        // cooldown runs.
        VoiceAdCommandUtil.startAdPlayback();
        // The ad has finished; its one-second cooldown still runs.
        VoiceAdCommandUtil.applyCooldown();
        manager.emitHighlight("主队加二", true, 0L);
        // The text's key being recorded shows the emission went through instead of being dropped
        // as ad audio.
        assertTrue(manager.lastEmittedAtByText.containsKey(manager.recognitionKey("主队加二")));
    }
}
