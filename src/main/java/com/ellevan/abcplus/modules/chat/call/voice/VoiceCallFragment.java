/*
 * Voice call screen: it keeps BaseCallFragment's ringing, answer and hang-up flow but uses the
 * fragment_voice_call layout, and newInstance passes the chat id and incoming flag through the
 * arguments.
 */
package com.ellevan.abcplus.modules.chat.call.voice;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.chat.call.BaseCallFragment;
import com.evratix.baseproject.widget.UserAvatarView;

public class VoiceCallFragment extends BaseCallFragment {

    public UserAvatarView mSwingCard;
    public LinearLayout mTopLayout;
    public LinearLayout mRootLayout;

    public static VoiceCallFragment newInstance(Bundle bundle) {
        VoiceCallFragment fragment = new VoiceCallFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_voice_call;
    }
}
