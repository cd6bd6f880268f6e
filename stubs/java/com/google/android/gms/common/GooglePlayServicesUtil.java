// Stand-in for Google Play services' availability check. The Google Play services app can't run
// here; the map stand-in of com.google.android.gms.maps takes its place, so services count as
// available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton("OK", null)
                .create();
    }

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "This map is a stand-in for Google Maps: it keeps the markers and the camera and draws a plain background.";
    }
}
