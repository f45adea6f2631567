package com.ellevan.abcplus.modules.shortvideo.record2.aishot;

import static com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import stub.server.StubServer;

/** AI shot analysis: a video picked from the phone gets a range, and its analysis stops at the refused model lease. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AIShotActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
    }

    private static View labelled(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void pickedVideoGetsARangeAndItsAnalysisReportsTheUnavailableModel() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AIShotActivity.start(home);
        AIShotActivity activity = Robolectric.buildActivity(AIShotActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(labelled(activity, "暂无记录，选择一段投篮视频开始分析") != null);

        labelled(activity, "选择视频").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The picker hands back the video's path (a content Uri's descriptor can't be closed on this JVM's host).
        File video = VideoToolsActivityTest.video(folder.getRoot());
        Uri uri = Uri.parse(video.getAbsolutePath());
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(uri));

        assertTrue(ShadowToast.getTextOfLatestToast(), labelled(activity, "00:00 - 00:04") != null);
        labelled(activity, "开始分析").performClick();
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("篮球检测模型不可用", ShadowToast.getTextOfLatestToast());
        assertTrue("back on the home list", labelled(activity, "选择视频") != null);
    }
}
