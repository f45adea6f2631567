package com.ellevan.abcplus.modules.chat.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.chat.edit.manager.GroupManagerFragment;
import com.evratix.baseproject.config.ApiConfig;
import com.evratix.baseproject.em.bean.TSEMFeatures;
import com.evratix.common.utils.ActivityHandler;
import com.evratix.common.utils.SharePreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.bean.ChatUserInfoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's side of the chat: who a chat member is, and the messages themselves. The hyphenate
 * service cannot be reached here, so messages go through the app's server (api/v2/im/messages):
 * sent to a user or a group, and read back by the receivers after the last id each account saw,
 * into the conversation they belong to (EMClient's chat manager). A call is a message marked as
 * one: on the callee's side it rings through TSEMCallReceiver. Chat accounts are named by the
 * user's id (SystemRepository.getUserIdByEMName).
 */
public class TSEMHyphenate {

    public static final String ACTION_INCOMING_CALL = "com.ellevan.abcplus.action.INCOMING_CALL";
    public static final String ATTR_FEATURES = "ts_features";
    public static final String ATTR_VOICE_CALL = "is_voice_call";
    public static final String ATTR_VIDEO_CALL = "is_video_call";
    /** The sender's name, for receivers who have not cached the sender. */
    public static final String ATTR_USER_NAME = "ts_user_name";
    static final long POLL_INTERVAL_MS = 3000;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String PATH_MESSAGES = "api/v2/im/messages";

    private static TSEMHyphenate sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    /** The id of the newest message read so far, by account. */
    private final Map<String, Long> mLastMessageIds = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPoll = this::poll;

    public static synchronized TSEMHyphenate getInstance() {
        if (sInstance == null) {
            sInstance = new TSEMHyphenate();
        }
        return sInstance;
    }

    public static String accountName(long userId) {
        return String.valueOf(userId);
    }

    /** Ready once a user is signed in: the chat account is the user's. */
    public boolean isInitialized() {
        return AppApplication.getCurrentUserId() > 0;
    }

    public Activity getCurrentActivity() {
        return ActivityHandler.getInstance().currentActivity();
    }

    /** The member who sent message: the cached user, else the name the message carries, marked as read from the message. */
    public ChatUserInfoBean getChatUserInfo(long userId, EMMessage message) {
        ChatUserInfoBean chatUser = new ChatUserInfoBean();
        UserInfoBean cached = AppApplication.getAppInstance() == null ? null
                : AppApplication.getAppInstance().getAuthRepository().getUserInfoBeanGreenDao().getSingleDataFromCache(userId);
        chatUser.setUser_id(userId);
        if (cached != null) {
            chatUser.setName(cached.getName());
            chatUser.setAvatar(cached.getAvatar());
        } else {
            chatUser.setName(message == null ? String.valueOf(userId) : message.getStringAttribute(ATTR_USER_NAME, message.getFrom()));
            chatUser.setMessageUserInfo(true);
        }
        return chatUser;
    }

    /** Keeps reading what reaches the signed-in user while the app runs, so calls ring wherever the user is. */
    public void startReceiving() {
        mHandler.removeCallbacks(mPoll);
        mHandler.post(mPoll);
    }

    private void poll() {
        if (!isInitialized()) {
            schedulePoll();
            return;
        }
        receiveMessages().subscribe(messages -> schedulePoll(), throwable -> schedulePoll());
    }

    private void schedulePoll() {
        mHandler.removeCallbacks(mPoll);
        mHandler.postDelayed(mPoll, POLL_INTERVAL_MS);
    }

    /** Sends a text to a user (EaseConstant.CHATTYPE_SINGLE) or a group; emits the message as kept in the conversation. */
    public Observable<EMMessage> sendTextMessage(String to, int chatType, String text) {
        return send(to, chatType, text, new JsonObject());
    }

    /** Sends a goods, activity or circle card; text stands for it where cards are not shown. */
    public Observable<EMMessage> sendFeaturesMessage(String to, int chatType, TSEMFeatures features, String text) {
        JsonObject ext = new JsonObject();
        ext.addProperty(ATTR_FEATURES, new Gson().toJson(features));
        return send(to, chatType, text, ext);
    }

    /** Invites user to a voice or video call; the invitation stays in the conversation as the call's record. */
    public Observable<EMMessage> sendCallMessage(String to, boolean video, String text) {
        JsonObject ext = new JsonObject();
        ext.addProperty(video ? ATTR_VIDEO_CALL : ATTR_VOICE_CALL, true);
        return send(to, EaseConstant.CHATTYPE_SINGLE, text, ext);
    }

    private Observable<EMMessage> send(String to, int chatType, String text, JsonObject ext) {
        AuthBean auth = AppApplication.currentAuth();
        if (auth != null && auth.getUser() != null && auth.getUser().getName() != null) {
            ext.addProperty(ATTR_USER_NAME, auth.getUser().getName());
        }
        JsonObject body = new JsonObject();
        body.addProperty("to", to);
        body.addProperty("chat_type", chatType == EaseConstant.CHATTYPE_GROUP ? "groupchat" : "chat");
        body.addProperty("type", "txt");
        JsonObject content = new JsonObject();
        content.addProperty("msg", text);
        body.add("body", content);
        body.add("ext", ext);
        return Observable.fromCallable(() -> {
            JsonObject sent = call(new Request.Builder().url(ApiConfig.APP_DOMAIN + PATH_MESSAGES)
                    .post(RequestBody.create(JSON, body.toString()))).getAsJsonObject();
            EMMessage message = toMessage(sent, EMMessage.Direct.SEND);
            conversation(to, chatType == EaseConstant.CHATTYPE_GROUP).appendMessage(message);
            return message;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The messages that reached the current user since the last read, oldest first, each put into
     * its conversation; a blocked group's are dropped, and a call rings.
     */
    public Observable<List<EMMessage>> receiveMessages() {
        return Observable.fromCallable(this::fetch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(messages -> {
                    for (EMMessage message : messages) {
                        boolean video = message.getBooleanAttribute(ATTR_VIDEO_CALL, false);
                        if (video || message.getBooleanAttribute(ATTR_VOICE_CALL, false)) {
                            AppApplication.getAppInstance().sendBroadcast(new Intent(ACTION_INCOMING_CALL)
                                    .setPackage(AppApplication.getAppInstance().getPackageName())
                                    .putExtra("from", message.getFrom())
                                    .putExtra("type", video ? "video" : "voice")
                                    .putExtra("to", EMClient.getInstance().getCurrentUser()));
                        }
                    }
                });
    }

    private synchronized List<EMMessage> fetch() throws IOException {
        String account = EMClient.getInstance().getCurrentUser();
        long since = mLastMessageIds.containsKey(account) ? mLastMessageIds.get(account) : 0;
        JsonArray array = call(new Request.Builder().url(ApiConfig.APP_DOMAIN + PATH_MESSAGES + "?since=" + since).get()).getAsJsonArray();
        List<EMMessage> messages = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonObject json = array.get(i).getAsJsonObject();
            since = Math.max(since, json.get("id").getAsLong());
            boolean group = "groupchat".equals(json.get("chat_type").getAsString());
            String peer = json.get(group ? "to" : "from").getAsString();
            if (group && SharePreferenceUtils.getBoolean(AppApplication.getAppInstance(), GroupManagerFragment.SP_BLOCK_PREFIX + peer)) {
                continue;
            }
            EMMessage message = toMessage(json, EMMessage.Direct.RECEIVE);
            conversation(peer, group).appendMessage(message);
            messages.add(message);
        }
        mLastMessageIds.put(account, since);
        return messages;
    }

    private static EMConversation conversation(String peer, boolean group) {
        return EMClient.getInstance().chatManager().getConversation(peer,
                group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
    }

    private static EMMessage toMessage(JsonObject json, EMMessage.Direct direct) {
        EMMessage message = new EMMessage(json.get("from").getAsString(), json.get("time").getAsLong(), direct,
                new EMTextMessageBody(json.getAsJsonObject("body").get("msg").getAsString()));
        if (json.has("ext") && json.get("ext").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("ext").entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive()) {
                    message.setAttribute(entry.getKey(), value.getAsJsonPrimitive().isBoolean() ? (Object) value.getAsBoolean() : value.getAsString());
                }
            }
        }
        return message;
    }

    private JsonElement call(Request.Builder request) throws IOException {
        try (Response response = mClient.newCall(request.header("Authorization", AppApplication.buildBearerHeader()).build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + text);
            }
            return JsonParser.parseString(text);
        }
    }
}
