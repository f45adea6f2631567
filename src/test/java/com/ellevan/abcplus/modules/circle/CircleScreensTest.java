/*
 * Exercises the circle screens end to end against a local server that StubServer starts once for
 * the class from a seed file. Each test sets up data with call on the REST paths, builds a screen
 * with Robolectric, acts on its views and checks the outcome by reading the server back, as
 * isMember and comments do. The server's data is shared by all tests in the class, so each test
 * makes circles under its own names. The tests rely on the latest login being the user the screens
 * act for: data is made as one user, then a second login comes before the screen.
 */
package com.ellevan.abcplus.modules.circle;

import static com.ellevan.abcplus.ScreenTestSupport.call;
import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.ScreenTestSupport.idle;
import static com.ellevan.abcplus.ScreenTestSupport.login;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static com.ellevan.abcplus.ScreenTestSupport.rowOf;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.ScreenTestSupport.waitFor;
import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.aaaat.AtUserActivity;
import com.ellevan.abcplus.modules.circle.create.CreateCircleActivity;
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity;
import com.ellevan.abcplus.modules.circle.detail.CircleDetailFragment;
import com.ellevan.abcplus.modules.circle.detail.joined.JoinedUserActivity;
import com.ellevan.abcplus.modules.circle.detail.review.CircleReviewDetailActivity;
import com.ellevan.abcplus.modules.circle.edit.EditCircleActivity;
import com.ellevan.abcplus.modules.circle.invite.CircleInviteUserListActivity;
import com.ellevan.abcplus.modules.circle.main.CircleActivity;
import com.ellevan.abcplus.modules.circle.rank.RewardRankActivity;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.evratix.baseproject.base.TSListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

