/*
 * Registers a fresh user against the StubServer over plain HTTP, uploads a certificate file
 * through a storage task, files an organisation certification request with it, then signs the app
 * in as that user and opens the certification detail screen. All server calls and the sign-in
 * happen before the activity is built, so the request already exists when the screen loads it; the
 * test then polls until both text views show the expected type and state.
 */
package com.ellevan.abcplus.modules.certification.detail;

import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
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

/** My certification page shows the request the server holds: its type and that it waits for review. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CertificationDetailTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // The returned base URL is kept in a static field and set once for the class, before any
        // test builds a URL from it.
        base = StubServer.start(null);
    }

    @Test
    public void theSentOrganisationRequestShowsAsWaiting() throws Exception {
        // Name and phone take digits from System.nanoTime so repeated runs against the same server
        // do not collide, e.g. nanoTime % 100000000 = 1234567 is formatted as "01234567", giving
        // the 11-digit phone "12901234567".
        AuthBean me = new Gson().fromJson(send("POST", base + "/api/v2/users", null, "{\"name\":\"认证球馆" + System.nanoTime() % 100000
                + "\",\"phone\":\"129" + String.format("%08d", System.nanoTime() % 100000000) + "\",\"password\":\"123456\"}"), AuthBean.class);
        assertNotNull(me.getUser_id());
        // The storage task answers with an upload "uri" and a "node"; the PUT then sends the
        // 4-character body "test" to match the declared size 4, and the node becomes the
        // certificate reference in the request.
        JsonObject task = new Gson().fromJson(send("POST", base + "/api/v2/storage", me,
                "{\"filename\":\"licence.png\",\"mime_type\":\"image/png\",\"size\":4}"), JsonObject.class);
        send("PUT", task.get("uri").getAsString(), me, "test");
        send("POST", base + "/api/v2/user/certification", me,
                "{\"type\":\"org\",\"data\":{\"org\":{\"certificate\":\"" + task.get("node").getAsString() + "\"}}}");
        // Saving the auth bean before buildActivity makes the screen act as this user.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(me, true);

        CertificationDetailActivity screen = Robolectric.buildActivity(CertificationDetailActivity.class).setup().get();
        TextView type = screen.findViewById(R.id.tv_certification_type);
        TextView state = screen.findViewById(R.id.tv_certification_state);
        waitUntil(() -> "机构认证".contentEquals(type.getText()) && "审核中".contentEquals(state.getText()));
    }

    private static String send(String method, String url, AuthBean auth, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(body));
        if (auth != null) request.header("Authorization", "Bearer " + auth.getToken());
        // Returns the body whatever the status code, so a failed call shows up only in the
        // caller's later checks.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }
}
