/*
 * Checks the post editor when it is opened from bought goods or knowledge. The post must carry the
 * item's card, and a review must mark its order and be accepted only once. Orders are built
 * through ShopSession API calls: the seller lists, the buyer orders, payment is set on the server,
 * the seller ships and the buyer confirms. A screen is then opened by its own start helper from a
 * bare host activity, using the intent that helper recorded. post() continues from the comment tap
 * through the publish popup into the editor and sends. The results are read back from the server
 * and from the post detail screen.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static com.ellevan.abcplus.ScreenTestSupport.rowOf;
import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
import com.ellevan.abcplus.modules.kownledge.order.exchange.ExchangeOrderContainerActivity;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity;
import com.ellevan.abcplus.modules.shop.goods.order.detail.OrderDetailActivity;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.ShopPayments;

/** Goods and knowledge handed to the post editor: posted with their card, and a review marks its order once. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SharedItemPostsTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void goodsDetailCommentOfAReceivedGoodsPostsItWithItsCard() throws Exception {
        ShopSession seller = ShopSession.user("分享卖家", 0);
        ShopSession buyer = ShopSession.user("分享买家", 0).inApp();
        // The nanoTime suffix makes the title unique, so text lookups and card checks match only
        // this item.
        String title = "分享球鞋" + System.nanoTime();
        long order = receivedOrder(seller, buyer, title);
        // The bare host activity exists only to call the start helper. The intent it records is
        // then used to build the real screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsDetailActivity.Companion.startGoodsDetailActivity(host, new Gson().fromJson(buyer.call("GET", "/api/v2/mall/commodities/"
                + buyer.order(order).getAsJsonObject("commodity").get("id"), null), GoodsBean.class));
        Activity detail = Robolectric.buildActivity(GoodsDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShopSession.idle(500);
        detail.findViewById(R.id.bt_comment).performClick();

        post(detail, title, "穿着很舒服");
        // get(0) of the buyer's own feed list is taken as the post just sent.
        long feed = buyer.call("GET", "/api/v2/feeds?user=" + buyer.id, null).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
        assertShowsCard(feed, title);
    }

    @Test
    public void goodsOrderReviewMarksTheOrderAndASecondIsRefused() throws Exception {
        ShopSession seller = ShopSession.user("评价卖家", 0);
        ShopSession buyer = ShopSession.user("评价买家", 0).inApp();
        String title = "评价球衣" + System.nanoTime();
        long order = receivedOrder(seller, buyer, title);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrderDetailActivity.Companion.start(host, new Gson().fromJson(buyer.order(order), GoodsOrderBean.class), false);
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The order screen's comment prompt must show before it can be tapped.
        waitFor(() -> shows(detail, detail.getString(R.string.order_tip_comment)));
        find(detail.getWindow().getDecorView(), detail.getString(R.string.order_tip_comment)).performClick();

        post(detail, title, "质量不错");
        waitFor(() -> shows(detail, detail.getString(R.string.order_tip_commented)));
        assertTrue(shows(detail, detail.getString(R.string.order_tip_commented)));
        // A positive comment_id is how the server marks the order as reviewed.
        assertTrue(buyer.order(order).get("comment_id").getAsLong() > 0);
        // This post names the same commodity and order a second time, and it must be refused.
        assertRefused(buyer, "{\"feed_content\":\"再评一次\",\"repostable_type\":\"mall_commodities\",\"repostable_id\":"
                + buyer.order(order).getAsJsonObject("commodity").get("id") + ",\"order_id\":" + order + "}");
    }

    @Test
    public void boughtKnowledgeReviewShowsItsCardMarksTheRowAndASecondIsRefused() throws Exception {
        ShopSession author = ShopSession.user("知识作者", 0);
        ShopSession reader = ShopSession.user("知识读者", 10);
        String title = "突破分球" + System.nanoTime();
        long item = author.call("POST", "/api/v2/knowledge", "{\"title\":\"" + title + "\",\"intro\":\"简介\",\"price\":0,\"score\":10,"
                + "\"category_id\":1,\"cover\":\"" + author.uploadPhoto() + "\"}").getAsJsonObject().get("id").getAsLong();
        // The reader buys the knowledge item through the API before inApp() is called, and the
        // screens are opened only afterwards.
        long order = reader.call("POST", "/api/v2/knowledge-orders", "{\"knowledge_id\":" + item + "}").getAsJsonObject().get("id").getAsLong();
        reader.inApp();
        Activity list = Robolectric.buildActivity(ExchangeOrderContainerActivity.class).setup().get();
        // The pager is switched to its second page, index 1, before the wait for the title.
        ScreenTestSupport.views(list, ViewPager.class).get(0).setCurrentItem(1);
        waitFor(() -> shows(list, title));
        find(list.getWindow().getDecorView(), list.getString(R.string.goods_point_comment)).performClick();

        post(list, title, "讲得清楚");
        waitFor(() -> shows(list, list.getString(R.string.had_commentd)));
        assertTrue(shows(list, list.getString(R.string.had_commentd)));
        // The order's comment_id is the id of the review post, which is then opened to check its
        // card.
        long feed = reader.call("GET", "/api/v2/knowledge-orders/" + order, null).getAsJsonObject().get("comment_id").getAsLong();
        assertShowsCard(feed, title);
        assertRefused(reader, "{\"feed_content\":\"再评一次\",\"repostable_type\":\"knowledge\",\"repostable_id\":" + item + ",\"order_id\":" + order + "}");
    }

    // ------------------------------------------------------------------ helpers

    /** A paid order of a new goods of the seller's, shipped and received by the buyer. */
    private static long receivedOrder(ShopSession seller, ShopSession buyer, String title) throws Exception {
        long goods = seller.listGoods(title, null).get("id").getAsLong();
        long id = buyer.call("POST", "/api/v2/mall/orders", "{\"commodity_id\":" + goods + ",\"address_id\":" + buyer.addAddress("浙江省")
                + ",\"quantity\":1,\"pay_method\":\"Alipay_AopApp\"}").getAsJsonObject().get("id").getAsLong();
        // Payment is marked on the server directly, so no payment screen takes part.
        ShopPayments.setPaid(id);
        // The seller ships the order, then the buyer confirms receipt. After that step the order
        // counts as received.
        seller.call("POST", "/api/v2/mall/expresses", "{\"orders\":[" + id + "],\"company_id\":1,\"number\":\"SF1\"}");
        buyer.call("PATCH", "/api/v2/mall/orders/" + id + "/confirm", null);
        return id;
    }

    /** From the publish menu the screen opened: a text post, whose editor shows the handed item's card, sent. */
    private static void post(Activity screen, String itemTitle, String text) throws Exception {
        // The comment tap opens a popup menu, which is read from the application's shadow once it
        // exists.
        waitFor(() -> shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow() != null);
        View menu = shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow().getContentView();
        waitFor(() -> find(menu, screen.getString(R.string.send_word_dynamic)) != null);
        rowOf(find(menu, screen.getString(R.string.send_word_dynamic))).performClick();
        // The intent the screen started for SendDynamicActivity is used to build the editor.
        Intent open = nextStarted(screen, SendDynamicActivity.class);
        Activity editor = Robolectric.buildActivity(SendDynamicActivity.class, open).setup().get();
        // The editor must already show the handed item's card, with its title, before any text is
        // typed.
        assertTrue(shows(editor.findViewById(R.id.fl_froward_content), itemTitle));
        ((EditText) editor.findViewById(R.id.et_dynamic_content).findViewById(R.id.et_content)).setText(text);
        editor.findViewById(R.id.tv_toolbar_right).performClick();
        // Finishing is the sign that the send went through. waitFor is ShopSession's.
        waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }

    private static void assertShowsCard(long feed, String title) throws Exception {
        Intent intent = new Intent(AppApplication.getAppInstance(), DynamicDetailActivity.class).putExtra("source_id", feed);
        Activity detail = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        waitFor(() -> shows(detail.findViewById(R.id.fl_goods_container), title));
        assertTrue(shows(detail.findViewById(R.id.fl_goods_container), title));
    }

    /**
     * The post counts as refused only if the call throws and its message starts with 422. A call
     * that returns normally means the second review was accepted.
     */
    private static void assertRefused(ShopSession user, String post) {
        try {
            user.call("POST", "/api/v2/feeds", post);
        } catch (Exception refused) {
            assertTrue(refused.getMessage(), refused.getMessage().startsWith("422"));
            return;
        }
        throw new AssertionError("a second review was taken");
    }
}
