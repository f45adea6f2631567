// Stand-in for the forked EaseUI's ChatUserInfoBean (not in any served EaseUI): a chat member's user info, marked
// when it was read from a message rather than from the user store.
package com.hyphenate.easeui.bean;

import com.ellevan.abcplus.data.beans.UserInfoBean;

public class ChatUserInfoBean extends UserInfoBean {
    private boolean messageUserInfo;

    public boolean isMessageUserInfo() {
        return messageUserInfo;
    }

    public void setMessageUserInfo(boolean messageUserInfo) {
        this.messageUserInfo = messageUserInfo;
    }
}
