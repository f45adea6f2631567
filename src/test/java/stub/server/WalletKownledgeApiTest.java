package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class WalletKownledgeApiTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void itemWithChapterIsListedBoughtUnpaidAndUnlockedOnlyWhenPaid() throws Exception {
        String author = login("教练老周");
        String buyer = login("篮球小王");
        JsonObject item = call("POST", "/api/v2/knowledge", author, "{\"title\":\"三步上篮入门\",\"subtitle\":\"零基础\","
                + "\"price\":990,\"score\":0,\"category_id\":1}", 201).getAsJsonObject();
        long itemId = item.get("id").getAsLong();
        long chapterId = call("POST", "/api/v2/knowledge-chapters", author, "{\"knowledge_id\":" + itemId
                + ",\"title\":\"第一课\",\"free_content\":\"试读\",\"paid_content\":\"正文\"}", 201).getAsJsonObject().get("id").getAsLong();
        JsonArray listed = call("GET", "/api/v2/knowledge?category_id=1", buyer, null, 200).getAsJsonArray();
        assertEquals(itemId, listed.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(1, listed.get(0).getAsJsonObject().get("chapters_count").getAsInt());

        JsonObject order = call("POST", "/api/v2/knowledge-orders", buyer, "{\"knowledge_id\":" + itemId
                + ",\"pay_method\":\"wechat\"}", 201).getAsJsonObject();
        assertEquals("1", order.get("pay_status").getAsString());
        JsonObject locked = call("GET", "/api/v2/knowledge-chapters/" + chapterId, buyer, null, 200).getAsJsonObject();
        assertTrue(locked.get("has_paid_content").getAsBoolean());
        assertFalse(locked.has("paid_content"));
        assertEquals(0, call("GET", "/api/v2/knowledge-orders?pay_status=2", buyer, null, 200).getAsJsonArray().size());

        KownledgeApi.of(StubServer.store()).markPaid(order.get("id").getAsLong());
        assertEquals("正文", call("GET", "/api/v2/knowledge-chapters/" + chapterId, buyer, null, 200)
                .getAsJsonObject().get("paid_content").getAsString());
        assertEquals(1, call("GET", "/api/v2/knowledge-orders?pay_status=2", buyer, null, 200).getAsJsonArray().size());
    }

    @Test
    public void checkInAddsCoinsAndBillOnceAndWithdrawalIsRefusedPastBalance() throws Exception {
        String user = login("三分射手阿杰");
        long before = call("GET", "/api/v2/user/currency", user, null, 200).getAsJsonObject().get("sum").getAsLong();
        JsonObject checkIn = call("PUT", "/api/v2/user/checkin", user, null, 200).getAsJsonObject();
        assertTrue(checkIn.get("is_sign").getAsBoolean());
        call("PUT", "/api/v2/user/checkin", user, null, 422);
        long after = call("GET", "/api/v2/user/currency", user, null, 200).getAsJsonObject().get("sum").getAsLong();
        assertEquals(before + WalletApi.CHECK_IN_BASE, after);
        JsonObject bill = call("GET", "/api/v2/user/bills?action=income", user, null, 200).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(WalletApi.CHECK_IN_BASE, bill.get("amount").getAsLong());

        call("POST", "/api/v2/user/currency/cash", user, "{\"amount\":" + (after + 1) + "}", 422);
        long recharge = call("POST", "/api/v2/user/currency/recharge", user, "{\"amount\":100}", 201).getAsJsonObject().get("id").getAsLong();
        assertEquals(after, call("GET", "/api/v2/user/currency", user, null, 200).getAsJsonObject().get("sum").getAsLong());
        WalletApi.of(StubServer.store()).markRechargePaid(recharge);
        call("POST", "/api/v2/user/currency/cash", user, "{\"amount\":" + (after + 1) + "}", 201);
        JsonObject currency = call("GET", "/api/v2/user/currency", user, null, 200).getAsJsonObject();
        assertEquals(99, currency.get("sum").getAsLong());
        assertEquals(after + 1, currency.get("frozen").getAsLong());
    }

    @Test
    public void rewardToUserMovesCoinsAndIsRefusedPastBalance() throws Exception {
        String giver = login("教练老周");
        String taker = login("篮球小王");
        long takerId = call("GET", "/api/v2/user", taker, null, 200).getAsJsonObject().get("id").getAsLong();
        long giverCoins = call("GET", "/api/v2/user/currency", giver, null, 200).getAsJsonObject().get("sum").getAsLong();
        long takerCoins = call("GET", "/api/v2/user/currency", taker, null, 200).getAsJsonObject().get("sum").getAsLong();
        call("POST", "/api/v2/user/rewards", giver, "{\"type\":\"user\",\"target_id\":" + takerId
                + ",\"amount\":" + (giverCoins + 1) + "}", 422);
        call("PUT", "/api/v2/user/checkin", giver, null, 200);
        call("POST", "/api/v2/user/rewards", giver, "{\"type\":\"user\",\"target_id\":" + takerId + ",\"amount\":3}", 201);
        assertEquals(giverCoins + WalletApi.CHECK_IN_BASE - 3,
                call("GET", "/api/v2/user/currency", giver, null, 200).getAsJsonObject().get("sum").getAsLong());
        assertEquals(takerCoins + 3, call("GET", "/api/v2/user/currency", taker, null, 200).getAsJsonObject().get("sum").getAsLong());
    }

    private static String login(String name) throws Exception {
        return call("POST", "/api/v2/auth/login", null, "{\"login\":\"" + name + "\",\"password\":\"123456\"}", 200)
                .getAsJsonObject().get("token").getAsString();
    }

    private static JsonElement call(String method, String path, String token, String json, int expected) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method,
                json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (json != null) request.header("Content-Type", "application/json");
        if (token != null) request.header("Authorization", "Bearer " + token);
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(response.body(), expected, response.statusCode());
        return response.body().isEmpty() ? null : JsonParser.parseString(response.body());
    }
}
