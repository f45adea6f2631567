/*
 * Covers the global search screen against the seeded StubServer. Tests post their own feeds,
 * questions and topics through call, type a key into the search box and fire the IME search
 * action. They then wait until results show up in the window. One test reopens the screen to check
 * the search history, one reaches into the nested pager for the news page, and one enters the
 * search from the question-and-answer home.
 */
package com.ellevan.abcplus.modules.search;

import static com.ellevan.abcplus.ScreenTestSupport.call;
import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.ScreenTestSupport.idle;
import static com.ellevan.abcplus.ScreenTestSupport.login;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static com.ellevan.abcplus.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.infomation.search.SearchInfoListFragment;
import com.ellevan.abcplus.modules.qa.main.QAMainActivity;
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.StubServer;

/** The global search: a key finds the matching posts, and a key that found some is kept in the history. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SearchContainerActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void searchShowsTheMatchingPostsAndKeepsTheKeyInTheHistory() throws Exception {
        AuthBean user = login("篮球小王");
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"全局搜索测试帖\"}", user);
        // Two posts, only one containing the key, so the result check can also prove the other is
        // left out.
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"别的动态内容\"}", user);
        Activity activity = Robolectric.buildActivity(SearchContainerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idle(300);
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A key of spaces alone is treated as empty, and the result panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_result).getVisibility());

        input.setText("全局搜索测试");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result panel shows as soon as the search action runs, while its content arrives
        // later.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        waitFor(() -> find(root, "全局搜索测试帖") != null);
        assertNotNull(find(root, "全局搜索测试帖"));
        // The post without the key must not appear among the results.
        assertNull(find(root, "别的动态内容"));

        Intent again = new Intent(AppApplication.getAppInstance(), SearchContainerActivity.class);
        // A second instance of the screen must list the earlier key in its history; tapping it
        // fills the box and searches again.
        Activity second = Robolectric.buildActivity(SearchContainerActivity.class, again).setup().get();
        View secondRoot = second.getWindow().getDecorView();
        idle(300);
        waitFor(() -> find(secondRoot, "全局搜索测试") != null);
        find(secondRoot, "全局搜索测试").performClick();
        // Tapping a history entry puts its text back into the search box.
        assertEquals("全局搜索测试", ((TextView) second.findViewById(R.id.et_search)).getText().toString());
        waitFor(() -> find(secondRoot, "全局搜索测试帖") != null);
        assertNotNull(find(secondRoot, "全局搜索测试帖"));
    }

    @Test
    public void newsPageOfTheSearchListsTheMatchingNews() throws Exception {
        login("三分射手阿杰");
        Activity activity = Robolectric.buildActivity(SearchContainerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idle(300);
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("联赛");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(300);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_fragment)).setCurrentItem(1);
        idle(500);
        SearchInfoListFragment news = null;
        // The pager pages sit in the child fragment manager of the activity's first fragment; the
        // loop keeps the last SearchInfoListFragment it meets.
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof SearchInfoListFragment) news = (SearchInfoListFragment) page;
        }
        // The key typed in the box must have reached the news page.
        assertEquals("联赛", news.getSearchKey());
        // The search pulls the list down; the pull's animation does not reach its listener under
        // Robolectric, so the test hands the refresh on as the layout does when it ends.
        news.onRefresh(news.getView().findViewById(R.id.refreshlayout));
        waitFor(() -> find(root, "校园篮球联赛开幕") != null);
        assertNotNull(find(root, "校园篮球联赛开幕"));
        // A seeded news item without the key must not appear.
        assertNull(find(root, "如何提高投篮命中率"));
    }

    @Test
    public void qaSearchFromTheQAHomeFindsTheQuestionAndTheTopicByTheKey() throws Exception {
        AuthBean user = login("篮球小王");
        call("POST", "/api/v2/wendas", "{\"title\":\"问答页搜索测试：怎样练好罚球？\",\"content\":\"说明\"}", user);
        call("POST", "/api/v2/wendas", "{\"title\":\"别的问题：怎样练好运球？\",\"content\":\"说明\"}", user);
        // Two questions and a topic: only one question and the topic contain the key.
        call("POST", "/api/v2/feed/topics", "{\"title\":\"问答页搜索测试话题\"}", user);
        Activity home = Robolectric.buildActivity(QAMainActivity.class).setup().get();
        idle(300);
        home.findViewById(R.id.iv_qa_search).performClick();
        // nextStarted returns the intent the QA home recorded for the search screen, so the screen
        // is built with whatever that intent carries.
        Intent search = nextStarted(home, SearchContainerActivity.class);
        Activity activity = Robolectric.buildActivity(SearchContainerActivity.class, search).setup().get();
        View root = activity.getWindow().getDecorView();
        idle(300);
        EditText input = activity.findViewById(R.id.et_search);
        input.setText("问答页搜索测试");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first page lists the matching question, and the other question must stay out.
        waitUntil(() -> shows(root, "问答页搜索测试：怎样练好罚球"));
        assertFalse(shows(root, "别的问题：怎样练好运球"));
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_fragment)).setCurrentItem(1);
        // Page 1 of the pager lists the matching topic.
        waitUntil(() -> shows(root, "问答页搜索测试话题"));
    }
}
