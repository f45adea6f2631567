package com.ellevan.abcplus.modules.report;

import com.ellevan.abcplus.data.beans.report.ReportResourceBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * The report page: the View shows what is reported and hears whether the report went through;
 * the Presenter sends the reason to the client that serves the reported kind.
 */
public interface ReportContract {

    interface View extends IBaseView<Presenter> {

        void reportSuccess();
    }

    interface Presenter extends IBasePresenter {

        void report(ReportResourceBean resource, String reason);
    }
}
