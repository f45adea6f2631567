package com.ellevan.abcplus.modules.chat.call;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.widget.chat.MyChronometer;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.em.manager.TSEMCallStatus;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * The screen of a voice or video call. Calls are a device's media, which this machine has not: the
 * screen rings (an incoming call offers answer and refuse, an outgoing one hang-up), counts the
 * time once answered and ends on hang-up; no sound or picture is carried.
 */
public abstract class BaseCallFragment extends TSFragment {

    public static final String BUNDLE_CHAT_ID = "ts_chat_id";
    public static final String BUNDLE_IS_INCOMING = "ts_call_is_incoming";

    public TextView mTvNick;
    public TextView mTvCallState;
    public TextView mTvNetworkStatus;
    public MyChronometer mChronometer;
    public ImageView mIvMute;
    public LinearLayout mLlMute;
    public ImageView mIvHandsfree;
    public LinearLayout mLlHandsfree;
    public ImageView mBtnRefuseCall;
    public LinearLayout mLlRefuseCall;
    public ImageView mBtnHangupCall;
    public LinearLayout mLlHangupCall;
    public ImageView mBtnAnswerCall;
    public LinearLayout mLlAnswerCall;
    public ImageView mIvExitFullScreen;

    public boolean mIsIncoming;
    public boolean mConnected;

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        mIsIncoming = getArguments() != null && getArguments().getBoolean(BUNDLE_IS_INCOMING);
        String id = getArguments() == null ? "" : getArguments().getString(BUNDLE_CHAT_ID);
        UserInfoBean user = AppApplication.getAppInstance().getAuthRepository().getUserInfoBeanGreenDao().getUserInfoById(id);
        mTvNick.setText(user == null ? senderName(id) : user.getName());
        mTvCallState.setText(mIsIncoming ? R.string.call_incoming : R.string.call_ringing);
        mLlAnswerCall.setVisibility(mIsIncoming ? View.VISIBLE : View.GONE);
        mLlRefuseCall.setVisibility(mIsIncoming ? View.VISIBLE : View.GONE);
        mLlHangupCall.setVisibility(mIsIncoming ? View.GONE : View.VISIBLE);
        mChronometer.setVisibility(View.GONE);
    }

    /** For a user not stored here: the name the user's latest message to us carries (an invitation carries the caller's), else the id. */
    public static String senderName(String id) {
        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation(id, EMConversation.EMConversationType.Chat, true).getAllMessages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).direct() == EMMessage.Direct.RECEIVE) {
                return messages.get(i).getStringAttribute(TSEMHyphenate.ATTR_USER_NAME, id);
            }
        }
        return id;
    }

    @Override
    protected void initData() {
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_answer_call || id == R.id.ll_answer_call) {
            answer();
        } else if (id == R.id.btn_refuse_call || id == R.id.ll_refuse_call
                || id == R.id.btn_hangup_call || id == R.id.ll_hangup_call) {
            hangUp();
        } else if (id == R.id.iv_mute || id == R.id.ll_mute) {
            mIvMute.setSelected(!mIvMute.isSelected());
        } else if (id == R.id.iv_handsfree || id == R.id.ll_handsfree) {
            mIvHandsfree.setSelected(!mIvHandsfree.isSelected());
        } else if (id == R.id.iv_exit_full_screen) {
            getActivity().moveTaskToBack(true);
        }
    }

    public void answer() {
        mConnected = true;
        mLlAnswerCall.setVisibility(View.GONE);
        mLlRefuseCall.setVisibility(View.GONE);
        mLlHangupCall.setVisibility(View.VISIBLE);
        mTvCallState.setText(R.string.call_connected);
        mChronometer.setVisibility(View.VISIBLE);
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
    }

    public void hangUp() {
        mConnected = false;
        mChronometer.stop();
        mTvCallState.setText(R.string.call_ended);
        TSEMCallStatus.getInstance().setCallState(TSEMCallStatus.CALL_STATE_IDLE);
        getActivity().finish();
    }

    /** The call screen came back to the front. */
    public void onActivityResume() {
    }

    /** The user leaves the call screen (home key); the call goes on. */
    public void onActivityUserLeaveHint() {
    }
}
