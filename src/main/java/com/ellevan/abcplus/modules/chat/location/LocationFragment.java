/*
 * Lets the user pick a place from search results or take the phone's own place, and passes the
 * pick to LocationSearchFragment.returnLocation through choose. Typed text goes through
 * LocationSearchFragment.onTextChanged to the presenter's searchLocation. Results come back
 * through onNetResponseSuccess into mListDatas and the shared place adapter. locate runs a
 * SystemCityLocator whose callback fills mCurrentLocation and the current-place label, and a tap
 * on that label chooses the place only once it is set. The locator is cancelled before each new
 * run and when the view is destroyed.
 */
package com.ellevan.abcplus.modules.chat.location;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.modules.edit_userinfo.location.SystemCityLocator;
import com.ellevan.abcplus.modules.edit_userinfo.location.search.LocationSearchFragment;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.widget.edittext.DeleteEditText;

/**
 * Search a place by name, or take where the phone is; the choice goes back as a LocationBean
 * under LocationRecommentFragment.BUNDLE_DATA.
 */
public class LocationFragment extends TSListFragment<LocationContract.Presenter, LocationBean> implements LocationContract.View {

    public TextView mTvSearchCancel;
    public DeleteEditText mTvSearch;
    public TextView mTvNoLocation;
    public TextView mTvCurrentLocation;
    public ImageView mIvAnimation;
    public ImageView mIvLocation;

    /**
     * Set by a successful locate and reset to null on failure; while it is null, tapping the
     * current-place label does nothing.
     */
    public LocationBean mCurrentLocation;
    /**
     * The running locator, kept so a later locate or onDestroyView can cancel it.
     */
    public SystemCityLocator mLocator;

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_location;
    }

    /** The search bar is the toolbar: its field is the tv_toolbar_center the view binding looks up. */
    @Override
    public int getToolBarLayoutId() {
        return R.layout.toolbar_location_search;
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
        // The toolbar put the screen's title in the field: it is the hint, not a search.
        mTvSearch.setHint(TextUtils.isEmpty(mTvSearch.getText()) ? mTvSearch.getHint() : mTvSearch.getText());
        mTvSearch.setText(null);
        LocationSearchFragment.onTextChanged(mTvSearch, mPresenter::searchLocation);
        // The view binding finds these views only: their taps are joined here.
        mTvSearchCancel.setOnClickListener(this::onViewClicked);
        mTvCurrentLocation.setOnClickListener(this::onViewClicked);
        mIvLocation.setOnClickListener(this::onViewClicked);
    }

    @Override
    protected void initData() {
        locate();
    }

    @Override
    public void onNetResponseSuccess(java.util.List<LocationBean> data, boolean isLoadMore) {
        super.onNetResponseSuccess(data, isLoadMore);
        // The no-result line shows only when a non-empty search finds nothing. The presenter also
        // answers an empty field with an empty list, and that case must not read as nothing found.
        mTvNoLocation.setVisibility(data.isEmpty() && mTvSearch.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void locate() {
        mTvCurrentLocation.setText(R.string.location_locating);
        // Only one locator runs at a time: the previous one is cancelled before it is replaced.
        if (mLocator != null) {
            mLocator.cancel();
        }
        mLocator = new SystemCityLocator(getContext(), new SystemCityLocator.Callback() {
            @Override
            public void onSuccess(String countryName, String adminArea, String city) {
                mCurrentLocation = new LocationBean();
                // A blank city falls back to the province-level area. For example, city "" with
                // adminArea "Shanghai" names the place Shanghai, and the check below then finds
                // the names equal, so it gets no parent.
                mCurrentLocation.setName(city == null || city.isEmpty() ? adminArea : city);
                // The area becomes the parent only when it differs from the name, so a
                // municipality is not listed as its own province.
                if (adminArea != null && !adminArea.equals(mCurrentLocation.getName())) {
                    mCurrentLocation.setParent(new LocationBean());
                    mCurrentLocation.getParent().setName(adminArea);
                }
                mTvCurrentLocation.setText(mCurrentLocation.getName());
            }

            @Override
            public void onFailure(Throwable throwable) {
                mCurrentLocation = null;
                mTvCurrentLocation.setText(R.string.location_unknown);
            }
        });
        mLocator.startLocating();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Rows use the same adapter as the search screen, and a tapped row goes to choose, which
        // subclasses override.
        return LocationSearchFragment.placeAdapter(getContext(), mListDatas, this::choose);
    }

    public void choose(LocationBean location) {
        LocationSearchFragment.returnLocation(getActivity(), location);
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            getActivity().finish();
        } else if (id == R.id.tv_current_location && mCurrentLocation != null) {
            choose(mCurrentLocation);
        } else if (id == R.id.iv_location) {
            locate();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the locator with the view, before the base class tears the view down.
        if (mLocator != null) {
            mLocator.cancel();
        }
        super.onDestroyView();
    }
}
