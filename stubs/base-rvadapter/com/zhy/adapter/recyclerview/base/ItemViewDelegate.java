// Stand-in for zhy base-rvadapter's ItemViewDelegate (not served).
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> extends IItemViewDelegate<T> {
}
