/*
 * Drives a keyword-spotting service in a separate process over Android Messenger IPC and turns its
 * replies into Callback events. The public calls only set flags and, when a connection exists,
 * send numbered command messages. Without a connection they bind, and onServiceConnected replays
 * whatever prepareRequested and started still ask for. Replies arrive on the main looper through
 * replyMessenger into handleRemoteMessage, which drops events unless the client is started and not
 * released. The boolean flags are shared by the public methods, the ServiceConnection and the
 * Handler without synchronization; only serviceMessenger is volatile.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public final class LocalKwsRemoteClient {

    private static final String TRACE_TAG = "LocalKwsTrace";

    private final Context appContext;
    private final LocalKwsRealtimeClient.Callback callback;
    private final Handler mainHandler;
    private final Messenger replyMessenger;
    private final ServiceConnection serviceConnection;

    /**
     * bound means a live connection has been delivered, and binding means bindService was
     * requested and is still pending. Together they keep bindServiceIfNeeded from binding twice.
     */
    private boolean bound;
    private boolean binding;
    /**
     * started is the caller's wish to receive keyword events. It is cleared on stop, on release
     * and on every loss of the service, and each loss while started fires onUnavailable once.
     */
    private boolean started;
    @NonNull
    private LocalKwsKeywordConfig keywordConfig;
    /**
     * prepareRequested survives disconnects and keeps the service bound after stop(). prepareSent
     * and startSent stop duplicate commands on one connection. prepared mirrors reply 106 and is
     * reset whenever the connection or the keyword config changes.
     */
    private boolean prepareRequested;
    private boolean prepareSent;
    private boolean prepared;
    private boolean startSent;
    /**
     * released is terminal because no method clears it. After release, prepare and start are
     * no-ops and all further events are suppressed.
     */
    private boolean released;
    /**
     * Wherever it is used, it is read once into a local, so the null check and the send use the
     * same reference.
     */
    @Nullable
    private volatile Messenger serviceMessenger;

    public LocalKwsRemoteClient(@NonNull Context context,
                                @NonNull LocalKwsRealtimeClient.Callback callback) {
        // Replies are handled on the main looper whatever thread constructs the client.
        // replyMessenger wraps this handler so the service can answer every command that sets
        // replyTo.
        this.mainHandler = new Handler(Looper.getMainLooper(), this::handleRemoteMessage);
        this.replyMessenger = new Messenger(mainHandler);
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onBindingDied(ComponentName name) {
                Log.w(TRACE_TAG, "stage=remote_client action=binding_died started=" + started
                        + " released=" + released);
                try {
                    appContext.unbindService(this);
                } catch (Throwable e) {
                    Log.w(TRACE_TAG, "stage=remote_client action=unbind_failed", e);
                }
                serviceMessenger = null;
                bound = false;
                binding = false;
                startSent = false;
                prepareSent = false;
                prepared = false;
                if (started && !released) {
                    started = false;
                    LocalKwsRemoteClient.this.callback.onUnavailable("本地语音识别进程已停止");
                }
            }

            @Override
            public void onNullBinding(ComponentName name) {
                Log.w(TRACE_TAG, "stage=remote_client action=null_binding");
                serviceMessenger = null;
                bound = false;
                binding = false;
                startSent = false;
                prepareSent = false;
                prepared = false;
                if (started && !released) {
                    started = false;
                    LocalKwsRemoteClient.this.callback.onUnavailable("本地语音识别启动失败");
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TRACE_TAG, "stage=remote_client action=service_connected started=" + started
                        + " released=" + released);
                // This is the only place serviceMessenger becomes non-null. Prepare goes out
                // before start, the same order start() uses.
                serviceMessenger = new Messenger(service);
                bound = true;
                binding = false;
                if (prepareRequested && !released) {
                    sendPrepare();
                }
                if (started && !released) {
                    sendStart();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.w(TRACE_TAG, "stage=remote_client action=service_disconnected started=" + started
                        + " released=" + released);
                serviceMessenger = null;
                bound = false;
                // The binding stays registered and reconnects when the service runs again.
                binding = true;
                startSent = false;
                prepareSent = false;
                prepared = false;
                if (started && !released) {
                    started = false;
                    LocalKwsRemoteClient.this.callback.onUnavailable("本地语音识别进程已停止");
                }
            }
        };
        this.appContext = context.getApplicationContext();
        this.callback = callback;
        this.keywordConfig = LocalKwsKeywordConfig.fromContext(appContext);
    }

    /**
     * binding is set before bindService so re-entrant calls skip. A false result or an exception
     * clears it again so a later call can retry, and reports onUnavailable if start() was waiting
     * on this bind.
     */
    private void bindServiceIfNeeded() {
        if (bound || binding) {
            return;
        }
        Intent intent = new Intent(appContext, LocalKwsProcessService.class);
        binding = true;
        boolean bindingRequested = false;
        try {
            bindingRequested = appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable t) {
            Log.e(TRACE_TAG, "stage=remote_client action=bind_failed exception=true", t);
        }
        Log.i(TRACE_TAG, "stage=remote_client action=bind_requested result=" + bindingRequested);
        if (!bindingRequested) {
            binding = false;
            if (started) {
                started = false;
                callback.onUnavailable("本地语音识别启动失败");
            }
        }
    }

    @NonNull
    private Bundle buildKeywordConfigBundle() {
        Bundle bundle = new Bundle();
        bundle.putBundle(LocalKwsIpcProtocol.KEY_KEYWORD_CONFIG, keywordConfig.toBundle());
        return bundle;
    }

    /**
     * Returns true for the six known reply codes so the Handler consumes them, and false for
     * anything else. The class loader is set first so the Bundle can unparcel app classes nested
     * in it.
     */
    private boolean handleRemoteMessage(@NonNull Message message) {
        Bundle data = message.getData();
        if (data != null) {
            data.setClassLoader(LocalKwsRemoteClient.class.getClassLoader());
        }
        switch (message.what) {
            case LocalKwsIpcProtocol.MSG_READY: // ready
                Log.i(TRACE_TAG, "stage=remote_client action=ready started=" + started);
                if (started && !released) {
                    callback.onReady();
                }
                return true;
            case LocalKwsIpcProtocol.MSG_PREPARED: // prepared
                Log.i(TRACE_TAG, "stage=remote_client action=prepared requested=" + prepareRequested);
                if (!prepareSent) {
                    return true;
                }
                prepared = true;
                if (prepareRequested && !released) {
                    callback.onPrepared();
                }
                return true;
            case LocalKwsIpcProtocol.MSG_KEYWORD: // keyword
                String keyword = data == null ? null : data.getString(LocalKwsIpcProtocol.KEY_KEYWORD);
                // A missing timestamp falls back to the local wall clock at handling time, so
                // callbacks always get a time, though not the event's own.
                long eventWallTimeMs = data == null
                        ? System.currentTimeMillis()
                        : data.getLong(LocalKwsIpcProtocol.KEY_EVENT_WALL_TIME_MS, System.currentTimeMillis());
                Log.i(TRACE_TAG, "stage=remote_client action=keyword keyword=" + keyword);
                // Empty or missing keywords are dropped, as are events that arrive after stop or
                // release.
                if (started && !released && !TextUtils.isEmpty(keyword)) {
                    callback.onKeyword(keyword, eventWallTimeMs);
                }
                return true;
            case LocalKwsIpcProtocol.MSG_SPEECH_ENDPOINT: // speech endpoint
                long endpointWallTimeMs = data == null
                        ? System.currentTimeMillis()
                        : data.getLong(LocalKwsIpcProtocol.KEY_EVENT_WALL_TIME_MS, System.currentTimeMillis());
                if (started && !released) {
                    callback.onSpeechEndpoint(endpointWallTimeMs);
                }
                return true;
            case LocalKwsIpcProtocol.MSG_UNSUPPORTED_KEYWORDS: // unsupported keywords
                ArrayList<String> ignored = data == null
                        ? null
                        : data.getStringArrayList(LocalKwsIpcProtocol.KEY_KEYWORDS);
                Log.w(TRACE_TAG, "stage=remote_client action=unsupported_keywords words=" + ignored);
                if (started && !released && ignored != null && !ignored.isEmpty()) {
                    callback.onUnsupportedKeywords(ignored);
                }
                return true;
            case LocalKwsIpcProtocol.MSG_UNAVAILABLE: // unavailable
                // Unavailable is honoured even when not started: it resets start state, reports
                // the message (an empty one becomes the default failure text) and unbinds.
                // prepareRequested stays true, so a later prepare() or start() binds again.
                String unavailableMessage = data == null ? null : data.getString(LocalKwsIpcProtocol.KEY_MESSAGE);
                Log.w(TRACE_TAG, "stage=remote_client action=unavailable message=" + unavailableMessage);
                if (!released) {
                    started = false;
                    startSent = false;
                    prepared = false;
                    callback.onUnavailable(TextUtils.isEmpty(unavailableMessage) ? "本地语音识别启动失败" : unavailableMessage);
                    unbindServiceIfNeeded();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns false without sending when there is no connection. A RemoteException drops the
     * connection state but leaves prepareSent and startSent to the callers, which reset them on a
     * false result.
     */
    private boolean sendMessage(@NonNull Message message) {
        Messenger messenger = serviceMessenger;
        if (messenger == null) {
            Log.w(TRACE_TAG, "stage=remote_client action=send_skip reason=no_service what=" + message.what);
            return false;
        }
        try {
            messenger.send(message);
            Log.i(TRACE_TAG, "stage=remote_client action=send what=" + message.what);
            return true;
        } catch (RemoteException e) {
            Log.w(TRACE_TAG, "stage=remote_client action=send_failed what=" + message.what, e);
            serviceMessenger = null;
            bound = false;
            binding = true;
            prepared = false;
            return false;
        }
    }

    private void sendPrepare() {
        // A repeat on the same connection only replays onPrepared if reply 106 has already
        // arrived; otherwise that pending reply will deliver it.
        if (prepareSent) {
            if (prepared) {
                callback.onPrepared();
            }
            return;
        }
        prepareSent = true;
        // 4 = prepare
        Message message = Message.obtain(null, LocalKwsIpcProtocol.MSG_PREPARE);
        message.replyTo = replyMessenger;
        message.setData(buildKeywordConfigBundle());
        // Clearing prepareSent on failure lets the next prepare(), start() or reconnect retry.
        if (!sendMessage(message)) {
            prepareSent = false;
        }
    }

    /**
     * Nothing is reset on failure; without a connection the command is just logged and skipped.
     */
    private void sendSimple(int what) {
        Message message = Message.obtain(null, what);
        message.replyTo = replyMessenger;
        sendMessage(message);
    }

    private void sendStart() {
        if (startSent) {
            Log.i(TRACE_TAG, "stage=remote_client action=start_skip reason=already_sent");
            return;
        }
        startSent = true;
        // 1 = start
        Message message = Message.obtain(null, LocalKwsIpcProtocol.MSG_START);
        message.replyTo = replyMessenger;
        message.setData(buildKeywordConfigBundle());
        if (!sendMessage(message)) {
            startSent = false;
        }
    }

    /**
     * Unbinding does not deliver onServiceDisconnected, so the messenger and per-connection flags
     * are cleared here directly. With no live or pending bind, only the messenger is cleared.
     */
    private void unbindServiceIfNeeded() {
        if (!bound && !binding) {
            serviceMessenger = null;
            return;
        }
        try {
            appContext.unbindService(serviceConnection);
        } catch (Throwable e) {
            Log.w(TRACE_TAG, "stage=remote_client action=unbind_failed", e);
        }
        serviceMessenger = null;
        bound = false;
        binding = false;
        startSent = false;
        prepareSent = false;
        prepared = false;
    }

    public boolean isPrepared() {
        return prepared && !released;
    }

    /**
     * An already prepared connection answers at once through onPrepared, and a live connection
     * gets the prepare command. Otherwise the bind starts and onServiceConnected sends prepare.
     */
    public void prepare() {
        Log.i(TRACE_TAG, "stage=remote_client action=prepare_requested bound=" + bound
                + " binding=" + binding + " prepared=" + prepared + " released=" + released);
        if (released) {
            return;
        }
        prepareRequested = true;
        if (prepared) {
            callback.onPrepared();
            return;
        }
        if (bound && serviceMessenger != null) {
            sendPrepare();
            return;
        }
        bindServiceIfNeeded();
    }

    /**
     * Flags are cleared before command 3 is sent, so any reply arriving afterwards is filtered out
     * in handleRemoteMessage. The command goes out only if still connected, and then the binding
     * is dropped.
     */
    public void release() {
        Log.i(TRACE_TAG, "stage=remote_client action=release");
        released = true;
        started = false;
        startSent = false;
        prepareRequested = false;
        prepareSent = false;
        prepared = false;
        // 3 = release
        sendSimple(LocalKwsIpcProtocol.MSG_RELEASE);
        unbindServiceIfNeeded();
    }

    /**
     * Sends command 5 with the deadline under blocked_until_elapsed_ms and no replyTo. Unlike
     * sendMessage, a failure here leaves the connection state untouched.
     */
    public void sendRecognitionAudioBlock(long blockedUntilElapsedMs) {
        Messenger messenger = serviceMessenger;
        if (messenger == null) {
            return;
        }
        // 5 = block recognition audio
        Message message = Message.obtain(null, LocalKwsIpcProtocol.MSG_AUDIO_BLOCK);
        Bundle data = new Bundle();
        data.putLong(LocalKwsIpcProtocol.KEY_BLOCKED_UNTIL_ELAPSED_MS, blockedUntilElapsedMs);
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            Log.w(TRACE_TAG, "stage=remote_client action=send_failed what=" + message.what, e);
        }
    }

    /**
     * Equal configs are ignored. A new config only clears the sent and prepared flags; nothing is
     * sent now, so the service keeps the old config until the next prepare() or start() sends the
     * new one.
     */
    public void setKeywordConfig(@NonNull LocalKwsKeywordConfig config) {
        if (keywordConfig.equals(config)) {
            return;
        }
        Log.i(TRACE_TAG, "stage=remote_client action=config_changed prepared=" + prepared
                + " prepareSent=" + prepareSent + " startSent=" + startSent
                + " config=" + config.toDebugString());
        keywordConfig = config;
        prepared = false;
        prepareSent = false;
        startSent = false;
    }

    /**
     * start also marks prepare as requested, so a connected service receives prepare and then
     * start, both with the current config. When not connected, the bind starts and
     * onServiceConnected sends both.
     */
    public void start() {
        Log.i(TRACE_TAG, "stage=remote_client action=start_requested started=" + started
                + " bound=" + bound + " binding=" + binding + " released=" + released);
        if (released) {
            Log.i(TRACE_TAG, "stage=remote_client action=start_skip reason=released");
            return;
        }
        started = true;
        prepareRequested = true;
        if (bound && serviceMessenger != null) {
            sendPrepare();
            sendStart();
            return;
        }
        bindServiceIfNeeded();
    }

    /**
     * Event delivery stops at once, and command 2 goes out if connected. start() sets
     * prepareRequested and only release() clears it, so stop never unbinds after a start and the
     * connection stays bound for reuse.
     */
    public void stop() {
        Log.i(TRACE_TAG, "stage=remote_client action=stop started=" + started
                + " bound=" + bound + " binding=" + binding);
        started = false;
        startSent = false;
        // 2 = stop
        sendSimple(LocalKwsIpcProtocol.MSG_STOP);
        if (!prepareRequested) {
            unbindServiceIfNeeded();
        }
    }
}
