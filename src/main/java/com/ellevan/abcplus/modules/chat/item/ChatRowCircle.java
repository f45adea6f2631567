/*
 * Chat row for a circle invite card stored as JSON under the ts_features attribute. It fills the
 * title, description and cover from the parsed data. Only on messages not sent by this user does
 * it show an invite tip naming the circle, with a divider line above it.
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
import com.google.gson.Gson;
import com.hyphenate.chat.EMMessage;
import com.evratix.baseproject.em.bean.TSEMFeatures;

public class ChatRowCircle extends ChatBaseRow {

    public View lineView;
    public TextView tipView;
    public TextView desView;
    public ImageView coverView;
    public TextView titleView;

    public ChatRowCircle(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    public void onFindViewById() {
        super.onFindViewById();
        desView = (TextView) findViewById(R.id.tv_circle_des);
        tipView = (TextView) findViewById(R.id.tv_circle_tip_msg);
        lineView = findViewById(R.id.tv_circle_line);
        titleView = (TextView) findViewById(R.id.tv_circle_title);
        coverView = (ImageView) findViewById(R.id.iv_circle_cover);
    }

    @Override
    public void onInflateView() {
        inflater.inflate(R.layout.item_chat_list_circle, this);
    }

    @Override
    public void onSetUpView() {
        super.onSetUpView();

        // An empty or missing attribute skips all card content, leaving only the base-row views
        // filled.
        String extString = message.getStringAttribute("ts_features", "");
        if (!TextUtils.isEmpty(extString)) {
            TSEMFeatures extBean = new Gson().fromJson(extString, TSEMFeatures.class);
            if (extBean != null) {
                titleView.setText(extBean.getData().getTitle());
                desView.setText(extBean.getData().getDes());
                // Any direction other than SEND shows the tip and line. Both are explicitly hidden
                // otherwise, so the row never keeps them from an earlier message.
                if(message.direct() != EMMessage.Direct.SEND){
                    tipView.setText(context.getString(R.string.some_one_invite_join_circle_format, extBean.getData().getTitle()));
                    tipView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }else {
                    tipView.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }


                // The default shape shows while loading and on failure, and the loaded image is
                // cached on disk.
                Glide.with(context)
                        .load(extBean.getData().getImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shape_default_image)
                        .error(R.drawable.shape_default_image)
                        .into(coverView);
            }
        }

    }
}
