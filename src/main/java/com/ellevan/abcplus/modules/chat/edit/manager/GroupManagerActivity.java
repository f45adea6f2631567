/*
 * Activity for group management: it hosts a GroupManagerFragment built from the launching intent's
 * extras, and it uses that fragment as the view when it builds the Dagger graph that supplies its
 * presenter.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class GroupManagerActivity extends TSActivity<GroupManagerPresenter, GroupManagerFragment> {

    @Override
    public void componentInject() {
        // The module captures mContanierFragment at this moment. If it is still null,
        // provideGroupManagerContractView throws a NullPointerException during inject.
        DaggerGroupManagerComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .groupManagerPresenterModule(new GroupManagerPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public GroupManagerFragment getFragment() {
        // All intent extras are forwarded unchanged as the fragment's arguments.
        return GroupManagerFragment.newInstance(getIntent().getExtras());
    }
}
