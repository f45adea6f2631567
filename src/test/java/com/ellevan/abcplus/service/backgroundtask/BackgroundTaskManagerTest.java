package com.ellevan.abcplus.service.backgroundtask;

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

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** Background tasks: the share report a finished share posts is sent to the server, which pays the share reward. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackgroundTaskManagerTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
        StoreSeeds.add("{\"users\":[{\"name\":\"后台任务用户\",\"phone\":\"13900000231\",\"password\":\"123456\"}]}");
    }

    private static String call(String method, String path, String token, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) request.header("Authorization", "Bearer " + token);
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void shareReportPostedInTheBackgroundReachesTheServer() throws Exception {
        AuthBean auth = new Gson().fromJson(call("POST", "/api/v2/auth/login", null,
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
            bills = call("GET", "/api/v2/user/bills", auth.getToken(), null);
        }
        assertTrue(bills, bills.contains("分享奖励"));
    }
}
