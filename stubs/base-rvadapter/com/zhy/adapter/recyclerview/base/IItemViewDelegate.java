// Stand-in for zhy base-rvadapter's IItemViewDelegate (not served): one row type of a MultiItemTypeAdapter.
package com.zhy.adapter.recyclerview.base;

import java.util.List;

public interface IItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, T lastT, int position, int itemCounts);

    /** Partial re-bind with the payloads given to notifyItemChanged; by default a full bind. */
    default void convert(ViewHolder holder, T t, T lastT, int position, int itemCounts, List<Object> payloads) {
        convert(holder, t, lastT, position, itemCounts);
    }
}
