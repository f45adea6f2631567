/*
 * Validates a password change and sends it. changePassword checks the three inputs in order and
 * stops at the first failure with a message on the view. If all checks pass, it calls
 * PasswordRepository.changePasswordV2 and reports success, a server failure or a network error
 * back to the view. The repository field is injected after construction, so it is still null
 * inside the constructor.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.source.repository.PasswordRepository;
import com.evratix.common.dagger.scope.FragmentScoped;

import javax.inject.Inject;

@FragmentScoped
public class ChangePasswordPresenter extends AppBasePresenter<ChangePasswordContract.View>
        implements ChangePasswordContract.Presenter {

    @Inject
    public PasswordRepository mPasswordRepository;

    @Inject
    public ChangePasswordPresenter(ChangePasswordContract.View rootView) {
        super(rootView);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void changePassword(String oldPassword, String newPassword, String sureNewPassword) {
        // Each check returns true on failure, so true means stop, and only the first failing
        // field's hint is shown.
        if (validatePasswordLength(oldPassword, mContext.getString(R.string.old_password_toast_hint))) {
            return;
        }
        if (validatePasswordLength(newPassword, mContext.getString(R.string.new_password_toast_hint))) {
            return;
        }
        if (validatePasswordLength(sureNewPassword, mContext.getString(R.string.sure_new_password_toast_hint))) {
            return;
        }
        // All length checks have passed, so newPassword is non-null here; a mismatch with the
        // confirmation shows a message and sends nothing.
        if (!newPassword.equals(sureNewPassword)) {
            mRootView.showMessage(mContext.getString(R.string.password_diffrent));
            return;
        }
        addSubscribe(mPasswordRepository.changePasswordV2(oldPassword, newPassword)
                .subscribe(new BaseSubscribeForV2<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.change_success));
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // Shows the message text that the failure callback carries, not a local
                        // string.
                        mRootView.showMessage(message);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mRootView.showMessage(mContext.getString(R.string.err_net_not_work));
                    }
                }));
    }

    // Shows the given hint and returns true when the password is shorter than the minimum length
    public final boolean validatePasswordLength(String password, String fieldName) {
        // The test is strictly less-than: with a minimum of 6, a 5-character password fails and a
        // 6-character one passes. A null password throws NullPointerException.
        if (password.length() < mContext.getResources().getInteger(R.integer.password_min_length)) {
            mRootView.showMessage(fieldName);
            return true;
        }
        return false;
    }

}
