/*
 * On each scroll, reads the first and last visible positions from the LinearLayoutManager. It
 * turns them into a first index and a visible count. It passes these, with the adapter's item
 * count, to the wrapped ListPreloader, which requests the images beyond that window.
 */
package com.ellevan.abcplus.modules.shortvideo.list.preload;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestManager;

/**
 * Preloads through Glide the images of the next maxPreload rows as a RecyclerView scrolls: the
 * visible range of its LinearLayoutManager goes to a Glide ListPreloader.
 */
public class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {

    public final ListPreloader<T> listPreloader;

    public RecyclerViewPreloader(RequestManager requestManager,
                                 ListPreloader.PreloadModelProvider<T> modelProvider,
                                 ListPreloader.PreloadSizeProvider<T> sizeProvider,
                                 int maxPreload) {
        listPreloader = new ListPreloader<>(requestManager, modelProvider, sizeProvider, maxPreload);
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Any other layout manager, or a missing adapter, skips preloading silently.
        if (!(layoutManager instanceof LinearLayoutManager) || recyclerView.getAdapter() == null) {
            return;
        }
        LinearLayoutManager linear = (LinearLayoutManager) layoutManager;
        int first = linear.findFirstVisibleItemPosition();
        // NO_POSITION means no item is laid out yet, so there is no window to preload around.
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        // abs keeps the count positive whatever order the positions come in: first 4 and last 6
        // give 3 visible rows.
        int visible = Math.abs(linear.findLastVisibleItemPosition() - first) + 1;
        // null fills the AbsListView parameter of ListPreloader.onScroll, since there is no such
        // view here.
        listPreloader.onScroll(null, first, visible, recyclerView.getAdapter().getItemCount());
    }
}
