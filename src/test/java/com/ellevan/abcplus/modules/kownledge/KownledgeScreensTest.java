/*
 * Tests the paid-knowledge screens (grid, detail, chapter lock, ordering, creation, search and
 * exchange orders) against one StubServer seeded from a file and shared by the class. Setup goes
 * straight to the server through call, createItem and addChapter, and through
 * KownledgeWalletPayments for coins and paid status. useInApp then stores a user's auth in the
 * app, so the screen opened next acts as that user. User names, phones and item titles all carry a
 * SEQ number, so data left by other tests cannot collide with per-author counts or title checks.
 * Screens are then polled with waitFor until their network results show.
 */
package com.ellevan.abcplus.modules.kownledge;

import static com.ellevan.abcplus.ScreenTestSupport.call;
import static com.ellevan.abcplus.ScreenTestSupport.open;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.kownledge.chapter.detail.ChapterDetailActivity;
import com.ellevan.abcplus.modules.kownledge.chapter.publish.PublishChapterActivity;
import com.ellevan.abcplus.modules.kownledge.container.KownledgeContainerActivity;
import com.ellevan.abcplus.modules.kownledge.create.CreateKownledgeActivity;
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity;
import com.ellevan.abcplus.modules.kownledge.list.buyed.KownledgeBuyedActivity;
import com.ellevan.abcplus.modules.kownledge.order.KownledgeOrderActivity;
import com.ellevan.abcplus.modules.kownledge.order.exchange.ExchangeOrderContainerActivity;
import com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListActivity;
import com.ellevan.abcplus.modules.kownledge.search.SearchKownContainerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.atomic.AtomicLong;

import stub.server.KownledgeWalletPayments;
import stub.server.StubServer;

