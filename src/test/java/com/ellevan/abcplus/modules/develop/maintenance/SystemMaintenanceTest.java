/*
 * Checks that when the stub server reports maintenance, a request made by an ordinary screen sends
 * the app to the maintenance activity. The server starts once for the class. The maintenance flag
 * is switched on inside the test and switched off again after each test, so it never carries into
 * a later test. The user-agreement screen is used only because building it makes a request.
 */
package com.ellevan.abcplus.modules.develop.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.register.rule.UserRuleActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stub.server.ServerMaintenance;
import stub.server.StubServer;

/** While the server is down for maintenance (HTTP 503), any request of the app opens the maintenance screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SystemMaintenanceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The returned base address is not kept, because this test reaches the server only through
        // the screen.
        StubServer.start("stubs/server/seed.json");
    }

    @After
    public void serverBackUp() {
        ServerMaintenance.set(false);
    }

    @Test
    public void aRequestDuringMaintenanceOpensTheMaintenanceScreen() throws Exception {
        // The flag is set before the activity is built, so the screen's first request already
        // meets maintenance.
        ServerMaintenance.set(true);
        Intent intent = new Intent(AppApplication.getAppInstance(), UserRuleActivity.class)
                .putExtra(UserRuleActivity.BUNDLE_RULE_TYPE, "user_agreement");
        // setup() runs the activity through create, start and resume, but the reply to its request
        // is not waited for here; the loop below polls for its effect.
        Activity activity = Robolectric.buildActivity(UserRuleActivity.class, intent).setup().get();
        Intent started = null;
        // The loop polls for up to 10 seconds. Each round runs 100 ms of posted main-looper work,
        // sleeps 20 ms of real time so work on other threads can progress, then takes the next
        // started activity, if any.
        long end = System.currentTimeMillis() + 10_000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(TSSystemMantenanceActivity.class.getName(), started.getComponent().getClassName());
    }
}
