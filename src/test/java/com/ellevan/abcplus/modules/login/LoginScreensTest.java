/*
 * Runs the login screens with Robolectric against the stub server. Signing up on LoginActivity
 * should lead to HomeActivity with a saved login, and a wrong password on PasswordLoginActivity
 * should show the server's error text. The login button should stay disabled until both fields
 * hold text, and a new user's welcome card should send the typed name to the server. Fields are
 * found by position through ScreenTestSupport.views, so the tests depend on the order of the
 * EditTexts in each layout. waitForStart polls for the next started intent, and each following
 * screen is built from that intent.
 */
package com.ellevan.abcplus.modules.login;

import static com.ellevan.abcplus.ScreenTestSupport.views;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.home.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stub.server.StubServer;

/** Sign-up and login through the login screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void signUpSavesTheLoginAndOpensHome() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<EditText> fields = views(activity, EditText.class);
        // Suffixes from nanoTime keep the name and phone unique between runs; the phone is 139
        // plus eight zero-padded digits, e.g. 42 gives 13900000042.
        fields.get(0).setText("新球员" + System.nanoTime() % 1000);
        fields.get(1).setText("139" + String.format("%08d", System.nanoTime() % 100000000));
        fields.get(2).setText("secret1");
        views(activity, AgreeCheck.class).get(0).performClick();
        views(activity, LoginButton.class).get(0).performClick();

        // Sign-up answers later, so the test waits for the started intent instead of reading it at
        // once.
        Intent next = waitForStart(activity);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppApplication.getAppInstance().getAuthRepository().isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServerError() throws Exception {
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        List<EditText> fields = views(activity, EditText.class);
        // A fixed phone with a wrong password; the expected text is the server's reply, so the
        // server must reject this pair.
        fields.get(0).setText("13900000000");
        fields.get(1).setText("wrong-password");
        views(activity, LoginButton.class).get(0).performClick();

        // contentEquals compares the whole text, so a TextView that only contains the message
        // somewhere does not match.
        waitUntil(() -> textShown(activity, "账号或密码错误"));
        assertFalse(AppApplication.getAppInstance().getAuthRepository().isLogin());
    }

    @Test
    public void anEmptyFieldKeepsLoginDisabled() {
        // No server call is made here: the enabled state is read straight after each setText
        // without running the looper, so it must change synchronously with the text.
        PasswordLoginActivity activity = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        views(activity, EditText.class).get(0).setText("13900000000");
        LoginButton button = views(activity, LoginButton.class).get(0);
        assertFalse(button.isEnabled());
        views(activity, EditText.class).get(1).setText("secret1");
        assertTrue(button.isEnabled());
    }

    @Test
    public void aNewUserGetsTheWelcomeCardAndTheNameTypedThereReachesTheServer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<EditText> fields = views(login, EditText.class);
        fields.get(0).setText("新人" + System.nanoTime() % 1000);
        fields.get(1).setText("138" + String.format("%08d", System.nanoTime() % 100000000));
        fields.get(2).setText("secret1");
        views(login, AgreeCheck.class).get(0).performClick();
        views(login, LoginButton.class).get(0).performClick();
        // Home is built from the intent that sign-up started, and the welcome screen is then built
        // from the intent that home starts.
        Activity home = Robolectric.buildActivity(HomeActivity.class, waitForStart(login)).setup().get();

        WelcomeCardActivity welcome = Robolectric.buildActivity(WelcomeCardActivity.class, waitForStart(home)).setup().get();
        // The card is a dialog, so its fields are searched from the dialog window's decor view and
        // not from the activity's.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof WelcomeCardSheet && sheet.isShowing());
        String name = "欢迎卡" + System.nanoTime() % 1000;
        views(sheet.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        views(sheet.getWindow().getDecorView(), LoginButton.class).get(0).performClick();

        // The typed name is compared only after the welcome screen finishes.
        waitUntil(welcome::isFinishing);
        assertEquals(name, AppApplication.currentAuth().getUser().getName());
    }

    /**
     * The one-element array lets the lambda store the intent; assertNotNull fails the test if no
     * intent was ever seen.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the list: keep the first one seen.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Only the view's own visibility is checked, so a VISIBLE view inside a hidden parent still
     * counts, unlike with isShown.
     */
    private static boolean textShown(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class)) {
            if (view.getVisibility() == View.VISIBLE && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }
}
