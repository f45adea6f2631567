/*
 * Holds the View passed to the constructor and supplies it to Dagger as the
 * CertificationDetailContract.View binding, so the component can inject it wherever that view is
 * needed.
 */
package com.ellevan.abcplus.modules.certification.detail;

import dagger.Module;
import dagger.Provides;

@Module
public class CertificationDetailPresenterModule {
    public final CertificationDetailContract.View mView;

    public CertificationDetailPresenterModule(CertificationDetailContract.View view) {
        mView = view;
    }

    @Provides
    public CertificationDetailContract.View provideCertificationDetailContractView() {
        return mView;
    }
}
