/*
 * register creates one CircleApi per store and files it in a weak map so that loadSeed and test
 * code can reach it through of; loadSeed therefore needs register to have run on the same server
 * first. Circles are kept in insertion order, and the all, keyword and joined lists return them
 * newest first with offset and limit paging. The rank list sorts a copy by reward, then member
 * count, and also reports each circle the viewer joined with its overall rank, even past the
 * limit. Join requests live in two maps keyed by the same log id, and a user's status is that of
 * their latest request.
 */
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
import java.util.WeakHashMap;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.Store.User;

/**
 * The stub server's circles (CircleClient): the lists of circles (all, by keyword, the ones the
 * user joined), a circle's detail, creating, joining and leaving one, the ranking of circles, a
 * period's and a city's, and reports on a circle. A circle ranks by the rewards it was given, then by its members; rewards
 * stay behind payment, which answers unpaid, so only the seed gives a circle a reward total.
 * Created circles join the seeded ones ("circles": name, creator, city, members, reward, join_mode).
 * A circle whose join mode is "need-audit" takes a join as a request (an apply log) that waits
 * for its creator, who lists the waiting requests and passes (the user joins) or rejects each.
 */
final class CircleApi {

    private static final Map<Store, CircleApi> BY_STORE = new WeakHashMap<>();

    final Store store;
    final Map<Long, Circle> circles = new LinkedHashMap<>();

    static final class Circle {
        final long id;
        final long creatorId;
        String name;
        final String city;
        final long reward;
        String desc = "";
        String joinMode = "free";
        final Set<Long> members = new LinkedHashSet<>();
        /** The requests to join, by log id: the user and "waiting", "passed" or "rejected". */
        final Map<Long, long[]> applyUsers = new LinkedHashMap<>();
        final Map<Long, String> applyStatus = new LinkedHashMap<>();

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

    static synchronized CircleApi of(Store store) {
        return BY_STORE.get(store);
    }

    static void register(StubServer server) {
        CircleApi api = new CircleApi(server.store);
        synchronized (CircleApi.class) {
            BY_STORE.put(server.store, api);
        }
        api.routes(server);
    }

    static void loadSeed(StubServer server, JsonObject seed) {
        CircleApi api = of(server.store);
        if (seed.has("circles")) {
            for (JsonElement element : seed.getAsJsonArray("circles")) {
                JsonObject row = element.getAsJsonObject();
                User creator = server.store.findByLogin(Store.text(row, "creator"));
                Circle circle = new Circle(server.store.nextId(), creator.id, Store.text(row, "name"),
                        row.has("city") ? Store.text(row, "city") : "", row.has("reward") ? row.get("reward").getAsLong() : 0);
                if (row.has("join_mode")) circle.joinMode = Store.text(row, "join_mode");
                if (row.has("members")) {
                    for (JsonElement name : row.getAsJsonArray("members")) {
                        circle.members.add(server.store.findByLogin(name.getAsString()).id);
                    }
                }
                api.circles.put(circle.id, circle);
            }
        }
    }

