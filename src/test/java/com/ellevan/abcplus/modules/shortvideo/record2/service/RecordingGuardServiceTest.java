/*
 * Checks that RecordingCrashGuard's start and stop marks drive RecordingGuardService. The start
 * mark asks the application to start the service with an intent carrying the session folder. A
 * service built from that intent posts its foreground notification and holds a wake lock. The stop
 * mark stops the service, and once it is destroyed the lock is released.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.ellevan.abcplus.modules.shortvideo.record2.RecordingCrashGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** The guard kept in the foreground while a recording runs: started with the recording, stopped with it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordingGuardServiceTest {

    @Test
    public void recordingStartKeepsTheGuardInTheForegroundAwakeUntilTheRecordingStops() {
        Application app = RuntimeEnvironment.getApplication();
        // The second argument is the session folder name, read back from EXTRA_FOLDER below; the
        // remaining arguments are not checked here.
        RecordingCrashGuard.markRecordingStarted(app, "1765000000000", "part_0.mp4", "basketball", "FHD");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecordingGuardService.ACTION_START, start.getAction());
        assertEquals("1765000000000", start.getStringExtra(RecordingGuardService.EXTRA_FOLDER));

        // The recorded start intent is handed to a real service instance, because the mark only
        // asks the application to start it.
        ServiceController<RecordingGuardService> guard = Robolectric.buildService(RecordingGuardService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(guard.get()).getLastForegroundNotification();
        assertEquals("正在录像，异常退出后可继续录制", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The stop reason passed here is not checked; only the stop request on the service is.
        RecordingCrashGuard.markRecordingStopped(app, "user_stop");
        assertEquals(RecordingGuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop request, so destroy is driven by hand before the wake
        // lock is checked again.
        guard.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
