/*
 * Home shell: a ViewPager holding only MainFragment sits under a HomeDashboard overlay, with
 * floating tabs and a six-entry bottom bar drawn over them. Floating tab clicks go through
 * checkFloatingTab to the dashboard, and the dashboard reports back through onDashboardAction and
 * reads the tutorial video list via tutorials(). initData starts the presenter's login refresh and
 * chat receiving; badges, bottom entries and match deletion come in through the view methods.
 * mMainFragment is shared by the tool, tutorial and activity-result paths, so those depend on
 * initView having run.
 */
package com.ellevan.abcplus.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.home.dashboard.HomeDashboard;
import com.ellevan.abcplus.modules.home.main.MainFragment;
import com.ellevan.abcplus.modules.home.main.TutorialFragment;
import com.ellevan.abcplus.modules.home.mine.coupon.MyCouponsActivity;
import com.ellevan.abcplus.modules.home.mine.invite.filinvitecode.FillInviteCodeActivity;
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity;
import com.ellevan.abcplus.modules.login.LoginActivity;
import com.ellevan.abcplus.modules.settings.SettingsActivity;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.base.TSViewPagerAdapter;
import com.evratix.baseproject.widget.BadgeView;
import com.evratix.commonconfig.widget.NoPullViewPager;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * 主页壳：底部六个入口（首页 / 发现 / 发布 / 赚金币 / 消息 / 我的）与悬浮的三个页签（首页 / 集锦 / 我的）。
 * 悬浮页签切换仪表盘（HomeDashboard）的页；底部入口切换 ViewPager 里的页面。
 */
