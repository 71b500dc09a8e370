package com.evrovan.wxhline.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

// The device position, from the system's last known locations.
public class LocationHelper {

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
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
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
     * Calls back at once: onSuccess with the last known location, onFailure when there is none.
     */
    public static void requestLocation(Context context, LocationCallback callback) {
        LocationInfo info = getLastLocation(context);
        if (info != null) {
            callback.onSuccess(info);
        } else {
            callback.onFailure(ERROR_NO_LOCATION, "no last known location");
        }
    }
}
