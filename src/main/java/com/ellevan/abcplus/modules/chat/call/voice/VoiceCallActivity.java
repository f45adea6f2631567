/*
 * Shows a voice call screen by giving the base call activity a voice call fragment built from the
 * launching intent's extras.
 */
package com.ellevan.abcplus.modules.chat.call.voice;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.modules.chat.call.BaseCallActivity;

/**
 * @Describe 语音通讯界面
 */
public class VoiceCallActivity extends BaseCallActivity {

    @Override
    public Fragment getFragment() {
        return VoiceCallFragment.newInstance(getIntent().getExtras());
    }
}
