/*
 * Items, chapters, orders and favorites live only in this object's maps keyed by id, one instance
 * per Store found through of, and each reply is a deep copy of the stored object with counts, the
 * liked and purchased flags, and the related users worked out again for every request.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stub.server.StubServer.ApiError;
import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.User;

/**
 * The stub server's paid knowledge (KownledgeClient): authors create items in a category and add
 * chapters; lists, favorites and orders follow. A chapter's paid content is sent only to its author
 * and to buyers whose order is paid. An order paid with coins takes them at once (a bill line, see
 * WalletApi); one paid through Alipay or WeChat Pay stands unpaid (pay_status "1"); only test code
 * sets it paid.
 */
final class KownledgeApi {

    static final String PAY_FAIL = "0";
    static final String PAY_WAIT = "1";
    static final String PAY_SUCCESS = "2";
    private static final String[] CATEGORIES = {"投篮技巧", "战术讲解", "体能训练", "裁判规则"};
    private static final Map<Store, KownledgeApi> BY_STORE = new WeakHashMap<>();

    final Store store;
    final Map<Long, JsonObject> items = new LinkedHashMap<>();
    final Map<Long, JsonObject> chapters = new LinkedHashMap<>();
    final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    final Map<Long, Set<Long>> favorites = new LinkedHashMap<>();

    private KownledgeApi(Store store) {
        this.store = store;
    }

    /** The knowledge store of a running server, for test code. */
    static synchronized KownledgeApi of(Store store) {
        return BY_STORE.get(store);
    }

    static void register(StubServer server) {
        KownledgeApi api = new KownledgeApi(server.store);
        synchronized (KownledgeApi.class) {
            BY_STORE.put(server.store, api);
        }
        api.routes(server);
    }

    /** Test code only: the payment service reports the order paid. */
    void markPaid(long orderId) {
        JsonObject order = orders.get(orderId);
        if (order != null) order.addProperty("pay_status", PAY_SUCCESS);
    }

    static long num(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) return 0;
        try {
            return value.getAsLong();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean purchased(long itemId, User user) {
        if (user == null) return false;
        JsonObject item = items.get(itemId);
        if (item != null && num(item, "author_id") == user.id) return true;
        return paidOrder(itemId, user) != null;
    }

    JsonObject paidOrder(long itemId, User user) {
        for (JsonObject order : orders.values()) {
            if (num(order, "knowledge_id") == itemId && num(order, "user_id") == user.id
                    && PAY_SUCCESS.equals(order.get("pay_status").getAsString())) return order;
        }
        return null;
    }

    JsonObject item(long id) {
        JsonObject item = items.get(id);
        if (item == null || item.has("deleted_at")) throw new ApiError(404, "not_found", "知识不存在");
        return item;
    }

    JsonObject itemJson(JsonObject item, User viewer) {
        JsonObject json = item.deepCopy();
        long id = num(item, "id");
        int count = 0;
        for (JsonObject chapter : chapters.values()) if (num(chapter, "knowledge_id") == id && chapter.get("published").getAsBoolean()) count++;
        json.addProperty("chapters_count", count);
        int sold = 0;
        for (JsonObject order : orders.values()) if (num(order, "knowledge_id") == id && PAY_SUCCESS.equals(order.get("pay_status").getAsString())) sold++;
        json.addProperty("orders_count", sold);
        Set<Long> likers = favorites.getOrDefault(id, new LinkedHashSet<>());
        json.addProperty("likes_count", likers.size());
        json.addProperty("liked", viewer != null && likers.contains(viewer.id));
        json.addProperty("purchased", purchased(id, viewer));
        json.addProperty("can_comment", purchased(id, viewer));
        if (viewer != null && paidOrder(id, viewer) != null) json.addProperty("kown_order_id", num(paidOrder(id, viewer), "id"));
        json.add("category", category(num(item, "category_id")));
        json.add("user", store.userJson(store.users.get(num(item, "author_id")), viewer));
        return json;
    }

    static JsonObject category(long id) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", id >= 1 && id <= CATEGORIES.length ? CATEGORIES[(int) id - 1] : "");
        return json;
    }

    JsonObject chapterJson(JsonObject chapter, User viewer, boolean withNeighbours) {
        JsonObject json = chapter.deepCopy();
        long itemId = num(chapter, "knowledge_id");
        String paid = chapter.has("paid_content") && !chapter.get("paid_content").isJsonNull() ? chapter.get("paid_content").getAsString() : "";
        json.addProperty("has_paid_content", !paid.isEmpty());
        if (!purchased(itemId, viewer)) json.remove("paid_content");
        if (withNeighbours) {
            JsonObject item = items.get(itemId);
            if (item != null) json.add("knowledge", itemJson(item, viewer));
            List<JsonObject> list = chapterList(itemId, viewer);
            for (int i = 0; i < list.size(); i++) {
                if (num(list.get(i), "id") != num(chapter, "id")) continue;
                if (i > 0) json.add("prev", chapterJson(list.get(i - 1), viewer, false));
                if (i + 1 < list.size()) json.add("next", chapterJson(list.get(i + 1), viewer, false));
            }
        }
        return json;
    }

