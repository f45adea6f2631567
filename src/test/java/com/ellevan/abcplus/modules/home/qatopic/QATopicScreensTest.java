/*
 * Runs the Q&A topic create, list and detail screens under Robolectric against a StubServer that
 * is started once for the class and seeded with a single user, who is logged in before every test.
 * Each test mixes UI taps with direct HTTP calls through asUser, either to seed topics or to
 * confirm what a screen sent. await polls until background results reach the views. The server
 * lives for the whole class, so each test uses its own topic titles.
 */
package com.ellevan.abcplus.modules.home.qatopic;

import static com.ellevan.abcplus.ScreenTestSupport.asUser;
import static com.ellevan.abcplus.ScreenTestSupport.await;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.modules.home.qatopic.create_topic.CreateQATopicActivity;
import com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailActivity;
import com.ellevan.abcplus.modules.home.qatopic.list.QATopicListActivity;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** Q&A topics: one is created on the server and opened, the list shows the server's topics, the detail page shows one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QATopicScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts with no seed file. The user is added afterwards through StoreSeeds, so
        // the login in login() finds the account.
        StubServer.start(null);
        StoreSeeds.add("{\"users\":[{\"name\":\"话题用户\",\"phone\":\"13900000401\",\"password\":\"123456\"}]}");
    }

    @Before
    public void login() throws Exception {
        // Runs before every test, so each screen starts with this user's session.
        ScreenTestSupport.login("话题用户");
    }

    @Test
    public void topicIsCreatedOnTheServerAndItsPageOpensButNotWithoutADescriptionOrTwice() throws Exception {
        // setup() drives the activity through create, start and resume, so its views and toolbar
        // exist before the fields are filled.
        CreateQATopicActivity create = Robolectric.buildActivity(CreateQATopicActivity.class).setup().get();
        TextView snack = create.findViewById(R.id.tv_ts_snack);
        ((UserInfoInroduceInputView) create.findViewById(R.id.et_circle_title)).setText("怎么练好左手上篮");
        // The first tap has a title but no description. It must leave the plz_input_des text in
        // the snack view, which checks the description before anything is sent.
        create.mContanierFragment.mToolbarRight.performClick();
        assertEquals(create.getString(R.string.plz_input_des), snack.getText().toString());

        ((UserInfoInroduceInputView) create.findViewById(R.id.et_circle_desc)).setText("左手总是投不进");
        create.mContanierFragment.mToolbarRight.performClick();
        // nextStarted returns the intent the create screen started for the detail page. The new
        // topic travels in the bundle_qa_topic_data extra.
        Intent detail = nextStarted(create, QATopicDetailActivity.class);
        assertEquals("怎么练好左手上篮", ((QATopicListBean) detail.getParcelableExtra("bundle_qa_topic_data")).getTitle());
        assertTrue(create.isFinishing());
        // The server keys the topic path by its title, so the title is URL-encoded as UTF-8. The
        // description in the reply proves the save reached the server.
        assertTrue(asUser("GET", "/api/v2/feed/topics/" + java.net.URLEncoder.encode("怎么练好左手上篮", "UTF-8"), null).contains("左手总是投不进"));

        // A second create screen reuses the same title. The failure only shows once the server
        // answers, so the snack is polled rather than read at once, and the screen must stay open.
        CreateQATopicActivity again = Robolectric.buildActivity(CreateQATopicActivity.class).setup().get();
        ((UserInfoInroduceInputView) again.findViewById(R.id.et_circle_title)).setText("怎么练好左手上篮");
        ((UserInfoInroduceInputView) again.findViewById(R.id.et_circle_desc)).setText("再来一次");
        again.mContanierFragment.mToolbarRight.performClick();
        TextView againSnack = again.findViewById(R.id.tv_ts_snack);
        // await stops when the lambda returns non-null. The lambda returns the view once the
        // duplicate message is shown, and null until then.
        await(() -> "话题已存在".contentEquals(againSnack.getText()) ? againSnack : null);
        assertFalse(again.isFinishing());
    }

    @Test
    public void listShowsTheServerTopics() throws Exception {
        // The topic is posted before the activity opens, so its first load can include it.
        asUser("POST", "/api/v2/feed/topics", "{\"title\":\"三分球的出手点\",\"description\":\"高一点还是低一点\"}");
        QATopicListActivity activity = Robolectric.buildActivity(QATopicListActivity.class).setup().get();
        // topics is fetched once. Every poll below scans that same list again for the seeded
        // title.
        List<QATopicListBean> topics = activity.mContanierFragment.getListDatas();
        await(() -> {
            for (QATopicListBean topic : topics) if ("三分球的出手点".equals(topic.getTitle())) return topic;
            return null;
        });
    }

    @Test
    public void detailPageShowsTheServerTopicOpenedByTitle() throws Exception {
        asUser("POST", "/api/v2/feed/topics", "{\"title\":\"防守站位\",\"description\":\"协防怎么站\"}");
        // The bean carries only a title. The detail page must find the rest, such as the
        // description, on the server by that title.
        QATopicListBean byTitle = new QATopicListBean();
        byTitle.setTitle("防守站位");
        Intent intent = new Intent().putExtra("bundle_qa_topic_data", (android.os.Parcelable) byTitle);
        QATopicDetailActivity activity = Robolectric.buildActivity(QATopicDetailActivity.class, intent).setup().get();
        TextView description = activity.findViewById(R.id.tv_qa_des);
        // The description is not in the intent, so it only appears after the page's own fetch
        // returns.
        await(() -> "协防怎么站".contentEquals(description.getText()) ? description : null);
        assertEquals("防守站位", ((TextView) activity.findViewById(R.id.tv_large_title)).getText().toString());
    }
}
