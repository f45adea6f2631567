package stub.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import stub.server.Store.User;

/**
 * The stub server's site agreements (CommonClient; texts from the seed's settings), its adverts and per-user
 * notification switches (UserInfoClient's notification settings): all on for a new user; a PATCH
 * changes only the switches it names.
 */
final class SettingsApi {

    static final String[] SWITCHES = {"reward", "comment", "answer", "adoption", "mall_selling_commodity",
            "selling_knowledge", "chat", "sound"};

    private SettingsApi() {
    }

    static void register(StubServer server) {
        Map<Long, JsonObject> settings = new HashMap<>();
        // The site's agreements by type, as the seed's settings hold them; an unknown type is 404.
        server.route("GET", "/api/v2/agreements/([\\w-]+)", req -> {
            com.google.gson.JsonElement text = server.store.agreements.get(req.group(1));
            if (text == null) throw new StubServer.ApiError(404, "not_found", "协议不存在");
            JsonObject agreement = new JsonObject();
            agreement.add("content", text);
            return StubServer.Reply.ok(agreement);
        });
        // The site's advert spaces with their adverts (the seed's: the site's staff make them).
        server.route("GET", "/api/v2/adverts", req -> StubServer.Reply.ok(server.store.advertSpaces.deepCopy()));
        server.route("GET", "/api/v2/user/notification-settings", req -> {
            synchronized (settings) {
                return StubServer.Reply.ok(of(settings, req.user()).deepCopy());
            }
        });
        server.route("PATCH", "/api/v2/user/notification-settings", req -> {
            JsonObject body = req.json();
            synchronized (settings) {
                JsonObject mine = of(settings, req.user());
                for (String key : SWITCHES) {
                    if (body.has(key) && !body.get(key).isJsonNull()) mine.addProperty(key, Boolean.parseBoolean(body.get(key).getAsString()));
                }
                return StubServer.Reply.ok(mine.deepCopy());
            }
        });
    }

    private static JsonObject of(Map<Long, JsonObject> settings, User user) {
        return settings.computeIfAbsent(user.id, id -> {
            JsonObject all = new JsonObject();
            for (String key : SWITCHES) all.addProperty(key, true);
            return all;
        });
    }
}
