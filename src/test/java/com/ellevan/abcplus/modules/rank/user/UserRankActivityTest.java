/*
 * Starts StubServer with no seed file and adds five users whose follow lists give them four,
 * three, two, one and no followers. The test then opens the user ranking screen and polls the main
 * looper until the fragment's mListDatas is filled. It reads the three header names and then the
 * list. It checks that follower counts never rise down the list and that the first four seeded
 * names keep their order across header and list together.
 */
package com.ellevan.abcplus.modules.rank.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StoreSeeds;
import stub.server.StubServer;

/** The ranking opened from the home grid lists the server's users, most followed first. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserRankActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // A null seed starts the server empty, and StoreSeeds.add then stores the five users; each
        // one follows those ranked above it.
        StubServer.start(null);
        // 榜一 has four followers, 榜二 three, 榜三 two, 榜四 one, 榜五 none.
        StoreSeeds.add("{\"users\":["
                + "{\"name\":\"榜五\",\"phone\":\"13900000005\",\"followings\":[\"榜一\",\"榜二\",\"榜三\",\"榜四\"]},"
                + "{\"name\":\"榜四\",\"phone\":\"13900000004\",\"followings\":[\"榜一\",\"榜二\",\"榜三\"]},"
                + "{\"name\":\"榜三\",\"phone\":\"13900000003\",\"followings\":[\"榜一\",\"榜二\"]},"
                + "{\"name\":\"榜二\",\"phone\":\"13900000002\",\"followings\":[\"榜一\"]},"
                + "{\"name\":\"榜一\",\"phone\":\"13900000001\"}]}");
    }

    @Test
    public void listsUsersByFollowerCountWithTheTopThreeInTheHeader() throws Exception {
        UserRankActivity activity = Robolectric.buildActivity(UserRankActivity.class).setup().get();
        UserRankFragment fragment = activity.mContanierFragment;
        // Polls for up to ten seconds, advancing the looper 100 ms per round with a short real
        // sleep so network replies from other threads can land.
        long end = System.currentTimeMillis() + 10_000;
        while (fragment.mListDatas.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        TextView first = activity.findViewById(R.id.tv_user_rank1_name);
        // The header names go first, so ranked holds the overall order: header places one to
        // three, then the list.
        List<String> ranked = new ArrayList<>(Arrays.asList(first.getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_user_rank2_name)).getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_user_rank3_name)).getText().toString()));
        // Starting at Integer.MAX_VALUE lets the first user always pass; counts of 4, 3, 3, 2
        // pass, while a 3 followed by a 4 fails.
        int previous = Integer.MAX_VALUE;
        for (UserInfoBean user : fragment.mListDatas) {
            ranked.add(user.getName());
            int followers = UserRankFragment.followersOf(user);
            assertTrue(followers <= previous);
            previous = followers;
        }
        // Other users may stand between them, but never out of this order.
        int one = ranked.indexOf("榜一"), two = ranked.indexOf("榜二"), three = ranked.indexOf("榜三"),
                four = ranked.indexOf("榜四");
        // indexOf gives -1 for a missing name; requiring one >= 0 and a rising chain means all
        // four names are present and in order.
        assertTrue(one >= 0 && one < two && two < three && three < four);
    }
}
