package stub.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

public class StubServerTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void registerLoginAndRefreshGiveTokensThatCallsMustCarry() throws Exception {
        JsonObject registered = call("POST", "/api/v2/users", null,
                "{\"name\":\"新球员\",\"phone\":\"13900000009\",\"password\":\"secret1\"}", 201).getAsJsonObject();
        String token = registered.get("token").getAsString();
        assertEquals("新球员", call("GET", "/api/v2/user", token, null, 200).getAsJsonObject().get("name").getAsString());
        call("GET", "/api/v2/user", null, null, 401);
        call("POST", "/api/v2/users", null, "{\"name\":\"新球员\",\"phone\":\"1\",\"password\":\"secret1\"}", 422);
        call("POST", "/api/v2/auth/login", null, "{\"login\":\"13900000009\",\"password\":\"wrong\"}", 422);
        call("POST", "/api/v2/auth/login", null, "{\"login\":\"13900000009\",\"password\":\"secret1\"}", 200);

        JsonObject renewed = call("POST", "/api/v2/auth/refresh", token, null, 200).getAsJsonObject();
        assertNotEquals(token, renewed.get("token").getAsString());
        call("GET", "/api/v2/user", token, null, 401);
        call("GET", "/api/v2/user", renewed.get("token").getAsString(), null, 200);
        call("POST", "/api/v2/auth/refresh", null, "{\"refresh_token\":\"" + registered.get("refresh_token").getAsString() + "\"}", 401);
        call("POST", "/api/v2/auth/refresh", null, "{\"refresh_token\":\"" + renewed.get("refresh_token").getAsString() + "\"}", 200);
    }

    @Test
    public void followingChangesBothUsersCountsAndFlags() throws Exception {
        String token = login("教练老周");
        long target = call("GET", "/api/v2/users?name=篮球小王", token, null, 200).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
        int before = followers(target, token);
        call("PUT", "/api/v2/user/followings/" + target, token, null, 204);
        JsonObject shown = call("GET", "/api/v2/users/" + target, token, null, 200).getAsJsonObject();
        assertTrue(shown.get("following").getAsBoolean());
        assertEquals(before + 1, followers(target, token));
        call("DELETE", "/api/v2/user/followings/" + target, token, null, 204);
        assertEquals(before, followers(target, token));
    }

    @Test
    public void uploadedBytesAreReadBackAndNamedByTheirNode() throws Exception {
        String token = login("三分射手阿杰");
        byte[] bytes = "avatar-image-bytes".getBytes(StandardCharsets.UTF_8);
        JsonObject task = uploadTask(token, bytes, "image/png");
        call("PUT", task.get("uri").getAsString().substring(base.length()), null, "short", 422);
        send("PUT", task.get("uri").getAsString(), null, bytes, 204);
        assertArrayEquals(bytes, read(task.get("uri").getAsString()));

        call("PATCH", "/api/v2/user", token, "{\"avatar\":\"" + task.get("node").getAsString() + "\"}", 204);
        JsonObject me = call("GET", "/api/v2/user", token, null, 200).getAsJsonObject();
        assertEquals(task.get("uri").getAsString(), me.getAsJsonObject("avatar").get("url").getAsString());
        call("PATCH", "/api/v2/user", token, "{\"avatar\":\"public:missing\"}", 422);
    }

    @Test
    public void matchShareIsCreatedSeenSavedListedAndCancelled() throws Exception {
        String owner = login("篮球小王");
        String viewer = login("教练老周");
        byte[] video = new byte[3000];
        JsonObject task = uploadTask(owner, video, "video/mp4");
        call("POST", "/api/v2/match-shares", owner, "{\"groups\":[{\"file\":\"public:nope\",\"duration\":1}]}", 422);
        send("PUT", task.get("uri").getAsString(), null, video, 204);
        JsonObject created = call("POST", "/api/v2/match-shares", owner, "{\"title\":\"周末野球\",\"allow_save\":true,"
                + "\"groups\":[{\"file\":\"" + task.get("node").getAsString() + "\",\"duration\":4.5,\"player\":\"阿杰\","
                + "\"clips\":[{\"start\":0,\"end\":4.5,\"action\":\"三分\"}]}]}", 201).getAsJsonObject();
        String code = created.get("code").getAsString();
        assertTrue(code.matches("\\d{6}"));
        assertEquals(3000, created.get("total_bytes").getAsLong());

        JsonObject seen = call("GET", "/api/v2/match-shares/" + code, viewer, null, 200).getAsJsonObject();
        assertArrayEquals(video, read(seen.getAsJsonArray("groups").get(0).getAsJsonObject().get("url").getAsString()));
        call("POST", "/api/v2/match-shares/" + code + "/events", viewer, "{\"type\":\"save\"}", 204);
        JsonObject mine = find(call("GET", "/api/v2/match-shares", owner, null, 200).getAsJsonArray(), code);
        assertEquals(1, mine.get("views").getAsInt());
        assertEquals(1, mine.get("saves").getAsInt());

        call("DELETE", "/api/v2/match-shares/" + code, viewer, null, 403);
        call("DELETE", "/api/v2/match-shares/" + code, owner, null, 204);
        assertEquals("cancelled", call("GET", "/api/v2/match-shares/" + code, viewer, null, 410).getAsJsonObject().get("code").getAsString());
        assertEquals("not_found", call("GET", "/api/v2/match-shares/000000x", viewer, null, 404).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void voiceQuotaSessionReservesThenChargesWhatWasUsed() throws Exception {
        String token = login("三分射手阿杰");
        int available = call("GET", "/api/v2/voice-quota", token, null, 200).getAsJsonObject().get("available_seconds").getAsInt();
        call("POST", "/api/v2/voice-quota/sessions", token, "{\"requested_seconds\":" + (available + 1) + "}", 422);
        JsonObject started = call("POST", "/api/v2/voice-quota/sessions", token, "{\"requested_seconds\":300}", 201).getAsJsonObject();
        assertEquals(available - 300, started.getAsJsonObject("quota").get("available_seconds").getAsInt());
        long id = started.getAsJsonObject("session").get("id").getAsLong();
        call("PATCH", "/api/v2/voice-quota/sessions/" + id + "/heartbeat", token, "{\"used_seconds\":40}", 200);
        JsonObject finished = call("PATCH", "/api/v2/voice-quota/sessions/" + id + "/finish", token, "{\"used_seconds\":70}", 200).getAsJsonObject();
        assertEquals(available - 70, finished.getAsJsonObject("quota").get("available_seconds").getAsInt());
        call("PATCH", "/api/v2/voice-quota/sessions/" + id + "/heartbeat", token, "{\"used_seconds\":80}", 409);
        JsonArray rows = call("GET", "/api/v2/voice-quota/transactions", token, null, 200).getAsJsonObject().getAsJsonArray("data");
        assertEquals(-70, rows.get(0).getAsJsonObject().get("delta_seconds").getAsInt());
    }

    @Test
    public void modelLeaseIsAlwaysRefused() throws Exception {
        call("POST", "/api/v2/ai/models/basketball/lease", null, "{}", 401);
        JsonObject refused = call("POST", "/api/v2/ai/models/basketball/lease", login("篮球小王"), "{}", 423).getAsJsonObject();
        assertEquals("lease_refused", refused.get("code").getAsString());
    }

    @Test
    public void dubbingNeedsVipAndMusicFilesMatchTheirCatalogHash() throws Exception {
        String body = "{\"scene\":\"voiceover\",\"text\":\"好球\",\"voice_type\":1,\"speed\":0,\"codec\":\"mp3\"}";
        assertEquals("vip_required", call("POST", "/api/v2/ai/tts", login("教练老周"), body, 403).getAsJsonObject().get("code").getAsString());
        byte[] audio = Base64.getDecoder().decode(call("POST", "/api/v2/ai/tts", login("篮球小王"), body, 200)
                .getAsJsonObject().get("audio").getAsString());
        assertEquals(0xFF, audio[0] & 0xFF);

        JsonObject track = call("GET", "/api/v2/music", null, null, 200).getAsJsonObject().getAsJsonArray("tracks").get(0).getAsJsonObject();
        byte[] file = read(track.get("url").getAsString());
        StringBuilder sha = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(file)) sha.append(String.format("%02x", b));
        assertEquals(track.get("sha256").getAsString(), sha.toString());
    }

    @Test
    public void outsideHostStandInsAnswerInTheCallersForm() throws Exception {
        JsonObject response = parse(send("POST", System.getProperty(StubServer.TENCENT_CLOUD_PROPERTY), null,
                "{\"Text\":\"三分命中。\",\"Speed\":0}".getBytes(StandardCharsets.UTF_8), 200, "X-TC-Action", "TextToVoice",
                "Authorization", "TC3-HMAC-SHA256 Credential=id/x, SignedHeaders=host, Signature=ab"))
                .getAsJsonObject().getAsJsonObject("Response");
        assertTrue(response.get("Audio").getAsString().length() > 0);
        assertEquals(5, response.getAsJsonArray("Subtitles").size());

        String request = "{\"model\":\"m\",\"messages\":[{\"role\":\"system\",\"content\":\"每行不超过 6 个字；只输出 JSON 数组\"},"
                + "{\"role\":\"user\",\"content\":\"今天的比赛，大家都打得非常好！\"}]}";
        String content = parse(send("POST", System.getProperty(StubServer.CHAT_MODEL_PROPERTY) + "/chat/completions", "key",
                request.getBytes(StandardCharsets.UTF_8), 200)).getAsJsonObject()
                .getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message").get("content").getAsString();
        assertEquals("[\"今天的比赛\",\"大家都打\",\"得非常好\"]", content);
    }

    // ------------------------------------------------------------------ helpers

    private static String login(String name) throws Exception {
        return call("POST", "/api/v2/auth/login", null, "{\"login\":\"" + name + "\",\"password\":\"123456\"}", 200)
                .getAsJsonObject().get("token").getAsString();
    }

    private static int followers(long id, String token) throws Exception {
        return call("GET", "/api/v2/users/" + id, token, null, 200).getAsJsonObject().getAsJsonObject("extra").get("followers_count").getAsInt();
    }

    private static JsonObject uploadTask(String token, byte[] bytes, String mime) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
        return call("POST", "/api/v2/storage", token, "{\"filename\":\"f\",\"hash\":\"" + md5 + "\",\"size\":" + bytes.length
                + ",\"mime_type\":\"" + mime + "\",\"storage\":{\"channel\":\"public\"}}", 201).getAsJsonObject();
    }

    private static JsonObject find(JsonArray shares, String code) {
        for (JsonElement share : shares) if (share.getAsJsonObject().get("code").getAsString().equals(code)) return share.getAsJsonObject();
        throw new AssertionError("share " + code + " not listed");
    }

    private static JsonElement call(String method, String path, String token, String json, int expected) throws Exception {
        byte[] body = send(method, base + path, token, json == null ? null : json.getBytes(StandardCharsets.UTF_8), expected);
        return body.length == 0 ? null : parse(body);
    }

    private static byte[] read(String url) throws Exception {
        return send("GET", url, null, null, 200);
    }

    private static byte[] send(String method, String url, String token, byte[] body, int expected, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        if (body != null) request.header("Content-Type", "application/json");
        if (token != null) request.header("Authorization", " Bearer " + token);
        if (headers.length > 0) request.headers(headers);
        HttpResponse<byte[]> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(new String(response.body(), StandardCharsets.UTF_8), expected, response.statusCode());
        return response.body();
    }

    private static JsonElement parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }
}
