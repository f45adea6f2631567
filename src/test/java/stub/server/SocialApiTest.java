package stub.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

public class SocialApiTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void feedCommentShowsInItsListAndCountWhileATollKeepsOthersOut() throws Exception {
        String author = login("三分射手阿杰");
        String reader = login("篮球小王");
        long feedId = seededFeed("今天投进了十个三分");
        form("POST", "/api/v2/feeds/" + feedId + "/comments", reader, "body=", 422);
        JsonObject sent = form("POST", "/api/v2/feeds/" + feedId + "/comments", reader, "body=" + enc("好球！")
                + "&pid=0&comment_mark=77&reply_id=0&reply_user=0", 201).getAsJsonObject();
        assertEquals(77, sent.get("comment_mark").getAsLong());
        JsonObject feed = call("GET", "/api/v2/feeds/" + feedId + "/comments?limit=15", reader, null, 200).getAsJsonObject()
                .getAsJsonObject("feed");
        assertEquals(1, feed.get("feed_comment_count").getAsInt());
        assertEquals("好球！", feed.getAsJsonArray("comments").get(0).getAsJsonObject().get("comment_content").getAsString());

        form("PATCH", "/api/v2/feeds/" + feedId + "/comment-paid", reader, "amount=5", 403);
        form("PATCH", "/api/v2/feeds/" + feedId + "/comment-paid", author, "amount=5", 200);
        form("POST", "/api/v2/feeds/" + feedId + "/comments", reader, "body=" + enc("再来"), 403);
        form("POST", "/api/v2/feeds/" + feedId + "/comments", author, "body=" + enc("谢谢"), 201);
        form("POST", "/api/v2/comments/" + sent.get("id").getAsLong() + "/reports", author, "reason=" + enc("广告"), 201);
    }

    @Test
    public void sentFeedIsFoundByTextLikedOnceAndDeletedByItsAuthorAlone() throws Exception {
        String author = login("教练老周");
        String reader = login("篮球小王");
        call("POST", "/api/v2/feeds", author, "{\"feed_content\":\"  \"}", 422);
        long sent = call("POST", "/api/v2/feeds", author, "{\"feed_content\":\"今晚夜场训练营加练\"}", 201).getAsJsonObject()
                .get("id").getAsLong();
        JsonArray found = call("GET", "/api/v2/feeds?type=new&search=" + enc("夜场训练营"), reader, null, 200).getAsJsonArray();
        assertEquals(1, found.size());
        long feedId = found.get(0).getAsJsonObject().get("id").getAsLong();
        assertEquals(sent, feedId);
        call("PUT", "/api/v2/feeds/" + feedId + "/like", reader, null, 204);
        call("PUT", "/api/v2/feeds/" + feedId + "/like", reader, null, 204);
        JsonObject liked = call("GET", "/api/v2/feeds?type=users&user=" + found.get(0).getAsJsonObject().get("user_id").getAsLong(),
                reader, null, 200).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1, liked.get("feed_digg_count").getAsInt());
        assertTrue(liked.get("has_digg").getAsBoolean());
        call("DELETE", "/api/v2/feeds/" + feedId, reader, null, 403);
        call("DELETE", "/api/v2/feeds/" + feedId, author, null, 204);
        assertEquals(0, call("GET", "/api/v2/feeds?search=" + enc("夜场训练营"), null, null, 200).getAsJsonArray().size());
    }

    @Test
    public void createdCircleIsListedJoinedAndHoldsItsMembersPosts() throws Exception {
        String creator = login("教练老周");
        String member = login("三分射手阿杰");
        call("POST", "/api/v2/circles", creator, "{\"name\":\" \"}", 422);
        long id = call("POST", "/api/v2/circles", creator, "{\"name\":\"周三夜跑篮球队\",\"desc\":\"每周三晚上打球\"}", 201)
                .getAsJsonObject().get("id").getAsLong();
        call("POST", "/api/v2/circles", member, "{\"name\":\"周三夜跑篮球队\"}", 422);
        JsonArray found = call("GET", "/api/v2/circles?keyword=" + enc("夜跑"), member, null, 200).getAsJsonArray();
        assertEquals(id, found.get(0).getAsJsonObject().get("id").getAsLong());
        call("POST", "/api/v2/feeds", member, "{\"feed_content\":\"报名\",\"circle_id\":" + id + "}", 403);
        call("PUT", "/api/v2/circles/" + id + "/followers", member, null, 204);
        call("POST", "/api/v2/feeds", member, "{\"feed_content\":\"报名参加\",\"circle_id\":" + id + "}", 201);
        JsonObject circle = call("GET", "/api/v2/circles/" + id, member, null, 200).getAsJsonObject();
        assertEquals(2, circle.get("followers_count").getAsInt());
        assertEquals(1, circle.get("feeds_count").getAsInt());
        assertTrue(circle.get("has_followed").getAsBoolean());
        JsonArray posts = call("GET", "/api/v2/feeds?circle=" + id, member, null, 200).getAsJsonArray();
        assertEquals("报名参加", posts.get(0).getAsJsonObject().get("feed_content").getAsString());
        call("DELETE", "/api/v2/circles/" + id + "/followers", creator, null, 403);
        call("DELETE", "/api/v2/circles/" + id + "/followers", member, null, 204);
        assertEquals(1, call("GET", "/api/v2/circles?type=join", member, null, 200).getAsJsonArray().size());
    }

    @Test
    public void answerPostedToAQuestionIsListedUnderItAndCounted() throws Exception {
        String asker = login("篮球小王");
        String coach = login("教练老周");
        long id = call("POST", "/api/v2/wendas", asker, "{\"title\":\"投篮总是偏左怎么办\",\"content\":\"出手时手肘外翻\",\"offer\":0}", 201)
                .getAsJsonObject().get("id").getAsLong();
        call("POST", "/api/v2/feeds", coach, "{\"feed_content\":\"先练单手近距离投篮\",\"question_id\":" + id + "}", 201);
        JsonArray answers = call("GET", "/api/v2/feeds?type=qa_detail_new&question=" + id, asker, null, 200).getAsJsonArray();
        assertEquals(1, answers.size());
        assertEquals(id, answers.get(0).getAsJsonObject().getAsJsonObject("question").get("id").getAsLong());
        assertEquals(1, call("GET", "/api/v2/wendas/" + id, asker, null, 200).getAsJsonObject().get("comments_count").getAsInt());
        call("POST", "/api/v2/feeds", coach, "{\"feed_content\":\"答\",\"question_id\":999999}", 404);
    }

    @Test
    public void questionIsFoundByKeywordAndFavoritedOnce() throws Exception {
        String asker = login("篮球小王");
        call("POST", "/api/v2/wendas", asker, "{\"title\":\"\"}", 422);
        long id = call("POST", "/api/v2/wendas", asker, "{\"title\":\"怎样练好左手运球\",\"content\":\"求方法\",\"offer\":0}", 201)
                .getAsJsonObject().get("id").getAsLong();
        JsonArray found = call("GET", "/api/v2/wendas?offset=0&keyword=" + enc("左手运球"), null, null, 200).getAsJsonArray();
        assertEquals(id, found.get(0).getAsJsonObject().get("id").getAsLong());
        call("PATCH", "/api/v2/wendas/" + id + "/favorite", asker, null, 204);
        call("PATCH", "/api/v2/wendas/" + id + "/favorite", asker, null, 204);
        JsonObject question = call("GET", "/api/v2/wendas/" + id, asker, null, 200).getAsJsonObject();
        assertEquals(1, question.get("favorites_count").getAsInt());
        assertTrue(question.get("favorited").getAsBoolean());
        call("PATCH", "/api/v2/wendas/" + id, login("教练老周"), "{\"deleted\":true}", 403);
    }

    @Test
    public void createdActivityIsListedJoinedOnceAndItsJoinersListed() throws Exception {
        String creator = login("教练老周");
        String player = login("篮球小王");
        long category = call("GET", "/api/v2/event-categories?offset=0", null, null, 200).getAsJsonArray().get(0)
                .getAsJsonObject().get("id").getAsLong();
        call("POST", "/api/v2/events", creator, "{\"title\":\"周六约球\",\"category_id\":" + category + "}", 422);
        long id = call("POST", "/api/v2/events", creator, "{\"title\":\"周六约球\",\"date\":\"2026-12-19 15:00\",\"area\":\"上海市\","
                + "\"category_id\":" + category + ",\"expense\":0}", 201).getAsJsonObject().get("id").getAsLong();
        JsonArray listed = call("GET", "/api/v2/events?offset=0&category_id=" + category + "&area=" + enc("上海"), player, null, 200)
                .getAsJsonArray();
        assertEquals(id, listed.get(0).getAsJsonObject().get("id").getAsLong());
        assertFalse(listed.get(0).getAsJsonObject().get("is_want_join").getAsBoolean());
        call("PUT", "/api/v2/events/" + id + "/join", player, null, 204);
        call("PUT", "/api/v2/events/" + id + "/join", player, null, 422);
        JsonObject event = call("GET", "/api/v2/events/" + id, player, null, 200).getAsJsonObject();
        assertEquals(1, event.get("want_joins_count").getAsInt());
        assertTrue(event.get("is_want_join").getAsBoolean());
        JsonArray joins = call("GET", "/api/v2/event-joins?offset=0&event_id=" + id, null, null, 200).getAsJsonArray();
        assertEquals("篮球小王", joins.get(0).getAsJsonObject().getAsJsonObject("user").get("name").getAsString());
        form("POST", "/api/v2/events/" + id + "/reports", player, "reason=" + enc("虚假活动"), 201);
    }

    @Test
    public void newsLikesAndFavoritesCountAndCircleRankPutsMembersFirst() throws Exception {
        String reader = login("篮球小王");
        JsonObject info = call("GET", "/api/v2/news?offset=0&keyword=" + enc("联赛"), null, null, 200).getAsJsonArray().get(0)
                .getAsJsonObject();
        long id = info.get("id").getAsLong();
        call("PUT", "/api/v2/news/" + id + "/like", reader, null, 204);
        call("PUT", "/api/v2/news/" + id + "/favorite", reader, null, 204);
        assertEquals(1, call("GET", "/api/v2/news/" + id, reader, null, 200).getAsJsonObject().get("likes_count").getAsInt());
        assertEquals(1, call("GET", "/api/v2/news?offset=0&filter=only_favorited", reader, null, 200).getAsJsonArray().size());

        JsonObject rank = call("GET", "/api/v2/circles/rank?type=24hours&limit=10", reader, null, 200).getAsJsonObject();
        JsonObject first = rank.getAsJsonArray("topics").get(0).getAsJsonObject();
        assertEquals("三分球爱好者", first.getAsJsonObject("topic").get("name").getAsString());
        assertEquals(1, rank.getAsJsonArray("my_topics").size());
        long circleId = first.getAsJsonObject("topic").get("id").getAsLong();
        call("POST", "/api/v2/circles/" + circleId + "/reports", reader, "{}", 422);
        call("POST", "/api/v2/circles/" + circleId + "/reports", reader, "{\"message\":\"不当内容\"}", 201);
    }

    private static long seededFeed(String text) {
        for (SocialApi.Item feed : SocialApi.of(StubServer.store()).feeds.values()) {
            if (feed.text("feed_content").contains(text)) return feed.id;
        }
        throw new AssertionError(text);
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
