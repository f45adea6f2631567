/*
 * Looks up the views of one item_bledevice row once, when the row is inflated, so that
 * LinearAdapter can set the name, score, head image and initial letter directly. bleItem is the
 * view the adapter resizes, rotates and gives a click listener.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.imageview.RoundImageView;

public class LinearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public LinearLayout bleItem;
    public TextView nameText;
    public TextView countText;
    public LinearLayout nameLayout;
    public RoundImageView headImage;
    public TextView initialText;


    public LinearViewHolder(View itemView) {
        super(itemView);
        bleItem = itemView.findViewById(R.id.bleitem);
        nameLayout = itemView.findViewById(R.id.ll_name);

        nameText = itemView.findViewById(R.id.nameText);
        countText = itemView.findViewById(R.id.count);
        headImage = itemView.findViewById(R.id.iv_tag_head);
        initialText = itemView.findViewById(R.id.tv_tag_head_initial);


    }


    @Override
    public void onClick(View v) {

    }
}