    private void routes(StubServer server) {
        server.route("GET", "/api/v2/circles", req -> {
            User viewer = req.userOrNull();
            String keyword = AppApi.trimmed(req.query.get("keyword"));
            boolean mine = "join".equals(req.query.get("type"));
            List<Circle> found = new ArrayList<>();
            for (Circle circle : circles.values()) {
                if (keyword != null && !circle.name.contains(keyword)) continue;
                if (mine && (viewer == null || !circle.members.contains(viewer.id))) continue;
                found.add(0, circle);
            }
            int offset = Math.max(0, req.queryInt("offset", 0));
            int limit = Math.max(1, req.queryInt("limit", 15));
            JsonArray page = new JsonArray();
            for (int i = offset; i < found.size() && i < offset + limit; i++) page.add(circleJson(found.get(i), viewer));
            return Reply.ok(page);
        });
        server.route("GET", "/api/v2/circles/(\\d+)", req -> Reply.ok(circleJson(existing(req.groupLong(1)), req.userOrNull())));
        server.route("POST", "/api/v2/circles", req -> {
            User user = req.user();
            JsonObject body = req.json();
            String name = AppApi.trimmed(Store.text(body, "name"));
            if (name == null) throw new ApiError(422, "invalid", "请输入圈子名称");
            for (Circle circle : circles.values()) {
                if (circle.name.equals(name)) throw new ApiError(422, "exists", "圈子名称已存在");
            }
            String city = AppApi.trimmed(Store.text(body, "city"));
            Circle circle = new Circle(store.nextId(), user.id, name, city == null ? "" : city, 0);
            String desc = AppApi.trimmed(Store.text(body, "desc"));
            circle.desc = desc == null ? "" : desc;
            circles.put(circle.id, circle);
            return Reply.json(201, circleJson(circle, user));
        });
        server.route("PATCH", "/api/v2/circles/(\\d+)", req -> {
            User user = req.user();
            Circle circle = existing(req.groupLong(1));
            if (circle.creatorId != user.id) throw new ApiError(403, "forbidden", "只有圈主可以编辑圈子");
            JsonObject body = req.json();
            String name = AppApi.trimmed(Store.text(body, "name"));
            if (name == null) throw new ApiError(422, "invalid", "请输入圈子名称");
            for (Circle other : circles.values()) {
                if (other != circle && other.name.equals(name)) throw new ApiError(422, "exists", "圈子名称已存在");
            }
            String desc = AppApi.trimmed(Store.text(body, "desc"));
            circle.name = name;
            circle.desc = desc == null ? "" : desc;
            return Reply.ok(circleJson(circle, user));
        });
        server.route("POST", "/api/v2/circles/(\\d+)/invitations", req -> {
            User user = req.user();
            Circle circle = existing(req.groupLong(1));
            if (!circle.members.contains(user.id)) throw new ApiError(403, "forbidden", "加入圈子后才能邀请");
            User invited = store.users.get(Long.parseLong(String.valueOf(Store.text(req.json(), "user_id"))));
            if (invited == null) throw new ApiError(404, "not_found", "用户不存在");
            circle.members.add(invited.id);
            return Reply.noContent();
        });
        server.route("PUT", "/api/v2/circles/(\\d+)/followers", req -> {
            User user = req.user();
            Circle circle = existing(req.groupLong(1));
            if (!"need-audit".equals(circle.joinMode) || circle.members.contains(user.id)) {
                circle.members.add(user.id);
                return Reply.noContent();
            }
            if ("waiting".equals(applyStatusOf(circle, user.id))) throw new ApiError(422, "applied", "已申请，等待圈主审核");
            long logId = store.nextId();
            circle.applyUsers.put(logId, new long[]{user.id, System.currentTimeMillis()});
            circle.applyStatus.put(logId, "waiting");
            JsonObject result = new JsonObject();
            result.addProperty("message", "申请已提交，等待圈主审核");
            return Reply.json(201, result);
        });
        server.route("GET", "/api/v2/circles/(\\d+)/apply-logs", req -> {
            User user = req.user();
            Circle circle = existing(req.groupLong(1));
            if (circle.creatorId != user.id) throw new ApiError(403, "forbidden", "只有圈主可以审核");
            JsonArray logs = new JsonArray();
            for (Map.Entry<Long, long[]> entry : circle.applyUsers.entrySet()) {
                if (!"waiting".equals(circle.applyStatus.get(entry.getKey()))) continue;
                JsonObject log = new JsonObject();
                log.addProperty("id", entry.getKey());
                log.addProperty("status", "waiting");
                log.addProperty("created_at", Store.iso(entry.getValue()[1]));
                log.add("user", store.userJson(store.users.get(entry.getValue()[0]), user));
                logs.add(log);
            }
            return Reply.ok(logs);
        });
        server.route("PATCH", "/api/v2/circles/(\\d+)/apply-logs/(\\d+)/([a-z]+)", req -> {
            User user = req.user();
            Circle circle = existing(req.groupLong(1));
            if (circle.creatorId != user.id) throw new ApiError(403, "forbidden", "只有圈主可以审核");
            long[] apply = circle.applyUsers.get(req.groupLong(2));
            if (apply == null) throw new ApiError(404, "not_found", "申请不存在");
            if (!"waiting".equals(circle.applyStatus.get(req.groupLong(2)))) throw new ApiError(422, "handled", "申请已处理");
            String action = req.group(3);
            if (!"passed".equals(action) && !"rejected".equals(action)) throw new ApiError(422, "invalid", "无效的审核操作");
            circle.applyStatus.put(req.groupLong(2), action);
            if ("passed".equals(action)) circle.members.add(apply[0]);
            return Reply.noContent();
        });
        server.route("GET", "/api/v2/circles/(\\d+)/followers", req -> {
            User viewer = req.userOrNull();
            List<Long> members = new ArrayList<>(existing(req.groupLong(1)).members);
            int offset = Math.max(0, req.queryInt("offset", 0));
            int limit = Math.max(1, req.queryInt("limit", 15));
            JsonArray page = new JsonArray();
            for (int i = offset; i < members.size() && i < offset + limit; i++) {
                User member = store.users.get(members.get(i));
                if (member != null) page.add(store.userJson(member, viewer));
            }
            return Reply.ok(page);
        });
        server.route("DELETE", "/api/v2/circles/(\\d+)/followers", req -> {
            User user = req.user();
            Circle circle = existing(req.groupLong(1));
            if (circle.creatorId == user.id) throw new ApiError(403, "forbidden", "圈主不能退出圈子");
            circle.members.remove(user.id);
            return Reply.noContent();
        });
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

    /** The status of the user's latest request to join the circle, or null. */
    private static String applyStatusOf(Circle circle, long userId) {
        String status = null;
        for (Map.Entry<Long, long[]> entry : circle.applyUsers.entrySet()) {
            if (entry.getValue()[0] == userId) status = circle.applyStatus.get(entry.getKey());
        }
        return status;
    }

    Circle existing(long id) {
        Circle circle = circles.get(id);
        if (circle == null) throw new ApiError(404, "not_found", "圈子不存在");
        return circle;
    }

    /** The circle as CircleListBean reads it. */
    JsonObject circleJson(Circle circle, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", circle.id);
        json.addProperty("name", circle.name);
        json.addProperty("desc", circle.desc);
        json.addProperty("status", "passed");
        json.addProperty("visible", "public");
        json.addProperty("join_mode", circle.joinMode);
        String applied = viewer == null ? null : applyStatusOf(circle, viewer.id);
        if (applied != null) json.addProperty("apply_for_status", applied);
        json.addProperty("publish_permission", "all");
        SocialApi social = SocialApi.of(store);
        json.addProperty("feeds_count", social == null ? 0 : social.feedsIn(circle.id));
        json.addProperty("creator_user_id", circle.creatorId);
        json.add("creator_user", store.userJson(store.users.get(circle.creatorId), viewer));
        json.addProperty("has_followed", viewer != null && circle.members.contains(viewer.id));
        json.addProperty("followers_count", circle.members.size());
        json.addProperty("reward_amount_count", circle.reward);
        return json;
    }
}
