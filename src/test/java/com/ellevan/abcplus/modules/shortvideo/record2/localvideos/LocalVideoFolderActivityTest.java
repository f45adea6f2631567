/*
 * Runs LocalVideoFolderActivity under Robolectric against session folders created on disk through
 * AbCameraMediaRepository, each named with a start time in milliseconds. A stub server is started
 * once for the whole class. The first test makes a folder holding one generated video, then checks
 * its list row and the intent that tapping the row starts. The second test records manual stats
 * and a score event for a session, then deletes the session through the row's options menu and
 * confirmation dialog. It checks that the stats, the score events and the row are gone, along with
 * a second folder that holds only an undersized video.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.PlayerScoreEventStore;
import com.ellevan.abcplus.modules.shortvideo.record2.report.SessionManualPlayerStatsStore;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import stub.server.StubServer;

/** The local videos tool: a recorded session put in the app's media folder is listed and opens its videos. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalVideoFolderActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any test in the class runs.
        StubServer.start(null);
    }

    @Test
    public void sessionFolderWithAVideoIsListedAndOpensItsVideos() throws Exception {
        File session = AbCameraMediaRepository.getFolder("1765000000000");
        // mkdirs returns false when an earlier test in the same run already made the folder, so an
        // existing directory is accepted too.
        assertTrue(session.mkdirs() || session.isDirectory());
        VideoClipUtilsTest.makeVideoIn(session);

        LocalVideoFolderActivity activity = Robolectric.buildActivity(LocalVideoFolderActivity.class).setup().get();
        // Idling the main looper runs the list loading that setup posted, before the adapter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_local_folders);
        // measure(0, 0) passes UNSPECIFIED specs. The explicit layout to 1080 by 1920 makes the
        // RecyclerView create holders, which findViewHolderForAdapterPosition needs in order to
        // return row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // startsWith leaves room for further text after the video count.
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_video_num)).getText().toString().startsWith("1个视频"));

        row.itemView.performClick();
        // Returns the intent that the click started; the next activity itself is not launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalVideoSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1765000000000", next.getStringExtra("folder_name"));
    }

    @Test
    public void deletingASessionFromItsOptionsLeavesNoStatsOrScoreEventsOfItNorBrokenSessionFolders() throws Exception {
        long start = 1_765_050_000_000L;
        String name = String.valueOf(start);
        File session = AbCameraMediaRepository.getFolder(name);
        assertTrue(session.mkdirs() || session.isDirectory());
        // named as the recording names its video
        assertTrue(VideoClipUtilsTest.makeVideoIn(session).renameTo(new File(session, name + ".mp4")));
        SessionManualPlayerStatsStore stats = SessionManualPlayerStatsStore.getInstance();
        // Three players get a 2-point event each, keyed by the session's start time and folder
        // name.
        for (String player : new String[]{"李明", "王强", "赵刚"}) stats.recordEvent(start, name, player, "2分");
        PlayerScoreEventStore.addEvent(name, "p1", "李明", 1, 3_000L, "3分");

        LocalVideoFolderActivity activity = Robolectric.buildActivity(LocalVideoFolderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_local_folders);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A session folder left with only a broken video (under the playable size).
        File broken = AbCameraMediaRepository.getFolder(String.valueOf(start + 1));
        assertTrue(broken.mkdirs());
        Files.write(new File(broken, (start + 1) + ".mp4").toPath(), new byte[100]);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.option).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // Menu item id 2 is the delete entry in the row's options popup; the dialog's positive
        // button confirms it.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(2));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Stats are checked under both the real start time and 0 with the same name, so they must
        // be gone however the session is keyed.
        assertTrue(stats.loadStats(start, name).isEmpty());
        assertTrue(stats.loadStats(0L, name).isEmpty());
        assertTrue(PlayerScoreEventStore.loadEvents(name).isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(broken.exists());
    }
}
