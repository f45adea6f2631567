/*
 * Builds the realtime speech WebSocket URL with TencentAsrSigner from the build config, a voice
 * id, a timestamp, a number and a hot word list id. The checks cover the fixed prefix and
 * parameter order, the voice and secret ids, and a 20-byte Base64 signature that changes with the
 * hot words or the timestamp.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The realtime speech link's address: the session's parameters in order, an hour's validity, hot words only when given, all signed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TencentAsrSignerTest {

    @Test
    public void sessionAddressCarriesItsParametersAndASignatureThatCoversThem() throws Exception {
        TencentAsrConfig config = TencentAsrConfig.fromBuildConfig();
        String plain = TencentAsrSigner.buildWebSocketUrl(config, "rec-1", 1000L, 42, "");
        // expired=4600 is the timestamp 1000 plus 3,600 s, one hour.
        assertTrue(plain, plain.startsWith(System.getProperty("tencent.asr.endpoint") + "/asr/v2/" + config.getAppId()
                + "?engine_model_type=16k_zh&expired=4600&filter_dirty=0"));
        Uri uri = Uri.parse(plain);
        assertEquals("rec-1", uri.getQueryParameter("voice_id"));
        assertEquals(config.getSecretId(), uri.getQueryParameter("secretid"));
        // An empty hot word id leaves hotword_list out of the URL entirely.
        assertFalse(plain.contains("hotword_list"));
        // A 20-byte signature after Base64 decoding, with NO_WRAP matching unwrapped encoding.
        assertEquals(20, Base64.decode(uri.getQueryParameter("signature"), Base64.NO_WRAP).length);

        String withHotwords = TencentAsrSigner.buildWebSocketUrl(config, "rec-1", 1000L, 42, "hw-1");
        assertEquals("hw-1", Uri.parse(withHotwords).getQueryParameter("hotword_list"));
        // Adding hotword_list changes the signature, so the signature covers that parameter too.
        assertNotEquals(uri.getQueryParameter("signature"), Uri.parse(withHotwords).getQueryParameter("signature"));
        // Moving the timestamp by one second also changes the signature.
        assertNotEquals(uri.getQueryParameter("signature"),
                Uri.parse(TencentAsrSigner.buildWebSocketUrl(config, "rec-1", 1001L, 42, "")).getQueryParameter("signature"));
    }
}
