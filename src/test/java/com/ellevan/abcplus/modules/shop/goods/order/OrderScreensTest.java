/*
 * Covers the screens used once an order exists: the seller's sales list, the buyer's own list, the
 * detail screen's receipt and cancel actions, and the goods and cart-order snapshots. Orders are
 * set up directly through the server API with the helpers imported from RefundScreensTest. Screens
 * are opened through next, so each start call runs from that class's host activity. List contents
 * are read from the fragments' data rather than from views, by walking the fragment tree. Dialogs
 * raised by the detail screen are answered through confirm.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.bean;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.context;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.next;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.paidOrder;
import static com.ellevan.abcplus.modules.shop.goods.order.RefundScreensTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.order.detail.OrderDetailActivity;
import com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListActivity;
import com.ellevan.abcplus.modules.shop.goods.paied.MineOrderContainerActivity;
import com.ellevan.abcplus.modules.shop.goods.snapshot.goods.GoodsSnapshotActivity;
import com.ellevan.abcplus.modules.shop.goods.snapshot.goods.GoodsSnapshotFragment;
import com.ellevan.abcplus.modules.shop.goods.snapshot.order.OrderSnapshotActivity;
import com.evratix.baseproject.base.TSListFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The order lists of the seller and the buyer, the order detail's receipt and cancel, and the snapshots taken when ordering. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OrderScreensTest {

    /**
     * Starts the shop server once for the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Before
    public void newHost() {
        // Clears the shared host activity so each test's start intents are recorded on a fresh
        // one, which keeps intents left by earlier tests out of next.
        RefundScreensTest.newHostFor();
    }

    @Test
    public void ordersAreListedOnBothSidesAndTheBuyerConfirmsReceipt() throws Exception {
        // The seller is the app user first, so the sales list shows the seller's orders.
        ShopSession seller = ShopSession.user("订单卖家", 0).inApp();
        ShopSession buyer = ShopSession.user("订单买家", 0);
        long id = paidOrder(seller, buyer);
        // The seller ships the paid order through the API so that the buyer can then confirm
        // receipt on screen.
        seller.call("POST", "/api/v2/mall/expresses", "{\"orders\":[" + id + "],\"company_id\":1,\"number\":\"SF9\"}");

        Activity sales = Robolectric.buildActivity(GoodsOrderMsgListActivity.class).setup().get();
        // The list loads in the background, so the test waits until the order's id appears in the
        // fragments' data.
        waitFor(() -> ids(sales).contains(id));
        assertTrue(ids(sales).contains(id));

        // From here on, the screens built act for the buyer.
        buyer.inApp();
        Activity mine = Robolectric.buildActivity(MineOrderContainerActivity.class).setup().get();
        waitFor(() -> ids(mine).contains(id));
        assertTrue(ids(mine).contains(id));

        // The detail screen is opened through its own start call, with the order fetched as the
        // buyer.
        Activity detail = next(() -> OrderDetailActivity.Companion.start(context(), bean(buyer, id), false), OrderDetailActivity.class);
        detail.findViewById(R.id.tv_sure_receipt).performClick();
        // The pause lets the confirm dialog appear before confirm clicks its positive button.
        ShopSession.idle(100);
        confirm();
        // Confirming receipt moves the order to EP_SIGNED.
        waitFor(() -> "EP_SIGNED".equals(status(buyer, id)));
        assertEquals("EP_SIGNED", status(buyer, id));
    }

    @Test
    public void unpaidOrderShowsItsSnapshotAndCancelsBackIntoStock() throws Exception {
        ShopSession seller = ShopSession.user("快照卖家", 0);
        ShopSession buyer = ShopSession.user("快照买家", 0).inApp();
        String title = "快照球包" + System.nanoTime();
        long goods = seller.listGoods(title, null).get("id").getAsLong();
        long address = buyer.addAddress("北京市");
        // The order is placed directly through the API, paid by WeChat with a quantity of 3, and
        // left unpaid.
        long id = buyer.call("POST", "/api/v2/mall/orders", "{\"commodity_id\":" + goods + ",\"address_id\":" + address
                + ",\"quantity\":3,\"pay_method\":\"WechatPay_App\"}").getAsJsonObject().get("id").getAsLong();
        // The goods are renamed after ordering, so the snapshot below must still show the old
        // title.
        seller.call("PATCH", "/api/v2/mall/commodities/" + goods, "{\"title\":\"改名后的球包\"}");

        Activity detail = next(() -> OrderDetailActivity.Companion.start(context(), bean(buyer, id), false), OrderDetailActivity.class);
        detail.findViewById(R.id.txt_order_snapshot).performClick();
        // The snapshot link's intent is taken from the detail activity, since that activity
        // started it rather than the host.
        Intent snap = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsSnapshotActivity.class.getName(), snap.getComponent().getClassName());
        Activity snapshot = Robolectric.buildActivity(GoodsSnapshotActivity.class, snap).setup().get();
        // The snapshot's content is read from the first fragment of the snapshot activity.
        GoodsSnapshotFragment shown = (GoodsSnapshotFragment) ((FragmentActivity) snapshot).getSupportFragmentManager().getFragments().get(0);
        // The test waits until the fragment holds a goods bean with the title from ordering time.
        waitFor(() -> shown.mGoodsBean != null && title.equals(shown.mGoodsBean.getTitle()));
        assertEquals(title, shown.mGoodsBean.getTitle());

        detail.findViewById(R.id.tv_cancel_order).performClick();
        ShopSession.idle(100);
        confirm();
        waitFor(() -> "PS_CANCEL".equals(status(buyer, id)));
        // Cancelling puts all 3 units back, so the stock returns to 10.
        assertEquals(10, seller.call("GET", "/api/v2/mall/commodities/" + goods, null).getAsJsonObject().get("inventory").getAsLong());
    }

    @Test
    public void cartOrderSnapshotListsItsGoods() throws Exception {
        ShopSession seller = ShopSession.user("合单卖家", 0);
        ShopSession buyer = ShopSession.user("合单买家", 0).inApp();
        long first = seller.listGoods("合单一" + System.nanoTime(), null).get("id").getAsLong();
        long second = seller.listGoods("合单二" + System.nanoTime(), null).get("id").getAsLong();
        long address = buyer.addAddress("上海市");
        // A cart order of two commodities goes through the Alipay cart endpoint; the id it returns
        // is the parent order's.
        JsonObject parent = buyer.call("POST", "/api/v2/mall/carts/orders/alipay", "{\"address_id\":" + address
                + ",\"commodities\":[{\"commodity_id\":" + first + ",\"quantity\":1},{\"commodity_id\":" + second + ",\"quantity\":1}]}").getAsJsonObject();
        GoodsOrderBean order = bean(buyer, parent.get("id").getAsLong());

        Activity snapshot = next(() -> OrderSnapshotActivity.Companion.start(context(), order), OrderSnapshotActivity.class);
        // The row list is found by searching the snapshot window's view tree.
        RecyclerView rows = findRecycler(snapshot.getWindow().getDecorView());
        // There is one row for each ordered commodity.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    private static void confirm() throws InterruptedException {
        // The dialog is taken to be the newest one Robolectric recorded. It must be an androidx
        // AlertDialog, or the cast below throws ClassCastException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopSession.idle(100);
    }

    /**
     * Searches depth first, checking the view itself before its children in child order, and
     * returns the first RecyclerView met, or null if there is none.
     */
    private static RecyclerView findRecycler(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ids of the orders in every order list page of the screen. */
    private static List<Long> ids(Activity activity) {
        // Ids come in fragment-walk order. One id can appear more than once if several list
        // fragments hold the same order.
        List<Long> ids = new ArrayList<>();
        collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), ids);
        return ids;
    }

    private static void collect(List<Fragment> fragments, List<Long> ids) {
        for (Fragment fragment : fragments) {
            // Only TSListFragments whose data list is not null are read, and any item that is not
            // a GoodsOrderBean is skipped.
            if (fragment instanceof TSListFragment && ((TSListFragment<?, ?>) fragment).getListDatas() != null) {
                for (Object item : ((TSListFragment<?, ?>) fragment).getListDatas()) {
                    if (item instanceof GoodsOrderBean) ids.add(((GoodsOrderBean) item).getId());
                }
            }
            // The walk descends only into added fragments; asking a fragment that is not attached
            // for its child manager throws IllegalStateException.
            if (fragment.isAdded()) collect(fragment.getChildFragmentManager().getFragments(), ids);
        }
    }
}
