// Stand-in for the Google Maps SDK, which draws and calls back only through Google Play services
// (a host program these machines lack). Only the members this app calls; no map is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
