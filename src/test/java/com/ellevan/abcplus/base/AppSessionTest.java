/*
 * Plants a token pair the server never issued into the app's auth store, opens a screen that talks
 * to the server, waits for the app's alert dialog, confirms it, and checks that a login screen was
 * started and the stored session cleared. The stub server is started once for the class, before
 * any test, because the screen's requests go to it.
 */
package com.ellevan.abcplus.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.login.LoginActivity;
import com.ellevan.abcplus.modules.settings.new_msg_tip.NewMsgTipSettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.StubServer;

/** The app's session rules: a session the server no longer knows, and cannot renew, sends the user back to login. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppSessionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void aSessionTheServerRefusesAsksToLogInAgainAndClearsIt() throws Exception {
        AuthBean stale = new AuthBean();
        stale.setToken("token-the-server-never-gave");
        stale.setRefresh_token("refresh-the-server-never-gave");
        stale.setToken_request_time(System.currentTimeMillis());
        // The stale session has to be saved before the screen is built, since the screen's first
        // requests go out with whatever auth is stored.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(stale, true);

        NewMsgTipSettingActivity screen = Robolectric.buildActivity(NewMsgTipSettingActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 seconds. Each pass advances the main looper by 100 ms of virtual time
        // and sleeps 20 ms of real time, so replies from network threads can land. The loop stops
        // as soon as the latest dialog is a showing AlertDialog.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Clicking the positive button and then idling the looper runs the button's handler, which
        // is expected to start the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After the confirm, the repository must report no login, so the refused session is gone
        // and not just hidden behind the dialog.
        assertFalse(AppApplication.getAppInstance().getAuthRepository().isLogin());
        assertTrue(!dialog.isShowing());
    }
}
