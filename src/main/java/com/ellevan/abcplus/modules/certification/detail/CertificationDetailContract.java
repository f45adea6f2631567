package com.ellevan.abcplus.modules.certification.detail;

import com.ellevan.abcplus.data.beans.VerifiedBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * The signed-in user's certification: what was sent and how its review stands.
 */
public interface CertificationDetailContract {

    interface View extends IBaseView<Presenter> {

        void setCertificationInfo(VerifiedBean verifiedBean);
    }

    interface Presenter extends IBasePresenter {

        void getCertificationInfo();
    }
}
