package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import stub.server.Store.User;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class HomeApiTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void membershipStaysBehindPaymentAndAPaidOneCanBeUpgraded() throws Exception {
        String token = login("三分射手阿杰");
        JsonObject low = send("GET", "/api/v2/vip/config", null, null, 200).getAsJsonObject().getAsJsonObject("config").getAsJsonObject("low");
        assertEquals(3, low.getAsJsonArray("setting").size());
        send("PUT", "/api/v2/vip/upgrade", token, "vip_type=middle", 403);

        User me = user(token);
        JsonObject coupon = HomeApi.of(StubServer.store()).giveCoupon(me, 500, 7);
        assertEquals(1, send("GET", "/api/v2/vip/coupons?available=1", token, null, 200).getAsJsonArray().size());
        long orderId = send("POST", "/api/v2/vip/orders/wechat", token, "amount=1&cost_type=3&vip_type=low&coupon_id="
                + coupon.get("id").getAsLong(), 201).getAsJsonObject().get("id").getAsLong();
        assertEquals(4300, HomeApi.of(StubServer.store()).orders.get(orderId).get("amount").getAsInt());
        // The payment stand-in answers unpaid: no membership yet.
        assertFalse(me.isVip());
        send("POST", "/api/v2/vip/orders/alipay", token, "amount=1&cost_type=2&vip_type=low", 422);

        // Only test code pays.
        HomeApi.of(StubServer.store()).pay(orderId);
        assertTrue(me.isVip());
        assertEquals(0, send("GET", "/api/v2/vip/coupons?available=1", token, null, 200).getAsJsonArray().size());
        long daysAtLow = (me.vipEndMs - System.currentTimeMillis()) / 86_400_000L;
        send("PUT", "/api/v2/vip/upgrade", token, "vip_type=middle", 204);
        assertEquals("middle", me.vipLevel);
        assertTrue((me.vipEndMs - System.currentTimeMillis()) / 86_400_000L < daysAtLow);
        send("PUT", "/api/v2/vip/upgrade", token, "vip_type=low", 422);
    }

    private static User user(String token) {
        return StubServer.store().userForToken(token);
    }

    private static String login(String name) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"" + name + "\",\"password\":\"123456\"}")).build();
        return JsonParser.parseString(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body())
                .getAsJsonObject().get("token").getAsString();
    }

    private static JsonElement send(String method, String path, String token, String form, int expected) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method,
                form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        if (form != null) request.header("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) request.header("Authorization", "Bearer " + token);
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(response.body(), expected, response.statusCode());
        return response.body().isEmpty() ? null : JsonParser.parseString(response.body());
    }
}
