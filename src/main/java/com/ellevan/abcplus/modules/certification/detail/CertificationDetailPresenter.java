package com.ellevan.abcplus.modules.certification.detail;

import com.ellevan.abcplus.base.AppBasePresenter;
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
        addSubscrebe(mUserInfoRepository.getCertificationInfo()
                .subscribe(mRootView::setCertificationInfo, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }
}
