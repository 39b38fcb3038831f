/*
 * Stand-in for Google Maps (play-services-maps), a Google renderer that no registry here serves:
 * written from this project's calls only, it draws no map.
 */
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * No map toolbar is drawn by this stand-in.
     */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
