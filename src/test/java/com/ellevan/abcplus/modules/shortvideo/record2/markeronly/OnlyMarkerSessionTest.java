/*
 * Drives a marker-only session end to end under Robolectric: a paired BLE button is connected, the
 * session service is built from its own start intent, and simulated button notifications change
 * the per-button score and marker count. A stop intent then opens the summary, which accepts or
 * refuses picked videos by their creation time against the session start time. The marker records
 * screen finally lists the session as a group and deletes it. The stub server starts once for the
 * class, and BLE state left by earlier tests is cleared before each test.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.markeronly;

import static com.ellevan.abcplus.ScreenTestSupport.advertiseMarkerButton;
import static com.ellevan.abcplus.ScreenTestSupport.idleRounds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.clj.fastble.BleManager;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.BleDeviceManager;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FineClipActivity;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.fenrerix.shortvideo.media.VideoInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stub.server.StubServer;

/** A marker-only session: the home tool starts the service, marker button presses score per button, stopping shows the summary. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OnlyMarkerSessionTest {

    /** The BLE manager is process-wide: callbacks and scan rounds left by an earlier test are run out and ended first. */
    @Before
    public void endEarlierBleScans() {
        ScreenTestSupport.endEarlierBleScans();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so the server is already up whenever the service
        // or screens run.
        StubServer.start(null);
    }

    @Test
    public void buttonPressesScoreAndMarkUntilStopThenTheSummaryShowsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "A4:C1:38:00:55:66";
        // The button was paired on the marker buttons screen before the session starts.
        BleDeviceManager.getInstance().connectDevice(app, advertiseMarkerButton(mac));
        // Lets the pending connection work run before the service launches, so the session finds
        // the button already paired.
        idleRounds(2);
        OnlyMarkerSessionService.launch(app);
        // Under Robolectric, launching only records the start intent; the test reads it back and
        // builds the service from it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(OnlyMarkerSessionService.ACTION_START, start.getAction());
        // Start id 1 here; the stop command later reuses this controller with start id 2.
        ServiceController<OnlyMarkerSessionService> controller = Robolectric.buildService(OnlyMarkerSessionService.class, start)
                .create().startCommand(0, 1);
        OnlyMarkerSessionService service = controller.get();
        // Gives the service enough looper rounds to bring up its connection, which the next line
        // confirms.
        idleRounds(30);
        assertTrue(BleManager.getInstance().isConnected(mac));

        // One lone press, once idled, scores 1 and adds one marker.
        BleManager.getInstance().simulateNotification(mac, new byte[]{1});
        idleRounds(4);
        assertEquals(1, service.scoreOf(mac));
        assertEquals(1, service.markerCount);
        // Three quick presses mark a highlight without scoring; four undo the last score.
        for (int i = 0; i < 3; i++) {
            BleManager.getInstance().simulateNotification(mac, new byte[]{1});
            // Presses 300 ms apart count as one quick group rather than separate single presses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        idleRounds(4);
        assertEquals(1, service.scoreOf(mac));
        // After the triple press the score stays 1 and the marker count goes from 1 to 2.
        assertEquals(2, service.markerCount);
        for (int i = 0; i < 4; i++) {
            BleManager.getInstance().simulateNotification(mac, new byte[]{1});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        idleRounds(4);
        // The four-press group takes the score from 1 back to 0.
        assertEquals(0, service.scoreOf(mac));

        controller.withIntent(new Intent(app, OnlyMarkerSessionService.class).setAction(OnlyMarkerSessionService.ACTION_STOP)).startCommand(0, 2);
        // Home comes to the front with the summary over it.
        Intent summary = shadowOf(app).getNextStartedActivity();
        assertEquals(OnlyMarkerSessionSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The summary receives the session start time, which it later matches picked videos
        // against.
        assertEquals(service.sessionStartTime, summary.getLongExtra(OnlyMarkerSessionSummaryActivity.EXTRA_SESSION_START_TIME, 0L));

        OnlyMarkerSessionSummaryActivity screen = Robolectric.buildActivity(OnlyMarkerSessionSummaryActivity.class, summary).setup().get();
        // The count is 2, matching the marker count after the triple press, so the undo group
        // added no marker.
        assertEquals("2", ((TextView) screen.findViewById(R.id.tvOnlyMarkerSummaryCount)).getText().toString());
        controller.destroy();

        // A video filmed during the session opens the fine clip screen on its markers; an older one is refused.
        screen.findViewById(R.id.btnOnlyMarkerSelectVideo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File dir = new File(app.getFilesDir(), "dcim");
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File video = new File(dir, "VID_0001.mp4");
        // 2048 zero bytes give the picked path a real, non-empty file.
        Files.write(video.toPath(), new byte[2048]);
        // The phone's media reader gives the clip's length.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        // Created 1 s before the session start, the minute-long clip runs from start − 1 s to
        // start + 59 s, so it overlaps the session.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked(video, service.sessionStartTime - 1000L));
        assertEquals(FineClipActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Created an hour earlier, the same clip ends 59 minutes before the session began, and the
        // hint text appears instead of a new screen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked(video, service.sessionStartTime - 3_600_000L));
        assertEquals("未匹配到本次打点，请选择刚录制的视频", ((TextView) screen.findViewById(R.id.tvOnlyMarkerSummaryHint)).getText().toString());

        // The home's marker records list shows the session as a group, which can be deleted.
        MarkerRecordActivity.start(screen);
        MarkerRecordActivity records = Robolectric.buildActivity(MarkerRecordActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView groupCount = records.findViewById(R.id.tv_group_count);
        // Read before deleting so the test can check for a drop of exactly one.
        int before = Integer.parseInt(groupCount.getText().toString());
        RecyclerView groups = records.findViewById(R.id.rv_marker_groups);
        // Without measure and layout the RecyclerView binds no holders, and the lookup below would
        // return null.
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        // Newest first: this session, with its two marked presses.
        View newest = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(records.getString(R.string.marker_record_clips_chip, 2), ((TextView) newest.findViewById(R.id.tv_clip_chip)).getText().toString());
        newest.findViewById(R.id.tv_delete_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion triggered by the dialog's positive button finish before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(before - 1), groupCount.getText().toString());
    }

    /**
     * Builds the result a video picker would return: the file path and the creation time as a
     * decimal millisecond string, stored under "bundle_video_info"; the cast selects the
     * Parcelable overload of putExtra.
     */
    static Intent picked(File video, long createdAtMs) {
        VideoInfo info = new VideoInfo();
        info.setPath(video.getPath());
        info.setCreateTime(String.valueOf(createdAtMs));
        return new Intent().putExtra("bundle_video_info", (android.os.Parcelable) info);
    }
}
