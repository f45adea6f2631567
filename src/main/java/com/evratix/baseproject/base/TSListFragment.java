package com.evratix.baseproject.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evratix.baseproject.R;
import com.evratix.baseproject.widget.EmptyView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's paged list: the first page comes from the cache and then from the net, pulling
 * down reloads the first page, pulling up asks for the page after the last row's key. A page
 * shorter than DEFAULT_PAGE_SIZE ends the list.
 */
public abstract class TSListFragment<P extends ITSListPresenter<T>, T> extends TSFragment<P> implements ITSListView<T, P>,
        OnRefreshListener, OnLoadMoreListener {

    public static final Integer DEFAULT_PAGE_SIZE = 20;
    public static final Long DEFAULT_PAGE_MAX_ID = 0L;
    public static final int DEFAULT_PAGE_DB_SIZE = 20;

    public List<T> mListDatas = new ArrayList<>();
    public RecyclerView.Adapter mAdapter;
    public HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    public RecyclerView mRvList;
    /**
     * A SmartRefreshLayout (fragment_tslist); typed by its interface because the served
     * refresh-layout-kernel is built against the support library.
     */
    public RefreshLayout mRefreshlayout;
    public View mRlListContainer;
    public EmptyView mEmptyView;
    /** The list's layout manager, as getLayoutManager gave it. */
    public RecyclerView.LayoutManager layoutManager;

    /**
     * Set once the first load ran (a lazy list loads when it is first shown).
     */
    private boolean mDataLoaded;

    /** The delay of a refresh asked for before the view existed; -1 for none. */
    private int mPendingRefreshDelay = -1;

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_tslist;
    }

    @Override
    protected void initView(View rootView) {
        mRlListContainer = rootView.findViewById(R.id.rl_list_container);
        mRefreshlayout = rootView.findViewById(R.id.refreshlayout);
        mRvList = rootView.findViewById(R.id.swipe_target);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        if (setListBackColor() != 0) {
            mRlListContainer.setBackgroundResource(setListBackColor());
        }
        mEmptyView.setErrorImag(setEmptView());
        mEmptyView.setOnClickListener(v -> {
            if (emptyViewEnableClick()) {
                onEmptyViewClick();
            }
        });
        layoutManager = getLayoutManager();
        mRvList.setLayoutManager(layoutManager);
        mRvList.setHasFixedSize(sethasFixedSize());
        mRvList.setItemViewCacheSize(setItemCacheSize());
        RecyclerView.ItemDecoration decoration = getItemDecoration();
        if (decoration != null) {
            mRvList.addItemDecoration(decoration);
        }
        mAdapter = getAdapter();
        // The list always goes through a header/footer wrapper, so that screens can add headers
        // and count them off adapter positions.
        if (mAdapter instanceof HeaderAndFooterWrapper) {
            mHeaderAndFooterWrapper = (HeaderAndFooterWrapper) mAdapter;
        } else {
            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
        }
        mRvList.setAdapter(mHeaderAndFooterWrapper);
        mRefreshlayout.setEnableRefresh(isRefreshEnable());
        mRefreshlayout.setEnableLoadMore(isLoadingMoreEnable());
        mRefreshlayout.setOnRefreshListener(this);
        mRefreshlayout.setOnLoadMoreListener(this);
        if (mPendingRefreshDelay >= 0) {
            mRefreshlayout.autoRefresh(mPendingRefreshDelay);
            mPendingRefreshDelay = -1;
        }
    }

    @Override
    protected void initData() {
        mDataLoaded = true;
        requestCacheData(DEFAULT_PAGE_MAX_ID, false);
    }

    /**
     * A lazy list waits for the first time it is shown.
     */
    @Override
    public boolean autoLoadInitData() {
        return !isLayzLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isLayzLoad() && !mDataLoaded && mRvList != null) {
            initData();
        }
    }

    // ---- paging ----

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        requestNetData(DEFAULT_PAGE_MAX_ID, false);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        requestNetData(getMaxId(mListDatas), true);
    }

    /**
     * Asks the presenter for a page from the net.
     */
    public void requestNetData(Long maxId, boolean isLoadMore) {
        if (mPresenter != null) {
            mPresenter.requestNetData(maxId, isLoadMore);
        }
    }

    /**
     * Asks the presenter for a page from the cache.
     */
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        if (mPresenter != null) {
            mPresenter.requestCacheData(maxId, isLoadMore);
        }
    }

    /**
     * The paging key of the page after data: the last row's key, or DEFAULT_PAGE_MAX_ID.
     */
    @Override
    public Long getMaxId(List<T> data) {
        if (data != null && !data.isEmpty() && data.get(data.size() - 1) instanceof BaseListBean) {
            Long maxId = ((BaseListBean) data.get(data.size() - 1)).getMaxId();
            return maxId == null ? DEFAULT_PAGE_MAX_ID : maxId;
        }
        return DEFAULT_PAGE_MAX_ID;
    }

    @Override
    public void startRefrsh() {
        mRefreshlayout.autoRefresh();
    }

    /** Pulls the list to refresh after the given delay in milliseconds. */
    public void autoRefresh(int delayed) {
        // Asked before the view exists (a search sent to pager pages not made yet): runs once it is.
        if (mRefreshlayout == null) {
            mPendingRefreshDelay = delayed;
            return;
        }
        mRefreshlayout.autoRefresh(delayed);
    }

    @Override
    public void onNetResponseSuccess(List<T> data, boolean isLoadMore) {
        hideRefreshState(isLoadMore, true);
        if (!isLoadMore) {
            mListDatas.clear();
        }
        if (data != null) {
            mListDatas.addAll(data);
            if (mPresenter != null) {
                mPresenter.insertOrUpdateData(data, isLoadMore);
            }
        }
        boolean hasMore = data != null && data.size() >= DEFAULT_PAGE_SIZE;
        mRefreshlayout.setEnableLoadMore(isLoadingMoreEnable() && hasMore);
        if (!hasMore && !mListDatas.isEmpty() && showNoMoreData()) {
            mRefreshlayout.setNoMoreData(true);
        }
        refreshData();
    }

    @Override
    public void onCacheResponseSuccess(List<T> data, boolean isLoadMore) {
        boolean empty = data == null || data.isEmpty();
        if (!empty) {
            if (!isLoadMore) {
                mListDatas.clear();
            }
            mListDatas.addAll(data);
            refreshData();
        }
        if (!isLoadMore && (isNeedRefreshDataWhenComeIn() || (empty && isNeedRequestNetDataWhenCacheDataNull()))) {
            requestNetData(DEFAULT_PAGE_MAX_ID, false);
        } else if (empty) {
            refreshData();
        }
    }

    @Override
    public void onResponseError(Throwable throwable, boolean isLoadMore) {
        hideRefreshState(isLoadMore, false);
        refreshData();
        if (!isLoadMore && mListDatas.isEmpty() && mEmptyView != null) {
            mEmptyView.getTvError().setText(R.string.err_net_not_work_base);
        }
    }

    public void hideRefreshState(boolean isLoadMore, boolean success) {
        if (isLoadMore) {
            mRefreshlayout.finishLoadMore(success);
        } else {
            mRefreshlayout.finishRefresh(success);
        }
    }

    @Override
    public List<T> getListDatas() {
        return mListDatas;
    }

    /**
     * Redraws the list, and shows the empty view when it has no rows.
     */
    @Override
    public void refreshData() {
        RecyclerView.Adapter adapter = mHeaderAndFooterWrapper != null ? mHeaderAndFooterWrapper : mAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        boolean showEmpty = mListDatas.isEmpty() && !showTipNotEmptyView();
        setEmptyViewVisiable(showEmpty);
        if (showEmpty) {
            refreshNoDataShowTip();
        }
    }

    /**
     * The background colour resource of the list's footer, which tells that no more rows follow.
     */
    public void setLoadMorNodataTipBackground(int colorRes) {
        if (mRefreshlayout != null && mRefreshlayout.getRefreshFooter() != null) {
            mRefreshlayout.getRefreshFooter().getView().setBackgroundResource(colorRes);
        }
    }

    public void setEmptyViewVisiable(boolean visible) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && setEmptViewErrorMsg() != null) {
                mEmptyView.getTvError().setText(setEmptViewErrorMsg());
            }
        }
    }

    @Override
    public void refreshData(int index) {
        RecyclerView.Adapter adapter = mHeaderAndFooterWrapper != null ? mHeaderAndFooterWrapper : mAdapter;
        if (adapter != null) {
            int headers = mHeaderAndFooterWrapper != null ? mHeaderAndFooterWrapper.getHeadersCount() : 0;
            adapter.notifyItemChanged(index + headers);
        }
    }

    /**
     * Redraws every row's part named by the payload (an IITSListView REFRESH_ value).
     */
    public void refreshDataWithType(Object payload) {
        RecyclerView.Adapter adapter = mHeaderAndFooterWrapper != null ? mHeaderAndFooterWrapper : mAdapter;
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), payload);
        }
    }

    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = mHeaderAndFooterWrapper != null ? mHeaderAndFooterWrapper : mAdapter;
        if (adapter != null) {
            int headers = mHeaderAndFooterWrapper != null ? mHeaderAndFooterWrapper.getHeadersCount() : 0;
            adapter.notifyItemRangeInserted(positionStart + headers, itemCount);
        }
    }

    // ---- hooks ----

    public abstract RecyclerView.Adapter getAdapter();

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    public float getItemDecorationSpacing() {
        return 0f;
    }

    public boolean isLayzLoad() {
        return false;
    }

    public boolean isNeedRefreshDataWhenComeIn() {
        return false;
    }

    public boolean isNeedRequestNetDataWhenCacheDataNull() {
        return true;
    }

    public boolean isRefreshEnable() {
        return true;
    }

    public boolean isLoadingMoreEnable() {
        return true;
    }

    /** Rows kept off screen without rebinding (RecyclerView's default is 2). */
    public int setItemCacheSize() {
        return 2;
    }

    public boolean sethasFixedSize() {
        return false;
    }

    public int setEmptView() {
        return R.drawable.img_default_nothing_base;
    }

    public int setListBackColor() {
        return 0;
    }

    public boolean emptyViewEnableClick() {
        return true;
    }

    /**
     * Tapping the empty view reloads the first page.
     */
    public void onEmptyViewClick() {
        requestNetData(DEFAULT_PAGE_MAX_ID, false);
    }

    public boolean showTipNotEmptyView() {
        return false;
    }

    public void refreshNoDataShowTip() {
    }

    /**
     * Whether the list's footer tells that no more rows follow.
     */
    public boolean showNoMoreData() {
        return true;
    }

    /** The text the empty view shows; null keeps its default. */
    public String setEmptViewErrorMsg() {
        return null;
    }

    /** Whether touches on the list go on to the activity's own handling. */
    public boolean userActivityDispatchTouchEvent() {
        return true;
    }

    /** The bottom sheet that holds this list was collapsed. */
    public void onSheetCollapsed() {
    }

    /** The bottom sheet that holds this list was expanded. */
    public void onSheetExpanded() {
    }
}
