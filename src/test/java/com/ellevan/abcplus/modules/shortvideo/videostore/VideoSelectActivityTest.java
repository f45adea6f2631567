/*
 * Tests VideoSelectActivity in the flows its callers use. One picks a recorded session video from
 * the in-app list. Another picks through the system picker, where the result is copied into the
 * picked-videos cache or cancelled. A third checks that recreation opens no second system picker.
 * Two publish flows go from Home's menu through the editor to the server feed, one of them via the
 * trimmer and the cover screen. Helpers find the list in the view tree, tap a given video once it
 * is listed, take the newest written file, and download the posted URLs for byte comparison.
 */
package com.ellevan.abcplus.modules.shortvideo.videostore;

import static com.ellevan.abcplus.ScreenTestSupport.await;
import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static com.ellevan.abcplus.ScreenTestSupport.rowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.home.main.MainFragment;
import com.ellevan.abcplus.modules.home.mine.publish_container.MyPublishContentContainerActivity;
import com.ellevan.abcplus.modules.shortvideo.clipe.TrimmerActivity;
import com.ellevan.abcplus.modules.shortvideo.cover.CoverActivity;
import com.ellevan.abcplus.modules.shortvideo.cover.CoverFragment;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.utils.permission.AppPermissionManager;
import com.evratix.common.utils.SystemMediaPicker;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The video picker: the recorded sessions' videos, or the phone's own picker; the chosen one goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = FfprobeMetadataRetriever.class)
public class VideoSelectActivityTest {

