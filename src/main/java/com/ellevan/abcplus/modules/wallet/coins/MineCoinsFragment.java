/*
 * Shows the coins wallet: a toolbar, the balance, recharge and withdraw buttons, and a two-tab
 * pager of MineCoinsBilllistFragment lists with types 1 and -1. User actions reach the presenter
 * as checkIntegrationConfig calls with a numeric tag. The presenter answers through
 * integrationConfigCallBack, which maps the tag to the screen to open. The presenter also pushes
 * the balance through updateBalance and the loading state through handleLoading, and onResume asks
 * it to refresh user info each time the screen comes back. goldName must be read from the
 * presenter in initView before setRightTitle runs, because the right-hand title contains it.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.wallet.coins.rule.CoinsObtainRuleActivity;
import com.ellevan.abcplus.modules.wallet.integration.detail.IntegrationDetailActivity;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;
import com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargeActivity;
import com.ellevan.abcplus.modules.wallet.integration.withdrawal.IntegrationWithdrawalsActivity;
import com.ellevan.abcplus.widget.popwindow.CircleCoinsWithdrawPopWindwow;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.base.SystemConfigBean;
import com.evratix.baseproject.base.TSViewPagerFragment;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.UIUtils;
import com.evratix.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * 我的金币
 */
public class MineCoinsFragment extends TSViewPagerFragment<MineIntegrationContract.Presenter> implements MineIntegrationContract.View {

    /**
     * These first three ids come from com.fenrerix.video.R; the other bound views use the app's R.
     */
    @BindView(com.fenrerix.video.R.id.tv_toolbar_center)
    TextView mTvToolbarCenter;
    @BindView(com.fenrerix.video.R.id.tv_toolbar_left)
    TextView mTvToolbarLeft;
    @BindView(com.fenrerix.video.R.id.iv_refresh)
    ImageView mIvRefresh;
    @BindView(R.id.tv_toolbar_right)
    TextView mTvToolbarRight;
    @BindView(R.id.tv_account_unit)
    TextView mTvAccountUnit;
    @BindView(R.id.tv_mine_money)
    TextView mTvMineMoney;
    @BindView(R.id.tv_recharge)
    TextView mTvRecharge;
    @BindView(R.id.tv_withdraw)
    TextView mTvWithdraw;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Set in initView from the presenter and used in the toolbar title, the balance unit label and
     * the rule title; null before initView.
     */
    public String goldName;
    /**
     * Kept so onDestroyView can dismiss it; it stays null until the withdraw button is first
     * tapped.
     */
    public CircleCoinsWithdrawPopWindwow withdrawPop;

    /**
     * Starts with an empty argument bundle; the fragment reads no arguments.
     */
    public static MineCoinsFragment newInstance() {
        Bundle bundle = new Bundle();
        MineCoinsFragment fragment = new MineCoinsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_mine_coins;
    }

    @Override
    public void handleLoading(boolean isLoading) {
        if (isLoading) {
            showLeftTopLoading();
        } else {
            hideLeftTopLoading();
        }
    }

