/*
 * Hosts the find-people screen. getFragment supplies the tab container, and componentInject builds
 * its component from the app-wide AppComponent and a module that wraps mContanierFragment as the
 * view, then injects this activity.
 */
package com.ellevan.abcplus.modules.users.container;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * Find people, opened from the home grid.
 */
public class UsersActivity extends TSActivity<UsersContainerPresenter, UsersContainerFragment> {

    @Override
    public UsersContainerFragment getFragment() {
        return UsersContainerFragment.newInstance();
    }

    @Override
    public void componentInject() {
        DaggerUsersContainerComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new UsersContainerPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }
}