/** Paid knowledge screens against the server stand-in: lists, detail, chapters locked until paid, orders. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KownledgeScreensTest {

    /**
     * Used only for the cover upload in createItem, which PUTs bytes to the URL the storage task
     * returns instead of going through call.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /** Unique names and phones for the users each test signs up on the shared server. */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000);

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void containerGridShowsTheServersItems() throws Exception {
        AuthBean author = signUp("知识作者");
        String title = "篮板卡位" + SEQ.incrementAndGet();
        // Price 100 and 10 coins as score. Only the title matters for the grid.
        createItem(author, title, 100, 10);
        // The author creates the item, but the grid is opened as a different, freshly signed-up
        // reader.
        useInApp(signUp("知识读者"));
        Activity activity = Robolectric.buildActivity(KownledgeContainerActivity.class).setup().get();
        waitFor(() -> shows(activity, title));
        assertTrue(shows(activity, title));
    }

    @Test
    public void detailShowsTheItemAndItsChapters() throws Exception {
        AuthBean author = signUp("知识作者");
        String title = "挡拆配合" + SEQ.incrementAndGet();
        JsonObject item = createItem(author, title, 100, 10);
        addChapter(author, item, "第一章 站位", "付费的细节");
        // Only the first feed reposts this item, through repostable_type knowledge and its id. The
        // unrelated second feed must not show on the detail page.
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"挡拆讲得好\",\"repostable_type\":\"knowledge\",\"repostable_id\":" + item.get("id") + "}", author);
        call("POST", "/api/v2/feeds", "{\"feed_content\":\"与知识无关的动态\"}", author);
        useInApp(signUp("知识读者"));
        Bundle extras = new Bundle();
        // Plain Gson, not the application's instance, turns the server JSON into the parcelable
        // bean.
        extras.putParcelable("bundle_data_kownledge", new Gson().fromJson(item, KownledgeBean.class));
        Activity activity = open(KownledgeDetailActivity.class, extras);
        // Waits for both the chapter list and the feed section, since they load separately.
        waitFor(() -> shows(activity, "第一章 站位") && shows(activity, "挡拆讲得好"));
        assertTrue(shows(activity, title));
        assertTrue(shows(activity, "第一章 站位"));
        assertFalse(shows(activity, "与知识无关的动态"));
    }

    @Test
    public void chapterPaidContentStaysLockedUntilTheOrderIsPaid() throws Exception {
        AuthBean author = signUp("知识作者");
        // Price 100 and score 0, so the item can only be paid for with money, not coins.
        JsonObject item = createItem(author, "防守脚步" + SEQ.incrementAndGet(), 100, 0);
        JsonObject chapter = addChapter(author, item, "第一课", "只给买家的内容");
        AuthBean reader = signUp("知识读者");
        useInApp(reader);
        Bundle extras = new Bundle();
        extras.putParcelable("bundle_chapter_data", new Gson().fromJson(chapter, ChapterBean.class));

        Activity locked = open(ChapterDetailActivity.class, extras);
        // A locked chapter shows ll_pay_tips and keeps webview_pay hidden. The paid state below
        // reverses both.
        waitFor(() -> locked.findViewById(R.id.ll_pay_tips).isShown());
        assertTrue(locked.findViewById(R.id.ll_pay_tips).isShown());
        assertFalse(locked.findViewById(R.id.webview_pay).isShown());

        // Bought through Alipay from the order screen: the payment answers unpaid, the chapter stays locked.
        AppApplication.getAppInstance().refreshAppConfig(new RequestAppConfigFlag(), true);
        // The order screen is opened only after the refreshed system config is stored. A non-null
        // invite field is what the test takes as the sign that the config arrived.
        waitFor(() -> SystemRepository.getSystemConfigBean(AppApplication.getAppInstance()).getInvite() != null);
        Bundle orderExtras = new Bundle();
        orderExtras.putParcelable("kownledge_data", new Gson().fromJson(item, KownledgeBean.class));
        Activity buy = open(KownledgeOrderActivity.class, orderExtras);
        // Selects the ll_alipay channel before confirming.
        buy.findViewById(R.id.ll_alipay).performClick();
        TextView sure = buy.findViewById(R.id.bt_sure);
        // bt_sure is tapped only once it is enabled, after the screen has finished preparing.
        waitFor(sure::isEnabled);
        sure.performClick();
        // The order is created asynchronously, so the reader's order list is polled until it has
        // one entry.
        waitFor(() -> call("/api/v2/knowledge-orders", reader).getAsJsonArray().size() > 0);
        JsonObject order = call("/api/v2/knowledge-orders", reader).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Alipay_AopApp", order.get("pay_method").getAsString());
        // The order records the channel chosen above, with pay_status "1".
        assertEquals("1", order.get("pay_status").getAsString());
        // A new chapter screen fetches again, so it reflects the server's current order state.
        Activity stillLocked = open(ChapterDetailActivity.class, extras);
        waitFor(() -> stillLocked.findViewById(R.id.ll_pay_tips).isShown());
        assertFalse(stillLocked.findViewById(R.id.webview_pay).isShown());

        // Marks the order paid directly on the server, with no payment flow.
        KownledgeWalletPayments.markKnowledgeOrderPaid(order.get("id").getAsLong());
        // A third open, after the order is paid, must show the paid content and hide the tips.
        Activity paid = open(ChapterDetailActivity.class, extras);
        waitFor(() -> paid.findViewById(R.id.webview_pay).isShown());
        assertTrue(paid.findViewById(R.id.webview_pay).isShown());
        assertFalse(paid.findViewById(R.id.ll_pay_tips).isShown());
    }

    @Test
    public void coinsOrderTakesTheCoinsAndListsTheOrder() throws Exception {
        AuthBean author = signUp("知识作者");
        String title = "罚球节奏" + SEQ.incrementAndGet();
        // Price 0 and score 15. With the 40 coins given below, a coin purchase leaves 40 - 15 =
        // 25.
        JsonObject item = createItem(author, title, 0, 15);
        AuthBean reader = signUp("知识读者");
        KownledgeWalletPayments.giveCoins(reader.getUser().getUser_id(), 40);
        // Logs in again through the API after the coins are given. The raw JSON reply goes to
        // useInApp, which converts it to an AuthBean.
        useInApp(call("POST", "/api/v2/auth/login", "{\"login\":\"" + reader.getUser().getName() + "\",\"password\":\"123456\"}", null));
        Bundle extras = new Bundle();
        extras.putParcelable("kownledge_data", new Gson().fromJson(item, KownledgeBean.class));
        Activity activity = open(KownledgeOrderActivity.class, extras);
        TextView sure = activity.findViewById(R.id.bt_sure);
        waitFor(sure::isEnabled);
        sure.performClick();
        // The coins are taken asynchronously, so the balance is polled until it reaches 25.
        waitFor(() -> coins(reader) == 25);
        assertEquals(25, coins(reader));
        JsonArray orders = call("GET", "/api/v2/knowledge-orders", null, reader).getAsJsonArray();
        // A coin-paid order carries pay_status "2", unlike the "1" of the unpaid orders in other
        // tests.
        assertEquals("2", orders.get(0).getAsJsonObject().get("pay_status").getAsString());
        assertEquals(item.get("id").getAsLong(), orders.get(0).getAsJsonObject().get("knowledge_id").getAsLong());

        // The bought-items list must include the item just paid for.
        Activity bought = open(KownledgeBuyedActivity.class, new Bundle());
        waitFor(() -> shows(bought, title));
        assertTrue(shows(bought, title));

        // The author's order list shows the sale with its buyer.
        useInApp(author);
        Activity sold = open(KownOrderMsgListActivity.class, null);
        waitFor(() -> shows(sold, title));
        assertTrue(shows(sold, title));
        // The seller's order messages name the buyer as well as the item.
        assertTrue(shows(sold, reader.getUser().getName()));
    }

    @Test
    public void aShortCoinBalancePaysThroughWechatAndTheOrderStaysUnpaid() throws Exception {
        AuthBean author = signUp("知识作者");
        JsonObject item = createItem(author, "背身单打" + SEQ.incrementAndGet(), 0, 15);
        AuthBean reader = signUp("知识读者");
        // 5 coins are fewer than the 15 needed, so the pay-type container shows and the order goes
        // through another channel.
        KownledgeWalletPayments.giveCoins(reader.getUser().getUser_id(), 5);
        useInApp(call("POST", "/api/v2/auth/login", "{\"login\":\"" + reader.getUser().getName() + "\",\"password\":\"123456\"}", null));
        AppApplication.getAppInstance().refreshAppConfig(new RequestAppConfigFlag(), true);
        waitFor(() -> SystemRepository.getSystemConfigBean(AppApplication.getAppInstance()).getInvite() != null);
        Bundle extras = new Bundle();
        extras.putParcelable("kownledge_data", new Gson().fromJson(item, KownledgeBean.class));
        Activity activity = open(KownledgeOrderActivity.class, extras);
        assertTrue(activity.findViewById(R.id.ll_pay_type_container).isShown());
        TextView sure = activity.findViewById(R.id.bt_sure);
        waitFor(sure::isEnabled);
        sure.performClick();
        waitFor(() -> call("/api/v2/knowledge-orders", reader).getAsJsonArray().size() > 0);
        JsonObject order = call("/api/v2/knowledge-orders", reader).getAsJsonArray().get(0).getAsJsonObject();
        // The order is recorded with pay_method WechatPay_App and pay_status "1".
        assertEquals("WechatPay_App", order.get("pay_method").getAsString());
        assertEquals("1", order.get("pay_status").getAsString());
        // The balance stays at 5: no coins are taken for this order.
        assertEquals(5, coins(reader));
    }

    @Test
    public void theNextOrderScreenPicksThePayChannelChosenLastTime() throws Exception {
        AuthBean author = signUp("知识作者");
        JsonObject item = createItem(author, "低位背打" + SEQ.incrementAndGet(), 100, 0);
        useInApp(signUp("知识读者"));
        AppApplication.getAppInstance().refreshAppConfig(new RequestAppConfigFlag(), true);
        waitFor(() -> SystemRepository.getSystemConfigBean(AppApplication.getAppInstance()).getInvite() != null);
        Bundle extras = new Bundle();
        extras.putParcelable("kownledge_data", new Gson().fromJson(item, KownledgeBean.class));
        Activity first = open(KownledgeOrderActivity.class, extras);
        // The first screen starts with rb_select_wxpay checked. Tapping ll_alipay switches the
        // check to rb_select_alipay.
        assertTrue(((CompoundButton) first.findViewById(R.id.rb_select_wxpay)).isChecked());
        first.findViewById(R.id.ll_alipay).performClick();
        assertTrue(((CompoundButton) first.findViewById(R.id.rb_select_alipay)).isChecked());

        // A fresh order screen with the same extras must come up with the last chosen channel
        // already checked.
        Activity again = open(KownledgeOrderActivity.class, extras);
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_select_alipay)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.rb_select_wxpay)).isChecked());
    }

    @Test
    public void createKownledgeSendsTheItemToTheServer() throws Exception {
        AuthBean author = signUp("知识作者");
        useInApp(author);
        Activity activity = open(CreateKownledgeActivity.class, null);
        String title = "运球基本功" + SEQ.incrementAndGet();
        ((EditText) activity.findViewById(R.id.et_kownledge_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_kownledge_desc)).setText("从低运球练起");
        // Without a price or coins nothing is sent; the button comes back with the message gone.
        View publish = activity.findViewById(R.id.tv_publish);
        // Publishing with neither price nor coins shows 请设置价格, sends nothing, and re-enables the
        // button.
        publish.performClick();
        assertTrue(shows(activity, "请设置价格"));
        waitFor(publish::isEnabled);
        // The author has no items on the server, so the first tap created nothing.
        assertEquals(0, itemsOf(author).size());
        Thread.sleep(1000); // the button takes one tap a second

        ((EditText) activity.findViewById(R.id.et_take_gold)).setText("12");
        // With 12 coins set, publishing goes through. The coins are stored as the item's score.
        activity.findViewById(R.id.tv_publish).performClick();
        waitFor(() -> itemsOf(author).size() > 0);
        JsonArray mine = itemsOf(author);
        // Exactly one item, so the rejected first tap left nothing behind.
        assertEquals(1, mine.size());
        assertEquals(title, mine.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(12, mine.get(0).getAsJsonObject().get("score").getAsLong());
    }

    @Test
    public void createKownledgeWithOnlyAPointForThePriceAsksForAPrice() throws Exception {
        AuthBean author = signUp("知识作者");
        useInApp(author);
        Activity activity = open(CreateKownledgeActivity.class, null);
        ((EditText) activity.findViewById(R.id.et_kownledge_title)).setText("投篮手型" + SEQ.incrementAndGet());
        ((EditText) activity.findViewById(R.id.et_kownledge_desc)).setText("手腕下压");
        ((EditText) activity.findViewById(R.id.et_take_price)).setText(".");
        // A lone "." is not a usable price, so the screen asks for a price as if none were given.
        activity.findViewById(R.id.tv_publish).performClick();
        assertTrue(shows(activity, "请设置价格"));
        assertEquals(0, itemsOf(author).size());
    }

    @Test
    public void publishChapterAddsAPaidChapter() throws Exception {
        AuthBean author = signUp("知识作者");
        JsonObject item = createItem(author, "传球视野" + SEQ.incrementAndGet(), 100, 5);
        useInApp(author);
        Bundle extras = new Bundle();
        // The publish screen takes the item id as a long under bundle_kownledge_id.
        extras.putLong("bundle_kownledge_id", item.get("id").getAsLong());
        Activity activity = open(PublishChapterActivity.class, extras);
        ((EditText) activity.findViewById(R.id.et_chapter_title)).setText("第二章 击地传球");
        ((EditText) activity.findViewById(R.id.et_chapter_content)).setText("击地点在三分之二处");
        ((android.widget.CompoundButton) activity.findViewById(R.id.cb_chapter_free)).setChecked(false);
        // The toolbar's right button submits the chapter.
        activity.findViewById(R.id.tv_toolbar_right).performClick();
        // Chapters are listed per item. item.get("id") prints the JSON number as-is into the
        // query.
        String path = "/api/v2/knowledge-chapters?knowledge_id=" + item.get("id");
        waitFor(() -> call(path, author).getAsJsonArray().size() > 0);
        JsonObject chapter = call(path, author).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("第二章 击地传球", chapter.get("title").getAsString());
        // With cb_chapter_free unchecked, the entered content is stored as paid_content.
        assertEquals("击地点在三分之二处", chapter.get("paid_content").getAsString());
        // The screen finishes only after the chapter is saved, so this is polled.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchShowsOnlyTheItemsWithTheKeyword() throws Exception {
        AuthBean author = signUp("知识作者");
        // The SEQ suffix makes the keyword unique, so the only match is the item created just
        // below.
        String keyword = "空切" + SEQ.incrementAndGet();
        createItem(author, keyword + "跑位", 100, 10);
        createItem(author, "无关的知识" + SEQ.incrementAndGet(), 100, 10);
        useInApp(signUp("知识读者"));
        Activity activity = open(SearchKownContainerActivity.class, null);
        EditText search = activity.findViewById(R.id.fragment_goods_search_edittext);
        search.setText(keyword);
        // Triggers the editor action the keyboard's search key would send.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(activity, keyword + "跑位"));
        assertTrue(shows(activity, keyword + "跑位"));
        assertFalse(shows(activity, "无关的知识"));
    }

    @Test
    public void exchangeOrdersListGoodsBoughtWithCoins() throws Exception {
        AuthBean seller = signUp("商家");
        String title = "兑换护腕" + SEQ.incrementAndGet();
        // A commodity of type score that costs 10 coins.
        JsonObject goods = call("POST", "/api/v2/mall/commodities",
                "{\"title\":\"" + title + "\",\"category_id\":1,\"type\":\"score\",\"score\":10}", seller).getAsJsonObject();
        AuthBean buyer = signUp("买家");
        // Exactly 10 coins, so the one purchase leaves the balance at 0.
        KownledgeWalletPayments.giveCoins(buyer.getUser().getUser_id(), 10);
        JsonObject address = call("POST", "/api/v2/user/addresses",
                "{\"name\":\"小李\",\"phone\":\"13600000001\",\"detail\":\"球馆路 1 号\"}", buyer).getAsJsonObject();
        call("POST", "/api/v2/mall/orders", "{\"commodity_id\":" + goods.get("id") + ",\"address_id\":" + address.get("id") + "}", buyer);
        // The balance of 0 confirms the order went through before the screen is opened.
        assertEquals(0, coins(buyer));
        useInApp(buyer);
        Activity activity = open(ExchangeOrderContainerActivity.class, null);
        waitFor(() -> shows(activity, title));
        assertTrue(shows(activity, title));
    }

    @Test
    public void exchangeOrdersKnowledgeTabListsABoughtKnowledgeWhoseReviewOpensTheEditor() throws Exception {
        AuthBean author = signUp("知识作者");
        String title = "突破分球" + SEQ.incrementAndGet();
        JsonObject item = createItem(author, title, 0, 10);
        AuthBean reader = signUp("知识读者");
        KownledgeWalletPayments.giveCoins(reader.getUser().getUser_id(), 10);
        // The order is placed through the API, paid from 10 coins against a score of 10. Its id is
        // kept to compare with the draft below.
        long order = call("POST", "/api/v2/knowledge-orders", "{\"knowledge_id\":" + item.get("id") + "}", reader).getAsJsonObject().get("id").getAsLong();
        useInApp(reader);
        Activity activity = open(ExchangeOrderContainerActivity.class, null);
        // Switches the first ViewPager found to page 1, the knowledge tab named in the test.
        ScreenTestSupport.views(activity, ViewPager.class).get(0).setCurrentItem(1);
        waitFor(() -> shows(activity, title));
        ScreenTestSupport.find(activity.getWindow().getDecorView(), activity.getString(R.string.goods_point_comment)).performClick();
        // The review tap opens a popup, which Robolectric records as the application's latest
        // popup window.
        waitFor(() -> shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow() != null);
        View menu = shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow().getContentView();
        waitFor(() -> ScreenTestSupport.find(menu, activity.getString(R.string.send_word_dynamic)) != null);
        // Taps the row that holds the send_word_dynamic text in the popup's content.
        ScreenTestSupport.rowOf(ScreenTestSupport.find(menu, activity.getString(R.string.send_word_dynamic))).performClick();
        // The started SendDynamicActivity receives a SendDynamicDataBean whose knowledge bean must
        // carry this item's title and the order id.
        SendDynamicDataBean draft = ScreenTestSupport.nextStarted(activity, SendDynamicActivity.class).getParcelableExtra(SendDynamicActivity.SEND_DYNAMIC_DATA);
        assertEquals(title, draft.getmKownledgeBean().getTitle());
        assertEquals(order, draft.getmKownledgeBean().getKown_order_id().longValue());
    }

    // ------------------------------------------------------------------ helpers

    private static AuthBean signUp(String name) throws Exception {
        // Each call takes a new SEQ value. For example, seq 123 gives phone 13600000123 and the
        // name with 123 appended. The fixed password 123456 is what the API logins above rely on.
        long seq = SEQ.incrementAndGet();
        String unique = name + seq;
        String phone = "136" + String.format("%08d", seq % 100000000);
        // The sign-up reply is parsed into an AuthBean, so it can be passed to call and useInApp
        // directly.
        return new Gson().fromJson(call("POST", "/api/v2/users",
                "{\"name\":\"" + unique + "\",\"phone\":\"" + phone + "\",\"password\":\"123456\"}", null), AuthBean.class);
    }

    /**
     * Accepts an AuthBean or a JsonElement. Any other type fails the cast. saveAuthBean then
     * stores it as the app's current session.
     */
    private static void useInApp(Object auth) {
        AuthBean bean = auth instanceof AuthBean ? (AuthBean) auth : new Gson().fromJson((JsonElement) auth, AuthBean.class);
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(bean, true);
    }

    /** An item with a cover uploaded as the app uploads one (a storage task, then the bytes). */
    private static JsonObject createItem(AuthBean author, String title, long priceFen, long score) throws Exception {
        // The bytes are decoded from Base64. Their length is sent as the declared size of the
        // upload.
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The storage task returns an upload url and a node. The node becomes the item's cover
        // once the bytes are PUT to the url.
        JsonObject task = call("POST", "/api/v2/storage",
                "{\"filename\":\"cover.png\",\"mime_type\":\"image/png\",\"size\":" + png.length + "}", author).getAsJsonObject();
        // The upload's response is read as a string, and its status is not checked here.
        HTTP.send(HttpRequest.newBuilder(URI.create(task.get("url").getAsString())).header("Content-Type", "image/png")
                .PUT(HttpRequest.BodyPublishers.ofByteArray(png)).build(), HttpResponse.BodyHandlers.ofString());
        // Builds the JSON by concatenation, so titles must contain no quotes. Price and score are
        // passed straight through.
        return call("POST", "/api/v2/knowledge", "{\"title\":\"" + title + "\",\"intro\":\"简介\",\"price\":" + priceFen
                + ",\"score\":" + score + ",\"category_id\":1,\"cover\":\"" + task.get("node").getAsString() + "\"}", author).getAsJsonObject();
    }

    /**
     * Every chapter gets the same free_content. The given text becomes its paid_content.
     */
    private static JsonObject addChapter(AuthBean author, JsonObject item, String title, String paid) throws Exception {
        return call("POST", "/api/v2/knowledge-chapters", "{\"knowledge_id\":" + item.get("id") + ",\"title\":\"" + title
                + "\",\"free_content\":\"开头免费\",\"paid_content\":\"" + paid + "\"}", author).getAsJsonObject();
    }

    /**
     * Lists the author's items, filtered on the server by author_id.
     */
    private static JsonArray itemsOf(AuthBean author) {
        return call("/api/v2/knowledge?author_id=" + author.getUser().getUser_id(), author).getAsJsonArray();
    }

    /**
     * Reads the user's coin balance from the sum field of the currency endpoint.
     */
    private static long coins(AuthBean user) {
        return call("/api/v2/user/currency", user).getAsJsonObject().get("sum").getAsLong();
    }
}
