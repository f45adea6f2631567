/*
 * Drives a two-page pager screen under Robolectric. PagesActivity hosts PagesFragment, which
 * supplies two titles and two blank fragments. The test taps the second title inside the toolbar's
 * indicator view and checks that the pager moved from item 0 to item 1. The main looper is idled
 * after setup and again after the tap, so work posted to it runs before the asserts read the
 * pager.
 */
package com.evratix.baseproject.base;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evratix.baseproject.R;
import com.evratix.common.mvp.i.IBasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * A screen of pages: one tab a page, and tapping a tab turns the pager to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TSApplication.class)
public class TSViewPagerFragmentTest {

    /**
     * The titles and fragments are given in the same order, so the title at index 1 ("问答") is
     * expected to turn the pager to item 1.
     */
    public static class PagesFragment extends TSViewPagerFragment<IBasePresenter> {
        @Override
        public List<String> initTitles() {
            return Arrays.asList("动态", "问答");
        }

        @Override
        public List<Fragment> initFragments() {
            return Arrays.asList(new Fragment(), new Fragment());
        }
    }

    /**
     * getFragment supplies the fragment that the test later reads back as mContanierFragment.
     * componentInject does nothing here.
     */
    public static class PagesActivity extends TSActivity<IBasePresenter, PagesFragment> {
        @Override
        public PagesFragment getFragment() {
            return new PagesFragment();
        }

        @Override
        public void componentInject() {
        }
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string. contentEquals compares against any CharSequence, so a styled title still matches.
     * When nothing matches it returns null, and the tap in the test then throws
     * NullPointerException.
     */
    private static TextView findTitle(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTitle(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsTurnThePages() {
        PagesActivity activity = Robolectric.buildActivity(PagesActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PagesFragment fragment = activity.mContanierFragment;

        assertEquals(2, fragment.mVpFragment.getAdapter().getCount());
        assertEquals(0, fragment.mVpFragment.getCurrentItem());

        // The search starts at the indicator view, not the whole toolbar, so an equal text
        // elsewhere in the toolbar cannot be tapped instead.
        findTitle(fragment.mTsvToolbar.findViewById(R.id.mg_indicator), "问答").performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragment.mVpFragment.getCurrentItem());
    }
}
