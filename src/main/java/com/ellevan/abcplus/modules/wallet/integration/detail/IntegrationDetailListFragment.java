/*
 * Shows the coins bill lines as a list, with a rule link that opens the coins-rule screen. In
 * onCreate it builds IntegrationDetailComponent with itself as the contract view, and that fills
 * mIntegrationDetailPresenter. When the presenter requests a page it reads getBillType to choose
 * the bill type.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean;
import com.ellevan.abcplus.modules.wallet.coins.rule.CoinsObtainRuleActivity;
import com.ellevan.abcplus.modules.wallet.withdrawals.container.pop.WalletIncomeAdapter;
import com.evratix.baseproject.base.TSListFragment;

import javax.inject.Inject;

/**
 * 积分明细: the coins bill lines, all of them unless a subclass narrows the type.
 */
public class IntegrationDetailListFragment extends TSListFragment<IntegrationDetailContract.Presenter, RechargeSuccessV2Bean>
        implements IntegrationDetailContract.View {

    public TextView mTvRule;

    @Inject
    public IntegrationDetailPresenter mIntegrationDetailPresenter;

    /**
     * Nothing in this class reads the arguments, and a null bundle is accepted.
     */
    public static IntegrationDetailListFragment newInstance(Bundle bundle) {
        IntegrationDetailListFragment fragment = new IntegrationDetailListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs in onCreate, before the view is created, so the presenter is in place by
        // the time initView and the first load run.
        loadDataInBackground();
    }

    /** Injects the presenter; subclasses may do it off the main thread and load afterwards. */
    public void loadDataInBackground() {
        // The module hands this fragment to the component as IntegrationDetailContract.View, and
        // the presenter's constructor receives it as its root view.
        DaggerIntegrationDetailComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new IntegrationDetailPresenterModule(this))
                .build().inject(this);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_integration_detail;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Passing null tasks means start adds no extras, so the rule screen fetches its task list
        // itself.
        mTvRule.setOnClickListener(v -> CoinsObtainRuleActivity.start(mActivity, null));
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.integration_detail_title);
    }

    @Override
    @Nullable
    public Integer getBillType() {
        // Null makes IntegrationDetailPresenter.action return null, so the request carries no
        // income or expenses filter. A subclass can return 1 or -1 to narrow the list.
        return null;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Each call builds a new adapter over mListDatas.
        return new WalletIncomeAdapter(mActivity, mListDatas);
    }
}
