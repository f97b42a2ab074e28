/*
 * Reads a last known location once, in the constructor. It tries the GPS provider first and the
 * network provider only if GPS gave none, and the getters expose the result.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location from the GPS or the network provider, read once when created.
 */
public class GPSTracker {

    Context context;
    Location location;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (location == null && locationManager.isProviderEnabled(provider)) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0.0 stands for no fix here, so canGetLocation is what tells it apart from a real zero
        // coordinate.
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
