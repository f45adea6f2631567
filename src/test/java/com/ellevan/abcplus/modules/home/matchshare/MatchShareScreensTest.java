/*
 * Runs the match-share screens against a stub server seeded with a plain user and a member. Shares
 * are published straight through the server's storage and match-shares APIs. Activities are then
 * built with the intents they would receive, their views are found by visible text, and the
 * intents they start are inspected. Several tests also check server state after a screen acts.
 * Each login replaces both the app's saved user and the token field, so the user in effect is
 * whoever logged in last.
 */
package com.ellevan.abcplus.modules.home.matchshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cydatra.videotrimmerlibrary.utils.VideoClipUtilsTest;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import stub.server.StoreSeeds;
import stub.server.StubServer;

/** Match shares on the server: my list, the manage page (stopping a share), the viewer by code and the QR scan. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MatchShareScreensTest {

    /**
     * The base URL from the stub server, which send joins relative paths to.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start(null);
        // a member is seeded as one (the payment stand-in never pays)
        StoreSeeds.add("{\"users\":[{\"name\":\"分享发布者\",\"phone\":\"13900000801\",\"password\":\"123456\"},"
                + "{\"name\":\"会员发布者\",\"phone\":\"13900000802\",\"password\":\"123456\",\"vip\":{\"level\":\"low\",\"name\":\"球星会员\",\"days\":30}}]}");
    }

    /**
     * The bearer token of the last login, read by send; it is null while logging in.
     */
    private static String token;

    private static void login() throws Exception {
        login("分享发布者");
    }

    private static void login(String name) throws Exception {
        // Cleared so that the login request itself carries no earlier user's token.
        token = null;
        String login = send("POST", "/api/v2/auth/login", "{\"login\":\"" + name + "\",\"password\":\"123456\"}");
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);
        // The token is read back from the app's saved auth, so server calls act as the same user
        // the screens see.
        token = AppApplication.currentAuth().getToken();
    }

    private static String send(String method, String path, String json) throws Exception {
        // URLs starting with http are used as they are, while other paths are joined to base; a
        // null json sends an empty body.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path))
                .header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        // The Authorization header is added only while a token is set.
        if (token != null) request.header("Authorization", "Bearer " + token);
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Publishes a share straight on the server, a group of one clip per player and file, and gives its code. */
    private static String publish(String title, byte[]... clips) throws Exception {
        // The default names cover at most two clips, because each clip takes the player at its own
        // index.
        return publish(title, new String[]{"小李", "小王"}, clips);
    }

    /** The same with the players named in order; a null player publishes a group of no one's highlights. */
    private static String publish(String title, String[] players, byte[]... clips) throws Exception {
        // With no clips given, one 4-byte body is uploaded so the share still has a group.
        if (clips.length == 0) clips = new byte[][]{{1, 2, 3, 4}};
        StringBuilder groups = new StringBuilder();
        for (int i = 0; i < clips.length; i++) {
            // The storage response gives the node the group refers to and the URL to upload the
            // bytes to.
            String task = send("POST", "/api/v2/storage", "{\"filename\":\"clip.mp4\",\"mime_type\":\"video/mp4\",\"size\":" + clips[i].length + "}");
            String node = JsonParser.parseString(task).getAsJsonObject().get("node").getAsString();
            String url = JsonParser.parseString(task).getAsJsonObject().get("url").getAsString();
            // The bytes go with the plain client rather than send, so this PUT carries only the
            // content type.
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "video/mp4")
                    .PUT(HttpRequest.BodyPublishers.ofByteArray(clips[i])).build(), HttpResponse.BodyHandlers.ofString());
            // Each group becomes one JSON object with an optional player, the uploaded node, one
            // clip from 1 to 4 s and a duration of 4. For example, players {"小李", null} give
            // {"player":"小李","file":…} and then {"file":…}.
            groups.append(i > 0 ? "," : "").append(players[i] == null ? "{" : "{\"player\":\"" + players[i] + "\",").append("\"file\":\"").append(node)
                    .append("\",\"clips\":[{\"start\":1,\"end\":4}],\"duration\":4}");
        }
        String share = send("POST", "/api/v2/match-shares", "{\"title\":\"" + title + "\",\"groups\":[" + groups + "]}");
        // The new share's code is read from the create response.
        return JsonParser.parseString(share).getAsJsonObject().get("code").getAsString();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls for up to 10 seconds.
        return ScreenTestSupport.await(value, 10_000);
    }

    private static View shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given string; hidden views
        // are skipped below.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view.isShown()) return view;
        return null;
    }

    /** The clickable row or button holding the text. */
    private static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    @Test
    public void myActiveShareOpensItsManagePageWhereStoppingCancelsItOnTheServer() throws Exception {
        login();
        String code = publish("周六半场");
        MatchShareMineActivity mine = Robolectric.buildActivity(MatchShareMineActivity.class).setup().get();
        clickable(await(() -> shown(mine, "周六半场"))).performClick();
        // Tapping the row starts the manage page and passes the share code as the code extra.
        Intent manageIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(MatchShareManageActivity.class.getName(), manageIntent.getComponent().getClassName());
        assertEquals(code, manageIntent.getStringExtra("code"));

        // The manage page is built with that same intent, as the system would deliver it.
        MatchShareManageActivity manage = Robolectric.buildActivity(MatchShareManageActivity.class, manageIntent).setup().get();
        // Waits until the share's state has loaded and shows it is live.
        await(() -> shown(manage, "分享中"));
        clickable(shown(manage, "停止分享")).performClick();
        // Stopping first asks for confirmation, and the positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The manage page finishes once stopping is done, which ends the wait.
        await(() -> manage.isFinishing() ? true : null);
        // a stopped share can no longer be opened by its code
        assertTrue(send("GET", "/api/v2/match-shares/" + code, null).contains("cancelled"));
    }

    @Test
    public void viewerShowsTheShareOfACodeAndSaysWhenACodeIsUnknown() throws Exception {
        login();
        String code = publish("周日全场");
        MatchShareViewerActivity viewer = Robolectric.buildActivity(MatchShareViewerActivity.class,
                new Intent().putExtra("code", code)).setup().get();
        // A group row shows the player and the number of highlights; each published group holds
        // one clip.
        await(() -> shown(viewer, "小李 · 1 个高光"));
        // The publisher is shown by the display name of the user who logged in.
        assertNotNull(shown(viewer, "分享发布者 发布"));

        MatchShareViewerActivity unknown = Robolectric.buildActivity(MatchShareViewerActivity.class,
                new Intent().putExtra("code", "000000")).setup().get();
        // Code 000000 was never published, so the viewer must show its not-found message.
        await(() -> shown(unknown, "没有找到这个口令"));
    }

    @Test
    public void scanningAShareQrPictureOpensItsViewerAndAPictureWithoutOneDoesNot() throws Exception {
        File picture = new File(AppApplication.getAppInstance().getCacheDir(), "share-qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The QR holds the share URL built for code 135790 and is drawn 400 px wide in black.
            QRCodeEncoder.syncEncodeQRCode(MatchShareCode.INSTANCE.buildShareUrl("135790"), 400, Color.BLACK)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MatchShareScanActivity scan = Robolectric.buildActivity(MatchShareScanActivity.class).setup().get();
        clickable(shown(scan, "从相册选图")).performClick();
        // The album pick goes out as ACTION_GET_CONTENT for a result, and receiveResult hands back
        // the PNG's file URI as if it had been chosen.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The code decoded from the URL in the picture opens the viewer.
        Intent viewer = shadowOf(scan).getNextStartedActivity();
        assertEquals(MatchShareViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("135790", viewer.getStringExtra("code"));

        File blank = new File(AppApplication.getAppInstance().getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // A blank 200×200 bitmap holds no QR code.
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MatchShareScanActivity again = Robolectric.buildActivity(MatchShareScanActivity.class).setup().get();
        clickable(shown(again, "从相册选图")).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(blank)));
        Intent started;
        // Drains every started intent; each one must have no component, so no screen was opened by
        // class.
        while ((started = shadowOf(again).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }
    @Test
    public void aMemberPublishesTheHighlightsOfAMatchAndANonMemberIsAskedToJoin() throws Exception {
        File folder = new File(AppApplication.getAppInstance().getCacheDir(), "match-1");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File recording = VideoClipUtilsTest.makeVideoIn(folder);
        // The plan holds the match, its score and one player, with one group holding a single clip
        // from 0.2 to 1.2 s of the recording just made.
        MatchSharePlan plan = new MatchSharePlan("match-1", "basketball", System.currentTimeMillis() - 3_600_000L, null, "周三夜场",
                new MatchSharePlan.Score("主队", 21, "客队", 18),
                List.of(new MatchSharePlan.Player("老张", "主队", 9, 1, 3, 0)),
                List.of(new MatchSharePlan.Group("g1", "老张", "主队",
                        List.of(new MatchSharePlan.Clip("c1", "三分", recording.getPath(), 0.2, 1.2, 3)))));

        login("分享发布者");
        // The flow holds the plan the publish screen reads, and it is set again before each screen
        // is built.
        MatchShareFlow.INSTANCE.setPlan$abcplus(plan);
        MatchSharePublishActivity refused = Robolectric.buildActivity(MatchSharePublishActivity.class).setup().get();
        // The label is matched by containment, so "发布 " with its trailing space finds a longer
        // button text.
        clickable(await(() -> shown(refused, "发布 "))).performClick();
        Dialog sheet = await(ShadowDialog::getLatestDialog);
        assertTrue(sheet.isShowing());
        // The non-member gets a sheet saying publishing is a member feature, instead of starting
        // the cut.
        assertNotNull(shownIn(sheet.getWindow().getDecorView(), "发布是会员功能"));
        Intent started;
        // Drains the started intents so that none of them is the progress screen.
        while ((started = shadowOf(refused).getNextStartedActivity()) != null) {
            assertNotEquals(MatchShareProgressActivity.class.getName(), String.valueOf(started.getComponent()));
        }

        login("会员发布者");
        MatchShareFlow.INSTANCE.setPlan$abcplus(plan);
        MatchSharePublishActivity publish = Robolectric.buildActivity(MatchSharePublishActivity.class).setup().get();
        clickable(await(() -> shown(publish, "发布 "))).performClick();
        // For the member, the same tap starts the progress screen directly.
        Intent progressIntent = shadowOf(publish).getNextStartedActivity();
        assertEquals(MatchShareProgressActivity.class.getName(), progressIntent.getComponent().getClassName());
        MatchShareProgressActivity progress = Robolectric.buildActivity(MatchShareProgressActivity.class, progressIntent).setup().get();
        // cut with ffmpeg, uploaded, then the share is created and its poster opens
        Intent poster = await(() -> {
            Intent next = shadowOf(progress).getNextStartedActivity();
            return next != null && MatchSharePosterActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        // The poster receives the share as JSON under SHARE_KEY, and parsing that JSON gives its
        // code.
        String code = MatchShare.Companion.parse(poster.getStringExtra(MatchSharePosterActivity.SHARE_KEY)).getCode();
        // My shares list on the server must now hold that code and the player's name.
        String mine = send("GET", "/api/v2/match-shares", null);
        assertTrue(mine, mine.contains("\"code\":\"" + code + "\""));
        assertTrue(mine.contains("老张"));
    }

    @Test
    public void posterOfAShareCopiesItsCodeAndSharesThroughTheSystemSheet() throws Exception {
        login();
        String code = publish("周五约球");
        // The share JSON fetched from the server is the form the poster expects in its intent.
        String json = send("GET", "/api/v2/match-shares/" + code, null);
        MatchSharePosterActivity poster = Robolectric.buildActivity(MatchSharePosterActivity.class,
                new Intent().putExtra(MatchSharePosterActivity.SHARE_KEY, json)).setup().get();
        // each action is an icon above its label
        ((ViewGroup) await(() -> shown(poster, "复制口令")).getParent()).getChildAt(0).performClick();
        // The copied text must hold the formatted code and the /s/<code> link.
        ClipboardManager clipboard = (ClipboardManager) poster.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(MatchShare.Companion.formatCode(code)) && copied.contains("/s/" + code));

        ((ViewGroup) shown(poster, "更多").getParent()).getChildAt(0).performClick();
        // The share action starts a chooser, and the wait skips any other started intents.
        Intent chooser = await(() -> {
            Intent next = shadowOf(poster).getNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
        });
        // The SEND intent wrapped in EXTRA_INTENT carries the share's title in its text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("周五约球"));
    }

    @Test
    public void aShareCodeTypedOrALinkPastedOpensItsViewer() throws Exception {
        MatchShareScanActivity scan = Robolectric.buildActivity(MatchShareScanActivity.class).setup().get();
        // Manual entry opens a sheet with a text field.
        clickable(shown(scan, "手动输入分享码")).performClick();
        Dialog sheet = await(ShadowDialog::getLatestDialog);
        // Setting the text alone opens the viewer, with no button pressed, and the space in "246
        // 810" is dropped from the code.
        editText(sheet.getWindow().getDecorView()).setText("246 810");
        Intent typed = await(() -> shadowOf(scan).getNextStartedActivity());
        assertEquals("246810", typed.getStringExtra("code"));
        // The sheet closes once the viewer opens.
        assertTrue(!sheet.isShowing());

        ClipboardManager clipboard = (ClipboardManager) scan.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds extra words around a share link for 135246, and the paste action
        // must still find the code.
        clipboard.setPrimaryClip(ClipData.newPlainText("口令", "来看集锦 " + MatchShareCode.INSTANCE.buildShareUrl("135246")));
        clickable(shown(scan, "手动输入分享码")).performClick();
        // Waits for a dialog other than the first sheet, which would otherwise still be the
        // latest.
        Dialog pasteSheet = await(() -> ShadowDialog.getLatestDialog() != sheet ? ShadowDialog.getLatestDialog() : null);
        clickable(shownIn(pasteSheet.getWindow().getDecorView(), "粘贴链接或口令")).performClick();
        Intent pasted = await(() -> shadowOf(scan).getNextStartedActivity());
        assertEquals(MatchShareViewerActivity.class.getName(), pasted.getComponent().getClassName());
        assertEquals("135246", pasted.getStringExtra("code"));
    }

    /** The album's session folder of the local match whose name holds the given text, once it is there. */
    private static File savedMatch(String title) throws InterruptedException {
        return await(() -> {
            // listFiles returns null when the DCIM folder is missing, and that case is treated as
            // empty.
            File[] sessions = AbCameraMediaRepository.getDcimFolder().listFiles();
            for (File session : sessions == null ? new File[0] : sessions) {
                try {
                    File name = new File(session, "match_name.txt");
                    // match_name.txt names each local match; a file that cannot be read is
                    // skipped.
                    if (name.isFile() && Files.readString(name.toPath()).contains(title)) return session;
                } catch (java.io.IOException ignored) {
                    // not this one
                }
            }
            return null;
        });
    }

    @Test
    public void savingTheWholeShareMakesALocalMatchOfItAndCountsTheSave() throws Exception {
        login();
        File first = new File(AppApplication.getAppInstance().getCacheDir(), "clip-a");
        File second = new File(AppApplication.getAppInstance().getCacheDir(), "clip-b");
        // Two folders are used so that makeVideoIn leaves two separate recordings.
        assertTrue((first.mkdirs() || first.isDirectory()) && (second.mkdirs() || second.isDirectory()));
        // Two clips with the default names publish two groups, one for 小李 and one for 小王.
        String code = publish("双人集锦", Files.readAllBytes(VideoClipUtilsTest.makeVideoIn(first).toPath()),
                Files.readAllBytes(VideoClipUtilsTest.makeVideoIn(second).toPath()));
        MatchShareViewerActivity viewer = Robolectric.buildActivity(MatchShareViewerActivity.class,
                new Intent().putExtra("code", code)).setup().get();
        clickable(await(() -> shown(viewer, "保存整场到相册"))).performClick();
        await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        // the joined video goes to the album; the match it makes locally is named after the share
        File match = savedMatch("双人集锦");
        // sport_scene.json in the folder marks it as a local match.
        assertTrue(new File(match, "sport_scene.json").isFile());
        // The server's save count should reach 1; request errors return null so the poll retries.
        await(() -> {
            try {
                return send("GET", "/api/v2/match-shares/" + code, null).contains("\"saves\":1") ? true : null;
            } catch (Exception e) {
                return null;
            }
        });
    }

    @Test
    public void savingTheHighlightsOfNoNamedPlayerSavesOnlyThatGroup() throws Exception {
        login();
        File first = new File(AppApplication.getAppInstance().getCacheDir(), "clip-named");
        File second = new File(AppApplication.getAppInstance().getCacheDir(), "clip-unnamed");
        assertTrue((first.mkdirs() || first.isDirectory()) && (second.mkdirs() || second.isDirectory()));
        // The second group is published with no player.
        String code = publish("无名集锦", new String[]{"小李", null}, Files.readAllBytes(VideoClipUtilsTest.makeVideoIn(first).toPath()),
                Files.readAllBytes(VideoClipUtilsTest.makeVideoIn(second).toPath()));
        MatchShareViewerActivity viewer = Robolectric.buildActivity(MatchShareViewerActivity.class,
                new Intent().putExtra("code", code)).setup().get();
        // The group with no player is labelled as unnamed.
        View row = await(() -> shown(viewer, "未命名 · 1 个高光"));
        ArrayList<View> save = new ArrayList<>();
        ((View) row.getParent()).findViewsWithText(save, "保存", View.FIND_VIEWS_WITH_TEXT);
        clickable(save.get(0)).performClick();
        await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        // the album gets that group's video, as a match named after the share and the group
        File match = savedMatch("无名集锦");
        // The local match name joins the share title with the label for a group with no named
        // player.
        assertTrue(Files.readString(new File(match, "match_name.txt").toPath()).contains("无名集锦 · 没标球员"));
    }

    private static EditText editText(View view) {
        // Depth-first search that returns the first EditText in tree order, or null if there is
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View shownIn(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Unlike shown, this ignores visibility and takes the first match, so it can be used
        // inside dialog windows.
        return found.isEmpty() ? null : found.get(0);
    }
}
