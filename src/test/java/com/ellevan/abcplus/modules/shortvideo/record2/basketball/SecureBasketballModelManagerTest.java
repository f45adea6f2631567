/*
 * Checks SecureBasketballModelManager's model lease against the seeded server in two steps with
 * shared login state. A visitor is asked to log in; after a real login, the lease is refused. A
 * refused lease yields the load-failed message, a fatal unavailable state, an IOException from
 * offline loading, and no offline availability.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stub.server.StubServer;

/** The model lease: a visitor is asked to log in, a logged-in user meets the licence server's refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SecureBasketballModelManagerTest {

    /**
     * Base URL returned by StubServer.start, used for the login request.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void prepareAsksVisitorToLoginAndReportsTheRefusedLease() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No login has been saved yet, so prepare fails with the login-required message.
        SecureBasketballModelManager.PrepareResult visitor = SecureBasketballModelManager.prepareModelForRecognition(context);
        assertFalse(visitor.isSuccess());
        assertEquals(SecureBasketballModelManager.MODEL_LOGIN_REQUIRED_MESSAGE, visitor.getMessage());

        // Logs in over HTTP and saves the returned AuthBean; the second prepare then runs as this
        // user.
        String login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"篮球小王\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);

        SecureBasketballModelManager.PrepareResult refused = SecureBasketballModelManager.prepareModelForRecognition(context);
        assertFalse(refused.isSuccess());
        assertEquals(SecureBasketballModelManager.MODEL_LOAD_FAILED_MESSAGE, refused.getMessage());
        // The message stored by the refused prepare is classed as fatal.
        assertTrue(SecureBasketballModelManager.isFatalModelUnavailableMessage(
                SecureBasketballModelManager.currentModelUnavailableMessage()));
        try {
            SecureBasketballModelManager.loadModelForOfflineAnalysis(context);
            fail("the refused lease must not load a model");
        } catch (IOException expected) {
            // The exception message carries the server's status code 423.
            assertTrue(expected.getMessage(), expected.getMessage().contains("423"));
        }
        // Checked after the failed load, so a refused lease leaves offline analysis unavailable.
        assertFalse(SecureBasketballModelManager.isModelAvailableForOfflineAnalysis(context));
    }
}
