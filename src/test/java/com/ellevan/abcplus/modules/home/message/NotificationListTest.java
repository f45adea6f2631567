/*
 * Logs a seeded user into a stub server over HTTP and stores the returned auth so the app's
 * screens act as that user. It then seeds three more notices than one page holds and opens the
 * notice screen. The test checks that the first load fills exactly one page, newest first, and
 * that loading more appends the three left over, ending with the oldest. Server start and user
 * seeding run once before the class's tests. waitFor drives the Robolectric main looper so queued
 * UI callbacks run while the test polls.
 */
package com.ellevan.abcplus.modules.home.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserNoticeBean;
import com.ellevan.abcplus.modules.home.message.notifacationlist.NotificationActivity;
import com.evratix.baseproject.base.TSListFragment;
import com.google.gson.Gson;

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
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.HomeSeeds;
import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The system notices list shows the server's notices newest first, a page at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NotificationListTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // base holds the stub server's root address, which the test prefixes to API paths.
        base = StubServer.start(null);
        StoreSeeds.add("{\"users\":[{\"name\":\"通知用户\",\"phone\":\"13900000501\",\"password\":\"123456\"}]}");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to ten seconds. Each pass idles the main looper by 100 ms so posted and
        // delayed tasks run, then sleeps 20 ms so background network work can progress. The final
        // assert fails the test if the condition never became true.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void noticesShowNewestFirstAndTheNextPageFollowsWithoutRepeats() throws Exception {
        // The login goes straight to the stub server, not through a screen. The body is parsed as
        // an AuthBean and saved so later app requests run as this user.
        String login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"通知用户\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);
        int pageSize = TSListFragment.DEFAULT_PAGE_SIZE;
        // This seeds 通知1 up to 通知(pageSize+3), with the last one seeded expected first in the
        // list.
        for (int i = 1; i <= pageSize + 3; i++) HomeSeeds.notify("通知用户", "通知" + i);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // notices is the fragment's own list, so the lambdas below see it grow without re-reading
        // it.
        List<UserNoticeBean> notices = activity.mContanierFragment.getListDatas();
        waitFor(() -> !notices.isEmpty());
        assertEquals(pageSize, notices.size());
        assertEquals("通知" + (pageSize + 3), notices.get(0).getContent());

        // The second page must hold only the three notices left over. The total is then
        // pageSize+3, and the last entry, at index pageSize+2, is the oldest, 通知1, with no notice
        // repeated.
        activity.mContanierFragment.onLoadMore(null);
        waitFor(() -> notices.size() > pageSize);
        assertEquals(pageSize + 3, notices.size());
        assertEquals("通知1", notices.get(pageSize + 2).getContent());
    }
}
