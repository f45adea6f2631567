/*
 * List screen of nearby users, without a toolbar, whose rows use the shared find-people row
 * layout. onCreate builds the Dagger component with this fragment as the view and injects it. The
 * adapter receives mPresenter so its rows can trigger follow changes. After a follow change the
 * presenter calls back with a position to refresh that one row; the form without an argument
 * refreshes the whole list.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.NearbyBean;
import com.evratix.baseproject.base.TSListFragment;

import javax.inject.Inject;

/**
 * The people near the phone, nearest first; a row follows its user or opens the user's page.
 */
public class FindSomeOneNearbyListFragment extends TSListFragment<FindSomeOneNearbyListContract.Presenter, NearbyBean>
        implements FindSomeOneNearbyListContract.View {

    @Inject
    public FindSomeOneNearbyListPresenter mFollowFansListPresenter;

    public static FindSomeOneNearbyListFragment newInstance() {
        return new FindSomeOneNearbyListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerFindSomeOneNearbyListPresenterComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .findSomeOneNearbyListPresenterModule(new FindSomeOneNearbyListPresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new FindSomeOneNearbyListAdapter(getContext(), R.layout.item_find_some_list, mListDatas, mPresenter);
    }

    @Override
    public void upDateFollowFansState() {
        refreshData();
    }

    @Override
    public void upDateFollowFansState(int pos) {
        refreshData(pos);
    }
}
