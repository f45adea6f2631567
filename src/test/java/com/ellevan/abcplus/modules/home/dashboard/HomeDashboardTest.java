/*
 * Drives HomeActivity under Robolectric with a stub server and one seeded user. One test logs in
 * through the server's login API, opens the all-tools dialog from the "更多" entry and picks a tool;
 * it expects ShareMainActivity to start and the dialog to close. The other test writes a video
 * into a media session folder and expects the "看集锦" entry to open LocalVideoSelectActivity for
 * that folder. Views are found by content description. Every wait polls while idling the main
 * looper, because the dashboard loads on its own thread.
 */
package com.ellevan.abcplus.modules.home.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.ShareMainActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.LocalVideoSelectActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The home screen: its tools open their screens, and a recorded match in the media folder opens its videos. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeDashboardTest {

    /**
     * The base URL returned by the stub server, set once in startServer and used by login.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
        StoreSeeds.add("{\"users\":[{\"name\":\"首页用户\",\"phone\":\"13900000101\",\"password\":\"123456\"}]}");
    }

    private static void login() throws Exception {
        // Posts name and password to the login endpoint with java.net.http, apart from the app's
        // own network client.
        String login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"首页用户\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // The response is parsed into an AuthBean and saved, so any activity built afterwards sees
        // a logged-in user.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);
    }

    /** Idles the main looper until the supplier gives a value (the dashboard loads on its own thread). */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // A 15-second deadline; when it passes with the value still null, assertNotNull fails the
        // test.
        long end = System.currentTimeMillis() + 15_000;
        T result = value.get();
        while (result == null && System.currentTimeMillis() < end) {
            // Idling the looper runs UI work posted by the loading thread; the short sleep gives
            // that thread time to post more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            result = value.get();
        }
        assertNotNull(result);
        return result;
    }

    private static View viewLabelled(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions, not visible text, so the tiles must be described by these
        // labels.
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first visible match wins; null is returned when none is shown, so await keeps
        // polling.
        for (View view : found) if (view.isShown()) return view;
        return null;
    }

    private static Intent nextStarted(Activity activity, Class<?> screen) throws InterruptedException {
        return await(() -> {
            Intent intent;
            // Drains the queue of started intents and discards those for other screens, so an
            // earlier unrelated start cannot hide the wanted one; discarded intents are lost.
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                // The class names are compared as strings, because the component holds only the
                // target's name.
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
            }
            return null;
        });
    }

    @Test
    public void toolPickedFromAllToolsOpensItsScreen() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View decor = home.getWindow().getDecorView();
        // await also covers the time before the tile appears after loading.
        await(() -> viewLabelled(decor, "更多")).performClick();

        Dialog tools = await(ShadowDialog::getLatestDialog);
        assertTrue(tools.isShowing());
        await(() -> viewLabelled(tools.getWindow().getDecorView(), "文件快传")).performClick();

        nextStarted(home, ShareMainActivity.class);
        // Picking a tool must both start its screen and dismiss the dialog.
        assertFalse(tools.isShowing());
    }

    @Test
    public void recordedMatchInTheMediaFolderIsShownAndOpensItsVideos() throws Exception {
        // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
        File session = AbCameraMediaRepository.getFolder("1765100000000");
        assertTrue(session.mkdirs() || session.isDirectory());
        // makeVideoIn writes a video into the session folder, so that the folder counts as a
        // recorded match.
        VideoClipUtilsTest.makeVideoIn(session);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View decor = home.getWindow().getDecorView();
        await(() -> viewLabelled(decor, "看集锦")).performClick();

        Intent videos = nextStarted(home, LocalVideoSelectActivity.class);
        // The started screen learns which session to open from the folder_name extra.
        assertEquals("1765100000000", videos.getStringExtra("folder_name"));
    }
}
