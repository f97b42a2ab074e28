/*
 * Declares one interpolation contract over Google Maps LatLng points. Spherical turns both ends
 * into unit vectors, blends them with slerp weights and turns the result back into degrees.
 */
package com.obbedor.onlineshop.helper;

import com.google.android.gms.maps.model.LatLng;

/**
 * Ways to find the point a given fraction of the way from a to b.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Along the great circle through both points.
     */
    class Spherical implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude), fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude), toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat), cosToLat = Math.cos(toLat);
            // Haversine central angle between the two points, in radians.
            double angle = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((fromLat - toLat) / 2), 2)
                    + cosFromLat * cosToLat * Math.pow(Math.sin((fromLng - toLng) / 2), 2)));
            // For points under about 1e-9 rad apart the sine below would be near zero, so the
            // start point is returned for every fraction.
            if (angle < 1e-9) return from;
            double sinAngle = Math.sin(angle);
            // Slerp weights: at fraction 0, a is 1 and b is 0, giving from; at 1 they swap, giving
            // to.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;
            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
            return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x)));
        }
    }
}
