/*
 * Drives the creator studio's page-to-native bridge under Robolectric, against a stub server
 * seeded with a plain user and a member. Each user logs in in turn and gets a CreatorActivity of
 * their own. Prompts are fed into the WebView's chrome client the way the page's script would send
 * them. Each answer is read twice: first from the prompt result, then from the last JavaScript
 * evaluated back into the page, where finishRequest carries the ticket, a result and an error. The
 * test checks, in order, the non-member's refusal, the cancel of a prompt from a foreign page, and
 * the member's voice file in the cache.
 */
package com.ellevan.abcplus.modules.home.creator;

import static com.ellevan.abcplus.ScreenTestSupport.await;
import static com.ellevan.abcplus.ScreenTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The creator studio's page asks native for a dubbing voice: only members get one, made by the server's speech. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CreatorActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the class, before any seeding or login happens.
        StubServer.start(null);
        // a member is seeded as one (the payment stand-in never pays)
        StoreSeeds.add("{\"users\":[{\"name\":\"创作普通用户\",\"phone\":\"13900000901\",\"password\":\"123456\"},"
                + "{\"name\":\"创作会员\",\"phone\":\"13900000902\",\"password\":\"123456\",\"vip\":{\"level\":\"low\",\"name\":\"球星会员\",\"days\":30}}]}");
    }

    /** The page calling native as it does: prompt("creator.<action>", json) from the studio page. */
    private static String prompt(WebView page, String url, String action, String json) {
        // A one-element array lets the lambda hand the string back, since a lambda cannot assign a
        // local variable.
        String[] answer = new String[1];
        // The receiver runs when the prompt is confirmed or cancelled, and the cast reads the
        // string given to confirm; on cancel, answer[0] stays null.
        JsPromptResult result = new JsPromptResult(done -> answer[0] = ((JsPromptResult) done).getStringResult());
        // Calling onJsPrompt directly runs the activity's own origin check and action routing; the
        // url argument is the origin that check sees.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, url, action, json, result);
        // The shadow records whether cancel() ran; a cancelled prompt is reported as the word
        // "cancelled", otherwise the confirmed string is returned.
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled() ? "cancelled" : answer[0];
    }

    @Test
    public void dubbingIsRefusedToANonMemberAndAMemberGetsTheServersVoiceButNotFromAnotherPage() throws Exception {
        login("创作普通用户");
        CreatorActivity studio = Robolectric.buildActivity(CreatorActivity.class).setup().get();
        // The studio's WebView is looked up as the first child of the content frame, so the test
        // relies on that layout.
        WebView page = (WebView) ((ViewGroup) studio.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(page);
        // The loaded URL is reused as the prompt's origin so that calls look as if they come from
        // the studio page itself.
        String url = shadow.getLastLoadedUrl();
        assertTrue(url.endsWith("/index.html"));

        // The ticket ties the request to its later finishRequest callback, which echoes it as its
        // first argument.
        String voice = new JSONObject().put("ticket", "t1").put("text", "漂亮的三分").put("voice", 1).toString();
        // The prompt itself is answered at once with the text "null"; the real outcome arrives
        // later through finishRequest.
        assertEquals("null", prompt(page, url, "creator.voice", voice));
        AlertDialog offer = (AlertDialog) await(ShadowAlertDialog::getLatestDialog);
        assertTrue(offer.isShowing());
        // The refusal reaches the page as finishRequest with ticket t1, a null result and the
        // membership message in the error slot.
        assertEquals("finishRequest(\"t1\",null,\"生成配音需要会员\")", await(() -> shadow.getLastEvaluatedJavascript()));

        login("创作会员");
        CreatorActivity memberStudio = Robolectric.buildActivity(CreatorActivity.class).setup().get();
        WebView memberPage = (WebView) ((ViewGroup) memberStudio.findViewById(android.R.id.content)).getChildAt(0);
        String memberUrl = shadowOf(memberPage).getLastLoadedUrl();
        // a prompt from any other page is refused before it reaches native
        assertEquals("cancelled", prompt(memberPage, "https://example.org/index.html", "creator.voice", voice.replace("t1", "t0")));
        // A fresh ticket, t2, keeps this answer apart from the t1 script evaluated earlier.
        prompt(memberPage, memberUrl, "creator.voice", voice.replace("t1", "t2"));
        // Polls because the voice is made off the main thread; only a script for ticket t2 ends
        // the wait.
        String answer = await(() -> {
            String script = shadowOf(memberPage).getLastEvaluatedJavascript();
            return script != null && script.startsWith("finishRequest(\"t2\"") ? script : null;
        });
        // A script ending in ",null)" has an empty error slot, meaning success; the script is the
        // failure message if it does not.
        assertTrue(answer, answer.endsWith(",null)"));
        // Both studios share one application, so the first studio's cache dir is the member's too;
        // exactly one file there shows that only the member's request wrote a voice.
        File voiceFile = new File(studio.getCacheDir(), "creator_voice");
        File[] made = voiceFile.listFiles();
        assertTrue(made != null && made.length == 1 && made[0].length() > 0);
    }
}
