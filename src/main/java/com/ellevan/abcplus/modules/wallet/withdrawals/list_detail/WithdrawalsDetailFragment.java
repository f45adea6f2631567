/*
 * Lists the user's withdrawals, with paging and loading from TSListFragment. This class injects
 * its presenter and draws each record's amount, account, state and creation time.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.WithdrawalsListBean;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.TimeUtils;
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
        // Injection runs after super.onCreate, before the view is built; the module is given this
        // fragment as its view.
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
        // The adapter reads mListDatas directly, so it shows whatever that list holds.
        return new CommonAdapter<WithdrawalsListBean>(mActivity, R.layout.item_wallet_income_detail, mListDatas) {
            @Override
            protected void convert(ViewHolder holder, WithdrawalsListBean bean, int position) {
                // The stored amount is passed through fen2yuan and shown with the
                // price_format_with_reduce text.
                holder.setText(R.id.withdrawals_desc, getString(R.string.price_format_with_reduce, ConvertUtils.fen2yuan(bean.getAmount())));
                holder.setText(R.id.withdrawals_account, bean.getAccount());
                // 0 waits for review; 1 is paid out, any other state was refused.
                holder.setText(R.id.withdrawals_status_tip, getString(bean.getState() == 0 ? R.string.withdraw_in
                        : bean.getState() == 1 ? R.string.withdraw_state_done : R.string.withdraw_state_refused));
                // The creation time is shown in the friendly form that TimeUtils builds from the
                // record's created_at.
                holder.setText(R.id.withdrawals_time, TimeUtils.getTimeFriendlyForDetail(bean.getCreated_at()));
            }
        };
    }
}
