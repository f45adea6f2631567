/*
 * Runs the coin wallet screen: a header with the balance and any frozen amount, a toolbar with a
 * recharge action, and a four-page tabbed pager of earning rules, exchangeable goods and two bill
 * lists. The presenter is injected through Dagger in onCreate and drives the view through
 * callbacks. updateBalance fills the header and reloads the exchange page, handleLoading toggles
 * the spinning refresh icon, and integrationConfigCallBack opens a screen chosen by the tag passed
 * to checkIntegrationConfig. Pull-to-refresh comes from the app bar's CircleDetailBehavior, whose
 * callbacks animate the icon and call onRefresh on the page recorded in currentPage. The rules
 * page can open an invited-users bottom sheet that is added once and then shown or hidden.
 */
package com.ellevan.abcplus.modules.wallet.coins.v2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.shop.goods.list.exchange.ExchangeGoodsListFragment;
import com.ellevan.abcplus.modules.wallet.coins.DaggerMineCoinsComponent;
import com.ellevan.abcplus.modules.wallet.coins.MineCoinsBilllistFragment;
import com.ellevan.abcplus.modules.wallet.coins.MineCoinsPresenterModule;
import com.ellevan.abcplus.modules.wallet.coins.invited.InvitedUsersFragment;
import com.ellevan.abcplus.modules.wallet.coins.rule.CoinsObtainRuleActivity;
import com.ellevan.abcplus.modules.wallet.coins.rule.CoinsObtainRuleFragment;
import com.ellevan.abcplus.modules.wallet.integration.detail.IntegrationDetailActivity;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter;
import com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargeActivity;
import com.ellevan.abcplus.modules.wallet.integration.withdrawal.IntegrationWithdrawalsActivity;
import com.ellevan.abcplus.widget.coordinatorlayout.CircleDetailBehavior;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.base.SystemConfigBean;
import com.evratix.baseproject.base.TSViewPagerFragment;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class CoinsFragment extends TSViewPagerFragment<MineIntegrationContract.Presenter> implements MineIntegrationContract.View {

    /**
     * 定义刷新监听
     */
    public interface RefreshListener {
        /**
         * Called from doRefresh, and only on the page currently selected in the pager.
         */
        void onRefresh();
    }


    @BindView(cn.goodball.cut.R.id.tv_title)
    TextView mTvToolbarCenter;
    @BindView(cn.goodball.cut.R.id.iv_back)
    ImageView mTvToolbarLeft;
    @BindView(R.id.tv_coins)
    TextView mTvCoins;
    @BindView(R.id.ll_coins)
    LinearLayout mCoins;
    @BindView(R.id.iv_circle_bg)
    ImageView mIvBgView;
    @BindView(R.id.tv_toolbar_right)
    TextView mTvToolbarRight;
    @BindView(R.id.tv_recharge)
    TextView mTvRecharge;
    @BindView(R.id.tv_withdraw)
    TextView mTvWithdraw;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_coins_frozen)
    TextView mTvCoinsFrozen;
    @BindView(R.id.tv_coins_frozen_tip)
    TextView mTvCoinsFrozenTip;
    @BindView(R.id.ll_coins_frozen)
    ViewGroup mLLCoinsFrozen;
    @BindView(com.fenrerix.video.R.id.iv_refresh)
    ImageView mIvRefresh;
    @BindView(cn.goodball.cut.R.id.al_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.tv_toolbar_right_left)
    TextView mTvToolbarRightLeft;

    /**
     * Taken from the app bar's layout params in setUpListeners; it stays null until then, which
     * stopRefreshAnimation checks for.
     */
    public CircleDetailBehavior circleBehavior;
    /**
     * Index of the selected pager page, updated in onPageSelected and read by doRefresh; it starts
     * at 0, the rules page.
     */
    public int currentPage;
    /**
     * Argument key read by shouldUseBackImage; when true, the toolbar's left icon is hidden
     * instead of wired to back navigation.
     */
    public static final String ARG_USE_BACK_IMAGE = "bundle_use_back_image";
    /**
     * Created lazily by showInvitedUsersSheet and reused for every later opening.
     */
    public InvitedUsersFragment invitedUsersFragment;
    /**
     * Within this class it is used only for the tourist check before recharge.
     */
    @Inject
    public MineIntegrationPresenter integrationPresenter;

    public static CoinsFragment newInstance(boolean useBackImage) {
        Bundle args = new Bundle();
        CoinsFragment fragment = new CoinsFragment();
        args.putBoolean(ARG_USE_BACK_IMAGE, useBackImage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false when no arguments were set, so a fragment built without newInstance shows the
     * white back arrow.
     */
    public final boolean shouldUseBackImage() {
        if (getArguments() != null) {
            return getArguments().getBoolean(ARG_USE_BACK_IMAGE, false);
        }
        return false;
    }

    @Override
    public List<Fragment> initFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // Page order lines up with initTitles: rules first, then exchange, then bill lists created
        // with 1 and -1. The rules page's invited-users callback opens the bottom sheet on this
        // fragment.
        CoinsObtainRuleFragment coinsObtainRuleFragment = CoinsObtainRuleFragment.newInstance(null);
        coinsObtainRuleFragment.setInvitedViewListener(this::showInvitedUsers);
        fragments.add(coinsObtainRuleFragment);
        fragments.add(ExchangeGoodsListFragment.Companion.newInstance());
        fragments.add(MineCoinsBilllistFragment.newInstance(1));
        fragments.add(MineCoinsBilllistFragment.newInstance(-1));
        return fragments;
    }

    @Override
    public int getOffsetPage() {
        return 1;
    }

    @Override
    public List<String> initTitles() {
        List<String> titles = new ArrayList<>();
        // First tab title embeds the coin name returned by SystemRepository.
        titles.add(getString(R.string.erarn_gold_raiders_fromat, SystemRepository.getGoldName(getContext().getApplicationContext())));
        titles.add(getString(R.string.exchange));
        // adapter titles
        titles.addAll(Arrays.asList(mActivity.getResources().getStringArray(R.array.reward_array)));
        return titles;
    }

    @Override
    public int getTabChoosedTextSize() {
        // Same dimension as getTabNormalTextSize, so tab text keeps its size when selected.
        return R.dimen.size_content_comment;
    }

    @Override
    public int getTabNormalTextSize() {
        return R.dimen.size_content_comment;
    }

    @Override
    public int setDefaultTabLineHeight() {
        return R.integer.no_line_height;
    }


    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_coins;
    }

    @Override
    public void initData() {
        super.initData();
        // 游客模式
        if (mPresenter.isTourist()) {
            // For tourists the refresh indicator is stopped at once; onRefreshShow also refuses to
            // start it for them.
            stopRefreshAnimation();
        }
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mTvToolbarCenter.setTextColor(Color.WHITE);
        setToolbarPaddingTopStatusBar();
        mTvToolbarCenter.setText(getString(R.string.earn_gold_format, mPresenter.getGoldName()));
        mTvToolbarRight.setText(getString(R.string.coins_recharge));
        mTvToolbarRight.setTextColor(ContextCompat.getColor(getContext(), R.color.black_alpha_70));
        // When the back image is requested, the left icon is made INVISIBLE, which still reserves
        // its space in the layout.
        if (!shouldUseBackImage()) {
            mTvToolbarLeft.setImageResource(R.mipmap.topbar_back_white);
            mTvToolbarLeft.setOnClickListener(this::onBackClicked);
        } else {
            mTvToolbarLeft.setVisibility(View.INVISIBLE);
        }
        setUpListeners();
        applyToolbarInsets();
        mTsvToolbar.showDivider(false);
    }

    @Override
    public void initViewPager(View rootView) {
        super.initViewPager(rootView);
        // Resource id 0 clears the left image of the base toolbar once the pager is set up.
        mTsvToolbar.setLeftImg(0);
    }

    private void setUpListeners() {
        // Recharge taps are throttled to one per second and the subscription ends with the
        // fragment lifecycle.
        RxView.clicks(mTvToolbarRight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(this::onRechargeClicked);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        // The app bar must use CircleDetailBehavior in the layout; any other behavior fails here
        // with a ClassCastException.
        circleBehavior = (CircleDetailBehavior) params.getBehavior();
        circleBehavior.setOnRefreshChangeListener(new CircleDetailBehavior.onRefreshChangeListener() {
            @Override
            public void stopRefresh() {


                // The refresh icon's drawable must be an AnimationDrawable here and wherever else
                // it is cast in this class.
                final AnimationDrawable animationDrawable = (AnimationDrawable) mIvRefresh.getDrawable();
                animationDrawable.stop();
                mIvRefresh.setVisibility(View.GONE);
            }

            @Override
            public void doRefresh() {
                // Pages not implementing RefreshListener ignore the gesture.
                if (tsViewPagerAdapter.getFragmens().get(currentPage) instanceof RefreshListener) {
                    ((RefreshListener) tsViewPagerAdapter.getFragmens().get(currentPage)).onRefresh();
                }
            }

            @Override
            public void alphaChange(float alpha, int topRed, int topGreen, int topBlue) {
                // Fades the balance block out as the behavior's alpha rises, e.g. alpha 0.25
                // leaves it 0.75 opaque.
                mCoins.setAlpha(1 - alpha);

            }

            @Override
            public void onRefreshShow() {
                if (mPresenter.isTourist()) {
                    return;
                }
                mIvRefresh.setVisibility(View.VISIBLE);
                final AnimationDrawable animationDrawable = (AnimationDrawable) mIvRefresh.getDrawable();
                animationDrawable.start();
            }

        });
        this.mVpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept for doRefresh; the other two page callbacks are left empty.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void stopRefreshAnimation() {
        // Does nothing until setUpListeners has assigned the behavior.
        if (circleBehavior != null) {
            circleBehavior.stopRefreshing();
            final AnimationDrawable animationDrawable = (AnimationDrawable) mIvRefresh.getDrawable();
            animationDrawable.stop();
            mIvRefresh.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, user info is reloaded from local data and the current child page is
        // marked visible; any exception is printed and swallowed.
        if (isVisibleToUser) {
            try {
                if (mPresenter != null) {
                    mPresenter.updateUserinfoByLocal();
                    tsViewPagerAdapter.getFragmens().get(mVpFragment.getCurrentItem()).setUserVisibleHint(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A failure to start, such as an extras bundle too large to pass, is reported as a
     * data-too-large snackbar instead of crashing.
     */
    private void starActivityWithBundle(Bundle bundle, Class<?> clazz) {
        try {
            Intent intent = new Intent(mActivity, clazz);
            intent.putExtras(bundle);
            startActivity(intent);

        } catch (Exception e) {

            showSnackErrorMessage(getString(R.string.data_too_large));
        }
    }

    private void openObtainRuleActivity() {
        CoinsObtainRuleActivity.start(mActivity, null);
    }

    /**
     * A true result from the tourist check stops here; otherwise the config is requested with tag
     * 1, which integrationConfigCallBack maps to the recharge screen.
     */
    private void onRechargeClicked(Void unused) {
        if (integrationPresenter.handleTouristControl()) {
            return;
        }
        mPresenter.checkIntegrationConfig(1, true);
    }

    private void onBackClicked(View view) {
        setLeftClick();
    }

    /**
     * 状态栏适配
     */
    private void applyToolbarInsets() {
        mToolbar.setPadding(0, DeviceUtils.getStatuBarHeight(getContext()), 0, 0);
        // The minimum height is the base dimension plus the status bar height, matching the top
        // padding just added to the toolbar.
        mIvBgView.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.coins_bg_view_height) + DeviceUtils.getStatuBarHeight(getContext()));

    }

    @Override
    public void integrationConfigCallBack(@NotNull SystemConfigBean.IntegrationConfigBean config, int fromTag) {
        Bundle bundle = new Bundle();
        // The tag passed to checkIntegrationConfig picks the target: 1 comes from recharge taps
        // and 3 from the quiet check, which opens nothing.
        switch (fromTag) {
            case 0: // 跳转到积分明细页面
                // The config goes under "config" here but under "data" for recharge and
                // withdrawal.
                bundle.putSerializable("config", config);
                starActivityWithBundle(bundle, IntegrationDetailActivity.class);
                break;
            case 1: // 跳转充值页面
                bundle.putSerializable("data", config);
                starActivityWithBundle(bundle, IntegrationRechargeActivity.class);
                break;
            case 2: // 跳转提现页面
                bundle.putSerializable("data", config);
                starActivityWithBundle(bundle, IntegrationWithdrawalsActivity.class);
                break;
            case 3:
                break;
            case 4: // 打开规则页面
                openObtainRuleActivity();
                break;
            default:
                LogUtils.w(" tag : " + fromTag + " not support !");
        }

    }

    @Override
    public void handleLoading(boolean isShow) {
        if (isShow) {
            showLeftTopLoading();
        } else {
            hideLeftTopLoading();
        }
    }


    @Override
    public void updateBalance(IntegrationBean data) {
        // The header shows the total sum; the frozen row appears only when the frozen amount is
        // nonzero.
        mTvCoins.setText(String.valueOf(data.getSum()));
        if (data.getFrozen() != 0) {
            mLLCoinsFrozen.setVisibility(View.VISIBLE);
            mTvCoinsFrozen.setText(String.valueOf(data.getFrozen()));
            mTvCoinsFrozenTip.setText(getString(R.string.had_freeze_gold_format, mPresenter.getGoldName()));
        } else {
            mLLCoinsFrozen.setVisibility(View.GONE);
        }

        // Every exchange page in the pager reloads after a balance update.
        for (Fragment fragment : tsViewPagerAdapter.getFragmens()) {

            if (fragment instanceof ExchangeGoodsListFragment) {
                ((ExchangeGoodsListFragment) fragment).refreshData();
            }
        }

    }

    private InvitedUsersFragment getInvitedUsersFragment() {
        return invitedUsersFragment;
    }

    /**
     * Forwards sheet motion to the invited-users fragment: slide offset 0 means collapsed and 1
     * expanded, and offsets in between are ignored. A hidden sheet also hides the fragment through
     * the fragment manager so showInvitedUsersSheet can show it again.
     */
    public class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onSlide(@NonNull View view, float v) {
            if (v == 0) {
                if (getInvitedUsersFragment() != null) {
                    getInvitedUsersFragment().onSheetCollapsed();
                }
            } else if (v == 1) {
                if (getInvitedUsersFragment() != null) {
                    getInvitedUsersFragment().onSheetExpanded();
                }
            }
        }

        @Override
        public void onStateChanged(@NonNull View view, int state) {
            if (getInvitedUsersFragment() != null) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    // The fragment manager can be null, in which case the hide is skipped.
                    FragmentManager manager = getFragmentManager();
                    if (manager != null) {
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.hide(getInvitedUsersFragment());
                        transaction.commit();
                    }
                }
            }
        }
    }


    /**
     * Entry point handed to the rules page in initFragments.
     */
    public final void showInvitedUsers() {
        showInvitedUsersSheet();
    }

    private void showInvitedUsersSheet() {
        if (invitedUsersFragment == null) {
            invitedUsersFragment = InvitedUsersFragment.newInstance(null);
        }
        // A new callback is set on every opening, replacing the previous one.
        BottomSheetCallback bottomSheetCallback = new BottomSheetCallback();
        invitedUsersFragment.setBottomSheetCallback(bottomSheetCallback);

        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        // The first opening adds the fragment into comment_content; later ones show it again and
        // raise the sheet, since an earlier hide left it added. commitAllowingStateLoss lets both
        // run even after state has been saved.
        if (!invitedUsersFragment.isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.comment_content, invitedUsersFragment);
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(invitedUsersFragment);
            transaction.commitAllowingStateLoss();
            invitedUsersFragment.showBottomSheet();
        }
    }

    public final void checkIntegrationConfigQuietly() {
        // Tag 3 falls into the branch of integrationConfigCallBack that opens nothing.
        mPresenter.checkIntegrationConfig(3, false);
    }

    @Override
    public int tabSpacing() {
        return getResources().getDimensionPixelOffset(R.dimen.spacing_normal);
    }

    @Override
    public void showLeftTopLoading() {
        mIvRefresh.setVisibility(View.VISIBLE);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mIvRefresh.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void hideLeftTopLoading() {
        mIvRefresh.setVisibility(View.GONE);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mIvRefresh.getDrawable();
        animationDrawable.stop();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter.checkIsNeedTipPop() && getView() != null) {
            // post defers the quiet check until after the current main-thread work, and it runs
            // only when the presenter says a tip is needed.
            getView().post(this::checkIntegrationConfigQuietly);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects the @Inject members of this fragment; the presenter module is built with this
        // fragment as its view.
        DaggerMineCoinsComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new MineCoinsPresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is reloaded on every resume, including after returning from the recharge or
        // withdrawal screens.
        mPresenter.updateUserInfo();
    }
}
