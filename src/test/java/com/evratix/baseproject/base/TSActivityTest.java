/*
 * Defines two minimal screens on TSActivity and TSFragment and drives them with Robolectric. Each
 * screen wires its presenter by hand in componentInject, using the same member-injector calls. The
 * sample screen checks hosting, the shared presenter, the application context, a single onStart,
 * the centre title and the left toolbar button. The loading screen checks that a title delivered
 * through an Rx subscription on the main thread reaches the toolbar, and is there again after the
 * fragment comes back from the back stack.
 */
package com.evratix.baseproject.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.TextView;

import com.evratix.baseproject.R;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter;
import com.evratix.common.mvp.BasePresenter_MembersInjector;
import com.evratix.common.mvp.i.IBasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A screen built on the base classes opens: the activity hosts its fragment, the component's
 * injection hands the presenter to both, and the presenter starts once the view exists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TSApplication.class)
public class TSActivityTest {

    /**
     * Counts onStart calls in started, after the base onStart has run, so a test can tell the
     * presenter was started exactly once.
     */
    public static class SamplePresenter extends BasePresenter<SampleFragment> implements IBasePresenter {
        int started;

        public SamplePresenter(SampleFragment rootView) {
            super(rootView);
        }

        @Override
        public void onStart() {
            super.onStart();
            started++;
        }
    }

    /**
     * Uses view_empty_view as its body and supplies the centre title that the test reads back from
     * tv_toolbar_center.
     */
    public static class SampleFragment extends TSFragment<SamplePresenter> {
        @Override
        protected int getBodyLayoutId() {
            return R.layout.view_empty_view;
        }

        @Override
        public String setCenterTitle() {
            return "标题";
        }
    }

    /**
     * componentInject builds the presenter around mContanierFragment, so it relies on the fragment
     * from getFragment already being set on the activity when it runs.
     */
    public static class SampleActivity extends TSActivity<SamplePresenter, SampleFragment> {
        @Override
        public SampleFragment getFragment() {
            return new SampleFragment();
        }

        @Override
        public void componentInject() {
            // as a generated component does it
            SamplePresenter presenter = new SamplePresenter(mContanierFragment);
            // The application is injected before setup, and the presenter is given to the activity
            // last. The test then finds the same presenter on the fragment, with the application
            // as its mContext.
            BasePresenter_MembersInjector.injectApplication(presenter, getApplication());
            BasePresenter_MembersInjector.injectSetup(presenter);
            BaseActivity_MembersInjector.injectPresenter(this, presenter);
        }
    }

    public static class LoadingPresenter extends BasePresenter<LoadingFragment> implements IBasePresenter {
        public LoadingPresenter(LoadingFragment rootView) {
            super(rootView);
        }

        /**
         * observeOn(mainThread) posts the title, so the toolbar changes only when the main looper
         * runs. addSubscribe registers the subscription with the presenter.
         */
        void loadTitle() {
            addSubscribe(Observable.just("已加载").observeOn(AndroidSchedulers.mainThread())
                    .subscribe(title -> mRootView.setCenterText(title)));
        }
    }

    public static class LoadingFragment extends TSFragment<LoadingPresenter> {
        @Override
        protected int getBodyLayoutId() {
            return R.layout.view_empty_view;
        }

        /**
         * initData asks the presenter for the title. The back-stack test expects the title to be
         * set again once the fragment's view is rebuilt.
         */
        @Override
        protected void initData() {
            mPresenter.loadTitle();
        }
    }

    public static class LoadingActivity extends TSActivity<LoadingPresenter, LoadingFragment> {
        @Override
        public LoadingFragment getFragment() {
            return new LoadingFragment();
        }

        @Override
        public void componentInject() {
            LoadingPresenter presenter = new LoadingPresenter(mContanierFragment);
            BasePresenter_MembersInjector.injectApplication(presenter, getApplication());
            BasePresenter_MembersInjector.injectSetup(presenter);
            BaseActivity_MembersInjector.injectPresenter(this, presenter);
        }
    }

    @Test
    public void screenLoadsAgainWhenItsViewComesBackFromTheBackStack() {
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Idling lets the main-thread subscription deliver the title before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已加载", activity.mContanierFragment.mToolbarCenter.getText().toString());

        // Replacing the container with a plain fragment on the back stack removes the loading
        // fragment's view. Popping the stack brings the fragment back with a new view, whose
        // toolbar must show the title again.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_fragment_container, new androidx.fragment.app.Fragment()).addToBackStack(null).commit();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStack();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已加载", activity.mContanierFragment.mToolbarCenter.getText().toString());
    }

    @Test
    public void screenHostsFragmentWithInjectedPresenter() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        // Idling makes sure posted fragment and presenter work has run before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        SampleFragment fragment = activity.mContanierFragment;
        assertTrue(fragment.isAdded());
        // The activity and the fragment hold the same presenter instance, and its mContext is the
        // application injected in componentInject.
        assertSame(activity.mPresenter, fragment.mPresenter);
        assertSame(activity.getApplication(), fragment.mPresenter.mContext);
        // started is 1 because onStart ran once during setup.
        assertEquals(1, fragment.mPresenter.started);
        TextView title = fragment.mRootView.findViewById(R.id.tv_toolbar_center);
        assertEquals("标题", title.getText().toString());

        // the toolbar's left button leaves the screen
        fragment.mToolbarLeft.performClick();
        assertTrue(activity.isFinishing());
    }
}
