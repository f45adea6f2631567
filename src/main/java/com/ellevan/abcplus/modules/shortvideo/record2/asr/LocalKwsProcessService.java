/*
 * Hosts the keyword spotter in a bound service and talks to the binding side only through
 * Messenger messages. Incoming requests land on one HandlerThread and are dispatched by
 * handleMessage, which also owns the lazily created LocalKwsRealtimeClient, so client creation,
 * config changes and release normally run on that thread. Start and prepare messages record
 * replyTo as the destination for events, and the client's callbacks are turned into messages sent
 * there. Unbinding or destroying drops pending messages and posts a release onto the same thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线 KWS 独立进程服务：只通过 Messenger 传递控制消息与关键词事件。
 */
public final class LocalKwsProcessService extends Service {

    private static final String TRACE_TAG = "LocalKwsTrace";

    /**
     * Created on the first prepare or start and set to null on release; it is used on the kws
     * thread, except in onDestroy's fallback when no handler is left.
     */
    @Nullable
    private LocalKwsRealtimeClient realtimeClient;
    @Nullable
    private Handler kwsHandler;
    @Nullable
    private HandlerThread kwsThread;
    @Nullable
    private Messenger serviceMessenger;
    /**
     * Volatile so that sendToClient, called from the client's callbacks, sees the latest value
     * written on the kws thread; while it is null, events are logged and dropped.
     */
    @Nullable
    private volatile Messenger clientMessenger;
    /**
     * Last config received, kept so that a client created later by ensureClient starts with it.
     */
    @Nullable
    private LocalKwsKeywordConfig keywordConfig;
    /**
     * Set in onDestroy so that messages still reaching the handler afterwards are consumed without
     * acting.
     */
    private volatile boolean destroyed;

    @NonNull
    private LocalKwsRealtimeClient ensureClient() {
        if (realtimeClient == null) {
            LocalKwsRealtimeClient client = new LocalKwsRealtimeClient(getApplicationContext(),
                    new LocalKwsRealtimeClient.Callback() {
                        @Override
                        public void onPrepared() {
                            sendPrepared();
                        }

                        @Override
                        public void onReady() {
                            sendReady();
                        }

                        @Override
                        public void onUnavailable(@NonNull String message) {
                            sendUnavailable(message);
                        }

                        @Override
                        public void onKeyword(@NonNull String keyword, long eventWallTimeMs) {
                            sendKeyword(keyword, eventWallTimeMs);
                        }

                        @Override
                        public void onSpeechEndpoint(long eventWallTimeMs) {
                            sendSpeechEndpoint(eventWallTimeMs);
                        }

                        @Override
                        public void onUnsupportedKeywords(@NonNull List<String> words) {
                            sendUnsupportedKeywords(words);
                        }
                    });
            if (keywordConfig != null) {
                client.setKeywordConfig(keywordConfig);
            }
            realtimeClient = client;
        }
        return realtimeClient;
    }

    /**
     * Returns true for every known code, even after destroy, so those messages count as handled;
     * unknown codes return false.
     */
    private boolean handleMessage(@NonNull Message message) {
        if (destroyed) {
            Log.i(TRACE_TAG, "stage=process_service action=message_skip reason=destroyed what=" + message.what);
            return true;
        }
        switch (message.what) {
            case LocalKwsIpcProtocol.MSG_START: // start
                // Start and prepare both refresh the reply target and config, so either one may be
                // the first message a binder sends.
                clientMessenger = message.replyTo;
                updateKeywordConfig(message.getData());
                startClient();
                return true;
            case LocalKwsIpcProtocol.MSG_STOP: // stop
                stopClient();
                return true;
            case LocalKwsIpcProtocol.MSG_PREPARE: // prepare
                clientMessenger = message.replyTo;
                updateKeywordConfig(message.getData());
                prepareClient();
                return true;
            case LocalKwsIpcProtocol.MSG_RELEASE: // release
                releaseClient();
                return true;
            case LocalKwsIpcProtocol.MSG_AUDIO_BLOCK: // block remote audio until the given elapsed time
                Bundle data = message.getData();
                // The value goes to a static setter, so it takes effect whether or not a client
                // exists yet; with no bundle or key, 0 is passed.
                LocalKwsRealtimeClient.setRemoteAudioBlockedUntil(
                        data == null ? 0L : data.getLong(LocalKwsIpcProtocol.KEY_BLOCKED_UNTIL_ELAPSED_MS, 0L));
                return true;
            default:
                return false;
        }
    }

    private void prepareClient() {
        Log.i(TRACE_TAG, "stage=process_service action=prepare_client hasClient="
                + (realtimeClient != null) + " hasReply=" + (clientMessenger != null));
        ensureClient().prepare();
    }

    /**
     * Also forgets the reply target, so events that arrive after release are dropped until the
     * next start or prepare.
     */
    private void releaseClient() {
        Log.i(TRACE_TAG, "stage=process_service action=release_client hasClient="
                + (realtimeClient != null));
        if (realtimeClient != null) {
            realtimeClient.release();
            realtimeClient = null;
        }
        clientMessenger = null;
    }

    private void sendKeyword(@NonNull String keyword, long eventWallTimeMs) {
        Message message = Message.obtain(null, LocalKwsIpcProtocol.MSG_KEYWORD);
        Bundle data = new Bundle();
        data.putString(LocalKwsIpcProtocol.KEY_KEYWORD, keyword);
        data.putLong(LocalKwsIpcProtocol.KEY_EVENT_WALL_TIME_MS, eventWallTimeMs);
        message.setData(data);
        sendToClient(message);
    }

