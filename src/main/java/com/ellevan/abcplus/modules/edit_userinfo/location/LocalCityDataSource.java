/*
 * Loads a province and city list from the area.json asset once per process and answers lookups
 * over it. getCachedLocations parses the file through loadLocations on first use and keeps the
 * flattened result in a shared volatile field. It hands every caller a fresh copy, so callers may
 * change their list without touching the cache. toLocations turns the nested address tree into a
 * flat list in which each city points at its province as parent, except municipality provinces,
 * which stand alone without a parent.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.content.Context;
import android.util.Log;

import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.data.beans.shop.BaseAddressBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocalCityDataSource {

    public static final String TAG = "LocalCityDataSource";
    public static final String AREA_FILE_NAME = "area.json";
    /**
     * Matched against a province's code string while parsing and against String.valueOf(id) in
     * isMunicipality; code "11" parses to id 11, whose string is "11" again, so both checks agree.
     */
    public static final Set<String> MUNICIPALITY_CODES =
            new HashSet<>(Arrays.asList("11", "12", "31", "50"));
    /**
     * This order sets the order of getHotCities results; names not found in the data are skipped.
     */
    public static final List<String> HOT_CITY_NAMES = Arrays.asList(
            "北京市",
            "上海市",
            "广州市",
            "深圳市",
            "杭州市",
            "成都市",
            "武汉市",
            "重庆市",
            "西安市",
            "南京市",
            "苏州市",
            "郑州市"
    );

    public static volatile List<LocationBean> cachedLocations;

    public static List<LocationBean> searchLocations(Context context, String keyword) {
        // Null or blank input becomes an empty keyword, which returns the whole list.
        String entityKeyword = keyword == null ? "" : keyword.trim();
        List<LocationBean> locations = getCachedLocations(context);
        if (entityKeyword.isEmpty()) {
            return locations;
        }

        List<LocationBean> results = new ArrayList<>();
        for (LocationBean location : locations) {
            // Substring match on the name or on the text from LocationBean.getlocation; results
            // keep the cached list's order.
            if (location.getName().contains(entityKeyword)
                    || LocationBean.getlocation(location).contains(entityKeyword)) {
                results.add(location);
            }
        }
        return results;
    }

    public static List<LocationBean> getProvinces(Context context) {
        // Keyed by id: keeps the first-seen order and drops duplicates.
        Map<Integer, LocationBean> seen = new LinkedHashMap<>();
        for (LocationBean location : getCachedLocations(context)) {
            // Cities contribute their parent province; municipality entries have no parent and so
            // count as their own province.
            LocationBean province = location.getParent() != null ? location.getParent() : location;
            seen.put(province.getId(), province);
        }
        return new ArrayList<>(seen.values());
    }

    public static List<LocationBean> getLocationsByParentId(Context context, int parentId) {
        List<LocationBean> results = new ArrayList<>();
        for (LocationBean location : getCachedLocations(context)) {
            // Matches the cities under parentId, or a parentless municipality entry whose own id
            // equals parentId; for example, parentId 11 yields just the entry with id 11 when it
            // was stored as a municipality.
            if (location.getParent() != null && location.getParent().getId() == parentId
                    || location.getParent() == null && location.getId() == parentId) {
                results.add(location);
            }
        }
        return results;
    }

    public static List<LocationBean> getHotCities(Context context) {
        List<LocationBean> allLocations = getCachedLocations(context);
        List<LocationBean> cities = new ArrayList<>();
        for (String cityName : HOT_CITY_NAMES) {
            for (LocationBean location : allLocations) {
                // The break takes only the first entry with a given name, so each hot city appears
                // at most once.
                if (cityName.equals(location.getName())) {
                    cities.add(location);
                    break;
                }
            }
        }
        return cities;
    }

    public static boolean isMunicipality(LocationBean location) {
        return location != null && MUNICIPALITY_CODES.contains(String.valueOf(location.getId()));
    }

    /**
     * Double-checked locking on the volatile field: the unsynchronized read covers the common
     * case, and the second read inside the lock stops two threads from both parsing the file.
     * loadLocations never returns null, so it runs at most once, and a failed load caches an empty
     * list.
     */
    public static List<LocationBean> getCachedLocations(Context context) {
        List<LocationBean> cached = cachedLocations;
        if (cached == null) {
            synchronized (LocalCityDataSource.class) {
                cached = cachedLocations;
                if (cached == null) {
                    cached = loadLocations(context.getApplicationContext());
                    cachedLocations = cached;
                }
            }
        }
        return new ArrayList<>(cached);
    }

    public static List<LocationBean> loadLocations(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(AREA_FILE_NAME),
                StandardCharsets.UTF_8
        ))) {
            Type type = new TypeToken<List<BaseAddressBean>>() {
            }.getType();
            List<BaseAddressBean> provinces = new Gson().fromJson(reader, type);
            return toLocations(provinces);
        } catch (Exception e) {
            Log.e(TAG, "Unable to load local city data", e);
            return Collections.emptyList();
        }
    }

    public static List<LocationBean> toLocations(List<BaseAddressBean> provinces) {
        if (provinces == null) {
            return Collections.emptyList();
        }

        List<LocationBean> locations = new ArrayList<>();
        for (BaseAddressBean province : provinces) {
            if (province == null || province.getName() == null) {
                continue;
            }

            LocationBean provinceLocation = toLocation(province, null);
            // A municipality province is added as one entry and its children are not read.
            if (MUNICIPALITY_CODES.contains(province.getCode())) {
                locations.add(provinceLocation);
                continue;
            }

            if (province.getChildren() == null) {
                continue;
            }
            for (BaseAddressBean child : province.getChildren()) {
                if (child == null || child.getName() == null) {
                    continue;
                }
                // A child whose name contains this marker text is not added itself; its own
                // children are added directly under the province instead.
                if (child.getName().contains("直辖县级行政区划")) {
                    addLocations(locations, provinceLocation, child.getChildren());
                } else {
                    locations.add(toLocation(child, provinceLocation));
                }
            }
        }
        // The list is unmodifiable, which is why getCachedLocations copies it before returning.
        return Collections.unmodifiableList(locations);
    }

    public static void addLocations(List<LocationBean> locations,
                                    LocationBean parent,
                                    List<BaseAddressBean> children) {
        if (children == null) {
            return;
        }
        for (BaseAddressBean child : children) {
            if (child != null && child.getName() != null) {
                locations.add(toLocation(child, parent));
            }
        }
    }

    public static LocationBean toLocation(BaseAddressBean source,
                                          LocationBean parent) {
        LocationBean target = new LocationBean();
        // A code that is not a valid integer becomes id 0 through parseCode.
        target.setId(parseCode(source.getCode()));
        target.setName(source.getName());
        target.setParent(parent);
        if (parent != null) {
            target.setPid(parent.getId());
        }
        return target;
    }

    public static int parseCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
