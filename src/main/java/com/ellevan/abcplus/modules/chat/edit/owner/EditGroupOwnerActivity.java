/*
 * Hosts the edit-group-owner screen by wiring its presenter through the generated component and
 * supplying a fragment built from the launch extras.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class EditGroupOwnerActivity extends TSActivity<EditGroupOwnerPresenter, EditGroupOwnerFragment> {


    @Override
    public void componentInject() {
        // The container fragment is passed to the module as the contract view, so the injected
        // presenter reports to that fragment.
        DaggerEditGroupOwnerComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new EditGroupOwnerPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public EditGroupOwnerFragment getFragment() {
        // The intent's extras become the fragment's arguments unchanged.
        return new EditGroupOwnerFragment().withArguments(getIntent().getExtras());
    }
}
