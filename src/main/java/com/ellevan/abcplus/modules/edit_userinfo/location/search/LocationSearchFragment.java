/*
 * Browses places on two levels, provinces and then the chosen province's cities, or searches by
 * the typed key, using one list and its adapter for all three. mProvince is the only navigation
 * state: null means the province list is shown, and a value means that province's cities are. The
 * text watcher switches between search and the province list as the field fills or empties.
 * onLocationClick either goes down a level or returns the place, and back steps up a level before
 * closing. The static helpers take everything they need as arguments and touch no fragment state.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import java.util.List;

import rx.functions.Action1;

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
        onTextChanged(mFragmentInfoSearchEdittext, text -> {
            // Whitespace-only text counts as empty: "  " shows the provinces, while " abc "
            // searches for "abc".
            String key = text.trim();
            if (TextUtils.isEmpty(key)) {
                // This also resets mProvince, so clearing the field while in a province's cities
                // goes back to the provinces.
                showProvinces();
            } else {
                // The title changes before the search returns, and mProvince stays as it was.
                mTvListTitle.setText(R.string.location_search_result);
                mPresenter.searchLocation(key);
            }
        });
    }

    @Override
    protected void initData() {
        showProvinces();
    }

    public void showProvinces() {
        // Reset before loading, so the next province tap opens its cities instead of returning the
        // province.
        mProvince = null;
        mTvListTitle.setText(R.string.location_choose_province);
        mPresenter.loadProvinces();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter and its click handler share mListDatas, so the row at a given position is
        // the place handed to onLocationClick.
        return placeAdapter(getContext(), mListDatas, this::onLocationClick);
    }

    /** Runs onText with the field's text each time it changes. */
    public static void onTextChanged(EditText field, Action1<String> onText) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the full text after each change is passed on, including changes made by
                // setText.
                onText.call(s.toString());
            }
        });
    }

    /** The rows of places; a tap hands the place to onClick. */
    public static RecyclerView.Adapter placeAdapter(Context context, List<LocationBean> places, Action1<LocationBean> onClick) {
        LocationSearchListAdapter adapter = new LocationSearchListAdapter(context, R.layout.item_location_search, places);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Looks the place up by position in the same list the adapter shows.
                onClick.call(places.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long presses aren't consumed.
                return false;
            }
        });
        return adapter;
    }

    /** Closes the screen, handing the place back under LocationRecommentFragment.BUNDLE_DATA. */
    public static void returnLocation(Activity activity, LocationBean location) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses LocationRecommentFragment's key, which its onActivityResult reads back.
        bundle.putParcelable(LocationRecommentFragment.BUNDLE_DATA, location);
        intent.putExtras(bundle);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /** A province opens its cities; a city, a municipality or a searched place is chosen. */
    public void onLocationClick(LocationBean location) {
        // Searching is judged from the field at tap time, so a non-blank key always makes a tap
        // pick the place, whatever level the list came from.
        boolean searching = !TextUtils.isEmpty(mFragmentInfoSearchEdittext.getText().toString().trim());
        // Goes down a level only for a province-level tap on a place that isn't a municipality.
        // For example, with mProvince null and no key, tapping province P sets mProvince to P,
        // titles the list with P's name and loads P's cities; tapping one of those cities then
        // returns it, since mProvince is now set.
        if (mProvince == null && !searching && !LocalCityDataSource.isMunicipality(location)) {
            mProvince = location;
            mTvListTitle.setText(location.getName());
            mPresenter.loadCities(location.getId());
            return;
        }
        returnLocation(getActivity(), location);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fragment_search_cancle) {
            // Clearing the field reaches the text watcher, which shows the provinces.
            mFragmentInfoSearchEdittext.setText("");
        } else if (id == R.id.fragment_search_back) {
            // Back steps up from cities to provinces first, and closes only from the province
            // list.
            if (!interceptBackPressed()) {
                getActivity().finish();
            }
        }
    }

    /** Back from a province's cities shows the provinces again. */
    public boolean interceptBackPressed() {
        // True means the back press was used to leave a province's cities.
        if (mProvince != null) {
            showProvinces();
            return true;
        }
        return false;
    }
}
