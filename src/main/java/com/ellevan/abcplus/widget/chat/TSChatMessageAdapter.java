/*
 * Message adapter that also holds a map of member info keyed by Long and a flag for showing sender
 * names. The flag is false for chat type 1; other types take it from the
 * sp_chat_group_display_name preference, with true as the default.
 */
package com.ellevan.abcplus.widget.chat;

import android.content.Context;
import android.widget.ListView;

import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.bean.ChatUserInfoBean;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.HashMap;

public class TSChatMessageAdapter extends EaseMessageAdapter {

    private int mChatType;
    private boolean mDisplayName;
    /**
     * Starts empty; getmChatUsers returns this same map, so callers fill it in place.
     */
    private HashMap<Long, ChatUserInfoBean> mChatUsers;

    /**
     * 获取 群聊或聊天室的成员信息
     */
    public HashMap<Long, ChatUserInfoBean> getmChatUsers() {
        return mChatUsers;
    }


    public TSChatMessageAdapter(Context context, String username, int chatType, ListView listView, EaseChatRow.OnTipMsgClickListener itemClickListener) {
        super(context, username, chatType, listView, itemClickListener);
        mDisplayName = false;
        mChatUsers = new HashMap<>();
        mChatType = chatType;
        if (mChatType == 1) {
            mDisplayName = false;
        } else {
            mDisplayName = SharePreferenceUtils.getBoolean(context.getApplicationContext(), "sp_chat_group_display_name", true);
        }
    }


    public boolean ismDisplayName() {
        return mDisplayName;
    }

    /**
     * Changes only this adapter's flag; the preference is not written.
     */
    public void setmDisplayName(boolean displayName) {
        mDisplayName = displayName;
    }

}
