/*
 * Validates and sends one report. report rejects a blank reason with an error snack. Otherwise it
 * trims the reason, picks the repository call for the resource's kind through reportOf, and shows
 * a loading snack when the call is subscribed. A success shows a success snack and tells the view,
 * which closes; a server failure shows the server's message, and an exception shows a generic
 * failure text.
 */
package com.ellevan.abcplus.modules.report;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.ReportResultBean;
import com.ellevan.abcplus.data.beans.report.ReportResourceBean;
import com.ellevan.abcplus.data.source.repository.ReportRepository;

import javax.inject.Inject;

import rx.Observable;

public class ReportPresenter extends AppBasePresenter<ReportContract.View> implements ReportContract.Presenter {

    @Inject
    public ReportRepository mReportRepository;

    @Inject
    public ReportPresenter(ReportContract.View rootView) {
        super(rootView);
    }

    @Override
    public void report(ReportResourceBean resource, String reason) {
        // Null, empty and whitespace-only reasons stop here with no request sent; "  spam " passes
        // and is sent as "spam".
        if (reason == null || reason.trim().isEmpty()) {
            mRootView.showSnackErrorMessage(mApplication.getString(R.string.report_reason_empty));
            return;
        }
        // doOnSubscribe fires as the request starts, so the loading snack appears only for a valid
        // reason.
        addSubscrebe(reportOf(resource, reason.trim())
                .doOnSubscribe(() -> mRootView.showSnackLoadingMessage(mApplication.getString(R.string.apply_doing)))
                .subscribe(new BaseSubscribeForV2<ReportResultBean>() {
                    @Override
                    public void onSuccess(ReportResultBean data) {
                        mRootView.showSnackSuccessMessage(mApplication.getString(R.string.report_success));
                        mRootView.reportSuccess();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // The base handling runs before the server's message is shown.
                        super.onFailure(message, code);
                        mRootView.showSnackErrorMessage(message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        mRootView.showSnackErrorMessage(mApplication.getString(R.string.report_failed));
                    }
                }));
    }

    /** The report call for the resource's kind. */
    Observable<ReportResultBean> reportOf(ReportResourceBean resource, String reason) {
        String id = resource.getId();
        switch (resource.getType()) {
            case COMMENT:
                return mReportRepository.reportComment(id, reason);
            case ACTIVITY:
                return mReportRepository.reportActivity(id, reason);
            case GOODS:
                return mReportRepository.reportGoods(id, reason);
            case QA:
                return mReportRepository.reportQA(id, reason);
            case KNOWLEDGE:
                return mReportRepository.reportKownledge(id, reason);
            case CHAPTER:
                return mReportRepository.reportChapter(id, reason);
            case DYNAMIC:
                return mReportRepository.reportDynamic(id, reason);
            case INFO:
                return mReportRepository.reportInfo(id, reason);
            // CIRCLE and any type without its own case go to reportTopic. For example, QA goes to
            // reportQA with the same id and the trimmed reason.
            case CIRCLE:
            default:
                return mReportRepository.reportTopic(id, reason);
        }
    }
}
