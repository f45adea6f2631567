/*
 * Opens a chat screen by building an Intent with the chat id and type, and optionally a goods or
 * activity Parcelable, then shows a ChatFragment built from those same extras. Every start method
 * goes through intent(), so they all share the extra keys that ChatFragment reads back. The
 * activity injects nothing, and its content is the fragment returned by getFragment().
 */
package com.ellevan.abcplus.modules.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.evratix.baseproject.base.TSActivity;
import com.hyphenate.easeui.EaseConstant;

/**
 * A conversation with one user (EaseConstant.CHATTYPE_SINGLE, the user's id) or a group
 * (CHATTYPE_GROUP, the group's id); from a goods or an activity page, that goods or activity comes
 * along.
 */
public class ChatActivity extends TSActivity {

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_GOODS = "chat_goods";
    public static final String EXTRA_ACTIVITIES = "chat_activities";

    public static void start(Context context, String chatId, int chatType) {
        context.startActivity(intent(context, chatId, chatType));
    }

    public static void startChatActivity(Context context, String chatId, int chatType) {
        start(context, chatId, chatType);
    }

    public static void startChatActivity(Context context, String chatId, int chatType, GoodsBean goodsBean) {
        Intent intent = intent(context, chatId, chatType);
        // The cast selects the Parcelable overload of putExtra, and ChatFragment reads the value
        // back with getParcelable under the same key.
        intent.putExtra(EXTRA_GOODS, (android.os.Parcelable) goodsBean);
        context.startActivity(intent);
    }

    public static void startChatActivityWithActivities(Context context, String chatId, int chatType, ActivitiesBean activitiesBean) {
        Intent intent = intent(context, chatId, chatType);
        intent.putExtra(EXTRA_ACTIVITIES, (android.os.Parcelable) activitiesBean);
        context.startActivity(intent);
    }

    private static Intent intent(Context context, String chatId, int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_USER_ID, chatId);
        // A type of 0 falls back to CHATTYPE_SINGLE, and any other value passes through unchanged,
        // so a group type stays a group.
        intent.putExtra(EXTRA_CHAT_TYPE, chatType == 0 ? EaseConstant.CHATTYPE_SINGLE : chatType);
        // Android refuses to start an activity from a non-activity context, such as the
        // application, unless the intent has FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void componentInject() {
    }

    @Override
    public ChatFragment getFragment() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the fragment still gets an empty Bundle, so its getArguments() is not
        // null, although the chat id it reads is then null.
        return ChatFragment.newInstance(bundle == null ? new Bundle() : bundle);
    }
}
