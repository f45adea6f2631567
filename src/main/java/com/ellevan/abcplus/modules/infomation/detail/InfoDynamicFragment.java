/*
 * Shows the dynamic list for one info item inside InfoDetailActivity by reusing DynamicFragment
 * with its switches set to turn off pull refresh, refresh animation, the centre loader, the status
 * view, and the header and footer. Adding or deleting a dynamic notifies the activity's container
 * fragment, but only for items with a positive id. Paging uses the id of the last real item, and
 * after each cache or network load the list background turns white when the list is empty.
 */
package com.ellevan.abcplus.modules.infomation.detail;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListRefreshItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class InfoDynamicFragment extends DynamicFragment {

    /**
     * The info id travels in the arguments bundle under "bundle_info_id", while the listener is
     * set directly on the fragment object.
     */
    public static InfoDynamicFragment createWithInfoId(long qaId, OnCommentClickListener onCommentClickListener){

        InfoDynamicFragment fragment = new InfoDynamicFragment();
        fragment.setOnCommentClickListener(onCommentClickListener);
        Bundle extras = new Bundle();
        extras.putLong("bundle_info_id",qaId);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public String getSourceTag() {
        return "from_info_detial";
    }

    @Override
    public void onDynamicDeleted(DynamicDetailBean dynamicBean, int location) {
        super.onDynamicDeleted(dynamicBean, location);
        // super runs first; deleteDynamicCommentSuccess is called only when the host is
        // InfoDetailActivity and the removed item's id is non-null and positive.
        if(getActivity() instanceof InfoDetailActivity && dynamicBean.getId()!=null && dynamicBean.getId()>0){
            ((InfoDetailActivity)getActivity()).mContanierFragment.deleteDynamicCommentSuccess();
        }
    }

    @Override
    public boolean emptyViewEnableClick() {
        return false;
    }

    /**
     * Empty body, so calls here have no effect in this fragment.
     */
    @Override
    public void resetPaging() {

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public Long getMaxId(@NotNull List<DynamicDetailBean> data) {
        // The data argument is ignored and mListDatas is read instead. With items [a, b, R], where
        // R has the refresh feed type, b's id is returned; with only [R], or with an empty list,
        // the result is null.
        if (!mListDatas.isEmpty()) {
            DynamicDetailBean dynamicDetailBean = mListDatas.get(mListDatas.size() - 1);
            // a trailing item of feed type -2000 is skipped for paging
            if(dynamicDetailBean.getFeed_from() == DynamicListRefreshItem.REFRESH_FEED_FROM){
                if (mListDatas.size() < 2) {
                    return null;
                }
                dynamicDetailBean = mListDatas.get(mListDatas.size() - 2);
            }
            return dynamicDetailBean.getId();
        }
        return null;
    }

    @Override
    public boolean isNeedRequestNetDataWhenCacheDataNull() {
        return true;
    }

    @Override
    public boolean setUseSatusbar() {

        return true;
    }

    @Override
    public boolean setUseStatusView() {
        return false;
    }

    @Override
    public boolean isRefreshEnable() {
        return false;
    }



    @Override
    public boolean isNeedRefreshAnimation() {
        return false;
    }

    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public void initData() {
        super.initData();
    }

    public boolean isFooterVisible() {
        return false;
    }

    @Override
    public boolean setUseCenterLoading() {
        return false;
    }
    @Override
    public void onCacheResponseSuccess(List<DynamicDetailBean> data, boolean isLoadMore) {
        super.onCacheResponseSuccess(data, isLoadMore);
        // Checked after super returns: white when the list is empty, bgColor once it holds items.
        mRlListContainer.setBackgroundResource(mListDatas.isEmpty()?R.color.white:R.color.bgColor);
    }

    @Override
    public void onNetResponseSuccess(@NotNull List<DynamicDetailBean> data, boolean isLoadMore) {
        super.onNetResponseSuccess(data, isLoadMore);
        mRlListContainer.setBackgroundResource(mListDatas.isEmpty()?R.color.white:R.color.bgColor);
    }

    @Override
    public int setEmptView() {
        mEmptyView.hideImageContainer();
        // The cast requires the error text to sit in a RelativeLayout. The text is stretched to
        // fill its parent, anchored top-centre and pushed down by the
        // qa_detail_dynamic_emptyview_padding_top dimension.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEmptyView.getTvError().getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mEmptyView.getTvError().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mEmptyView.getTvError().setPadding(0, getResources().getDimensionPixelOffset(R.dimen.qa_detail_dynamic_emptyview_padding_top),0,0);
        return 0;
    }

    @Override
    public void showNewDynamic(int position,boolean cancel) {
        super.showNewDynamic(position, cancel);
        // The adapter position includes header rows, so they are subtracted to index mListDatas;
        // with one header, position 1 maps to data index 0.
        int dataPosition = position - mHeaderAndFooterWrapper.getHeadersCount();
        if(getActivity() instanceof InfoDetailActivity && mListDatas.get(dataPosition).getId()!=null && mListDatas.get(dataPosition).getId()>0){
            ((InfoDetailActivity)getActivity()).mContanierFragment.sendDynamicCommentSuccess();
        }
    }

}
