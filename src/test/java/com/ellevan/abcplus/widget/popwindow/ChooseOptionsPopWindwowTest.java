/*
 * Builds a ChooseOptionsPopWindwow for three GoodsOptionBean options at a current price of 1000.
 * It checks the text and enabled state of the option rows, and that single-choice picking hands
 * the sure listener only the last option picked.
 */
package com.ellevan.abcplus.widget.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionsPopWindwowTest {

    @Test
    public void showsEachOptionsPriceAndReportsTheOnePicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Red is enabled with 0 as its first argument, while white is disabled with 0 for both
        // arguments, so the second argument is the stock. Blue's 500 is added to the current
        // price: 1000 + 500 = 1500, shown as ¥15.00, so amounts are hundredths.
        List<GoodsOptionBean> sku = List.of(new GoodsOptionBean(0, 5, "红色"), new GoodsOptionBean(500, 2, "蓝色"),
                new GoodsOptionBean(0, 0, "白色"));
        List<List<Object>> picked = new ArrayList<>();
        ChooseOptionsPopWindwow pop = ChooseOptionsPopWindwow.builder()
                .with(activity)
                .bindData(sku)
                .currentPrice(1000)
                .isMultipleChoose(false)
                .setOnSureClickListener(picked::add)
                .build();
        LinearLayout rows = pop.getContentView().findViewById(R.id.ll_options);
        assertEquals("蓝色 ¥15.00", ((CheckedTextView) rows.getChildAt(1)).getText().toString());
        // Out of stock cannot be picked.
        assertFalse(rows.getChildAt(2).isEnabled());

        // Because isMultipleChoose is false, clicking the second row unchecks the first, leaving
        // one row picked.
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        assertFalse(((CheckedTextView) rows.getChildAt(0)).isChecked());
        // The sure button passes the listener a list holding only the checked option's bean.
        pop.getContentView().findViewById(R.id.tv_sure).performClick();
        assertEquals(List.of(sku.get(1)), picked.get(0));
    }
}
