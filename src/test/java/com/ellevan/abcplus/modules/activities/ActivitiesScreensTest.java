/*
 * Runs the event screens under Robolectric against the stub server seeded from a JSON file. Each
 * test logs in through ScreenTestSupport, prepares data with direct HTTP calls (createEvent,
 * count, eventsTitled), builds a screen, and waits for server data to appear in its views. It then
 * clicks through and checks the intents started, the result returned, or what the server now
 * holds. Screens started for a result are built from the captured intent, and their result is
 * handed back with receiveResult or callOnActivityResult. Events persist on the server across
 * tests, so each test uses its own title.
 */
package com.ellevan.abcplus.modules.activities;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.SearchModel;
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean;
import com.ellevan.abcplus.modules.activities.container.ActivitiesActivity;
import com.ellevan.abcplus.modules.activities.create.CreateActivitiesActivity;
import com.ellevan.abcplus.modules.activities.create.CreateActivitiesFragment;
import com.ellevan.abcplus.modules.activities.create.address.ChooseActivitiesAddressActivity;
import com.ellevan.abcplus.modules.editor.TSEditorActivity;
import com.ellevan.abcplus.modules.editor.TSEditorFragment;
import com.evratix.baseproject.base.ImageBean;
import com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailActivity;
import com.ellevan.abcplus.modules.activities.list.ActivitiesListContract;
import com.ellevan.abcplus.modules.activities.detail.users.ActivitiesUserActivity;
import com.ellevan.abcplus.modules.activities.mine.MineActivitiesContainerActivity;
import com.ellevan.abcplus.modules.activities.search.ActivitiesSearchActivity;
import com.ellevan.abcplus.modules.chat.location.LocationScreensTest;
import com.ellevan.abcplus.modules.chat.location.send.SendLocationActivity;
import com.ellevan.abcplus.modules.search.container.SearchContainerActivity;
import com.ellevan.abcplus.modules.shop.goods.address.area.AreaListActivity;
import com.evratix.baseproject.base.TSListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StubServer;

