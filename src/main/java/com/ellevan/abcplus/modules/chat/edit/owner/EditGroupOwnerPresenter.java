/*
 * Asks the repository to hand a group to a new owner, shows a loading, success or error message,
 * and passes the returned group to the view.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.EditGroupOwnerRepository;

import javax.inject.Inject;

public class EditGroupOwnerPresenter extends AppBasePresenter<EditGroupOwnerContract.View>
        implements EditGroupOwnerContract.Presenter {

    public EditGroupOwnerRepository mEditGroupOwnerRepository;

    @Inject
    public EditGroupOwnerPresenter(EditGroupOwnerContract.View rootView) {
        super(rootView);
    }

    @Override
    public void updateGroupOwner(ChatGroupBean chatGroupBean, UserInfoBean newOwner) {
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.group_owner_changing));
        // The group id is sent as a string and the subscription is registered through
        // addSubscrebe; on error only the throwable's message is shown, and the view stays open.
        addSubscrebe(mEditGroupOwnerRepository.changeGroupOwner(String.valueOf(chatGroupBean.getId()), newOwner.getUser_id())
                .subscribe(group -> {
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.group_owner_changed));
                    mRootView.updateGroupOwnerSuccess(group);
                }, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }
}
