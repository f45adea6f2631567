/*
 * Follows one return through the screens of both parties in a single test, switching the app user
 * with inApp before each party acts. The setup runs through the server API: a paid order from
 * RefundScreensTest.paidOrder, shipment by the seller, and a return request by the buyer. Each
 * step opens its screen with next, or from the intent the previous screen started. It acts on the
 * screen and then waits for the order status that the step should reach.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.bean;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.context;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.next;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.paidOrder;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.status;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate.ApplyNegotiateActivity;
import com.ellevan.abcplus.modules.shop.goods.order.express.ExpressInputActivity;
import com.ellevan.abcplus.modules.shop.goods.order.express.company.CompanyListActivity;
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.HandleRefundActivity;
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address.RefundInputAddressActivity;
import com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund.LookNegotiateReturnActivity;
import com.ellevan.abcplus.modules.shop.goods.order.look_return.LookReturnActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A return: the seller agrees and gives the return address, the buyer sends the goods back with a
 * tracking number, the seller takes them in and offers a negotiated refund, and the buyer agrees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReturnScreensTest {

    /**
     * Starts the shop server once for the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Before
    public void newHost() {
        // Clears the shared host so that next reads only this test's start intents.
        RefundScreensTest.newHostFor();
    }

    @Test
    public void returnGoesFromAgreementToNegotiatedRefund() throws Exception {
        // The seller is the app user first, for the handling steps.
        ShopSession seller = ShopSession.user("退货卖家", 0).inApp();
        ShopSession buyer = ShopSession.user("退货买家", 0);
        long id = paidOrder(seller, buyer);
        // The seller gets an address, which the return address form is filled from.
        seller.addAddress("广东省");
        // The order is shipped before the buyer asks for a return of type RT_APPLY.
        seller.call("POST", "/api/v2/mall/expresses", "{\"orders\":[" + id + "],\"company_id\":2,\"number\":\"ZT001\"}");
        buyer.call("POST", "/api/v2/mall/orders/" + id + "/refund", "{\"type\":\"RT_APPLY\",\"reason\":\"有破损\",\"pay_amount\":1000}");

        // The seller agrees: the return address form, filled from the seller's default address.
        Activity handle = next(() -> HandleRefundActivity.Companion.start(context(), "RT_APPLY", bean(seller, id)), HandleRefundActivity.class);
        // Agreeing to a return opens the address form instead of ending the refund.
        handle.findViewById(R.id.tv_agree).performClick();
        Intent form = shadowOf(handle).getNextStartedActivity();
        assertEquals(RefundInputAddressActivity.class.getName(), form.getComponent().getClassName());
        Activity address = Robolectric.buildActivity(RefundInputAddressActivity.class, form).setup().get();
        // The submit button counts as ready once it is enabled, which is taken as the form having
        // been filled.
        waitFor(() -> address.findViewById(R.id.bt_submit).isEnabled());
        address.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> "RT_AGREE".equals(status(seller, id)));
        // The stored return address carries the detail of the seller's address.
        assertEquals("幸福路1号", seller.order(id).getAsJsonObject("refund").getAsJsonObject("address").get("detail").getAsString());

        // The buyer sends the goods back from the return screen.
        buyer.inApp();
        // The false flag opens the return screen for the buyer's side.
        Activity look = next(() -> LookReturnActivity.Companion.start(context(), false, bean(buyer, id)), LookReturnActivity.class);
        look.findViewById(R.id.tv_input_logistic_order).performClick();
        Intent send = shadowOf(look).getNextStartedActivity();
        assertEquals(ExpressInputActivity.class.getName(), send.getComponent().getClassName());
        Activity input = Robolectric.buildActivity(ExpressInputActivity.class, send).setup().get();
        ((EditText) input.findViewById(R.id.et_express_content)).setText("YT0099");
        // Choosing a company starts the company list, which is built from the input screen's next
        // intent.
        input.findViewById(R.id.txt_choose_express).performClick();
        Activity companies = Robolectric.buildActivity(CompanyListActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
        // The third row is clicked, and its company name is checked against the stored express
        // below.
        ExpressScreensTest.clickRow(companies, 2);
        // The toolbar's right button submits the tracking number.
        input.findViewById(R.id.tv_toolbar_right).performClick();
        waitFor(() -> "RT_SENDOUT".equals(status(buyer, id)));
        // The buyer's shipment is the first entry in refund.expresses.
        JsonObject back = buyer.order(id).getAsJsonObject("refund").getAsJsonArray("expresses").get(0).getAsJsonObject();
        assertEquals("YT0099", back.get("number").getAsString());
        assertEquals("圆通速递", back.getAsJsonObject("company").get("name").getAsString());

        // The seller takes the goods in and offers 6 yuan instead.
        seller.inApp();
        // The true flag opens the seller's side, where the merchant handling block must show.
        Activity received = next(() -> LookReturnActivity.Companion.start(context(), true, bean(seller, id)), LookReturnActivity.class);
        assertEquals(View.VISIBLE, received.findViewById(R.id.ll_merchant_handle).getVisibility());
        // Choosing to negotiate moves the status to RT_CONFRIM_NEGOTIATE before the offer form is
        // opened.
        received.findViewById(R.id.tv_negotiate_refund).performClick();
        waitFor(() -> "RT_CONFRIM_NEGOTIATE".equals(status(seller, id)));
        Activity negotiate = next(() -> ApplyNegotiateActivity.Companion.start(context(), bean(seller, id)), ApplyNegotiateActivity.class);
        ((EditText) negotiate.findViewById(R.id.et_content)).setText("包装缺失，退一部分");
        ((EditText) negotiate.findViewById(R.id.et_goods_price)).setText("6");
        ShopSession.idle(1100);
        negotiate.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "RT_NEGO_APPLY".equals(status(seller, id)));
        JsonObject offer = seller.order(id).getAsJsonObject("refund").getAsJsonArray("negotiates").get(0).getAsJsonObject();
        // The 6 typed on the form is stored as 600 in the offer's pay_amount.
        assertEquals(600, offer.get("pay_amount").getAsLong());

        // The buyer agrees to the offer.
        buyer.inApp();
        // The buyer answers the offer on the negotiation view.
        Activity answer = next(() -> LookNegotiateReturnActivity.Companion.start(context(), false, bean(buyer, id)), LookNegotiateReturnActivity.class);
        answer.findViewById(R.id.tv_agree).performClick();
        // The buyer's agreement closes the negotiation as RT_NEGO_FINISH.
        waitFor(() -> "RT_NEGO_FINISH".equals(status(buyer, id)));
        assertEquals("RT_NEGO_FINISH", status(buyer, id));
    }
}