public class HomeFragment extends TSFragment<HomeContract.Presenter>
        implements HomeContract.View, HomeDashboard.Listener {

    /**
     * Key read both from the fragment arguments in initView and by HomeActivity.onNewIntent; its
     * value is one of the PAGE_ constants.
     */
    public static final String BUNDLE_CHOOSE_HOME_TAB = "choose_home_tab";

    /**
     * Bottom-entry positions, also the values of BUNDLE_CHOOSE_HOME_TAB. With one page in the
     * pager adapter every position maps to pager page 0 and only the selected states differ.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_FIND = 1;
    public static final int PAGE_PUBLISH = 2;
    public static final int PAGE_EARN_GOLD = 3;
    public static final int PAGE_MESSAGE = 4;
    public static final int PAGE_MINE = 5;

    @BindView(R.id.iv_home)
    ImageView mIvHome;
    @BindView(R.id.tv_home)
    TextView mTvHome;
    @BindView(R.id.iv_find)
    ImageView mIvFind;
    @BindView(R.id.tv_find)
    TextView mTvFind;
    @BindView(R.id.iv_publish)
    ImageView mIvPublish;
    @BindView(R.id.tv_publish)
    TextView mTvPublish;
    @BindView(R.id.iv_earn_gold)
    ImageView mIvEarnGold;
    @BindView(R.id.tv_earn_gold)
    TextView mTvEarnGold;
    @BindView(R.id.iv_message)
    ImageView mIvMessage;
    @BindView(R.id.v_message_tip)
    BadgeView mVMessageTip;
    @BindView(R.id.tv_message)
    TextView mTvMessage;
    @BindView(R.id.iv_mine)
    ImageView mIvMine;
    @BindView(R.id.v_mine_tip)
    BadgeView mVMineTip;
    @BindView(R.id.tv_mine)
    TextView mTvMine;
    @BindView(R.id.vp_home)
    NoPullViewPager mVpHome;
    @BindView(R.id.ll_bottom_container)
    LinearLayout mLlBottomContainer;
    @BindView(R.id.home_bottom_nav_shell)
    FrameLayout mHomeBottomNavShell;
    @BindView(R.id.floating_tab_home)
    LinearLayout mFloatingTabHome;
    @BindView(R.id.floating_tab_highlights)
    LinearLayout mFloatingTabHighlights;
    @BindView(R.id.floating_tab_mine)
    LinearLayout mFloatingTabMine;
    @BindView(R.id.iv_floating_home)
    ImageView mIvFloatingHome;
    @BindView(R.id.tv_floating_home)
    TextView mTvFloatingHome;
    @BindView(R.id.iv_floating_highlights)
    ImageView mIvFloatingHighlights;
    @BindView(R.id.tv_floating_highlights)
    TextView mTvFloatingHighlights;
    @BindView(R.id.iv_floating_mine)
    ImageView mIvFloatingMine;
    @BindView(R.id.tv_floating_mine)
    TextView mTvFloatingMine;

    private HomeDashboard mDashboard;
    private MainFragment mMainFragment;
    /**
     * Entry last chosen, kept even when the pager clamps it; needShowChatNotofication compares
     * against this, not the pager's page.
     */
    private int mCurrentItem = PAGE_HOME;

    public static HomeFragment newInstance(Bundle args) {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public boolean setUseSatusbar() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        List<Fragment> fragments = new ArrayList<>();
        // Kept in a field because tools, tutorials and activity results are routed straight to
        // this page.
        mMainFragment = MainFragment.newInstance(null);
        fragments.add(mMainFragment);
        TSViewPagerAdapter adapter = new TSViewPagerAdapter(getChildFragmentManager());
        adapter.bindData(fragments);
        mVpHome.setAdapter(adapter);
        // Keeps every page alive off screen; with one page the limit is 1.
        mVpHome.setOffscreenPageLimit(fragments.size());

        // 仪表盘铺在 ViewPager 之上，悬浮页签在最上层
        FrameLayout dashboardHost = new FrameLayout(mActivity);
        ((ViewGroup) mVpHome.getParent()).addView(dashboardHost, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The host was inserted at child index 1 of the pager's parent, so it draws above the
        // child at index 0 and below every later sibling; the dashboard mounts its own views
        // inside it.
        mDashboard = new HomeDashboard(mActivity, this);
        mDashboard.mountIn(dashboardHost);

        mFloatingTabHome.setOnClickListener(v -> checkFloatingTab(0));
        mFloatingTabHighlights.setOnClickListener(v -> checkFloatingTab(1));
        mFloatingTabMine.setOnClickListener(v -> checkFloatingTab(2));
        // Starts on floating tab 0 so the dashboard page and the three tab highlights agree before
        // any click.
        checkFloatingTab(0);

        // A missing arguments bundle or key falls back to PAGE_HOME; HomeActivity passes its
        // launch extras here through newInstance.
        int tab = getArguments() == null ? PAGE_HOME : getArguments().getInt(BUNDLE_CHOOSE_HOME_TAB, PAGE_HOME);
        checkBottomItem(tab);
    }

    @Override
    public void initData() {
        mPresenter.loginTask();
        mPresenter.initIM();
        // mDashboard is created in initView, so this refresh relies on initView having run first.
        mDashboard.requestRefresh();
    }

    /** 悬浮页签：0 首页，1 集锦，2 我的 */
    public void checkFloatingTab(int index) {
        // The dashboard switches its page first; then exactly one icon/label pair is selected for
        // 0, 1 or 2, and none for any other value.
        mDashboard.setTab(index);
        setFloatingSelected(mIvFloatingHome, mTvFloatingHome, index == 0);
        setFloatingSelected(mIvFloatingHighlights, mTvFloatingHighlights, index == 1);
        setFloatingSelected(mIvFloatingMine, mTvFloatingMine, index == 2);
    }

    private void setFloatingSelected(ImageView icon, TextView text, boolean selected) {
        icon.setSelected(selected);
        text.setSelected(selected);
    }

    /**
     * Maps bottom-bar container ids to PAGE_ constants and ignores other ids; the mine entry also
     * selects floating tab 2 so the dashboard shows its mine page.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_home) {
            checkBottomItem(PAGE_HOME);
        } else if (id == R.id.ll_find) {
            checkBottomItem(PAGE_FIND);
        } else if (id == R.id.ll_publish) {
            checkBottomItem(PAGE_PUBLISH);
        } else if (id == R.id.ll_earn_gold) {
            checkBottomItem(PAGE_EARN_GOLD);
        } else if (id == R.id.ll_message) {
            checkBottomItem(PAGE_MESSAGE);
        } else if (id == R.id.ll_mine) {
            checkBottomItem(PAGE_MINE);
            checkFloatingTab(2);
        }
    }

    @Override
    public void checkBottomItem(int position) {
        // Stored before the pager moves, so the chat check sees the requested entry even though
        // the pager cannot show it.
        mCurrentItem = position;
        // ViewPager 只放了已有的页面，更靠后的入口停在最后一页
        mVpHome.setCurrentItem(Math.min(position, mVpHome.getAdapter().getCount() - 1), false);
        // Each icon/label pair is selected only when its constant equals position; an out-of-range
        // position leaves every pair unselected.
        mIvHome.setSelected(position == PAGE_HOME);
        mTvHome.setSelected(position == PAGE_HOME);
        mIvFind.setSelected(position == PAGE_FIND);
        mTvFind.setSelected(position == PAGE_FIND);
        mIvPublish.setSelected(position == PAGE_PUBLISH);
        mTvPublish.setSelected(position == PAGE_PUBLISH);
        mIvEarnGold.setSelected(position == PAGE_EARN_GOLD);
        mTvEarnGold.setSelected(position == PAGE_EARN_GOLD);
        mIvMessage.setSelected(position == PAGE_MESSAGE);
        mTvMessage.setSelected(position == PAGE_MESSAGE);
        mIvMine.setSelected(position == PAGE_MINE);
        mTvMine.setSelected(position == PAGE_MINE);
    }

    @Override
    public void setMessageTipVisable() {
        mVMessageTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMineTipVisable(int visibility) {
        mVMineTip.setVisibility(visibility);
    }

    @Override
    public boolean needShowChatNotofication() {
        // Chat notifications are wanted unless the message entry is the current one.
        return mCurrentItem != PAGE_MESSAGE;
    }

    @Override
    public void deleteDashboardMatches(List<? extends File> files, String successMessage) {
        // File deletion runs on a plain background thread so disk I/O stays off the main thread;
        // the outcome comes back through runOnUiThread.
        new Thread(() -> {
            boolean ok = true;
            for (File file : files) {
                // Keeps going after a failure; &= makes ok false if any file fails, e.g. true,
                // false, true gives false.
                ok &= deleteRecursively(file);
            }
            // Copied into an effectively final local because the lambda below cannot capture the
            // reassigned ok.
            boolean deleted = ok;
            mActivity.runOnUiThread(() -> {
                if (deleted) {
                    showSnackSuccessMessage(successMessage);
                } else {
                    showSnackErrorMessage(getString(R.string.home_delete_failed));
                }
                // The dashboard refreshes whether or not every deletion succeeded, so partly
                // deleted matches are reloaded from disk.
                mDashboard.requestRefresh();
            });
        }).start();
    }

    /**
     * Depth-first: children go first because File.delete cannot remove a non-empty directory, and
     * listFiles gives null for a plain file. Child results are ignored; success means the top path
     * is gone at the end, and a path already missing counts as deleted.
     */
    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return !file.exists() || file.delete();
    }

    @Override
    public void onDashboardAction(String action, String value) {
        // Known actions are matched first; any other action falls to the value branches, which
        // open account screens by their Chinese labels, and an unmatched pair does nothing.
        if ("login".equals(action)) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else if ("tab".equals(action)) {
            // Only the highlights change here; unlike checkFloatingTab, the dashboard is not told
            // to switch. A non-numeric value throws NumberFormatException.
            int index = Integer.parseInt(value);
            setFloatingSelected(mIvFloatingHome, mTvFloatingHome, index == 0);
            setFloatingSelected(mIvFloatingHighlights, mTvFloatingHighlights, index == 1);
            setFloatingSelected(mIvFloatingMine, mTvFloatingMine, index == 2);
        } else if ("tool".equals(action)) {
            // value is a tool title, resolved by MainFragment.
            mMainFragment.openToolByTitle(value);
        } else if ("tutorial".equals(action)) {
            // When the tutorial page does not exist yet the request is dropped.
            TutorialFragment tutorials = tutorialFragment();
            if (tutorials != null) {
                tutorials.openVideoById(value);
            }
        } else if ("会员".equals(value)) {
            VipActivity.Companion.start(mActivity);
        } else if ("填写邀请码".equals(value)) {
            startActivity(new Intent(mActivity, FillInviteCodeActivity.class));
        } else if ("我的优惠券".equals(value)) {
            MyCouponsActivity.start(mActivity);
        } else if ("设置".equals(value)) {
            startActivity(new Intent(mActivity, SettingsActivity.class));
        }
    }

    @Override
    public JSONArray tutorials() {
        TutorialFragment tutorials = tutorialFragment();
        // Returns an empty array rather than null while the tutorial page is missing.
        return tutorials == null ? new JSONArray() : tutorials.buildVideoJsonArray();
    }

    /** 首页 ViewPager 里的视频教程页（MainFragment 的第一页），还没建好时为 null */
    private TutorialFragment tutorialFragment() {
        List<Fragment> pages = mMainFragment == null ? null : mMainFragment.mFragmentList;
        // Page 0 of MainFragment's list must be a TutorialFragment, otherwise the cast throws
        // ClassCastException.
        return pages == null || pages.isEmpty() ? null : (TutorialFragment) pages.get(0);
    }

    /** HomeActivity 交来的结果给首页（MainFragment 从 Activity 打开视频选择） */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMainFragment.onActivityResult(requestCode, resultCode, data);
    }

    /** 返回键先交给仪表盘关掉浮层，没有浮层时才退到后台 */
    @Override
    public boolean onBackPressed() {
        // The back press is always consumed; the task goes to the background only when the
        // dashboard runs the callback.
        mDashboard.runWhenHidden(() -> mActivity.moveTaskToBack(true));
        return true;
    }

    @Override
    public void onDestroyView() {
        // The null check covers teardown when initView never created the dashboard.
        if (mDashboard != null) {
            mDashboard.release();
        }
        super.onDestroyView();
    }
}