/** The activity (event) screens against the server stand-in: home, detail, participants, mine, search, address. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ActivitiesScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void activitiesHomeShowsTheServerCategoriesAndEventsAndOpensDetailAndSearch() throws Exception {
        // One user creates the event and another then views the home screen, so the list shows
        // events from other users.
        AuthBean coach = login("教练老周");
        JsonObject event = createEvent("首页活动列表测试", coach);
        login("篮球小王");
        Activity activity = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Waits until both the new event and the seeded "训练营" category are drawn.
        waitFor(() -> find(root, "首页活动列表测试") != null && find(root, "训练营") != null);
        assertNotNull(find(root, "训练营"));

        // rowOf finds the row around the title text, and clicking that row opens the detail
        // screen.
        rowOf(find(root, "首页活动列表测试")).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitiesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the event as a Parcelable under "bundle_activity_data", with
        // the id the server assigned.
        assertEquals(event.get("id").getAsLong(), ((ActivitiesBean) detail.getParcelableExtra("bundle_activity_data")).getId());

        activity.findViewById(R.id.tv_activities_container_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchContainerActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is told to use the activity history mode through the "search_type"
        // extra.
        assertEquals(SearchModel.HISTORY_MODE_ACTIVITY, search.getSerializableExtra("search_type"));
    }

    @Test
    public void activityDetailShowsTheEventAndInterestAndJoinReachTheServer() throws Exception {
        AuthBean coach = login("教练老周");
        JsonObject event = createEvent("详情报名测试", coach);
        long id = event.get("id").getAsLong();
        AuthBean user = login("三分射手阿杰");
        // One feed reposts the event through repostable_type "events" and the event id. The second
        // feed has no link and must not appear on the detail screen.
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"报名测试的动态\",\"repostable_type\":\"events\",\"repostable_id\":" + id + "}", user);
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"与活动无关的动态\"}", user);
        Intent intent = new Intent(AppApplication.getAppInstance(), ActivitiesDetailActivity.class);
        // The intent is built with the event parsed from the server's own JSON, so the screen
        // starts from real server fields.
        intent.putExtra("bundle_activity_data", (android.os.Parcelable) new Gson().fromJson(event, ActivitiesBean.class));
        Activity activity = Robolectric.buildActivity(ActivitiesDetailActivity.class, intent).setup().get();
        waitFor(() -> shows(activity, "报名测试的动态"));
        assertFalse(shows(activity, "与活动无关的动态"));
        assertEquals("详情报名测试", ((TextView) activity.findViewById(R.id.tv_activities_title)).getText().toString());

        // Each button's effect is checked on the server through count(), reading the event's
        // counter as the clicking user.
        activity.findViewById(R.id.tv_activities_like).performClick();
        waitFor(() -> count(id, "interesteds_count", user) == 1);
        assertEquals(1, count(id, "interesteds_count", user));
        activity.findViewById(R.id.tv_activities_want_join).performClick();
        waitFor(() -> count(id, "want_joins_count", user) == 1);
        assertEquals(1, count(id, "want_joins_count", user));

        activity.findViewById(R.id.tv_activities_join_des).performClick();
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitiesUserActivity.class.getName(), users.getComponent().getClassName());
        // The id travels as an int extra; the assertion widens it back to long for the comparison.
        assertEquals(id, users.getIntExtra("bundle_source_id", 0));
    }

    @Test
    public void participantsPageListsTheInterestedUsers() throws Exception {
        AuthBean coach = login("教练老周");
        long id = createEvent("参与人员测试", coach).get("id").getAsLong();
        // Marks interest directly over HTTP, as a second user.
        call("PUT", "/api/v2/events/" + id + "/interest", null, login("篮球小王"));
        Intent intent = new Intent(AppApplication.getAppInstance(), ActivitiesUserActivity.class);
        // Cast to int because the participants screen reads "bundle_source_id" as an int extra.
        intent.putExtra("bundle_source_id", (int) id);
        Activity activity = Robolectric.buildActivity(ActivitiesUserActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "篮球小王") != null);
        assertNotNull(find(root, "篮球小王"));
    }

    @Test
    public void myActivitiesListsTheEventsTheUserCreated() throws Exception {
        AuthBean user = login("三分射手阿杰");
        createEvent("我的活动测试", user);
        Activity activity = Robolectric.buildActivity(MineActivitiesContainerActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "我的活动测试") != null);
        assertNotNull(find(root, "我的活动测试"));
    }

    @Test
    public void activitySearchListsTheMatchingEventsOnlyForAKeyword() throws Exception {
        AuthBean coach = login("教练老周");
        createEvent("搜索专用夜场赛", coach);
        createEvent("不相关的活动", coach);
        Activity activity = Robolectric.buildActivity(ActivitiesSearchActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Idles half a second so the list fragment is attached before it is taken as the first
        // fragment.
        idle(500);
        TSListFragment<?, ?> list = (TSListFragment<?, ?>) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        EditText input = activity.findViewById(R.id.fragment_activities_search_edittext);
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword of spaces only is not accepted, so the list's current keyword stays null.
        assertNull(((ActivitiesListContract.View) (Object) list).getCurrenKeyWords());

        input.setText(" 搜索专用 ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The accepted keyword has its surrounding spaces trimmed.
        assertEquals("搜索专用", ((ActivitiesListContract.View) (Object) list).getCurrenKeyWords());
        // The search pulls the list down; the pull's animation does not reach its listener under
        // Robolectric, so the test hands the refresh on as the layout does when it ends.
        list.onRefresh(activity.findViewById(R.id.refreshlayout));
        waitFor(() -> find(root, "搜索专用夜场赛") != null);
        assertNotNull(find(root, "搜索专用夜场赛"));
        // Only events matching the keyword are listed; the second event must stay absent.
        assertNull(find(root, "不相关的活动"));
    }

    @Test
    public void addressPickNeedsAreaAndDetailThenHandsTheAddressBack() throws Exception {
        login("篮球小王");
        Intent intent = new Intent(AppApplication.getAppInstance(), ChooseActivitiesAddressActivity.class);
        intent.putExtra("bundle_request_code", 1058);
        ActivityController<ChooseActivitiesAddressActivity> controller = Robolectric.buildActivity(ChooseActivitiesAddressActivity.class, intent).setup();
        Activity activity = controller.get();
        View confirm = activity.findViewById(R.id.tv_toolbar_right);
        // With neither area nor detail set, confirming leaves the screen open.
        confirm.performClick();
        assertTrue(!activity.isFinishing());

        GoodsAddressBean area = new GoodsAddressBean();
        area.setProvince("上海市");
        area.setCity("上海市");
        area.setCounty("浦东新区");
        Intent picked = new Intent(activity, ChooseActivitiesAddressActivity.class);
        picked.putExtra("bundle_goods_address", (android.os.Parcelable) area);
        // newIntent delivers the picked area as the area list's return would, through the screen's
        // new-intent handling.
        controller.newIntent(picked);
        ((EditText) activity.findViewById(R.id.et_detail_address)).setText("世纪大道100号");
        confirm.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries both the picked county and the typed detail.
        GoodsAddressBean back = shadowOf(activity).getResultIntent().getParcelableExtra("bundle_goods_address");
        assertEquals("浦东新区", back.getCounty());
        assertEquals("世纪大道100号", back.getDetail());
    }

    @Test
    public void reopeningTheAddressAndChangingOnlyTheDetailKeepsTheAreaOnTheForm() throws Exception {
        login("篮球小王");
        Activity form = Robolectric.buildActivity(CreateActivitiesActivity.class).setup().get();
        GoodsAddressBean picked = new GoodsAddressBean();
        picked.setProvince("江苏省");
        picked.setCity("苏州市");
        picked.setCounty("姑苏区");
        picked.setDetail("体育场路1号");
        // Fakes an earlier completed address pick on the form, under the fragment's
        // REQUEST_ADDRESS code.
        shadowOf(form).callOnActivityResult(CreateActivitiesFragment.REQUEST_ADDRESS, Activity.RESULT_OK, new Intent().putExtra("bundle_goods_address", (android.os.Parcelable) picked));
        form.findViewById(R.id.bt_activities_address).performClick();
        idle(100);
        // Reopening the picker passes the form's current address, which the new screen shows as
        // the area parts joined by spaces.
        ShadowActivity.IntentForResult toAddress = shadowOf(form).getNextStartedActivityForResult();
        Activity address = Robolectric.buildActivity(ChooseActivitiesAddressActivity.class, toAddress.intent).setup().get();
        assertTrue(shows(address, "江苏省 苏州市 姑苏区"));
        ((EditText) address.findViewById(R.id.et_detail_address)).setText("体育场路2号");
        address.findViewById(R.id.tv_toolbar_right).performClick();
        shadowOf(form).receiveResult(toAddress.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // The form shows the kept area followed by the new detail.
        assertTrue(shows(form, "江苏省 苏州市 姑苏区 体育场路2号"));
    }

    @Test
    public void anAreaPickedInTheAreaListReachesTheWaitingAddressScreenAndTheForm() throws Exception {
        login("篮球小王");
        Activity form = Robolectric.buildActivity(CreateActivitiesActivity.class).setup().get();
        form.findViewById(R.id.bt_activities_address).performClick();
        idle(100);
        ShadowActivity.IntentForResult toAddress = shadowOf(form).getNextStartedActivityForResult();
        ActivityController<ChooseActivitiesAddressActivity> address = Robolectric.buildActivity(ChooseActivitiesAddressActivity.class, toAddress.intent).setup();
        address.get().findViewById(R.id.tv_address).performClick();
        Intent next = nextStarted(address.get(), AreaListActivity.class);
        // a province, a city and a county from the bundled area list
        for (String place : new String[]{"江苏省", "苏州市", "姑苏区"}) {
            Activity areas = Robolectric.buildActivity(AreaListActivity.class, next).setup().get();
            View root = areas.getWindow().getDecorView();
            waitUntil(() -> find(root, place) != null);
            rowOf(find(root, place)).performClick();
            if (place.equals("姑苏区")) {
                areas.findViewById(R.id.tv_toolbar_right).performClick();
                next = nextStarted(areas, ChooseActivitiesAddressActivity.class);
            } else {
                next = nextStarted(areas, AreaListActivity.class);
            }
        }
        // the flags bring back the copy the form waits on, closing the lists above it
        int back = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Both flags must be set on the intent, so the waiting address screen is reused rather
        // than stacked again.
        assertEquals(back, next.getFlags() & back);
        address.newIntent(next);
        // The address screen shows the area with no separators, unlike the form, which joins the
        // parts with spaces.
        assertTrue(shows(address.get(), "江苏省苏州市姑苏区"));
        ((EditText) address.get().findViewById(R.id.et_detail_address)).setText("体育场路1号");
        address.get().findViewById(R.id.tv_toolbar_right).performClick();
        assertTrue(address.get().isFinishing());
        // (Robolectric files results by the screen's intent, which the list's later start replaced: hand it on by request code)
        shadowOf(form).callOnActivityResult(toAddress.requestCode, shadowOf(address.get()).getResultCode(), shadowOf(address.get()).getResultIntent());
        assertTrue(shows(form, "江苏省 苏州市 姑苏区 体育场路1号"));
    }

    @Test
    @Config(shadows = LocationScreensTest.HangzhouGeocoder.class)
    public void aPlacePickedOnTheMapFillsTheAddressWithItsDistrict() throws Exception {
        login("篮球小王");
        LocationScreensTest.phoneIsInHangzhou();
        Intent intent = new Intent(AppApplication.getAppInstance(), ChooseActivitiesAddressActivity.class).putExtra("bundle_request_code", 1058);
        Activity activity = Robolectric.buildActivity(ChooseActivitiesAddressActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_locaite).performClick();
        idle(100);
        // Tapping the locate icon starts the map picker for a result, which is built here from the
        // captured intent.
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        Activity pick = Robolectric.buildActivity(SendLocationActivity.class, map.intent).setup().get();
        TextView here = pick.findViewById(R.id.tv_current_location);
        // Waits until the picker shows the current city, before tapping it to choose that place.
        waitUntil(() -> "杭州市".contentEquals(here.getText()));
        here.performClick();
        shadowOf(activity).receiveResult(map.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The picked place fills province, city and district without separators, and the returned
        // county is the district.
        assertTrue(shows(activity, "浙江省杭州市西湖区"));
        ((EditText) activity.findViewById(R.id.et_detail_address)).setText("体育场路1号");
        activity.findViewById(R.id.tv_toolbar_right).performClick();
        assertTrue(activity.isFinishing());
        GoodsAddressBean back = shadowOf(activity).getResultIntent().getParcelableExtra("bundle_goods_address");
        assertEquals("西湖区", back.getCounty());
    }

    @Test
    public void createdActivityReachesTheServerWithItsFormOnlyOnceCoverAndAllFieldsAreGiven() throws Exception {
        AuthBean user = login("三分射手阿杰");
        ActivityController<CreateActivitiesActivity> controller = Robolectric.buildActivity(CreateActivitiesActivity.class).setup();
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> find(root, "训练营") != null);
        View publish = activity.findViewById(R.id.tv_toolbar_right);
        ((EditText) activity.findViewById(R.id.et_activities_title)).setText("新建活动全流程");
        // Publishing with only a title must not create an event; after 300 ms the server still has
        // none with that title.
        publish.performClick();
        idle(300);
        assertTrue(eventsTitled("新建活动全流程", user).size() == 0);

        // the cover the photo picker hands back
        java.io.File cover = new java.io.File(activity.getCacheDir(), "cover.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBean picked = new ImageBean();
        picked.setImgUrl(cover.getAbsolutePath());
        ((CreateActivitiesFragment) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0))
                .getPhotoSuccess(java.util.Collections.singletonList(picked));
        // the detail written in the editor
        activity.findViewById(R.id.iv_activities_content).performClick();
        // Idles over a second before reading the started intent, so the editor launch has taken
        // place.
        idle(1100);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        TSEditorActivity page = Robolectric.buildActivity(TSEditorActivity.class, editor).setup().get();
        // the page's result(): the html written
        ((TSEditorFragment) page.getSupportFragmentManager().getFragments().get(0)).mPresenter.handleResultData("{\"html\":\"<p>全场五对五</p>\",\"empty\":false}");
        shadowOf(activity).receiveResult(editor, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // the day picked
        activity.findViewById(R.id.bt_activities_time).performClick();
        idle(300);
        // Confirms the date dialog with its default selection.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // the address picked
        activity.findViewById(R.id.bt_activities_address).performClick();
        Intent addressPick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseActivitiesAddressActivity.class.getName(), addressPick.getComponent().getClassName());
        GoodsAddressBean address = new GoodsAddressBean();
        address.setProvince("上海市");
        address.setCity("上海市");
        address.setCounty("徐汇区");
        address.setDetail("体育场路1号");
        shadowOf(activity).receiveResult(addressPick, Activity.RESULT_OK, new Intent().putExtra("bundle_goods_address", (android.os.Parcelable) address));
        // the category
        find(root, "训练营").performClick();
        publish.performClick();
        waitFor(() -> eventsTitled("新建活动全流程", user).size() == 1);
        JsonObject created = eventsTitled("新建活动全流程", user).get(0).getAsJsonObject();
        // The server stores the area as province, city and county joined by spaces, and the detail
        // as address.
        assertEquals("上海市 上海市 徐汇区", created.get("area").getAsString());
        assertEquals("体育场路1号", created.get("address").getAsString());
        assertEquals("训练营", created.getAsJsonObject("category").get("name").getAsString());
        assertEquals("<p>全场五对五</p>", created.get("content").getAsString());
        // A non-empty avatar URL shows that the cover was uploaded and attached to the event.
        assertTrue(created.getAsJsonObject("avatar").get("url").getAsString().length() > 0);
    }

    private static com.google.gson.JsonArray eventsTitled(String title, AuthBean auth) {
        try {
            // The keyword is URL-encoded, and up to 100 events are returned; any failure becomes
            // an AssertionError so this can be called inside waitFor's lambda.
            return call("GET", "/api/v2/events?limit=100&keyword=" + java.net.URLEncoder.encode(title, "UTF-8"), null, auth).getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject createEvent(String title, AuthBean auth) throws Exception {
        // Uses the first category the server lists.
        long category = call("GET", "/api/v2/event-categories", null, auth).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
        // Every event made here has the same fixed date, content, area and address; only the title
        // and creator vary.
        return call("POST", "/api/v2/events", "{\"title\":\"" + title + "\",\"date\":\"2030-05-01 00:00:00\",\"content\":\"比赛说明\","
                + "\"area\":\"上海市 浦东新区\",\"address\":\"体育馆\",\"category_id\":" + category + "}", auth).getAsJsonObject();
    }

    private static int count(long event, String key, AuthBean auth) {
        try {
            // Reads one numeric field, such as a counter, from the event's server detail; failures
            // become AssertionErrors for use inside lambdas.
            return call("GET", "/api/v2/events/" + event, null, auth).getAsJsonObject().get(key).getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
