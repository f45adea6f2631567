package com.ellevan.abcplus.modules.login.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.Outbox;
import stub.server.StubServer;

/** An account without a phone number is sent to bind one after login, with a code texted to it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BindPhoneTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneWithTheTextedCodeAfterLogin() throws Exception {
        String email = "bind" + System.nanoTime() % 1000000 + "@example.com";
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/users"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                        "{\"name\":\"邮箱球友" + System.nanoTime() % 10000 + "\",\"email\":\"" + email + "\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString());
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(email);
        fields.get(1).setText("123456");
        views(login.getWindow().getDecorView(), LoginButton.class).get(0).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(BindPhoneActivity.class.getName(), next[0].getComponent().getClassName());

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next[0]).setup().get();
        String phone = "130" + String.format("%08d", System.nanoTime() % 100000000);
        ((EditText) bind.findViewById(R.id.et_phone)).setText("12345");
        bind.findViewById(R.id.bt_send_vertify_code).performClick();
        assertEquals(bind.getString(R.string.start_phone_invalid), ((TextView) bind.findViewById(R.id.tv_error_tip)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.bt_send_vertify_code).performClick();
        waitFor(() -> Outbox.lastCode(phone) != null);
        ((EditText) bind.findViewById(R.id.et_vertify_code)).setText(Outbox.lastCode(phone));
        bind.findViewById(R.id.bt_sure).performClick();

        Intent[] home = new Intent[1];
        waitFor(() -> home[0] != null || (home[0] = shadowOf(bind).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertEquals(phone, AppApplication.currentAuth().getUser().getPhone());
        assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                        "{\"login\":\"" + phone + "\",\"password\":\"123456\"}")).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
