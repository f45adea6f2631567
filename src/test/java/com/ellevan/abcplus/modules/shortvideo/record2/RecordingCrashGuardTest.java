/*
 * Drives the static methods of RecordingCrashGuard through one sequence against a single app
 * instance, so the stored flags and the log carry over from step to step. A recording is marked as
 * started, a crash goes through the guard's uncaught-exception hook, and the next start reports it
 * once and stops the guard service. A second recording is then marked and followed by a
 * user-requested exit record. That report is logged as skipped and the active flag is cleared.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;

import com.ellevan.abcplus.modules.shortvideo.record2.service.RecordingGuardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/** A recording cut off by a crash is reported once at the next start; one the user ended is not. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RecordingCrashGuardTest {

    /**
     * Reads only the guard's own log tag and matches by substring, so other tags' output and any
     * prefix or suffix around the text are ignored.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(RecordingCrashGuard.TAG)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void aCrashDuringRecordingIsReportedOnceAtTheNextStartAndAUserExitIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingCrashGuard.markRecordingStarted(app, "1765000000000", "part_0.mp4", "basketball", "FHD");
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // The message holds a line break on purpose: the report later asserted shows it turned
        // into a space, with the class name and message joined by a colon.
        IllegalStateException crash = new IllegalStateException("encoder\nlost");
        // The lambda plays the handler that was installed before the guard, and assertSame proves
        // the guard passes on the very same throwable rather than wrapping it.
        RecordingCrashGuard.onUncaughtException(app, (thread, throwable) -> passedOn.set(throwable), Thread.currentThread(), crash);
        assertSame(crash, passedOn.get());

        RecordingCrashGuard.reportPreviousInterruption(app);
        assertTrue(logged("java.lang.IllegalStateException:encoder lost"));
        // Reporting also stops the recording guard service, which the shadow app records as its
        // next stopped service.
        assertEquals(RecordingGuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The log is cleared so the second report can be checked for silence: an empty log proves
        // the crash is reported only once.
        ShadowLog.clear();
        RecordingCrashGuard.reportPreviousInterruption(app);
        assertTrue(ShadowLog.getLogsForTag(RecordingCrashGuard.TAG).isEmpty());

        RecordingCrashGuard.markRecordingStarted(app, "1765000100000", "part_0.mp4", "basketball", "FHD");
        // The exit record is for this app's own process name with a user-requested reason, stamped
        // now so it falls after the recording that was just marked.
        shadowOf(app.getSystemService(ActivityManager.class)).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(app.getPackageName()).setReason(ApplicationExitInfo.REASON_USER_REQUESTED)
                .setTimestamp(System.currentTimeMillis()).build());
        RecordingCrashGuard.reportPreviousInterruption(app);
        assertTrue(logged("skip expected recording interruption"));
        // The default passed is true, so this holds only if the flag is stored as false, not
        // merely absent.
        assertFalse(RecordingCrashGuard.getPrefs(app).getBoolean(RecordingCrashGuard.KEY_ACTIVE, true));
    }
}
