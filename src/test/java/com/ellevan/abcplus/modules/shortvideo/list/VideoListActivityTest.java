/*
 * Exercises the full-screen video list against the stub server, seeded from a JSON file plus two
 * extra users. Each test logs a user in through the login API and stores the auth in the app's
 * repository. It then fetches the first page of the "扣篮集锦" search through the app's own repository
 * and opens VideoListActivity on it, as the feed would. Actions go through the fragment's
 * handleActionClick and its comment sheet. Results are confirmed by polling the server's REST
 * endpoints with the user's token; openDunkVideo keeps that token and the shown post's id in
 * fields for the checks.
 */
package com.ellevan.abcplus.modules.shortvideo.list;

import static com.ellevan.abcplus.ScreenTestSupport.callWithToken;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Supplier;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The full-screen video list: a like and a comment made on the shown post reach the server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VideoListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
        // The second user is given an explicit id of 7654321, which the seven-digit test relies
        // on; the first has no id given.
        StoreSeeds.add("{\"users\":[{\"name\":\"视频流用户\",\"phone\":\"13900000241\",\"password\":\"123456\"},"
                + "{\"id\":7654321,\"name\":\"七位编号视频用户\",\"phone\":\"13900000242\",\"password\":\"123456\"}]}");
    }

    /**
     * Polls for up to 15 seconds, advancing the main looper 200 ms per pass and sleeping 50 ms so
     * replies from other threads can arrive; the final assertTrue fails the test if the condition
     * never held.
     */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(done.get());
    }

    /**
     * Wraps callWithToken's checked exception so the call can sit inside the Supplier lambdas
     * passed to await.
     */
    private static String get(String path, String token) {
        try {
            return callWithToken("GET", path, token, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set by openDunkVideo: the signed-in user's token and the id of the first post in the search
     * results.
     */
    private String token;
    private long id;

    /** Signs in the user and opens the seeded coach's dunk video as the feed's video item opens it. */
    private VideoListFragment openDunkVideo(String user) throws Exception {
        // Logs in with the seeded password and parses the response body straight into the AuthBean
        // the app stores.
        AuthBean auth = new Gson().fromJson(callWithToken("POST", "/api/v2/auth/login", null,
                "{\"login\":\"" + user + "\",\"password\":\"123456\"}"), AuthBean.class);
        // Saved into the app's auth repository so the opened screens act as this user.
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(auth, true);
        token = auth.getToken();
        // toBlocking().first() blocks for the observable's first emission, the first page of the
        // 扣篮集锦 search.
        ArrayList<DynamicDetailBean> feeds = new ArrayList<>(new BaseDynamicRepository(AppApplication.AppComponentHolder
                .getComponent().serviceManager()).getDynamicListV2("new", null, "扣篮集锦", null, 1, null, null, null, null).toBlocking().first());
        // The list opens at index 0, so the shown post is this first result.
        id = feeds.get(0).getId();
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        VideoListActivity.start(feed, feeds, "new", 0);
        // The activity is built from the intent the feed started, as a launch would deliver it.
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        // Lets work the fragment posted on creation run before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoListFragment) list.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void likeAndCommentOnTheShownPostReachTheServer() throws Exception {
        VideoListFragment videos = openDunkVideo("视频流用户");

        // The like and comment buttons of the shown video.
        videos.handleActionClick(0);
        // The feed query with this token reports has_digg true once the like from index 0 is
        // stored.
        await(() -> get("/api/v2/feeds?video=1&search=扣篮集锦", token).contains("\"has_digg\":true"));

        // Index 2 opens the comment sheet; idling lets its fragment attach before commentFragment
        // is used.
        videos.handleActionClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Sends the text through the sheet directly, without typing into a view.
        videos.commentFragment.onSendClick(null, "好球！");
        await(() -> get("/api/v2/feeds/" + id + "/comments", token).contains("好球！"));
    }

    @Test
    public void commentOfAUserWithASevenDigitIdReachesTheServer() throws Exception {
        VideoListFragment videos = openDunkVideo("七位编号视频用户");
        videos.handleActionClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The nanoTime suffix keeps the text unique, so the check below cannot match a comment
        // left by an earlier test.
        String mine = "七位编号的评论" + System.nanoTime();
        videos.commentFragment.onSendClick(null, mine);
        await(() -> get("/api/v2/feeds/" + id + "/comments", token).contains(mine));
    }

    @Test
    public void ownCommentDeletedFromTheSheetLeavesTheListAndTheCount() throws Exception {
        VideoListFragment videos = openDunkVideo("视频流用户");
        String earlier = "先到的评论" + System.nanoTime();
        // Posted through the API before the sheet opens, so the sheet has a loaded comment whose
        // row can be waited for.
        callWithToken("POST", "/api/v2/feeds/" + id + "/comments", token, "{\"body\":\"" + earlier + "\"}");

        // The comment button of the shown video opens the sheet; once it shows the comments it loaded,
        // its title counts them.
        videos.handleActionClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // swipe_target is the sheet's comment list.
        RecyclerView rows = videos.commentFragment.getView().findViewById(R.id.swipe_target);
        // Waiting for the earlier comment's row ensures the title count reflects the loaded list
        // before it is read.
        ScreenTestSupport.await(() -> ScreenTestSupport.shows(rows, earlier) ? rows : null);
        TextView count = videos.commentFragment.getView().findViewById(R.id.tv_title);
        // The title before the new comment; after the deletion it must read the same again.
        String before = count.getText().toString();
        String mine = "删掉这条" + System.nanoTime();
        videos.commentFragment.onSendClick(null, mine);
        await(() -> get("/api/v2/feeds/" + id + "/comments", token).contains(mine));

        // A tap on the own comment asks to delete it; 确定 deletes it.
        ScreenTestSupport.await(() -> ScreenTestSupport.shows(rows, mine) ? rows : null);
        // Clicking the row showing the new comment raises the delete dialog.
        ScreenTestSupport.find(rows, mine).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions must hold: the row is gone and the title count is back to its value from
        // before the send.
        await(() -> !ScreenTestSupport.shows(rows, mine) && before.contentEquals(count.getText()));
    }
}
