package com.evratix.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evratix.common.mvp.i.IBasePresenter;

/**
 * Base of the screens' fragments: inflates the body, keeps the presenter the view was handed and
 * starts it once the view exists.
 */
public abstract class BaseFragment<P extends IBasePresenter> extends Fragment {

    public P mPresenter;

    public Activity mActivity;

    public View mRootView;

    public LayoutInflater mLayoutInflater;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mRootView = getContentView();
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onStart();
        }
        if (autoLoadInitData()) {
            initData();
        }
    }

    /**
     * False when the fragment starts initData itself later.
     */
    public boolean autoLoadInitData() {
        return true;
    }

    /**
     * The root view from onCreateView on: initView, and the Kotlin view lookups in it, run before the
     * fragment itself holds the view.
     */
    @Nullable
    @Override
    public View getView() {
        View view = super.getView();
        return view != null ? view : mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    /**
     * True when the fragment handled the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    /**
     * The fragment's whole view; TSFragment wraps the body in its toolbar and status views.
     */
    protected View getContentView() {
        return mLayoutInflater.inflate(getBodyLayoutId(), null);
    }

    protected abstract int getBodyLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void initData();
}
