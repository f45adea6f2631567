package com.ellevan.abcplus.modules.infomation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.modules.infomation.container.InfoActivity;
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity;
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

import stub.server.StubServer;

/** The news screens against the server stand-in: the list and the detail with its like and favorite. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InfoScreensTest {

    private static String base;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void newsHomeListsTheServerNewsAndARowOpensItsDetail() throws Exception {
        login("篮球小王");
        Activity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "校园篮球联赛开幕") != null);
        rowOf(find(root, "校园篮球联赛开幕")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("校园篮球联赛开幕", ((InfoBean) next.getParcelableExtra(InfoDetailActivity.BUNDLE_INFO)).getTitle());
    }

    @Test
    public void newsDetailShowsTheNewsAndItsLikeAndFavoriteReachTheServer() throws Exception {
        AuthBean user = login("三分射手阿杰");
        JsonObject news = newsTitled("如何提高投篮命中率", user);
        Intent intent = new Intent(AppApplication.getAppInstance(), InfoDetailActivity.class);
        intent.putExtra(InfoDetailActivity.BUNDLE_INFO, (android.os.Parcelable) AppApplication.getAppInstance().getGson().fromJson(news, InfoBean.class));
        Activity activity = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_info_title);
        waitFor(() -> "如何提高投篮命中率".equals(title.getText().toString()));
        assertEquals("从出手角度和脚步讲起。", ((TextView) activity.findViewById(R.id.tv_info_summary)).getText().toString());

        activity.findViewById(R.id.tv_info_like).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_info_like).isSelected());
        assertTrue(newsTitled("如何提高投篮命中率", user).get("has_liked").getAsBoolean());
        activity.findViewById(R.id.tv_info_collect).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_info_collect).isSelected());
        assertTrue(newsTitled("如何提高投篮命中率", user).get("has_favorited").getAsBoolean());
        assertTrue(activity.findViewById(R.id.tv_info_collect).isSelected());
    }

    private static JsonObject newsTitled(String title, AuthBean auth) {
        try {
            for (JsonElement each : call("GET", "/api/v2/news?limit=100", null, auth).getAsJsonArray()) {
                if (title.equals(each.getAsJsonObject().get("title").getAsString())) return each.getAsJsonObject();
            }
            throw new AssertionError(title + " missing");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
