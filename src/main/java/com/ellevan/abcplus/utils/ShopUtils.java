package com.ellevan.abcplus.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;

import java.util.List;
import java.util.Locale;

/**
 * Shop helpers: prices are kept in fen (1/100 yuan) and shown in yuan; gold (score) is the app's
 * own currency and counts one fen a coin.
 */
public final class ShopUtils {
    /** Fen that one coin of the gold currency is worth. */
    public static final long FEN_PER_GOLD = 1;
    /** State of a local dynamic that was sent successfully; anything else is sending or failed. */
    public static final int DYNAMIC_SEND_SUCCESS = 2;

    private ShopUtils() {
    }

    /** Fen to a yuan string with two decimals: 1234 gives "12.34", -5 gives "-0.05". */
    public static String convertPriceToStr(Context context, long fen) {
        String sign = fen < 0 ? "-" : "";
        long abs = Math.abs(fen);
        return String.format(Locale.US, "%s%d.%02d", sign, abs / 100, abs % 100);
    }

    /** As {@link #convertPriceToStr(Context, long)}, for fen worked out from coins: rounded to whole fen. */
    public static String convertPriceToStr(Context context, double fen) {
        return convertPriceToStr(context, Math.round(fen));
    }

    /** Price with the yuan sign: 1234 gives "¥12.34". */
    public static String convertPriceDisplay(Context context, long fen) {
        return context.getString(R.string.shop_price_display, convertPriceToStr(context, fen));
    }

    /** As {@link #convertPriceDisplay(Context, long)}, but a price of 0 shows zeroText. */
    public static String convertPriceDisplay(Context context, long fen, String zeroText) {
        return fen == 0 ? zeroText : convertPriceDisplay(context, fen);
    }

    /** Gold coins to fen. */
    public static long currencyToFen(long score, Context context) {
        return score * FEN_PER_GOLD;
    }

