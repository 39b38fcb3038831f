/*
 * Stand-in for Google Maps (play-services-maps), a Google renderer that no registry here serves:
 * written from this project's calls only, it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Where the camera is moved: a target and a zoom level.
 */
public class CameraUpdate {

    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
