/*
 * Helpers for the shop tests that talk to a stub HTTP server. start stores the server's base URL
 * in a static field that send prefixes to every path, so start must run before user or any
 * request. user seeds a uniquely named user through StoreSeeds, logs it in over HTTP and keeps the
 * returned AuthBean together with its token and user id. Instance calls send that token as a
 * bearer header and parse the JSON reply. listGoods uploads a photo through the storage task
 * before it posts the goods, and the static helpers wait, idle or find a screen's list fragment.
 */
package com.ellevan.abcplus.modules.shop;

import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.BooleanSupplier;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** Test helper of the shop tests: users of their own on the stub server, calls to it, and waiting on the main looper. */
public final class ShopSession {

    /**
     * One client shared by all sessions, for both the JSON calls and the raw photo upload.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Base URL that StubServer.start returns; send reads it on every request, and it is null until
     * start has run.
     */
    private static String base;

    public final String name;
    public final String token;
    public final AuthBean auth;
    public final long id;

    /**
     * Token and id are copied out of the login answer once, so later calls do not go back to auth
     * for them.
     */
    private ShopSession(String name, AuthBean auth) {
        this.name = name;
        this.auth = auth;
        this.token = auth.getToken();
        this.id = auth.getUser_id();
    }

    /** Starts the server: before the app (and ApiConfig) loads, so from a test class's @BeforeClass. */
    public static void start() throws Exception {
        // Returns the server's base URL, which is kept for all later requests in this JVM.
        base = StubServer.start(null);
    }

    /** Makes a user with these coins, named uniquely. */
    public static ShopSession user(String prefix, long coins) throws Exception {
        // Suffix is nanoTime modulo 10^9, so a nanoTime of 12345678901234 with prefix "地址用户" gives
        // "地址用户678901234".
        String name = prefix + System.nanoTime() % 1_000_000_000L;
        // Reads the clock again and zero-pads to nine digits, so the phone is always 11
        // characters; a remainder of 5 gives "17000000005".
        String phone = "17" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
        // The seeded password must match the one the login below sends.
        StoreSeeds.add("{\"users\":[{\"name\":\"" + name + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\",\"coins\":" + coins + "}]}");
        // Sent with no token, so send adds no Authorization header; the login field takes the
        // user's name.
        String login = send("POST", "/api/v2/auth/login", null, "{\"login\":\"" + name + "\",\"password\":\"123456\"}");
        return new ShopSession(name, new Gson().fromJson(login, AuthBean.class));
    }

    /** Logs the app in as this user. */
    public ShopSession inApp() {
        // Stores this user's auth in the app's repository so the screens under test act as this
        // user; it returns this so it can be chained after user(...).
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
        return this;
    }

    public JsonElement call(String method, String path, String json) throws Exception {
        String body = send(method, path, token, json);
        // An empty reply gives null, so callers that chain getAsJsonObject rely on the endpoint
        // returning a body.
        return body.isEmpty() ? null : JsonParser.parseString(body);
    }

    /** Lists a goods of this merchant with one uploaded photo; fields as the app sends them. */
    public JsonObject listGoods(String title, String extraFields) throws Exception {
        // Fixed price 1000, inventory 10, category 1 and type member. extraFields is spliced in
        // after a comma inside the object, so it must be bare "key":value pairs; "\"brand_id\":2"
        // ends the body with ,"brand_id":2}. The photo is uploaded while this body is being built,
        // before the POST is sent.
        return call("POST", "/api/v2/mall/commodities", "{\"title\":\"" + title + "\",\"category_id\":1,\"market_price\":1000,"
                + "\"price\":1000,\"inventory\":10,\"type\":\"member\",\"photos\":[{\"image\":\"" + uploadPhoto() + "\"}]"
                + (extraFields == null ? "" : "," + extraFields) + "}").getAsJsonObject();
    }

    /** Uploads a small PNG as the app does (a task, then the bytes); gives its node. */
    public String uploadPhoto() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 4x4 RGB image encoded as PNG in memory; its byte count is declared as the task's size.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The task answer carries the upload uri and the node that names the stored file.
        JsonObject task = call("POST", "/api/v2/storage", "{\"filename\":\"goods.png\",\"mime_type\":\"image/png\",\"size\":" + png.size() + "}").getAsJsonObject();
        // The PUT goes to the absolute uri from the task rather than to base, and its status is
        // not checked.
        HTTP.send(HttpRequest.newBuilder(URI.create(task.get("uri").getAsString())).header("Content-Type", "image/png")
                .PUT(HttpRequest.BodyPublishers.ofByteArray(png.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        return task.get("node").getAsString();
    }

    public long addAddress(String province) throws Exception {
        // Posts a fixed recipient with only the province varying and is_default true, and returns
        // the new address id.
        return call("POST", "/api/v2/user/addresses", "{\"name\":\"收货人\",\"phone\":\"13812345678\",\"province\":\"" + province
                + "\",\"city\":\"市\",\"county\":\"区\",\"detail\":\"幸福路1号\",\"is_default\":true}").getAsJsonObject().get("id").getAsLong();
    }

    public JsonObject order(long id) throws Exception {
        return call("GET", "/api/v2/mall/orders/" + id, null).getAsJsonObject();
    }

    private static String send(String method, String path, String token, String json) throws Exception {
        // A null json sends no body, while the JSON content type is set in every case.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        // The token is null only for the login in user.
        if (token != null) request.header("Authorization", "Bearer " + token);
        HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Any 4xx or 5xx status becomes an exception whose message holds the status and body, so
        // tests fail at the call that went wrong.
        if (response.statusCode() >= 400) throw new IllegalStateException(response.statusCode() + " " + response.body());
        return response.body();
    }

    /** A server call inside a wait condition. */
    public static <T> T quietly(java.util.concurrent.Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        ScreenTestSupport.waitFor(done);
    }

    /** The list page of a screen. */
    public static com.evratix.baseproject.base.TSListFragment<?, ?> listFragment(android.app.Activity activity) {
        for (androidx.fragment.app.Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.evratix.baseproject.base.TSListFragment) return (com.evratix.baseproject.base.TSListFragment<?, ?>) fragment;
        }
        // Fails the test when the screen has no top-level list fragment.
        throw new AssertionError("no list");
    }

    public static void idle(long ms) throws InterruptedException {
        ScreenTestSupport.idle(ms);
    }
}
