/*
 * Hosts SearchSomeOneFragment and gives it a presenter through the generated component.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 搜索某人
 */
public class SearchSomeOneActivity extends TSActivity<SearchSomeOnePresenter, SearchSomeOneFragment> {

    @Override
    public void componentInject() {
        // The module receives mContanierFragment as the presenter's view, and the built presenter
        // is then stored on this activity.
        DaggerSearchSomeOneComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(new SearchSomeOnePresenterModule(mContanierFragment))
                .build()
                .inject(this);

    }

    @Override
    public SearchSomeOneFragment getFragment() {
        // The fragment is created from the launching intent's extras, so arguments passed to this
        // activity reach the fragment.
        return SearchSomeOneFragment.newInstance(getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, results are passed on to the container fragment.
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }
}
