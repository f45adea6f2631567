/*
 * Screen tests for delivery addresses. Each test makes its own user, so the server's address list
 * starts empty for that test. Robolectric does not open the activities that a screen starts, so
 * the tests read the next started Intent from the shadow activity, build the target with it, and
 * hand results back with receiveResult. The area picker runs three AreaListActivity levels through
 * pick and click. Each level waits for its list data, idles, lays out the RecyclerView by hand so
 * view holders exist, and then taps a row.
 */
package com.ellevan.abcplus.modules.shop.goods.address;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.address.add.AddGoodsAddressActivity;
import com.ellevan.abcplus.modules.shop.goods.address.area.AreaListActivity;
import com.ellevan.abcplus.modules.shop.goods.address.list.GoodsAddressListActivity;
import com.evratix.baseproject.base.TSListFragment;
import com.google.gson.JsonArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


/** Delivery addresses: added on the form, listed and picked, and the province/city/county picker that feeds the form. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoodsAddressScreensTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopSession.start();
    }

    @Test
    public void addedAddressIsStoredAndReturned() throws Exception {
        // A fresh user, so the single stored address checked later can only come from this form.
        ShopSession user = ShopSession.user("地址用户", 0).inApp();
        // The address list's add button opens the form.
        Activity list = Robolectric.buildActivity(GoodsAddressListActivity.class).setup().get();
        // Kept before the form opens, to check the list after it receives the result.
        TSListFragment<?, ?> fragment = ShopSession.listFragment(list);
        list.findViewById(R.id.bt_add_goods_address).performClick();
        // The Intent the list starts for the form; it is also used as the request Intent when the
        // result is handed back.
        Intent toForm = shadowOf(list).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(AddGoodsAddressActivity.class, toForm).setup().get();
        // bt_regist is the form's submit button.
        TextView submit = add.findViewById(R.id.bt_regist);
        ((EditText) add.findViewById(R.id.et_address_username)).setText("张三");
        ((EditText) add.findViewById(R.id.et_address_phone)).setText("13911112222");
        // With a name and phone but no detail, submit stays disabled; typing the detail enables
        // it.
        assertFalse(submit.isEnabled());
        ((EditText) add.findViewById(R.id.et_address_des)).setText("篮球路8号");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The form finishes after submitting, and only then is the server queried.
        waitFor(add::isFinishing);

        JsonArray stored = user.call("GET", "/api/v2/user/addresses", null).getAsJsonArray();
        assertEquals(1, stored.size());
        assertEquals("篮球路8号", stored.get(0).getAsJsonObject().get("detail").getAsString());
        ShadowActivity shadow = shadowOf(add);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries the saved address under bundle_goods_address, and its id must match
        // the server's.
        GoodsAddressBean returned = shadow.getResultIntent().getParcelableExtra("bundle_goods_address");
        assertEquals(stored.get(0).getAsJsonObject().get("id").getAsLong(), returned.getId());
        // The list takes the form's answer once.
        shadowOf(list).receiveResult(toForm, shadow.getResultCode(), shadow.getResultIntent());
        // A count of 1 checks that the returned address is not listed twice.
        assertEquals(1, fragment.getListDatas().size());
    }

    @Test
    public void addressWithTheDetailTypedFirstCanBeSubmitted() throws Exception {
        ShopSession.user("先填地址", 0).inApp();
        Activity list = Robolectric.buildActivity(GoodsAddressListActivity.class).setup().get();
        list.findViewById(R.id.bt_add_goods_address).performClick();
        Activity add = Robolectric.buildActivity(AddGoodsAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView submit = add.findViewById(R.id.bt_regist);
        ((EditText) add.findViewById(R.id.et_address_des)).setText("篮球路9号");
        ((EditText) add.findViewById(R.id.et_address_username)).setText("李四");
        assertFalse(submit.isEnabled());
        ((EditText) add.findViewById(R.id.et_address_phone)).setText("13911113333");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void addressListShowsOwnAddressesAndPickingOneReturnsIt() throws Exception {
        ShopSession user = ShopSession.user("选地址", 0).inApp();
        // Created over HTTP, not through the form, so the list has exactly one row to load.
        long id = user.addAddress("浙江省");
        // With bundle_is_look set, tapping a row is expected to finish the list and return that
        // address as its result.
        Intent intent = new Intent().putExtra("bundle_is_look", true);
        Activity list = Robolectric.buildActivity(GoodsAddressListActivity.class, intent).setup().get();
        TSListFragment<?, ?> fragment = ShopSession.listFragment(list);
        waitFor(() -> fragment.getListDatas().size() == 1);
        assertEquals(1, fragment.getListDatas().size());
        // Lets the adapter bind. The manual measure and layout then give the RecyclerView a real
        // size, so findViewHolderForAdapterPosition can find row 0.
        ShopSession.idle(100);
        RecyclerView rv = list.findViewById(R.id.swipe_target);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Finishing happens right in the click, with no waiting.
        assertTrue(list.isFinishing());
        GoodsAddressBean picked = shadowOf(list).getResultIntent().getParcelableExtra("bundle_goods_address");
        assertEquals(id, picked.getId());
    }

    @Test
    public void areaPickerWalksProvinceCityCountyIntoTheForm() throws Exception {
        ShopSession.user("选区域", 0).inApp();
        // As the address form opens it: the address being edited, at the province level.
        Intent open = new Intent().putExtra("bundle_goods_address", (android.os.Parcelable) new GoodsAddressBean()).putExtra("bundle_current_level", 2);
        Activity provinces = Robolectric.buildActivity(AreaListActivity.class, open).setup().get();
        // The first province opens the city level, and the first city opens the county level.
        Activity cities = pick(provinces, 0);
        Activity counties = pick(cities, 0);
        TSListFragment<?, ?> countyList = ShopSession.listFragment(counties);
        TextView confirm = counties.findViewById(R.id.tv_toolbar_right);
        // Confirm stays disabled until a county is chosen.
        assertFalse(confirm.isEnabled());
        // Tapping a county starts no new level; it only enables confirm.
        click(counties, 0);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Confirm starts the address form with the chosen area inside the bean.
        Intent form = shadowOf(counties).getNextStartedActivity();
        assertEquals(AddGoodsAddressActivity.class.getName(), form.getComponent().getClassName());
        GoodsAddressBean chosen = form.getParcelableExtra("bundle_goods_address");
        // The expected name is read from the county list's first item; String.valueOf turns a null
        // name into "null".
        String county = String.valueOf(((com.ellevan.abcplus.data.beans.shop.BaseAddressBean) countyList.getListDatas().get(0)).getName());
        assertEquals(county, chosen.getCounty());
        // Only province and city being set is checked, not their values.
        assertTrue(chosen.getProvince() != null && chosen.getCity() != null);
    }

    /** Taps row {@code position} of a level and opens the next level it starts. */
    private static Activity pick(Activity level, int position) throws Exception {
        click(level, position);
        Intent next = shadowOf(level).getNextStartedActivity();
        assertEquals(AreaListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AreaListActivity.class, next).setup().get();
    }

    /**
     * Waits for data and lays out the list before tapping; a position with no bound row makes
     * findViewHolderForAdapterPosition return null and the tap throw.
     */
    private static void click(Activity level, int position) throws Exception {
        TSListFragment<?, ?> fragment = ShopSession.listFragment(level);
        waitFor(() -> !fragment.getListDatas().isEmpty());
        ShopSession.idle(100);
        RecyclerView rv = level.findViewById(R.id.swipe_target);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
