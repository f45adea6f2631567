package com.ellevan.abcplus.service.backgroundtask;

import static com.ellevan.abcplus.ScreenTestSupport.callWithToken;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.share.TSShareContent;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** Background tasks: the share report a finished share posts is sent to the server, which pays the share reward. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackgroundTaskManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
        StoreSeeds.add("{\"users\":[{\"name\":\"后台任务用户\",\"phone\":\"13900000231\",\"password\":\"123456\"}]}");
    }

    @Test
    public void shareReportPostedInTheBackgroundReachesTheServer() throws Exception {
        AuthBean auth = new Gson().fromJson(callWithToken("POST", "/api/v2/auth/login", null,
                "{\"login\":\"后台任务用户\",\"password\":\"123456\"}"), AuthBean.class);
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);

        // The manager of this app start (an earlier test's one belongs to another app instance).
        BackgroundTaskManager.mInstance = null;
        // As the share screens report a finished share.
        TSShareContent.doShareTaskWhenShareSuccess(RuntimeEnvironment.getApplication());
        String bills = "";
        long end = System.currentTimeMillis() + 15_000;
        while (!bills.contains("分享奖励") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            bills = callWithToken("GET", "/api/v2/user/bills", auth.getToken(), null);
        }
        assertTrue(bills, bills.contains("分享奖励"));
    }
}
