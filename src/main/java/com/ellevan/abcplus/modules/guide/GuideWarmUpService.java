/*
 * Binding returns null, and each start command asks the system to stop the service for that start
 * id.
 */
package com.ellevan.abcplus.modules.guide;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * 启动页启动的占位服务，收到启动命令后立即停止自身。
 */
public class GuideWarmUpService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only if no newer start has arrived, and
        // START_NOT_STICKY keeps the system from restarting it after a kill unless intents are
        // still pending.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
