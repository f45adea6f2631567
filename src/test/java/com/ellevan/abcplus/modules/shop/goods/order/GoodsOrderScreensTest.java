/*
 * Drives the goods order screen against the shop server that ShopSession starts, with one scenario
 * per test. Each test makes fresh users and a listing whose title ends in a nanoTime suffix, opens
 * the screen through open, and clicks through it. It then reads the outcome back from the server's
 * order, user and commodity endpoints. Order checks use waitFor, often with a one-slot array that
 * keeps the list the last poll fetched. RefundScreensTest also calls loadSiteSettings, so its wait
 * condition serves both classes.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Buying now: score goods are paid from the coins at once; Alipay and WeChat Pay leave the order unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoodsOrderScreensTest {

    /**
     * Starts the shop server once for the class; every test below calls it.
     */
    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void scoreGoodsArePaidFromCoinsAndTakeStock() throws Exception {
        ShopSession seller = ShopSession.user("积分卖家", 0);
        ShopSession buyer = ShopSession.user("积分买家", 500).inApp();
        buyer.addAddress("上海市");
        // The extra listing fields go in as a raw JSON fragment: this goods costs 120 coins and no
        // money.
        JsonObject goods = seller.listGoods("积分球衣" + System.nanoTime(), "\"type\":\"score\",\"score\":120,\"price\":0,\"market_price\":0");
        Activity order = open(goods);
        View sure = order.findViewById(R.id.bt_sure);
        // For score goods the screen shows the single confirm button and hides the pay-way choice.
        assertEquals(View.VISIBLE, sure.getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.ll_pay_type_container).getVisibility());
        sure.performClick();
        // A lambda can't assign a local variable, so this one-element array carries the list
        // fetched by the waitFor condition out to the asserts below.
        JsonArray[] orders = new JsonArray[1];
        waitFor(() -> (orders[0] = buyerOrders(buyer)).size() == 1);
        JsonObject placed = orders[0].get(0).getAsJsonObject();
        assertEquals("PS_SUCCEEDED", placed.get("status").getAsString());
        assertEquals(120, placed.get("total_score").getAsLong());
        // The 500 coins less the 120-coin price leave 380 in the buyer's currency sum.
        assertEquals(380, buyer.call("GET", "/api/v2/user", null).getAsJsonObject().get("currency").getAsJsonObject().get("sum").getAsLong());
        // A listing made without an inventory field is expected to start at 10, so the one unit
        // sold leaves 9.
        assertEquals(9, seller.call("GET", "/api/v2/mall/commodities/" + goods.get("id").getAsLong(), null).getAsJsonObject().get("inventory").getAsLong());
    }

    @Test
    public void ordersBeyondTheCoinsTheStockOrTheDeliveryAreasAreRefused() throws Exception {
        ShopSession seller = ShopSession.user("限额卖家", 0);
        ShopSession buyer = ShopSession.user("少币买家", 100).inApp();
        buyer.addAddress("上海市");
        // This asks 150 coins against the buyer's 100, so the order must be refused.
        JsonObject dear = seller.listGoods("贵护具" + System.nanoTime(), "\"type\":\"score\",\"score\":150,\"price\":0,\"market_price\":0");
        Activity order = open(dear);
        order.findViewById(R.id.bt_sure).performClick();
        // The test waits for the confirm button to be enabled again, then 500 ms more, before it
        // checks that nothing was ordered.
        waitFor(() -> order.findViewById(R.id.bt_sure).isEnabled());
        ShopSession.idle(500);
        assertEquals(0, buyerOrders(buyer).size());
        // The refused order took no coins, so the sum is still 100.
        assertEquals(100, buyer.call("GET", "/api/v2/user", null).getAsJsonObject().getAsJsonObject("currency").get("sum").getAsLong());

        // Only one unit is in stock, so raising the quantity to two below must be refused.
        JsonObject scarce = seller.listGoods("限量护具" + System.nanoTime(), "\"type\":\"score\",\"score\":10,\"price\":0,\"market_price\":0,\"inventory\":1");
        Activity two = open(scarce);
        two.findViewById(R.id.iv_goods_num_add).performClick();
        ShopSession.idle(1100);
        two.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> two.findViewById(R.id.bt_sure).isEnabled());
        ShopSession.idle(500);
        assertEquals(0, buyerOrders(buyer).size());
        // The refused order of two left the single unit in stock.
        assertEquals(1, seller.call("GET", "/api/v2/mall/commodities/" + scarce.get("id").getAsLong(), null).getAsJsonObject().get("inventory").getAsLong());

        ShopSession far = ShopSession.user("远方买家", 500).inApp();
        far.addAddress("西藏自治区");
        // The buyer's address lies in the region named in remote_areas, so this order must be
        // refused.
        JsonObject local = seller.listGoods("不发西藏" + System.nanoTime(), "\"type\":\"score\",\"score\":10,\"price\":0,\"market_price\":0,\"remote_areas\":[\"西藏\"]");
        Activity three = open(local);
        three.findViewById(R.id.bt_sure).performClick();
        waitFor(() -> three.findViewById(R.id.bt_sure).isEnabled());
        ShopSession.idle(500);
        assertEquals(0, buyerOrders(far).size());
        // The far buyer keeps all 500 coins.
        assertEquals(500, far.call("GET", "/api/v2/user", null).getAsJsonObject().getAsJsonObject("currency").get("sum").getAsLong());
    }

    @Test
    public void aPricedOptionTheCoinsDoNotCoverAsksForAPayWay() throws Exception {
        ShopSession seller = ShopSession.user("规格卖家", 0);
        ShopSession buyer = ShopSession.user("规格买家", 120).inApp();
        buyer.addAddress("上海市");
        // The score is 100 and there is one option with an extra of 50 and a stock of 5, while the
        // buyer holds 120 coins.
        JsonObject goods = seller.listGoods("绣名球衣" + System.nanoTime(), "\"type\":\"score\",\"score\":100,\"price\":0,\"market_price\":0,"
                + "\"sku\":[{\"name\":\"绣名字\",\"extra\":50,\"inventory\":5}]");
        Activity order = open(goods);
        // Unlike the first test, the pay-way container is expected to show for these goods.
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_pay_type_container).getVisibility());
    }

    @Test
    public void alipayAndWechatOrdersStayUnpaid() throws Exception {
        ShopSession seller = ShopSession.user("现金卖家", 0);
        ShopSession buyer = ShopSession.user("现金买家", 0).inApp();
        buyer.addAddress("上海市");
        // The site settings are loaded before the money order is placed.
        loadSiteSettings();
        // With no extra fields, this is a plain money listing.
        JsonObject goods = seller.listGoods("球鞋" + System.nanoTime(), null);

        Activity alipay = open(goods);
        // Alipay is picked first, then the buy button is clicked.
        alipay.findViewById(R.id.ll_alipay).performClick();
        alipay.findViewById(R.id.bt_buy).performClick();
        JsonArray[] orders = new JsonArray[1];
        waitFor(() -> (orders[0] = buyerOrders(buyer)).size() == 1);
        ShopSession.idle(2000);
        JsonObject placed = buyer.order(orders[0].get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("PS_UNPAID", placed.get("status").getAsString());
        // The default listing comes to 1000 in total_amount.
        assertEquals(1000, placed.get("total_amount").getAsLong());
        // The buy button is expected to be enabled again once the order has been placed.
        waitFor(() -> alipay.findViewById(R.id.bt_buy).isEnabled());
        assertTrue(alipay.findViewById(R.id.bt_buy).isEnabled());

        Activity wechat = open(goods);
        wechat.findViewById(R.id.ll_wxpay).performClick();
        wechat.findViewById(R.id.bt_buy).performClick();
        // The WeChat order is the buyer's second, and both must stay unpaid.
        waitFor(() -> (orders[0] = buyerOrders(buyer)).size() == 2);
        assertEquals(2, orders[0].size());
        for (int i = 0; i < 2; i++) assertEquals("PS_UNPAID", orders[0].get(i).getAsJsonObject().get("status").getAsString());
    }

    /**
     * Forces a refresh of the app config, then waits until the mall refund_count is above zero,
     * which is taken as the sign that the settings have arrived.
     */
    static void loadSiteSettings() throws Exception {
        AppApplication.getAppInstance().refreshAppConfig(new RequestAppConfigFlag(), true);
        waitFor(() -> SystemRepository.getSystemConfigBean(AppApplication.getContext()).getMall().getRefund_count() > 0);
    }

    private static Activity open(JsonObject goods) throws Exception {
        // The listing JSON is parsed by Gson into a GoodsBean. The cast picks the Parcelable
        // overload of putExtra.
        Intent intent = new Intent().putExtra("goods_data", (android.os.Parcelable) new Gson().fromJson(goods, GoodsBean.class)).putExtra("is_origin", false);
        Activity activity = Robolectric.buildActivity(GoodsOrderActivity.class, intent).setup().get();
        // The screen counts as loaded once tv_name is visible.
        waitFor(() -> activity.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static JsonArray buyerOrders(ShopSession buyer) {
        try {
            // Checked failures are rethrown as IllegalStateException, so callers don't need to
            // handle checked exceptions.
            return buyer.call("GET", "/api/v2/mall/orders", null).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
