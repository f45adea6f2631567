/*
 * Drives the question-and-answer screens under Robolectric against the local server that
 * StubServer starts from the shared seed file. Each test posts its own data through call as a
 * logged-in user, builds an activity, and pumps the main looper with waitFor or idle until the
 * screen shows that data. It then checks which activity the screen would start by reading the
 * intents Robolectric records. The question and byId helpers read the server's state back, and
 * containing searches the view tree for shown text. All tests share one server, so each picks
 * titles of its own to find its rows among earlier tests' data.
 */
package com.ellevan.abcplus.modules.qa;

import static com.ellevan.abcplus.ScreenTestSupport.call;
import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.ScreenTestSupport.idle;
import static com.ellevan.abcplus.ScreenTestSupport.login;
import static com.ellevan.abcplus.ScreenTestSupport.rowOf;
import static com.ellevan.abcplus.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.qa.create.CreateQAActivity;
import com.ellevan.abcplus.modules.qa.detail.QADetailActivity;
import com.ellevan.abcplus.modules.qa.main.QAMainActivity;
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The Q&A screens against the server stand-in: the question list, asking, and a question's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QAScreensTest {

    /**
     * Runs once per class, so each test sees the seed plus whatever the tests before it posted.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void qaHomeListsTheQuestionsAndOpensDetailAskAndSearch() throws Exception {
        AuthBean user = login("三分射手阿杰");
        // The new question's id is read from the response's id field and later compared with what
        // the screen passes on.
        long id = call("POST", "/api/v2/wendas", "{\"title\":\"问答首页列表测试？\",\"content\":\"说明\"}", user).getAsJsonObject().get("id").getAsLong();
        Activity activity = Robolectric.buildActivity(QAMainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The list loads asynchronously, so the test polls until the posted title is shown rather
        // than checking once.
        waitFor(() -> containing(root, "问答首页列表测试") != null);
        // rowOf climbs from the matching text view to its clickable row, which is what starts the
        // detail screen.
        rowOf(containing(root, "问答首页列表测试")).performClick();
        // Robolectric does not really launch the next activity; getNextStartedActivity hands back,
        // and removes, the intent the click recorded.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(QADetailActivity.class.getName(), detail.getComponent().getClassName());
        // The screen passes the id as an int extra; the default of -1 makes a missing extra fail
        // this comparison.
        assertEquals(id, detail.getIntExtra("bundle_qa_data_id", -1));

        // Each getNextStartedActivity call consumes one intent, so the ask button and the search
        // button are checked one after the other.
        activity.findViewById(R.id.iv_pub_questions).performClick();
        assertEquals(CreateQAActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_qa_search).performClick();
        assertEquals(SearchContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askedQuestionIsPublishedWithAQuestionMarkAndOpensItsDetailButNotWithoutContent() throws Exception {
        AuthBean user = login("篮球小王");
        Activity activity = Robolectric.buildActivity(CreateQAActivity.class).setup().get();
        EditText title = activity.findViewById(R.id.et_qa_title);
        View publish = activity.findViewById(R.id.tv_toolbar_right);
        // Only the title is filled in, so publishing must be refused: the screen stays open and a
        // search by that title finds nothing.
        title.setText("怎样练好左手上篮");
        publish.performClick();
        // Gives a request time to reach the server, so the absence check below means something.
        idle(300);
        assertFalse(activity.isFinishing());
        assertTrue(question("怎样练好左手上篮", user) == null);

        ((EditText) activity.findViewById(R.id.et_qa_content)).setText("右手习惯了，左手总是不稳");
        publish.performClick();
        // With content added, the publish goes through and the screen finishes once the server has
        // taken it.
        waitFor(activity::isFinishing);
        JsonObject asked = question("怎样练好左手上篮", user);
        // The typed title has no question mark, and the stored title must end with a full-width
        // one.
        assertEquals("怎样练好左手上篮？", asked.get("title").getAsString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QADetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen opened after asking must receive the id of the question just stored.
        assertEquals(asked.get("id").getAsLong(), next.getIntExtra("bundle_qa_data_id", -1));
    }

    @Test
    public void questionDetailShowsTheQuestionFavoritesItAndAnswersThroughThePostEditor() throws Exception {
        AuthBean author = login("教练老周");
        long id = call("POST", "/api/v2/wendas", "{\"title\":\"问答详情测试？\",\"content\":\"详情说明\"}", author).getAsJsonObject().get("id").getAsLong();
        AuthBean viewer = login("篮球小王");
        Intent intent = new Intent(AppApplication.getAppInstance(), QADetailActivity.class);
        // The screen reads an int extra, so the long id is narrowed here and widened back in the
        // comparisons.
        intent.putExtra("bundle_qa_data_id", (int) id);
        Activity activity = Robolectric.buildActivity(QADetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_large_title);
        // The title comes from the server after the screen starts, so the test polls until it
        // appears.
        waitFor(() -> "问答详情测试？".equals(title.getText().toString()));
        assertEquals("问答详情测试？", title.getText().toString());

        activity.findViewById(R.id.tv_qa_collect).performClick();
        // Favoriting is confirmed on the server as the viewing user sees it, by fetching the
        // question again on each poll.
        waitFor(() -> byId(id, viewer).get("favorited").getAsBoolean());
        assertTrue(byId(id, viewer).get("favorited").getAsBoolean());

        activity.findViewById(R.id.tv_qa_answer).performClick();
        idle(300);
        // The answer button opens a popup, which Robolectric keeps as the application's latest
        // popup window.
        View menu = shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow().getContentView();
        // The menu entry is found by its string resource, so the check follows any change to that
        // text.
        waitFor(() -> find(menu, activity.getString(R.string.send_word_dynamic)) != null);
        rowOf(find(menu, activity.getString(R.string.send_word_dynamic))).performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals(SendDynamicActivity.class.getName(), answer.getComponent().getClassName());
        // The editor's draft must carry the question being answered, matched by id.
        SendDynamicDataBean draft = answer.getParcelableExtra(SendDynamicActivity.SEND_DYNAMIC_DATA);
        assertEquals(id, draft.getmQabean().getId().longValue());
    }

    @Test
    public void answersOfAQuestionAreListedAndAnAnswersCommentsOpenInTheCommentSheet() throws Exception {
        AuthBean author = login("教练老周");
        long id = call("POST", "/api/v2/wendas", "{\"title\":\"问答回答列表测试？\",\"content\":\"说明\"}", author).getAsJsonObject().get("id").getAsLong();
        AuthBean answerer = login("三分射手阿杰");
        // The question_id field makes this post an answer to the question; the author then
        // comments on it, and a third user views the page.
        long answer = call("POST", "/api/v2/feeds", "{\"feed_content\":\"多练弱侧手运球\",\"question_id\":" + id + "}", answerer).getAsJsonObject().get("id").getAsLong();
        call("POST", "/api/v2/feeds/" + answer + "/comments", "{\"body\":\"这个方法有用\"}", author);
        login("篮球小王");
        Intent intent = new Intent(AppApplication.getAppInstance(), QADetailActivity.class);
        intent.putExtra("bundle_qa_data_id", (int) id);
        Activity activity = Robolectric.buildActivity(QADetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> containing(root, "多练弱侧手运球") != null);
        // The comment button inside the answer's row opens the comment sheet, whose content is
        // searched in the same window below.
        rowOf(containing(root, "多练弱侧手运球")).findViewById(R.id.tv_comment).performClick();
        waitFor(() -> containing(root, "这个方法有用") != null);
        assertNotNull(containing(root, "这个方法有用"));
    }

    /**
     * Returns the first result of a keyword search, or null when the array is empty; any failure
     * becomes an AssertionError so callers need not declare checked exceptions.
     */
    private static JsonObject question(String title, AuthBean auth) {
        try {
            // The title is URL-encoded as UTF-8 because the query string carries non-ASCII
            // characters.
            for (JsonElement each : call("GET", "/api/v2/wendas?limit=100&keyword=" + java.net.URLEncoder.encode(title, "UTF-8"), null, auth).getAsJsonArray()) {
                return each.getAsJsonObject();
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Wrapping failures in an AssertionError lets this be called inside waitFor lambdas, which
     * cannot throw checked exceptions.
     */
    private static JsonObject byId(long id, AuthBean auth) {
        try {
            return call("GET", "/api/v2/wendas/" + id, null, auth).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown TextView under root whose text holds part, or null. */
    private static TextView containing(View root, String part) {
        // Requiring isShown keeps hidden copies, such as text under an invisible parent, from
        // matching; the search is depth-first, so the first match in child order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = containing(((ViewGroup) root).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }
}
