/*
 * Keeps social records in memory for one Store: feeds, feed comments, topics, news, activities,
 * activity categories, questions and reports, each kept as an Item in an insertion-ordered map
 * under an id from the Store. `register` must run before `loadSeed` or `of` for that Store,
 * because both of those read the weak per-Store map that `register` fills. Each list route
 * reverses insertion order to put the newest first, filters by its query, then cuts a page with
 * offset/limit or with an "after"/"index" id cursor. The JSON builders work out like, favorite,
 * join, interest, comment and answer counts from the Item sets every time a record is read.
 * Deleting feeds, comments and categories removes them from their maps, while deleting news,
 * activities and questions only flags them.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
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
 * The stub server's social part (DynamicClient, InfoClient, ActivitiesClient, QAClient and the
 * comment reports of CommonClient): feeds and their comments, feed topics, news, activities with
 * their categories, interest and sign-up, questions with favorites, and reports on each. What is
 * created comes back in the lists, the details and the keyword searches; likes, favorites, joins
 * and comments change the counts. A paid comment stays behind payment: commenting a feed whose
 * comments cost coins is refused to all but its author, as payment here answers unpaid. Feeds,
 * news and activity categories, which no client call creates, come from the seed file
 * ("feeds", "news", "event_categories").
 */
final class SocialApi {

    private static final Map<Store, SocialApi> BY_STORE = new WeakHashMap<>();
    /** How many of its newest comments a feed carries in the lists. */
    static final int FEED_COMMENTS = 5;

    final Store store;
    final Map<Long, Item> feeds = new LinkedHashMap<>();
    final Map<Long, Item> comments = new LinkedHashMap<>();
    final Map<Long, Item> topics = new LinkedHashMap<>();
    final Map<Long, Item> news = new LinkedHashMap<>();
    final Map<Long, Item> events = new LinkedHashMap<>();
    final Map<Long, Item> categories = new LinkedHashMap<>();
    final Map<Long, Item> questions = new LinkedHashMap<>();
    final List<JsonObject> reports = new ArrayList<>();

    /** One record: its owner, its fields as the client sends or reads them, and who acted on it. */
    static final class Item {
        final long id;
        final long userId;
        final long createdAt = System.currentTimeMillis();
        final JsonObject fields;
        final Set<Long> likers = new LinkedHashSet<>();
        final Set<Long> favoriters = new LinkedHashSet<>();
        final Map<Long, Long> joiners = new LinkedHashMap<>();
        final Map<Long, Long> interested = new LinkedHashMap<>();
        boolean deleted;

        Item(long id, long userId, JsonObject fields) {
            this.id = id;
            this.userId = userId;
            this.fields = fields;
        }

        String text(String key) {
            JsonElement value = fields.get(key);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }

        long num(String key) {
            JsonElement value = fields.get(key);
            return value == null || value.isJsonNull() ? 0 : value.getAsLong();
        }
    }

    private SocialApi(Store store) {
        this.store = store;
    }

    static synchronized SocialApi of(Store store) {
        return BY_STORE.get(store);
    }

    static void register(StubServer server) {
        SocialApi social = new SocialApi(server.store);
        synchronized (SocialApi.class) {
            BY_STORE.put(server.store, social);
        }
        social.routes(server);
    }

    static void loadSeed(StubServer server, JsonObject seed) {
        synchronized (SocialApi.class) {
            BY_STORE.get(server.store).loadSeed(seed);
        }
    }

    private void loadSeed(JsonObject seed) {
        if (seed.has("event_categories")) {
            for (JsonElement name : seed.getAsJsonArray("event_categories")) {
                JsonObject fields = new JsonObject();
                fields.addProperty("name", name.getAsString());
                add(categories, 0, fields);
            }
        }
        for (String key : new String[]{"feeds", "news"}) {
            if (!seed.has(key)) continue;
            for (JsonElement element : seed.getAsJsonArray(key)) {
                JsonObject row = element.getAsJsonObject().deepCopy();
                User author = store.findByLogin(Store.text(row, "author"));
                row.remove("author");
                add(key.equals("feeds") ? feeds : news, author == null ? 0 : author.id, row);
            }
        }
    }

    Item add(Map<Long, Item> into, long userId, JsonObject fields) {
        Item item = new Item(store.nextId(), userId, fields);
        into.put(item.id, item);
        return item;
    }

