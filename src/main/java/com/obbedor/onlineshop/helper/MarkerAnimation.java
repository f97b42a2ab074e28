/*
 * Moves a marker from its current position towards a target by reposting one Runnable on the main
 * looper about every 16 ms. Each tick maps the elapsed time to an eased fraction and asks the
 * supplied LatLngInterpolator for that point.
 */
package com.obbedor.onlineshop.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker smoothly to a new position over three seconds, stepping on the main thread.
 */
public class MarkerAnimation {

    private static final float DURATION = 3000;

    public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The value is clamped to 1, so the last tick lands exactly on finalPosition; for
                // example, 1500 ms elapsed gives t = 0.5.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / DURATION);
                float v = interpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
                // Reposting stops once t reaches 1, which ends the animation.
                if (t < 1) handler.postDelayed(this, 16);
            }
        });
    }
}
