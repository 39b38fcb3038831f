/*
 * Stand-in for Google Maps (play-services-maps), a Google renderer that no registry here serves:
 * written from this project's calls only, it draws no map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Shows a plain grey view where the map would be.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFB0BEC5);
        return view;
    }

    /**
     * Hands the fragment's one map over its view to the callback on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(requireView());
        }
        requireView().post(() -> callback.onMapReady(map));
    }
}
