/*
 * Logs a seeded user in over HTTP and saves the returned auth as the app's login. The test fetches
 * the first circle of the ranking and opens the report page for it. Submitting with no reason must
 * leave the page open. Submitting with a reason must make the page finish once the server has
 * accepted the report.
 */
package com.ellevan.abcplus.modules.report;

import static com.ellevan.abcplus.ScreenTestSupport.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.report.ReportResourceBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stub.server.StubServer;

/** A circle is reported from the report page and the page closes once the server took it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReportActivityTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start("stubs/server/seed.json");
    }

    @Test
    public void reportOfACircleIsSentAndAnEmptyReasonIsNot() throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        // The login reply is parsed straight into AuthBean, so it must carry the fields the app's
        // auth repository expects.
        String login = http.send(HttpRequest.newBuilder(URI.create(base + "/api/v2/auth/login"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"login\":\"篮球小王\",\"password\":\"123456\"}")).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);
        // Takes the topic object of the first entry in the circle ranking; this fails if the seed
        // has no circles.
        JsonObject circle = JsonParser.parseString(http.send(HttpRequest.newBuilder(URI.create(base + "/api/v2/circles/rank")).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().getAsJsonArray("topics").get(0)
                .getAsJsonObject().getAsJsonObject("topic");

        Intent intent = new Intent(AppApplication.getAppInstance(), ReportActivity.class);
        Bundle bundle = new Bundle();
        // Only the circle's id, its name and the CIRCLE type are filled in; the other arguments
        // are null or empty.
        bundle.putSerializable(ReportActivity.BUNDLE_REPORT_RESOURCE_DATA, new ReportResourceBean(null,
                circle.get("id").getAsString(), circle.get("name").getAsString(), null, "", ReportType.CIRCLE));
        intent.putExtras(bundle);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        // The page describes the reported circle, whose name comes from the seed's first-ranked
        // circle.
        assertTrue(((TextView) activity.findViewById(R.id.tv_content)).getText().toString().contains("三分球爱好者"));

        TextView submit = activity.findViewById(R.id.tv_report);
        submit.performClick();
        idle(500);
        // With the reason empty, the submit is refused and the page is still open after half a
        // second.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_report_content)).setText("发布不当内容");
        submit.performClick();
        // Polls for up to ten seconds, because the page only finishes after the server's reply
        // arrives.
        long end = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertTrue(activity.isFinishing());
    }
}
