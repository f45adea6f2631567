// Stand-in for EaseUI's EaseConstant at its old name (the served ease-im-kit 3.9.2 keeps it elsewhere and follows a
// newer API): the chat keys; ChatConfig adds its own to these.
package com.hyphenate.easeui;

public class EaseConstant {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
}
