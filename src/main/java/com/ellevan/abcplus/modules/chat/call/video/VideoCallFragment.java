/*
 * Video call screen: it keeps BaseCallFragment's ringing, answer and hang-up flow but uses the
 * fragment_video_call layout, and newInstance passes through the arguments the base class reads.
 * Its one extra control is the camera switch, which only toggles its selected state; every other
 * click goes to the base handler.
 */
package com.ellevan.abcplus.modules.chat.call.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.chat.call.BaseCallFragment;

public class VideoCallFragment extends BaseCallFragment {

    public View mIvBg;
    public RelativeLayout mLayoutSurfaceContainer;
    public LinearLayout mLlTopContainer;
    public ImageView mIvSwitchCamera;
    public LinearLayout mLlSwitchCamera;
    public LinearLayout mLlBottomContainer;
    public RelativeLayout mRlBtnContainer;

    public static VideoCallFragment newInstance(Bundle bundle) {
        VideoCallFragment fragment = new VideoCallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_video_call;
    }

    @Override
    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_switch_camera || view.getId() == R.id.ll_switch_camera) {
            mIvSwitchCamera.setSelected(!mIvSwitchCamera.isSelected());
            // Returns so the base handler does not also process the click.
            return;
        }
        super.onViewClicked(view);
    }
}
