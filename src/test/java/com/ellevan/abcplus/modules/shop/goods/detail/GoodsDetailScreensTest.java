/*
 * Tests the goods detail screen from start to end. A seller lists goods, and a new buyer posts one
 * feed that reposts them and one unrelated feed. The detail screen is opened through its companion
 * starter from a plain host activity, and the Intent it starts is replayed. Collecting and adding
 * to the cart are checked against server state, and buying now is checked through the Intent it
 * starts.
 */
package com.ellevan.abcplus.modules.shop.goods.detail;

import static com.ellevan.abcplus.ScreenTestSupport.shows;
import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity;
import com.ellevan.abcplus.modules.shop.goods.order.GoodsOrderActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The goods detail: collecting it, adding it to the cart and buying it now. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoodsDetailScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void detailCollectsAddsToCartAndOpensTheOrder() throws Exception {
        ShopSession seller = ShopSession.user("详情卖家", 0);
        ShopSession buyer = ShopSession.user("详情买家", 0).inApp();
        JsonObject listed = seller.listGoods("详情球拍" + System.nanoTime(), null);
        long id = listed.get("id").getAsLong();
        // repostable_type and repostable_id link this feed to the goods; the next feed has no
        // link, and the detail must show only the linked one.
        buyer.call("POST", "/api/v2/feeds", "{\"feed_content\":\"球拍手感好\",\"repostable_type\":\"mall_commodities\",\"repostable_id\":" + id + "}");
        buyer.call("POST", "/api/v2/feeds", "{\"feed_content\":\"与商品无关的动态\"}");
        // A bare activity that exists only to catch the Intent the starter builds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The GoodsBean is built from the server's listing JSON, the same as the detail would
        // receive it.
        GoodsDetailActivity.Companion.startGoodsDetailActivity(host, new Gson().fromJson(listed, GoodsBean.class));
        Intent open = shadowOf(host).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(GoodsDetailActivity.class, open).setup().get();
        waitFor(() -> shows(detail, "球拍手感好"));
        assertFalse(shows(detail, "与商品无关的动态"));

        detail.findViewById(R.id.ll_collect).performClick();
        // Polls the server until the goods report liked; quietly lets the checked-exception call
        // run inside the condition.
        waitFor(() -> ShopSession.quietly(() -> buyer.call("GET", "/api/v2/mall/commodities/" + id, null).getAsJsonObject().get("liked").getAsBoolean()));
        assertTrue(buyer.call("GET", "/api/v2/mall/commodities/" + id, null).getAsJsonObject().get("liked").getAsBoolean());

        detail.findViewById(R.id.bt_buy_origin).performClick();
        // The buyer is new, so a count of 1 is exactly this one add to the cart.
        waitFor(() -> ShopSession.quietly(() -> buyer.call("GET", "/api/v2/mall/carts/count", null).getAsJsonObject().get("count").getAsInt()) == 1);
        assertEquals(1, buyer.call("GET", "/api/v2/mall/carts/count", null).getAsJsonObject().get("count").getAsInt());

        detail.findViewById(R.id.bt_buy).performClick();
        // Idles so any posted work runs before the started Intent is read.
        ShopSession.idle(100);
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsOrderActivity.class.getName(), buy.getComponent().getClassName());
        // The order screen gets the goods under goods_data, and its id must be the listed one.
        assertEquals(id, (long) ((GoodsBean) buy.getParcelableExtra("goods_data")).getId());
    }
}
