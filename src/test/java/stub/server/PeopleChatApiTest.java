package stub.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class PeopleChatApiTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void aMessageGoesBothWaysAndOnlyToItsReceiver() throws Exception {
        String wang = login("篮球小王");
        String zhou = login("教练老周");
        String jie = login("三分射手阿杰");
        long wangId = id(wang);
        long zhouId = id(zhou);
        long since = lastId(zhou);
        call("POST", "/api/v2/im/messages", wang, "{\"to\":" + zhouId + ",\"type\":\"txt\",\"body\":{\"msg\":\"明天打球吗\"}}", 201);
        JsonArray got = call("GET", "/api/v2/im/messages?since=" + since, zhou, null, 200).getAsJsonArray();
        assertEquals(1, got.size());
        assertEquals("明天打球吗", got.get(0).getAsJsonObject().getAsJsonObject("body").get("msg").getAsString());
        assertEquals(0, call("GET", "/api/v2/im/messages?since=" + since, jie, null, 200).getAsJsonArray().size());

        call("POST", "/api/v2/im/messages", zhou, "{\"to\":" + wangId + ",\"body\":{\"msg\":\"好\"}}", 201);
        got = call("GET", "/api/v2/im/messages?since=" + since, wang, null, 200).getAsJsonArray();
        assertEquals("好", got.get(got.size() - 1).getAsJsonObject().getAsJsonObject("body").get("msg").getAsString());
        call("POST", "/api/v2/im/messages", zhou, "{\"to\":999999,\"body\":{\"msg\":\"x\"}}", 404);
    }

    @Test
    public void onlyTheOwnerHandsTheGroupToAMember() throws Exception {
        String wang = login("篮球小王");
        String zhou = login("教练老周");
        long zhouId = id(zhou);
        JsonObject group = call("POST", "/api/v2/im/groups", wang, "{\"name\":\"周末球局\",\"members\":\"" + zhouId + "\"}", 201).getAsJsonObject();
        String path = "/api/v2/im/groups/" + group.get("id").getAsString();
        assertEquals(2, group.get("affiliations_count").getAsInt());
        call("PATCH", path, zhou, "{\"owner\":" + zhouId + "}", 403);
        call("PATCH", path, wang, "{\"owner\":" + id(login("三分射手阿杰")) + "}", 422);
        call("PATCH", path, wang, "{\"owner\":" + zhouId + "}", 200);
        assertEquals(zhouId, call("GET", path, wang, null, 200).getAsJsonObject().get("owner").getAsLong());

        long since = lastId(wang);
        call("POST", "/api/v2/im/messages", zhou, "{\"to\":" + group.get("id").getAsString() + ",\"chat_type\":\"groupchat\",\"body\":{\"msg\":\"集合\"}}", 201);
        assertEquals(1, call("GET", "/api/v2/im/messages?since=" + since, wang, null, 200).getAsJsonArray().size());
    }

    @Test
    public void nearbyListsOthersWithinTheRadiusNearestFirst() throws Exception {
        String wang = login("篮球小王");
        String zhou = login("教练老周");
        String jie = login("三分射手阿杰");
        call("POST", "/api/v2/user/location", zhou, "{\"latitude\":\"39.9100\",\"longitude\":\"116.4000\"}", 204);
        call("POST", "/api/v2/user/location", jie, "{\"latitude\":\"39.9000\",\"longitude\":\"116.4000\"}", 204);
        call("POST", "/api/v2/user/location", wang, "{\"latitude\":\"39.9000\",\"longitude\":\"116.4000\"}", 204);
        JsonArray near = call("GET", "/api/v2/users/nearby?latitude=39.9&longitude=116.4&radius=5000", wang, null, 200).getAsJsonArray();
        assertEquals(2, near.size());
        assertEquals(id(jie), near.get(0).getAsJsonObject().get("user_id").getAsLong());
        assertEquals(1112, near.get(1).getAsJsonObject().get("distance").getAsLong(), 2);
        assertEquals(1, call("GET", "/api/v2/users/nearby?latitude=39.9&longitude=116.4&radius=500", wang, null, 200).getAsJsonArray().size());
        call("POST", "/api/v2/user/location", wang, "{\"latitude\":\"120\",\"longitude\":\"0\"}", 422);
    }

    @Test
    public void aCertificationNeedsItsImagesAndWaitsForReview() throws Exception {
        String zhou = login("教练老周");
        call("PATCH", "/api/v2/user/certification", zhou, "{\"type\":\"org\",\"data\":{\"org\":{}}}", 404);
        call("POST", "/api/v2/user/certification", zhou, "{\"type\":\"org\",\"data\":{\"org\":{\"certificate\":\"public:none\"}}}", 422);
        JsonObject task = call("POST", "/api/v2/storage", zhou, "{\"filename\":\"f\",\"size\":3,\"mime_type\":\"image/png\"}", 201).getAsJsonObject();
        send("PUT", task.get("uri").getAsString(), null, "abc", 204);
        String body = "{\"type\":\"org\",\"data\":{\"org\":{\"certificate\":\"" + task.get("node").getAsString() + "\"}}}";
        JsonObject sent = call("POST", "/api/v2/user/certification", zhou, body, 201).getAsJsonObject();
        assertEquals(-1, sent.get("state").getAsInt());
        call("POST", "/api/v2/user/certification", zhou, body, 422);
        assertEquals("org", call("GET", "/api/v2/user/certification", zhou, null, 200).getAsJsonObject().get("type").getAsString());
    }

    private static long lastId(String token) throws Exception {
        JsonArray all = call("GET", "/api/v2/im/messages", token, null, 200).getAsJsonArray();
        return all.size() == 0 ? 0 : all.get(all.size() - 1).getAsJsonObject().get("id").getAsLong();
    }

    private static long id(String token) throws Exception {
        return call("GET", "/api/v2/user", token, null, 200).getAsJsonObject().get("id").getAsLong();
    }

    private static String login(String name) throws Exception {
        return call("POST", "/api/v2/auth/login", null, "{\"login\":\"" + name + "\",\"password\":\"123456\"}", 200)
                .getAsJsonObject().get("token").getAsString();
    }

    private static JsonElement call(String method, String path, String token, String json, int expected) throws Exception {
        String body = send(method, base + path, token, json, expected);
        return body.isEmpty() ? null : JsonParser.parseString(body);
    }

    private static String send(String method, String url, String token, String json, int expected) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (json != null) request.header("Content-Type", "application/json");
        if (token != null) request.header("Authorization", "Bearer " + token);
        HttpResponse<byte[]> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        String body = new String(response.body(), StandardCharsets.UTF_8);
        assertEquals(body, expected, response.statusCode());
        return body;
    }
}
