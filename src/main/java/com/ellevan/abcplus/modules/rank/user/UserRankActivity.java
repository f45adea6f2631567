/*
 * Hosts the user ranking: getFragment supplies a new ranking fragment, and componentInject builds
 * the ranking component from the app-wide component plus a module holding that fragment as the
 * view, then injects this activity.
 */
package com.ellevan.abcplus.modules.rank.user;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * The user ranking, opened from the home tool grid.
 */
public class UserRankActivity extends TSActivity<UserRankPresenter, UserRankFragment> {

    @Override
    public UserRankFragment getFragment() {
        return new UserRankFragment();
    }

    @Override
    public void componentInject() {
        DaggerUserRankComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .userRankPresenterModule(new UserRankPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }
}
