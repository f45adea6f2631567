/*
 * Lets the user pick a city from three sources: the phone's current position via
 * SystemCityLocator, a three-column grid of hot cities from the presenter, or the province search
 * screen. Every route ends in chooseLocation, which sets the activity's result to OK with the
 * place under BUNDLE_DATA and finishes. A search result is passed on the same way from
 * onActivityResult. mHotCities is shared with the grid's adapter, and mCurrentLocation holds the
 * last located city or null. Each new lookup cancels the previous locator, and the locator is
 * cancelled when the view goes.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.modules.edit_userinfo.location.search.LocationSearchActivity;
import com.evratix.baseproject.base.TSFragment;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick a city: where the phone is, one of the hot cities, or by province; the choice goes back as
 * a LocationBean under BUNDLE_DATA.
 */
public class LocationRecommentFragment extends TSFragment<LocationRecommentContract.Presenter>
        implements LocationRecommentContract.View {

    /**
     * Key for the picked place, written here and by LocationSearchFragment and read back by
     * UserInfoFragment, so all three must agree on it.
     */
    public static final String BUNDLE_DATA = "DATA";
    /**
     * Request code for the search screen, matched in onActivityResult.
     */
    public static final int REQUEST_SEARCH = 1003;

    public TextView mTvCurrentLocation;
    public ImageView mIvLocation;
    public ImageView mIvAnimation;
    public RecyclerView mRvHotCity;
    public TextView mTvSearchCancel;
    public TextView mTvHotCityTip;

    /**
     * The same list object the grid's adapter holds, so it is refilled in place and never
     * replaced.
     */
    public final List<LocationBean> mHotCities = new ArrayList<>();
    /**
     * Null until a lookup succeeds and again after a failure; tapping the current-location row
     * does nothing while it is null.
     */
    public LocationBean mCurrentLocation;
    public SystemCityLocator mLocator;

    public static LocationRecommentFragment newInstance(Bundle bundle) {
        LocationRecommentFragment fragment = new LocationRecommentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_location_recomment;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.location_choose);
    }

    @Override
    protected void initView(View rootView) {
        // Each row's tap chooses that city directly.
        mRvHotCity.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvHotCity.setAdapter(new CommonAdapter<LocationBean>(getContext(), R.layout.item_location_city, mHotCities) {
            @Override
            protected void convert(ViewHolder holder, LocationBean city, int position) {
                holder.setText(R.id.tv_city_name, city.getName());
                holder.getConvertView().setOnClickListener(v -> chooseLocation(city));
            }
        });
    }

    @Override
    protected void initData() {
        mPresenter.getHotCity();
        locate();
    }

    @Override
    public void updateHotCity(List<LocationBean> list) {
        // Cleared and refilled rather than reassigned, then the adapter is told the whole set
        // changed.
        mHotCities.clear();
        mHotCities.addAll(list);
        mRvHotCity.getAdapter().notifyDataSetChanged();
    }

    /** Asks the phone where it is and shows the city. */
    public void locate() {
        mTvCurrentLocation.setText(R.string.location_locating);
        if (mLocator != null) {
            // Cancels any earlier lookup before starting a new one, so repeated taps on the locate
            // icon leave a single locator in mLocator.
            mLocator.cancel();
        }
        mLocator = new SystemCityLocator(getContext(), new SystemCityLocator.Callback() {
            @Override
            public void onSuccess(String countryName, String adminArea, String city) {
                mCurrentLocation = new LocationBean();
                // The city names the place, falling back to the admin area when the city is null
                // or empty. For example, city B in area A gives B with parent A, while an empty
                // city in area A gives A with no parent, since the names then match.
                mCurrentLocation.setName(TextUtils.isEmpty(city) ? adminArea : city);
                // A null admin area, or one equal to the chosen name, leaves the place without a
                // parent.
                if (adminArea != null && !adminArea.equals(mCurrentLocation.getName())) {
                    mCurrentLocation.setParent(new LocationBean());
                    mCurrentLocation.getParent().setName(adminArea);
                }
                mTvCurrentLocation.setText(mCurrentLocation.getName());
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Cleared so that a place from an earlier lookup can't be chosen after a failure.
                mCurrentLocation = null;
                mTvCurrentLocation.setText(R.string.location_unknown);
            }
        });
        mLocator.startLocating();
    }

    public void chooseLocation(LocationBean location) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_DATA, location);
        intent.putExtras(bundle);
        // Finishing right after setting the result hands the place straight back to the opener.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_current_location) {
            if (mCurrentLocation != null) {
                // Ignored until a lookup has succeeded.
                chooseLocation(mCurrentLocation);
            }
        } else if (id == R.id.iv_location) {
            locate();
        } else if (id == R.id.tv_choose_by_province) {
            // The result comes back under REQUEST_SEARCH and is passed on as this screen's own
            // choice.
            startActivityForResult(new Intent(getActivity(), LocationSearchActivity.class), REQUEST_SEARCH);
        } else if (id == R.id.tv_cancel) {
            // Finishing without setting a result leaves the default cancelled result, which
            // UserInfoFragment skips.
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            // Forwards the searched place under the same key and closes this screen too, so the
            // opener gets the place in one step.
            chooseLocation(data.getExtras().getParcelable(BUNDLE_DATA));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the screen without a result; returning true marks the press as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public void onDestroyView() {
        if (mLocator != null) {
            // Stops the locator before the views go, since its callbacks write to
            // mTvCurrentLocation.
            mLocator.cancel();
        }
        super.onDestroyView();
    }
}
