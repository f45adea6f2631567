package com.evratix.common.base;

import androidx.appcompat.app.AppCompatActivity;

import com.evratix.common.mvp.i.IBasePresenter;

/**
 * Base of the screens: holds the presenter that the screen's component injects.
 */
public class BaseActivity<P extends IBasePresenter> extends AppCompatActivity {

    public P mPresenter;

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
        super.onDestroy();
    }
}
