/*
 * Adds chat-row preference keys for text and image direction and a member-list key on top of the
 * EaseConstant constants, so callers can reach all of them through one class.
 */
package com.ellevan.abcplus.modules.chat.item;

import com.hyphenate.easeui.EaseConstant;

public class ChatConfig extends EaseConstant {
    public static final String textReceiveKey = "is_text_receive";
    public static final String textSendKey = "is_text_send";
    public static final String imageReceiveKey = "is_image_receive";
    public static final String imageSendKey = "is_image_send";

    public static final String memberListKey = "message_chat_member_list";

}
