/*
 * Shows the reported item and sends the reason. newInstance stores the bundle as arguments,
 * initView binds the views and wires the report button, and initData fills the views from the
 * resource in the arguments. On success the presenter calls reportSuccess, which closes the
 * screen.
 */
package com.ellevan.abcplus.modules.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.report.ReportResourceBean;
import com.evratix.baseproject.base.TSFragment;

/**
 * Shows what is reported (its owner, title or text and image) and sends the reason entered.
 */
public class ReportFragment extends TSFragment<ReportContract.Presenter> implements ReportContract.View {

    public ReportResourceBean mReportResourceBean;
    public TextView mTvName;
    public TextView mTvContent;
    public ImageView mIvImg;
    public EditText mEtReportContent;
    public TextView mTvReport;

    public static ReportFragment newInstance(Bundle bundle) {
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_report;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.report);
    }

    @Override
    protected void initView(View rootView) {
        mTvName = rootView.findViewById(R.id.tv_name);
        mTvContent = rootView.findViewById(R.id.tv_content);
        mIvImg = rootView.findViewById(R.id.iv_img);
        mEtReportContent = rootView.findViewById(R.id.et_report_content);
        mTvReport = rootView.findViewById(R.id.tv_report);
        // The raw text is sent untrimmed, because the presenter trims it and rejects a blank
        // reason. The resource is read at tap time, so it is whatever initData stored.
        mTvReport.setOnClickListener(v -> mPresenter.report(mReportResourceBean, mEtReportContent.getText().toString()));
    }

    @Override
    protected void initData() {
        // Missing arguments or a missing resource leave the name, content and image views as the
        // layout defines them.
        if (getArguments() == null) {
            return;
        }
        mReportResourceBean = (ReportResourceBean) getArguments().getSerializable(ReportActivity.BUNDLE_REPORT_RESOURCE_DATA);
        if (mReportResourceBean == null) {
            return;
        }
        if (mReportResourceBean.getUser() != null) {
            mTvName.setText(mReportResourceBean.getUser().getName());
        }
        // The title wins when it is non-empty; otherwise the description is shown, even if that is
        // empty too.
        mTvContent.setText(TextUtils.isEmpty(mReportResourceBean.getTitle()) ? mReportResourceBean.getDes()
                : mReportResourceBean.getTitle());
        if (TextUtils.isEmpty(mReportResourceBean.getImg())) {
            // GONE removes the image's space when there is no image URL.
            mIvImg.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(mReportResourceBean.getImg()).placeholder(R.drawable.shape_default_image).into(mIvImg);
        }
    }

    @Override
    public void reportSuccess() {
        // Disabled first so a second tap cannot send again while the activity closes.
        mTvReport.setEnabled(false);
        mActivity.finish();
    }
}
