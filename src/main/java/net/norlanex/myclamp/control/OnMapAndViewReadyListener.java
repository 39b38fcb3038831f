/*
 * Waits for two independent events, the asynchronous delivery of the map and a layout of the
 * fragment's view with a nonzero size, and forwards the map to the listener once both have
 * happened. onMapReady and onGlobalLayout each record their half and then call
 * fireCallbackIfReady, so whichever event arrives second triggers the forward. The fragment's view
 * must already exist when the constructor runs, because getView() is used right away.
 */
package net.norlanex.myclamp.control;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Calls the listener's onMapReady once both the map and the map fragment's view layout are ready.
 */
public class OnMapAndViewReadyListener implements ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

    /**
     * Gets the map once the map fragment's view has been laid out.
     */
    public interface OnGlobalLayoutAndMapReadyListener {
        void onMapReady(GoogleMap googleMap);
    }

    private final View mapView;
    private final OnGlobalLayoutAndMapReadyListener listener;
    private boolean isViewReady = false;
    private GoogleMap googleMap;

    public OnMapAndViewReadyListener(SupportMapFragment mapFragment, OnGlobalLayoutAndMapReadyListener listener) {
        this.mapView = mapFragment.getView();
        this.listener = listener;
        // A view that already has a width and height needs no layout wait. Otherwise this object
        // registers itself and waits for the next global layout pass.
        if (mapView.getWidth() != 0 && mapView.getHeight() != 0) {
            isViewReady = true;
        } else {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        fireCallbackIfReady();
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first stops later layout passes from firing the callback again, so
        // a layout can set the ready flag only once.
        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        isViewReady = true;
        fireCallbackIfReady();
    }

    private void fireCallbackIfReady() {
        // Both halves are needed. For example, a map delivered before layout leaves isViewReady
        // false, so nothing happens until onGlobalLayout runs.
        if (isViewReady && googleMap != null) {
            listener.onMapReady(googleMap);
        }
    }
}
