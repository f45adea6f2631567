/*
 * Finds the device's current city once. startLocating picks an enabled provider and uses the
 * last-known fix if it is at most 30 minutes old; otherwise it requests a single fix. Each fix
 * goes to one background thread that reverse-geocodes it. Results and errors are posted to the
 * main thread, where the cancelled flag is checked before the callback runs, so cancel also stops
 * delivery of work already queued. cancel shuts the executor down, which makes a locator
 * single-use, and the district of the resolved address is kept for callers to read.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves the current city from the Android system location providers.
 */
public final class SystemCityLocator {

    /**
     * Location resolution result callback.
     */
    public interface Callback {
        /**
         * Called on the main thread with the address's country, its administrative area and a
         * non-blank city. The first two may be null.
         */
        void onSuccess(String countryName, String adminArea, String city);

        /**
         * Called on the main thread when the fix is null, the geocoder returns no address or city,
         * or the request or geocoder throws.
         */
        void onFailure(Throwable throwable);
    }

    /**
     * 30 × 60 × 1000 = 1,800,000 ms. isFreshLocation multiplies it by 1,000,000 to compare it with
     * elapsed-realtime nanoseconds.
     */
    public static final long MAX_LOCATION_AGE_MS = 30 * 60 * 1000L;

    public final Context context;
    public final Callback callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so geocoder lookups, which block, run one at a time and off the main
     * thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Read inside the posted main-thread tasks. Once it is true, no callback is delivered.
     */
    public volatile boolean cancelled;
    /** The district (sub-locality) of the place last resolved, or null. */
    public volatile String district;
    /**
     * startLocating sets this field. locationListener is set only on the pre-API-30 path and stays
     * null otherwise.
     */
    public LocationManager locationManager;
    public LocationListener locationListener;
    public CancellationSignal cancellationSignal;

    /**
     * Only the application context is kept, so the locator doesn't hold on to an activity passed
     * in.
     */
    public SystemCityLocator(@NonNull Context context, @NonNull Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Start locating system city. Returns false when there is no permission or usable system provider.
     */
    @SuppressLint("MissingPermission")
    public boolean startLocating() {
        // These early false returns mean no callback will follow, and the caller must handle the
        // missing permission or provider itself.
        if (!hasLocationPermission()) {
            return false;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        String provider = pickProvider();
        if (provider == null) {
            return false;
        }
        // This may return null, which isFreshLocation treats as not fresh.
        Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
        if (isFreshLocation(lastKnownLocation)) {
            geocodeAsync(lastKnownLocation);
            return true;
        }
        try {
            // From API 30, getCurrentLocation delivers one fix, or null, on the main executor.
            // Older versions use a one-shot listener on the main looper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cancellationSignal = new CancellationSignal();
                locationManager.getCurrentLocation(provider,
                        cancellationSignal,
                        context.getMainExecutor(),
                        this::handleSingleLocation);
            } else {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        // Removing the listener also nulls the field, so a later cancel skips
                        // removeUpdates.
                        removeListener();
                        geocodeAsync(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(@NonNull String provider) {
                    }

                    @Override
                    public void onProviderDisabled(@NonNull String provider) {
                    }
                };
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            }
            // True means a result or an error will reach the callback later, unless cancel runs
            // first.
            return true;
        } catch (RuntimeException throwable) {
            postFailure(throwable);
            return true;
        }
    }

    /**
     * Stop listening and geocoding; callbacks that are still pending are dropped.
     */
    public void cancel() {
        // Set first, so any task already running posts a callback that is then skipped.
        cancelled = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        removeListener();
        // shutdownNow interrupts a geocode that is running and drops queued ones. The next line
        // then drops posts already waiting on the main thread.
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the single fix on API 30 and above. Null means the provider produced no location.
     */
    public final void handleSingleLocation(@Nullable Location location) {
        if (location == null) {
            postFailure(new IllegalStateException("System location is unavailable"));
            return;
        }
        geocodeAsync(location);
    }

    public final void geocodeAsync(@NonNull Location location) {
        // resolveCity runs on the worker thread because getFromLocation blocks.
        executor.execute(() -> resolveCity(location));
    }

    public final void resolveCity(@NonNull Location location) {
        try {
            // Locale.CHINA sets the language of the address names the geocoder returns.
            Geocoder geocoder = new Geocoder(context, Locale.CHINA);
            // Only the best match is requested (max results 1). A null or empty list counts as no
            // address.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(),
                    1);
            if (addresses == null || addresses.isEmpty()) {
                throw new IllegalStateException("No address returned for system location");
            }
            Address address = addresses.get(0);
            // The city is chosen in this order: locality, then sub-admin area, then the admin area
            // itself, but only if it ends with the given character. So an address with no locality
            // and no sub-admin area, whose admin area ends in that character, gives the admin area
            // as the city.
            String adminArea = address.getAdminArea();
            String city = address.getLocality();
            if (isBlank(city)) {
                city = address.getSubAdminArea();
            }
            if (isBlank(city) && adminArea != null && adminArea.endsWith("\u5e02")) {
                city = adminArea;
            }
            if (isBlank(city)) {
                throw new IllegalStateException("No city returned for system location");
            }
            // Copied to an effectively final local so the main-thread lambda can capture it.
            String finalCity = city;
            // District is written before the post, so code in onSuccess sees the value for this
            // address.
            district = address.getSubLocality();
            mainHandler.post(() -> {
                // Checked on the main thread at delivery time, since cancel may have run after the
                // post.
                if (cancelled) {
                    return;
                }
                callback.onSuccess(address.getCountryName(), adminArea, finalCity);
            });
        } catch (Throwable throwable) {
            postFailure(throwable);
        }
    }

    public final void postFailure(@NonNull Throwable throwable) {
        // Posted rather than called directly, so onFailure always runs on the main thread, even
        // when the error came from startLocating's catch.
        mainHandler.post(() -> {
            if (!cancelled) {
                callback.onFailure(throwable);
            }
        });
    }

    public final boolean hasLocationPermission() {
        // Either coarse or fine permission is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public final String pickProvider() {
        // Network is preferred over GPS. With neither enabled, startLocating returns false.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    public final boolean isFreshLocation(@Nullable Location location) {
        if (location == null) {
            return false;
        }
        // Both values use elapsed realtime, so wall-clock changes don't affect the age. A fix from
        // 10 minutes ago gives 600,000,000,000 ns, which is under the 1,800,000,000,000 ns limit.
        // A negative delta is rejected.
        long elapsedRealtimeDeltaNanos = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        return elapsedRealtimeDeltaNanos >= 0 && elapsedRealtimeDeltaNanos <= MAX_LOCATION_AGE_MS * 1_000_000L;
    }

    public final boolean isBlank(String value) {
        // Whitespace-only strings count as blank, so such a locality falls through to the next
        // candidate.
        return value == null || value.trim().isEmpty();
    }

    public final void removeListener() {
        if (locationManager != null && locationListener != null) {
            try {
                // A SecurityException here is swallowed, so cancel still completes after
                // permission has been withdrawn.
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException ignored) {
            }
            // Nulled only when a listener existed, so repeated calls do nothing.
            locationListener = null;
        }
    }
}