    /** The item's chapters the viewer may see: published ones, and drafts for the author. */
    List<JsonObject> chapterList(long itemId, User viewer) {
        JsonObject item = items.get(itemId);
        boolean author = item != null && viewer != null && num(item, "author_id") == viewer.id;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject chapter : chapters.values()) {
            if (num(chapter, "knowledge_id") == itemId && (author || chapter.get("published").getAsBoolean())) list.add(chapter);
        }
        return list;
    }

    JsonObject orderJson(JsonObject order, User viewer) {
        JsonObject json = order.deepCopy();
        JsonObject item = items.get(num(order, "knowledge_id"));
        if (item != null) {
            json.add("knowledge", itemJson(item, viewer));
            json.addProperty("author_id", num(item, "author_id"));
            json.add("author", store.userJson(store.users.get(num(item, "author_id")), viewer));
        }
        json.add("user", store.userJson(store.users.get(num(order, "user_id")), viewer));
        return json;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) if (from.has(key) && !from.get(key).isJsonNull()) to.add(key, from.get(key));
    }

    private void routes(StubServer server) {
        server.route("GET", "/api/v2/knowledge-categories", req -> {
            JsonArray result = new JsonArray();
            for (int i = 1; i <= CATEGORIES.length; i++) result.add(category(i));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/knowledge", req -> {
            User viewer = req.userOrNull();
            String keyword = req.query.get("keyword");
            long author = req.queryInt("author_id", 0);
            long category = req.queryInt("category_id", 0);
            String status = req.query.get("status");
            boolean likedOnly = "only".equals(req.query.get("liked"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject item : items.values()) {
                if (item.has("deleted_at")) continue;
                if (author > 0 && num(item, "author_id") != author) continue;
                if (category > 0 && num(item, "category_id") != category) continue;
                boolean own = viewer != null && num(item, "author_id") == viewer.id;
                if (status != null ? !Arrays.asList(status.split(",")).contains(String.valueOf(num(item, "status")))
                        : num(item, "status") != 1 && !own) continue;
                if (keyword != null && !keyword.isEmpty() && !item.get("title").getAsString().contains(keyword)) continue;
                if (likedOnly && (viewer == null || !favorites.getOrDefault(num(item, "id"), Set.of()).contains(viewer.id))) continue;
                found.add(item);
            }
            JsonArray result = new JsonArray();
            int offset = req.queryInt("offset", 0);
            int limit = req.queryInt("limit", 15);
            for (int i = found.size() - 1 - offset; i >= 0 && result.size() < limit; i--) result.add(itemJson(found.get(i), viewer));
            return Reply.ok(result);
        });
        server.route("POST", "/api/v2/knowledge", req -> {
            User user = req.user();
            JsonObject body = req.json();
            String title = req.str("title");
            if (title == null || title.trim().isEmpty()) throw new ApiError(422, "invalid", "请输入标题");
            if (num(body, "price") <= 0 && num(body, "score") <= 0) throw new ApiError(422, "invalid", "请设置价格");
            JsonObject item = new JsonObject();
            item.addProperty("id", store.nextId());
            item.addProperty("author_id", user.id);
            copy(body, item, "title", "subtitle", "intro", "price", "score", "category_id");
            if (req.str("cover") != null && !req.str("cover").isEmpty()) item.add("cover", store.imageJson(req.str("cover")));
            item.addProperty("status", body.has("status") ? num(body, "status") : 1);
            item.addProperty("comments_count", 0);
            item.addProperty("created_at", Store.iso(System.currentTimeMillis()));
            items.put(num(item, "id"), item);
            return Reply.json(201, itemJson(item, user));
        });
        server.route("GET", "/api/v2/knowledge/([0-9]+)", req -> Reply.ok(itemJson(item(req.groupLong(1)), req.userOrNull())));
        server.route("PATCH", "/api/v2/knowledge/([0-9]+)", req -> {
            JsonObject item = own(req);
            JsonObject body = req.json();
            copy(body, item, "title", "subtitle", "intro", "price", "score", "category_id", "status");
            if (body.has("topped")) item.addProperty("topped_at", body.get("topped").getAsBoolean() ? Store.iso(System.currentTimeMillis()) : null);
            if (req.str("cover") != null && !req.str("cover").isEmpty()) item.add("cover", store.imageJson(req.str("cover")));
            return Reply.ok(itemJson(item, req.user()));
        });
        server.route("DELETE", "/api/v2/knowledge/([0-9]+)", req -> {
            own(req).addProperty("deleted_at", Store.iso(System.currentTimeMillis()));
            return Reply.noContent();
        });
        server.route("PUT", "/api/v2/knowledge/([0-9]+)/favorite", req -> {
            favorites.computeIfAbsent(num(item(req.groupLong(1)), "id"), k -> new LinkedHashSet<>()).add(req.user().id);
            return Reply.noContent();
        });
        server.route("DELETE", "/api/v2/knowledge/([0-9]+)/favorite", req -> {
            favorites.getOrDefault(req.groupLong(1), new LinkedHashSet<>()).remove(req.user().id);
            return Reply.noContent();
        });

        server.route("GET", "/api/v2/knowledge-chapters", req -> {
            User viewer = req.userOrNull();
            long itemId = req.queryInt("knowledge_id", 0);
            JsonArray result = new JsonArray();
            int offset = req.queryInt("offset", 0);
            int limit = req.queryInt("limit", 15);
            List<JsonObject> list = chapterList(itemId, viewer);
            for (int i = offset; i < list.size() && result.size() < limit; i++) result.add(chapterJson(list.get(i), viewer, false));
            return Reply.ok(result);
        });
        server.route("POST", "/api/v2/knowledge-chapters", req -> {
            User user = req.user();
            JsonObject body = req.json();
            JsonObject item = item(num(body, "knowledge_id"));
            if (num(item, "author_id") != user.id) throw new ApiError(403, "forbidden", "只有作者可以添加章节");
            if (req.str("title") == null || req.str("title").trim().isEmpty()) throw new ApiError(422, "invalid", "请输入章节标题");
            JsonObject chapter = new JsonObject();
            chapter.addProperty("id", store.nextId());
            chapter.addProperty("knowledge_id", num(item, "id"));
            chapter.addProperty("sequence", chapterList(num(item, "id"), user).size() + 1);
            copy(body, chapter, "title", "free_content", "paid_content");
            chapter.addProperty("published", !body.has("published") || body.get("published").getAsBoolean());
            chapters.put(num(chapter, "id"), chapter);
            return Reply.json(201, chapterJson(chapter, user, true));
        });
        server.route("GET", "/api/v2/knowledge-chapters/([0-9]+)", req -> Reply.ok(chapterJson(chapter(req), req.userOrNull(), true)));
        server.route("PATCH", "/api/v2/knowledge-chapters/([0-9]+)", req -> {
            JsonObject chapter = ownChapter(req);
            copy(req.json(), chapter, "title", "free_content", "paid_content", "published");
            return Reply.ok(chapterJson(chapter, req.user(), true));
        });
        server.route("DELETE", "/api/v2/knowledge-chapters/([0-9]+)", req -> {
            chapters.remove(num(ownChapter(req), "id"));
            return Reply.noContent();
        });

        server.route("POST", "/api/v2/knowledge-orders", req -> {
            User user = req.user();
            JsonObject body = req.json();
            JsonObject item = item(num(body, "knowledge_id"));
            long itemId = num(item, "id");
            if (num(item, "author_id") == user.id) throw new ApiError(422, "invalid", "不能购买自己的知识");
            if (paidOrder(itemId, user) != null) throw new ApiError(422, "exists", "已购买");
            String method = req.str("pay_method") == null ? "score" : req.str("pay_method");
            JsonObject order = new JsonObject();
            order.addProperty("id", store.nextId());
            order.addProperty("knowledge_id", itemId);
            order.addProperty("user_id", user.id);
            order.addProperty("pay_method", method);
            order.addProperty("total_score", "score".equals(method) ? num(item, "score") : 0);
            order.addProperty("total_amount", "score".equals(method) ? 0 : num(item, "price"));
            copy(body, order, "user_remark", "address_id");
            order.addProperty("created_at", Store.iso(System.currentTimeMillis()));
            if ("score".equals(method)) {
                long score = num(item, "score");
                if (score <= 0) throw new ApiError(422, "invalid", "该知识不支持积分购买");
                if (user.coins < score) throw new ApiError(422, "integration_check", "integration_check");
                WalletApi wallet = WalletApi.of(store);
                wallet.bill(user, -score, "knowledge", "购买知识", item.get("title").getAsString());
                wallet.bill(store.users.get(num(item, "author_id")), score, "knowledge", "知识售出", item.get("title").getAsString());
                order.addProperty("pay_status", PAY_SUCCESS);
            } else {
                order.addProperty("pay_status", PAY_WAIT);
                JsonObject pay = new JsonObject();
                pay.addProperty("partnerid", "stub-partner");
                pay.addProperty("prepayid", "prepay-" + Store.randomHex(8));
                pay.addProperty("packagestr", "Sign=WXPay");
                pay.addProperty("noncestr", Store.randomHex(8));
                pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign here is random hex and is not computed over the other fields, whereas
                // WeChat Pay's app payment parameters carry a signature over appid, partnerid,
                // prepayid, package, noncestr and timestamp, so a client that checks it would not
                // accept this one.
                pay.addProperty("sign", Store.randomHex(16));
                order.add("pay_data", pay);
            }
            orders.put(num(order, "id"), order);
            return Reply.json(201, orderJson(order, user));
        });
        server.route("GET", "/api/v2/knowledge-orders", req -> {
            User user = req.user();
            boolean asAuthor = "author".equals(req.query.get("role"));
            String payStatus = req.query.get("pay_status");
            long itemFilter = req.queryInt("knowledge_id", 0);
            String trashed = req.query.getOrDefault(asAuthor ? "author_trashed" : "user_trashed", "without");
            long after = req.queryInt("after", 0);
            int limit = req.queryInt("limit", 15);
            List<JsonObject> list = new ArrayList<>(orders.values());
            JsonArray result = new JsonArray();
            for (int i = list.size() - 1; i >= 0 && result.size() < limit; i--) {
                JsonObject order = list.get(i);
                JsonObject item = items.get(num(order, "knowledge_id"));
                long owner = asAuthor ? (item == null ? -1 : num(item, "author_id")) : num(order, "user_id");
                if (owner != user.id) continue;
                if (payStatus != null && !payStatus.isEmpty() && !Arrays.asList(payStatus.split(",")).contains(order.get("pay_status").getAsString())) continue;
                if (itemFilter > 0 && num(order, "knowledge_id") != itemFilter) continue;
                if (after > 0 && num(order, "id") >= after) continue;
                boolean deleted = num(order, asAuthor ? "author_deleted" : "user_deleted") == 1;
                if ("without".equals(trashed) && deleted || "only".equals(trashed) && !deleted) continue;
                result.add(orderJson(order, user));
            }
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/knowledge-orders/([0-9]+)", req -> Reply.ok(orderJson(order(req), req.user())));
        server.route("PATCH", "/api/v2/knowledge-orders/([0-9]+)", req -> {
            JsonObject order = order(req);
            JsonObject body = req.json();
            copy(body, order, "user_remark", "author_remark", "user_deleted", "author_deleted");
            if (body.has("last_read_cid")) {
                JsonObject chapter = chapters.get(num(body, "last_read_cid"));
                if (chapter != null) order.add("last_read_chapter", chapterJson(chapter, req.user(), false));
            }
            return Reply.ok(orderJson(order, req.user()));
        });
    }

    private JsonObject own(Req req) {
        JsonObject item = item(req.groupLong(1));
        if (num(item, "author_id") != req.user().id) throw new ApiError(403, "forbidden", "无权操作");
        return item;
    }

    private JsonObject chapter(Req req) {
        JsonObject chapter = chapters.get(req.groupLong(1));
        if (chapter == null) throw new ApiError(404, "not_found", "章节不存在");
        return chapter;
    }

    private JsonObject ownChapter(Req req) {
        JsonObject chapter = chapter(req);
        if (num(item(num(chapter, "knowledge_id")), "author_id") != req.user().id) throw new ApiError(403, "forbidden", "无权操作");
        return chapter;
    }

    /** The buyer's paid order of the knowledge that a post may review: one review an order. */
    JsonObject reviewable(User user, long orderId, long itemId) {
        JsonObject order = orders.get(orderId);
        if (order == null || num(order, "user_id") != user.id || num(order, "knowledge_id") != itemId
                || !PAY_SUCCESS.equals(order.get("pay_status").getAsString())) throw new ApiError(403, "forbidden", "不是你的订单");
        if (num(order, "comment_id") != 0) throw new ApiError(422, "commented", "该订单已评价");
        return order;
    }

    private JsonObject order(Req req) {
        JsonObject order = orders.get(req.groupLong(1));
        User user = req.user();
        JsonObject item = order == null ? null : items.get(num(order, "knowledge_id"));
        if (order == null || num(order, "user_id") != user.id && (item == null || num(item, "author_id") != user.id)) {
            throw new ApiError(404, "not_found", "订单不存在");
        }
        return order;
    }
}
