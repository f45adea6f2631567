package com.ellevan.abcplus.modules.chat.call;

import android.app.Activity;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.config.ApiConfig;
import com.evratix.common.utils.ActivityHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.bean.ChatUserInfoBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * sent to a user or a group, and read back by the receivers after the last id they saw. Chat
 * accounts are named by the user's id (SystemRepository.getUserIdByEMName).
 */
public class TSEMHyphenate {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String PATH_MESSAGES = "api/v2/im/messages";

    private static TSEMHyphenate sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    /** The id of the newest message read so far. */
    private long mLastMessageId;

    public static synchronized TSEMHyphenate getInstance() {
        if (sInstance == null) {
            sInstance = new TSEMHyphenate();
        }
        return sInstance;
    }

    /** Ready once a user is signed in: the chat account is the user's. */
    public boolean isInitialized() {
        return AppApplication.getCurrentUserId() > 0;
    }

    public Activity getCurrentActivity() {
        return ActivityHandler.getInstance().currentActivity();
    }

    /** The member who sent message: the cached user, else the id alone, marked as read from the message. */
    public ChatUserInfoBean getChatUserInfo(long userId, EMMessage message) {
        ChatUserInfoBean chatUser = new ChatUserInfoBean();
        UserInfoBean cached = AppApplication.getAppInstance() == null ? null
                : AppApplication.getAppInstance().getAuthRepository().getUserInfoBeanGreenDao().getSingleDataFromCache(userId);
        chatUser.setUser_id(userId);
        if (cached != null) {
            chatUser.setName(cached.getName());
            chatUser.setAvatar(cached.getAvatar());
        } else {
            chatUser.setName(message == null ? String.valueOf(userId) : message.getFrom());
            chatUser.setMessageUserInfo(true);
        }
        return chatUser;
    }

    /** Sends a text to a user (EaseConstant.CHATTYPE_SINGLE) or a group; emits the message as kept by the server. */
    public Observable<JsonObject> sendTextMessage(String to, int chatType, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("to", to);
        body.addProperty("chat_type", chatType == EaseConstant.CHATTYPE_GROUP ? "groupchat" : "chat");
        body.addProperty("type", "txt");
        JsonObject content = new JsonObject();
        content.addProperty("msg", text);
        body.add("body", content);
        return Observable.fromCallable(() -> call(new Request.Builder().url(ApiConfig.APP_DOMAIN + PATH_MESSAGES)
                        .post(RequestBody.create(JSON, body.toString()))).getAsJsonObject())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The messages that reached the current user since the last read, oldest first. */
    public Observable<List<JsonObject>> receiveMessages() {
        return Observable.fromCallable(() -> {
            JsonArray array = call(new Request.Builder()
                    .url(ApiConfig.APP_DOMAIN + PATH_MESSAGES + "?since=" + mLastMessageId).get()).getAsJsonArray();
            List<JsonObject> messages = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JsonObject message = array.get(i).getAsJsonObject();
                mLastMessageId = Math.max(mLastMessageId, message.get("id").getAsLong());
                messages.add(message);
            }
            return messages;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private com.google.gson.JsonElement call(Request.Builder request) throws IOException {
        try (Response response = mClient.newCall(request.header("Authorization", AppApplication.buildBearerHeader()).build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + text);
            }
            return JsonParser.parseString(text);
        }
    }
}
