package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopApiTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void listedGoodsIsFoundBoughtFromTheCartUnpaidThenPaidShippedAndReturned() throws Exception {
        String seller = login("三分射手阿杰");
        String buyer = login("篮球小王");
        long goodsId = call("POST", "/api/v2/mall/commodities", seller, "{\"title\":\"比赛用球 七号\",\"category_id\":1,"
                + "\"type\":\"member\",\"market_price\":9900,\"inventory\":2}", 201).getAsJsonObject().get("id").getAsLong();
        JsonArray found = call("GET", "/api/v2/mall/commodities?keyword=" + enc("比赛用球"), buyer, null, 200).getAsJsonArray();
        assertEquals(goodsId, found.get(0).getAsJsonObject().get("id").getAsLong());

        form("POST", "/api/v2/mall/carts", buyer, "commodity_id=" + goodsId + "&quantity=2", 201);
        assertEquals(1, call("GET", "/api/v2/mall/carts/count", buyer, null, 200).getAsJsonObject().get("count").getAsInt());

        form("POST", "/api/v2/user/addresses", buyer, "name=&phone=&detail=&is_default=true", 422);
        assertEquals(0, call("GET", "/api/v2/user/addresses", buyer, null, 200).getAsJsonArray().size());
        long addressId = form("POST", "/api/v2/user/addresses", buyer, "name=" + enc("小王") + "&phone=13800000001&province="
                + enc("上海市") + "&detail=" + enc("体育路 1 号") + "&is_default=true", 201).getAsJsonObject().get("id").getAsLong();

        JsonObject pay = call("POST", "/api/v2/mall/carts/orders/wechat", buyer, "{\"commodities\":[{\"commodity_id\":" + goodsId
                + ",\"quantity\":2}],\"address_id\":" + addressId + "}", 201).getAsJsonObject();
        assertTrue(pay.get("prepayid").getAsString().startsWith("prepay-"));
        assertEquals(0, call("GET", "/api/v2/mall/carts/count", buyer, null, 200).getAsJsonObject().get("count").getAsInt());
        JsonObject parent = call("GET", "/api/v2/mall/orders?role=user", buyer, null, 200).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("PS_UNPAID", parent.get("status").getAsString());
        long orderId = parent.getAsJsonArray("sub_orders").get(0).getAsJsonObject().get("id").getAsLong();
        form("POST", "/api/v2/mall/orders/" + parent.get("id").getAsLong() + "/repay", buyer, "app_type=Alipay_AopApp", 200);
        assertEquals("PS_UNPAID", order(buyer, orderId).get("status").getAsString());
        call("POST", "/api/v2/mall/orders/" + orderId + "/refund", buyer, "{\"type\":\"RF_APPLY\",\"reason\":\"不想要了\"}", 422);
        call("POST", "/api/v2/mall/orders", buyer, "{\"commodity_id\":" + goodsId + ",\"quantity\":1,\"address_id\":" + addressId
                + ",\"pay_method\":\"Alipay_AopApp\"}", 422);

        // Only test code marks a payment as made.
        ShopApi.of(StubServer.store()).orders.get(orderId).status = "PS_SUCCEEDED";

        call("POST", "/api/v2/mall/expresses", buyer, "{\"orders\":[" + orderId + "],\"company_id\":1,\"number\":\"SF100\"}", 403);
        call("POST", "/api/v2/mall/expresses", seller, "{\"orders\":[" + orderId + "],\"company_id\":1,\"number\":\"SF100\"}", 201);
        assertEquals("EP_SEND", order(buyer, orderId).get("status").getAsString());
        assertEquals(1, call("GET", "/api/v2/mall/orders/" + orderId + "/expresses", seller, null, 200).getAsJsonArray().size());

        call("POST", "/api/v2/mall/orders/" + orderId + "/refund", buyer, "{\"type\":\"RT_APPLY\",\"reason\":\"尺寸不对\",\"pay_amount\":19800}", 201);
        long refundId = order(seller, orderId).getAsJsonObject("refund").get("id").getAsLong();
        call("PATCH", "/api/v2/mall/orders/" + refundId + "/return/agree", seller, "{\"address\":{\"name\":\"阿杰\",\"detail\":\"仓库 2 号\"}}", 204);
        call("POST", "/api/v2/mall/refund-expresses", buyer, "{\"refund_id\":" + refundId + ",\"company_id\":2,\"number\":\"ZT9\"}", 201);
        assertEquals("RT_SENDOUT", order(seller, orderId).get("status").getAsString());
        call("PATCH", "/api/v2/mall/orders/" + refundId + "/receive/return", seller, null, 204);
        assertEquals("RT_FINISH", order(buyer, orderId).get("status").getAsString());
        assertEquals(2, call("GET", "/api/v2/mall/commodities/" + goodsId, buyer, null, 200).getAsJsonObject().get("inventory").getAsInt());
    }

    @Test
    public void scoreGoodsArePaidWithCoinsAndARefusedRefundCanBeAskedAgain() throws Exception {
        String seller = login("教练老周");
        String buyer = login("三分射手阿杰");
        long goodsId = call("POST", "/api/v2/mall/commodities", seller, "{\"title\":\"训练护腕\",\"category_id\":3,\"type\":\"score\","
                + "\"score\":20}", 201).getAsJsonObject().get("id").getAsLong();
        long addressId = form("POST", "/api/v2/user/addresses", buyer, "name=" + enc("阿杰") + "&phone=13800000002&detail="
                + enc("球馆路 5 号"), 201).getAsJsonObject().get("id").getAsLong();
        long coins = coins(buyer);
        String buy = "{\"commodity_id\":" + goodsId + ",\"quantity\":QTY,\"address_id\":" + addressId + "}";
        assertEquals("integration_check", call("POST", "/api/v2/mall/orders", buyer, buy.replace("QTY", "1000"), 422)
                .getAsJsonObject().get("message").getAsString());
        JsonObject order = call("POST", "/api/v2/mall/orders", buyer, buy.replace("QTY", "1"), 201).getAsJsonObject();
        long orderId = order.get("id").getAsLong();
        assertEquals("PS_SUCCEEDED", order.get("status").getAsString());
        assertEquals(coins - 20, coins(buyer));

        call("POST", "/api/v2/mall/orders/" + orderId + "/refund", buyer, "{\"type\":\"RF_APPLY\",\"reason\":\"拍错了\",\"pay_score\":20}", 201);
        call("PATCH", "/api/v2/mall/orders/" + orderId + "/refund/refuse", seller, "{\"refusal_reason\":{\"content\":\"已打包\"}}", 204);
        assertEquals("RF_REFUSE", order(buyer, orderId).get("status").getAsString());
        call("POST", "/api/v2/mall/orders/" + orderId + "/refund", buyer, "{\"type\":\"RF_APPLY\",\"reason\":\"拍错了\",\"pay_score\":20}", 201);
        call("PATCH", "/api/v2/mall/orders/" + orderId + "/refund/agree", seller, null, 204);
        assertEquals("RF_FINISH", order(buyer, orderId).get("status").getAsString());
        assertEquals(coins, coins(buyer));
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject order(String token, long id) throws Exception {
        return call("GET", "/api/v2/mall/orders/" + id, token, null, 200).getAsJsonObject();
    }

    private static long coins(String token) throws Exception {
        return call("GET", "/api/v2/user", token, null, 200).getAsJsonObject().getAsJsonObject("currency").get("sum").getAsLong();
    }

    private static String login(String name) throws Exception {
        return call("POST", "/api/v2/auth/login", null, "{\"login\":\"" + name + "\",\"password\":\"123456\"}", 200)
                .getAsJsonObject().get("token").getAsString();
    }

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static JsonElement call(String method, String path, String token, String json, int expected) throws Exception {
        return send(method, path, token, json, "application/json", expected);
    }

    private static JsonElement form(String method, String path, String token, String body, int expected) throws Exception {
        return send(method, path, token, body, "application/x-www-form-urlencoded", expected);
    }

    private static JsonElement send(String method, String path, String token, String body, String type, int expected) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) request.header("Content-Type", type);
        if (token != null) request.header("Authorization", "Bearer " + token);
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(response.body(), expected, response.statusCode());
        return response.body().isEmpty() ? null : JsonParser.parseString(response.body());
    }
}
