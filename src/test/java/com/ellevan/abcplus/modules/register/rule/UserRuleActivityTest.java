/*
 * Opens the agreement page for the user_agreement type and checks that it shows the same text the
 * server loaded from the seed file. The expected text is read from that file directly, so an edit
 * to the seed needs no change here. The test polls the main looper for up to ten seconds until the
 * text view matches.
 */
package com.ellevan.abcplus.modules.register.rule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import stub.server.StubServer;

/** The agreement page shows the text the server holds for the type its caller names. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserRuleActivityTest {

    private static final String SEED = "stubs/server/seed.json";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(SEED);
    }

    @Test
    public void userAgreementShowsTheServersText() throws Exception {
        // The expected text comes from settings.agreements.user_agreement in the same file the
        // server started from.
        String text = JsonParser.parseString(Files.readString(Path.of(SEED))).getAsJsonObject()
                .getAsJsonObject("settings").getAsJsonObject("agreements").get("user_agreement").getAsString();
        Intent intent = new Intent(AppApplication.getAppInstance(), UserRuleActivity.class)
                .putExtra(UserRuleActivity.BUNDLE_RULE_TYPE, "user_agreement");
        Activity activity = Robolectric.buildActivity(UserRuleActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.tv_content);
        // Advances the looper in 100 ms steps with short real sleeps, so the network reply can
        // reach the screen, for at most ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!text.equals(content.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked again after the loop, so a timeout fails with both texts shown.
        assertEquals(text, content.getText().toString());
    }
}
