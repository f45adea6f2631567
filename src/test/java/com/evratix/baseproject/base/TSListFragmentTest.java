/*
 * Tests the paging logic of TSListFragment without a running screen. The fragment is built
 * directly and given a recording presenter stub, a real empty view, and a dynamic proxy as its
 * refresh layout that keeps only the load-more and no-more-data flags. The tests call the
 * fragment's refresh, load-more and response callbacks, then read the logged requests, stored-row
 * count, list size and flags.
 */
package com.evratix.baseproject.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.evratix.baseproject.R;
import com.evratix.baseproject.widget.EmptyView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The paging of a list: the first page replaces the rows, the next page is asked for with the
 * last row's key and is appended, a short page ends the list, an error on an empty list shows
 * the error text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TSApplication.class)
public class TSListFragmentTest {

    /**
     * A row whose only content is its maxId, the key the fragment sends when it asks for the next
     * page.
     */
    static class Row extends BaseListBean {
        Row(long maxId) {
            this.maxId = maxId;
        }
    }

    /**
     * Logs each net request as its key followed by 'first' or 'more'. Cache requests are ignored,
     * and the remaining methods return fixed values.
     */
    static class Presenter implements ITSListPresenter<Row> {
        final List<String> netRequests = new ArrayList<>();
        int stored;

        @Override
        public void requestNetData(Long maxId, boolean isLoadMore) {
            // A null key would print as 'null first', so the expected '0 first' shows the fragment
            // sends 0 for a first page.
            netRequests.add(maxId + (isLoadMore ? " more" : " first"));
        }

        @Override
        public void requestCacheData(Long maxId, boolean isLoadMore) {
        }

        @Override
        public boolean insertOrUpdateData(List<Row> data, boolean isLoadMore) {
            // Counts every row the fragment hands over for storage, so the test can check that
            // both pages were stored: 20 + 5 = 25.
            stored += data.size();
            return true;
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
        }

        @Override
        public boolean handleTouristControl() {
            return false;
        }

        @Override
        public boolean isTourist() {
            return false;
        }

        @Override
        public SystemConfigBean getSystemConfigBean() {
            return null;
        }

        @Override
        public String getGoldName() {
            return null;
        }

        @Override
        public long currency2Fen(long currency) {
            return 0;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onDestroy() {
        }
    }

    /**
     * getAdapter returns null; the tests drive only the paging callbacks, never a RecyclerView.
     */
    static class ListFragment extends TSListFragment<Presenter, Row> {
        @Override
        public RecyclerView.Adapter getAdapter() {
            return null;
        }
    }

    private ListFragment fragment;
    private Presenter presenter;
    /**
     * Holds the last value passed to setEnableLoadMore. As a Boolean it stays null until the
     * fragment calls that method.
     */
    private Boolean loadMoreEnabled;
    private boolean noMoreData;

    @Before
    public void setUp() {
        fragment = new ListFragment();
        presenter = new Presenter();
        fragment.mPresenter = presenter;
        // The empty view starts hidden, so the error test can see the fragment make it visible.
        fragment.mEmptyView = new EmptyView(RuntimeEnvironment.getApplication());
        fragment.mEmptyView.setVisibility(View.GONE);
        // For every call, the proxy stores the two flags it cares about. It returns the proxy when
        // the method's return type accepts it, so chained setters keep working, and returns null
        // otherwise.
        fragment.mRefreshlayout = (RefreshLayout) Proxy.newProxyInstance(RefreshLayout.class.getClassLoader(),
                new Class[]{RefreshLayout.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setEnableLoadMore")) {
                        loadMoreEnabled = (Boolean) args[0];
                    } else if (method.getName().equals("setNoMoreData")) {
                        noMoreData = (Boolean) args[0];
                    }
                    return method.getReturnType().isInstance(proxy) ? proxy : null;
                });
    }

    /**
     * Builds size rows with consecutive keys starting at firstKey, so page(21, 5) gives keys 21 to
     * 25.
     */
    private static List<Row> page(long firstKey, int size) {
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            rows.add(new Row(firstKey + i));
        }
        return rows;
    }

    @Test
    public void pagesFollowTheLastRowsKeyAndAShortPageEndsTheList() {
        // A refresh with no rows yet asks the net for the first page with key 0.
        fragment.onRefresh(null);
        assertEquals("0 first", presenter.netRequests.get(0));

        // A full page of DEFAULT_PAGE_SIZE rows, keys 1 to 20, keeps load-more on. The 20 in the
        // assert is that page size.
        fragment.onNetResponseSuccess(page(1, TSListFragment.DEFAULT_PAGE_SIZE), false);
        assertEquals(20, fragment.getListDatas().size());
        assertTrue(loadMoreEnabled);
        assertFalse(noMoreData);

        // Load more asks with the last row's key, which is 20.
        fragment.onLoadMore(null);
        assertEquals("20 more", presenter.netRequests.get(1));

        // 5 rows is fewer than the page size, so load-more turns off and no-more-data is set. The
        // list grows to 25 rows and ends at key 25.
        fragment.onNetResponseSuccess(page(21, 5), true);
        assertEquals(25, fragment.getListDatas().size());
        assertEquals(Long.valueOf(25), fragment.getListDatas().get(24).getMaxId());
        assertFalse(loadMoreEnabled);
        assertTrue(noMoreData);
        assertEquals(25, presenter.stored);

        // pulling down again replaces the rows
        fragment.onNetResponseSuccess(page(100, 3), false);
        // With isLoadMore false the list is replaced, so only the 3 new rows remain.
        assertEquals(3, fragment.getListDatas().size());
    }

    @Test
    public void emptyCacheAsksTheNetAndAnErrorOnAnEmptyListShowsIt() {
        // A null cache result for a first load falls through to a net request with key 0.
        fragment.onCacheResponseSuccess(null, false);
        assertEquals("0 first", presenter.netRequests.get(0));

        // With no rows loaded, the error shows the empty view with the base network error string,
        // not the exception's message.
        fragment.onResponseError(new RuntimeException("down"), false);
        assertEquals(View.VISIBLE, fragment.mEmptyView.getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_net_not_work_base), fragment.mEmptyView.getTvError().getText().toString());
    }
}
