package com.ellevan.abcplus.modules.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ellevan.abcplus.modules.home.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stub.server.StubServer;

/** The start: splash, then the guide, then the main screen for a visitor. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuideFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void launcherGoesThroughTheGuideToHome() throws Exception {
        ColdStartSplashActivity splash = Robolectric.buildActivity(ColdStartSplashActivity.class).setup().get();
        Intent guide = next(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Intent warmUp = shadowOf(splash).getNextStartedService();
        assertEquals(GuideWarmUpService.class.getName(), warmUp.getComponent().getClassName());
        GuideWarmUpService service = Robolectric.buildService(GuideWarmUpService.class, warmUp).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        Intent home = next(guideActivity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    private static Intent next(android.app.Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }
}
