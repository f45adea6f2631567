package com.ellevan.abcplus.base.fordownload;

import android.view.View;

import com.ellevan.abcplus.data.beans.CircleListBean;

import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.TSListFragment;

import java.util.List;

/**
 * The list fragment of the lists whose items can be downloaded (the video list, the circle
 * detail): a TSListFragment over their list presenter, which the dynamic contracts give as an
 * ITSListPresenter, with the hooks those lists fill in.
 */
public abstract class TSListFragmentForDownload<P extends ITSListPresenter<T>, T>
        extends TSListFragment<P, T> {

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mRefreshlayout.setEnableScrollContentWhenLoaded(setEnableScrollContentWhenLoaded());
    }

    /**
     * Hands each page received from the net on to handleReceiveData once the list holds it.
     */
    @Override
    public void onNetResponseSuccess(List<T> data, boolean isLoadMore) {
        super.onNetResponseSuccess(data, isLoadMore);
        handleReceiveData(data, isLoadMore, !isLoadMore);
    }

    /** Called after a page from the net was added to the list. */
    public void handleReceiveData(List<T> data, boolean isLoadMoreSuccess, boolean isRefreshSuccess) {
    }

    public boolean setEnableScrollContentWhenLoaded() {
        return true;
    }

    /** Back press for what the list shows over itself; true when it was handled. */
    public boolean backPressed() {
        return false;
    }

    /** The row shown below the list; null for none. */
    public View getFooterView() {
        return null;
    }

    /** A reward was paid: the list takes its amount and count through setRewardData. */
    public void rewardSuccess(String rewardName, int amount, int count, String img) {
        setRewardData(rewardName, amount, count, img);
    }

    public void setRewardData(String currency, int amount, int count, String type) {
    }

    public void onLikeClicked(T data) {
    }

    public void onShareClicked(T data) {
    }

    public void showDeleteTipPopupWindow(T data) {
    }

    /** Hook of lists that end their load-more with their own tip; true when handled. */
    public boolean noMoreDataCanLoadMore() {
        return false;
    }

    /** Whether a new item is scrolled to smoothly; lists inside a detail page jump. */
    public boolean isNeedRefreshAnimation() {
        return true;
    }

    /** The circle whose posts the list leaves out; none by default. */
    public CircleListBean doNotShowThisTopic() {
        return null;
    }
}
