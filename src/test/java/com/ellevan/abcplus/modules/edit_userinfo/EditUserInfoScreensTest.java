package com.ellevan.abcplus.modules.edit_userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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

/** Editing my profile: what is saved is what the server and the session then hold. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditUserInfoScreensTest {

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
    public void aSavedProfileIsWhatTheServerAndTheSessionThenHold() throws Exception {
        AuthBean me = register("资料球友");
        use(me);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.et_user_name);
        waitFor(() -> me.getUser().getName().contentEquals(name.getText()));

        String newName = "控卫" + System.nanoTime() % 10000;
        name.setText(newName);
        ((UserInfoInroduceInputView) screen.findViewById(R.id.et_user_introduce)).setText("左手上篮");
        screen.findViewById(R.id.ll_sex_container).performClick();
        screen.findViewById(R.id.tv_toolbar_right).performClick();

        waitFor(() -> newName.equals(AppApplication.currentAuth().getUser().getName()));
        JsonObject held = new Gson().fromJson(http("GET", "/api/v2/users/" + me.getUser_id(), me), JsonObject.class);
        assertEquals(newName, held.get("name").getAsString());
        assertEquals("左手上篮", held.get("intro").getAsString());
        assertEquals(1, held.get("sex").getAsInt());
    }

    private static AuthBean register(String name) throws Exception {
        String phone = "134" + String.format("%08d", System.nanoTime() % 100000000);
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/v2/users")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"" + name + System.nanoTime() % 100000
                        + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}")).build();
        AuthBean auth = new Gson().fromJson(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body(), AuthBean.class);
        assertNotNull(auth.getUser_id());
        return auth;
    }

    private static void use(AuthBean auth) {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    private static String http(String method, String path, AuthBean auth) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).header("Authorization", "Bearer " + auth.getToken())
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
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