    @Override
    public void showLeftTopLoading() {
        mIvRefresh.setVisibility(View.VISIBLE);
        // The iv_refresh drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) mIvRefresh.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void hideLeftTopLoading() {
        mIvRefresh.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) mIvRefresh.getDrawable();
        animationDrawable.stop();
    }


    /**
     * Tab order matches initTitles: position 0 is type 1 with the gold-name title, and position 1
     * is type -1 with the first reward_array title.
     */
    @Override
    public List<Fragment> initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(MineCoinsBilllistFragment.newInstance(1));
        fragments.add(MineCoinsBilllistFragment.newInstance(-1));
        return fragments;
    }

    @Override
    public List<String> initTitles() {
        List<String> res = new ArrayList<>();
        // The first title is the erarn_gold_fromat string filled with the gold name from
        // SystemRepository; the rest come from reward_array in order.
        res.add(getString(R.string.erarn_gold_fromat, SystemRepository.getGoldName(getContext().getApplicationContext())));
        res.addAll(Arrays.asList(mActivity.getResources().getStringArray(R.array.reward_array)));
        return res;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mTvToolbarRight.setCompoundDrawablesWithIntrinsicBounds(setRightImg(), 0, 0, 0);
        mTvToolbarRight.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.spacing_small_3dp));
        mTvToolbarCenter.setTextColor(Color.BLACK);
        // Must run before setRightTitle below, because the rule title is formatted with goldName.
        goldName = mPresenter.getGoldName();
        mTvToolbarCenter.setText(getString(R.string.my_integration_name, goldName));
        mTvAccountUnit.setText(getString(R.string.current_integraiton_format, goldName));
        mTvToolbarLeft.setCompoundDrawables(UIUtils.getCompoundDrawables(mActivity, com.ellevan.abcplus.R.mipmap.topbar_back), null, null, null);

        mTvToolbarRight.setOnClickListener(v -> onRightClick(v));
        mTvToolbarRight.setText(setRightTitle());
        mTvToolbarRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvToolbarRight.setTextColor(getColor(com.ellevan.abcplus.R.color.important_for_content));

        mTvToolbarLeft.setOnClickListener(v -> onLeftClick(v));
        // throttleFirst ignores repeat taps within one second, and bindToLifecycle ends the
        // subscription with the fragment's lifecycle.
        RxView.clicks(mTvRecharge)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(v -> onRechargeClick(v));
        RxView.clicks(mTvWithdraw)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .subscribe(v -> onWithdrawClick(v));

        // Because setUseSatusbar returns true, the toolbar turns transparent and is moved down by
        // the status bar height.
        adjustToolbarPadding();
    }

    private void onRightClick(View v) {
        setRightClick();
    }

    private void onLeftClick(View v) {
        setLeftClick();
    }

    private void onRechargeClick(Void v) {
        // 1: recharge
        mPresenter.checkIntegrationConfig(1, true);
    }

    private void onWithdrawClick(Void v) {
        showWithdrawPop();
    }

    private void adjustToolbarPadding() {
        if (setUseSatusbar()) {
            mToolbar.setBackgroundResource(android.R.color.transparent);
            ((LinearLayout.LayoutParams) mToolbar.getLayoutParams()).topMargin = DeviceUtils.getStatuBarHeight(mActivity);
        }
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public void initViewPager(View rootView) {
        super.initViewPager(rootView);
        // Sets the pager's tab strip to no left image, an indicator as wide as its tab, and
        // indicator mode 0.
        mTsvToolbar.setLeftImg(0);
        mTsvToolbar.setIndicatorMatchWidth(true);
        mTsvToolbar.setIndicatorMode(0);
    }

    @Override
    public void updateBalance(IntegrationBean bean) {
        // Shows the sum from the bean as plain String.valueOf text, with no number formatting.
        mTvMineMoney.setText(String.valueOf(bean.getSum()));
    }

    @Override
    public void integrationConfigCallBack(@NotNull SystemConfigBean.IntegrationConfigBean data, int tag) {
        // Detail uses the bundle key "config", while recharge and withdraw use "data". For
        // example, a recharge tap sends tag 1 and opens IntegrationRechargeActivity with the
        // config under "data".
        Bundle bundle = new Bundle();
        // 0: detail, 1: recharge, 2: withdraw, 3: nothing to open, 4: rules
        switch (tag) {
            case 0:
                bundle.putSerializable("config", data);
                startActivityWithBundle(bundle, IntegrationDetailActivity.class);
                break;
            case 1:
                bundle.putSerializable("data", data);
                startActivityWithBundle(bundle, IntegrationRechargeActivity.class);
                break;
            case 2:
                bundle.putSerializable("data", data);
                startActivityWithBundle(bundle, IntegrationWithdrawalsActivity.class);
                break;
            case 3:
                break;
            case 4:
                openObtainRule();
                break;
            default:
                // Any tag not listed is only logged as a warning, and no screen opens.
                LogUtils.w(" tag : " + tag + " not support !");
        }
    }

    private void showWithdrawPop() {
        SystemConfigBean bean = mPresenter.getSystemConfigBean();
        // Without a system config a fixed fallback name is used; otherwise it is the site's
        // customer service contact name.
        String bindName = bean == null ? "example_service" : bean.getSite().getCustomerServiceWechat();
        withdrawPop = CircleCoinsWithdrawPopWindwow
                .builder()
                .with(mActivity)
                .animationStyle(R.style.style_actionPopupAnimation)
                .bindUrl("")
                .bindName(bindName)
                .backgroundAlpha(0.8f).build();
        withdrawPop.show();
    }

    /**
     * Any exception while building or starting the intent is shown as the data_too_large snack
     * message instead of being thrown.
     */
    private void startActivityWithBundle(Bundle bundle, Class<?> cls) {
        try {
            Intent intent = new Intent(mActivity, cls);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } catch (Exception e) {
            showSnackErrorMessage(getString(com.ellevan.abcplus.R.string.data_too_large));
        }
    }

    @Override
    public int setRightImg() {
        return R.mipmap.ico_titile_rules;
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.integration_rule_format, goldName);
    }

    @Override
    public void setRightClick() {
        // Tag 4 goes to the presenter, which in MineCoinsPresenter can open the rules screen
        // directly with the task list.
        super.setRightClick();
        // 4: rules
        mPresenter.checkIntegrationConfig(4, true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when the presenter asks for a tip and the view exists. Posting waits until the
        // view's queue runs, then sends tag 3 without a loading indicator; this fragment's
        // callback opens nothing for tag 3.
        if (mPresenter.checkIsNeedTipPop() && null != getView()) {
            getView().post(() -> {
                checkIntegrationConfigOnTip();
            });
        }
    }

    public final void checkIntegrationConfigOnTip() {
        mPresenter.checkIntegrationConfig(3, false);
    }

    private void openObtainRule() {
        // Opens the rules screen with no task list, unlike the presenter's tag 4 path, which
        // passes the fetched tasks.
        CoinsObtainRuleActivity.start(mActivity, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes user info each time the screen resumes, not only on first display.
        mPresenter.updateUserInfo();

    }

    @Override
    public void onDestroyView() {
        // withdrawPop is still null here if withdraw was never tapped; the popup is dismissed
        // before the base teardown.
        dismissPop(withdrawPop);
        super.onDestroyView();
    }
}
