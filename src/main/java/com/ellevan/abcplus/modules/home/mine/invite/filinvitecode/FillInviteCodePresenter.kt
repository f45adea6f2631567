/*
 * Submits an invite code for the current user and reports back to the view. Blank input is
 * rejected locally with a snackbar; otherwise the repository request runs under addSubscrebe.
 * Exceptions go to handleError and failures show their message. Any success, whether or not the
 * result marks an invite code, calls fillInviteCodeSuccess.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.InviteCodeResultBean
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

@FragmentScoped
class FillInviteCodePresenter @Inject constructor(rootView: FillInviteCodeContract.View) :
    AppBasePresenter<FillInviteCodeContract.View>(rootView),
    FillInviteCodeContract.Presenter {
    override fun fillInviteCode(inviteCode: String) {
        // The fragment trims before calling, so whitespace-only input also lands here.
        if (inviteCode.isEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.input_invite_code_tip))
            return
        }
        addSubscrebe(userInfoRepository.setUserInviteCode(inviteCode)
            .subscribe(object : BaseSubscribeForV2<InviteCodeResultBean?>() {
                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    handleError(throwable)
                }
                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onSuccess(o: InviteCodeResultBean?) {
                    // Only a true isInviteCode updates the stored auth; false or a null result
                    // skips this block.
                    if (o?.isInviteCode == true) {
                        val auth = this@FillInviteCodePresenter.userInfoRepository.authRepository.authBean
                        val userInfoBean = auth?.user
                        // Sets inviter to 1 on the auth bean's user, then saves the auth bean with
                        // the false flag; a null auth or user skips the assignment.
                        userInfoBean?.inviter = 1
                        userInfoRepository.authRepository.saveAuthBean(
                            userInfoRepository.authRepository.authBean, false
                        )
                    }
                    // Called outside the if, so the view moves on after every success response.
                    mRootView.fillInviteCodeSuccess()
                }
            }))
    }
}
