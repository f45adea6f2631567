/*
 * Drives the sold-orders screen end to end against the stub server seeded from a JSON file. One
 * registered user publishes a knowledge item, a second user gets coins through
 * KownledgeWalletPayments and orders it, and then the first user's login is saved in the app. The
 * test refreshes the app config and calls initDownloadAndUser, polling with waitFor until the
 * permission checks change. Only then does it build SaledOrderContainerActivity and read its tabs.
 * The call helper sends JSON over HTTP with an optional bearer token, while shows and pager search
 * the live view tree.
 */
package com.ellevan.abcplus.modules.kownledge.order.sale;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;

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

import stub.server.KownledgeWalletPayments;
import stub.server.StubServer;

/** The author's sold orders: the tabs follow the permissions the app fetches at start; the knowledge tab lists the sale. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SaledOrderContainerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Seeds the server before any test runs; call later uses the string that start(null)
        // returns as the URL prefix for every request.
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void knowledgeTabListsTheSaleOnceThePermissionsAreFetched() throws Exception {
        AuthBean author = register("知识卖家", "137");
        // The nanoTime suffix keeps the title unique between runs, so the text search later cannot
        // match a title left by an earlier run; e.g. nanoTime 1234567890 gives suffix 67890.
        String title = "低位脚步" + System.nanoTime() % 100000;
        // The create reply must be a JSON object carrying an id, since getAsJsonObject throws on
        // any other JSON shape.
        long item = call("POST", "/api/v2/knowledge", "{\"title\":\"" + title + "\",\"intro\":\"简介\",\"score\":10,\"category_id\":1}", author)
                .getAsJsonObject().get("id").getAsLong();
        AuthBean reader = register("知识买家", "137");
        // The reader gets 10 coins, the same as the score set on the item above, before placing
        // the order.
        KownledgeWalletPayments.giveCoins(reader.getUser_id(), 10);
        call("POST", "/api/v2/knowledge-orders", "{\"knowledge_id\":" + item + "}", reader);

        AppApplication app = AppApplication.getAppInstance();
        app.getAuthRepository().saveAuthBean(author, true);
        // The config reply arrives later, so waitFor polls until the wallet settings are stored.
        app.refreshAppConfig(new RequestAppConfigFlag(), true);
        waitFor(() -> SystemRepository.getSystemConfigBean(app).getWallet() != null);
        // Asserted false here so that the true result below is known to come from
        // initDownloadAndUser and not from the config refresh.
        assertFalse(TSUerPerMissonUtil.getInstance().canPublishKnowledge());
        app.initDownloadAndUser(0L);
        waitFor(() -> TSUerPerMissonUtil.getInstance().canPublishKnowledge());
        assertTrue(TSUerPerMissonUtil.getInstance().canSendGoods());

        // The activity is built only after the permissions are in, because its tabs are read right
        // after setup.
        Activity activity = Robolectric.buildActivity(SaledOrderContainerActivity.class).setup().get();
        assertTrue(shows(activity, "商品"));
        assertTrue(shows(activity, "知识"));
        // The pager has no id to look it up by, so it is found by walking the decor view.
        ViewPager pager = (ViewPager) pager(activity.getWindow().getDecorView());
        // Two pages, one per tab; the knowledge list is expected on index 1.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // The list loads later; waitFor gives up after 10 s without failing, so the assertion
        // below is what reports a missing title.
        waitFor(() -> shows(activity, title));
        assertTrue(shows(activity, title));
        assertTrue(shows(activity, reader.getUser().getName()));
    }

    // ------------------------------------------------------------------ helpers

    private static AuthBean register(String name, String phonePrefix) throws Exception {
        // The same seq feeds both the name and the phone; e.g. seq 1234 gives the name suffix 1234
        // and the phone prefix followed by 00001234, an 8-digit tail.
        long seq = System.nanoTime() % 100000000;
        return new Gson().fromJson(call("POST", "/api/v2/users", "{\"name\":\"" + name + seq + "\",\"phone\":\"" + phonePrefix
                + String.format("%08d", seq) + "\",\"password\":\"123456\"}", null), AuthBean.class);
    }

    /**
     * Sends any method with a JSON body, adding a Bearer token only when auth is given; the status
     * code is never checked, and the body is parsed as JSON whatever it holds.
     */
    private static JsonElement call(String method, String path, String json, AuthBean auth) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(StubServer.start(null) + path))
                .header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
        if (auth != null) request.header("Authorization", "Bearer " + auth.getToken());
        return JsonParser.parseString(HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body());
    }

    /**
     * Depth-first search returning the first ViewPager found, or null; the loop condition ends at
     * once for a view that is not a ViewGroup.
     */
    private static View pager(View view) {
        if (view instanceof ViewPager) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * A view that is not shown stops the search before its children, so text on a hidden page
     * never counts; the match is a substring test.
     */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Each round runs the main-looper tasks due in the next 100 ms of shadow time, then sleeps 20
     * ms of real time so that replies from other threads can arrive; after 10 s it returns without
     * failing.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
