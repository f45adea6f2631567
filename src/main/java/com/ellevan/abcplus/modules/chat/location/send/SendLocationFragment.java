/*
 * Turns the place picker into a way to send a place. choose wraps the pick in a ChatLocationBean,
 * returns it as the activity's OK result, and closes the screen. A listed place carries only
 * province and city. The phone's own place, recognised by identity with mCurrentLocation, also
 * gets the newest known coordinates and the locator's district. The toolbar title comes from the
 * caller's arguments.
 */
package com.ellevan.abcplus.modules.chat.location.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.services.core.LatLonPoint;
import com.ellevan.abcplus.data.beans.ChatLocationBean;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.modules.chat.location.LocationFragment;

/**
 * The place search, under the caller's title; a chosen city becomes a ChatLocationBean (its
 * province and city), and the phone's own place also carries the phone's coordinates and district.
 */
public class SendLocationFragment extends LocationFragment {

    /**
     * Argument key for the toolbar title, set by SendLocationActivity.startForResult.
     */
    public static final String BUNDLE_TITLE = "bundle_title";
    /**
     * Result key under which the chosen ChatLocationBean is returned.
     */
    public static final String BUNDLE_LOCATION_BEAN = "bundle_location_bean";

    public static SendLocationFragment newInstance(Bundle bundle) {
        SendLocationFragment fragment = new SendLocationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean showToolbar() {
        return true;
    }

    @Override
    public String setCenterTitle() {
        // Missing arguments or a missing title give an empty title.
        return getArguments() == null ? "" : getArguments().getString(BUNDLE_TITLE, "");
    }

    @Override
    public void choose(LocationBean location) {
        ChatLocationBean chatLocationBean = toChatLocation(location);
        // This compares identity, not equality: only the bean built by locate counts as the
        // phone's own place, so a search row with the same name gets no coordinates.
        if (location == mCurrentLocation) {
            // The point may be null when no provider holds a fix or the permission is missing.
            chatLocationBean.setLatLonPoint(lastKnownPoint(getContext()));
            chatLocationBean.setAdress(mLocator.district);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_LOCATION_BEAN, chatLocationBean);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * A city of a province gives both names; a municipality is its own province.
     */
    public static ChatLocationBean toChatLocation(LocationBean location) {
        ChatLocationBean chatLocationBean = new ChatLocationBean();
        // A city with a parent gives province = parent's name and city = its own name. A place
        // with no parent, such as one locate built from the area alone, puts the same name in
        // both.
        chatLocationBean.setProvince(location.getParent() == null ? location.getName() : location.getParent().getName());
        chatLocationBean.setCity(location.getName());
        return chatLocationBean;
    }

    /**
     * The newest position any provider knows, or null without one or without the permission.
     */
    @SuppressLint("MissingPermission")
    public static LatLonPoint lastKnownPoint(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and each may hold its own cached fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The fix with the latest time wins, whatever its accuracy: a network fix from a
                // minute ago beats a GPS fix from an hour ago.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the lookup throws; that is reported as no point, not as
            // an error.
            return null;
        }
        return best == null ? null : new LatLonPoint(best.getLatitude(), best.getLongitude());
    }
}