/** The circle screens against the server stand-in: list, detail, members and join requests, create, edit, invite, ranks. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CircleScreensTest {

    /**
     * Runs once before all tests; whatever a test creates stays on the server for the tests after
     * it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void circleHomeListsTheCirclesAndJoinsOneFromItsRow() throws Exception {
        AuthBean creator = login("教练老周");
        // The new circle's id is read from the POST response and is what later checks and intents
        // use.
        long circle = call("POST", "/api/v2/circles", "{\"name\":\"圈子首页加入测试\"}", creator).getAsJsonObject().get("id").getAsLong();
        // This second login is the one the screen acts for, so the join below is made by this
        // user.
        AuthBean joiner = login("篮球小王");
        Activity activity = Robolectric.buildActivity(CircleActivity.class).setup().get();
        // The list loads asynchronously; rowOf then climbs from the name's text view to its row.
        waitFor(() -> find(activity.getWindow().getDecorView(), "圈子首页加入测试") != null);
        View row = rowOf(find(activity.getWindow().getDecorView(), "圈子首页加入测试"));
        row.findViewById(R.id.tv_circle_subscrib).performClick();
        // Membership is checked on the server, not in the row's label.
        waitFor(() -> isMember(circle, joiner));
        assertTrue(isMember(circle, joiner));

        idle(500);
        rowOf(find(activity.getWindow().getDecorView(), "圈子首页加入测试")).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The circle id travels to the detail screen as the long extra topic_to; the default of 0
        // means a wrong key fails the check.
        assertEquals(circle, next.getLongExtra("topic_to", 0));
    }

    @Test
    public void circleDetailShowsTheCircleAndItsJoinButtonJoins() throws Exception {
        AuthBean creator = login("教练老周");
        long circle = call("POST", "/api/v2/circles", "{\"name\":\"圈子详情加入测试\",\"desc\":\"每周二训练\"}", creator)
                .getAsJsonObject().get("id").getAsLong();
        AuthBean joiner = login("三分射手阿杰");
        Intent intent = new Intent(AppApplication.getAppInstance(), CircleDetailActivity.class);
        intent.putExtra("topic_to", circle);
        intent.putExtra("topic_is_create", false);
        Activity activity = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_circle_name);
        waitFor(() -> "圈子详情加入测试".equals(name.getText().toString()));
        assertEquals("圈子详情加入测试", name.getText().toString());
        TextView follow = activity.findViewById(R.id.tv_follow);
        // Before joining, the follow button shows the join label.
        assertEquals(activity.getString(R.string.add_circle_join_simple), follow.getText().toString());

        follow.performClick();
        waitFor(() -> isMember(circle, joiner));
        assertTrue(isMember(circle, joiner));
    }

    @Test
    public void circleDetailTabsListOnlyThatCirclesPosts() throws Exception {
        AuthBean user = login("教练老周");
        long mine = call("POST", "/api/v2/circles", "{\"name\":\"本圈帖子测试\"}", user).getAsJsonObject().get("id").getAsLong();
        // A second circle with its own post gives the filter something to leave out.
        long other = call("POST", "/api/v2/circles", "{\"name\":\"别圈帖子测试\"}", user).getAsJsonObject().get("id").getAsLong();
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"本圈的帖\",\"circle_id\":" + mine + "}", user);
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"别圈的帖\",\"circle_id\":" + other + "}", user);
        Intent intent = new Intent(AppApplication.getAppInstance(), CircleDetailActivity.class);
        intent.putExtra("topic_to", mine);
        FragmentActivity activity = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        // The activity's first fragment is the circle page, and that page's first child fragment
        // is the tab checked here.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        DynamicFragment allTab = (DynamicFragment) page.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> contents(allTab).contains("本圈的帖"));
        assertTrue(contents(allTab).contains("本圈的帖"));
        // The other circle's post being absent shows the tab lists only the circle named by
        // topic_to.
        assertFalse(contents(allTab).contains("别圈的帖"));
    }

    @Test
    public void aPostTappedOnACirclesPageOpensWithItsTextAndComments() throws Exception {
        AuthBean author = login("教练老周");
        long circle = call("POST", "/api/v2/circles", "{\"name\":\"圈内详情测试\"}", author).getAsJsonObject().get("id").getAsLong();
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"圈内详情帖\",\"circle_id\":" + circle + "}", author)
                .getAsJsonObject().get("id").getAsLong();
        call("POST", "/api/v2/feeds/" + feed + "/comments", "{\"body\":\"详情里的评论\"}", author);
        Intent intent = new Intent(AppApplication.getAppInstance(), CircleDetailActivity.class).putExtra("topic_to", circle);
        FragmentActivity activity = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        // the page's own list, drawn over its tabs
        View root = ((CircleDetailFragment) activity.getSupportFragmentManager().getFragments().get(0)).mRvList;
        waitFor(() -> find(root, "圈内详情帖") != null);
        rowOf(find(root, "圈内详情帖")).performClick();
        // nextStarted takes the intent the tap started, checked as one for DynamicDetailActivity,
        // and the detail screen is built from it so it gets the same extras.
        Activity detail = Robolectric.buildActivity(DynamicDetailActivity.class, nextStarted(activity, DynamicDetailActivity.class)).setup().get();
        // Both the post text and its earlier comment must be shown on the detail screen.
        waitUntil(() -> shows(detail, "圈内详情帖") && shows(detail, "详情里的评论"));
    }

    @Test
    public void replyWithAnAtToACommentOnACirclePostsRowIsSentAndShows() throws Exception {
        AuthBean author = login("教练老周");
        long circle = call("POST", "/api/v2/circles", "{\"name\":\"圈内评论测试\"}", author).getAsJsonObject().get("id").getAsLong();
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"圈内评论帖\",\"circle_id\":" + circle + "}", author)
                .getAsJsonObject().get("id").getAsLong();
        // The comment is the author's, so the reply later made by the second login has someone to
        // reply to.
        call("POST", "/api/v2/feeds/" + feed + "/comments", "{\"body\":\"欢迎讨论\"}", author);
        login("篮球小王");
        Intent intent = new Intent(AppApplication.getAppInstance(), CircleDetailActivity.class);
        intent.putExtra("topic_to", circle);
        FragmentActivity activity = Robolectric.buildActivity(CircleDetailActivity.class, intent).setup().get();
        CircleDetailFragment page = (CircleDetailFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The post's row (in the page's own list) shows its comments as the feed sends them; the viewer taps the author's.
        View root = page.mRvList;
        // A comment row reads as commenter, full-width colon, then body.
        waitFor(() -> find(root, "教练老周：欢迎讨论") != null);
        find(root, "教练老周：欢迎讨论").performClick();
        // Tapping another user's comment opens the page's input box with a reply hint naming that
        // commenter.
        assertTrue(page.mIlvComment.isShown());
        assertEquals("回复 教练老周", page.mIlvComment.getEtContent().getHint().toString());

        // Typing @ into the box starts AtUserActivity; the test answers it with RESULT_OK and the
        // chosen user under at_user.
        page.mIlvComment.getEtContent().append("@");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(AtUserActivity.class.getName(), picker.getComponent().getClassName());
        UserInfoBean picked = new UserInfoBean();
        picked.setName("三分射手阿杰");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("at_user", (android.os.Parcelable) picked));
        idle(500);
        // The box must still be open after the pick result returns, or the text below would go to
        // a hidden field.
        assertTrue(page.mIlvComment.isShown());
        page.mIlvComment.getEtContent().append("一起来");
        ((ViewGroup) page.mIlvComment).getChildAt(1).performClick();
        // The box's second child was tapped as its send control; the sent text is the picked name
        // after @, a space, then the typed words.
        waitFor(() -> comments(feed, author).contains("@三分射手阿杰 一起来"));
        // reply_to_user_id holding the author's id ties the reply to the tapped comment; the check
        // also needs comment_content to follow it directly in the server's JSON.
        assertTrue(comments(feed, author).contains("\"reply_to_user_id\":" + author.getUser_id() + ",\"comment_content\":\"@三分射手阿杰 一起来\""));
        // Once sent, the row shows the reply as replier, 回复, the replied-to user, colon, then
        // body.
        waitUntil(() -> find(root, "篮球小王 回复 教练老周：@三分射手阿杰 一起来") != null);
    }

    @Test
    public void aCommentOnACircleTabsRowOpensTheReplyBoxAndTheReplyShows() throws Exception {
        AuthBean author = login("教练老周");
        long circle = call("POST", "/api/v2/circles", "{\"name\":\"圈子分栏评论测试\"}", author).getAsJsonObject().get("id").getAsLong();
        long feed = call("POST", "/api/v2/feeds", "{\"feed_content\":\"分栏评论帖\",\"circle_id\":" + circle + "}", author)
                .getAsJsonObject().get("id").getAsLong();
        call("POST", "/api/v2/feeds/" + feed + "/comments", "{\"body\":\"分栏里的评论\"}", author);
        login("篮球小王");
        FragmentActivity activity = Robolectric.buildActivity(CircleDetailActivity.class,
                new Intent(AppApplication.getAppInstance(), CircleDetailActivity.class).putExtra("topic_to", circle)).setup().get();
        // The same page-then-first-child path reaches the tab, whose own list and input box are
        // used here instead of the page's.
        DynamicFragment allTab = (DynamicFragment) activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        waitFor(() -> find(allTab.mRvList, "教练老周：分栏里的评论") != null);
        find(allTab.mRvList, "教练老周：分栏里的评论").performClick();
        // Comments in a tab row open the tab's own reply box, with the same reply hint.
        assertEquals("回复 教练老周", allTab.mIlvComment.getEtContent().getHint().toString());
        allTab.mIlvComment.getEtContent().append("明晚见");
        ((ViewGroup) allTab.mIlvComment).getChildAt(1).performClick();
        // After the send tap, the test waits for the server to hold the reply.
        waitFor(() -> comments(feed, author).contains("明晚见"));
        assertTrue(comments(feed, author).contains("\"reply_to_user_id\":" + author.getUser_id() + ",\"comment_content\":\"明晚见\""));
        waitUntil(() -> find(allTab.mRvList, "篮球小王 回复 教练老周：明晚见") != null);

        // Deleted as soon as the server has it, the reply stays gone when the page loads again.
        waitUntil(() -> allTab.getListDatas().get(0).getComments().get(0).getComment_id() != null);
        // Tapping one's own reply asks to delete it; the confirm dialog is then the latest one
        // shown.
        find(allTab.mRvList, "篮球小王 回复 教练老周：明晚见").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply must have left the server before the page is opened anew.
        waitFor(() -> !comments(feed, author).contains("明晚见"));
        // A fresh activity loads the tab from the server again, so what it shows is what the
        // server holds.
        FragmentActivity again = Robolectric.buildActivity(CircleDetailActivity.class,
                new Intent(AppApplication.getAppInstance(), CircleDetailActivity.class).putExtra("topic_to", circle)).setup().get();
        DynamicFragment againTab = (DynamicFragment) again.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        // Waiting on the original comment makes sure the tab has loaded before the absence is
        // checked, so the null is not just an empty list.
        waitUntil(() -> find(againTab.mRvList, "教练老周：分栏里的评论") != null);
        assertNull(find(againTab.mRvList, "篮球小王 回复 教练老周：明晚见"));
    }

    @Test
    public void creatorSeesTheJoinRequestOfAnAuditedCircleAndPassingItMakesAMember() throws Exception {
        AuthBean applicant = login("三分射手阿杰");
        // The circle is looked up by name among the seeded ones; circleNamed fails the test if it
        // is not there.
        JsonObject circle = circleNamed("战术研讨会", applicant);
        long id = circle.get("id").getAsLong();
        // A PUT on followers sends a join request; for this circle it leaves the user outside the
        // member list until approved.
        call("PUT", "/api/v2/circles/" + id + "/followers", null, applicant);
        assertFalse(isMember(id, applicant));

        // The screen then acts for the second login, who approves the request.
        login("教练老周");
        // Gson turns the server's JSON into the bean the screen takes as the circle_bean parcel,
        // with its follower count as user_nums.
        CircleListBean bean = new Gson().fromJson(circle, CircleListBean.class);
        Intent intent = new Intent(AppApplication.getAppInstance(), JoinedUserActivity.class);
        intent.putExtra("circle_bean", (android.os.Parcelable) bean);
        intent.putExtra("topicid", id);
        intent.putExtra("user_nums", bean.getFollowers_count());
        Activity activity = Robolectric.buildActivity(JoinedUserActivity.class, intent).setup().get();
        View review = activity.findViewById(R.id.rv_join_review);
        waitFor(() -> find(review, "三分射手阿杰") != null);
        // The handle button in the applicant's row opens a confirm dialog.
        rowOf(find(review, "三分射手阿杰")).findViewById(R.id.tv_handle).performClick();
        // idle lets the dialog show before it is fetched as the latest one.
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Approving both adds the member and hides the review list, which then has no pending
        // requests.
        waitFor(() -> isMember(id, applicant) && review.getVisibility() == View.GONE);
        assertTrue(isMember(id, applicant));
        assertEquals(View.GONE, review.getVisibility());
    }

    @Test
    public void createdCircleOpensItsDetailAndANamelessOneIsNotSent() throws Exception {
        AuthBean user = login("篮球小王");
        Activity activity = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
        TextView submit = activity.findViewById(R.id.tv_toolbar_right);
        // With the name empty, submit must send nothing: after a short idle no circle of that name
        // exists.
        submit.performClick();
        idle(300);
        assertNull(circleNamedOrNull("新建圈子测试", user));

        ((EditText) activity.findViewById(R.id.et_circle_name)).setText("新建圈子测试");
        ((EditText) activity.findViewById(R.id.et_circle_desc)).setText("周末一起打球");
        // With name and description filled in, submit creates the circle and the screen finishes.
        submit.performClick();
        waitFor(activity::isFinishing);
        JsonObject created = circleNamedOrNull("新建圈子测试", user);
        assertEquals("周末一起打球", created.get("desc").getAsString());
        // The new circle's detail is started with its server id as topic_to.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CircleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(created.get("id").getAsLong(), next.getLongExtra("topic_to", 0));
        // The new circle opens with its one-time share tip on the share icon.
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, next).setup().get();
        CircleDetailFragment page = (CircleDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        ScreenTestSupport.waitUntil(() -> page.sharePopWindow != null && page.sharePopWindow.isShowing()
                && page.sharePopWindow.getContentView().findViewById(R.id.share_pop_tv_i_know) != null);
        // Closed here: a later layout of its anchor (a late page answer) would place it after this test has ended.
        page.sharePopWindow.dismiss();
        // idle(0) runs what the dismiss posted before the test ends.
        idle(0);
    }

    @Test
    public void editedCircleNameAndDescriptionAreWhatTheServerHolds() throws Exception {
        AuthBean user = login("篮球小王");
        JsonObject circle = call("POST", "/api/v2/circles", "{\"name\":\"待编辑圈子\"}", user).getAsJsonObject();
        Intent intent = new Intent(AppApplication.getAppInstance(), EditCircleActivity.class);
        // The edit screen starts from the circle's server JSON turned into a bean, so its name
        // field shows the current name.
        intent.putExtra(EditCircleActivity.BUNDLE_CIRCLE, (android.os.Parcelable) new Gson().fromJson(circle, CircleListBean.class));
        Activity activity = Robolectric.buildActivity(EditCircleActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.et_circle_name);
        assertEquals("待编辑圈子", name.getText().toString());
        name.setText("已编辑圈子");
        ((EditText) activity.findViewById(R.id.et_circle_desc)).setText("改过的简介");
        activity.findViewById(R.id.tv_toolbar_right).performClick();
        waitFor(activity::isFinishing);
        // The saved values are read back from the server, not from the screen.
        JsonObject saved = call("GET", "/api/v2/circles/" + circle.get("id").getAsLong(), null, user).getAsJsonObject();
        assertEquals("已编辑圈子", saved.get("name").getAsString());
        assertEquals("改过的简介", saved.get("desc").getAsString());
    }

    @Test
    public void invitingAFollowedUserMakesThemAMember() throws Exception {
        AuthBean user = login("篮球小王");
        JsonObject circle = call("POST", "/api/v2/circles", "{\"name\":\"邀请好友圈子\"}", user).getAsJsonObject();
        Intent intent = new Intent(AppApplication.getAppInstance(), CircleInviteUserListActivity.class);
        intent.putExtra(CircleInviteUserListActivity.BUNDLE_CIRCLE, (android.os.Parcelable) new Gson().fromJson(circle, CircleListBean.class));
        Activity activity = Robolectric.buildActivity(CircleInviteUserListActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // The invite list holds users the logged-in user can invite; the wanted one is picked by
        // name.
        waitFor(() -> find(root, "三分射手阿杰") != null);
        TextView handle = rowOf(find(root, "三分射手阿杰")).findViewById(R.id.tv_handle);
        handle.performClick();
        // A bean holding only the user id is enough for isMember, which reads nothing else from
        // it.
        AuthBean invited = new AuthBean();
        invited.setUser_id(userId("三分射手阿杰"));
        waitFor(() -> isMember(circle.get("id").getAsLong(), invited));
        assertTrue(isMember(circle.get("id").getAsLong(), invited));
    }

    @Test
    public void rewardRankListsTheGiversOfACircle() throws Exception {
        AuthBean user = login("篮球小王");
        long circle = call("POST", "/api/v2/circles", "{\"name\":\"赞赏榜圈子\"}", user).getAsJsonObject().get("id").getAsLong();
        // A reward of 3 to the circle gives the rank list one giver.
        call("POST", "/api/v2/user/rewards", "{\"amount\":\"3\",\"type\":\"circle\",\"target_id\":\"" + circle + "\"}", user);
        Intent intent = new Intent(AppApplication.getAppInstance(), RewardRankActivity.class);
        intent.putExtra(RewardRankActivity.BUNDLE_CIRCLE_ID, circle);
        Activity activity = Robolectric.buildActivity(RewardRankActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "篮球小王") != null);
        // The giver's row shows the amount given in tv_handle.
        assertEquals("3", ((TextView) rowOf(find(root, "篮球小王")).findViewById(R.id.tv_handle)).getText().toString());
    }

    @Test
    public void circleUnderReviewShowsItsInfoWithoutTheJoinButton() throws Exception {
        AuthBean user = login("篮球小王");
        JsonObject circle = call("POST", "/api/v2/circles", "{\"name\":\"审核中圈子\",\"desc\":\"等待审核\"}", user).getAsJsonObject();
        Intent intent = new Intent(AppApplication.getAppInstance(), CircleReviewDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CircleReviewDetailActivity.reviewCircleInfoKey, new Gson().fromJson(circle, CircleListBean.class));
        intent.putExtras(bundle);
        // The circle goes in as a parcel under reviewCircleInfoKey, so the screen shows it from
        // the extras.
        Activity activity = Robolectric.buildActivity(CircleReviewDetailActivity.class, intent).setup().get();
        idle(300);
        assertEquals("审核中圈子", ((TextView) activity.findViewById(R.id.tv_circle_name)).getText().toString());
        // For a circle under review the follow button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_follow).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static void assertNull(Object value) {
        org.junit.Assert.assertNull(value);
    }

    private static JsonObject circleNamedOrNull(String name, AuthBean auth) throws Exception {
        // One page of at most 200 circles is read, and the first circle with exactly the given
        // name is returned; since tests add circles across the class, names are kept unique.
        for (JsonElement circle : call("GET", "/api/v2/circles?limit=200", null, auth).getAsJsonArray()) {
            if (name.equals(circle.getAsJsonObject().get("name").getAsString())) return circle.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject circleNamed(String name, AuthBean auth) throws Exception {
        JsonObject circle = circleNamedOrNull(name, auth);
        assertNotNull(circle);
        return circle;
    }

    private static String members(long circle, AuthBean auth) throws Exception {
        // The follower list comes back as raw JSON text for plain string checks.
        return call("GET", "/api/v2/circles/" + circle + "/followers?limit=200", null, auth).toString();
    }

    private static boolean isMember(long circle, AuthBean user) {
        try {
            // The trailing comma pins the whole id: for user 1 the text "\"user_id\":1," does not
            // match user 12, whose entry reads "\"user_id\":12,". Failures become AssertionError,
            // so callers such as the wait conditions need no throws clause.
            return members(circle, user).contains("\"user_id\":" + user.getUser_id() + ",");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> contents(TSListFragment<?, ?> list) {
        List<String> contents = new ArrayList<>();
        // Each list item is cast to DynamicDetailBean, and only its feed text is kept, in list
        // order.
        for (Object post : list.getListDatas()) contents.add(((DynamicDetailBean) post).getFeed_content());
        return contents;
    }

    private static String comments(long feed, AuthBean auth) {
        try {
            // All comments of the post as raw JSON text; checked exceptions are wrapped as in
            // isMember.
            return call("GET", "/api/v2/feeds/" + feed + "/comments", null, auth).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static long userId(String name) throws Exception {
        // A login call with no auth returns the account as JSON; Gson reads it into an AuthBean,
        // and only its user id is used.
        AuthBean auth = new Gson().fromJson(call("POST", "/api/v2/auth/login",
                "{\"login\":\"" + name + "\",\"password\":\"123456\"}", null), AuthBean.class);
        return auth.getUser_id();
    }
}
