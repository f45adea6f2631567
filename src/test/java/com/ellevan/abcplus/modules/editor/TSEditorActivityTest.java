/*
 * A Robolectric test that logs in a seeded user on the stub server, renders a real PNG with ffmpeg
 * and opens TSEditorActivity for a result from a plain activity. It hands the picture to the
 * editor fragment the way the photo picker would, then plays the web page's side. It polls the web
 * view for the mediaUrl(...) script carrying the uploaded address and answers with a result JSON
 * on each round. The test passes when the editor finishes with RESULT_OK, the expected html and at
 * least one image, and the file the server serves equals the local one byte for byte.
 */
package com.ellevan.abcplus.modules.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.evratix.baseproject.base.ImageBean;
import com.ellevan.abcplus.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The rich-text editor: an inserted picture is uploaded, and "完成" waits for it before handing the page back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TSEditorActivityTest {

    /**
     * Server address from StubServer.start; the login request is built on it.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
        // Seeds the one user the test logs in as, by name and password.
        StoreSeeds.add("{\"users\":[{\"name\":\"编辑器用户\",\"phone\":\"13900000251\",\"password\":\"123456\"}]}");
    }

    @Test
    public void insertedPictureIsUploadedBeforeThePageGoesBack() throws Exception {
        // Logs in by name; the response body is parsed as AuthBean and saved so the editor uploads
        // as this user.
        String login = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"编辑器用户\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "court.png");
        // Needs an ffmpeg executable on the PATH: the lavfi color source renders one 64x48 orange
        // frame to a PNG, -y overwrites an old file and -nostdin keeps it from reading the
        // console.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "color=c=orange:s=64x48",
                "-frames:v", "1", picture.getPath()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the process cannot stall on a full output
        // pipe; exit code 0 means the file was written.
        ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());

        // As the activity creation screen opens it for its details.
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7, the starting html and the screen's title go into the intent captured on
        // the next line.
        TSEditorActivity.startForResult(create, 7, "<p>周末友谊赛</p>", "活动详情");
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        TSEditorActivity editor = Robolectric.buildActivity(TSEditorActivity.class, request.intent).setup().get();
        // The editor page is the activity's first fragment.
        TSEditorFragment page = (TSEditorFragment) editor.getSupportFragmentManager().getFragments().get(0);

        // The photo picker hands back the picture.
        ImageBean image = new ImageBean();
        image.setImgUrl(picture.getAbsolutePath());
        image.setUri(Uri.fromFile(picture));
        // Handing the picture to the page is what starts its upload.
        page.getPhotoSuccess(Collections.singletonList(image));

        // The page's result(): the html with the picture still marked pending until its upload is done.
        String html = "<p>周末友谊赛</p><img data-id='1'>";
        // pendingImages [1] marks the image with data-id 1 as still uploading, matching the html
        // above.
        String result = "{\"html\":\"" + html + "\",\"empty\":false,\"pendingImages\":[1],\"pendingVideos\":[]}";
        // The X5 page runs on the system web view inside it.
        WebView web = (WebView) ((TSRichTextEditor) editor.findViewById(R.id.rich_editor)).getView();
        // Stays null until the page is told the picture's address.
        String uploaded = null;
        long end = System.currentTimeMillis() + 15_000;
        // Runs until the editor finishes or 15 seconds pass; each round advances the main looper
        // by 100 ms.
        while (!editor.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the latest evaluated script is visible, so a mediaUrl call is caught only if no
            // other script follows it before this read.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            // The page is told the picture's server address once it is up.
            if (js != null && js.startsWith("mediaUrl(")) {
                // Strips "mediaUrl(" and the final ")" so the JSON argument is left, as in
                // mediaUrl({"url":…}) giving {"url":…}, and its url field is read.
                uploaded = new Gson().fromJson(js.substring("mediaUrl(".length(), js.length() - 1), JsonObject.class).get("url").getAsString();
            }
            // Once the upload is known, the result is handed to the presenter on every round; the
            // editor should finish only after its pending picture is done.
            if (uploaded != null) page.mPresenter.handleResultData(result);
        }
        // Downloads the picture from the address given to the page and compares it with the local
        // PNG.
        try (InputStream served = new URL(uploaded).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), served.readAllBytes()));
        }
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // readContent yields the returned html, and readContentImage must name at least one
        // picture.
        assertEquals(html, TSRichTextEditor.readContent(editor));
        assertFalse(TSRichTextEditor.readContentImage(editor).length == 0);
    }
}
