/*
 * Exercises TencentStandardTtsClient against StubServer, using the configuration from
 * TencentTtsConfig.fromBuildConfig. One request succeeds and yields an audio file plus subtitle
 * cues. Another, made after the secret key system property is changed, fails with an IOException.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TencentStandardTtsClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void textToVoiceRequestIsSignedSentAndWritten() throws Exception {
        File output = new File(folder.getRoot(), "narration.mp3");
        // The progress callback does nothing; only the returned file, the cues and the written
        // bytes are checked.
        TencentStandardTtsClient.SynthesisResult result = new TencentStandardTtsClient(TencentTtsConfig.fromBuildConfig())
                .synthesizeToFile("三分命中，比分领先", 101001, 0f, 0f, output, (progress, message) -> { });
        assertTrue(output.length() > 0);
        assertEquals(output, result.audioFile);
        assertTrue(!result.subtitleCues.isEmpty());
    }

    @Test
    public void realtimeVoiceWithAWrongKeyIsRefused() throws Exception {
        // The original key is saved here and restored in finally, so later tests in the same JVM
        // see the right value.
        String secret = System.getProperty(StubServer.TTS_SECRET_KEY_PROPERTY);
        System.setProperty(StubServer.TTS_SECRET_KEY_PROPERTY, "not-the-secret");
        try {
            TencentStandardTtsClient client = new TencentStandardTtsClient(TencentTtsConfig.fromBuildConfig());
            File output = new File(folder.getRoot(), "refused.mp3");
            IOException refused = assertThrows(IOException.class, () -> client.synthesizeToFile("三分命中",
                    TencentTtsConfig.DEFAULT_VOICE_TYPE, 0f, 1f, output, (progress, message) -> { }));
            // The refusal must surface as an IOException carrying the auth-failure text as its
            // message.
            assertEquals("鉴权失败", refused.getMessage());
        } finally {
            System.setProperty(StubServer.TTS_SECRET_KEY_PROPERTY, secret);
        }
    }
}
