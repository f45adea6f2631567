/*
 * Shows a goods message as a card. It inflates the goods layout, finds the cover, title and price
 * views, and on setup decodes the message's "ts_features" attribute with Gson into TSEMFeatures,
 * filling the views from its data. Without that attribute only the base row's setup runs, and the
 * three views are left untouched.
 */
package com.ellevan.abcplus.modules.chat.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.utils.ShopUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.evratix.baseproject.em.bean.TSEMFeatures;

/**
 * Row for goods cards, parsed from the "ts_features" JSON attribute: cover, title and price.
 */
public class ChatRowGoods extends ChatBaseRow {

    public ImageView coverView;
    public TextView titleView;
    public TextView priceView;

    public ChatRowGoods(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onFindViewById() {
        super.onFindViewById();
        coverView = (ImageView) findViewById(R.id.iv_goods_cover);
        titleView = (TextView) findViewById(R.id.tv_goods_title);
        priceView = (TextView) findViewById(R.id.tv_goods_price);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(R.layout.item_chat_list_goods, this);
    }

    @Override
    public void onSetUpView() {
        super.onSetUpView();

        String extString = message.getStringAttribute("ts_features", "");
        // A missing attribute falls back to the default given above, which isEmpty rejects, so no
        // parsing happens.
        if (!TextUtils.isEmpty(extString)) {
            TSEMFeatures extBean = new Gson().fromJson(extString, TSEMFeatures.class);
            titleView.setText(extBean.getData().getTitle());
            Integer price = extBean.getData().getPrice();
            // A null price hides the price line; otherwise ShopUtils converts the price and the
            // yuan string is appended.
            priceView.setVisibility(price == null ? View.GONE : View.VISIBLE);
            if (price != null) {
                priceView.setText(ShopUtils.convertPriceToStr(context, price) + context.getString(R.string.yuan));
            }
            // A missing or failed image shows the default shape; ALL caches both the source and
            // the decoded image on disk.
            Glide.with(context)
                    .load(extBean.getData().getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_image)
                    .error(R.drawable.shape_default_image)
                    .into(coverView);
        }
    }
}
