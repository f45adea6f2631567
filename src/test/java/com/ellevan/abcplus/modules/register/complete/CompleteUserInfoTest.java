/*
 * Checks the profile-completion screen against StubServer started with no seed. The test registers
 * a new account over HTTP with send and saves its auth as the app's login. It then drives the
 * screen: a name starting with a digit only shows the error tip, while a valid name leads to the
 * home screen. Finally it reads the user back from the server to confirm the name was stored.
 */
package com.ellevan.abcplus.modules.register.complete;

import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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

import stub.server.StubServer;

/** Completing a new account's profile: a name the rules refuse stays local, a good one reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CompleteUserInfoTest {

    /**
     * The server's base address, returned by StubServer.start and prefixed to every path in send.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
    }

    @Test
    public void aGoodNameIsSavedOnTheServerAndHomeOpens() throws Exception {
        // Name and phone take digits from System.nanoTime so each run registers a new account; for
        // example, 1234567 is padded by %08d to 01234567, giving the 11-digit phone 12701234567.
        AuthBean me = new Gson().fromJson(send("POST", "/api/v2/users", null, "{\"name\":\"新号" + System.nanoTime() % 100000
                + "\",\"phone\":\"127" + String.format("%08d", System.nanoTime() % 100000000) + "\",\"password\":\"123456\"}"), AuthBean.class);
        assertNotNull(me.getUser_id());
        // Saving the auth makes the screen act for this account, and the screen pre-fills the name
        // field from it, as the next check shows.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(me, true);
        CompleteUserInfoActivity screen = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.et_name);
        assertEquals(me.getUser().getName(), name.getText().toString());

        name.setText("9号球衣");
        // A name starting with a digit must produce the not-a-number-start tip in the error text.
        screen.findViewById(R.id.bt_sure).performClick();
        assertEquals(screen.getString(R.string.username_toast_not_number_start_hint),
                ((TextView) screen.findViewById(R.id.tv_error_tip)).getText().toString());

        // A short random suffix keeps the chosen name distinct from names stored by earlier runs.
        String chosen = "大前锋" + System.nanoTime() % 1000;
        name.setText(chosen);
        screen.findViewById(R.id.bt_sure).performClick();
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so a one-element array holds the intent; the
        // short-circuit keeps the first intent found, because getNextStartedActivity removes what
        // it returns.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // The new name must be what the server now returns for this user id.
        assertEquals(chosen, new Gson().fromJson(send("GET", "/api/v2/users/" + me.getUser_id(), me, null), JsonObject.class)
                .get("name").getAsString());
    }

    /**
     * Sends JSON with no body when json is null, adds a bearer token when auth is given, and
     * returns the response body whatever the status.
     */
    private static String send(String method, String path, AuthBean auth, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (auth != null) request.header("Authorization", "Bearer " + auth.getToken());
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
