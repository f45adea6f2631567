/*
 * Hosts HomeFragment: componentInject builds the home component from the app component and a
 * module wrapping the container fragment, then injects this activity. Launch extras become the
 * fragment's arguments, activity results are passed down to it, and a relaunch carrying
 * choose_home_tab switches the bottom entry.
 */
package com.ellevan.abcplus.modules.home;

import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 主界面。
 */
public class HomeActivity extends TSActivity<HomePresenter, HomeFragment> {

    @Override
    public void componentInject() {
        DaggerHomeComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new HomePresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public HomeFragment getFragment() {
        return HomeFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 首页的视频选择从本 Activity 打开，结果交给页面
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    /** 已在栈中时带着 choose_home_tab 再次打开，切到对应入口 */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest launch, so later reads see these extras rather
        // than the first ones.
        setIntent(intent);
        if (intent.hasExtra(HomeFragment.BUNDLE_CHOOSE_HOME_TAB)) {
            mContanierFragment.checkBottomItem(intent.getIntExtra(HomeFragment.BUNDLE_CHOOSE_HOME_TAB, HomeFragment.PAGE_HOME));
        }
    }
}
