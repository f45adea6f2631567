/*
 * Builds an advert block inside a LinearLayout handed in by the caller. setTitle puts one text
 * line at index 0, setAdverts appends one fixed-height picture per advert, and hide collapses the
 * whole container. Both setters make the container visible, so a caller can hide it first and show
 * it only once content arrives. Every tap goes to one listener field that is read at tap time, so
 * the listener may be set before or after the pictures are added.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.utils.ImageUtils;

import java.util.List;

/**
 * The adverts under a dynamic's content: a title line, then one picture per advert in the given
 * container; a tap reports the advert's position and link.
 */
public class DynamicDetailAdvertHeader {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, String data);
    }

    private final Context mContext;
    private final LinearLayout mContainer;
    private OnItemClickListener mOnItemClickListener;

    public DynamicDetailAdvertHeader(Context context, View container) {
        mContext = context;
        // The cast needs a LinearLayout or a subclass of it, and any other view throws
        // ClassCastException here.
        mContainer = (LinearLayout) container;
    }

    public void hide() {
        mContainer.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        TextView titleView = new TextView(mContext);
        titleView.setText(title);
        titleView.setTextColor(0xFF999999);
        // Index 0 keeps the title above pictures that are already added, even when setTitle runs
        // after setAdverts; a second call adds a second title.
        mContainer.addView(titleView, 0);
        mContainer.setVisibility(View.VISIBLE);
    }

    public void setAdverts(List<RealAdvertListBean> adverts) {
        // This is 120 dp in pixels: at density 2.0 it is 240, at 3.0 it is 360.
        int height = (int) (120 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < adverts.size(); i++) {
            RealAdvertListBean advert = adverts.get(i);
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An advert with no format or no image gets a null URL, and its link is then null as
            // well, so a tap reports null data.
            String image = advert.getAdvertFormat() == null || advert.getAdvertFormat().getImage() == null
                    ? null : advert.getAdvertFormat().getImage().getImage();
            String link = image == null ? null : advert.getAdvertFormat().getImage().getLink();
            ImageUtils.loadImageDefault(imageView, image);
            // The index is copied into a local so that each click lambda keeps its own position.
            int position = i;
            imageView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, position, link);
                }
            });
            mContainer.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        mContainer.setVisibility(View.VISIBLE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
