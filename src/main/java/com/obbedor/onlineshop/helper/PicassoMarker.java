package com.obbedor.onlineshop.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * A Picasso target that puts the loaded image on a map marker. Picasso holds targets weakly, so
 * each one is kept here until its load ends.
 */
public class PicassoMarker implements Target {

    private static final Set<PicassoMarker> PENDING = new HashSet<>();

    Marker marker;

    public PicassoMarker(Marker marker) {
        this.marker = marker;
        PENDING.add(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        PENDING.remove(this);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        PENDING.remove(this);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PicassoMarker && marker.equals(((PicassoMarker) o).marker);
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }
}
