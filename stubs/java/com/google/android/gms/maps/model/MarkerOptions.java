// Stand-in for the Google Maps SDK, which draws and calls back only through Google Play services
// (a host program these machines lack). Only the members this app calls; no map is drawn.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