    private void routes(StubServer server) {
        // ---- feeds: the lists by type, likes, deletion
        server.route("GET", "/api/v2/feeds", req -> {
            User viewer = req.userOrNull();
            String type = req.query.getOrDefault("type", "new");
            String search = AppApi.trimmed(req.query.get("search"));
            long after = req.queryInt("after", 0);
            long author = req.queryInt("user", 0);
            boolean video = req.queryInt("video", 0) == 1;
            long circle = req.queryInt("circle", 0);
            long question = req.queryInt("question", 0);
            String item = req.query.get("repostable_type");
            long itemId = req.queryInt("repostable_id", 0);
            List<Item> found = new ArrayList<>();
            for (Item feed : newestFirst(feeds)) {
                if (after > 0 && feed.id >= after) continue;
                if (author > 0 && feed.userId != author) continue;
                if ("users".equals(type) && author == 0 && (viewer == null || feed.userId != viewer.id)) continue;
                if ("follow".equals(type) && (viewer == null || !viewer.followings.contains(feed.userId))) continue;
                if (search != null && !feed.text("feed_content").contains(search)) continue;
                if (video && !feed.fields.has("video")) continue;
                if (circle > 0 && feed.num("circle_id") != circle) continue;
                if (question > 0 && feed.num("question_id") != question) continue;
                if (item != null && (!item.equals(feed.text("repostable_type")) || feed.num("repostable_id") != itemId)) continue;
                found.add(feed);
            }
            if ("hot".equals(type)) found.sort((a, b) -> b.likers.size() - a.likers.size());
            JsonArray page = new JsonArray();
            int limit = Math.max(1, req.queryInt("limit", 15));
            for (Item feed : found) if (page.size() < limit) page.add(feedJson(feed, viewer));
            return Reply.ok(page);
        });
        server.route("POST", "/api/v2/feeds", req -> {
            User user = req.user();
            JsonObject body = req.json();
            String content = AppApi.trimmed(Store.text(body, "feed_content"));
            JsonArray images = new JsonArray();
            if (body.has("images") && body.get("images").isJsonArray()) {
                for (JsonElement node : body.getAsJsonArray("images")) {
                    JsonElement image = store.imageJson(node.getAsString());
                    if (image == null) throw new ApiError(422, "invalid", "图片不存在或未上传完成");
                    images.add(image);
                }
            }
            JsonObject video = body.has("video") && body.get("video").isJsonObject() ? videoJson(body.getAsJsonObject("video")) : null;
            if (content == null && images.size() == 0 && video == null) throw new ApiError(422, "invalid", "请输入动态内容");
            JsonObject fields = new JsonObject();
            fields.addProperty("feed_content", content == null ? "" : content);
            if (images.size() > 0) fields.add("images", images);
            if (video != null) fields.add("video", video);
            if (body.has("circle_id") && !body.get("circle_id").isJsonNull() && body.get("circle_id").getAsLong() > 0) {
                CircleApi.Circle circle = CircleApi.of(store).existing(body.get("circle_id").getAsLong());
                if (!circle.members.contains(user.id)) throw new ApiError(403, "forbidden", "加入圈子后才能发帖");
                fields.addProperty("circle_id", circle.id);
            }
            if (body.has("question_id") && !body.get("question_id").isJsonNull() && body.get("question_id").getAsLong() > 0) {
                fields.addProperty("question_id", existing(questions, body.get("question_id").getAsLong()).id);
            }
            String type = body.has("repostable_type") ? Store.text(body, "repostable_type") : null;
            long itemId = body.has("repostable_id") ? body.get("repostable_id").getAsLong() : 0;
            if (type != null) {
                if (repostable(type, itemId, user) == null) throw new ApiError(422, "invalid", "分享的内容不存在");
                fields.addProperty("repostable_type", type);
                fields.addProperty("repostable_id", itemId);
            }
            // A review names its order: the goods' received order or the knowledge's paid one, reviewed once.
            long orderId = body.has("order_id") ? body.get("order_id").getAsLong() : 0;
            ShopApi.Order goodsOrder = orderId > 0 && "mall_commodities".equals(type) ? ShopApi.of(store).reviewable(user, orderId, itemId) : null;
            JsonObject knowledgeOrder = orderId > 0 && "knowledge".equals(type) ? KownledgeApi.of(store).reviewable(user, orderId, itemId) : null;
            Item feed = add(feeds, user.id, fields);
            if (goodsOrder != null) {
                goodsOrder.commentId = feed.id;
                goodsOrder.status = "COMMENTED";
            }
            if (knowledgeOrder != null) knowledgeOrder.addProperty("comment_id", feed.id);
            JsonObject result = new JsonObject();
            result.addProperty("id", feed.id);
            result.addProperty("message", "发布成功");
            return Reply.json(201, result);
        });
        toggle(server, "/api/v2/feeds/(\\d+)/like", "PUT", feeds, true);
        server.route("DELETE", "/api/v2/feeds/(\\d+)", req -> {
            Item feed = existing(feeds, req.groupLong(1));
            if (feed.userId != req.user().id) throw new ApiError(403, "forbidden", "只能删除自己的动态");
            feeds.remove(feed.id);
            return Reply.noContent();
        });

        // ---- feeds: comments, the comment toll, reports
        server.route("GET", "/api/v2/feeds/(\\d+)/comments", req -> {
            Item feed = existing(feeds, req.groupLong(1));
            User viewer = req.userOrNull();
            long after = req.queryInt("after", 0);
            int limit = Math.max(1, req.queryInt("limit", 15));
            JsonArray page = new JsonArray();
            for (Item comment : newestFirst(comments)) {
                if (comment.num("feed_id") != feed.id || (after > 0 && comment.id >= after)) continue;
                if (page.size() < limit) page.add(commentJson(comment));
            }
            JsonObject result = new JsonObject();
            // The app lists a feed's comments from "pinneds", the page after "after".
            result.add("pinneds", page);
            JsonObject feedJson = feedJson(feed, viewer);
            feedJson.add("comments", page);
            result.add("feed", feedJson);
            return Reply.ok(result);
        });
        server.route("POST", "/api/v2/feeds/(\\d+)/comments", req -> {
            User user = req.user();
            Item feed = existing(feeds, req.groupLong(1));
            String body = AppApi.trimmed(req.str("body"));
            if (body == null) throw new ApiError(422, "invalid", "请输入评论内容");
            if (feed.num("comment_paid") > 0 && feed.userId != user.id) {
                throw new ApiError(403, "unpaid", "评论需付费，尚未支付");
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("feed_id", feed.id);
            fields.addProperty("body", body);
            for (String key : new String[]{"pid", "comment_mark", "reply_id", "reply_user"}) {
                String value = req.str(key);
                fields.addProperty(key, value == null || value.isEmpty() ? 0 : Long.parseLong(value));
            }
            Item comment = add(comments, user.id, fields);
            return Reply.json(201, commentJson(comment));
        });
        server.route("DELETE", "/api/v2/feeds/(\\d+)/comments/(\\d+)", req -> {
            User user = req.user();
            Item comment = existing(comments, req.groupLong(2));
            if (comment.num("feed_id") != req.groupLong(1)) throw new ApiError(404, "not_found", "评论不存在");
            if (comment.userId != user.id) throw new ApiError(403, "forbidden", "只能删除自己的评论");
            comments.remove(comment.id);
            return Reply.noContent();
        });
        server.route("PATCH", "/api/v2/feeds/(\\d+)/comment-paid", req -> {
            Item feed = existing(feeds, req.groupLong(1));
            if (feed.userId != req.user().id) throw new ApiError(403, "forbidden", "只能设置自己的动态");
            String amount = req.str("amount");
            long value = amount == null || amount.isEmpty() ? 0 : Long.parseLong(amount);
            if (value < 0) throw new ApiError(422, "invalid", "金额无效");
            feed.fields.addProperty("comment_paid", value);
            JsonObject result = new JsonObject();
            result.addProperty("amount", value);
            return Reply.ok(result);
        });
        report(server, "/api/v2/feeds/(\\d+)/reports", "feed", feeds);

        // ---- feed topics
        server.route("GET", "/api/v2/feed/topics", req -> {
            String keyword = req.query.get("q");
            long index = req.queryInt("index", 0);
            List<String> exclude = req.query.containsKey("exclude") ? Arrays.asList(req.query.get("exclude").split(",")) : List.of();
            List<Item> found = new ArrayList<>();
            for (Item topic : newestFirst(topics)) {
                if (index > 0 && topic.id >= index) continue;
                if (exclude.contains(String.valueOf(topic.id))) continue;
                if (keyword != null && !keyword.isEmpty() && !topic.text("title").contains(keyword)) continue;
                found.add(topic);
            }
            return Reply.ok(topicList(found, req));
        });
        server.route("GET", "/api/v2/user/feed-topics", req -> {
            User user = req.user();
            long index = req.queryInt("index", 0);
            List<Item> found = new ArrayList<>();
            for (Item topic : newestFirst(topics)) {
                if (topic.userId == user.id && (index <= 0 || topic.id < index)) found.add(topic);
            }
            return Reply.ok(topicList(found, req));
        });
        server.route("POST", "/api/v2/feed/topics", req -> {
            User user = req.user();
            String title = AppApi.trimmed(req.str("title"));
            if (title == null) throw new ApiError(422, "invalid", "请输入话题名称");
            for (Item topic : topics.values()) {
                if (topic.text("title").equals(title)) throw new ApiError(422, "exists", "话题已存在");
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("title", title);
            fields.addProperty("description", req.str("description"));
            return Reply.json(201, topicJson(add(topics, user.id, fields)));
        });
        server.route("PATCH", "/api/v2/feed/topics/(\\d+)", req -> {
            Item topic = existing(topics, req.groupLong(1));
            if (topic.userId != req.user().id) throw new ApiError(403, "forbidden", "只能编辑自己创建的话题");
            if (req.str("title") != null) topic.fields.addProperty("title", req.str("title"));
            if (req.str("description") != null) topic.fields.addProperty("description", req.str("description"));
            return Reply.noContent();
        });
        report(server, "/api/v2/feed/topics/(\\d+)/reports", "topic", topics);
        // one topic, by id or by its exact title (the topic detail page accepts either)
        server.route("GET", "/api/v2/feed/topics/([^/]+)", req -> {
            String key = req.group(1);
            for (Item topic : topics.values()) {
                if (String.valueOf(topic.id).equals(key) || topic.text("title").equals(key)) return Reply.ok(topicJson(topic));
            }
            throw new ApiError(404, "not_found", "话题不存在");
        });

        // ---- news
        server.route("GET", "/api/v2/news", req -> {
            User viewer = req.userOrNull();
            String keyword = req.query.get("keyword");
            String ids = req.query.get("id");
            boolean favorites = "only_favorited".equals(req.query.get("filter"));
            List<Item> found = new ArrayList<>();
            for (Item info : newestFirst(news)) {
                if (info.deleted) continue;
                if (ids != null && !Arrays.asList(ids.split(",")).contains(String.valueOf(info.id))) continue;
                if (req.query.containsKey("author") && !String.valueOf(info.userId).equals(req.query.get("author"))) continue;
                if (req.query.containsKey("category") && !info.text("category").equals(req.query.get("category"))) continue;
                if (keyword != null && !keyword.isEmpty() && !info.text("title").contains(keyword)
                        && !info.text("summary").contains(keyword)) continue;
                if (favorites && (viewer == null || !info.favoriters.contains(viewer.id))) continue;
                found.add(info);
            }
            JsonArray result = new JsonArray();
            for (Item info : page(found, req)) result.add(infoJson(info, viewer));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/news/(\\d+)", req -> Reply.ok(infoJson(existing(news, req.groupLong(1)), req.userOrNull())));
        server.route("DELETE", "/api/v2/news/(\\d+)", req -> {
            Item info = existing(news, req.groupLong(1));
            if (info.userId != req.user().id) throw new ApiError(403, "forbidden", "只能删除自己的资讯");
            info.deleted = true;
            return Reply.noContent();
        });
        toggle(server, "/api/v2/news/(\\d+)/favorite", "PUT", news, false);
        toggle(server, "/api/v2/news/(\\d+)/like", "PUT", news, true);
        report(server, "/api/v2/news/(\\d+)/reports", "news", news);

        // ---- activities
        server.route("GET", "/api/v2/event-categories", req -> {
            String keyword = req.query.get("keyword");
            List<Item> found = new ArrayList<>();
            for (Item category : categories.values()) {
                if (keyword == null || category.text("name").contains(keyword)) found.add(category);
            }
            JsonArray result = new JsonArray();
            for (Item category : page(found, req)) result.add(categoryJson(category));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/event-categories/(\\d+)", req -> Reply.ok(categoryJson(existing(categories, req.groupLong(1)))));
        server.route("POST", "/api/v2/events", req -> {
            User user = req.user();
            JsonObject fields = eventFields(req, new JsonObject());
            return Reply.json(201, eventJson(add(events, user.id, fields), user));
        });
        server.route("PATCH", "/api/v2/events/(\\d+)", req -> {
            User user = req.user();
            Item event = existing(events, req.groupLong(1));
            if (event.userId != user.id) throw new ApiError(403, "forbidden", "只能编辑自己发布的活动");
            eventFields(req, event.fields);
            return Reply.ok(eventJson(event, user));
        });
        server.route("GET", "/api/v2/events", req -> {
            User viewer = req.userOrNull();
            String keyword = req.query.get("keyword");
            List<Item> found = new ArrayList<>();
            for (Item event : newestFirst(events)) {
                if (event.deleted) continue;
                if (keyword != null && !keyword.isEmpty() && !event.text("title").contains(keyword)) continue;
                if (req.query.containsKey("category_id") && event.num("category_id") != req.queryInt("category_id", -1)) continue;
                if (req.query.containsKey("area") && !event.text("area").contains(req.query.get("area"))) continue;
                if (req.query.containsKey("user_id") && event.userId != req.queryInt("user_id", -1)) continue;
                found.add(event);
            }
            if ("1".equals(req.query.get("recommended")) || "hot".equals(req.query.get("ob"))) {
                found.sort((a, b) -> Integer.compare(b.joiners.size() + b.interested.size(), a.joiners.size() + a.interested.size()));
            }
            JsonArray result = new JsonArray();
            for (Item event : page(found, req)) result.add(eventJson(event, viewer));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/events/(\\d+)", req -> Reply.ok(eventJson(existing(events, req.groupLong(1)), req.userOrNull())));
        server.route("DELETE", "/api/v2/events/(\\d+)", req -> {
            Item event = existing(events, req.groupLong(1));
            if (event.userId != req.user().id) throw new ApiError(403, "forbidden", "只能删除自己发布的活动");
            event.deleted = true;
            return Reply.noContent();
        });
        server.route("PUT", "/api/v2/events/(\\d+)/interest", req -> {
            existing(events, req.groupLong(1)).interested.putIfAbsent(req.user().id, System.currentTimeMillis());
            return Reply.noContent();
        });
        server.route("DELETE", "/api/v2/events/(\\d+)/interest", req -> {
            existing(events, req.groupLong(1)).interested.remove(req.user().id);
            return Reply.noContent();
        });
        server.route("PUT", "/api/v2/events/(\\d+)/join", req -> {
            Item event = existing(events, req.groupLong(1));
            User user = req.user();
            if (event.joiners.containsKey(user.id)) throw new ApiError(422, "joined", "已报名");
            event.joiners.put(user.id, System.currentTimeMillis());
            return Reply.noContent();
        });
        server.route("GET", "/api/v2/event-joins", req -> Reply.ok(joinLogs(req, true)));
        server.route("GET", "/api/v2/event-interests", req -> Reply.ok(joinLogs(req, false)));
        report(server, "/api/v2/events/(\\d+)/reports", "event", events);

        // ---- questions
        server.route("POST", "/api/v2/wendas", req -> {
            User user = req.user();
            String title = AppApi.trimmed(req.str("title"));
            if (title == null) throw new ApiError(422, "invalid", "请输入问题");
            JsonObject fields = new JsonObject();
            fields.addProperty("title", title);
            fields.addProperty("content", req.str("content") == null ? "" : req.str("content"));
            long offer = req.json().has("offer") && !req.json().get("offer").isJsonNull() ? req.json().get("offer").getAsLong() : 0;
            if (offer > user.coins) throw new ApiError(422, "balance", "余额不足");
            user.coins -= offer;
            fields.addProperty("offer", offer);
            return Reply.json(201, questionJson(add(questions, user.id, fields), user));
        });
        server.route("PATCH", "/api/v2/wendas/(\\d+)", req -> {
            User user = req.user();
            Item question = existing(questions, req.groupLong(1));
            if (question.userId != user.id) throw new ApiError(403, "forbidden", "只能编辑自己的问题");
            JsonObject body = req.json();
            if (req.str("title") != null) question.fields.addProperty("title", req.str("title"));
            if (req.str("content") != null) question.fields.addProperty("content", req.str("content"));
            if (body.has("deleted") && !body.get("deleted").isJsonNull()) question.deleted = body.get("deleted").getAsBoolean();
            return Reply.ok(questionJson(question, user));
        });
        server.route("GET", "/api/v2/wendas", req -> {
            User viewer = req.userOrNull();
            String keyword = req.query.get("keyword");
            String ids = req.query.get("id");
            boolean trashed = "1".equals(req.query.get("trashed")) || "true".equals(req.query.get("trashed"));
            boolean favorited = "1".equals(req.query.get("favorited")) || "true".equals(req.query.get("favorited"));
            List<Item> found = new ArrayList<>();
            for (Item question : newestFirst(questions)) {
                if (question.deleted != trashed) continue;
                if (ids != null && !Arrays.asList(ids.split(",")).contains(String.valueOf(question.id))) continue;
                if (req.query.containsKey("author_id") && question.userId != req.queryInt("author_id", -1)) continue;
                if (keyword != null && !keyword.isEmpty() && !question.text("title").contains(keyword)
                        && !question.text("content").contains(keyword)) continue;
                if (favorited && (viewer == null || !question.favoriters.contains(viewer.id))) continue;
                found.add(question);
            }
            if ("hot".equals(req.query.get("order"))) {
                found.sort((a, b) -> Integer.compare(answers(b).size(), answers(a).size()));
            }
            JsonArray result = new JsonArray();
            for (Item question : page(found, req)) result.add(questionJson(question, viewer));
            return Reply.ok(result);
        });
        server.route("GET", "/api/v2/wendas/(\\d+)", req -> Reply.ok(questionJson(existing(questions, req.groupLong(1)), req.userOrNull())));
        server.route("DELETE", "/api/v2/wendas/(\\d+)", req -> {
            Item question = existing(questions, req.groupLong(1));
            if (question.userId != req.user().id) throw new ApiError(403, "forbidden", "只能删除自己的问题");
            question.deleted = true;
            return Reply.noContent();
        });
        toggle(server, "/api/v2/wendas/(\\d+)/favorite", "PATCH", questions, false);
        report(server, "/api/v2/wendas/(\\d+)/reports", "question", questions);

        // ---- comment reports (CommonClient)
        report(server, "/api/v2/comments/(\\d+)/reports", "comment", comments);
    }

    // ------------------------------------------------------------------ shared handlers

    private void report(StubServer server, String path, String type, Map<Long, Item> target) {
        server.route("POST", path, req -> {
            User user = req.user();
            existing(target, req.groupLong(1));
            String reason = AppApi.trimmed(req.str("reason"));
            if (reason == null) reason = AppApi.trimmed(req.str("message"));
            if (reason == null) throw new ApiError(422, "invalid", "请填写举报理由");
            return Reply.json(201, addReport(user, type, req.groupLong(1), reason));
        });
    }

    JsonObject addReport(User user, String type, long targetId, String reason) {
        JsonObject report = new JsonObject();
        report.addProperty("id", store.nextId());
        report.addProperty("user_id", user.id);
        report.addProperty("type", type);
        report.addProperty("target_id", targetId);
        report.addProperty("reason", reason);
        report.addProperty("message", "举报成功");
        reports.add(report);
        return report;
    }

    /** PUT/PATCH adds the user to the likers (or favoriters) and DELETE takes them out. */
    private void toggle(StubServer server, String path, String addMethod, Map<Long, Item> target, boolean like) {
        server.route(addMethod, path, req -> {
            Item item = existing(target, req.groupLong(1));
            (like ? item.likers : item.favoriters).add(req.user().id);
            return Reply.noContent();
        });
        server.route("DELETE", path, req -> {
            Item item = existing(target, req.groupLong(1));
            (like ? item.likers : item.favoriters).remove(req.user().id);
            return Reply.noContent();
        });
    }

    private JsonArray joinLogs(Req req, boolean joins) {
        User viewer = req.userOrNull();
        JsonArray result = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (Item event : newestFirst(events)) {
            if (req.query.containsKey("event_id") && event.id != req.queryInt("event_id", -1)) continue;
            for (Map.Entry<Long, Long> entry : (joins ? event.joiners : event.interested).entrySet()) {
                if (req.query.containsKey("user_id") && entry.getKey() != req.queryInt("user_id", -1)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", rows.size() + 1);
                row.addProperty("event_id", event.id);
                row.addProperty("user_id", entry.getKey());
                row.addProperty("created_at", Store.iso(entry.getValue()));
                row.add("user", store.userJson(store.users.get(entry.getKey()), viewer));
                row.add("event", eventJson(event, viewer));
                rows.add(row);
            }
        }
        int offset = Math.max(0, req.queryInt("offset", 0));
        int limit = Math.max(1, req.queryInt("limit", 15));
        for (int i = offset; i < rows.size() && i < offset + limit; i++) result.add(rows.get(i));
        return result;
    }

    private JsonObject eventFields(Req req, JsonObject fields) {
        JsonObject body = req.json();
        for (String key : new String[]{"title", "content", "date", "area", "address", "latitude", "longitude"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) fields.addProperty(key, body.get(key).getAsString());
        }
        if (body.has("expense") && !body.get("expense").isJsonNull()) fields.addProperty("expense", body.get("expense").getAsLong());
        if (body.has("category_id") && !body.get("category_id").isJsonNull()) {
            fields.addProperty("category_id", existing(categories, body.get("category_id").getAsLong()).id);
        }
        if (body.has("avatar") && !body.get("avatar").isJsonNull()) {
            String node = body.get("avatar").getAsString();
            if (!node.isEmpty() && store.fileFor(node) == null) throw new ApiError(422, "invalid", "封面不存在或未上传完成");
            fields.addProperty("avatar", node);
        }
        if (AppApi.trimmed(Store.text(fields, "title")) == null) throw new ApiError(422, "invalid", "请输入活动标题");
        if (AppApi.trimmed(Store.text(fields, "date")) == null) throw new ApiError(422, "invalid", "请选择活动时间");
        return fields;
    }

    /** A sent video (its file's node, its cover picture's node, its size) as a feed keeps it: the file as its resource, the cover with the picture's size. */
    JsonObject videoJson(JsonObject sent) {
        JsonElement file = store.imageJson(Store.text(sent, "node"));
        JsonElement cover = store.imageJson(Store.text(sent, "cover"));
        if (file == null || cover == null) throw new ApiError(422, "invalid", "视频或封面不存在或未上传完成");
        java.awt.image.BufferedImage picture;
        try {
            picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(store.fileFor(Store.text(sent, "cover")).bytes));
        } catch (java.io.IOException e) {
            picture = null;
        }
        if (picture == null) throw new ApiError(422, "invalid", "封面不是图片");
        JsonObject dimension = new JsonObject();
        dimension.addProperty("width", picture.getWidth());
        dimension.addProperty("height", picture.getHeight());
        cover.getAsJsonObject().add("dimension", dimension);
        JsonObject video = new JsonObject();
        video.addProperty("node", file.getAsJsonObject().get("node").getAsString());
        video.add("resource", file);
        video.add("cover", cover);
        video.addProperty("width", sent.has("width") && sent.get("width").getAsInt() > 0 ? sent.get("width").getAsInt() : picture.getWidth());
        video.addProperty("height", sent.has("height") && sent.get("height").getAsInt() > 0 ? sent.get("height").getAsInt() : picture.getHeight());
        return video;
    }

    // ------------------------------------------------------------------ JSON as the beans read it

    JsonObject feedJson(Item feed, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", feed.id);
        json.addProperty("feed_mark", feed.id);
        json.addProperty("user_id", feed.userId);
        if (feed.fields.has("images")) json.add("images", feed.fields.get("images"));
        if (feed.fields.has("video")) json.add("video", feed.fields.get("video"));
        json.addProperty("feed_content", feed.text("feed_content"));
        json.addProperty("feed_from", 1);
        json.addProperty("feed_digg_count", feed.likers.size());
        json.addProperty("feed_view_count", feed.num("feed_view_count"));
        // The newest comments ride along with the feed, as its list rows show them.
        JsonArray latest = new JsonArray();
        for (Item comment : newestFirst(comments)) if (comment.num("feed_id") == feed.id && latest.size() < FEED_COMMENTS) latest.add(commentJson(comment));
        json.add("comments", latest);
        int count = 0;
        for (Item comment : comments.values()) if (comment.num("feed_id") == feed.id) count++;
        json.addProperty("feed_comment_count", count);
        json.addProperty("has_digg", viewer != null && feed.likers.contains(viewer.id));
        json.addProperty("created_at", Store.iso(feed.createdAt));
        if (feed.num("comment_paid") > 0) {
            JsonObject paid = new JsonObject();
            paid.addProperty("amount", feed.num("comment_paid"));
            paid.addProperty("paid", false);
            json.add("paid_node", paid);
        }
        if (feed.fields.has("repostable_type")) {
            json.addProperty("repostable_type", feed.text("repostable_type"));
            json.addProperty("repostable_id", feed.num("repostable_id"));
            json.add("repostable", repostable(feed.text("repostable_type"), feed.num("repostable_id"), viewer));
        }
        User author = store.users.get(feed.userId);
        if (author != null) json.add("user", store.userJson(author, viewer));
        Item question = questions.get(feed.num("question_id"));
        if (question != null) {
            JsonObject asked = new JsonObject();
            asked.addProperty("id", question.id);
            asked.addProperty("title", question.text("title"));
            asked.addProperty("author_id", question.userId);
            json.add("question", asked);
        }
        CircleApi circles = CircleApi.of(store);
        if (feed.num("circle_id") > 0 && circles != null && circles.circles.containsKey(feed.num("circle_id"))) {
            JsonArray topics = new JsonArray();
            topics.add(circles.circleJson(circles.circles.get(feed.num("circle_id")), viewer));
            json.add("topics", topics);
        }
        return json;
    }

    /** The goods, knowledge, news or activity a post shares, as its detail answers it, or null when there is none. */
    private JsonObject repostable(String type, long id, User viewer) {
        if ("mall_commodities".equals(type)) {
            ShopApi shop = ShopApi.of(store);
            return shop.goods.containsKey(id) ? shop.goodsJson(shop.goods.get(id), viewer) : null;
        } else if ("knowledge".equals(type)) {
            KownledgeApi knowledge = KownledgeApi.of(store);
            return knowledge.items.containsKey(id) ? knowledge.itemJson(knowledge.items.get(id), viewer) : null;
        } else if ("infos".equals(type)) {
            return news.containsKey(id) ? infoJson(news.get(id), viewer) : null;
        } else if ("events".equals(type)) {
            return events.containsKey(id) ? eventJson(events.get(id), viewer) : null;
        }
        return null;
    }

    int feedsIn(long circleId) {
        int count = 0;
        for (Item feed : feeds.values()) if (feed.num("circle_id") == circleId) count++;
        return count;
    }

    private JsonObject commentJson(Item comment) {
        JsonObject json = new JsonObject();
        json.addProperty("id", comment.id);
        json.addProperty("comment_id", comment.id);
        json.addProperty("user_id", comment.userId);
        json.addProperty("feed_id", comment.num("feed_id"));
        json.addProperty("comment_mark", comment.num("comment_mark"));
        json.addProperty("pid", comment.num("pid"));
        json.addProperty("reply_id", comment.num("reply_id"));
        json.addProperty("reply_to_user_id", comment.num("reply_user"));
        json.addProperty("comment_content", comment.text("body"));
        json.addProperty("body", comment.text("body"));
        json.addProperty("created_at", Store.iso(comment.createdAt));
        int replies = 0;
        for (Item other : comments.values()) if (other.num("pid") == comment.id) replies++;
        json.addProperty("reply_count", replies);
        json.add("user", store.userJson(store.users.get(comment.userId), null));
        User replied = store.users.get(comment.num("reply_user"));
        if (replied != null) json.add("reply_user", store.userJson(replied, null));
        return json;
    }

    private JsonArray topicList(List<Item> found, Req req) {
        int limit = Math.max(1, req.queryInt("limit", 15));
        JsonArray result = new JsonArray();
        for (int i = 0; i < found.size() && i < limit; i++) result.add(topicJson(found.get(i)));
        return result;
    }

    private JsonObject topicJson(Item topic) {
        JsonObject json = new JsonObject();
        json.addProperty("id", topic.id);
        json.addProperty("title", topic.text("title"));
        json.addProperty("description", topic.text("description"));
        json.add("creator", store.userJson(store.users.get(topic.userId), null));
        Item last = null;
        int count = 0;
        for (Item feed : feeds.values()) {
            if (feed.num("topic_id") != topic.id) continue;
            count++;
            last = feed;
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("feeds", count);
        json.add("counts", counts);
        if (last != null) json.add("last_feed", feedJson(last, null));
        return json;
    }

    private JsonObject infoJson(Item info, User viewer) {
        JsonObject json = info.fields.deepCopy();
        json.addProperty("id", info.id);
        User author = store.users.get(info.userId);
        if (author != null) json.add("author", store.userJson(author, viewer));
        json.addProperty("has_favorited", viewer != null && info.favoriters.contains(viewer.id));
        json.addProperty("favorites_count", info.favoriters.size());
        json.addProperty("has_liked", viewer != null && info.likers.contains(viewer.id));
        json.addProperty("likes_count", info.likers.size());
        json.addProperty("comments_count", 0);
        json.addProperty("created_at", Store.iso(info.createdAt));
        return json;
    }

    private JsonObject categoryJson(Item category) {
        JsonObject json = new JsonObject();
        json.addProperty("id", category.id);
        json.addProperty("name", category.text("name"));
        return json;
    }

    private JsonObject eventJson(Item event, User viewer) {
        JsonObject json = event.fields.deepCopy();
        json.remove("avatar");
        json.remove("category_id");
        json.addProperty("id", event.id);
        json.addProperty("user_id", event.userId);
        json.add("avatar", store.imageJson(event.fields.has("avatar") ? event.text("avatar") : null));
        json.add("creator", store.userJson(store.users.get(event.userId), viewer));
        Item category = categories.get(event.num("category_id"));
        if (category != null) json.add("category", categoryJson(category));
        json.addProperty("want_joins_count", event.joiners.size());
        json.addProperty("interesteds_count", event.interested.size());
        json.addProperty("comments_count", 0);
        json.addProperty("is_want_join", viewer != null && event.joiners.containsKey(viewer.id));
        json.addProperty("is_interested", viewer != null && event.interested.containsKey(viewer.id));
        json.addProperty("created_at", Store.iso(event.createdAt));
        return json;
    }

    /** The feeds that answer a question (their "question_id"). */
    private List<Item> answers(Item question) {
        List<Item> result = new ArrayList<>();
        for (Item feed : feeds.values()) if (feed.num("question_id") == question.id) result.add(feed);
        return result;
    }

    private JsonObject questionJson(Item question, User viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", question.id);
        json.addProperty("author_id", question.userId);
        json.addProperty("title", question.text("title"));
        json.addProperty("content", question.text("content"));
        json.addProperty("offer", question.num("offer"));
        List<Item> answers = answers(question);
        json.addProperty("comments_count", answers.size());
        json.addProperty("favorites_count", question.favoriters.size());
        json.addProperty("favorited", viewer != null && question.favoriters.contains(viewer.id));
        if (question.deleted) json.addProperty("deleted_at", Store.iso(System.currentTimeMillis()));
        json.add("author", store.userJson(store.users.get(question.userId), viewer));
        if (!answers.isEmpty()) json.add("first_answer", feedJson(answers.get(0), viewer));
        json.addProperty("created_at", Store.iso(question.createdAt));
        return json;
    }

    // ------------------------------------------------------------------ helpers

    static Item existing(Map<Long, Item> items, long id) {
        Item item = items.get(id);
        if (item == null) throw new ApiError(404, "not_found", "不存在");
        return item;
    }

    private static List<Item> newestFirst(Map<Long, Item> items) {
        List<Item> result = new ArrayList<>(items.values());
        java.util.Collections.reverse(result);
        return result;
    }

    private static List<Item> page(List<Item> found, Req req) {
        int offset = Math.max(0, req.queryInt("offset", 0));
        int limit = Math.max(1, req.queryInt("limit", 15));
        return found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit));
    }
}
