/*
 * Drives the feed, circle and profile repositories, taken from the app's own component, against
 * the stub server seeded from a JSON file. Before each job it logs in as a seeded user through
 * ScreenTestSupport. Every request goes through await(), which subscribes a TestSubscriber and
 * turns the main looper until the first event, an error, completion, or ten seconds, so that work
 * delivered on the main thread can finish.
 */
package com.ellevan.abcplus.data.source.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;
import stub.server.StubServer;

/** The social and people jobs through the app's repositories against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SocialPeopleJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void sentPostComesBackInTheFeedListAndAnEmptyPostIsRefused() throws Exception {
        login("篮球小王");
        BaseDynamicRepository feeds = new BaseDynamicRepository(services());
        // The post goes out with no images and with every optional argument null.
        await(feeds.sendDynamicV2("今晚七点野球局", Collections.emptyList(), null, null, null, null, null, null)).assertNoErrors();
        // The "new" list is expected to start with the post just sent.
        List<DynamicDetailBean> list = await(feeds.getDynamicListV2("new", 0L, null, null, null, null, null, null, null)).getOnNextEvents().get(0);
        assertEquals("今晚七点野球局", list.get(0).getFeed_content());

        // Content made only of spaces must end in exactly one error event and no accepted post.
        TestSubscriber<Object> empty = await(feeds.sendDynamicV2("   ", Collections.emptyList(), null, null, null, null, null, null));
        assertEquals(1, empty.getOnErrorEvents().size());
    }

    @Test
    public void createdCircleShowsInItsDetailAndAJoinerInItsMembers() throws Exception {
        login("篮球小王");
        BaseCircleRepository circles = new BaseCircleRepository(services());
        CircleListBean created = await(circles.createCircle("周三夜跑篮球", "每周三晚上", "上海")).getOnNextEvents().get(0);
        CircleListBean detail = await(circles.getCircleDetail(created.getId())).getOnNextEvents().get(0);
        assertEquals("周三夜跑篮球", detail.getName());

        // A second login switches the app's stored auth, so the follow below is made as the
        // joiner.
        AuthBean joiner = login("三分射手阿杰");
        await(circles.followCircle(created.getId(), true)).assertNoErrors();
        // The joiner's user id must appear on the first page of the circle's followers.
        assertTrue(containsUser(await(circles.getCircleFollowers(created.getId(), 0)).getOnNextEvents().get(0), joiner.getUser_id()));
    }

    @Test
    public void editedProfileNameIsWhatTheServerThenShows() throws Exception {
        login("三分射手阿杰");
        UserInfoRepository users = AppApplication.getAppInstance().getUserInfoRepository();
        com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams params = new com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams();
        params.setName("周教练");
        params.setIntro("带队十年");
        await(users.changeUserInfo(params)).assertNoErrors();
        // Searching by the new name must find exactly one user, carrying the new intro.
        List<UserInfoBean> shown = await(users.searchUsers("周教练", 0, 15)).getOnNextEvents().get(0);
        assertEquals(1, shown.size());
        assertEquals("带队十年", shown.get(0).getIntro());
        // Restores the seeded name, so other tests that log in or search by it still find that
        // user.
        params.setName("三分射手阿杰");
        await(users.changeUserInfo(params)).assertNoErrors();
    }

    private static boolean containsUser(List<UserInfoBean> users, Long id) {
        for (UserInfoBean user : users) {
            // Calling equals on the wanted id means a follower bean with a null user id simply
            // does not match.
            if (id.equals(user.getUser_id())) return true;
        }
        return false;
    }

    private static ServiceManager services() {
        // Uses the app component's ServiceManager, so requests carry whatever auth the last login
        // stored.
        return AppApplication.AppComponentHolder.getComponent().serviceManager();
    }

    private static AuthBean login(String name) throws Exception {
        AuthBean auth = ScreenTestSupport.login(name);
        // A login without a user id fails here, before any job runs.
        assertNotNull(auth.getUser_id());
        return auth;
    }

    /** Runs the request, letting the main looper turn while it is on the way. */
    private static <T> TestSubscriber<T> await(Observable<T> request) throws InterruptedException {
        TestSubscriber<T> observer = new TestSubscriber<>();
        request.subscribe(observer);
        // After ten seconds with no event, the subscriber is returned as it is, and the caller's
        // assertions or get(0) then fail.
        long end = System.currentTimeMillis() + 10_000;
        while (observer.getOnNextEvents().isEmpty() && observer.getOnErrorEvents().isEmpty()
                && observer.getOnCompletedEvents().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A final idle runs anything queued on the main looper after the event.
        shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }
}
