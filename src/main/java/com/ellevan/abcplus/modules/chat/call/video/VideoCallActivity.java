/*
 * Video-call screen built on BaseCallActivity: it supplies a VideoCallFragment created from the
 * launching intent's extras. It forwards the resume and user-leave-hint lifecycle events to that
 * fragment once it exists.
 */
package com.ellevan.abcplus.modules.chat.call.video;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.modules.chat.call.BaseCallActivity;
import com.ellevan.abcplus.modules.chat.call.BaseCallFragment;
import com.evratix.baseproject.em.manager.TSEMCallStatus;

/**
 * 视频通话
 */
public class VideoCallActivity extends BaseCallActivity {

    @Override
    public Fragment getFragment() {
        return VideoCallFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();
        TSEMCallStatus.getInstance().getCallState();
        // The cast assumes mContanierFragment holds the fragment returned by getFragment; while it
        // is still null the forwarding is skipped.
        BaseCallFragment fragment = (VideoCallFragment) mContanierFragment;
        if (fragment != null) {
            fragment.onActivityResume();
        }
    }

    @Override
    public void onUserLeaveHint() {
        TSEMCallStatus.getInstance().getCallState();
        BaseCallFragment fragment = (VideoCallFragment) mContanierFragment;
        if (fragment != null) {
            fragment.onActivityUserLeaveHint();
        }
        super.onUserLeaveHint();
    }
}
