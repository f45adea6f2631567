/*
 * Shows the certification the user sent: the presenter's answer fills two text views with its type
 * and review state.
 */
package com.ellevan.abcplus.modules.certification.detail;

import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.VerifiedBean;
import com.evratix.baseproject.base.TSFragment;

/**
 * The certification the user sent: its type and whether it waits, passed or was refused.
 */
public class CertificationDetailFragment extends TSFragment<CertificationDetailContract.Presenter>
        implements CertificationDetailContract.View {

    /**
     * Both views are found in initView and written only by setCertificationInfo.
     */
    public TextView mTvType;
    public TextView mTvState;

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_certification_detail;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.certification_detail);
    }

    @Override
    protected void initView(View rootView) {
        mTvType = rootView.findViewById(R.id.tv_certification_type);
        mTvState = rootView.findViewById(R.id.tv_certification_state);
    }

    @Override
    protected void initData() {
        // The request starts once the views exist; its answer arrives in setCertificationInfo.
        mPresenter.getCertificationInfo();
    }

    @Override
    public void setCertificationInfo(VerifiedBean verifiedBean) {
        // Only the type "org" shows the organisation text; any other type, null included, shows
        // the personal one.
        mTvType.setText("org".equals(verifiedBean.getType()) ? R.string.certification_org : R.string.certification_user);
        // Success shows passed and refused shows refused; any other status counts as still
        // waiting.
        mTvState.setText(verifiedBean.getStatus() == VerifiedBean.VERIFI_STATE_SUCCESS ? R.string.certification_passed
                : verifiedBean.getStatus() == VerifiedBean.VERIFI_STATE_REFUSED ? R.string.certification_refused
                : R.string.certification_waiting);
    }
}