    /**
     * Order price: "¥12.34 + 100金币", the cash part only when amount > 0, the gold part only when
     * score > 0, "¥0.00" when both are 0. Numbers take priceColor, the rest unitColor.
     */
    public static CharSequence convertDisplayPriceWithColorForOrder(Context context, long amount, long score,
                                                                    String unitName, @ColorRes int priceColor,
                                                                    @ColorRes int unitColor) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        int price = ContextCompat.getColor(context, priceColor);
        int unit = ContextCompat.getColor(context, unitColor);
        if (amount > 0 || score <= 0) {
            append(text, context.getString(R.string.shop_yuan_sign), unit);
            append(text, convertPriceToStr(context, amount), price);
        }
        if (score > 0) {
            if (text.length() > 0) append(text, " + ", unit);
            append(text, String.valueOf(score), price);
            append(text, unitName == null ? "" : unitName, unit);
        }
        return text;
    }

    /** Gold only: "100金币". */
    public static CharSequence convertDisplayPriceWithColorForOrder(Context context, long score, String unitName,
                                                                    @ColorRes int priceColor, @ColorRes int unitColor) {
        return convertDisplayPriceWithColorForOrder(context, 0, score, unitName, priceColor, unitColor);
    }

    public static CharSequence convertDisplayPriceWithBlackColorForOrder(Context context, long amount, long score,
                                                                         String unitName) {
        return convertDisplayPriceWithColorForOrder(context, amount, score, unitName, R.color.shop_price_black,
                R.color.shop_price_black);
    }

    /** Knowledge price in gold: "100金币", or the free text for 0. */
    public static CharSequence convertDisplayPriceWithColorForKownledge(Context context, long score, String unitName,
                                                                        @ColorRes int priceColor, @ColorRes int unitColor) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (score <= 0) {
            append(text, context.getString(R.string.shop_free), ContextCompat.getColor(context, priceColor));
            return text;
        }
        append(text, String.valueOf(score), ContextCompat.getColor(context, priceColor));
        append(text, unitName == null ? "" : unitName, ContextCompat.getColor(context, unitColor));
        return text;
    }

    /**
     * Colours a text whose marked parts stand in "[]": marked parts take innerColor, the rest
     * outerColor, and the brackets are dropped. "已邀请[3]人" shows "已邀请3人" with "3" in innerColor.
     */
    public static CharSequence getColorText(String text, @ColorRes int innerColor, @ColorRes int outerColor) {
        Context context = AppApplication.getAppInstance();
        return getColorText(text, ContextCompat.getColor(context, innerColor), ContextCompat.getColor(context, outerColor), true);
    }

    static CharSequence getColorText(String text, int inner, int outer, boolean colorValues) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (text == null) return out;
        StringBuilder part = new StringBuilder();
        boolean inside = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[' && !inside || c == ']' && inside) {
                append(out, part.toString(), inside ? inner : outer);
                part.setLength(0);
                inside = !inside;
            } else {
                part.append(c);
            }
        }
        append(out, part.toString(), inside ? inner : outer);
        return out;
    }

    private static void append(SpannableStringBuilder text, String part, int color) {
        if (part.isEmpty()) return;
        int start = text.length();
        text.append(part);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // ---- buy conditions: counts the user must reach before buying ----

    private static final int[] CONDITION_NAMES = {
            R.string.shop_condition_topics, R.string.shop_condition_invite_users, R.string.shop_condition_share_topics,
            R.string.shop_condition_topic_feeds, R.string.shop_condition_comments, R.string.shop_condition_checkin,
            R.string.shop_condition_share_commodities};

    private static Integer[] values(GoodsBean.BuyConditionBean bean) {
        if (bean == null) return new Integer[7];
        return new Integer[]{bean.getTopics(), bean.getInvite_users(), bean.getShare_topics(), bean.getTopic_feeds(),
                bean.getComments(), bean.getCheckin(), bean.getShare_commodities()};
    }

    /** True when the goods has buy conditions and the user has not reached one of them yet. */
    public static boolean checkGoodsConditionShow(GoodsBean goodsBean) {
        if (goodsBean == null || goodsBean.getBuy_conditions() == null) return false;
        Integer[] need = values(goodsBean.getBuy_conditions());
        Integer[] done = values(goodsBean.getUser_done_stats());
        for (int i = 0; i < need.length; i++) {
            if (need[i] != null && need[i] > 0 && (done[i] == null ? 0 : done[i]) < need[i]) return true;
        }
        return false;
    }

    /** "购买条件：签到6次、评论5次" from the conditions that are set. */
    public static String getBuyGoodsConditionTip(Context context, GoodsBean goodsBean) {
        return context.getString(R.string.shop_condition_tip, join(context, values(goodsBean.getBuy_conditions()), null));
    }

    /** "已完成：签到2/6次、评论5/5次": what the user has done towards each condition. */
    public static String getBuyGoodsConditionHadDoneTip(Context context, GoodsBean goodsBean) {
        return context.getString(R.string.shop_condition_done_tip,
                join(context, values(goodsBean.getBuy_conditions()), values(goodsBean.getUser_done_stats())));
    }

    public static String getBuyGoodsConditionWithDoneTip(Context context, GoodsBean goodsBean) {
        return getBuyGoodsConditionTip(context, goodsBean) + "\n" + getBuyGoodsConditionHadDoneTip(context, goodsBean);
    }

    private static String join(Context context, Integer[] need, Integer[] done) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < need.length; i++) {
            if (need[i] == null || need[i] <= 0) continue;
            if (out.length() > 0) out.append(context.getString(R.string.shop_condition_separator));
            String count = done == null ? String.valueOf(need[i])
                    : (done[i] == null ? 0 : done[i]) + "/" + need[i];
            out.append(context.getString(CONDITION_NAMES[i], count));
        }
        return out.toString();
    }

    // ---- local comments still queued ----

    /** True when a comment on this goods is still sending or failed in the local send queue. */
    public static boolean checkGoodsSendingOrSendFailedComment(GoodsBean goodsBean, DynamicDetailBeanGreenDaoImpl dao) {
        return goodsBean != null && hasUnsentComment(dao, goodsBean.getId(), true);
    }

    public static boolean checkGoodsOrderSendingOrSendFailedComment(GoodsOrderBean order, DynamicDetailBeanGreenDaoImpl dao) {
        return order != null && order.getCommodity() != null && hasUnsentComment(dao, order.getCommodity().getId(), true);
    }

    /** Goods (goods = true) or knowledge whose id a local, not yet sent dynamic refers to. */
    static boolean hasUnsentComment(DynamicDetailBeanGreenDaoImpl dao, Long id, boolean goods) {
        if (dao == null || id == null) return false;
        List<DynamicDetailBean> local = dao.getMultiDataFromCache();
        if (local == null) return false;
        for (DynamicDetailBean bean : local) {
            if (bean.getState() == DYNAMIC_SEND_SUCCESS) continue;
            if (goods && bean.getCommodity() != null && id.equals(bean.getCommodity().getId())) return true;
            if (!goods && bean.getKnowledge() != null && id.equals(bean.getKnowledge().getId())) return true;
        }
        return false;
    }

    // ---- order goods block ----

    /**
     * Fills the goods block of an order screen (its container holds iv_goods_pic, tv_goods_name,
     * tv_goods_option, tv_goods_price and tv_goods_count) from the order.
     */
    public static void updateGoodsOrderInfo(GoodsOrderBean order, ConstraintLayout container) {
        if (order == null || container == null) return;
        Context context = container.getContext();
        ImageView pic = container.findViewById(R.id.iv_goods_pic);
        TextView name = container.findViewById(R.id.tv_goods_name);
        TextView option = container.findViewById(R.id.tv_goods_option);
        TextView price = container.findViewById(R.id.tv_goods_price);
        TextView count = container.findViewById(R.id.tv_goods_count);
        GoodsBean goods = order.getCommodity();
        if (goods != null) {
            if (pic != null && goods.getPhotos() != null && !goods.getPhotos().isEmpty()) {
                ImageUtils.loadImageDefault(pic, goods.getPhotos().get(0).getImage().getUrl());
            }
            if (name != null) name.setText(goods.getTitle());
        }
        if (option != null) {
            option.setVisibility(order.getCommodity_option() == null ? View.GONE : View.VISIBLE);
            option.setText(order.getCommodity_option());
        }
        if (price != null) {
            long quantity = Math.max(1, order.getQuantity());
            price.setText(convertDisplayPriceWithColorForOrder(context, order.getTotal_amount() / quantity,
                    order.getTotal_score() / quantity, AppApplication.getAppInstance().getString(R.string.shop_gold_unit),
                    R.color.shop_price_black, R.color.shop_price_black));
        }
        if (count != null) count.setText(context.getString(R.string.shop_goods_count, order.getQuantity()));
    }
}
