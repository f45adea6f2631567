/*
 * Asks UserInfoRepository for the signed-in user's certification and hands it to the view, or
 * shows the failure's or exception's message as a snack error.
 */
package com.ellevan.abcplus.modules.certification.detail;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.VerifiedBean;
import com.ellevan.abcplus.data.source.local.UserCertificationInfoGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;

import javax.inject.Inject;

public class CertificationDetailPresenter extends AppBasePresenter<CertificationDetailContract.View>
        implements CertificationDetailContract.Presenter {

    public UserCertificationInfoGreenDaoImpl mUserCertificationInfoGreenDao;
    public UserInfoRepository mUserInfoRepository;

    @Inject
    public CertificationDetailPresenter(CertificationDetailContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getCertificationInfo() {
        // The repository call already runs on the io scheduler and delivers on the main thread, so
        // these callbacks touch the view directly.
        addSubscrebe(mUserInfoRepository.getCertificationInfo()
                .subscribe(new BaseSubscribeForV2<VerifiedBean>() {
                    @Override
                    public void onSuccess(VerifiedBean data) {
                        mRootView.setCertificationInfo(data);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // Such as 尚未提交认证 when nothing was sent.
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        // The message of a thrown error can be null, which then leaves the snack
                        // without text.
                        mRootView.showSnackErrorMessage(throwable.getMessage());
                    }
                }));
    }
}
