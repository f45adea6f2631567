/*
 * Checks three helper screens of the listing form, each opened the same way through open. A bare
 * host runs the screen's companion starter, the recorded intent is checked against the expected
 * class and built into a live activity. The brand list is waited on until six brands load, then a
 * row is tapped and the toolbar confirms. The buy-limit screen must refuse a day limit without a
 * total, then return all three numbers. The region screen starts from goods that already exclude
 * one region and must append the tapped one. Each result is read from the intent the screen set
 * before finishing.
 */
package com.ellevan.abcplus.modules.shop.goods.send;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.BrandBean;
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.send.brand_list.GoodsBrandListActivity;
import com.ellevan.abcplus.modules.shop.goods.send.limit.GoodsBuyLimitActivity;
import com.ellevan.abcplus.modules.shop.goods.send.limit.address.GoodsBuyAddressLimitActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** What the listing form asks of other screens: the brand, the purchase limits and the regions not delivered to. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SendGoodsChoicesTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void brandListShowsTheBrandsAndReturnsTheChosenOne() throws Exception {
        ShopSession.user("选品牌", 0).inApp();
        Activity list = open(host -> GoodsBrandListActivity.Companion.start(host, null, 7), GoodsBrandListActivity.class);
        // Six is the exact size waited for, so a different count from the server ends in a timeout
        // rather than in a failed assertion.
        waitFor(() -> ShopSession.listFragment(list).getListDatas().size() == 6);
        // The idle time lets the list lay out, so a view holder exists for the tap below.
        ShopSession.idle(100);
        RecyclerView rows = list.findViewById(R.id.swipe_target);
        // Position 1 is the second brand in the list; the name asserted below is the one expected
        // there.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewById(R.id.tv_toolbar_right).performClick();
        assertTrue(list.isFinishing());
        // The chosen brand comes back as a parcelable under this literal key.
        BrandBean chosen = shadowOf(list).getResultIntent().getParcelableExtra("bundle_edit_goods_brand_data");
        assertEquals("安踏", chosen.getName());
    }

    @Test
    public void buyLimitNeedsATotalForADayLimitAndReturnsTheLimits() throws Exception {
        ShopSession.user("限购", 0).inApp();
        Activity limit = open(host -> GoodsBuyLimitActivity.Companion.start(host, 9, new SendGoodsDataBean()), GoodsBuyLimitActivity.class);
        ((EditText) limit.findViewById(R.id.tv_goods_limit_days)).setText("7");
        // A days value alone is refused: the screen stays open, so a day limit needs a total as
        // well.
        limit.findViewById(R.id.tv_toolbar_right).performClick();
        assertFalse(limit.isFinishing());
        ((EditText) limit.findViewById(R.id.tv_goods_limit_total_nums)).setText("3");
        ((EditText) limit.findViewById(R.id.tv_goods_limit_once_min_num)).setText("2");
        // With a total of 3 and a per-order minimum of 2 added, the save goes through and the
        // activity finishes.
        limit.findViewById(R.id.tv_toolbar_right).performClick();
        assertTrue(limit.isFinishing());
        SendGoodsDataBean result = shadowOf(limit).getResultIntent().getParcelableExtra(GoodsBuyLimitActivity.GOODS_BEAN_DATA_KEY);
        // The getters give boxed values, cast to int so assertEquals compares them as numbers.
        assertEquals(7, (int) result.getBuy_limit_days());
        assertEquals(3, (int) result.getBuy_limit_qty());
        assertEquals(2, (int) result.getOrder_min_qty());
    }

    @Test
    public void addressLimitMovesRegionsIntoTheNotDeliveredList() throws Exception {
        ShopSession.user("限地区", 0).inApp();
        SendGoodsDataBean goods = new SendGoodsDataBean();
        // The goods start with one region already excluded, so that region must be missing from
        // the list of all regions.
        goods.setRemote_areas(Arrays.asList("西藏"));
        Activity limit = open(host -> GoodsBuyAddressLimitActivity.Companion.start(host, 11, goods), GoodsBuyAddressLimitActivity.class);
        RecyclerView all = limit.findViewById(R.id.rv_all_address);
        // the 31 provinces of area.json, less the one already not delivered to
        waitFor(() -> all.getAdapter().getItemCount() == 30);
        // Repeated after the wait, so a wait that returns without the count still fails here.
        assertEquals(30, all.getAdapter().getItemCount());
        ShopSession.idle(100);
        // Tapping the first remaining region moves it to the excluded list; the expected result
        // shows it is appended after the region already there, keeping that one first.
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        limit.findViewById(R.id.tv_toolbar_right).performClick();
        SendGoodsDataBean result = shadowOf(limit).getResultIntent().getParcelableExtra(GoodsBuyAddressLimitActivity.goodsBeanDataKey);
        assertEquals(Arrays.asList("西藏", "北京"), result.getRemote_areas());
    }

    /**
     * One-method hook, so each test can say how its screen is started from a host.
     */
    interface Start {
        void from(Activity host);
    }

    /**
     * Launches a screen the way its caller would and returns the live activity; the class check
     * fails early if the starter asked for some other screen.
     */
    private static <T extends Activity> T open(Start start, Class<T> type) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.from(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Gives the new screen 100 ms of idle time before the test touches its views.
        ShopSession.idle(100);
        return activity;
    }
}
