/*
 * Drives the "mine" screens against a stub server seeded once per class with three users. Their
 * followings are set so that only 我的甲 and 我的丁 follow each other. Each test logs in through
 * ScreenTestSupport, seeds more data through HomeSeeds, StoreSeeds or asUser where needed, and
 * builds an activity with Robolectric. It then polls with await until server-driven views or list
 * data appear. Helpers find shown views by text or by content description, and nextStarted checks
 * which activity an action launches. The server and its seeded users are shared by all tests, so
 * users added inside a test have names and phones not used elsewhere in the class.
 */
package com.ellevan.abcplus.modules.home.mine;

import static com.ellevan.abcplus.ScreenTestSupport.asUser;
import static com.ellevan.abcplus.ScreenTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.modules.home.message.notifacationlist.NotificationActivity;
import com.ellevan.abcplus.modules.home.mine.collect.MineCircleContainerActivity;
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListFragment;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.ellevan.abcplus.modules.home.mine.circle.MineCircleListActivity;
import com.ellevan.abcplus.modules.home.mine.publish_container.MyPublishContentContainerActivity;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.home.mine.friends.MyFriendsListActivity;
import com.ellevan.abcplus.modules.home.mine.invite.InvitePicActivity;
import com.ellevan.abcplus.modules.home.mine.invite.filinvitecode.FillInviteCodeActivity;
import com.ellevan.abcplus.modules.home.mine.mycode.MyCodeActivity;
import com.ellevan.abcplus.modules.register.complete.CompleteUserInfoActivity;
import com.ellevan.abcplus.modules.home.mine.scan.ScanCodeActivity;
import com.ellevan.abcplus.modules.home.mine.coupon.MyCouponsActivity;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stub.server.HomeSeeds;
import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The "mine" screens: the profile page and its entries, coupons, friends and the VIP page (payment answers unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MineScreensTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // 我的甲 follows 我的乙 and 我的丁, 我的丁 follows 我的甲 back, and 我的乙 follows no one. That makes 我的丁
        // the only mutual follow of 我的甲.
        base = StubServer.start(null);
        StoreSeeds.add("{\"users\":["
                + "{\"name\":\"我的甲\",\"phone\":\"13900000201\",\"password\":\"123456\",\"intro\":\"周末打球\",\"followings\":[\"我的乙\",\"我的丁\"]},"
                + "{\"name\":\"我的丁\",\"phone\":\"13900000204\",\"password\":\"123456\",\"followings\":[\"我的甲\"]},"
                + "{\"name\":\"我的乙\",\"phone\":\"13900000202\",\"password\":\"123456\"}]}");
    }

    /**
     * The suppliers passed here return null until their condition holds and a non-null value once
     * it does. Callers use that value, such as the bitmap, the dialog or the fragment found.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        return ScreenTestSupport.await(value, 10_000);
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the given string. Only a match that
     * isShown, meaning it and all its ancestors are visible, is returned. When there is none it
     * returns null, which keeps an enclosing await polling.
     */
    static View shownWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view.isShown()) return view;
        return null;
    }

    static Intent nextStarted(Activity activity, Class<?> screen) throws InterruptedException {
        return ScreenTestSupport.nextStarted(activity, screen, 10_000);
    }

    @Test
    public void minePageShowsTheServerUserAndItsNoticesAndOpensItsEntries() throws Exception {
        login("我的甲");
        HomeSeeds.notify("我的甲", "欢迎加入");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView name = mine.findViewById(R.id.tv_mine_name);
        // The name comes from the server, so the test waits until the view shows it before
        // checking the intro.
        await(() -> "我的甲".contentEquals(name.getText()) ? name : null);
        assertEquals("周末打球", ((TextView) mine.findViewById(R.id.tv_mine_intro)).getText().toString());
        View systemTip = mine.findViewById(R.id.v_mine_system_tip);
        // The tip view only turns visible after the notice seeded above has been loaded, so the
        // test waits for it.
        await(() -> systemTip.getVisibility() == View.VISIBLE ? systemTip : null);
        // the notice entry beside the dot opens the notice list
        mine.findViewById(R.id.tv_mine_notice).performClick();
        nextStarted(mine, NotificationActivity.class);

        mine.findViewById(R.id.tv_mine_vip).performClick();
        nextStarted(mine, VipActivity.class);
        mine.findViewById(R.id.tv_mine_coupons).performClick();
        nextStarted(mine, MyCouponsActivity.class);
    }

    @Test
    public void couponsListShowsTheServerCouponsAndOffersARetryWhenLoadingFails() throws Exception {
        // With no saved auth the first load fails, so the screen must show the retry button and
        // the load-failed title.
        AppApplication.getAppInstance().getAuthRepository().clearAuthBean(true);
        ActivityController<MyCouponsActivity> controller = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        MyCouponsActivity coupons = controller.get();
        await(() -> coupons.retryButton.isShown() ? coupons : null);
        assertEquals(coupons.getString(R.string.coupon_load_failed), coupons.emptyTitle.getText().toString());

        login("我的乙");
        // After logging in, retry reloads the list. 我的乙 has no coupons yet, so the retry button
        // hides and the empty layout shows the empty title.
        coupons.retryButton.performClick();
        await(() -> coupons.retryButton.getVisibility() == View.GONE && coupons.emptyLayout.getVisibility() == View.VISIBLE ? coupons : null);
        assertEquals(coupons.getString(R.string.coupon_empty_title), coupons.emptyTitle.getText().toString());

        // the list is fetched again each time the screen comes back
        HomeSeeds.giveCoupon("我的乙", 500, 10);
        // Pausing and resuming the screen must fetch again and pick up the coupon seeded just
        // before.
        controller.pause().resume();
        await(() -> coupons.couponAdapter.getItemCount() == 1 ? coupons : null);
        assertEquals(View.GONE, coupons.emptyLayout.getVisibility());
        View shown = coupons.findViewById(R.id.rv_coupons);
        // Measuring and laying out the list at 1080x1920 gives RecyclerView a layout pass so it
        // creates and binds the row views. Without that pass there is no row view to find by its
        // text.
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1080, 1920);
        assertNotNull(shownWithText(shown, "会员立减券"));
    }

    @Test
    public void vipPurchaseMakesAnUnpaidOrderAndTheMembershipStays() throws Exception {
        // A user added only for this test keeps the server's order list for this name down to the
        // one order checked below.
        StoreSeeds.add("{\"users\":[{\"name\":\"我的丙\",\"phone\":\"13900000203\",\"password\":\"123456\"}]}");
        login("我的丙");
        HomeSeeds.giveCoupon("我的丙", 500, 10);
        // the payment ways the boot config gives
        AppApplication.getAppInstance().getSystemRepository().saveBootConfig(
                JsonParser.parseString("{\"vip_switch\":true,\"wallet\":{\"recharge\":{\"types\":[\"alipay\"]}}}").getAsJsonObject());
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        View decor = vip.getWindow().getDecorView();
        // the server's plans: 球星会员 at 18 yuan a month
        await(() -> described(decor, "18元"));
        // The agreement view is matched by content description and must be clicked before the buy
        // button is used.
        await(() -> described(decor, "同意会员服务协议")).performClick();
        // with the coupon the button offers the lower price
        await(() -> shownWithText(decor, "优惠开通")).performClick();

        // The payment choices appear in a dialog, so the dialog's own window is searched rather
        // than the activity's.
        Dialog sheet = await(ShadowDialog::getLatestDialog);
        await(() -> shownWithText(sheet.getWindow().getDecorView(), vip.getString(R.string.alipay))).performClick();
        // Polls the server until the order made by the click has been recorded.
        await(() -> HomeSeeds.vipOrders("我的丙").isEmpty() ? null : true);
        JsonObject order = HomeSeeds.vipOrders("我的丙").get(0);
        assertEquals("unpaid", order.get("status").getAsString());
        // the best coupon comes off the plan's price
        assertTrue(order.has("coupon_id"));
        int months = order.get("cost_type").getAsInt();
        // Plan prices in fen by length are 1 month 1800, 3 months 4800, and any other length
        // 16800. With the 500-fen coupon, a one-month order must amount to 1800 - 500 = 1300.
        int priceFen = months == 1 ? 1800 : months == 3 ? 4800 : 16800;
        assertEquals(priceFen - 500, order.get("amount").getAsInt());
        // The order is left unpaid, so the user must not have become a member.
        assertFalse(HomeSeeds.isVip("我的丙"));
    }

    @Test
    public void friendsAreTheFollowingsWhoFollowBack() throws Exception {
        login("我的甲");
        MyFriendsListActivity activity = Robolectric.buildActivity(MyFriendsListActivity.class).setup().get();
        List<UserInfoBean> friends = activity.mContanierFragment.getListDatas();
        await(() -> friends.isEmpty() ? null : friends);
        // 我的甲 follows two users, but only 我的丁 follows back, so the list holds exactly one friend.
        assertEquals(1, friends.size());
        assertEquals("我的丁", friends.get(0).getName());
    }

    @Test
    public void aFriendAfterAFullPageOfFollowingsWhoDoNotFollowBackIsShown() throws Exception {
        StringBuilder users = new StringBuilder("{\"users\":[");
        StringBuilder followings = new StringBuilder();
        // Adds twenty users who do not follow back. Their phones run from 13900000910 (i=0) to
        // 13900000929 (i=19), apart from the 931 and 932 used below.
        for (int i = 0; i < 20; i++) {
            users.append("{\"name\":\"关注的人").append(i).append("\",\"phone\":\"139000009").append(10 + i).append("\",\"password\":\"123456\"},");
            followings.append("\"关注的人").append(i).append("\",");
        }
        users.append("{\"name\":\"翻页的好友\",\"phone\":\"13900000931\",\"password\":\"123456\",\"followings\":[\"翻页的人\"]},")
                .append("{\"name\":\"翻页的人\",\"phone\":\"13900000932\",\"password\":\"123456\",\"followings\":[")
                .append(followings).append("\"翻页的好友\"]}]}");
        StoreSeeds.add(users.toString());
        login("翻页的人");
        MyFriendsListActivity activity = Robolectric.buildActivity(MyFriendsListActivity.class).setup().get();
        List<UserInfoBean> friends = activity.mContanierFragment.getListDatas();
        await(() -> friends.isEmpty() ? null : friends);
        // The mutual friend must still be listed alone, even though twenty non-mutual followings
        // come before it.
        assertEquals(1, friends.size());
        assertEquals("翻页的好友", friends.get(0).getName());
    }

    @Test
    public void myCodeScannedShowsTheUserIdAndALinkOpensTheBrowser() throws Exception {
        login("我的乙");
        MyCodeActivity myCode = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
        ImageView code = myCode.findViewById(R.id.iv_user_code);
        // Waits until the code image holds a bitmap, then feeds that bitmap to the scanner as a
        // camera frame.
        Bitmap bitmap = await(() -> code.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) code.getDrawable()).getBitmap() : null);

        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        ZXingView scanner = scan.findViewById(R.id.zx_scan);
        scanner.scanFrame(bitmap);
        TextView snack = scan.findViewById(R.id.tv_ts_snack);
        String userId = String.valueOf(AppApplication.getCurrentUserId());
        // The user's code scans to the current user id. That text is not a link, so it shows in
        // the snack bar and the scanner screen stays open.
        await(() -> userId.contentEquals(snack.getText()) ? snack : null);
        assertFalse(scan.isFinishing());

        ScanCodeActivity link = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        ((ZXingView) link.findViewById(R.id.zx_scan)).scanFrame(QRCodeEncoder.syncEncodeQRCode("https://example.org/match/1", 400, Color.BLACK));
        Intent browser = await(() -> shadowOf(link).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/match/1", browser.getDataString());
        assertTrue(link.isFinishing());
    }

    @Test
    public void aCodeThatIsNotALinkIsShownAndTheScannerGoesOnToTheNextCode() throws Exception {
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        ZXingView scanner = scan.findViewById(R.id.zx_scan);
        scanner.scanFrame(QRCodeEncoder.syncEncodeQRCode("球友口令 246810", 400, Color.BLACK));
        TextView snack = scan.findViewById(R.id.tv_ts_snack);
        await(() -> "球友口令 246810".contentEquals(snack.getText()) ? snack : null);

        // A second code scanned by the same scanner must still be handled, which shows that
        // scanning went on after the first non-link code.
        scanner.scanFrame(QRCodeEncoder.syncEncodeQRCode("https://example.org/match/2", 400, Color.BLACK));
        Intent browser = await(() -> shadowOf(scan).getNextStartedActivity());
        assertEquals("https://example.org/match/2", browser.getDataString());
    }

    @Test
    public void inviteCodeShownToOneUserIsFilledInByAnotherAndTheServerRecordsIt() throws Exception {
        StoreSeeds.add("{\"users\":[{\"name\":\"邀请人\",\"phone\":\"13900000205\",\"password\":\"123456\"},"
                + "{\"name\":\"被邀请人\",\"phone\":\"13900000206\",\"password\":\"123456\"}]}");
        login("邀请人");
        // The inviter's token is kept so the inviter's invitations can be queried after the user
        // switches.
        String inviterToken = AppApplication.currentAuth().getToken();
        InvitePicActivity invite = Robolectric.buildActivity(InvitePicActivity.class).setup().get();
        String code = ((TextView) invite.findViewById(R.id.tv_invite_code)).getText().toString();
        assertFalse(code.isEmpty());

        login("被邀请人");
        FillInviteCodeActivity fill = Robolectric.buildActivity(FillInviteCodeActivity.class).setup().get();
        EditText input = fill.findViewById(R.id.et_invite_code);
        TextView snack = fill.findViewById(R.id.tv_ts_snack);
        // An unknown code must give the invalid-code message and leave the screen open.
        input.setText("NOSUCHCODE");
        fill.findViewById(R.id.bt_sure).performClick();
        await(() -> "邀请码无效".contentEquals(snack.getText()) ? snack : null);
        assertFalse(fill.isFinishing());

        Thread.sleep(1100); // a second tap within a second is dropped
        // Spaces around the real code must not make it fail.
        input.setText(" " + code + " ");
        fill.findViewById(R.id.bt_sure).performClick();
        // A valid code opens the profile completion screen and finishes this one.
        nextStarted(fill, CompleteUserInfoActivity.class);
        assertTrue(fill.isFinishing());
        // The inviter's invitations are fetched directly with the inviter's token. The invitee's
        // name must appear, and the body is the assert message if it does not.
        String invitations = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/user/invitations"))
                .header("Authorization", "Bearer " + inviterToken).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(invitations, invitations.contains("被邀请人"));
    }

    @Test
    public void myCirclesListsTheCirclesJoinedOnTheServer() throws Exception {
        login("我的乙");
        // login switches which user asUser acts as, so each circle is created by a different user.
        asUser("POST", "/api/v2/circles", "{\"name\":\"我的乙的圈子\"}");
        login("我的丁");
        asUser("POST", "/api/v2/circles", "{\"name\":\"别人的圈子\"}");
        login("我的乙");
        MineCircleListActivity activity = Robolectric.buildActivity(MineCircleListActivity.class).setup().get();
        List<CircleListBean> circles = activity.mContanierFragment.getListDatas();
        await(() -> circles.isEmpty() ? null : circles);
        List<String> names = new ArrayList<>();
        for (CircleListBean circle : circles) names.add(circle.getName());
        // Only the circle made by 我的乙 may appear, not the one made by 我的丁.
        assertTrue(names.contains("我的乙的圈子"));
        assertFalse(names.contains("别人的圈子"));
    }

    @Test
    public void myPublishedTabListsOnlyMyFeeds() throws Exception {
        login("我的丁");
        asUser("POST", "/api/v2/feeds", "{\"feed_content\":\"我的丁的动态\"}");
        login("我的乙");
        asUser("POST", "/api/v2/feeds", "{\"feed_content\":\"我的乙的动态\"}");
        MyPublishContentContainerActivity activity = Robolectric.buildActivity(MyPublishContentContainerActivity.class).setup().get();
        DynamicFragment dynamics = await(() -> {
            // The feed list is nested: it is a child of the first fragment in the activity's
            // manager. await keeps polling until that child is attached.
            for (Fragment child : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                if (child instanceof DynamicFragment) return (DynamicFragment) child;
            }
            return null;
        });
        List<DynamicDetailBean> feeds = dynamics.getListDatas();
        await(() -> feeds.isEmpty() ? null : feeds);
        List<String> contents = new ArrayList<>();
        for (DynamicDetailBean feed : feeds) contents.add(feed.getFeed_content());
        assertTrue(contents.contains("我的乙的动态"));
        assertFalse(contents.contains("我的丁的动态"));
    }

    @Test
    public void collectionsShowTheGoodsFavoritedOnTheServer() throws Exception {
        login("我的丁");
        // The id from the create response is used to favorite this product as 我的乙.
        long liked = JsonParser.parseString(asUser("POST", "/api/v2/mall/commodities", "{\"title\":\"收藏的篮球鞋\",\"category_id\":1}"))
                .getAsJsonObject().get("id").getAsLong();
        asUser("POST", "/api/v2/mall/commodities", "{\"title\":\"没收藏的护膝\",\"category_id\":1}");
        login("我的乙");
        asUser("PUT", "/api/v2/mall/commodities/" + liked + "/favorite", "");
        MineCircleContainerActivity activity = Robolectric.buildActivity(MineCircleContainerActivity.class).setup().get();
        GoodsListFragment goods = await(() -> {
            // The goods list is a child of the container fragment, found once it is attached.
            for (Fragment child : activity.mContanierFragment.getChildFragmentManager().getFragments()) {
                if (child instanceof GoodsListFragment) return (GoodsListFragment) child;
            }
            return null;
        });
        List<GoodsBean> shown = goods.getListDatas();
        await(() -> shown.isEmpty() ? null : shown);
        List<String> titles = new ArrayList<>();
        for (GoodsBean bean : shown) titles.add(bean.getTitle());
        assertTrue(titles.contains("收藏的篮球鞋"));
        // Only the product 我的乙 favorited may be listed, not the other one 我的丁 made.
        assertFalse(titles.contains("没收藏的护膝"));
    }

    /**
     * Works like shownWithText but matches content descriptions, for views found by their
     * description rather than their text.
     */
    static View described(View root, String part) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, part, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) if (view.isShown()) return view;
        return null;
    }
}
