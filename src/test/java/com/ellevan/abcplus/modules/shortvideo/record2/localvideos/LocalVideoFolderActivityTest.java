package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import stub.server.StubServer;

/** The local videos tool: a recorded session put in the app's media folder is listed and opens its videos. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalVideoFolderActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    @Test
    public void sessionFolderWithAVideoIsListedAndOpensItsVideos() throws Exception {
        File session = AbCameraMediaRepository.getFolder("1765000000000");
        assertTrue(session.mkdirs() || session.isDirectory());
        VideoClipUtilsTest.makeVideoIn(session);

        LocalVideoFolderActivity activity = Robolectric.buildActivity(LocalVideoFolderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_local_folders);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_video_num)).getText().toString().startsWith("1个视频"));

        row.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalVideoSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1765000000000", next.getStringExtra("folder_name"));
    }
}
