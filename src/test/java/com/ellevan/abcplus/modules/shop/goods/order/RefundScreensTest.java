/*
 * Walks a paid order through the refund screens: the buyer's request form with its photo picker
 * and preview, the view of a request and its cancel, the seller's refusal and agreement, and the
 * buyer's appeal to the platform. State a test needs but does not test is made directly through
 * the server API, and outcomes are read back as each user's order JSON. The class also holds
 * helpers the other order tests import: paidOrder builds the order, bean and status read it, and
 * context and next open a screen the way the app would. context keeps one static host activity,
 * which every @Before here and in the other classes resets through newHostFor.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.photopicker.PhotoViewActivity;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.order.apply_refund.ApplyRefundActivity;
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter;
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ContactPlatformActivity;
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused.LookAppealRefusedActivity;
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.HandleRefundActivity;
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused.RefusedRefundActivity;
import com.ellevan.abcplus.modules.shop.goods.order.look_refund.LookRefundActivity;
import com.google.gson.Gson;
import com.evratix.baseproject.base.ImageBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.ShopPayments;

/** A paid order's refund: the buyer asks (with photos), sees and cancels it; the seller refuses with a reason or agrees. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RefundScreensTest {

    /**
     * Starts the shop server once for the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void buyerAsksSeesAndCancelsARefund() throws Exception {
        ShopSession seller = ShopSession.user("退款卖家", 0);
        ShopSession buyer = ShopSession.user("退款买家", 0).inApp();
        long id = paidOrder(seller, buyer);

        // The request form is opened through its own start call with the type RF_APPLY and the
        // order as the buyer sees it.
        Activity apply = next(() -> ApplyRefundActivity.Companion.start(context(), "RF_APPLY", bean(buyer, id)), ApplyRefundActivity.class);
        ((EditText) apply.findViewById(R.id.et_content)).setText("尺码不合适");
        ((EditText) apply.findViewById(R.id.et_goods_price)).setText("10");
        // The reason and a price of 10 are typed before the form is submitted.
        apply.findViewById(R.id.tv_submit).performClick();
        // Submitting moves the order's status to RF_APPLY.
        waitFor(() -> "RF_APPLY".equals(status(buyer, id)));
        JsonObject refund = buyer.order(id).getAsJsonObject("refund");
        assertEquals("尺码不合适", refund.get("reason").getAsString());
        // The 10 typed on the form is stored as 1000 in pay_amount.
        assertEquals(1000, refund.get("pay_amount").getAsLong());

        Activity look = next(() -> LookRefundActivity.Companion.start(context(), false, bean(buyer, id)), LookRefundActivity.class);
        // The view screen loads the request in the background, so the test waits until the reason
        // is shown.
        waitFor(() -> "尺码不合适".equals(((TextView) look.findViewById(R.id.tv_content)).getText().toString()));
        assertEquals("尺码不合适", ((TextView) look.findViewById(R.id.tv_content)).getText().toString());
        // Cancelling the request returns the order to PS_SUCCEEDED, its paid status before the
        // request.
        look.findViewById(R.id.tv_cancle_refund).performClick();
        waitFor(() -> "PS_SUCCEEDED".equals(status(buyer, id)));
        assertEquals("PS_SUCCEEDED", status(buyer, id));
    }

    @Test
    public void refundRulesOfTheSiteSettingsShowOnTheRefundForm() throws Exception {
        ShopSession seller = ShopSession.user("规则卖家", 0);
        ShopSession buyer = ShopSession.user("规则买家", 0).inApp();
        long id = paidOrder(seller, buyer);
        // The settings are loaded after the order is made but before the form opens, so the form
        // can read them.
        GoodsOrderScreensTest.loadSiteSettings();
        // The server's settings allow 2 refund requests per order.
        assertEquals(2, SystemRepository.getSystemConfigBean(context()).getMall().getRefund_count());

        Activity apply = next(() -> ApplyRefundActivity.Companion.start(context(), "RF_APPLY", bean(buyer, id)), ApplyRefundActivity.class);
        // The toolbar's right button brings up the rules tip, and the pause gives it time to
        // appear.
        apply.findViewById(R.id.tv_toolbar_right).performClick();
        ShopSession.idle(100);
        // The count of 2 in the tip text matches refund_count.
        assertEquals("签收后7天内可申请售后，每笔订单最多申请2次", ((TextView) apply.findViewById(R.id.tv_tip_content)).getText().toString());
    }

    @Test
    public void sellerRefusesWithAReasonThenAgreesToTheNextAsk() throws Exception {
        ShopSession seller = ShopSession.user("处理卖家", 0);
        // The buyer is not made the app user, because the buyer's request goes through the API.
        ShopSession buyer = ShopSession.user("处理买家", 0);
        long id = paidOrder(seller, buyer);
        buyer.call("POST", "/api/v2/mall/orders/" + id + "/refund", "{\"type\":\"RF_APPLY\",\"reason\":\"不想要了\",\"pay_amount\":1000}");
        // The seller becomes the app user for the handling screens.
        seller.inApp();

        Activity handle = next(() -> HandleRefundActivity.Companion.start(context(), "RF_APPLY", bean(seller, id)), HandleRefundActivity.class);
        // The buyer's reason is already shown, after the pause that next takes.
        assertEquals("不想要了", ((TextView) handle.findViewById(R.id.tv_content)).getText().toString());
        handle.findViewById(R.id.tv_refuse).performClick();
        // Refusing opens the reason screen from the handling activity, so that activity's next
        // intent is used.
        Intent refuse = shadowOf(handle).getNextStartedActivity();
        assertEquals(RefusedRefundActivity.class.getName(), refuse.getComponent().getClassName());
        Activity refused = Robolectric.buildActivity(RefusedRefundActivity.class, refuse).setup().get();
        ((EditText) refused.findViewById(R.id.et_content)).setText("商品已发出");
        ShopSession.idle(1100);
        refused.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> "RF_REFUSE".equals(status(seller, id)));
        // The typed reason is stored under refund.refusal_reason.content.
        assertEquals("商品已发出", seller.order(id).getAsJsonObject("refund").getAsJsonObject("refusal_reason").get("content").getAsString());

        // After the refusal the server accepts a second request, which is handled on a new screen.
        buyer.call("POST", "/api/v2/mall/orders/" + id + "/refund", "{\"type\":\"RF_APPLY\",\"reason\":\"还是要退\",\"pay_amount\":1000}");
        Activity again = next(() -> HandleRefundActivity.Companion.start(context(), "RF_APPLY", bean(seller, id)), HandleRefundActivity.class);
        again.findViewById(R.id.tv_agree).performClick();
        // Agreeing moves the refund straight to RF_FINISH.
        waitFor(() -> "RF_FINISH".equals(status(seller, id)));
        assertEquals("RF_FINISH", status(seller, id));
        // The handling screen is expected to close after agreeing.
        waitFor(again::isFinishing);
        assertTrue(again.isFinishing());
    }

    @Test
    public void buyerAppealsARefusedRefundAndSeesTheAppeal() throws Exception {
        ShopSession seller = ShopSession.user("申诉卖家", 0);
        ShopSession buyer = ShopSession.user("申诉买家", 0).inApp();
        long id = paidOrder(seller, buyer);
        buyer.call("POST", "/api/v2/mall/orders/" + id + "/refund", "{\"type\":\"RF_APPLY\",\"reason\":\"没收到\",\"pay_amount\":1000}");
        // The seller refuses through the API, so the platform form opens on a refused refund.
        seller.call("PATCH", "/api/v2/mall/orders/" + id + "/refund/refuse", "{\"refusal_reason\":{\"content\":\"已发货\"}}");

        Activity contact = next(() -> ContactPlatformActivity.Companion.startActivity(context(), ContactPlatformActivity.CONTACT_TYPE_ONE, bean(buyer, id)), ContactPlatformActivity.class);
        // Ticking this box makes the submission an appeal.
        contact.findViewById(R.id.cb_appeal).performClick();
        ((EditText) contact.findViewById(R.id.et_content)).setText("卖家没有发货");
        ShopSession.idle(1100);
        contact.findViewById(R.id.tv_submit).performClick();
        // The test waits until the order JSON has an appeal object, then checks its content.
        waitFor(() -> ShopSession.quietly(() -> buyer.order(id).has("appeal")));
        assertEquals("卖家没有发货", buyer.order(id).getAsJsonObject("appeal").get("content").getAsString());

        Activity look = next(() -> LookAppealRefusedActivity.Companion.start(context(), false, bean(buyer, id)), LookAppealRefusedActivity.class);
        // The appeal view shows the text the buyer submitted.
        assertEquals("卖家没有发货", ((TextView) look.findViewById(R.id.tv_apply_content)).getText().toString());
    }

    @Test
    public void aPhotoUntickedInThePreviewIsGoneFromTheRefundForm() throws Exception {
        ShopSession seller = ShopSession.user("预览卖家", 0);
        ShopSession buyer = ShopSession.user("预览买家", 0).inApp();
        long id = paidOrder(seller, buyer);
        Activity apply = next(() -> ApplyRefundActivity.Companion.start(context(), "RF_APPLY", bean(buyer, id)), ApplyRefundActivity.class);
        RecyclerView grid = apply.findViewById(R.id.rv_photo_list);
        // Two picked pictures are packed as ClipData items, the form that a multi-pick result
        // delivers.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(picture(apply, "front.png")));
        picked.addItem(new ClipData.Item(Uri.fromFile(picture(apply, "back.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        // Before anything is picked the grid holds a single cell, and clicking it starts the
        // picker.
        grid.getChildAt(0).findViewById(R.id.iv_img).performClick();
        // The picked set is delivered as the result of the intent the click started.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, result);
        ShopSession.idle(100);
        // The grid now has 3 cells: the two photos and one more.
        assertEquals(3, grid.getAdapter().getItemCount());

        // The first cell is now a photo, so clicking it opens the preview.
        grid.getChildAt(0).findViewById(R.id.iv_img).performClick();
        Intent preview = shadowOf(apply).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), preview.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(PhotoViewActivity.class, preview).setup().get();
        ShopSession.idle(100);
        // Unticking the first photo in the preview and completing removes it from the form.
        viewer.findViewById(R.id.rb_select_photo).performClick();
        viewer.findViewById(R.id.bt_complete).performClick();
        ShopSession.idle(100);
        // One photo and the extra cell remain, and the remaining photo is back.png.
        assertEquals(2, grid.getAdapter().getItemCount());
        ImageBean kept = ((ChooseImageShowAdapter) grid.getAdapter()).getDatas().get(0);
        assertTrue(kept.getImgUrl().endsWith("back.png"));
    }

    @Test
    public void aPickerClosedWithNothingPickedLeavesTheRefundFormAsItWas() throws Exception {
        ShopSession seller = ShopSession.user("空选卖家", 0);
        ShopSession buyer = ShopSession.user("空选买家", 0).inApp();
        long id = paidOrder(seller, buyer);
        Activity apply = next(() -> ApplyRefundActivity.Companion.start(context(), "RF_APPLY", bean(buyer, id)), ApplyRefundActivity.class);
        RecyclerView grid = apply.findViewById(R.id.rv_photo_list);
        grid.getChildAt(0).findViewById(R.id.iv_img).performClick();
        // The result comes back as OK but with an empty Intent that carries neither data nor
        // ClipData.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        ShopSession.idle(100);
        // The grid still holds only its single cell.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    private static File picture(Activity activity, String name) throws Exception {
        // Writes a 30 by 30 PNG under the screen's cache dir and returns the file, so the picker
        // result has real files to point at.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** An order of a goods of the seller's, paid (as only test code may set it). */
    static long paidOrder(ShopSession seller, ShopSession buyer) throws Exception {
        // Each call lists new goods and adds an address, then orders one unit paid by Alipay.
        long goods = seller.listGoods("售后商品" + System.nanoTime(), null).get("id").getAsLong();
        long address = buyer.addAddress("浙江省");
        long id = buyer.call("POST", "/api/v2/mall/orders", "{\"commodity_id\":" + goods + ",\"address_id\":" + address
                + ",\"quantity\":1,\"pay_method\":\"Alipay_AopApp\"}").getAsJsonObject().get("id").getAsLong();
        // The stub server's ShopPayments marks the order as paid without any payment flow.
        ShopPayments.setPaid(id);
        return id;
    }

    /** The order as the app's screens hand it on, fetched as this user. */
    static GoodsOrderBean bean(ShopSession user, long id) {
        // The order JSON is fetched as this user and parsed by Gson into the bean that the start
        // calls take.
        return new Gson().fromJson(ShopSession.quietly(() -> user.order(id)), GoodsOrderBean.class);
    }

    static String status(ShopSession user, long id) {
        // Returns the status field of the user's order JSON; tests poll it inside waitFor.
        return ShopSession.quietly(() -> user.order(id).get("status").getAsString());
    }

    /**
     * The host is static so that the static helpers and the importing classes all share it.
     */
    private static Activity host;

    @Before
    public void newHost() {
        newHostFor();
    }

    static void newHostFor() {
        // Setting the host to null makes the next call to context build a new activity.
        host = null;
    }

    /** The screen the start calls run from, as an order screen of the app would. */
    static Activity context() {
        // Built on first use as a plain Activity taken through setup.
        if (host == null) host = Robolectric.buildActivity(Activity.class).setup().get();
        return host;
    }

    /** Runs a screen's own start call and opens the activity it started. */
    static <T extends Activity> T next(Runnable start, Class<T> type) throws Exception {
        // The start call must use context() as its Context, because the intent is looked for on
        // the host. An intent started from any other activity leaves this lookup null, and the
        // assert below then throws NullPointerException.
        start.run();
        // Robolectric removes the intent it returns here, so the following call of next sees only
        // later starts.
        Intent intent = shadowOf(context()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShopSession.idle(100);
        return activity;
    }
}
