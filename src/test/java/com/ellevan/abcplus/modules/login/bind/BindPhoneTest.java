/*
 * Checks that an account made with only an email is sent to BindPhoneActivity after a password
 * login. Binding a phone there, with the code the stub server's Outbox holds, should open
 * HomeActivity. The account is created by a direct HTTP POST, so the app first sees it at login. A
 * malformed phone is tried first to check the local error tip. After binding, a login over HTTP
 * with the new phone and the old password shows that the server linked the phone to the account.
 */
package com.ellevan.abcplus.modules.login.bind;

import static com.ellevan.abcplus.ScreenTestSupport.views;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.login.LoginButton;
import com.ellevan.abcplus.modules.login.PasswordLoginActivity;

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
import java.util.List;

import stub.server.Outbox;
import stub.server.StubServer;

/** An account without a phone number is sent to bind one after login, with a code texted to it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BindPhoneTest {

    /**
     * URL prefix returned by StubServer.start, shared by the requests in the test.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneWithTheTextedCodeAfterLogin() throws Exception {
        // The nanoTime suffix makes the email unique per run, so registering does not clash with
        // an account from an earlier run.
        String email = "bind" + System.nanoTime() % 1000000 + "@example.com";
        // The reply is not checked; a failed registration would show up later as the login not
        // reaching the bind screen.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/users"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                        "{\"name\":\"邮箱球友" + System.nanoTime() % 10000 + "\",\"email\":\"" + email + "\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        // The first field takes the email as the login name.
        fields.get(0).setText(email);
        fields.get(1).setText("123456");
        views(login.getWindow().getDecorView(), LoginButton.class).get(0).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first one
        // seen across polls.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(BindPhoneActivity.class.getName(), next[0].getComponent().getClassName());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next[0]).setup().get();
        String phone = "130" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) bind.findViewById(R.id.et_phone)).setText("12345");
        // Five digits are not a valid phone; the tip is read right after the tap, so it must be
        // set synchronously by the tap.
        bind.findViewById(R.id.bt_send_vertify_code).performClick();
        assertEquals(bind.getString(R.string.start_phone_invalid), ((TextView) bind.findViewById(R.id.tv_error_tip)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.bt_send_vertify_code).performClick();
        // Waits until a code for this phone has been recorded in the Outbox.
        waitUntil(() -> Outbox.lastCode(phone) != null);
        ((EditText) bind.findViewById(R.id.et_vertify_code)).setText(Outbox.lastCode(phone));
        // Confirming with the right code should bind the phone and start the home screen.
        bind.findViewById(R.id.bt_sure).performClick();

        Intent[] home = new Intent[1];
        waitUntil(() -> home[0] != null || (home[0] = shadowOf(bind).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        // The saved login must now carry the bound phone.
        assertEquals(phone, AppApplication.currentAuth().getUser().getPhone());
        // Logging in by phone with the original password 123456 must return status 200.
        assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                        "{\"login\":\"" + phone + "\",\"password\":\"123456\"}")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }
}
