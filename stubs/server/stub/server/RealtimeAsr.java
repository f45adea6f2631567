package stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Plain stand-in for Tencent Cloud realtime speech to text (wss://asr.cloud.tencent.com/asr/v2/&lt;appid&gt;),
 * reached through the settings {@link StubServer#ASR_ENDPOINT_PROPERTY} and the app id and keys the stub server
 * sets. The WebSocket is served by okhttp's MockWebServer (the JDK's HTTP server speaks no WebSocket). It holds
 * the secret the settings give the app and checks each session's HMAC-SHA1 signature (a wrong one is answered
 * code 4002 and the socket closed), takes the binary audio frames and answers, in the protocol's JSON frames,
 * the text a run hands to {@link #simulateSpeechHeard} on the session opened last: no speech is recognised here.
 * Each text goes out once audio has come, as a partial and then a final slice timed on the audio received; the end
 * message gets the final=1 frame.
 */
public final class RealtimeAsr extends Dispatcher {

    static final String APP_ID = "1300000000";
    /** 16 kHz mono 16-bit PCM: 32 bytes a millisecond. */
    private static final int BYTES_PER_MS = 32;
    /** Kept in the JVM's properties, so every copy of this class (one per Robolectric sandbox) shares it. */
    @SuppressWarnings("unchecked")
    private static final Queue<String> HEARD = (Queue<String>) System.getProperties()
            .computeIfAbsent("stub.server.asr.heard", key -> new ConcurrentLinkedQueue<String>());
    /** The session opened last: the one a run speaks to (a session an earlier run left open hears nothing). */
    @SuppressWarnings("unchecked")
    private static final AtomicReference<Object> LATEST = (AtomicReference<Object>) System.getProperties()
            .computeIfAbsent("stub.server.asr.latest", key -> new AtomicReference<Object>());

    final String secretId = "AKID" + Store.randomHex(16);
    final String secretKey = Store.randomHex(16);
    private final MockWebServer server = new MockWebServer();

    RealtimeAsr() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /** The text the next audio of a session is heard as. */
    public static void simulateSpeechHeard(String text) {
        HEARD.add(text);
    }

    String endpoint() {
        return "ws://127.0.0.1:" + server.getPort();
    }

    void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String voiceId = url.queryParameter("voice_id");
        boolean signed = signatureMatches(request.getHeader("Host"), url);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            long audioBytes;
            long answeredMs;

            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (!signed) {
                    socket.send(frame(voiceId, 4002, "鉴权失败").toString());
                    socket.close(1000, "signature");
                    return;
                }
                LATEST.set(this);
                socket.send(frame(voiceId, 0, "success").toString());
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                audioBytes += bytes.size();
                String text = LATEST.get() == this ? HEARD.poll() : null;
                if (text == null) return;
                long endMs = audioBytes / BYTES_PER_MS;
                socket.send(slice(voiceId, 1, text.substring(0, (text.length() + 1) / 2), answeredMs, endMs).toString());
                socket.send(slice(voiceId, 2, text, answeredMs, endMs).toString());
                answeredMs = endMs;
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (!"end".equals(Store.text(StubServer.GSON.fromJson(text, JsonObject.class), "type"))) return;
                JsonObject last = frame(voiceId, 0, "success");
                last.addProperty("final", 1);
                socket.send(last.toString());
                socket.close(1000, "end");
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, reason);
            }
        });
    }

    private boolean signatureMatches(String host, HttpUrl url) {
        return url.encodedPath().equals("/asr/v2/" + APP_ID) && secretId.equals(url.queryParameter("secretid"))
                && signatureMatches(host, url, "signature", secretKey);
    }

    /**
     * The signed text is the prefix (the host, or the method and host), path and the parameters but the signature in
     * key order, values as sent; the signature is their HMAC-SHA1 in Base64.
     */
    static boolean signatureMatches(String prefix, HttpUrl url, String signatureName, String secretKey) {
        if (url.queryParameter(signatureName) == null) return false;
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            if (!name.equals(signatureName)) params.put(name, url.queryParameter(name));
        }
        StringBuilder signedText = new StringBuilder(prefix).append(url.encodedPath()).append('?');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (signedText.charAt(signedText.length() - 1) != '?') signedText.append('&');
            signedText.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(
                    signedText.toString().getBytes(StandardCharsets.UTF_8)));
            return expected.equals(url.queryParameter(signatureName));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject frame(String voiceId, int code, String message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("code", code);
        frame.addProperty("message", message);
        frame.addProperty("voice_id", voiceId);
        return frame;
    }

    private static JsonObject slice(String voiceId, int sliceType, String text, long startMs, long endMs) {
        JsonObject result = new JsonObject();
        result.addProperty("slice_type", sliceType);
        result.addProperty("start_time", startMs);
        result.addProperty("end_time", endMs);
        result.addProperty("voice_text_str", text);
        JsonObject frame = frame(voiceId, 0, "success");
        frame.add("result", result);
        return frame;
    }
}
