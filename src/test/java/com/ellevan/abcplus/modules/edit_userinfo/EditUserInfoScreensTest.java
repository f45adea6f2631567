/*
 * Checks the profile editor against a server seeded with tags. Each test registers a new user over
 * HTTP, stores that user as the app's session, builds UserInfoActivity and makes changes through
 * it. It then checks both the session, through currentAuth, and the server's copy, through
 * authenticated GET requests. Unlike the other screen tests, waitFor here fails the test on
 * timeout. settle() runs after each test and once inside the avatar test.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.certification.detail.CertificationDetailActivity;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.SeededServer;

/** Editing my profile: what is saved is what the server and the session then hold; certification opens from it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditUserInfoScreensTest {

    /**
     * Set once by startServer; register() and http() prepend it to their paths.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = SeededServer.startWithTags();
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
        // Waits until the screen has loaded the user's name into the field before editing it.
        waitFor(() -> me.getUser().getName().contentEquals(name.getText()));

        // nanoTime % 10000 gives a suffix of up to four digits; for example, a nanoTime ending in
        // 1234567 gives 4567.
        String newName = "控卫" + System.nanoTime() % 10000;
        name.setText(newName);
        ((UserInfoInroduceInputView) screen.findViewById(R.id.et_user_introduce)).setText("左手上篮");
        // The sex row is tapped once, and the server is then expected to hold sex 1.
        screen.findViewById(R.id.ll_sex_container).performClick();
        screen.findViewById(R.id.tv_toolbar_right).performClick();

        // Saving updates the app's session, so the session's new name is the sign that the save
        // finished before the server is read.
        waitFor(() -> newName.equals(AppApplication.currentAuth().getUser().getName()));
        JsonObject held = new Gson().fromJson(http("GET", "/api/v2/users/" + me.getUser_id(), me), JsonObject.class);
        assertEquals(newName, held.get("name").getAsString());
        assertEquals("左手上篮", held.get("intro").getAsString());
        assertEquals(1, held.get("sex").getAsInt());
    }

    @Test
    public void aNewAvatarAndTwoTagsShowOnTheProfileAndOnTheServer() throws Exception {
        AuthBean me = register("头像球友");
        use(me);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A 40x40 PNG is written to the cache directory so it can be returned as the picker's
        // result.
        File picture = new File(screen.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.rl_change_head_container).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // The avatar row starts a picker. Its result is fed back as RESULT_OK with the file's Uri
        // as data.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> AppApplication.currentAuth().getUser().getAvatar() != null);
        JsonObject held = new Gson().fromJson(http("GET", "/api/v2/users/" + me.getUser_id(), me), JsonObject.class);
        assertTrue(held.get("avatar").isJsonObject());

        // Runs the main looper between the avatar step and the tag tap.
        settle();
        screen.findViewById(R.id.ll_tag_container).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 2 are checked, and their labels are read from the list so the test does not
        // depend on the seeded tag names.
        tags.getListView().performItemClick(null, 0, 0);
        tags.getListView().performItemClick(null, 2, 2);
        String first = tags.getListView().getItemAtPosition(0).toString();
        String third = tags.getListView().getItemAtPosition(2).toString();
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TagFlowLayout shown = screen.findViewById(R.id.fl_tags);
        // The profile must show exactly the two picked tags, in the order they were picked.
        waitFor(() -> shown.getChildCount() == 2);
        assertEquals(first, ((TextView) shown.getChildAt(0)).getText().toString());
        assertEquals(third, ((TextView) shown.getChildAt(1)).getText().toString());
        JsonArray mine = new Gson().fromJson(http("GET", "/api/v2/user/tags", me), JsonArray.class);
        assertEquals(2, mine.size());
        // The server must hold two tags; only the first one's name is compared.
        assertEquals(first, mine.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void certificationOpensFromTheProfileAndTellsNothingWasSent() throws Exception {
        use(register("认证球友"));
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.tv_go_certification).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CertificationDetailActivity.class.getName(), opened.getComponent().getClassName());
        CertificationDetailActivity certification = Robolectric.buildActivity(CertificationDetailActivity.class, opened).setup().get();
        TextView snack = certification.findViewById(R.id.tv_ts_snack);
        // snack is checked for null because that view id may be absent from this layout; if so,
        // the wait fails.
        waitFor(() -> snack != null && "尚未提交认证".contentEquals(snack.getText()));
    }

    private static AuthBean register(String name) throws Exception {
        // 134 plus eight zero-padded digits of nanoTime mod 10^8, so 42 gives 13400000042, an
        // 11-digit number that is new on each run.
        String phone = "134" + String.format("%08d", System.nanoTime() % 100000000);
        // The name also gets a suffix from nanoTime mod 100000.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/api/v2/users")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"" + name + System.nanoTime() % 100000
                        + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}")).build();
        AuthBean auth = new Gson().fromJson(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body(), AuthBean.class);
        // A user id in the reply shows that the registration was accepted.
        assertNotNull(auth.getUser_id());
        return auth;
    }

    private static void use(AuthBean auth) {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    private static String http(String method, String path, AuthBean auth) throws Exception {
        // Every request carries the token, so auth must not be null.
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).header("Authorization", "Bearer " + auth.getToken())
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds, then asserts the condition, so a timeout fails with "timed
        // out".
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
