/*
 * Logs in over plain HTTP as a seeded user who follows two of three other seeded users, and stores
 * that auth in the app. It then opens the mention picker and checks two things: that the list
 * holds exactly the two followed users, in the order they are followed, and that tapping one
 * finishes the screen with that user as the result.
 */
package com.ellevan.abcplus.modules.aaaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The @-mention picker lists the users one follows and hands the tapped one back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AtUserActivityTest {

    /**
     * The base URL returned by StubServer.start, used for the direct login call.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
        // Adds four users; only the first has a password and a followings list, which names two of
        // the other three.
        StoreSeeds.add("{\"users\":[{\"name\":\"艾特者\",\"phone\":\"13900000701\",\"password\":\"123456\",\"followings\":[\"被艾特甲\",\"被艾特乙\"]},"
                + "{\"name\":\"被艾特甲\",\"phone\":\"13900000702\"},{\"name\":\"被艾特乙\",\"phone\":\"13900000703\"},"
                + "{\"name\":\"未关注的人\",\"phone\":\"13900000704\"}]}");
    }

    @Test
    public void listsTheFollowedUsersAndReturnsTheTappedOne() throws Exception {
        // Logs in with the seeded name and password; the JSON reply body is parsed straight into
        // an AuthBean.
        String login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"艾特者\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);

        AtUserActivity activity = Robolectric.buildActivity(AtUserActivity.class).setup().get();
        // This is the fragment's live list, filled in as the load arrives, so the loop below
        // rechecks the same object.
        List<UserInfoBean> users = activity.mContanierFragment.getListDatas();
        long end = System.currentTimeMillis() + 10_000;
        while (users.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        List<String> names = new ArrayList<>();
        for (UserInfoBean user : users) names.add(user.getName());
        assertEquals(List.of("被艾特甲", "被艾特乙"), names);

        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows as child
        // views, so they can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View second = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            // The row to click is chosen by its tv_name text, not by position.
            if (name != null && "被艾特乙".contentEquals(name.getText())) second = list.getChildAt(i);
        }
        assertNotNull(second);
        second.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result intent carries the tapped user as a Parcelable under BUNDLE_AT_USER.
        assertEquals("被艾特乙", ((UserInfoBean) shadow.getResultIntent().getParcelableExtra(AtUserActivity.BUNDLE_AT_USER)).getName());
    }
}