    /**
     * One HTTP client shared by all downloads of posted files.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts StubServer once for the class; sign-up, posting and the feed calls below go
        // through it.
        StubServer.start(null);
    }

    /**
     * Depth-first search of the view tree that returns the first RecyclerView found, or null when
     * there is none.
     */
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void recordedVideoIsListedAndThePickedOneIsReturned() throws Exception {
        File session = AbCameraMediaRepository.getFolder("1765500000000");
        assertTrue(session.mkdirs() || session.isDirectory());
        File video = VideoClipUtilsTest.makeVideoIn(session);

        // As the video tools and the home screen ask for one video.
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSelectActivity.startSelect(tools, true, false, false);
        ShadowActivity.IntentForResult request = shadowOf(tools).getNextStartedActivityForResult();
        // The picker must be started for a result with request code 9999.
        assertEquals(9999, request.requestCode);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, request.intent).setup().get();
        // The tools wait for its result.
        shadowOf(picker).setCallingActivity(tools.getComponentName());
        RecyclerView list = null;
        // Polls for up to 15 s, advancing the main looper 200 ms at a time, until the list has an
        // adapter with at least one item. The list fills in asynchronously.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            list = findList(picker.getWindow().getDecorView());
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) break;
            Thread.sleep(50);
        }
        assertNotNull(list);
        // Measured and laid out by hand at 1080×1920 so view holders are bound for
        // findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // position ends as the lowest adapter position that has a bound holder; later hits are
        // ignored.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && position < 0) position = i;
        }
        assertTrue(position >= 0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A tap in the list must finish the picker with RESULT_OK and the VideoInfo under
        // video_info.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        VideoInfo picked = result.getParcelableExtra("video_info");
        assertEquals(video.getAbsolutePath(), picked.getPath());
    }

    @Test
    public void videoPickedInThePhonesPickerIsCopiedAndReturned() throws Exception {
        // The source sits directly in the external cache dir, outside any session folder.
        File video = VideoClipUtilsTest.makeVideoIn(RuntimeEnvironment.getApplication().getExternalCacheDir());
        // As the multi-camera tools ask for a video from the phone.
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSelectActivity.startSelectWithOptions(tools, true, false, false, false, false);
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class,
                shadowOf(tools).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("video/*", system.intent.getType());

        // The phone's picker answers with the chosen video.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Waits up to 15 s for the picker to finish, which it does after the chosen file has been
        // handled.
        long end = System.currentTimeMillis() + 15_000;
        while (!picker.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        VideoInfo picked = shadowOf(picker).getResultIntent().getParcelableExtra("video_info");
        File copy = new File(picked.getPath());
        // The returned path is a file in the folder named
        // SystemMediaPicker.CACHE_DIR_PICKED_VIDEOS, with the same bytes as the chosen video.
        assertEquals(SystemMediaPicker.CACHE_DIR_PICKED_VIDEOS, copy.getParentFile().getName());
        assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath())));

        // A cancelled picker gives the caller nothing.
        VideoSelectActivity.startSelectWithOptions(tools, true, false, false, false, false);
        VideoSelectActivity cancelled = Robolectric.buildActivity(VideoSelectActivity.class,
                shadowOf(tools).getNextStartedActivityForResult().intent).setup().get();
        // A cancel with a null intent must finish the picker and pass RESULT_CANCELED to the
        // caller.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void turningThePhoneWhileThePhonesPickerIsOpenOpensNoSecondPicker() throws Exception {
        Activity tools = Robolectric.buildActivity(Activity.class).setup().get();
        VideoSelectActivity.startSelectWithOptions(tools, true, false, false, false, false);
        ActivityController<VideoSelectActivity> picker = Robolectric.buildActivity(VideoSelectActivity.class,
                shadowOf(tools).getNextStartedActivityForResult().intent).setup();
        // The first setup opens the system picker once, and that launch is consumed here. After
        // recreate no new launch is recorded, so the pending request is not repeated.
        assertNotNull(shadowOf(picker.get()).getNextStartedActivityForResult());
        picker.recreate();
        assertNull(shadowOf(picker.get()).getNextStartedActivityForResult());
    }

    /** A new user signed in, who may record and read videos, with room on the phone and its camera folder made. */
    static AuthBean signedInAuthor(String name, String phonePrefix) throws Exception {
        // Grants the record and video-read permissions on the application. It also registers 1 000
        // 000 total, free and available blocks on external storage, so any free-space check
        // passes.
        shadowOf(AppApplication.getAppInstance()).grantPermissions(AppPermissionManager.recordPagePermissions());
        shadowOf(AppApplication.getAppInstance()).grantPermissions(AppPermissionManager.videoReadPermissions());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        // Registers a new user through ScreenTestSupport and saves the returned auth bean in the
        // app's auth repository.
        AuthBean author = ScreenTestSupport.register(name, phonePrefix);
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(author, true);
        File camera = AbCameraMediaRepository.getCameraFolder();
        assertTrue(camera.mkdirs() || camera.isDirectory());
        return author;
    }

    @Test
    public void videoPickedFromThePublishMenuIsPostedAsAVideoThatTheRowAndTheDetailShowWithItsCover() throws Exception {
        AuthBean author = signedInAuthor("发视频用户", "137");
        File camera = AbCameraMediaRepository.getCameraFolder();
        File video = VideoClipUtilsTest.makeVideoIn(camera);

        // After the tap the picker stays open and shows a popup of upload choices; direct upload
        // is chosen from it.
        VideoSelectActivity picker = tapInThePublishMenusList(Robolectric.buildActivity(HomeActivity.class).setup().get(), video);
        View choices = shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow().getContentView();
        await(() -> find(choices, picker.getString(R.string.direct_upload))).performClick();

        // The editor sends it; the server keeps the file as the post's video, with a picture of it as its cover.
        Activity editor = Robolectric.buildActivity(SendDynamicActivity.class, nextStarted(picker, SendDynamicActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.et_dynamic_content).findViewById(R.id.et_content)).setText("三秒投篮");
        // The toolbar's right action sends the post; the wait ends when the editor finishes.
        editor.findViewById(R.id.tv_toolbar_right).performClick();
        ScreenTestSupport.waitUntil(editor::isFinishing);
        // Reads the author's feeds from the server with the author's auth and takes the first one
        // returned.
        JsonObject feed = ScreenTestSupport.call("/api/v2/feeds?user=" + author.getUser_id(), author).getAsJsonArray().get(0).getAsJsonObject();
        // The post must carry no images. Its video resource must match the local file byte for
        // byte, and its cover must be 160×120.
        assertFalse(feed.has("images"));
        JsonObject sent = feed.getAsJsonObject("video");
        assertArrayEquals(Files.readAllBytes(video.toPath()), download(sent.getAsJsonObject("resource").get("url").getAsString()));
        assertEquals(160, sent.getAsJsonObject("cover").getAsJsonObject("dimension").get("width").getAsInt());
        assertEquals(120, sent.getAsJsonObject("cover").getAsJsonObject("dimension").get("height").getAsInt());

        // The author's posts: the row shows the cover; a tap opens the detail, which shows it too.
        Activity mine = Robolectric.buildActivity(MyPublishContentContainerActivity.class).setup().get();
        // Waits until the post's text shows in the author's list, then takes the row holding it.
        View row = rowOf(await(() -> find(mine.getWindow().getDecorView(), "三秒投篮")));
        ImageView rowThumb = row.findViewById(R.id.thumb);
        // showsPicture gives null until a bitmap is loaded, so await polls until the cover is
        // shown.
        await(() -> showsPicture(rowThumb));
        row.performClick();
        Activity detail = Robolectric.buildActivity(DynamicDetailActivity.class, nextStarted(mine, DynamicDetailActivity.class)).setup().get();
        // The detail's thumb is looked up inside the photo container; await retries while it is
        // not there yet.
        ImageView detailThumb = await(() -> (ImageView) detail.findViewById(R.id.ll_dynamic_photos_container).findViewById(R.id.thumb));
        await(() -> showsPicture(detailThumb));
    }

    @Test
    public void videosEditedBeforeUploadArePostedWithTheCoverPicked() throws Exception {
        AuthBean author = signedInAuthor("剪辑发视频用户", "138");
        File camera = AbCameraMediaRepository.getCameraFolder();
        // One home activity serves both rounds.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Up to 4 s a video goes straight to the cover screen; a longer one is cut first.
        for (int seconds : new int[]{3, 7}) {
            File video = new File(camera, seconds + "s.mp4");
            // Makes a 160×120, 10 fps H.264 clip of the given length with a keyframe every 10
            // frames. Output is drained before waitFor so the process cannot stall on a full pipe.
            Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                    "-t", String.valueOf(seconds), "-g", "10", "-pix_fmt", "yuv420p", "-c:v", "libx264", video.getPath()).redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            assertEquals(0, p.waitFor());
            VideoSelectActivity picker = tapInThePublishMenusList(home, video);
            View choices = shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow().getContentView();
            // This time edit-then-upload is chosen.
            await(() -> find(choices, picker.getString(R.string.edite_upload))).performClick();
            Intent toCover;
            File posted = video;
            // 7 s is over the 4 s limit, so that round goes through the trimmer; the 3 s round
            // goes straight to the cover screen.
            if (seconds > 4) {
                // The trimmer's 完成 cuts the video and hands the cut on.
                ActivityController<TrimmerActivity> trimmer = Robolectric.buildActivity(TrimmerActivity.class, nextStarted(picker, TrimmerActivity.class)).setup();
                trimmer.get().findViewById(R.id.tv_toolbar_right).performClick();
                toCover = nextStarted(trimmer.get(), CoverActivity.class, 30_000);
                // The cut is the newest file in the trimmer's trim folder. The server must hold
                // that file rather than the source, and it is read before the trimmer is
                // destroyed.
                posted = newestIn(new File(trimmer.get().getExternalFilesDir(null), "trim"));
                trimmer.pause().stop().destroy();
            } else {
                toCover = nextStarted(picker, CoverActivity.class);
            }

            // The cover screen shows the video's frames; the last one is picked and 完成 saves it.
            ActivityController<CoverActivity> screen = Robolectric.buildActivity(CoverActivity.class, toCover).setup();
            CoverFragment cover = (CoverFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
            // Waits up to 30 s until the fragment has read a duration, so the strip has frames to
            // choose from.
            await(() -> cover.durationMs > 0 ? cover : null, 30_000);
            View strip = cover.mVideoCoverView;
            // A down and an up at the strip's right edge (x = width − 1, y = 1) pick the last
            // frame.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, strip.getWidth() - 1, 1, 0));
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, strip.getWidth() - 1, 1, 0));
            screen.get().findViewById(R.id.tv_toolbar_right).performClick();
            Activity editor = Robolectric.buildActivity(SendDynamicActivity.class, nextStarted(screen.get(), SendDynamicActivity.class, 30_000)).setup().get();
            // The saved cover is the newest file in the cover folder; it is read before the screen
            // is destroyed.
            File picked = newestIn(new File(screen.get().getExternalFilesDir(null), "cover"));
            screen.pause().stop().destroy();

            // The editor sends it: the server keeps the (cut) video with the picked cover, not a frame taken anew.
            ((EditText) editor.findViewById(R.id.et_dynamic_content).findViewById(R.id.et_content)).setText(seconds + "秒剪辑");
            editor.findViewById(R.id.tv_toolbar_right).performClick();
            ScreenTestSupport.waitUntil(editor::isFinishing);
            JsonObject feed = ScreenTestSupport.call("/api/v2/feeds?user=" + author.getUser_id(), author).getAsJsonArray().get(0).getAsJsonObject();
            // The post's text confirms that the first feed is this round's, so the second round is
            // not checked against the first round's post.
            assertEquals(seconds + "秒剪辑", feed.get("feed_content").getAsString());
            JsonObject sent = feed.getAsJsonObject("video");
            assertArrayEquals(Files.readAllBytes(posted.toPath()), download(sent.getAsJsonObject("resource").get("url").getAsString()));
            assertArrayEquals(Files.readAllBytes(picked.toPath()), download(sent.getAsJsonObject("cover").get("url").getAsString()));
        }
    }

    /** The last file the screens wrote in dir (their names carry the time). */
    private static File newestIn(File dir) {
        File[] files = dir.listFiles();
        // Files sort by path name, so the last element is the newest one.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    /** Home's publish menu → 发视频 opens the video list, with nothing waiting for a result; the video is tapped there. */
    private static VideoSelectActivity tapInThePublishMenusList(HomeActivity home, File video) throws Exception {
        MainFragment main = await(() -> {
            // Polls until HomeActivity's container has attached its MainFragment.
            for (Fragment f : home.mContanierFragment.getChildFragmentManager().getFragments()) if (f instanceof MainFragment) return (MainFragment) f;
            return null;
        });
        // Opens the publish popup on the fragment directly, with the adapter it builds.
        main.showPublishPopup(main.initPublishAdapter());
        View menu = shadowOf(AppApplication.getAppInstance()).getLatestPopupWindow().getContentView();
        // Taps the row holding the send-video label; the picker is then built from the intent Home
        // started.
        rowOf(await(() -> find(menu, home.getString(R.string.send_vidoe)))).performClick();
        VideoSelectActivity picker = Robolectric.buildActivity(VideoSelectActivity.class, nextStarted(home, VideoSelectActivity.class)).setup().get();
        tapVideo(picker, video);
        // On this path the tap must not finish the picker, leaving the upload choice to the
        // caller.
        assertFalse(picker.isFinishing());
        return picker;
    }

    /** Taps the video in the in-app list once it shows there. */
    public static void tapVideo(VideoSelectActivity picker, File video) throws Exception {
        // The first fragment is taken as the list fragment. Its data is searched for the VideoInfo
        // with this path, and other entry types are skipped.
        VideoSelectFragment list = (VideoSelectFragment) picker.getSupportFragmentManager().getFragments().get(0);
        RecyclerView grid = await(() -> findList(picker.getWindow().getDecorView()));
        int position = await(() -> {
            List<?> shown = list.getListDatas();
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i) instanceof VideoInfo && video.getPath().equals(((VideoInfo) shown.get(i)).getPath())) return i;
            }
            return null;
        });
        // Lays out, scrolls to the position, then lays out again so the holder is bound even when
        // the item is below the first screen.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.scrollToPosition(position);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The view once it shows a loaded picture (not its placeholder shape), faded in or not. */
    private static ImageView showsPicture(ImageView view) {
        // With a fade-in, the top layer of the TransitionDrawable is the loaded picture; otherwise
        // the drawable itself is checked.
        Drawable shown = view.getDrawable() instanceof TransitionDrawable
                ? ((TransitionDrawable) view.getDrawable()).getDrawable(((TransitionDrawable) view.getDrawable()).getNumberOfLayers() - 1) : view.getDrawable();
        return shown instanceof BitmapDrawable ? view : null;
    }

    private static byte[] download(String url) throws Exception {
        // Blocking GET that returns the body bytes whatever the status code.
        return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
    }
}
