package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.Store.User;

/**
 * The stub server's circles (CircleClient): the ranking of circles, a period's and a city's, and
 * reports on a circle. A circle ranks by the rewards it was given, then by its members; rewards
 * stay behind payment, which answers unpaid, so only the seed gives a circle a reward total.
 * Circles, which no client call creates, come from the seed file ("circles": name, creator,
 * city, members, reward).
 */
final class CircleApi {

    final Store store;
    final Map<Long, Circle> circles = new LinkedHashMap<>();

    static final class Circle {
        final long id;
        final long creatorId;
        final String name;
        final String city;
        final long reward;
        final Set<Long> members = new LinkedHashSet<>();

        Circle(long id, long creatorId, String name, String city, long reward) {
            this.id = id;
            this.creatorId = creatorId;
            this.name = name;
            this.city = city;
            this.reward = reward;
            members.add(creatorId);
        }
    }

    private CircleApi(Store store) {
        this.store = store;
    }

    static void register(StubServer server, String seedFile) throws java.io.IOException {
        CircleApi api = new CircleApi(server.store);
        if (seedFile != null) {
            JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedFile))).getAsJsonObject();
            if (seed.has("circles")) {
                for (JsonElement element : seed.getAsJsonArray("circles")) {
                    JsonObject row = element.getAsJsonObject();
                    User creator = server.store.findByLogin(Store.text(row, "creator"));
                    Circle circle = new Circle(server.store.nextId(), creator.id, Store.text(row, "name"),
                            row.has("city") ? Store.text(row, "city") : "", row.has("reward") ? row.get("reward").getAsLong() : 0);
                    if (row.has("members")) {
                        for (JsonElement name : row.getAsJsonArray("members")) {
                            circle.members.add(server.store.findByLogin(name.getAsString()).id);
                        }
                    }
                    api.circles.put(circle.id, circle);
                }
            }
        }
        api.routes(server);
    }

    private void routes(StubServer server) {
        server.route("GET", "/api/v2/circles/rank", req -> {
            User viewer = req.userOrNull();
            String city = req.query.get("city");
            int limit = Math.max(1, req.queryInt("limit", 10));
            List<Circle> ranked = new ArrayList<>();
            for (Circle circle : circles.values()) {
                if ("city".equals(req.query.get("type")) && city != null && !city.isEmpty() && !circle.city.contains(city)) continue;
                ranked.add(circle);
            }
            ranked.sort((a, b) -> a.reward != b.reward ? Long.compare(b.reward, a.reward)
                    : Integer.compare(b.members.size(), a.members.size()));
            JsonArray topics = new JsonArray();
            JsonArray mine = new JsonArray();
            for (int i = 0; i < ranked.size(); i++) {
                Circle circle = ranked.get(i);
                if (i < limit) topics.add(rankJson(circle, i + 1, viewer));
                if (viewer != null && circle.members.contains(viewer.id)) mine.add(rankJson(circle, i + 1, viewer));
            }
            JsonObject result = new JsonObject();
            result.add("topics", topics);
            result.add("my_topics", mine);
            return Reply.ok(result);
        });
        server.route("POST", "/api/v2/circles/(\\d+)/reports", req -> {
            User user = req.user();
            if (!circles.containsKey(req.groupLong(1))) throw new ApiError(404, "not_found", "圈子不存在");
            String reason = AppApi.trimmed(req.str("message"));
            if (reason == null) throw new ApiError(422, "invalid", "请填写举报理由");
            return Reply.json(201, SocialApi.of(store).addReport(user, "circle", req.groupLong(1), reason));
        });
    }

    private JsonObject rankJson(Circle circle, int rank, User viewer) {
        JsonObject json = new JsonObject();
        json.add("topic", circleJson(circle, viewer));
        json.addProperty("rank", rank);
        json.addProperty("total", String.valueOf(circle.reward));
        return json;
    }

    /** The circle as CircleListBean reads it. */
    JsonObject circleJson(Circle circle, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", circle.id);
        json.addProperty("name", circle.name);
        json.addProperty("status", "passed");
        json.addProperty("creator_user_id", circle.creatorId);
        json.add("creator_user", store.userJson(store.users.get(circle.creatorId), viewer));
        json.addProperty("has_followed", viewer != null && circle.members.contains(viewer.id));
        json.addProperty("followers_count", circle.members.size());
        json.addProperty("reward_amount_count", circle.reward);
        return json;
    }
}
