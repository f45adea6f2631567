/*
 * Shows one tab's list of bill records, with the bill type read from the "type" argument. It does
 * not load on creation, because autoLoadInitData returns false. loadDataInBackground first injects
 * the presenter on an io thread, then posts initData to the view from the main thread. When a
 * refresh finishes, it stops the parent CoinsFragment's refresh animation, and after a first-page
 * load it turns off its own pull-to-refresh. After that, the parent starts reloads through the
 * RefreshListener onRefresh.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment;
import com.ellevan.abcplus.modules.wallet.integration.detail.DaggerIntegrationDetailComponent;
import com.ellevan.abcplus.modules.wallet.integration.detail.IntegrationDetailListFragment;
import com.ellevan.abcplus.modules.wallet.integration.detail.IntegrationDetailPresenterModule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineCoinsBilllistFragment extends IntegrationDetailListFragment implements CoinsFragment.RefreshListener {
    public static final String TYPE_KEY = "type";

    @Override
    public boolean isLayzLoad() {
        return true;
    }

    @Override
    @Nullable
    public Integer getBillType() {
        // Without arguments it uses the parent's type; with arguments but no "type" entry it
        // returns 0. For example, newInstance(-1) gives -1.
        return getArguments() == null ? super.getBillType() : getArguments().getInt(TYPE_KEY, 0);
    }

    @Override
    public void initView(@NotNull View rootView) {
        super.initView(rootView);
        // Hides the rule text that the inherited list layout shows.
        mTvRule.setVisibility(View.GONE);
    }

    @Override
    public void loadDataInBackground() {
        // inject the presenter off the main thread, then load the data on the main thread
        Observable.create(s -> {
                    loadDetailData(s);
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    private void refreshAfterLoad() {
                        refreshData(MineCoinsBilllistFragment.this);
                    }

                    @Override
                    public void onCompleted() {
                        try {
                            // getView() is null if the view is gone before injection completes;
                            // the NullPointerException is caught, and then no load runs.
                            getView().post(() -> {
                                        refreshAfterLoad();
                                    }
                            );
                        } catch (NullPointerException e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed, so a failed injection leaves the list unloaded
                        // with no message to the user.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object value) {

                    }
                });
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
    public boolean showToolbar() {
        return false;
    }

    @Override
    public boolean showToolBarDivider() {
        return false;
    }

    @Override
    public void setCenterText(@Nullable String centerText) {

    }

    /**
     * Injects this fragment with itself as the view, then completes subscriber. onNext is never called, so
     * only onCompleted matters downstream.
     */
    public final void loadDetailData(Subscriber subscriber) {
        // Builds the detail component with this fragment as its view and injects it, so the
        // presenter exists before initData runs.
        DaggerIntegrationDetailComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new IntegrationDetailPresenterModule(this))
                .build().inject(this);
        // onNext is never called, so the subscriber reacts only to completion.
        subscriber.onCompleted();
    }


    public static void refreshData(MineCoinsBilllistFragment fragment) {
        // Static so the anonymous subscriber can reach the outer fragment; it simply starts the
        // first data load.
        fragment.initData();
    }

    @Override
    public void hideRefreshState(boolean isLoadMore, boolean noMoreData) {
        super.hideRefreshState(isLoadMore, noMoreData);
        Fragment fragment = getParentFragment();
        // Only a CoinsFragment parent gets the stop-animation call; under any other parent this
        // step is skipped.
        if (fragment instanceof CoinsFragment) {
            ((CoinsFragment) fragment).stopRefreshAnimation();
        }

        // After a first-page load, pull-to-refresh is switched off; load-more results leave it as
        // it is.
        if (!isLoadMore) {
            mRefreshlayout.setEnableRefresh(false);
        }
    }

    @Override
    public void onRefresh() {
        // Passes null to the inherited onRefresh overload, so a refresh from the parent reloads
        // the list.
        onRefresh(null);
    }

    /**
     * For example, newInstance(1) stores 1 under TYPE_KEY, and getBillType then returns 1.
     */
    public static MineCoinsBilllistFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_KEY, type);
        MineCoinsBilllistFragment fragment = new MineCoinsBilllistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns false, leaving the first load to the initData call that follows injection in
     * loadDataInBackground.
     */
    @Override
    public boolean autoLoadInitData() {
        return false;
    }
}
