/*
 * Starts the video or voice call screen with a chat ID and an incoming-call flag, and gives every
 * call screen built on it a window that wakes the device and shows over the lock screen.
 */
package com.ellevan.abcplus.modules.chat.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.chat.call.video.VideoCallActivity;
import com.ellevan.abcplus.modules.chat.call.voice.VoiceCallActivity;
import com.evratix.baseproject.base.TSActivity;

public abstract class BaseCallActivity extends TSActivity {


    /**
     * 建立视频通话
     *
     * @param chatID   会话 ID
     * @param isCallIn 是否为来电
     */
    public static void startVideoCall(Context context, String chatID, boolean isCallIn) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        Bundle bundle = new Bundle();
        // Both starters write the same two keys, so a call screen can read its chat ID and
        // direction the same way whichever way it was opened.
        bundle.putString("ts_chat_id", chatID);
        bundle.putBoolean("ts_call_is_incoming", isCallIn);
        // NEW_TASK lets this run from a non-Activity context such as a service or the application;
        // without it, startActivity from such a context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 开启音频通话
     *
     * @param chatID   会话 ID
     * @param isCallIn 是否为来电
     */
    public static void startVoiceCall(Context context, String chatID, boolean isCallIn) {
        // Same bundle as startVideoCall; only the target screen differs.
        Intent intent = new Intent(context, VoiceCallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ts_chat_id", chatID);
        bundle.putBoolean("ts_call_is_incoming", isCallIn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Activity的行为：解除锁屏、点亮屏幕、锁屏时显示、保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
