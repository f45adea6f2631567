/*
 * Hosts the friends list: TSActivity takes its container fragment from getFragment.
 * componentInject builds the Dagger component with the app component and a presenter module that
 * wraps mContanierFragment, so the fragment must already exist when it runs.
 */
package com.ellevan.abcplus.modules.home.mine.friends;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class MyFriendsListActivity extends TSActivity<MyFriendsListPresenter, MyFriendsListFragment> {

    @Override
    public void componentInject() {
        DaggerMyFriendsListComponent
                 .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new MyFriendsListPresenterModule(mContanierFragment))
                .build().inject(this);
    }

    @Override
    public MyFriendsListFragment getFragment() {
        return new MyFriendsListFragment();
    }
}
