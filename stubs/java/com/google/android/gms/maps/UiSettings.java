// Stand-in for Google Maps' UI settings: it keeps the settings it is given.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean compassEnabled;
    private boolean myLocationButtonEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
