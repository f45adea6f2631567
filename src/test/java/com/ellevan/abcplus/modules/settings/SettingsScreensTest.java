/*
 * Tests the settings screens against StubServer started with no seed. Most tests register their
 * own user through ScreenTestSupport.register and make it the app's login with use, so server-side
 * settings start fresh for each. Local idle and waitFor pump the main looper in 100 ms steps with
 * short real sleeps, and waitFor gives up after twenty seconds with "timed out". Results are
 * checked where they land: in files, on the server through http, in the chat client, or in shared
 * preferences. An @After step drains the main looper so a pending tap does not carry into the next
 * test.
 */
package com.ellevan.abcplus.modules.settings;

import static com.ellevan.abcplus.ScreenTestSupport.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.NotifationConfigBean;
import com.ellevan.abcplus.modules.login.LoginActivity;
import com.ellevan.abcplus.modules.settings.aboutus.CustomWEBActivity;
import com.ellevan.abcplus.modules.settings.bind.AccountBindActivity;
import com.ellevan.abcplus.modules.settings.new_msg_tip.NewMsgTipSettingActivity;
import com.ellevan.abcplus.modules.settings.new_msg_tip.NewMsgTipSettingPresenter;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;
import com.evratix.common.utils.SharePreferenceUtils;
import com.evratix.baseproject.widget.button.CombinationButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.Outbox;
import stub.server.StubServer;

