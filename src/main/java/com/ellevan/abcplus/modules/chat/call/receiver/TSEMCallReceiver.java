/*
 * Turns an incoming-call broadcast into an on-screen call. It does so only when the chat client is
 * initialized and the intent's "to" extra equals the logged-in user. A "video" type requests the
 * camera permission and a "voice" type requests the microphone permission through RxPermissions.
 * Each permission result goes to a static starter, which opens the call screen and records the
 * call type only if the permission was granted.
 */
package com.ellevan.abcplus.modules.chat.call.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellevan.abcplus.modules.chat.call.BaseCallActivity;
import com.ellevan.abcplus.modules.chat.call.TSEMHyphenate;
import com.hyphenate.chat.EMClient;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.evratix.baseproject.em.manager.TSEMCallStatus;

public class TSEMCallReceiver  extends BroadcastReceiver {

    public String videoTypeName = "video";
    public String voiceTypeName = "voice";
    public RxPermissions permissions;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!TSEMHyphenate.getInstance().isInitialized()) {
            return;
        }

        final String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        String touser = intent.getStringExtra("to");
        // Rebuilt on every broadcast from whatever activity TSEMHyphenate currently reports,
        // because RxPermissions needs an activity to show the permission dialog.
        permissions = new RxPermissions(TSEMHyphenate.getInstance().getCurrentActivity());

        // only handle calls addressed to the logged-in user
        if (touser != null && touser.equals(EMClient.getInstance().getCurrentUser())) {
            // Any type other than "video" or "voice" falls through both branches and starts
            // nothing.
            if( type.equals(videoTypeName)){
                permissions.requestEach(Manifest.permission.CAMERA)
                        .subscribe(permission -> startVideoCall(context, from, permission));

            }else if(type.equals(voiceTypeName)){
                permissions.requestEach(Manifest.permission.RECORD_AUDIO)
                        .subscribe(permission -> startVoiceCall(context, from, permission));
            }
        }
    }

    public static void startVideoCall(Context context, String from, Permission permission) {
        // A denied camera permission starts no screen and leaves the recorded call type unchanged;
        // startVoiceCall keeps the same rule for the microphone.
        if (permission.granted) {
            BaseCallActivity.startVideoCall(context, from, true);
            TSEMCallStatus.getInstance().setCallType(TSEMCallStatus.CALL_TYPE_VIDEO);
        }
    }

    public static void startVoiceCall(Context context, String from, Permission permission) {
        if (permission.granted) {
            BaseCallActivity.startVoiceCall(context, from, true);
            TSEMCallStatus.getInstance().setCallType(TSEMCallStatus.CALL_TYPE_VOICE);
        }
    }
}
