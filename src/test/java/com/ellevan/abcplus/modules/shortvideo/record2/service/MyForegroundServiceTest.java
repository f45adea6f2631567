/*
 * Drives MyForegroundService under Robolectric with a series of start commands, each built by
 * command(). After each command it checks what the service exposes: the foreground notification
 * text, the wake lock, the overlay window count and the overlay's text. One ServiceController is
 * reused, so every command reaches the same service instance, with start ids 1 to 4 in order. The
 * float is shown before the update, so the updated text can be read from floatingView.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The trimming service: its notification and floating progress follow the trim, a tap on the float goes back to the screen, stop ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyForegroundServiceTest {

    /**
     * Builds a start intent for the service. Every command carries the keep-awake flag and a
     * target intent for RecordActivity2, which the click check later expects to be started. The
     * content may be null for commands that carry no text.
     */
    static Intent command(String action, String content) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(app, MyForegroundService.class).setAction(action)
                .putExtra(MyForegroundService.EXTRA_CONTENT, content)
                .putExtra(MyForegroundService.EXTRA_KEEP_AWAKE, true)
                .putExtra(MyForegroundService.EXTRA_TARGET_INTENT, new Intent(app, RecordActivity2.class));
    }

    @Test
    public void trimProgressShowsInTheNotificationAndTheFloatUntilStop() {
        // Grants overlay permission before the service is built, since the float assertions below
        // expect a window to be added.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<MyForegroundService> trim = Robolectric.buildService(MyForegroundService.class,
                command(MyForegroundService.ACTION_START, "正在剪辑 10%")).create().startCommand(0, 1);
        MyForegroundService service = trim.get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("正在剪辑 10%", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With the keep-awake extra set, the latest wake lock must be held while the trim runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        trim.withIntent(command(MyForegroundService.ACTION_SHOW_FLOATING, null)).startCommand(0, 2);
        trim.withIntent(command(MyForegroundService.ACTION_UPDATE, "正在剪辑 60%")).startCommand(0, 3);
        WindowManager windows = (WindowManager) service.getSystemService(Application.WINDOW_SERVICE);
        // Exactly one view is in the window manager after the show and update commands: the float.
        assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
        assertEquals("正在剪辑 60%", ((TextView) service.floatingView.findViewById(R.id.tvTrimOverlayContent)).getText().toString());

        // One click must do two things: take the float out of the window manager and start the
        // target activity carried in the command intent.
        service.floatingView.performClick();
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().size());
        assertEquals(RecordActivity2.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        // The stop command must end the service, leave the foreground and clear floatingView.
        trim.withIntent(command(MyForegroundService.ACTION_STOP, null)).startCommand(0, 4);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(service.floatingView);
    }
}
