// Stand-in for Google Maps' GoogleMap: nothing is drawn; it keeps the markers added and the last
// camera move so that they can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** The last camera move, or null before any. */
    public CameraUpdate getCamera() {
        return camera;
    }
}
