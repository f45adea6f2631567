/*
 * Checks the circle ranking fragment against a stub server. Three seeded users each create a
 * circle; the big circle then gets two followers, the middle circle one and the small circle none.
 * The fragment is added to a bare FragmentActivity for the "24hours" period. The names in the
 * three header slots and in the list are collected in display order and checked for relative
 * order. Finally, tapping the first header slot must open CircleDetailActivity.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import static com.ellevan.abcplus.ScreenTestSupport.callWithToken;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.circle_rank.CircleRankListBean;
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The circle ranking tab: the server's circles, most members first at equal rewards, the top three in the header. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CircleRankListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(null);
        StoreSeeds.add("{\"users\":[{\"name\":\"圈榜一\",\"phone\":\"13900000601\",\"password\":\"123456\"},"
                + "{\"name\":\"圈榜二\",\"phone\":\"13900000602\",\"password\":\"123456\"},"
                + "{\"name\":\"圈榜三\",\"phone\":\"13900000603\",\"password\":\"123456\"}]}");
    }

    /**
     * Logs in by name, saves the auth so the app holds that user, and returns its token. Each call
     * replaces the saved user, so the last one logged in is the app's user when the fragment
     * loads.
     */
    private static String token(String name) throws Exception {
        String login = callWithToken("POST", "/api/v2/auth/login", null, "{\"login\":\"" + name + "\",\"password\":\"123456\"}");
        AppApplication.getAppInstance().getAuthRepository().saveAuthBean(new Gson().fromJson(login, AuthBean.class), true);
        return AppApplication.currentAuth().getToken();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls for up to 10 seconds.
        return ScreenTestSupport.await(value, 10_000);
    }

    @Test
    public void circlesAreRankedByMembersWithTheTopThreeInTheHeaderWhichOpenTheirCircle() throws Exception {
        // The tokens are kept so that later server calls can act on behalf of each user.
        String one = token("圈榜一"), two = token("圈榜二"), three = token("圈榜三");
        // Each create request returns JSON holding the new circle's id.
        long small = JsonParser.parseString(callWithToken("POST", "/api/v2/circles", one, "{\"name\":\"榜上小圈\"}")).getAsJsonObject().get("id").getAsLong();
        long big = JsonParser.parseString(callWithToken("POST", "/api/v2/circles", two, "{\"name\":\"榜上大圈\"}")).getAsJsonObject().get("id").getAsLong();
        long middle = JsonParser.parseString(callWithToken("POST", "/api/v2/circles", three, "{\"name\":\"榜上中圈\"}")).getAsJsonObject().get("id").getAsLong();
        // A PUT on followers makes the token's user follow that circle; a null body sends none.
        callWithToken("PUT", "/api/v2/circles/" + big + "/followers", one, null);
        callWithToken("PUT", "/api/v2/circles/" + big + "/followers", three, null);
        callWithToken("PUT", "/api/v2/circles/" + middle + "/followers", one, null);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CircleRankListFragment rank = CircleRankListFragment.newInstance("24hours");
        // commitNow attaches the fragment at once, so its views exist when the wait begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        TextView first = await(() -> {
            TextView name = host.findViewById(R.id.iv_rank1_name);
            // The header name shows text starting with "No." until data arrives; the wait ends on
            // the first real name.
            return name != null && !name.getText().toString().startsWith("No.") ? name : null;
        });
        List<String> ranked = new ArrayList<>();
        ranked.add(first.getText().toString());
        ranked.add(((TextView) host.findViewById(R.id.iv_rank2_name)).getText().toString());
        ranked.add(((TextView) host.findViewById(R.id.iv_rank3_name)).getText().toString());
        // The list below the header holds the remaining circles in rank order, so header plus list
        // gives the whole ranking.
        for (CircleRankListBean circle : rank.getListDatas()) ranked.add(circle.getTopic().getName());
        // indexOf gives -1 for a circle that is not on the page.
        int bigAt = ranked.indexOf("榜上大圈"), middleAt = ranked.indexOf("榜上中圈"), smallAt = ranked.indexOf("榜上小圈");
        // Circles other tests made fill the page too: the one-member circle may rank past it, never before the middle one.
        assertTrue(ranked.toString(), bigAt >= 0 && bigAt < middleAt && (smallAt < 0 || middleAt < smallAt));

        // The whole first header slot is the click target.
        host.findViewById(R.id.iv_rank1_container).performClick();
        Intent detail = await(() -> shadowOf(host).getNextStartedActivity());
        assertTrue(CircleDetailActivity.class.getName().equals(detail.getComponent().getClassName()));
    }
}
