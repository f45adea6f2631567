/*
 * Logs in against the seeded server so the model lease is asked for as a user, not a visitor. It
 * then binds BasketballRemoteShotAnalyzer to a BasketballAiProcessService created in this process
 * and waits on describeRuntime flags for the bind and the warm-up reply. Finally it feeds one
 * frame and checks that the refused lease reaches the callback as the model load failure message.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import static com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stub.server.StubServer;

/** The ":basketball_ai" process: the recorder's analyzer binds it, its warm-up meets the refused model lease, and the next frame reports it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BasketballAiProcessServiceTest {

    /**
     * Base URL returned by StubServer.start and used for the login request.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // The seed holds the account used below.
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void warmUpInTheAiProcessReportsTheRefusedLeaseToTheNextFrame() throws Exception {
        // A real HTTP POST to the server's login endpoint. Its JSON body is parsed into an
        // AuthBean and saved, so the later lease request carries a login; without one the lease
        // answer is the login-required message instead.
        String login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"篮球小王\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);

        Application app = RuntimeEnvironment.getApplication();
        // The phone binds the ":basketball_ai" process's service; here it runs in the test's process.
        // As on a phone, an explicit unbind does not report the service as disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ServiceController<BasketballAiProcessService> service = Robolectric.buildService(BasketballAiProcessService.class).create();
        // The service's own binder is registered for its ComponentName, so the analyzer's
        // bindService connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BasketballAiProcessService.class),
                service.get().onBind(new Intent(app, BasketballAiProcessService.class)));
        BasketballRemoteShotAnalyzer analyzer = new BasketballRemoteShotAnalyzer(app);
        try {
            // A one-element array lets the anonymous callback record the message for the assertion
            // after process returns.
            String[] unavailable = new String[1];
            BasketballShotAnalyzer.Callback callback = new BasketballShotAnalyzer.Callback() {
                @Override public void onAnalyzerUnavailable(@NonNull String message) { unavailable[0] = message; }
                @Override public void onResult(@NonNull BasketballShotAnalysisResult result) { }
            };
            // A dynamic proxy answers null to every ImageProxy call, so the frame carries no image
            // data. The assertion relies on process reporting the failed warm-up for such a frame.
            ImageProxy frame = (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                    new Class<?>[]{ImageProxy.class}, (proxy, method, args) -> null);
            // The waits run in order: the bind first, then the end of the warm-up wait, and only
            // then is lastWarmupOk read. Otherwise lastWarmupOk=false could be seen before any
            // reply.
            await(() -> analyzer.describeRuntime().contains("aiProcessBound=true") ? true : null);
            await(() -> analyzer.describeRuntime().contains("awaitingWarmupReply=false") ? true : null);
            assertTrue(analyzer.describeRuntime(), analyzer.describeRuntime().contains("lastWarmupOk=false"));
            analyzer.process(frame, callback);
            // process reports the message synchronously, since it is read right after the call.
            assertEquals(SecureBasketballModelManager.MODEL_LOAD_FAILED_MESSAGE, unavailable[0]);
        } finally {
            // Released in finally, analyzer before service, so a failed wait does not leave the
            // bind open for later tests.
            analyzer.release();
            service.destroy();
        }
    }
}
