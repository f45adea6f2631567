/*
 * Supplies the view given at construction to Dagger as the contract view. The value is not checked
 * here.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import dagger.Provides;

@dagger.Module
public class EditGroupOwnerPresenterModule {
    public EditGroupOwnerContract.View view;

    public EditGroupOwnerPresenterModule(EditGroupOwnerContract.View view) {
        this.view = view;
    }

    @Provides
    public EditGroupOwnerContract.View provideEditGroupOwnerContractView() {
        return view;
    }

}
