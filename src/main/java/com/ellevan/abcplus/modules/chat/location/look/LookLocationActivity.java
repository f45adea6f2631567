package com.ellevan.abcplus.modules.chat.location.look;

import com.evratix.baseproject.base.TSActivity;
import com.evratix.common.mvp.i.IBasePresenter;

/**
 * 查看位置: shows the place in the extras (latitude, longitude, address, title). It loads
 * nothing, so it has no presenter.
 */
public class LookLocationActivity extends TSActivity<IBasePresenter, LookLocationFragment> {

    @Override
    public LookLocationFragment getFragment() {
        return LookLocationFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void componentInject() {
    }
}
