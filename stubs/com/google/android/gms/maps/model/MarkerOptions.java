/*
 * Stand-in for Google Maps (play-services-maps), a Google renderer that no registry here serves:
 * written from this project's calls only, it draws no map.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
