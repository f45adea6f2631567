/*
 * Robolectric tests drive the profile screen's city picker chain, where UserInfoActivity starts
 * LocationRecommentActivity for a result and that screen can start LocationSearchActivity for a
 * result. Each test builds the next activity from the intent the previous one started, then hands
 * each result back up itself with receiveResult. Each test first registers a new user on the stub
 * server, which is started once for the class, and stores that user's auth so the profile screen
 * acts as that user. Helpers find a tappable row by its text and poll the main looper until a
 * condition holds or 20 seconds pass.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.edit_userinfo.UserInfoActivity;
import com.ellevan.abcplus.modules.chat.location.LocationScreensTest;
import com.ellevan.abcplus.modules.edit_userinfo.location.search.LocationSearchActivity;
import com.google.gson.Gson;

import org.junit.After;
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
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** The city pickers opened from my profile: a city found by name in the bundled area.json (the whole country) comes back to it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocationPickersTest {

    /**
     * Address returned by StubServer.start; register prefixes its request path with it, so it must
     * be set before any test runs.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before all tests of the class; every test then talks to this one server.
        base = StubServer.start(null);
    }

    /** A bound view's tap blocks the next one until the main looper runs: let it run before the next test. */
    @After
    public void settle() {
        // idle() runs the tasks already queued on the main looper, so a tap left pending by one
        // test does not block the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCityFoundByNameInThePickersComesBackToTheProfile() throws Exception {
        // A new account per test: register adds a time-based suffix to the name and phone, so
        // repeated runs do not collide.
        use(register("城市球友"));
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Tapping the city row starts the cities picker for a result;
        // getNextStartedActivityForResult takes that request, whose intent builds the picker here
        // and routes its result back later.
        screen.findViewById(R.id.ll_city_container).performClick();
        ShadowActivity.IntentForResult toCities = shadowOf(screen).getNextStartedActivityForResult();
        LocationRecommentActivity cities = Robolectric.buildActivity(LocationRecommentActivity.class, toCities.intent).setup().get();
        // Choosing by province leads to the search screen, again started for a result.
        cities.findViewById(R.id.tv_choose_by_province).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(cities).getNextStartedActivityForResult();
        LocationSearchActivity search = Robolectric.buildActivity(LocationSearchActivity.class, toSearch.intent).setup().get();
        ((EditText) search.findViewById(R.id.fragment_info_search_edittext)).setText("苏州");
        // Search rows appear asynchronously after the text changes, so the test polls until a
        // tappable row holding the name exists.
        waitFor(() -> row(search, "苏州") != null);
        // Tapping the row should finish the search screen with the picked city as its result.
        row(search, "苏州").performClick();

        assertTrue(search.isFinishing());
        // The search result is delivered to the cities picker under its original request; the
        // picker then finishes in turn, and its own result is passed on to the profile screen.
        shadowOf(cities).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(cities.isFinishing());
        shadowOf(screen).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // Uses contains rather than equals, since the shown text may carry more than the city name
        // (the second test sees the province before it).
        assertTrue(((TextView) screen.findViewById(R.id.tv_city)).getText().toString().contains("苏州"));
    }

    /**
     * The geocoder shadow from LocationScreensTest applies to this test only.
     */
    @Test
    @Config(shadows = LocationScreensTest.HangzhouGeocoder.class)
    public void theCityWhereThePhoneIsComesBackToTheProfileWithItsProvince() throws Exception {
        use(register("城市球友"));
        // Prepares the phone's position for this test, alongside the geocoder shadow named in
        // @Config.
        LocationScreensTest.phoneIsInHangzhou();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.ll_city_container).performClick();
        ShadowActivity.IntentForResult toCities = shadowOf(screen).getNextStartedActivityForResult();
        LocationRecommentActivity cities = Robolectric.buildActivity(LocationRecommentActivity.class, toCities.intent).setup().get();
        TextView current = cities.findViewById(R.id.tv_current_location);
        // The current-location label is filled asynchronously; contentEquals compares the
        // characters, so a styled CharSequence also matches.
        waitFor(() -> "杭州市".contentEquals(current.getText()));
        // Tapping the current location finishes the picker with a result directly, without the
        // search screen.
        current.performClick();

        shadowOf(screen).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        // The profile shows province and city separated by one space.
        assertEquals("浙江省 杭州市", ((TextView) screen.findViewById(R.id.tv_city)).getText().toString());
    }

    /** The list row (the clickable view) holding a text that holds text. */
    private static View row(Activity activity, String text) {
        // Starts the walk at the window's root with no tappable ancestor found yet.
        return find(activity.getWindow().getDecorView(), text, null);
    }

    /**
     * Depth-first walk that carries the nearest clickable ancestor, or the view itself, down the
     * tree and returns it when a shown TextView containing text is reached. A match with no
     * clickable ancestor returns null from its branch, so the loop above keeps searching the later
     * siblings.
     */
    private static View find(View view, String text, View clickable) {
        if (view.isClickable()) {
            clickable = view;
        }
        // EditText is skipped so that the search box, which holds the typed name itself, is never
        // taken for a result row.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)
                && !(view instanceof EditText)) {
            return clickable;
        }
        if (view instanceof ViewGroup) {
            // Children are tried in order, and the first hit wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AuthBean register(String name) throws Exception {
        // "133" plus eight zero-padded digits from nanoTime mod 100000000, so a value ending in
        // 023456789 gives "13323456789", an 11-digit phone.
        String phone = "133" + String.format("%08d", System.nanoTime() % 100000000);
        // The JSON body is assembled by string concatenation, and the name gets a suffix of
        // nanoTime mod 100000.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/v2/users")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"" + name + System.nanoTime() % 100000
                        + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}")).build();
        // The response body is parsed into AuthBean; a non-null user id is taken as proof that
        // registration succeeded.
        AuthBean auth = new Gson().fromJson(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body(), AuthBean.class);
        assertNotNull(auth.getUser_id());
        return auth;
    }

    private static void use(AuthBean auth) {
        // Saves the auth in the app's repository so the screens built afterwards run as this user.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline measured in real time; each round advances the main looper's clock by 100 ms
        // and sleeps 20 ms so work on other threads can move on.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a condition still false at the deadline fails with
        // "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
