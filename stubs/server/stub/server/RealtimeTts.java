package stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;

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
 * Plain stand-in for Tencent Cloud realtime speech synthesis (wss://tts.cloud.tencent.com/stream_ws, action
 * TextToStreamAudioWS), reached through the setting {@link StubServer#TTS_ENDPOINT_PROPERTY} and the app id and keys
 * the stub server sets; served by okhttp's MockWebServer as {@link RealtimeAsr} is. It checks each request's HMAC-SHA1
 * signature with the secret it holds (a wrong one is answered code 4002 and the socket closed) and answers the Text
 * it carries, in the protocol's frames: the audio as a binary frame, then a JSON frame with the subtitle cues, then
 * the final=1 frame. No speech is synthesised: the audio is silence of the text's reading length ({@link SilentMp3})
 * and the cues time each character over it, as the HTTP synthesis stand-in in {@link OutsideHosts} answers.
 */
final class RealtimeTts extends Dispatcher {

    /** Kept in the JVM's properties, as the settings are: a server started from another Robolectric sandbox agrees. */
    final String secretId = (String) System.getProperties().computeIfAbsent("stub.server.tts.secretid", key -> "AKID" + Store.randomHex(16));
    final String secretKey = (String) System.getProperties().computeIfAbsent("stub.server.tts.secretkey", key -> Store.randomHex(16));
    private final MockWebServer server = new MockWebServer();

    RealtimeTts() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getLoopbackAddress(), 0);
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
        String text = url.queryParameter("Text");
        boolean signed = url.encodedPath().equals("/stream_ws") && secretId.equals(url.queryParameter("SecretId"))
                && RealtimeAsr.signatureMatches("GET" + request.getHeader("Host"), url, "Signature", secretKey);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (!signed || text == null || text.isBlank()) {
                    socket.send(frame(url, signed ? 4001 : 4002, signed ? "Text is empty." : "鉴权失败").toString());
                    socket.close(1000, "refused");
                    return;
                }
                String speed = url.queryParameter("Speed");
                double factor = OutsideHosts.speedFactor(speed == null ? 0 : Double.parseDouble(speed));
                socket.send(ByteString.of(SilentMp3.forText(text, factor)));
                JsonObject result = new JsonObject();
                result.add("subtitles", OutsideHosts.subtitles(text, factor));
                JsonObject cues = frame(url, 0, "success");
                cues.add("result", result);
                socket.send(cues.toString());
                JsonObject last = frame(url, 0, "success");
                last.addProperty("final", 1);
                socket.send(last.toString());
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, reason);
            }
        });
    }

    private static JsonObject frame(HttpUrl url, int code, String message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("code", code);
        frame.addProperty("message", message);
        frame.addProperty("session_id", url.queryParameter("SessionId"));
        frame.addProperty("request_id", Store.randomHex(16));
        frame.addProperty("final", 0);
        return frame;
    }
}
