package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.WithdrawalsListBean;
import com.evratix.baseproject.base.TSListFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import javax.inject.Inject;

/**
 * 提现记录: the user's withdrawals, newest first.
 */
public class WithdrawalsDetailFragment extends TSListFragment<WithdrawalsDetailConstract.Presenter, WithdrawalsListBean>
        implements WithdrawalsDetailConstract.View {

    @Inject
    public WithdrawalsDetailPresenter mWithdrawalsDetailPresenter;

    public static WithdrawalsDetailFragment newInstance() {
        return new WithdrawalsDetailFragment();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerWithdrawalsDetailComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .withdrawalsDetailPresenterModule(new WithdrawalsDetailPresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new CommonAdapter<WithdrawalsListBean>(mActivity, R.layout.item_wallet_income_detail, mListDatas) {
            @Override
            protected void convert(ViewHolder holder, WithdrawalsListBean bean, int position) {
                holder.setText(R.id.withdrawals_desc, getString(R.string.withdraw_record_format, bean.getId()));
            }
        };
    }
}
