/*
 * Drives the location picker and viewer screens in Robolectric, with the platform geocoder
 * shadowed so every reverse lookup returns one fixed address. The picker tests start
 * SendLocationActivity from the intent sendIntent builds, act on its views, then read the result
 * intent the activity set before finishing. The viewer test reads the labels LookLocationActivity
 * fills from its extras. phoneIsInHangzhou must run before a screen is built when that screen
 * needs a position, since it grants the permissions and feeds the location fix.
 */
package com.ellevan.abcplus.modules.chat.location;

import static com.ellevan.abcplus.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.ChatLocationBean;
import com.ellevan.abcplus.modules.chat.location.look.LookLocationActivity;
import com.ellevan.abcplus.modules.chat.location.send.SendLocationActivity;
import com.ellevan.abcplus.modules.chat.location.send.SendLocationFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Picking a place to send (where I am, or one found by name), and looking at a place with its point. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = LocationScreensTest.HangzhouGeocoder.class)
public class LocationScreensTest {

    /** The phone's geocoding service: every point lies in Hangzhou. */
    @Implements(Geocoder.class)
    public static class HangzhouGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every test in the class through the Config shadows
         * list. The coordinates and maxResults are ignored, so any point gives the same single
         * address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // Province, city and district go in admin area, locality and sub-locality; the picker
            // tests expect the first two back as the bean's province and city.
            address.setAdminArea("浙江省");
            address.setLocality("杭州市");
            address.setSubLocality("西湖区");
            return Collections.singletonList(address);
        }
    }

    @After
    public void settle() {
        // Runs whatever is still queued on the main looper after each test, so work posted by the
        // screens finishes before the test is torn down.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone may locate itself, and is in Hangzhou (with HangzhouGeocoder). */
    public static void phoneIsInHangzhou() {
        // Fine and coarse location are both granted on the application, ahead of any screen that
        // checks them.
        shadowOf(AppApplication.getAppInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        // The fix is stamped with the current time, so it carries a present timestamp rather than
        // zero.
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) AppApplication.getAppInstance().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled first; the simulated fix is then delivered through it.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void theCityWhereThePhoneIsGoesBackWithItsProvinceAndPoint() throws Exception {
        phoneIsInHangzhou();
        SendLocationActivity pick = Robolectric.buildActivity(SendLocationActivity.class, sendIntent()).setup().get();
        // The title extra from sendIntent shows as the hint of the toolbar's search field, not as
        // its text.
        assertEquals("选择地址", ((EditText) pick.findViewById(R.id.tv_toolbar_center)).getHint().toString());
        TextView current = pick.findViewById(R.id.tv_current_location);
        // The current-location row fills in asynchronously; its text becomes the shadow's locality
        // once the simulated fix has been resolved.
        waitUntil(() -> "杭州市".contentEquals(current.getText()));
        current.performClick();

        // Tapping the row ends the picker with RESULT_OK and a ChatLocationBean under
        // BUNDLE_LOCATION_BEAN.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        ChatLocationBean chosen = shadowOf(pick).getResultIntent().getParcelableExtra(SendLocationFragment.BUNDLE_LOCATION_BEAN);
        assertEquals("浙江省", chosen.getProvince());
        assertEquals("杭州市", chosen.getCity());
        // The latitude is the simulated 30.2741, compared within 1e-6.
        assertEquals(30.2741, chosen.getLatLonPoint().getLatitude(), 1e-6);
    }

    @Test
    public void aPlaceFoundByNameGoesBackWithItsProvince() throws Exception {
        // No position is simulated here; the place comes from typing a name into the toolbar
        // field.
        SendLocationActivity pick = Robolectric.buildActivity(SendLocationActivity.class, sendIntent()).setup().get();
        ((EditText) pick.findViewById(R.id.tv_toolbar_center)).setText("杭州");
        // Rows appear only once the search answers, so the window is polled until a shown row
        // contains the typed name.
        waitUntil(() -> row(pick.getWindow().getDecorView(), "杭州", null) != null);
        // The row is found again outside the wait, since the condition only reports that one
        // exists.
        row(pick.getWindow().getDecorView(), "杭州", null).performClick();

        assertTrue(pick.isFinishing());
        ChatLocationBean chosen = shadowOf(pick).getResultIntent().getParcelableExtra(SendLocationFragment.BUNDLE_LOCATION_BEAN);
        assertEquals("浙江省", chosen.getProvince());
        assertEquals("杭州市", chosen.getCity());
    }

    @Test
    public void aPlaceShowsItsTitleAddressAndPoint() {
        Intent intent = new Intent(AppApplication.getAppInstance(), LookLocationActivity.class)
                .putExtra("latitude", 31.2304).putExtra("longitude", 121.4737)
                .putExtra("address", "上海市黄浦区人民广场").putExtra("title", "周末三对三");
        LookLocationActivity look = Robolectric.buildActivity(LookLocationActivity.class, intent).setup().get();
        assertEquals("周末三对三", ((TextView) look.findViewById(R.id.tv_location_title)).getText().toString());
        assertEquals("上海市黄浦区人民广场", ((TextView) look.findViewById(R.id.tv_location_address)).getText().toString());
        // The point label formats both coordinates with six decimals, e.g. 31.2304 becomes
        // 31.230400, so contains matches that part of the text.
        assertTrue(((TextView) look.findViewById(R.id.tv_location_point)).getText().toString().contains("31.230400, 121.473700"));
    }

    /** As SendLocationActivity.startForResult builds it. */
    private static Intent sendIntent() {
        // Only the title extra is set, under BUNDLE_TITLE.
        return new Intent(AppApplication.getAppInstance(), SendLocationActivity.class).putExtra(SendLocationFragment.BUNDLE_TITLE, "选择地址");
    }

    /** The clickable row holding a text that holds text. */
    private static View row(View view, String text, View clickable) {
        // Walks the tree depth-first, carrying the nearest clickable view seen on the path from
        // the root; a view that is clickable itself becomes that candidate.
        if (view.isClickable()) {
            clickable = view;
        }
        // EditText is skipped so the search field, which holds the typed name, is never the match;
        // only shown text views count.
        if (view instanceof TextView && !(view instanceof EditText) && view.isShown()
                && ((TextView) view).getText().toString().contains(text)) {
            // With no clickable view on the path this returns null, and the caller's loop goes on
            // to the next sibling, so such a match is passed over.
            return clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no matching text lies inside a clickable view anywhere under this view.
        return null;
    }
}
