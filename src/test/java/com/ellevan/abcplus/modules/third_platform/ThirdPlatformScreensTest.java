/*
 * Drives the two screens reached after a third-party sign-in, each opened with an intent from
 * withThirdParty that carries provider data and a fresh access token. One test creates an account
 * under a typed name, and first shows that the agreement must be ticked. The other creates an
 * account over HTTP and binds to it, first with a wrong password and then with the right one. Both
 * tests end by waiting, through waitForStart, for the home screen to start, then read the
 * signed-in user from AppApplication.
 */
package com.ellevan.abcplus.modules.third_platform;

import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.ThridInfoBean;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.third_platform.bind.BindOldAccountActivity;
import com.ellevan.abcplus.modules.third_platform.complete.CompleteAccountActivity;
import com.ellevan.abcplus.modules.third_platform.complete.CompleteAccountFragment;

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

/** After a third-party sign-in: a new account under a chosen name, or the account bound to one that exists. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ThirdPlatformScreensTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, and base is its address, which is put in front of every
        // request path below.
        base = StubServer.start(null);
    }

    @Test
    public void aNewAccountMadeForTheThirdPartyUserIsSignedInOnceTheAgreementIsAccepted() throws Exception {
        CompleteAccountActivity screen = Robolectric.buildActivity(CompleteAccountActivity.class, withThirdParty(CompleteAccountActivity.class)).setup().get();
        // The clock suffix is a number from 0 to 999, so the name changes between runs.
        String name = "微信球友" + System.nanoTime() % 1000;
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(name);
        screen.findViewById(R.id.bt_login_login).performClick();
        // This is checked right after the click with no waiting, so the tip for the unticked
        // agreement is set during the click itself.
        assertEquals(screen.getString(R.string.start_agree_first), ((TextView) screen.findViewById(R.id.tv_error_tip)).getText().toString());

        screen.findViewById(R.id.iv_check).performClick();
        screen.findViewById(R.id.bt_login_login).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
        // The session belongs to the new account, and its name is the one typed above.
        assertEquals(name, AppApplication.currentAuth().getUser().getName());
    }

    @Test
    public void theThirdPartyUserIsBoundToAnAccountOnlyWithItsRightPassword() throws Exception {
        // This gives eleven digits, because the clock value modulo 100000000 is zero-padded to
        // eight. For example, 4521 gives 12800004521.
        String phone = "128" + String.format("%08d", System.nanoTime() % 100000000);
        // Creates the existing account directly on the server with password 123456, and the
        // response body is not read.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/users")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"name\":\"老账号" + System.nanoTime() % 100000 + "\",\"phone\":\"" + phone
                        + "\",\"password\":\"123456\"}")).build(), HttpResponse.BodyHandlers.ofString());
        BindOldAccountActivity screen = Robolectric.buildActivity(BindOldAccountActivity.class, withThirdParty(BindOldAccountActivity.class)).setup().get();
        TextView tip = screen.findViewById(R.id.tv_error_tip);
        ((EditText) screen.findViewById(R.id.et_complete_input)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText("654321");
        screen.findViewById(R.id.bt_login_login).performClick();
        // After the wrong password the tip must show the error text, and waitUntil polls because
        // the answer comes back later.
        waitUntil(() -> "账号或密码错误".contentEquals(tip.getText()));

        ((EditText) screen.findViewById(R.id.et_login_password)).setText("123456");
        screen.findViewById(R.id.bt_login_login).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStart(screen).getComponent().getClassName());
        // The binding signs in as the account made above, matched by its phone.
        assertEquals(phone, AppApplication.currentAuth().getUser().getPhone());
    }

    /**
     * Builds the launch intent for either screen, and the nanoTime token gives each call its own
     * third-party identity. The cast selects the Parcelable overload of putExtra.
     */
    private static Intent withThirdParty(Class<? extends Activity> screen) {
        ThridInfoBean third = new ThridInfoBean();
        third.setProvider("wechat");
        third.setAccess_token("wx-" + System.nanoTime());
        return new Intent(AppApplication.getAppInstance(), screen).putExtra(CompleteAccountFragment.BUNDLE_THIRD_INFO, (android.os.Parcelable) third);
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the array holds it once found.
        // Without it, the next poll would fetch again and get null.
        waitUntil(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