/** The settings page: cache size and cleaning, logging out, and the message switches kept by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsScreensTest {

    /**
     * Kept from StubServer.start so the web page test can build an address on this server.
     */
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
    public void cleaningTheCacheEmptiesItAndLoggingOutGoesBackToLogin() throws Exception {
        use(register("设置球友"));
        File cached = new File(AppApplication.getAppInstance().getCacheDir(), "clip_cache/part.bin");
        cached.getParentFile().mkdirs();
        // A 1572864-byte file (1.5 MiB) under the cache directory gives the screen a non-zero size
        // to show.
        Files.write(cached.toPath(), new byte[1572864]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.tv_cache_size);
        // Waits for a size ending in " MB" that is not "0.00 MB", so the file written above has
        // been counted.
        waitFor(() -> size.getText().toString().endsWith(" MB") && !"0.00 MB".contentEquals(size.getText()));

        settings.findViewById(R.id.ll_clean_cache).performClick();
        // Cleaning must bring the shown size to zero and delete the file.
        waitFor(() -> "0.00 MB".contentEquals(size.getText()));
        assertFalse(cached.exists());

        settings.findViewById(R.id.tv_login_out).performClick();
        // Logging out must start the login screen and clear the stored login.
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(AppApplication.getAppInstance().getAuthRepository().isLogin());
    }

    @Test
    public void aMessageSwitchTurnedOffIsWhatTheServerThenHolds() throws Exception {
        AuthBean user = register("提醒球友");
        use(user);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_new_msg_tip).performClick();
        // The tip screen is built from the intent the settings screen recorded, so any extras it
        // passes are kept.
        NewMsgTipSettingActivity tips = Robolectric.buildActivity(NewMsgTipSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Gives the screen time to load the server's switches before one is toggled.
        idle(1500);
        ((CombinationButton) tips.findViewById(R.id.sw_comment_tip)).getCombinedButtonImgRight().performClick();
        // The right-hand image is the toggle; the comment switch must turn off on the server,
        // while reward stays on, so only the tapped switch changed.
        waitFor(() -> !serverSettings(user).get("comment").getAsBoolean());
        assertTrue(serverSettings(user).get("reward").getAsBoolean());
    }

    @Test
    public void theKnowledgeOrderSwitchShowsWhatTheServerHolds() throws Exception {
        AuthBean user = register("知识提醒球友");
        use(user);
        // The knowledge switch is set off on the server before the screen opens.
        http("PATCH", "/api/v2/user/notification-settings", user, "{\"selling_knowledge\":false}");
        // The start fetches what the user may do: here, publish knowledge.
        AppApplication.getAppInstance().initDownloadAndUser(0L);
        // The knowledge switch is checked below, so the test waits until the permission fetch
        // reports that this user may publish knowledge.
        waitFor(() -> TSUerPerMissonUtil.getInstance().canPublishKnowledge());
        NewMsgTipSettingActivity tips = Robolectric.buildActivity(NewMsgTipSettingActivity.class).setup().get();
        // The container becomes visible once the screen has its settings.
        waitFor(() -> tips.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        CombinationButton knowledge = tips.findViewById(R.id.sw_kownledge_order_tip);
        assertEquals(View.VISIBLE, knowledge.getVisibility());
        // The drawable resource ids show the state: btn_close for the knowledge switch the server
        // holds off, btn_open for the comment switch still on.
        assertEquals(R.mipmap.btn_close, shadowOf(knowledge.getCombinedButtonImgRight().getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.btn_open, shadowOf(((CombinationButton) tips.findViewById(R.id.sw_comment_tip)).getCombinedButtonImgRight().getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theChatSwitchTurnsTheChatsOfflinePushOffAndIsSaved() throws Exception {
        AuthBean user = register("聊天提醒球友");
        use(user);
        NewMsgTipSettingActivity tips = Robolectric.buildActivity(NewMsgTipSettingActivity.class).setup().get();
        idle(1500);
        ((CombinationButton) tips.findViewById(R.id.sw_chat_tip)).getCombinedButtonImgRight().performClick();
        // Turning chat off must disable the chat client's offline push, then be stored on the
        // server and in shared preferences under the presenter's key.
        waitFor(() -> !EMClient.getInstance().pushManager().isOfflinePushEnabled());
        assertFalse(serverSettings(user).get("chat").getAsBoolean());
        assertFalse(SharePreferenceUtils.getObject(tips, NewMsgTipSettingPresenter.SP_NOTIFACATION_SETTINGS_KEY, NotifationConfigBean.class).isChat());
    }

    @Test
    public void aPhoneBoundWithItsTextedCodeLogsInAndOneInUseIsRefused() throws Exception {
        // Another account takes this number first, so binding it must be refused.
        String taken = "139" + String.format("%08d", System.nanoTime() % 100000000);
        http("POST", "/api/v2/users", null, "{\"name\":\"占号球友" + System.nanoTime() % 100000 + "\",\"phone\":\"" + taken
                + "\",\"password\":\"123456\"}");
        use(register("绑定球友"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_account_bind).performClick();
        AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView tip = bind.findViewById(R.id.tv_error_tip);
        ((TextView) bind.findViewById(R.id.et_phone)).setText(taken);
        bind.findViewById(R.id.bt_send_verify_code).performClick();
        // The refusal shows in the error tip as the number followed by the server's message.
        waitFor(() -> (taken + " 已被注册").contentEquals(tip.getText()));

        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000);
        ((TextView) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.bt_send_verify_code).performClick();
        // Outbox keeps the codes the server has sent; the test waits until one exists for this
        // number and types it in.
        waitFor(() -> Outbox.lastCode(phone) != null);
        ((TextView) bind.findViewById(R.id.et_verify_code)).setText(Outbox.lastCode(phone));
        bind.findViewById(R.id.bt_sure).performClick();
        waitFor(bind::isFinishing);
        // After binding, logging in with the new number must return a token.
        assertTrue(http("POST", "/api/v2/auth/login", null, "{\"login\":\"" + phone + "\",\"password\":\"123456\"}").contains("token"));
    }

    @Test
    public void aWebPageOpensItsAddressWithASchemeAddedAndBackCloses() throws Exception {
        // The scheme is removed so the test can check that the web screen adds it back when
        // loading.
        String address = base.replaceFirst("^http://", "") + "storage/files/rules";
        CustomWEBActivity.startWebActivity(AppApplication.getAppInstance(), address, "用户协议");
        CustomWEBActivity web = Robolectric.buildActivity(CustomWEBActivity.class,
                shadowOf(AppApplication.getAppInstance()).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals("http://" + address, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.tv_web_back).performClick();
        // The back button finishes the screen at once.
        assertTrue(web.isFinishing());
    }

    /**
     * Failures become an AssertionError so this can be called inside waitFor conditions, which
     * cannot throw checked exceptions.
     */
    private static JsonObject serverSettings(AuthBean auth) {
        try {
            return new Gson().fromJson(http("GET", "/api/v2/user/notification-settings", auth, null), JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers through the shared helper, passing "135" as its second argument for every user in
     * this class.
     */
    private static AuthBean register(String name) throws Exception {
        return ScreenTestSupport.register(name, "135");
    }

    private static void use(AuthBean auth) {
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
    }

    /**
     * Runs for at least ms of wall time, advancing the looper's clock 100 ms per round and
     * sleeping briefly so replies from other threads can land.
     */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Polls for up to twenty seconds, then asserts the condition once more so a timeout fails with
     * "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
