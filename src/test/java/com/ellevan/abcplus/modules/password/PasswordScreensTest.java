/*
 * Tests the change-password and find-password screens against the stub server. Each outcome is
 * checked by logging in over HTTP: status 200 for the password that should work and 422 for one
 * that should not. Accounts are registered by a direct POST with the password 123456 and a fresh
 * phone from phone(). The change test saves the new account as the current login before opening
 * ChangePasswordActivity. The find test reads the sent code from Outbox and enters a wrong code
 * first. Results are awaited with waitUntil, since the server's replies reach the screens later.
 */
package com.ellevan.abcplus.modules.password;

import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.password.changepassword.ChangePasswordActivity;
import com.ellevan.abcplus.modules.password.findpassword.FindPasswordActivity;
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

import stub.server.Outbox;
import stub.server.StubServer;

/** Changing a password, and setting a new one with a code sent to the phone: the server then takes only the new one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PasswordScreensTest {

    /**
     * URL prefix from StubServer.start, used by post for every request.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
    }

    @Test
    public void aChangedPasswordIsTheOneTheServerTakesAndAMismatchOrAWrongOldOneChangesNothing() throws Exception {
        String phone = phone();
        // The account is stored as the current login before the screen opens.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(register(phone), true);
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        TextView tip = screen.findViewById(R.id.tv_error_tip);
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("123456");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.et_sure_new_password)).setText("newpass2");
        // The toolbar's right button submits; the mismatch message is read at once, so that check
        // must happen without waiting for the server.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        assertEquals(screen.getString(R.string.password_diffrent), tip.getText().toString());

        ((EditText) screen.findViewById(R.id.et_old_password)).setText("654321");
        ((EditText) screen.findViewById(R.id.et_sure_new_password)).setText("newpass1");
        // The new passwords now match but the old one is wrong.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        // The wait ends when the tip shows any text other than the mismatch message; the login
        // with 123456 then proves the password did not change.
        waitUntil(() -> tip.isShown() && !screen.getString(R.string.password_diffrent).contentEquals(tip.getText()));
        assertEquals(200, login(phone, "123456"));

        ((EditText) screen.findViewById(R.id.et_old_password)).setText("123456");
        // All three fields are now right.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        // Polls the server until the new password works; after that, the old one must fail with
        // 422.
        waitUntil(() -> login(phone, "newpass1") == 200);
        assertEquals(422, login(phone, "123456"));
    }

    @Test
    public void aNewPasswordSetWithTheTextedCodeIsTheOneTheServerTakes() throws Exception {
        String phone = phone();
        register(phone);
        FindPasswordActivity screen = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        // Requests a code for the phone registered above.
        screen.findViewById(R.id.bt_send_vertify_code).performClick();
        waitUntil(() -> Outbox.lastCode(phone) != null);

        ((EditText) screen.findViewById(R.id.et_vertify_code)).setText("000000".equals(Outbox.lastCode(phone)) ? "111111" : "000000");
        ((EditText) screen.findViewById(R.id.et_password)).setText("found99");
        // The code typed above always differs from the sent one: 111111 if the sent code is
        // 000000, otherwise 000000.
        screen.findViewById(R.id.bt_sure).performClick();
        // Waits for the server's invalid-code text to appear in the error tip.
        waitUntil(() -> "验证码错误或已失效".contentEquals(((TextView) screen.findViewById(R.id.tv_error_tip)).getText()));

        ((EditText) screen.findViewById(R.id.et_vertify_code)).setText(Outbox.lastCode(phone));
        screen.findViewById(R.id.bt_sure).performClick();
        // The screen finishing marks success, and the new password must then log in.
        waitUntil(screen::isFinishing);
        assertEquals(200, login(phone, "found99"));
    }

    /**
     * 131 plus eight zero-padded digits from nanoTime, e.g. 7 gives 13100000007.
     */
    private static String phone() {
        return "131" + String.format("%08d", System.nanoTime() % 100000000);
    }

    private static AuthBean register(String phone) throws Exception {
        AuthBean auth = new Gson().fromJson(post("/api/v2/users", "{\"name\":\"改密球友" + System.nanoTime() % 100000
                + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}").body(), AuthBean.class);
        // Fails the test early if registration returned no user id.
        assertNotNull(auth.getUser_id());
        return auth;
    }

    /**
     * Returns only the status code, and wraps checked exceptions in AssertionError so that it can
     * be called from a lambda.
     */
    private static int login(String login, String password) {
        try {
            return post("/api/v2/auth/login", "{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}").statusCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Unauthenticated JSON POST that makes a new HttpClient on every call.
     */
    private static HttpResponse<String> post(String path, String json) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
