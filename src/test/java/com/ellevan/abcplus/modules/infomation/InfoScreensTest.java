/*
 * Tests the news list and news detail screens against a StubServer seeded from a file and shared
 * by every test in the class. Each test logs in a seeded user, opens an activity, and waits with
 * waitFor or waitUntil until network results land in the views. Server state is then read back
 * through newsTitled as the same user, so has_liked and has_favorited reflect that user. Detail
 * screens get their InfoBean from server JSON, converted with the app's own Gson.
 */
package com.ellevan.abcplus.modules.infomation;

import static com.ellevan.abcplus.ScreenTestSupport.call;
import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.ScreenTestSupport.login;
import static com.ellevan.abcplus.ScreenTestSupport.rowOf;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.ScreenTestSupport.waitFor;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.modules.infomation.container.InfoActivity;
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The news screens against the server stand-in: the list and the detail with its like and favorite. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InfoScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void newsHomeListsTheServerNewsAndARowOpensItsDetail() throws Exception {
        login("篮球小王");
        Activity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The list loads asynchronously, so the row is clicked only after a view with the title
        // exists.
        waitFor(() -> find(root, "校园篮球联赛开幕") != null);
        // The click goes to the row that rowOf returns for the title view, not to the text view
        // itself.
        rowOf(find(root, "校园篮球联赛开幕")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("校园篮球联赛开幕", ((InfoBean) next.getParcelableExtra(InfoDetailActivity.BUNDLE_INFO)).getTitle());
    }

    @Test
    public void newsDetailShowsTheNewsAndItsLikeAndFavoriteReachTheServer() throws Exception {
        AuthBean user = login("三分射手阿杰");
        // The news JSON is needed for its id, used by the repost below, and for building the
        // intent.
        JsonObject news = newsTitled("如何提高投篮命中率", user);
        // Only the first feed reposts this news, through repostable_type infos and the news id.
        // The second feed is unrelated, and the page must show the first and not the second.
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"练投篮的心得\",\"repostable_type\":\"infos\",\"repostable_id\":" + news.get("id") + "}", user);
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"与资讯无关的动态\"}", user);
        Intent intent = new Intent(AppApplication.getAppInstance(), InfoDetailActivity.class);
        // Converting the server JSON with the application's Gson maps the fields the same way the
        // app does.
        intent.putExtra(InfoDetailActivity.BUNDLE_INFO, (android.os.Parcelable) AppApplication.getAppInstance().getGson().fromJson(news, InfoBean.class));
        Activity activity = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_info_title);
        // The summary is checked only after the title has appeared, so both come from the same
        // loaded state.
        waitFor(() -> "如何提高投篮命中率".equals(title.getText().toString()));
        assertEquals("从出手角度和脚步讲起。", ((TextView) activity.findViewById(R.id.tv_info_summary)).getText().toString());
        waitFor(() -> shows(activity, "练投篮的心得"));
        assertFalse(shows(activity, "与资讯无关的动态"));

        activity.findViewById(R.id.tv_info_like).performClick();
        // The like view turns selected once the request completes. After that, the server must
        // report has_liked for this user.
        waitFor(() -> activity.findViewById(R.id.tv_info_like).isSelected());
        assertTrue(newsTitled("如何提高投篮命中率", user).get("has_liked").getAsBoolean());
        activity.findViewById(R.id.tv_info_collect).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_info_collect).isSelected());
        assertTrue(newsTitled("如何提高投篮命中率", user).get("has_favorited").getAsBoolean());
        // Checks that the favorite stays selected after the server has been read back.
        assertTrue(activity.findViewById(R.id.tv_info_collect).isSelected());
    }

    @Test
    public void aLikeTappedAgainBeforeTheServerAnswersIsIgnoredAndTheNewsStaysLiked() throws Exception {
        AuthBean user = login("篮球小王");
        Intent intent = new Intent(AppApplication.getAppInstance(), InfoDetailActivity.class);
        intent.putExtra(InfoDetailActivity.BUNDLE_INFO, (android.os.Parcelable) AppApplication.getAppInstance().getGson().fromJson(newsTitled("校园篮球联赛开幕", user), InfoBean.class));
        Activity activity = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_info_title);
        waitFor(() -> "校园篮球联赛开幕".equals(title.getText().toString()));
        View like = activity.findViewById(R.id.tv_info_like);

        like.performClick();
        // A tap disables the like view at once, until the server answers.
        assertFalse(like.isEnabled());
        // Both events share the down time t. The up event comes 80 ms later, forming a short tap.
        long t = SystemClock.uptimeMillis();
        // Raw touch events are used because a disabled view ignores touches. performClick would
        // call the listener regardless of the enabled state.
        like.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        like.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
        // The view is re-enabled when the first request finishes, which is the moment to check the
        // result.
        waitUntil(like::isEnabled);
        // Still selected means the second tap did not toggle the like back off.
        assertTrue(like.isSelected());
        assertTrue(newsTitled("校园篮球联赛开幕", user).get("has_liked").getAsBoolean());
    }

    /**
     * Reads up to 100 news items as auth and returns the first whose title matches. It throws
     * AssertionError when none does. That error is not an Exception, so it passes through the
     * catch. Failures from call are wrapped, so lambdas using this need no throws clause.
     */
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
}
