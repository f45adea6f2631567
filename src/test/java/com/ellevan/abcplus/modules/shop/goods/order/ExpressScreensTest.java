/*
 * Tests the shipping of a paid order, using helpers from RefundScreensTest to make a paid order,
 * turn it into a GoodsOrderBean, read its status, and get the activity that a starter launches.
 * The seller is logged in and enters the number. The company is picked in a CompanyListActivity
 * built from the started Intent, and after submitting the test waits until the server shows
 * EP_SEND. The buyer is then logged in, opens the shipment list and taps a row's look view, and
 * the tracking screen built from that Intent must mention the number. clickRow waits until the
 * list has the wanted row before tapping it.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.bean;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.paidOrder;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.ExpressDetailBean;
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.order.express.ExpressInputActivity;
import com.ellevan.abcplus.modules.shop.goods.order.express.company.CompanyListActivity;
import com.ellevan.abcplus.modules.shop.goods.order.express.logistics.LogisticListDetailActivity;
import com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list.LogisticListActivity;
import com.evratix.baseproject.base.TSListFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The seller ships a paid order (company picked from the list, number typed); the buyer follows its shipments and their tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExpressScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Before
    public void newHost() {
        // Runs RefundScreensTest's setup before each test, because this class uses that class's
        // context and next helpers.
        RefundScreensTest.newHostFor();
    }

    @Test
    public void sellerShipsAndBuyerFollowsTheShipment() throws Exception {
        // The seller is the app user, since shipping is the seller's action.
        ShopSession seller = ShopSession.user("发货卖家", 0).inApp();
        ShopSession buyer = ShopSession.user("收货买家", 0);
        long id = paidOrder(seller, buyer);
        ArrayList<GoodsOrderBean> orders = new ArrayList<>();
        // The input screen is given a list that holds this single order.
        orders.add(bean(seller, id));

        Activity input = RefundScreensTest.next(() -> ExpressInputActivity.start(RefundScreensTest.context(), null, orders, id, false), ExpressInputActivity.class);
        TextView submit = input.findViewById(R.id.tv_toolbar_right);
        ((EditText) input.findViewById(R.id.et_express_content)).setText("SF2026121601");
        input.findViewById(R.id.txt_choose_express).performClick();
        Intent pick = shadowOf(input).getNextStartedActivity();
        assertEquals(CompanyListActivity.class.getName(), pick.getComponent().getClassName());
        Activity companies = Robolectric.buildActivity(CompanyListActivity.class, pick).setup().get();
        // The first company row; the input screen's text is checked right after the tap, with no
        // result handed back by hand.
        clickRow(companies, 0);
        assertEquals("顺丰速运", ((TextView) input.findViewById(R.id.txt_choose_express)).getText().toString());
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Polls the order status on the server until the shipment is recorded.
        waitFor(() -> "EP_SEND".equals(status(seller, id)));
        JsonObject express = seller.order(id).getAsJsonArray("expresses").get(0).getAsJsonObject();
        assertEquals("SF2026121601", express.get("number").getAsString());
        // The first express on the order must carry the typed number and company id 1.
        assertEquals(1, express.getAsJsonObject("company").get("id").getAsLong());

        // Switches the app to the buyer before the shipment screens are opened.
        buyer.inApp();
        Activity list = RefundScreensTest.next(() -> LogisticListActivity.Companion.start(RefundScreensTest.context(), bean(buyer, id), false), LogisticListActivity.class);
        TSListFragment<?, ?> shipments = ShopSession.listFragment(list);
        waitFor(() -> shipments.getListDatas().size() == 1);
        assertEquals("SF2026121601", ((ExpressInfoBean) shipments.getListDatas().get(0)).getNumber());
        ShopSession.idle(100);
        RecyclerView rows = list.findViewById(R.id.swipe_target);
        // The tap goes to the row's tv_look view, not the row itself, and the idles on both sides
        // let the list bind and then start the detail.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_look).performClick();
        ShopSession.idle(100);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(LogisticListDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity tracking = Robolectric.buildActivity(LogisticListDetailActivity.class, detail).setup().get();
        TSListFragment<?, ?> infos = ShopSession.listFragment(tracking);
        waitFor(() -> !infos.getListDatas().isEmpty());
        // The first tracking entry must mention the shipment number.
        assertTrue(((ExpressDetailBean) infos.getListDatas().get(0)).getContent().contains("SF2026121601"));
    }

    /** Taps a row of a list screen. */
    static void clickRow(Activity activity, int position) throws Exception {
        TSListFragment<?, ?> fragment = ShopSession.listFragment(activity);
        // Waits until the list has more than position items, so row 0 needs at least one.
        waitFor(() -> fragment.getListDatas().size() > position);
        ShopSession.idle(100);
        RecyclerView rows = activity.findViewById(R.id.swipe_target);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles after the tap so any screen it starts or text it changes is in place before the
        // caller checks.
        ShopSession.idle(100);
    }
}
