/*
 * Robolectric tests of the start flow. The first follows the splash screen to the guide and from
 * the guide to HomeActivity, and it checks that the splash screen also starts GuideWarmUpService,
 * which stops itself after one start command. The second stores a boot advert in the local
 * database so the guide shows its countdown. It then presses back, destroys the guide and runs
 * past the countdown to check that nothing further is started. Both read the started intents that
 * Robolectric records instead of launching them.
 */
package com.ellevan.abcplus.modules.guide;

import static com.ellevan.abcplus.ScreenTestSupport.idle;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ellevan.abcplus.data.beans.AllAdverListBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.modules.home.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import stub.server.StubServer;

/** The start: splash, then the guide, then the main screen for a visitor. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuideFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before the tests.
        StubServer.start(null);
    }

    @Test
    public void launcherGoesThroughTheGuideToHome() throws Exception {
        ColdStartSplashActivity splash = Robolectric.buildActivity(ColdStartSplashActivity.class).setup().get();
        // The splash screen should go on to the guide; next polls until it starts something.
        Intent guide = next(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Intent warmUp = shadowOf(splash).getNextStartedService();
        assertEquals(GuideWarmUpService.class.getName(), warmUp.getComponent().getClassName());
        // The service gets a single start command with flags 0 and start id 1; isStoppedBySelf
        // shows it stopped itself when done.
        GuideWarmUpService service = Robolectric.buildService(GuideWarmUpService.class, warmUp).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // For a visitor, the guide goes on straight to the main screen.
        Intent home = next(guideActivity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void backDuringTheAdvertCountdownLeavesQuietly() throws Exception {
        // A boot advert kept from the last start shows with its countdown.
        RealAdvertListBean.Image image = new RealAdvertListBean.Image();
        // Builds the advert chain (image inside format inside advert) and files it under the boot
        // advert space, which is where the guide looks for a saved boot advert.
        image.setImage("advert.png");
        RealAdvertListBean.AdvertFormat format = new RealAdvertListBean.AdvertFormat();
        format.setImage(image);
        RealAdvertListBean advert = new RealAdvertListBean();
        advert.setAdvertFormat(format);
        AllAdverListBean boot = new AllAdverListBean();
        boot.setSpace(BaseDynamicRepository.ADVERT_SPACE_BOOT);
        boot.setMRealAdvertListBeen(Collections.singletonList(advert));
        // Saved in the local database before the guide is built, so it is present at start-up
        // without a server call.
        new AllAdvertListBeanGreenDaoImpl(RuntimeEnvironment.getApplication()).saveSingleData(boot);

        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        // The "跳过" label appears only once the advert and its countdown are showing.
        waitUntil(() -> shows(guide, "跳过"));
        guide.onBackPressed();
        // The guide is taken through pause, stop and destroy, so a countdown still pending must
        // not start another screen.
        controller.pause().stop().destroy();
        // Advances the clock one second past the full countdown, in milliseconds, so a leftover
        // timer would have fired.
        idle((GuideFragment.ADVERT_SECONDS + 1) * 1000);
        // Null means the guide started no further screen after leaving.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    /**
     * Polls for up to 10 seconds, advancing the main looper 200 ms and sleeping 20 ms each round;
     * getNextStartedActivity takes the intent off the recorded queue, so each started screen is
     * returned only once.
     */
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
