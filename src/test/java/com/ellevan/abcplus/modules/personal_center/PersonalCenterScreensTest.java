/*
 * Opens another user's page as a logged-in visitor against the stub server. The owner posts a
 * feed, the visitor is saved as the current login, and the app config is refreshed until the chat
 * setting is known. The page is built from the intent that
 * PersonalCenterFragment.startToPersonalCenter starts, and the test waits until the name, the post
 * and a bound follow button appear. It then taps follow and checks the followers list over HTTP.
 * Finally it goes on into ChatActivity and VoiceCallActivity, both of which must show the owner's
 * name.
 */
package com.ellevan.abcplus.modules.personal_center;

import static com.ellevan.abcplus.ScreenTestSupport.http;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.chat.ChatActivity;
import com.ellevan.abcplus.modules.chat.call.voice.VoiceCallActivity;
import com.ellevan.abcplus.data.source.repository.SystemRepository;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** A user's page: the profile and posts from the server, follow and chat from its header. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PersonalCenterScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    /** A bound view's tap blocks the next one until the main looper runs: let it run before the next test. */
    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aUsersPageShowsTheirPostsAndFollowingThemReachesTheServer() throws Exception {
        AuthBean owner = register("主页球友");
        // The post is created over HTTP with the owner's token before the page is opened.
        http("POST", "/api/v2/feeds", owner, "{\"feed_content\":\"周末约球三对三\"}");
        AuthBean visitor = register("访客球友");
        // From here on the app acts as the visitor.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(visitor, true);
        // The site settings (chat open) as the app fetches them at start.
        AppApplication.getAppInstance().refreshAppConfig(new RequestAppConfigFlag(), true);
        // Polls until the config reply has been stored, which is when getImOpen stops being null.
        waitUntil(() -> SystemRepository.getSystemConfigBean(AppApplication.getAppInstance()).getImOpen() != null);

        // Only the user id is set, so the name the test waits for below has to come from the
        // server.
        UserInfoBean user = new UserInfoBean();
        user.setUser_id(owner.getUser_id());
        PersonalCenterFragment.startToPersonalCenter(AppApplication.getAppInstance(), user);
        // The start call uses the application context, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(AppApplication.getAppInstance()).getNextStartedActivity();
        PersonalCenterActivity page = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        // The post (with its author's name) may come before the profile; the follow button is bound with the profile.
        waitUntil(() -> textShown(page, owner.getUser().getName()) && textShown(page, "周末约球三对三")
                && page.findViewById(R.id.bt_follow).hasOnClickListeners());

        // Tapped only after the wait above has seen the listener bound.
        page.findViewById(R.id.bt_follow).performClick();
        waitUntil(() -> "已关注".contentEquals(((TextView) page.findViewById(R.id.bt_follow)).getText()));
        // Checks on the server that the visitor now appears among the owner's followers.
        assertTrue(http("GET", "/api/v2/users/" + owner.getUser_id() + "/followers", visitor, null)
                .contains("\"user_id\":" + visitor.getUser_id()));

        assertTrue(page.findViewById(R.id.bt_chat).isShown());
        page.findViewById(R.id.bt_chat).performClick();
        // Read straight after the tap, so the chat intent must be started synchronously.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // declared in the manifest, so the phone finds the screen
        assertNotNull(page.getPackageManager().resolveActivity(chat, 0));
        // The owner's id is passed as a string extra.
        assertEquals(String.valueOf(owner.getUser_id()), chat.getStringExtra(ChatActivity.EXTRA_USER_ID));
        // The chat and its call name the user the page has shown.
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals(owner.getUser().getName(), ((TextView) chatScreen.findViewById(R.id.tv_toolbar_center)).getText().toString());
        chatScreen.findViewById(R.id.bt_chat_voice_call).performClick();
        // nextStarted fetches the VoiceCallActivity intent that the call button started.
        Activity call = Robolectric.buildActivity(VoiceCallActivity.class, nextStarted(chatScreen, VoiceCallActivity.class)).setup().get();
        assertEquals(owner.getUser().getName(), ((TextView) call.findViewById(R.id.tv_nick)).getText().toString());
    }

    /**
     * Every account here gets the 136 phone prefix.
     */
    private static AuthBean register(String name) throws Exception {
        return ScreenTestSupport.register(name, "136");
    }

    /**
     * Matches the whole text of a TextView that isShown, so a view inside a hidden parent never
     * counts.
     */
    private static boolean textShown(Activity activity, String text) {
        List<TextView> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (TextView view : out) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers TextViews in tree order, hidden ones included; the caller filters them by
     * visibility.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
