package com.ellevan.abcplus.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.ellevan.abcplus.R;

/**
 * Location helpers: the city of an IP shown under posts, and address to coordinates through the
 * map's geocoder.
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    /** The city a post or comment came from, or "未知" when the server gave none. */
    public static String getIPCityName(Context context, String city) {
        return TextUtils.isEmpty(city) ? context.getString(R.string.location_ip_city_unknown) : city;
    }

    /**
     * Looks up the coordinates of an address in a city; the result goes to the listener. Throws
     * when the map's search can't start (the caller's error path shows it).
     */
    public static void getLatlonAddress(String address, String city, Context context,
                                        GeocodeSearch.OnGeocodeSearchListener listener) throws AMapException {
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(listener);
        search.getFromLocationNameAsyn(new GeocodeQuery(address, city));
    }
}
