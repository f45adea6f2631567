package com.ellevan.abcplus.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.infomation.search.SearchInfoListFragment;
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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

import stub.server.StubServer;

/** The global search: a key finds the matching posts, and a key that found some is kept in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchContainerActivityTest {

    private static String base;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void searchShowsTheMatchingPostsAndKeepsTheKeyInTheHistory() throws Exception {
        AuthBean user = login("篮球小王");
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"全局搜索测试帖\"}", user);
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"别的动态内容\"}", user);
        Activity activity = Robolectric.buildActivity(SearchContainerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idle(300);
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result).getVisibility());

        input.setText("全局搜索测试");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        waitFor(() -> find(root, "全局搜索测试帖") != null);
        assertNotNull(find(root, "全局搜索测试帖"));
        assertNull(find(root, "别的动态内容"));

        Intent again = new Intent(AppApplication.getAppInstance(), SearchContainerActivity.class);
        Activity second = Robolectric.buildActivity(SearchContainerActivity.class, again).setup().get();
        View secondRoot = second.getWindow().getDecorView();
        idle(300);
        waitFor(() -> find(secondRoot, "全局搜索测试") != null);
        find(secondRoot, "全局搜索测试").performClick();
        assertEquals("全局搜索测试", ((TextView) second.findViewById(R.id.et_search)).getText().toString());
        waitFor(() -> find(secondRoot, "全局搜索测试帖") != null);
        assertNotNull(find(secondRoot, "全局搜索测试帖"));
    }

    @Test
    public void newsPageOfTheSearchListsTheMatchingNews() throws Exception {
        login("三分射手阿杰");
        Activity activity = Robolectric.buildActivity(SearchContainerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idle(300);
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("联赛");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_fragment)).setCurrentItem(1);
        idle(500);
        SearchInfoListFragment news = null;
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof SearchInfoListFragment) news = (SearchInfoListFragment) page;
        }
        assertEquals("联赛", news.getSearchKey());
        // The search pulls the list down; the pull's animation does not reach its listener under
        // Robolectric, so the test hands the refresh on as the layout does when it ends.
        news.onRefresh(news.getView().findViewById(R.id.refreshlayout));
        waitFor(() -> find(root, "校园篮球联赛开幕") != null);
        assertNotNull(find(root, "校园篮球联赛开幕"));
        assertNull(find(root, "如何提高投篮命中率"));
    }

    // ------------------------------------------------------------------ helpers

    private static AuthBean login(String name) throws Exception {
        AuthBean auth = new Gson().fromJson(call("POST", "/api/v2/auth/login",
                "{\"login\":\"" + name + "\",\"password\":\"123456\"}", null), AuthBean.class);
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
        return auth;
    }

    private static JsonElement call(String method, String path, String body, AuthBean auth) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (auth != null) request.header("Authorization", "Bearer " + auth.getToken());
        String reply = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        return reply.isEmpty() ? null : JsonParser.parseString(reply);
    }

    /** The TextView under root that shows exactly text, or null. */
    private static TextView find(View root, String text) {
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
        View row = view;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(20);
    }
}
