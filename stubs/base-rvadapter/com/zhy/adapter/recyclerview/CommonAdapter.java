// Stand-in for zhy base-rvadapter's CommonAdapter (not served): a one-layout MultiItemTypeAdapter bound by convert().
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected int mLayoutId;
    protected LayoutInflater mInflater;

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, T lastT, int position, int itemCounts) {
                CommonAdapter.this.convert(holder, t, position);
            }

            @Override
            public void convert(ViewHolder holder, T t, T lastT, int position, int itemCounts, List<Object> payloads) {
                CommonAdapter.this.convert(holder, t, lastT, payloads);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    /** Partial re-bind with notifyItemChanged payloads; by default a full bind. */
    protected void convert(ViewHolder holder, T t, T previousT, List<Object> payloads) {
        convert(holder, t, holder.getBindingAdapterPosition());
    }
}
