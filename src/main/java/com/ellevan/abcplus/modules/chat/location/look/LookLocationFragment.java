/*
 * Shows one place read from its arguments: the title and address as given, and the coordinates as
 * two numbers with six decimals. newInstance stores the caller's bundle as the arguments, and
 * initView reads the four keys below into three text views. Nothing is loaded and no presenter is
 * used.
 */
package com.ellevan.abcplus.modules.chat.location.look;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.common.mvp.i.IBasePresenter;

import java.util.Locale;

/**
 * The place handed in: its title, address and coordinates, over a plain area where the map would
 * be (no map is drawn here).
 */
public class LookLocationFragment extends TSFragment<IBasePresenter> {

    /**
     * Keys the caller fills in the bundle: latitude and longitude as doubles, address and title as
     * strings.
     */
    public static final String BUNDLE_LATITUDE = "latitude";
    public static final String BUNDLE_LONGITUDE = "longitude";
    public static final String BUNDLE_ADDRESS = "address";
    public static final String BUNDLE_TITLE = "title";

    public static LookLocationFragment newInstance(Bundle bundle) {
        LookLocationFragment fragment = new LookLocationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_look_location;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.look_location_title);
    }

    @Override
    protected void initView(View rootView) {
        // With no arguments an empty bundle is read, so the title and address stay blank and the
        // coordinates show zero, e.g. 0.000000, 0.000000 in the default locale.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) rootView.findViewById(R.id.tv_location_title)).setText(args.getString(BUNDLE_TITLE));
        ((TextView) rootView.findViewById(R.id.tv_location_address)).setText(args.getString(BUNDLE_ADDRESS));
        ((TextView) rootView.findViewById(R.id.tv_location_point)).setText(String.format(Locale.getDefault(),
                "%.6f, %.6f", args.getDouble(BUNDLE_LATITUDE), args.getDouble(BUNDLE_LONGITUDE)));
    }
}
