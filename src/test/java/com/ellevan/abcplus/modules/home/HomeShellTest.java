/*
 * Robolectric tests of HomeActivity against a stub server seeded from home-seed.json. Each test
 * logs in through the shared helper and builds the home screen. It then uses polling helpers to
 * find a shown view by text or content description, a child fragment by type, or a list row by
 * text after forcing a phone-sized layout. After each tap, nextStarted checks which screen was
 * launched, and its intent is read for the extras passed along. The first test also reopens the
 * screen with a new intent and checks which bottom tab ends up selected.
 */
package com.ellevan.abcplus.modules.home;

import static com.ellevan.abcplus.ScreenTestSupport.await;
import static com.ellevan.abcplus.ScreenTestSupport.login;
import static com.ellevan.abcplus.ScreenTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.modules.home.main.MainFragment;
import com.ellevan.abcplus.modules.home.main.TutorialFragment;
import com.ellevan.abcplus.modules.home.mine.coupon.MyCouponsActivity;
import com.ellevan.abcplus.modules.shop.goods.home.GoodsHomeActivity;
import com.ellevan.abcplus.modules.shortvideo.list.VideoListActivity;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.DeviceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.HomeSeeds;
import stub.server.StubServer;

/** The main screen's shell: its bottom and floating tabs, the "mine" page rows, the home tool grid and the tutorial strip. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HomeShellTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The seed file fills the server with the data these tests read, such as the tutorials;
        // coupons are added per test through HomeSeeds.
        StubServer.start("src/test/resources/home-seed.json");
    }

    /** The shown view under root with text (or content description, by flags), or null. */
    public static View shown(View root, String text, int flags) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, flags);
        for (View view : found) if (view.isShown()) return view;
        return null;
    }

    /**
     * Returns the first child fragment of the given type, with null meaning it has not been added
     * yet.
     */
    private static <F extends Fragment> F child(Fragment parent, Class<F> type) throws InterruptedException {
        return await(() -> {
            for (Fragment fragment : parent.getChildFragmentManager().getFragments()) if (type.isInstance(fragment)) return type.cast(fragment);
            return null;
        });
    }

    /** Lays a list out on a phone-sized screen and gives its child showing the text. */
    private static View rowWithText(RecyclerView list, String text) throws InterruptedException {
        return await(() -> {
            // Measuring and laying out at 1080x1920 on each try makes the list create rows for its
            // current data; without a layout it would have no children to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                ArrayList<View> found = new ArrayList<>();
                // Searches inside each row and returns the row itself, not the matching text view,
                // so the tap lands on the item.
                list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) return list.getChildAt(i);
            }
            return null;
        });
    }

    @Test
    public void floatingMineTabShowsTheUserAndItsRowsOpenTheirScreensAndAChosenTabIsSelectedOnReopening() throws Exception {
        login("首页壳用户");
        // Adds a coupon for this user on the server; the shown count below must come from it.
        HomeSeeds.giveCoupon("首页壳用户", 300, 5);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View decor = home.getWindow().getDecorView();
        // The floating tab bar selects its own icons: choosing "mine" selects that icon and clears
        // home's.
        home.findViewById(R.id.floating_tab_mine).performClick();
        assertTrue(home.findViewById(R.id.iv_floating_mine).isSelected());
        assertFalse(home.findViewById(R.id.iv_floating_home).isSelected());
        await(() -> shown(decor, "首页壳用户", View.FIND_VIEWS_WITH_TEXT));
        // the coupon count comes from the server
        await(() -> shown(decor, "1 张可用", View.FIND_VIEWS_WITH_TEXT));
        // The coupons row is found by its content description, not by its text.
        await(() -> shown(decor, "我的优惠券", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)).performClick();
        nextStarted(home, MyCouponsActivity.class);

        // Reopening with BUNDLE_CHOOSE_HOME_TAB set to PAGE_MINE must select the fixed bottom
        // bar's mine icon, not home's.
        controller.newIntent(new Intent(home, HomeActivity.class).putExtra(HomeFragment.BUNDLE_CHOOSE_HOME_TAB, HomeFragment.PAGE_MINE));
        assertTrue(home.findViewById(R.id.iv_mine).isSelected());
        assertFalse(home.findViewById(R.id.iv_home).isSelected());
    }

    @Test
    public void toolGridItemsOpenTheirScreens() throws Exception {
        login("首页壳用户");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // MainFragment sits inside mContanierFragment and may be added later, hence the polling.
        MainFragment main = child(home.mContanierFragment, MainFragment.class);
        RecyclerView grid = main.getView().findViewById(R.id.rv_home_top_classify);
        // Grid items are found by their string-resource labels, so changing a label's text does
        // not break the lookup.
        rowWithText(grid, home.getString(R.string.devices)).performClick();
        nextStarted(home, DeviceActivity.class);
        rowWithText(grid, home.getString(R.string.shop)).performClick();
        nextStarted(home, GoodsHomeActivity.class);
    }

    @Test
    public void dashboardListsTheServerTutorialsAndATapOpensThePlayerOnIt() throws Exception {
        login("首页壳用户");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View decor = home.getWindow().getDecorView();
        await(() -> shown(decor, "三步上篮教程", View.FIND_VIEWS_WITH_TEXT));
        ((View) await(() -> shown(decor, "运球教程", View.FIND_VIEWS_WITH_TEXT)).getParent()).performClick();
        Intent player = nextStarted(home, VideoListActivity.class);
        // The player gets the full list under "dynamic" and the tapped entry's index under
        // "bundle_position"; the default of -1 would make the lookup fail.
        List<DynamicDetailBean> videos = player.getParcelableArrayListExtra("dynamic");
        assertEquals("运球教程", videos.get(player.getIntExtra("bundle_position", -1)).getFeed_content());
    }

    @Test
    public void tutorialStripListsTheServerVideosAndOpensThePlayerOnThem() throws Exception {
        login("首页壳用户");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TutorialFragment tutorials = child(child(home.mContanierFragment, MainFragment.class), TutorialFragment.class);
        // await polls until this list has entries, so it must be the same list object the fragment
        // fills in place.
        List<DynamicDetailBean> videos = tutorials.getListDatas();
        await(() -> videos.isEmpty() ? null : videos);
        List<String> titles = new ArrayList<>();
        for (DynamicDetailBean feed : videos) titles.add(feed.getFeed_content());
        assertTrue(titles.contains("三步上篮教程"));
        // A text-only feed from the seed must be left out of the tutorial list.
        assertFalse(titles.contains("只有文字的动态"));

        RecyclerView list = tutorials.getView().findViewById(R.id.swipe_target);
        // The row is tapped once the list has been laid out with the server videos.
        rowWithText(list, "三步上篮教程").performClick();
        Intent player = nextStarted(home, VideoListActivity.class);
        // The player must receive its arguments as extras.
        assertNotNull(player.getExtras());
    }
}
