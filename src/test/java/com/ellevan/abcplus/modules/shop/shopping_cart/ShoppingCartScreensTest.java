/*
 * Walks a buyer from cart to unpaid order against the stub shop. After the app config is
 * refreshed, a seller lists two goods and the buyer adds 2 of one and 1 of the other through the
 * cart API. The cart screen loads one entry holding both goods; with no address yet, the header's
 * add link opens the address form, whose result is fed back by hand. Choosing all and paying opens
 * the order screen, where Alipay is chosen and the buy button places the order, which the test
 * then reads back from the server together with the emptied cart count.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.RequestAppConfigFlag;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity;
import com.ellevan.abcplus.modules.shop.shopping_cart.order.ShoppingCartOrderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cart shows what was added, and its checkout makes one order per goods, unpaid through Alipay, taking them out of the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShoppingCartScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void cartCheckoutOrdersTheChosenGoodsUnpaid() throws Exception {
        ShopSession seller = ShopSession.user("购物车卖家", 0);
        ShopSession buyer = ShopSession.user("购物车买家", 0).inApp();
        AppApplication.getAppInstance().refreshAppConfig(new RequestAppConfigFlag(), true);
        // Waits until the refreshed config carries a mall refund count above zero, so the cart
        // screens run with the mall settings in place.
        waitFor(() -> SystemRepository.getSystemConfigBean(AppApplication.getContext()).getMall().getRefund_count() > 0);
        // Each title gets a nanosecond suffix so the two goods differ from each other and from
        // earlier runs; only their ids are kept.
        long first = seller.listGoods("护膝" + System.nanoTime(), null).get("id").getAsLong();
        long second = seller.listGoods("头带" + System.nanoTime(), null).get("id").getAsLong();
        // Quantities 2 and 1 make three items in all; the 3000 total asserted at the end covers
        // these three.
        buyer.call("POST", "/api/v2/mall/carts", "{\"commodity_id\":" + first + ",\"quantity\":2}");
        buyer.call("POST", "/api/v2/mall/carts", "{\"commodity_id\":" + second + ",\"quantity\":1}");

        Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ShoppingCartFragment fragment = (ShoppingCartFragment) ((FragmentActivity) cart).getSupportFragmentManager().getFragments().get(0);
        // Both goods come back in a single entry, whose list of two commodities is checked once
        // the address is set.
        waitFor(() -> fragment.getShoppingCartListData().size() == 1);
        // No address yet: the header's add link opens the address form, whose answer the cart takes.
        View addAddress = cart.findViewById(R.id.tv_item2);
        // The link is tapped only once it shows.
        waitFor(addAddress::isShown);
        addAddress.performClick();
        Intent toForm = shadowOf(cart).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(AddGoodsAddressActivity.class, toForm).setup().get();
        ((EditText) form.findViewById(R.id.et_address_username)).setText("收货人");
        ((EditText) form.findViewById(R.id.et_address_phone)).setText("13812345678");
        ((EditText) form.findViewById(R.id.et_address_des)).setText("幸福路1号");
        form.findViewById(R.id.bt_regist).performClick();
        waitFor(form::isFinishing);
        // The form's result is handed to the cart by hand, as Robolectric does not route it
        // between the two activities.
        shadowOf(cart).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The cart must now show the street line typed into the form.
        assertTrue(ScreenTestSupport.shows(cart, "幸福路1号"));
        assertEquals(2, fragment.getShoppingCartListData().get(0).getCommodities().size());
        cart.findViewById(R.id.tv_choose_all).performClick();
        // Choose-all marks both goods, so checkout carries two.
        assertEquals(2, fragment.getChoosedCommodities().size());
        cart.findViewById(R.id.tv_go_pay).performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(ShoppingCartOrderActivity.class.getName(), checkout.getComponent().getClassName());

        Activity order = Robolectric.buildActivity(ShoppingCartOrderActivity.class, checkout).setup().get();
        // The order screen fills in asynchronously; a visible name field marks it as loaded.
        waitFor(() -> order.findViewById(R.id.tv_name).getVisibility() == View.VISIBLE);
        order.findViewById(R.id.ll_alipay).performClick();
        order.findViewById(R.id.bt_buy).performClick();
        JsonArray[] orders = new JsonArray[1];
        // Polls the buyer's orders until one appears; the one-element array brings the last list
        // out of the lambda.
        waitFor(() -> (orders[0] = ShopSession.quietly(() -> buyer.call("GET", "/api/v2/mall/orders", null).getAsJsonArray())).size() == 1);
        JsonObject placed = orders[0].get(0).getAsJsonObject();
        assertEquals("PS_UNPAID", placed.get("status").getAsString());
        // Two sub-orders for the two goods; the status stays unpaid because no payment completes
        // in the test.
        assertEquals(2, placed.getAsJsonArray("sub_orders").size());
        assertEquals(3000, placed.get("total_amount").getAsLong());
        // The count drops to 0, so checkout took both goods out of the cart.
        assertEquals(0, buyer.call("GET", "/api/v2/mall/carts/count", null).getAsJsonObject().get("count").getAsInt());
        assertTrue(order.findViewById(R.id.bt_buy) != null);
    }
}
