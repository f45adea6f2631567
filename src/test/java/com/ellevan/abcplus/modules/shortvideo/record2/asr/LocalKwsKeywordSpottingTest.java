/*
 * Runs the offline keyword spotter end to end under Robolectric. Each test builds a client with
 * the recorder's default keyword config, starts it, and waits on one list of tagged event strings
 * that the callback fills. speak feeds the shadow microphone a steady tone, and installModel
 * writes a model folder whose vocabulary comes from the same config's keyword entries.
 * KeywordSpotter.simulateKeywordHeard then injects a match. The tests cover the in-process client
 * and the remote client bound to LocalKwsProcessService.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import static com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.k2fsa.sherpa.onnx.KeywordSpotter;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.ShadowMMKV;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stub.server.StubServer;

/**
 * Offline keyword spotting: with the mic allowed and a model in place, a command said aloud reaches the recorder,
 * directly or through the separate-process service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalKwsKeywordSpottingTest {

    /**
     * Each callback appends a tagged string such as "keyword:比分", so tests assert by membership
     * and by the first entry.
     */
    private final List<String> events = new ArrayList<>();
    private LocalKwsRealtimeClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // A null seed starts the server with no seeded data.
        StubServer.start(null);
    }

    /** The recorder's keyword settings: its defaults (teams 红队/蓝队, 好球, 撤回 ...). */
    private static final LocalKwsKeywordConfig CONFIG = LocalKwsKeywordConfig.fromBundle(new Bundle());

    @After
    public void release() {
        // Releasing the client and clearing the audio source keep one test's microphone source and
        // capture loop from running into the next test.
        if (client != null) client.release();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Every client gets CONFIG, the same config that installModel turns into tokens.txt, so the
     * configured keywords can be spelled from the written vocabulary.
     */
    private LocalKwsRealtimeClient newClient(Application app) {
        LocalKwsRealtimeClient spotter = new LocalKwsRealtimeClient(app, recorder());
        spotter.setKeywordConfig(CONFIG);
        return spotter;
    }

    private LocalKwsRealtimeClient.Callback recorder() {
        return new LocalKwsRealtimeClient.Callback() {
            @Override public void onReady() { events.add("ready"); }
            @Override public void onKeyword(@NonNull String keyword, long matchedAtMs) { events.add("keyword:" + keyword); }
            @Override public void onSpeechEndpoint(long endpointAtMs) { }
            @Override public void onUnsupportedKeywords(@NonNull List<String> keywords) { events.add("unsupported:" + keywords); }
            @Override public void onUnavailable(@NonNull String message) { events.add("unavailable:" + message); }
        };
    }

    /** A voice loud enough for the voice gate. */
    public static void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Alternating +3000 and −3000 gives a square wave of constant amplitude 3000 in
                // every buffer. The 20 ms sleep per read paces the loop like a live microphone
                // instead of spinning.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? 3000 : -3000);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                // Returning size reports each read as a full buffer.
                return size;
            }
        });
    }

    /** The downloaded model as it lies on the phone: its files, a vocabulary holding the commands' pinyin, and the ready mark. */
    public static void installModel(Application app) throws Exception {
        // The folder name matches the text written to ready.version at the end of this method.
        File dir = new File(app.getFilesDir(), "local_kws/kws_wenetspeech_int8_v1");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        Set<String> tokens = new LinkedHashSet<>();
        for (String line : LocalKwsKeywordBuilder.buildKeywordEntries(CONFIG, null, null)) {
            // The regex splits at a space followed by @ or #, and the first piece's
            // space-separated words are the entry's tokens. For example, "a b @x" yields a and b.
            // LinkedHashSet drops duplicates across entries while keeping first-seen order.
            for (String token : line.split(" [@#]")[0].split(" ")) tokens.add(token);
        }
        write(new File(dir, "tokens.txt"), String.join("\n", tokens));
        // keywords.txt is written empty, and the three model files hold only the text "onnx"; what
        // matters here is that each file exists.
        write(new File(dir, "keywords.txt"), "");
        for (String part : new String[]{"encoder", "decoder", "joiner"}) {
            write(new File(dir, part + "-epoch-12-avg-2-chunk-16-left-64.int8.onnx"), "onnx");
        }
        // The ready mark is written after every other file is in place.
        write(new File(dir, "ready.version"), "kws_wenetspeech_int8_v1");
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void commandSaidDuringSpeechIsReportedAndNoMicMeansUnavailable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        client = newClient(app);
        // RECORD_AUDIO has not been granted yet, so the first event must be the unavailable
        // message about the missing microphone permission.
        client.start();
        // await keeps polling until the supplier returns non-null, here until any event arrives.
        await(() -> events.isEmpty() ? null : true);
        assertEquals("unavailable:语音识别缺少麦克风权限", events.get(0));

        // The order is grant the permission, install the model, start the voice, then clear the
        // events and build a fresh client. The old "unavailable" entry cannot then satisfy or
        // confuse the waits that follow.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installModel(app);
        speak();
        events.clear();
        client = newClient(app);
        client.start();
        await(() -> events.contains("ready") ? true : null);
        // The pause gives the capture loop time to read the tone before a keyword is injected.
        Thread.sleep(400);
        KeywordSpotter.simulateKeywordHeard("比分");
        await(() -> events.contains("keyword:比分") ? true : null);
    }

    @Test
    public void processServiceRelaysReadinessAndHeardCommands() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installModel(app);
        speak();
        // The phone binds the ":local_kws" process's service; here it runs in the test's process.
        ServiceController<LocalKwsProcessService> service = Robolectric.buildService(LocalKwsProcessService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalKwsProcessService.class),
                service.get().onBind(new Intent(app, LocalKwsProcessService.class)));
        // The remote client reads the player roster, kept in MMKV, whose native library the test JVM can't load (see ShadowMMKV).
        MMKV.initialize(app);
        LocalKwsRemoteClient remote = new LocalKwsRemoteClient(app, recorder());
        remote.setKeywordConfig(CONFIG);
        try {
            remote.start();
            await(() -> events.contains("ready") ? true : null);
            Thread.sleep(400);
            KeywordSpotter.simulateKeywordHeard("几比几");
            await(() -> events.contains("keyword:几比几") ? true : null);
        } finally {
            remote.release();
            service.destroy();
        }
    }
}
