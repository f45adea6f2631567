/*
 * Drives the post screens under Robolectric against the stub server and checks results by asking
 * the server over HTTP. Each test first sets up data through the API: a user logs in, then creates
 * circles, posts or comments. login() also stores that user as the app's session, so the last
 * login decides who the screen acts as. The test then builds an activity, taps views and uses
 * waitFor to step the paused main looper until the server or the view tree shows the expected
 * state. The base address and the one HttpClient are shared by every test; the base address is set
 * in startServer, which must run before any helper.
 */
package com.ellevan.abcplus.modules.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.modules.dynamic.comment.reply.CommentReplyActivity;
import com.ellevan.abcplus.modules.dynamic.comment.reply.CommentReplyFragment;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
import com.ellevan.abcplus.modules.dynamic.list.video.DynamicVideoListActivity;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.dynamic.tollcomment.DynamicCommentTollActivity;
import com.ellevan.abcplus.modules.settings.aboutus.CustomWEBActivity;
import com.evratix.baseproject.widget.InputLimitView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The feed post screens against the server stand-in: sending, the detail with likes and comments, replies, the comment toll. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DynamicScreensTest {

    /**
     * Set once in startServer. call() prepends it to every path.
     */
    private static String base;
    /**
     * A single client is reused for every request of the class.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
        // Adds a user with a seven-digit id for the two seven-digit tests below. login() sends the
        // same password for every user, so this user needs that same password.
        StoreSeeds.add("{\"users\":[{\"id\":1234567,\"name\":\"七位编号用户\",\"phone\":\"13900000252\",\"password\":\"123456\"}]}");
    }

    @Test
    public void postSentInACircleIsInTheCircleFeedAndAnEmptyOneIsNotSent() throws Exception {
        // Logging in also makes this user the app's session, so the circle and the later post from
        // the screen belong to the same user.
        AuthBean user = login("篮球小王");
        JsonObject circle = call("POST", "/api/v2/circles", "{\"name\":\"发帖圈子测试\"}", user).getAsJsonObject();
        Intent intent = new Intent(AppApplication.getAppInstance(), SendDynamicActivity.class);
        Bundle bundle = new Bundle();
        // The circle JSON from the server is turned into the bean the editor reads, using the
        // app's own Gson so field names map the way the app expects.
        bundle.putParcelable(SendDynamicActivity.SEND_DYNAMIC_TOPIC, AppApplication.getAppInstance().getGson().fromJson(circle, CircleListBean.class));
        intent.putExtras(bundle);
        Activity activity = Robolectric.buildActivity(SendDynamicActivity.class, intent).setup().get();
        assertEquals("发帖圈子测试", ((TextView) activity.findViewById(R.id.tv_add)).getText().toString());
        View publish = activity.findViewById(R.id.tv_toolbar_right);
        // The first tap has no content. The editor must stay open, and idle(300) gives it time to
        // react before the check.
        publish.performClick();
        idle(300);
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_dynamic_content).findViewById(R.id.et_content)).setText("圈里第一帖");
        publish.performClick();
        // Finishing is the sign that the send went through. waitFor gives up silently after 10
        // seconds, so the assertion below is what reports a timeout.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The circle was just made, so its feed holds only this post and get(0) is that post.
        JsonObject feed = call("GET", "/api/v2/feeds?circle=" + circle.get("id").getAsLong(), null, user).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("圈里第一帖", feed.get("feed_content").getAsString());
    }

    @Test
    public void postDetailShowsThePostAndItsLikeAndCommentReachTheServer() throws Exception {
        AuthBean author = login("教练老周");
        // The author creates the post through the API. The viewer then logs in, so the screen, the
        // like and the comment all act as the viewer.
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"详情页动态测试\"}", author).getAsJsonObject().get("id").getAsLong();
        AuthBean viewer = login("篮球小王");
        Intent intent = new Intent(AppApplication.getAppInstance(), DynamicDetailActivity.class);
        intent.putExtra("source_id", feed);
        Activity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // find() matches only shown views, so this waits until the loaded post is actually on
        // screen.
        waitFor(() -> find(root, "详情页动态测试") != null);
        assertNotNull(find(root, "详情页动态测试"));

        activity.findViewById(R.id.ll_like).performClick();
        // feedOf asks as the viewer, so has_digg tells whether the viewer's own like was stored.
        waitFor(() -> feedOf(feed, viewer).get("has_digg").getAsBoolean());
        assertEquals(1, feedOf(feed, viewer).get("feed_digg_count").getAsInt());

        activity.findViewById(R.id.tv_comment).performClick();
        // findInput returns the first InputLimitView in a depth-first walk of the window. After
        // its text is set, the input's child at index 1 is tapped as the send control, so the test
        // depends on that child order.
        InputLimitView input = findInput(root);
        input.getEtContent().setText("说得好");
        ((ViewGroup) input).getChildAt(1).performClick();
        // The count rising to 1 shows that a comment arrived. The body check below confirms it is
        // this one, and the last wait checks that the screen shows it too.
        waitFor(() -> feedOf(feed, viewer).get("feed_comment_count").getAsInt() == 1);
        assertTrue(call("GET", "/api/v2/feeds/" + feed + "/comments", null, viewer).toString().contains("说得好"));
        waitFor(() -> find(root, "说得好") != null);
        assertNotNull(find(root, "说得好"));
    }

    @Test
    public void eachLinkInAPostOpensItsOwnAddress() throws Exception {
        AuthBean author = login("教练老周");
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"看录像 https://a.example.com/one 和 http://b.example.cn/two\"}", author)
                .getAsJsonObject().get("id").getAsLong();
        Intent intent = new Intent(AppApplication.getAppInstance(), DynamicDetailActivity.class);
        intent.putExtra("source_id", feed);
        Activity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The screen replaces each URL with the same fixed link label, so the text to wait for
        // holds labels, not addresses. Each label carries its own ClickableSpan.
        waitFor(() -> find(root, "看录像 网页链接 和 网页链接") != null);
        TextView content = find(root, "看录像 网页链接 和 网页链接");
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The spans come back in text order, so links[1] belongs to the second URL. Clicking it
        // must open that address, not the first one.
        assertEquals(2, links.length);
        links[1].onClick(content);
        // The span starts the web screen from this activity, so the activity's shadow records the
        // intent.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWEBActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://b.example.cn/two", web.getStringExtra(CustomWEBActivity.BUNDLE_URL));
    }

    @Test
    public void replyToACommentIsSentUnderThatComment() throws Exception {
        AuthBean author = login("教练老周");
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"回复页动态测试\"}", author).getAsJsonObject().get("id").getAsLong();
        JsonObject comment = call("POST", "/api/v2/feeds/" + feed + "/comments", "{\"body\":\"楼主加油\"}", author).getAsJsonObject();
        // This login only switches the session to the replier. The replies are read back as the
        // author, so its bean is not kept.
        login("篮球小王");
        Intent intent = new Intent(AppApplication.getAppInstance(), CommentReplyActivity.class);
        Bundle bundle = new Bundle();
        // The comment from the API is passed as the parcelable bean the reply screen reads,
        // together with the post id.
        bundle.putParcelable(CommentReplyFragment.commentDataKey, AppApplication.getAppInstance().getGson().fromJson(comment, DynamicCommentBean.class));
        bundle.putLong(CommentReplyFragment.dynamicIdKey, feed);
        intent.putExtras(bundle);
        Activity activity = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals("楼主加油", ((TextView) root.findViewById(R.id.tv_header_content)).getText().toString());

        activity.findViewById(R.id.tv_comment).performClick();
        InputLimitView input = findInput(root);
        input.getEtContent().setText("一起加油");
        ((ViewGroup) input).getChildAt(1).performClick();
        long parent = comment.get("id").getAsLong();
        // replyUnder returns null until a comment whose pid equals the parent comment's id exists,
        // so it also serves as the wait condition.
        waitFor(() -> replyUnder(feed, parent, author) != null);
        assertEquals("一起加油", replyUnder(feed, parent, author).get("body").getAsString());
    }

    @Test
    public void commentOfAUserWithASevenDigitIdReachesThePost() throws Exception {
        AuthBean author = login("教练老周");
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"七位编号评论测试\"}", author).getAsJsonObject().get("id").getAsLong();
        // The session switches to the seven-digit user added in startServer. The server checks are
        // still made as the author.
        login("七位编号用户");
        Intent intent = new Intent(AppApplication.getAppInstance(), DynamicDetailActivity.class);
        intent.putExtra("source_id", feed);
        Activity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "七位编号评论测试") != null);
        activity.findViewById(R.id.tv_comment).performClick();
        InputLimitView input = findInput(root);
        input.getEtContent().setText("七位编号的评论");
        ((ViewGroup) input).getChildAt(1).performClick();
        waitFor(() -> feedOf(feed, author).get("feed_comment_count").getAsInt() == 1);
        assertTrue(call("GET", "/api/v2/feeds/" + feed + "/comments", null, author).toString().contains("七位编号的评论"));
    }

    @Test
    public void replyOfAUserWithASevenDigitIdIsSentUnderTheComment() throws Exception {
        AuthBean author = login("教练老周");
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"七位编号回复测试\"}", author).getAsJsonObject().get("id").getAsLong();
        JsonObject comment = call("POST", "/api/v2/feeds/" + feed + "/comments", "{\"body\":\"等你回复\"}", author).getAsJsonObject();
        login("七位编号用户");
        Bundle bundle = new Bundle();
        bundle.putParcelable(CommentReplyFragment.commentDataKey, AppApplication.getAppInstance().getGson().fromJson(comment, DynamicCommentBean.class));
        bundle.putLong(CommentReplyFragment.dynamicIdKey, feed);
        Activity activity = Robolectric.buildActivity(CommentReplyActivity.class, new Intent(AppApplication.getAppInstance(), CommentReplyActivity.class).putExtras(bundle)).setup().get();
        activity.findViewById(R.id.tv_comment).performClick();
        InputLimitView input = findInput(activity.getWindow().getDecorView());
        input.getEtContent().setText("七位编号的回复");
        ((ViewGroup) input).getChildAt(1).performClick();
        long parent = comment.get("id").getAsLong();
        waitFor(() -> replyUnder(feed, parent, author) != null);
        assertEquals("七位编号的回复", replyUnder(feed, parent, author).get("body").getAsString());
    }

    @Test
    public void commentTollIsSetOnTheOwnPostOnlyWithAnAmount() throws Exception {
        AuthBean author = login("篮球小王");
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"付费评论测试\"}", author).getAsJsonObject().get("id").getAsLong();
        // Only the id is set on the bean. The toll screen gets the bean inside a Bundle that is
        // stored under the same key as the extra's name.
        DynamicDetailBean dynamic = new DynamicDetailBean();
        dynamic.setId(feed);
        Intent intent = new Intent(AppApplication.getAppInstance(), DynamicCommentTollActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("toll_dynamic_comment", dynamic);
        intent.putExtra("toll_dynamic_comment", bundle);
        Activity activity = Robolectric.buildActivity(DynamicCommentTollActivity.class, intent).setup().get();
        View top = activity.findViewById(R.id.bt_top);
        // The first tap comes before any amount is chosen, so the post must not gain a paid_node.
        top.performClick();
        idle(300);
        assertFalse(feedOf(feed, author).has("paid_node"));

        RadioButton two = activity.findViewById(R.id.rb_two);
        two.performClick();
        top.performClick();
        waitFor(() -> feedOf(feed, author).has("paid_node"));
        // The stored amount must equal the number shown as the second option's label, so that
        // label has to parse as a long.
        assertEquals(Long.parseLong(two.getText().toString()), feedOf(feed, author).getAsJsonObject("paid_node").get("amount").getAsLong());
    }

    @Test
    public void videoFeedListsOnlyVideoPostsAndItsHeartLikesOne() throws Exception {
        AuthBean viewer = login("三分射手阿杰");
        // A text-only post by the viewer, which the video feed must leave out.
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"没有视频的动态\"}", viewer);
        Activity activity = Robolectric.buildActivity(DynamicVideoListActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The video post with this title is expected from the seed file; the assertNull below
        // checks that the text-only post is absent.
        waitFor(() -> find(root, "训练营扣篮集锦") != null);
        assertNull(find(root, "没有视频的动态"));
        // The row is the RecyclerView child that holds the title, so the like control found inside
        // it belongs to that post.
        View row = rowOf(find(root, "训练营扣篮集锦"));
        long feed = feedTitled("训练营扣篮集锦", viewer).get("id").getAsLong();
        row.findViewById(R.id.ll_flex_video_like).performClick();
        waitFor(() -> feedOf(feed, viewer).get("has_digg").getAsBoolean());
        assertTrue(feedOf(feed, viewer).get("has_digg").getAsBoolean());

        // After looper time passes, the title's row is looked up again instead of reusing row, so
        // the tap goes to whichever view shows the title now.
        idle(500);
        rowOf(find(root, "训练营扣篮集锦")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), next.getComponent().getClassName());
        // Using 0 as the default makes a missing extra fail the comparison.
        assertEquals(feed, next.getLongExtra("source_id", 0));
    }

    /**
     * Scans up to 200 feeds, read as auth, for an exact content match and fails when none matches.
     * The content must therefore be unique among those feeds.
     */
    private static JsonObject feedTitled(String content, AuthBean auth) throws Exception {
        for (JsonElement each : call("GET", "/api/v2/feeds?limit=200", null, auth).getAsJsonArray()) {
            if (content.equals(each.getAsJsonObject().get("feed_content").getAsString())) return each.getAsJsonObject();
        }
        throw new AssertionError(content + " missing");
    }

    /**
     * Finds a post by id in the same way. Any checked failure is rethrown as AssertionError, so
     * the method can run inside a BooleanSupplier, which cannot throw checked exceptions.
     */
    private static JsonObject feedOf(long feed, AuthBean auth) {
        try {
            for (JsonElement each : call("GET", "/api/v2/feeds?limit=200", null, auth).getAsJsonArray()) {
                if (each.getAsJsonObject().get("id").getAsLong() == feed) return each.getAsJsonObject();
            }
            throw new AssertionError("feed " + feed + " missing");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the comments endpoint as an object and scans its pinneds array for an entry whose pid
     * equals parent. It returns null when there is none, so callers can poll it.
     */
    private static JsonObject replyUnder(long feed, long parent, AuthBean auth) {
        try {
            for (JsonElement each : call("GET", "/api/v2/feeds/" + feed + "/comments", null, auth).getAsJsonObject().getAsJsonArray("pinneds")) {
                if (each.getAsJsonObject().get("pid").getAsLong() == parent) return each.getAsJsonObject();
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search that returns the first InputLimitView it meets, or null.
     */
    private static InputLimitView findInput(View root) {
        if (root instanceof InputLimitView) return (InputLimitView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                InputLimitView found = findInput(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private static AuthBean login(String name) throws Exception {
        // The name is sent as the login field, with one password shared by all users. A plain Gson
        // parses the reply into the bean.
        AuthBean auth = new Gson().fromJson(call("POST", "/api/v2/auth/login",
                "{\"login\":\"" + name + "\",\"password\":\"123456\"}", null), AuthBean.class);
        // saveAuthBean makes this user the app's session. Each later login replaces it.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
        return auth;
    }

    /**
     * A null body sends no body and a null auth sends no Authorization header. The status code is
     * not looked at, and an empty reply returns null, so a caller chaining on the result would
     * then fail with a NullPointerException.
     */
    private static JsonElement call(String method, String path, String body, AuthBean auth) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (auth != null) request.header("Authorization", "Bearer " + auth.getToken());
        String reply = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        return reply.isEmpty() ? null : JsonParser.parseString(reply);
    }

    /** The TextView under root that shows exactly text, or null. */
    private static TextView find(View root, String text) {
        // isShown requires the view and all its ancestors to be visible and attached, so a hidden
        // view with the same text does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (the direct child of a RecyclerView) holding view. */
    private static View rowOf(View view) {
        // view must sit inside a RecyclerView. Otherwise the walk climbs past the top of the tree
        // and throws.
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds and returns without failing when time runs out.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        // The paused main looper runs tasks only when it is advanced. idleFor runs those due
        // within ms of looper time, and the 20 ms real sleep lets work on other threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(20);
    }
}
