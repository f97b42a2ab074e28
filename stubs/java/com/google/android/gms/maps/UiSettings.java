// Stand-in for the Google Maps SDK, which draws and calls back only through Google Play services
// (a host program these machines lack). Only the members this app calls; no map is drawn.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
