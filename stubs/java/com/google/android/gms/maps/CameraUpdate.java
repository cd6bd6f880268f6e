// Stand-in for Google Maps' camera update: a move to the center of some bounds, or a scroll by
// pixels, which leaves the target where it is since this stand-in draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    CameraPosition applyTo(CameraPosition position) {
        return bounds == null ? position : new CameraPosition(bounds.getCenter());
    }
}
