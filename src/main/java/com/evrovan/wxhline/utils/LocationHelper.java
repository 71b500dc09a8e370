/*
 * Finds the device position in two steps. getLastLocation scans the cached fixes of the enabled
 * providers and keeps the newest by fix time. requestLocation tries that first, and only when
 * nothing is cached asks the first enabled non-passive provider for one update on the main looper.
 * Every result goes to a LocationCallback as an immutable LocationInfo pair.
 */
package com.evrovan.wxhline.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// The device position, from the system's last known locations or a fix asked for.
public class LocationHelper {

    /**
     * The only code this class passes to onFailure, for both a missing provider and a missing
     * permission.
     */
    public static final int ERROR_NO_LOCATION = 1;

    public static class LocationInfo {
        private final double longitude;
        private final double latitude;

        public LocationInfo(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        /**
         * "longitude,latitude".
         */
        public String getLocationString() {
            // Longitude comes first: longitude 10.5 and latitude -3.25 give "10.5,-3.25".
            return longitude + "," + latitude;
        }
    }

    public interface LocationCallback {
        void onSuccess(LocationInfo locationInfo);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * The newest last known fix over the enabled providers, or null when there is none or
     * location access is not granted.
     */
    public static LocationInfo getLastLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only the providers that are enabled.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                // Strictly newer wins, so when two fixes share a time the provider listed first is
                // kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.warn("LocationHelper -> no location permission: " + e);
        }
        return best == null ? null : new LocationInfo(best.getLongitude(), best.getLatitude());
    }

    /**
     * onSuccess with the last known location when there is one, else with the next fix of an enabled
     * provider; onFailure when no provider is enabled or location access is not granted.
     */
    public static void requestLocation(Context context, final LocationCallback callback) {
        LocationInfo info = getLastLocation(context);
        if (info != null) {
            // When a cached fix exists, the callback runs at once, before requestLocation returns.
            callback.onSuccess(info);
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A copy is made because the next line changes the list.
        List<String> providers = new ArrayList<String>(lm.getProviders(true));
        // The passive provider only relays fixes that others ask for, so on its own it might never
        // deliver one.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            callback.onFailure(ERROR_NO_LOCATION, "no location provider enabled");
            return;
        }
        try {
            // The listener runs on the main thread. If no fix ever arrives, neither callback is
            // called.
            lm.requestSingleUpdate(providers.get(0), new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onSuccess(new LocationInfo(location.getLongitude(), location.getLatitude()));
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            callback.onFailure(ERROR_NO_LOCATION, "no location permission: " + e);
        }
    }
}
