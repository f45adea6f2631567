/*
 * Screen tests for the goods lists against the stub server. A seller and a buyer are created once
 * per class after the server starts. Each test lists goods with titles that nanoTime makes unique,
 * logs the buyer into the app, builds the screen with Robolectric and waits until titles finds
 * those goods. Goods pile up on the server across tests, so the checks use contains or
 * not-contains on specific titles rather than counts. titles walks the fragment tree recursively
 * and gathers the titles of every GoodsBean held by a TSListFragment.
 */
package com.ellevan.abcplus.modules.shop.goods;

import static com.ellevan.abcplus.modules.shop.ShopSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.modules.shop.ShopSession;
import com.ellevan.abcplus.modules.shop.goods.container.GoodsContainerActivity;
import com.ellevan.abcplus.modules.shop.goods.home.GoodsHomeActivity;
import com.ellevan.abcplus.modules.shop.goods.home.score.GoodsScoreHomeActivity;
import com.ellevan.abcplus.modules.shop.goods.search.SearchGoodsContainerActivity;
import com.evratix.baseproject.base.TSListFragment;
import com.youth.banner.Banner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** The goods lists: what a merchant lists shows on the shop home, its category page and the search; score goods on the score list. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoodsListScreensTest {

    /**
     * Shared by every test in the class; the seller starts with 0 coins and the buyer with 500.
     */
    private static ShopSession seller;
    private static ShopSession buyer;

    @BeforeClass
    public static void users() throws Exception {
        // Must come before the users are made, because user() already sends HTTP requests.
        ShopSession.start();
        seller = ShopSession.user("列表卖家", 0);
        buyer = ShopSession.user("列表买家", 500);
    }

    @Test
    public void shopHomeAndCategoryPageShowListedGoods() throws Exception {
        // nanoTime keeps this title apart from goods that other tests listed on the same server.
        String title = "首页球鞋" + System.nanoTime();
        seller.listGoods(title, null);
        buyer.inApp();
        Activity home = Robolectric.buildActivity(GoodsHomeActivity.class).setup().get();
        waitFor(() -> titles(home).contains(title));
        // Repeats the waited-for condition so the test fails here if the title never showed up.
        assertTrue(titles(home).contains(title));

        // The category page is expected to list the same goods as the shop home.
        Activity container = Robolectric.buildActivity(GoodsContainerActivity.class).setup().get();
        waitFor(() -> titles(container).contains(title));
        assertTrue(titles(container).contains(title));
    }

    @Test
    public void shopHomeShowsCategoriesAndBrandsAndABrandListsItsGoods() throws Exception {
        String antaTitle = "安踏球鞋" + System.nanoTime();
        String liningTitle = "李宁球鞋" + System.nanoTime();
        // Both goods differ only by brand_id, so the brand filter below is the only thing that
        // decides which of them shows.
        seller.listGoods(antaTitle, "\"brand_id\":2");
        seller.listGoods(liningTitle, "\"brand_id\":1");
        buyer.inApp();
        Activity home = Robolectric.buildActivity(GoodsHomeActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.rv_goods_home_classify);
        // Categories come from the server, and 篮球装备 is expected among them.
        waitFor(() -> ScreenTestSupport.shows(categories, "篮球装备"));
        assertTrue(ScreenTestSupport.shows(categories, "篮球装备"));

        // The brand tab must be tapped before the brand list is shown; six brand rows are
        // expected.
        home.findViewById(R.id.tv_home_tab_brand).performClick();
        RecyclerView brands = home.findViewById(R.id.rv_goods_home_brand);
        waitFor(() -> brands.isShown() && brands.getChildCount() == 6);
        assertEquals(6, brands.getChildCount());
        // Taps the second brand row, which the assertion below expects to be 安踏 and to list only
        // the brand_id 2 goods.
        brands.getChildAt(1).performClick();
        TextView brand = home.findViewById(R.id.tv_brand_tip_name);
        // Waits for both conditions together, so a list that still holds the 李宁 goods keeps
        // waiting.
        waitFor(() -> titles(home).contains(antaTitle) && !titles(home).contains(liningTitle));
        assertEquals("安踏", brand.getText().toString());
        assertTrue(titles(home).contains(antaTitle));
        assertFalse(titles(home).contains(liningTitle));
    }

    @Test
    public void searchFindsGoodsByKeywordOnly() throws Exception {
        String key = "搜索键" + System.nanoTime();
        seller.listGoods("篮球" + key, null);
        // A second goods item without the key, which the search must leave out.
        seller.listGoods("别的商品" + System.nanoTime(), null);
        buyer.inApp();
        Activity search = Robolectric.buildActivity(SearchGoodsContainerActivity.class).setup().get();
        EditText input = search.findViewById(R.id.fragment_goods_search_edittext);
        input.setText(key);
        // Fires the keyboard's search action the same way the IME would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> titles(search).contains("篮球" + key));
        List<String> found = titles(search);
        assertTrue(found.contains("篮球" + key));
        // The title is the failure message, so a stray result names itself.
        for (String each : found) assertTrue(each, each.contains(key));
    }

    @Test
    public void scoreListShowsOnlyScoreGoods() throws Exception {
        String scoreTitle = "积分护腕" + System.nanoTime();
        String moneyTitle = "现金护腕" + System.nanoTime();
        // The extra fields add a second type key set to score, plus a score of 50; the test
        // expects these goods to be handled as score goods.
        seller.listGoods(scoreTitle, "\"type\":\"score\",\"score\":50");
        seller.listGoods(moneyTitle, null);
        buyer.inApp();
        Activity score = Robolectric.buildActivity(GoodsScoreHomeActivity.class).setup().get();
        waitFor(() -> titles(score).contains(scoreTitle));
        assertTrue(titles(score).contains(scoreTitle));
        // Checked right after the score title arrived; the cash goods are expected never to appear
        // on this list.
        assertFalse(titles(score).contains(moneyTitle));
    }

    @Test
    public void coinsScreenExchangeTabShowsScoreGoods() throws Exception {
        String scoreTitle = "兑换护踝" + System.nanoTime();
        seller.listGoods(scoreTitle, "\"type\":\"score\",\"score\":30");
        buyer.inApp();
        // The coins screen's exchange tab is expected to list score goods too.
        Activity coins = Robolectric.buildActivity(com.ellevan.abcplus.modules.wallet.coins.MineCoinsActivity.class).setup().get();
        waitFor(() -> titles(coins).contains(scoreTitle));
        assertTrue(titles(coins).contains(scoreTitle));
    }

    @Test
    public void shopHomeWithTwoAdvertsShowsItsBanner() throws Exception {
        StubServer.start("stubs/server/seed.json"); // the seed's two adverts of the mall space
        buyer.inApp();
        AppApplication.getAppInstance().refreshAdData(); // as the app does after its start
        // Waits until the mall advert space is cached before the home screen is built, so the
        // banner has data when the screen is set up.
        waitFor(() -> BaseDynamicRepository.findAdvertSpace(BaseDynamicRepository.ADVERT_SPACE_MALL) != null);
        Activity home = Robolectric.buildActivity(GoodsHomeActivity.class).setup().get();
        Banner banner = home.findViewById(R.id.banner_goods_home);
        // The banner counts as ready only once it is shown and its pager has an adapter.
        waitFor(() -> banner.isShown() && banner.getViewPager().getAdapter() != null);
        assertEquals(2, banner.getViewPager().getAdapter().getCount());
    }

    /** Titles of the goods in every list page of the screen. */
    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), titles);
        return titles;
    }

    private static void collect(List<Fragment> fragments, List<String> titles) {
        for (Fragment fragment : fragments) {
            // Fragments whose list data is still null are skipped rather than failing.
            if (fragment instanceof TSListFragment && ((TSListFragment<?, ?>) fragment).getListDatas() != null) {
                for (Object item : ((TSListFragment<?, ?>) fragment).getListDatas()) {
                    // Items that are not GoodsBean are ignored, and duplicate titles are kept.
                    if (item instanceof GoodsBean) titles.add(((GoodsBean) item).getTitle());
                }
            }
            // isAdded guards the child manager lookup, which needs the fragment attached to a
            // host; children are searched to any depth.
            if (fragment.isAdded()) collect(fragment.getChildFragmentManager().getFragments(), titles);
        }
    }
}
