// Stand-in for the hyphenate chat SDK's EMClient (the served AAR fails bytecode verification under Robolectric and
// needs native libraries): the signed-in chat account, its offline-push switch and its conversations. Messages
// reach the account through the app's relay (TSEMHyphenate), which files them here.
package com.hyphenate.chat;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.chat.call.TSEMHyphenate;

import java.util.HashMap;
import java.util.Map;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMPushManager pushManager = new EMPushManager();
    /** Each account keeps its own conversations. */
    private final Map<String, EMChatManager> chatManagers = new HashMap<>();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** The signed-in user's chat account, named as TSEMHyphenate names users; null when no one is signed in. */
    public String getCurrentUser() {
        long userId = AppApplication.getCurrentUserId();
        return userId > 0 ? TSEMHyphenate.accountName(userId) : null;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }

    public synchronized EMChatManager chatManager() {
        return chatManagers.computeIfAbsent(String.valueOf(getCurrentUser()), account -> new EMChatManager());
    }
}
