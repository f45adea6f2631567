/*
 * Opens the report screen for one resource. The starter serializes the resource into the intent
 * extras, and getFragment passes those extras unchanged as the fragment's arguments, where the
 * fragment reads the same key back. componentInject builds the report component with the fragment
 * as the presenter's view.
 */
package com.ellevan.abcplus.modules.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.report.ReportResourceBean;
import com.evratix.baseproject.base.TSActivity;

/**
 * Reports a comment, activity, goods, question, knowledge item, chapter or circle; the resource
 * comes in the extra {@link #BUNDLE_REPORT_RESOURCE_DATA}.
 */
public class ReportActivity extends TSActivity<ReportPresenter, ReportFragment> {

    public static final String BUNDLE_REPORT_RESOURCE_DATA = "report_resource_data";

    public static void startReportActivity(Context context, ReportResourceBean reportResourceBean) {
        Intent intent = new Intent(context, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_REPORT_RESOURCE_DATA, reportResourceBean);
        intent.putExtras(bundle);
        // Starting an activity from a non-Activity context, such as an application or service
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as startReportActivity under a shorter name.
     */
    public static void launch(Context context, ReportResourceBean reportResourceBean) {
        startReportActivity(context, reportResourceBean);
    }

    @Override
    public void componentInject() {
        DaggerReportComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new ReportPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public ReportFragment getFragment() {
        // Null extras give a fragment with null arguments, which then leaves its views unfilled.
        return ReportFragment.newInstance(getIntent().getExtras());
    }
}
