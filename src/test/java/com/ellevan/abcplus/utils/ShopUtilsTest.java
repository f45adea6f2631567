/*
 * Checks ShopUtils' money and text helpers against the Robolectric application's resources. Prices
 * in fen are shown as yuan, and order prices join cash and gold in two colours. Bracketed parts of
 * a template are coloured, and buy conditions are shown until every count is met.
 */
package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fenAreShownAsYuanWithTwoDecimals() {
        // 1234 fen / 100 = 12.34. The other cases show that small amounts are zero-padded (5 to
        // 0.05), two decimals are always kept (100 to 1.00) and the sign is kept.
        assertEquals("12.34", ShopUtils.convertPriceToStr(context, 1234));
        assertEquals("0.05", ShopUtils.convertPriceToStr(context, 5));
        assertEquals("1.00", ShopUtils.convertPriceToStr(context, 100));
        assertEquals("-2.50", ShopUtils.convertPriceToStr(context, -250));
        assertEquals("¥19.99", ShopUtils.convertPriceDisplay(context, 1999));
        // A zero total shows the caller's text.
        assertEquals("¥0", ShopUtils.convertPriceDisplay(context, 0, "¥0"));
        assertEquals(100, ShopUtils.currencyToFen(100, context));
    }

    @Test
    public void orderPriceJoinsCashAndGoldAndColoursTheNumbers() {
        CharSequence both = ShopUtils.convertDisplayPriceWithColorForOrder(context, 1200, 100, "金币",
                R.color.widget_pop_accent, R.color.shop_price_black);
        // 1200 fen becomes "¥12.00" and is joined to "100金币" with " + ".
        assertEquals("¥12.00 + 100金币", both.toString());
        // Index 1 is the digit 1 and takes the first colour; index 0, the "¥" sign, takes the
        // second.
        assertEquals(ContextCompat.getColor(context, R.color.widget_pop_accent), colorAt(both, 1));
        assertEquals(ContextCompat.getColor(context, R.color.shop_price_black), colorAt(both, 0));

        // A zero cash part is dropped, leaving only the gold.
        assertEquals("100金币", ShopUtils.convertDisplayPriceWithColorForOrder(context, 0, 100, "金币",
                R.color.widget_pop_accent, R.color.shop_price_black).toString());
        // With both parts zero, the zero cash price is shown.
        assertEquals("¥0.00", ShopUtils.convertDisplayPriceWithColorForOrder(context, 0, 0, "金币",
                R.color.widget_pop_accent, R.color.shop_price_black).toString());
        // A knowledge price of zero reads as free.
        assertEquals("免费", ShopUtils.convertDisplayPriceWithColorForKownledge(context, 0, "金币",
                R.color.widget_pop_accent, R.color.shop_price_black).toString());
    }

    @Test
    public void bracketedPartsTakeTheInnerColour() {
        CharSequence text = ShopUtils.getColorText("已邀请[3]人，获得[30]金币", 1, 2, true);
        // The brackets are removed. Indexes: '3' at 3, the first '3' of "30" at 8, and '金' at 10.
        assertEquals("已邀请3人，获得30金币", text.toString());
        // The raw ints 1 and 2 come back unchanged from the spans, so they stand in for colour
        // values.
        assertEquals(1, colorAt(text, 3));
        assertEquals(2, colorAt(text, 0));
        assertEquals(1, colorAt(text, 8));
        assertEquals(2, colorAt(text, 10));
    }

    @Test
    public void buyConditionsShowUntilEveryCountIsReached() {
        GoodsBean goods = new GoodsBean();
        // A bean with no conditions set shows none.
        assertFalse(ShopUtils.checkGoodsConditionShow(goods));

        GoodsBean.BuyConditionBean need = new GoodsBean.BuyConditionBean();
        need.setCheckin(3);
        need.setComments(2);
        goods.setBuy_conditions(need);
        GoodsBean.BuyConditionBean done = new GoodsBean.BuyConditionBean();
        done.setCheckin(1);
        done.setComments(2);
        goods.setUser_done_stats(done);
        // Two comments of two are done, but one check-in of three is not, so the conditions still
        // show.
        assertTrue(ShopUtils.checkGoodsConditionShow(goods));
        // Comments are listed before check-ins, and progress is shown as done/needed.
        assertEquals("购买条件：发表评论2条、签到3天\n已完成：发表评论2/2条、签到1/3天",
                ShopUtils.getBuyGoodsConditionWithDoneTip(context, goods));

        done.setCheckin(3);
        assertFalse(ShopUtils.checkGoodsConditionShow(goods));
    }

    private static int colorAt(CharSequence text, int index) {
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(index, index + 1, ForegroundColorSpan.class);
        // With no span over the character, spans[0] throws and the test fails.
        return spans[0].getForegroundColor();
    }
}
