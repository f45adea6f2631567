package com.evratix.common.mvp;

import android.app.Application;

import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import org.simple.eventbus.EventBus;

import javax.inject.Inject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every presenter: holds its view and the application, and the subscriptions it starts,
 * which onDestroy cancels.
 */
public class BasePresenter<V extends IBaseView> implements IBasePresenter {

    public V mRootView;

    public Application mContext;

    public Application mApplication;

    public CompositeSubscription mCompositeSubscription;

    /** The view handed in; onStart gives it back when a view destroyed with onDestroy is made again. */
    private final V mView;

    public BasePresenter(V rootView) {
        this.mRootView = rootView;
        this.mView = rootView;
    }

    public V getRootView() {
        return mRootView;
    }

    public Application getContext() {
        return mContext;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Method injection: runs once the presenter is built, and hands it to its view.
     */
    @Inject
    @SuppressWarnings("unchecked")
    public void setupListeners() {
        mRootView.setPresenter(this);
    }

    @Override
    public void onStart() {
        mRootView = mView;
        if (useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        unSubscribe();
        mRootView = null;
    }

    /**
     * Presenters that subscribe to events return true.
     */
    public boolean useEventBus() {
        return false;
    }

    public void addSubscribe(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    public void addSubscrebe(Subscription subscription) {
        addSubscribe(subscription);
    }

    public void unSubscribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            mCompositeSubscription = null;
        }
    }
}