    private void sendPrepared() {
        sendToClient(Message.obtain(null, LocalKwsIpcProtocol.MSG_PREPARED));
    }

    private void sendReady() {
        sendToClient(Message.obtain(null, LocalKwsIpcProtocol.MSG_READY));
    }

    private void sendSpeechEndpoint(long eventWallTimeMs) {
        Message message = Message.obtain(null, LocalKwsIpcProtocol.MSG_SPEECH_ENDPOINT);
        Bundle data = new Bundle();
        data.putLong(LocalKwsIpcProtocol.KEY_EVENT_WALL_TIME_MS, eventWallTimeMs);
        message.setData(data);
        sendToClient(message);
    }

    /**
     * Reads the volatile field once so that a release on another thread cannot null it between the
     * check and the send; a RemoteException, for example when the bound process has died, is
     * logged and the event is lost.
     */
    private void sendToClient(@NonNull Message message) {
        Messenger client = clientMessenger;
        if (client == null) {
            Log.w(TRACE_TAG, "stage=process_service action=send_skip reason=no_client what="
                    + message.what);
            return;
        }
        try {
            client.send(message);
        } catch (RemoteException e) {
            Log.w(TRACE_TAG, "stage=process_service action=send_failed what=" + message.what, e);
        }
    }

    private void sendUnavailable(@NonNull String text) {
        Message message = Message.obtain(null, LocalKwsIpcProtocol.MSG_UNAVAILABLE);
        Bundle data = new Bundle();
        data.putString(LocalKwsIpcProtocol.KEY_MESSAGE, text);
        message.setData(data);
        sendToClient(message);
    }

    private void sendUnsupportedKeywords(@NonNull List<String> words) {
        Message message = Message.obtain(null, LocalKwsIpcProtocol.MSG_UNSUPPORTED_KEYWORDS);
        Bundle data = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes only that type.
        data.putStringArrayList(LocalKwsIpcProtocol.KEY_KEYWORDS, new ArrayList<>(words));
        message.setData(data);
        sendToClient(message);
    }

    private void startClient() {
        Log.i(TRACE_TAG, "stage=process_service action=start_client hasClient="
                + (realtimeClient != null) + " hasReply=" + (clientMessenger != null));
        ensureClient().start();
    }

    /**
     * Never creates a client, so a stop before any start or prepare does nothing.
     */
    private void stopClient() {
        Log.i(TRACE_TAG, "stage=process_service action=stop_client hasClient="
                + (realtimeClient != null));
        if (realtimeClient != null) {
            realtimeClient.stop();
        }
    }

    /**
     * Sets the class loader before reading so that the nested config bundle can be unparcelled in
     * this process. When fromBundle yields null, the config from LocalKwsKeywordConfig.fallback is
     * used. A live client is updated at once; otherwise ensureClient applies the config later.
     */
    private void updateKeywordConfig(@Nullable Bundle data) {
        if (data != null) {
            data.setClassLoader(LocalKwsKeywordConfig.class.getClassLoader());
        }
        Bundle configBundle = data == null ? null : data.getBundle(LocalKwsIpcProtocol.KEY_KEYWORD_CONFIG);
        LocalKwsKeywordConfig config = LocalKwsKeywordConfig.fromBundle(configBundle);
        if (config == null) {
            config = LocalKwsKeywordConfig.fallback(getApplicationContext());
        }
        keywordConfig = config;
        if (realtimeClient != null) {
            realtimeClient.setKeywordConfig(config);
        }
        Log.i(TRACE_TAG, "stage=process_service action=keyword_config_update config="
                + config.toDebugString());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null once onDestroy has cleared the messenger, so a late bind gets no binder.
        return serviceMessenger == null ? null : serviceMessenger.getBinder();
    }

    /**
     * All incoming messages run on this one background thread, so handleMessage never runs
     * alongside itself.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        destroyed = false;
        kwsThread = new HandlerThread("LocalKwsProcess");
        kwsThread.start();
        kwsHandler = new Handler(kwsThread.getLooper(), this::handleMessage);
        serviceMessenger = new Messenger(kwsHandler);
        Log.i(TRACE_TAG, "stage=process_service action=create process=local_kws");
    }

    @Override
    public void onDestroy() {
        Log.i(TRACE_TAG, "stage=process_service action=destroy");
        // Set first so that any message still reaching handleMessage is skipped.
        destroyed = true;
        final Handler currentHandler = kwsHandler;
        final HandlerThread currentThread = kwsThread;
        if (currentHandler != null && currentThread != null) {
            // Pending messages are dropped and the release is queued behind whatever is running,
            // then the thread quits; if post fails because the looper has already quit, the
            // release runs here on the main thread.
            currentHandler.removeCallbacksAndMessages(null);
            boolean queued = currentHandler.post(() -> {
                releaseClient();
                currentThread.quitSafely();
            });
            if (!queued) {
                releaseClient();
                currentThread.quit();
            }
        } else {
            releaseClient();
            if (currentThread != null) {
                currentThread.quit();
            }
        }
        kwsThread = null;
        kwsHandler = null;
        serviceMessenger = null;
        super.onDestroy();
    }

    /**
     * Releases through the kws thread, as onDestroy does; returning false means onRebind is not
     * called for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TRACE_TAG, "stage=process_service action=unbind");
        Handler currentHandler = kwsHandler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
            if (currentHandler.post(this::releaseClient)) {
                return false;
            }
        }
        releaseClient();
        return false;
    }
}
