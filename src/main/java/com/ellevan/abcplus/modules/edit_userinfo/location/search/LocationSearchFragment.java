package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocalCityDataSource;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocationRecommentFragment;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.edittext.DeleteEditText;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

/**
 * Provinces, then the chosen province's cities, or the places whose name holds the typed key; a
 * city (or a municipality) goes back as a LocationBean under LocationRecommentFragment.BUNDLE_DATA.
 */
public class LocationSearchFragment extends TSListFragment<LocationSearchContract.Presenter, LocationBean>
        implements LocationSearchContract.View {

    public ImageView mFragmentInfoSearchBack;
    public DeleteEditText mFragmentInfoSearchEdittext;
    public TextView mFragmentInfoSearchCancle;
    public RelativeLayout mFragmentInfoSearchContainer;
    public TextView mTvListTitle;

    /** The province whose cities show, or null for the provinces. */
    public LocationBean mProvince;

    public static LocationSearchFragment newInstance(Bundle bundle) {
        LocationSearchFragment fragment = new LocationSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_location_search;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public boolean isRefreshEnable() {
        return false;
    }

    @Override
    public boolean isLoadingMoreEnable() {
        return false;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mFragmentInfoSearchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    showProvinces();
                } else {
                    mTvListTitle.setText(R.string.location_search_result);
                    mPresenter.searchLocation(key);
                }
            }
        });
    }

    @Override
    protected void initData() {
        showProvinces();
    }

    public void showProvinces() {
        mProvince = null;
        mTvListTitle.setText(R.string.location_choose_province);
        mPresenter.loadProvinces();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        LocationSearchListAdapter adapter = new LocationSearchListAdapter(getContext(), R.layout.item_location_search, mListDatas);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                onLocationClick(mListDatas.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return adapter;
    }

    /** A province opens its cities; a city, a municipality or a searched place is chosen. */
    public void onLocationClick(LocationBean location) {
        boolean searching = !TextUtils.isEmpty(mFragmentInfoSearchEdittext.getText().toString().trim());
        if (mProvince == null && !searching && !LocalCityDataSource.isMunicipality(location)) {
            mProvince = location;
            mTvListTitle.setText(location.getName());
            mPresenter.loadCities(location.getId());
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(LocationRecommentFragment.BUNDLE_DATA, location);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fragment_search_cancle) {
            mFragmentInfoSearchEdittext.setText("");
        } else if (id == R.id.fragment_search_back) {
            if (!interceptBackPressed()) {
                getActivity().finish();
            }
        }
    }

    /** Back from a province's cities shows the provinces again. */
    public boolean interceptBackPressed() {
        if (mProvince != null) {
            showProvinces();
            return true;
        }
        return false;
    }
}
