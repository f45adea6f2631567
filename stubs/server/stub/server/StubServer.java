package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend (ApiConfig.APP_DOMAIN) and for the outside hosts the code names
 * (Tencent Cloud TTS API, realtime speech to text and synthesis, the chat model API). It runs on a free port of
 * this machine, keeps every record in memory and serves only the endpoints the app calls; see
 * {@link AppApi}, {@link Record2Api}, {@link OutsideHosts}, {@link RealtimeAsr} and {@link RealtimeTts}.
 *
 * <p>Success bodies are the plain JSON the Retrofit clients and direct callers parse (no wrapper).
 * Failures carry an HTTP status and {@code {"message": "...", "code": ...}}, the fields BaseJson and
 * the direct callers read.
 *
 * <p>{@link #start(String)} starts it once per JVM, optionally loading a seed file of records, sets
 * the settings the app reads for its hosts, and returns the base URL.
 */
public final class StubServer {

    /** Setting read for ApiConfig.APP_DOMAIN. */
    public static final String API_DOMAIN_PROPERTY = "api.domain";
    /** Setting read for the Tencent Cloud API endpoint (https://tts.tencentcloudapi.com). */
    public static final String TENCENT_CLOUD_PROPERTY = "tencentcloud.endpoint";
    /** Setting read for the chat model API base URL (https://api.deepseek.com). */
    public static final String CHAT_MODEL_PROPERTY = "chatmodel.base_url";
    /** Settings read for Tencent Cloud realtime speech to text (wss://asr.cloud.tencent.com) and its app id and keys. */
    public static final String ASR_ENDPOINT_PROPERTY = "tencent.asr.endpoint";
    public static final String ASR_APP_ID_PROPERTY = "tencent.asr.appid";
    public static final String ASR_SECRET_ID_PROPERTY = "tencent.asr.secretid";
    public static final String ASR_SECRET_KEY_PROPERTY = "tencent.asr.secretkey";
    /** Settings read for Tencent Cloud realtime speech synthesis (wss://tts.cloud.tencent.com) and its app id and keys. */
    public static final String TTS_ENDPOINT_PROPERTY = "tencent.tts.realtime.endpoint";
    public static final String TTS_APP_ID_PROPERTY = "tencent.tts.appid";
    public static final String TTS_SECRET_ID_PROPERTY = "tencent.tts.secret.id";
    public static final String TTS_SECRET_KEY_PROPERTY = "tencent.tts.secret.key";

    static final Gson GSON = new Gson();

    private static StubServer running;
    /** While set, every call is answered 503 (the site is down for maintenance); only test code sets it. */
    static volatile boolean maintenance;

    private final HttpServer http;
    private final RealtimeAsr asr;
    private final RealtimeTts tts;
    final String baseUrl;
    final Store store;
    private final List<Route> routes = new ArrayList<>();

    private final java.util.Set<String> seeds = new java.util.HashSet<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(baseUrl);
        AppApi.register(this);
        Record2Api.register(this);
        ShopApi.register(this);
        WalletApi.register(this);
        KownledgeApi.register(this);
        SocialApi.register(this);
        CircleApi.register(this);
        ChatApi.register(this);
        PeopleApi.register(this);
        HomeApi.register(this);
        SettingsApi.register(this);
        RankApi.register(this);
        OutsideHosts.register(this);
        asr = new RealtimeAsr();
        tts = new RealtimeTts();
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /**
     * Starts the server (once; later calls return the same address) and points the app's settings at it, again at
     * each call: the settings are JVM-wide, and a server started from another Robolectric sandbox may have taken them.
     * A seed file not loaded yet is loaded into the running records.
     */
    public static synchronized String start(String seedFileOrNull) throws IOException {
        if (running == null) {
            running = new StubServer();
        }
        System.setProperty(API_DOMAIN_PROPERTY, running.baseUrl);
        System.setProperty(TENCENT_CLOUD_PROPERTY, running.baseUrl + OutsideHosts.TENCENT_PREFIX);
        System.setProperty(CHAT_MODEL_PROPERTY, running.baseUrl + OutsideHosts.CHAT_PREFIX);
        System.setProperty(ASR_ENDPOINT_PROPERTY, running.asr.endpoint());
        System.setProperty(ASR_APP_ID_PROPERTY, RealtimeAsr.APP_ID);
        System.setProperty(ASR_SECRET_ID_PROPERTY, running.asr.secretId);
        System.setProperty(ASR_SECRET_KEY_PROPERTY, running.asr.secretKey);
        System.setProperty(TTS_ENDPOINT_PROPERTY, running.tts.endpoint());
        System.setProperty(TTS_APP_ID_PROPERTY, RealtimeAsr.APP_ID);
        System.setProperty(TTS_SECRET_ID_PROPERTY, running.tts.secretId);
        System.setProperty(TTS_SECRET_KEY_PROPERTY, running.tts.secretKey);
        if (seedFileOrNull != null && running.seeds.add(seedFileOrNull)) {
            JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedFileOrNull))).getAsJsonObject();
            running.store.loadSeed(seed);
            SocialApi.loadSeed(running, seed);
            CircleApi.loadSeed(running, seed);
        }
        return running.baseUrl;
    }

    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.http.stop(0);
            running.asr.stop();
            running.tts.stop();
            running = null;
        }
    }

    /** The running server's records, for test code. */
    public static synchronized Store store() {
        return running == null ? null : running.store;
    }

    /** Runs the server on its own: {@code java stub.server.StubServer [seed.json]}. */
    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? args[0] : null));
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** Adds a route; {@code path} is a regex over the decoded path, {id}-style groups as (...) . */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            if (maintenance) throw new ApiError(503, "maintenance", "系统维护中");
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            reply = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (!matcher.matches()) continue;
                pathKnown = true;
                if (!route.method.equals(method)) continue;
                Req req = new Req(this, exchange, matcher, body);
                synchronized (store) {
                    reply = route.handler.handle(req);
                }
                break;
            }
            if (reply == null) {
                reply = pathKnown ? Reply.error(405, "method_not_allowed", "不支持的请求方式")
                        : Reply.error(404, "not_found", "接口不存在");
            }
        } catch (ApiError e) {
            reply = Reply.error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            reply = Reply.error(500, "server_error", String.valueOf(e));
        }
        if (reply.contentType != null) exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean empty = reply.bytes.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.bytes.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        exchange.close();
    }

    // ------------------------------------------------------------------ request / reply

    /** A failure answered as {@code status} with {@code {"message", "code"}}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final Object code;

        ApiError(int status, Object code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Req {
        final StubServer server;
        final String method;
        final Matcher path;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        private final HttpExchange exchange;
        private JsonObject json;

        Req(StubServer server, HttpExchange exchange, Matcher path, byte[] body) {
            this.server = server;
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            this.body = body;
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String group(int index) {
            return path.group(index);
        }

        long groupLong(int index) {
            try {
                return Long.parseLong(path.group(index));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "not_found", "不存在");
            }
        }

        /** The body as a JSON object; a form body is read as flat string fields. */
        JsonObject json() {
            if (json != null) return json;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            String type = header("Content-Type");
            if (text.isEmpty()) {
                json = new JsonObject();
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, String> form = new HashMap<>();
                parseForm(text, form);
                json = new JsonObject();
                form.forEach(json::addProperty);
            } else {
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new ApiError(400, "bad_request", "请求内容不是 JSON 对象");
                }
            }
            return json;
        }

        String str(String key) {
            JsonElement value = json().get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        /** The bearer token the request carries ("Authorization: Bearer x", leading spaces allowed). */
        String token() {
            String value = header("Authorization");
            if (value == null) return null;
            value = value.trim();
            return value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : null;
        }

        /** The signed-in user, or 401. */
        Store.User user() {
            Store.User user = userOrNull();
            if (user == null) throw new ApiError(401, null, "未登录或登录已过期");
            return user;
        }

        Store.User userOrNull() {
            return server.store.userForToken(token());
        }

        int queryInt(String key, int fallback) {
            try {
                return query.containsKey(key) ? Integer.parseInt(query.get(key)) : fallback;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(JsonElement body) {
            return json(200, body);
        }

        static Reply noContent() {
            return new Reply(204, null, new byte[0]);
        }

        static Reply error(int status, Object code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            if (code instanceof Number) body.addProperty("code", (Number) code);
            else if (code != null) body.addProperty("code", code.toString());
            return json(status, body);
        }
    }
}
