/*
 * Checks the find-people screens against a StubServer, using users made over HTTP. register signs
 * each user up, http sets up follows and a location under their tokens, and use makes one of them
 * the app's session. The first test feeds a simulated GPS fix and waits until the tabs show the
 * neighbour, the followed user and the fan. The second test opens the search from its label,
 * follows the single result, and checks the follow on the server and on the button. find walks the
 * window's views by their text, and waitFor advances the main looper while it polls.
 */
package com.ellevan.abcplus.modules.users.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.findsomeone.search.name.SearchSomeOneActivity;
import com.google.gson.Gson;

import org.junit.After;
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

/** Find people: the nearby, followings and fans tabs from the server, and the search by name with its follow. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UsersScreensTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
    }

    /** A bound view's tap blocks the next one until the main looper runs: let it run before the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTabsShowWhoIsNearAndWhomIFollowAndWhoFollowsMe() throws Exception {
        AuthBean me = register("找人球友");
        AuthBean friend = register("关注的人");
        AuthBean fan = register("粉丝球友");
        AuthBean neighbour = register("隔壁球友");
        // me follows friend, so friend belongs in my followings tab.
        http("PUT", "/api/v2/user/followings/" + friend.getUser_id(), me, null);
        // fan follows me, so fan belongs in my fans tab.
        http("PUT", "/api/v2/user/followings/" + me.getUser_id(), fan, null);
        // The neighbour's stored position is 0.0001 degrees from the fix simulated below, about
        // eleven metres, so they are expected in the nearby tab.
        http("POST", "/api/v2/user/location", neighbour, "{\"latitude\":\"-33.8601\",\"longitude\":\"151.2101\"}");
        // From here the app acts as me, and the other three users matter only through the data set
        // up above.
        use(me);
        // The permission, the enabled GPS provider and the simulated fix are all set before the
        // activity is built, so a location is there when the screen starts.
        shadowOf(AppApplication.getAppInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-33.86);
        here.setLongitude(151.21);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) AppApplication.getAppInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        // Each name must appear on a shown TextView somewhere in the window. The check is polled
        // because the lists load from the server.
        waitFor(() -> textShown(users, neighbour.getUser().getName()) && textShown(users, friend.getUser().getName())
                && textShown(users, fan.getUser().getName()));
    }

    @Test
    public void aUserFoundByNameIsFollowedFromTheirRow() throws Exception {
        AuthBean target = register("搜索目标");
        AuthBean me = register("搜人球友");
        use(me);
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        // Taps the first shown view whose text equals the label, which must open
        // SearchSomeOneActivity, as the next lines assert.
        find(users.getWindow().getDecorView(), "搜索").performClick();
        // Robolectric records the start instead of launching it, so the intent is captured here
        // and built into an activity by hand.
        Intent search = shadowOf(users).getNextStartedActivity();
        assertEquals(SearchSomeOneActivity.class.getName(), search.getComponent().getClassName());
        SearchSomeOneActivity screen = Robolectric.buildActivity(SearchSomeOneActivity.class, search).setup().get();
        // The recommended users come first (typed before they came, they could land after the answer); the search answer then leaves one row.
        RecyclerView list = screen.findViewById(R.id.swipe_target);
        waitFor(() -> list.getChildCount() > 0);
        ((EditText) screen.findViewById(R.id.fragment_info_search_edittext)).setText(target.getUser().getName());
        // A single row holding the target's name means the search answer has replaced the
        // recommendations.
        waitFor(() -> list.getChildCount() == 1 && textShown(screen, target.getUser().getName()));

        // getChildAt(0) is the only row left, so this is the target's follow button.
        list.getChildAt(0).findViewById(R.id.iv_user_follow).performClick();
        // The follow must reach the server, so the target's follower list, fetched with my token,
        // has to contain my user_id.
        waitFor(() -> http("GET", "/api/v2/users/" + target.getUser_id() + "/followers", me, null)
                .contains("\"user_id\":" + me.getUser_id()));
        // findViewById returns the first iv_user_follow in the tree, which, with one row, is the
        // button just tapped.
        waitFor(() -> "已关注".contentEquals(((TextView) screen.findViewById(R.id.iv_user_follow)).getText()));
    }

    /**
     * Searches depth-first in child order. Returns the first TextView that is shown and whose text
     * equals text, or null if there is none. Shown means the view and its ancestors are visible
     * and attached.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean textShown(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static AuthBean register(String name) throws Exception {
        // The phone is 132 plus the zero-padded clock remainder, eleven digits in all. The name
        // gets a suffix from 0 to 99999.
        String phone = "132" + String.format("%08d", System.nanoTime() % 100000000);
        AuthBean auth = new Gson().fromJson(http("POST", "/api/v2/users", null, "{\"name\":\"" + name + System.nanoTime() % 100000
                + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}"), AuthBean.class);
        // Fails here, at sign-up, if the server answered without a user_id, rather than later in
        // the test.
        assertNotNull(auth.getUser_id());
        return auth;
    }

    private static void use(AuthBean auth) {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    /**
     * Returns the body whatever the status code. Checked failures become an AssertionError, so
     * this can be called inside BooleanSupplier lambdas, which cannot throw checked exceptions.
     */
    private static String http(String method, String path, AuthBean auth, String json) {
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                    .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
            // Left out when auth is null, as it is for sign-up.
            if (auth != null) request.header("Authorization", "Bearer " + auth.getToken());
            return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sets a 20-second deadline on the wall clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs 100 ms of the main looper's posted work, then sleeps 20 ms of real
            // time so background threads can deliver responses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a condition met just at the deadline still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
