/*
 * Shows a list of wiki entries, passed in through the intent as serializable maps of strings, as
 * colored pins on a map fragment, and opens a web view for an entry when its info window is
 * tapped. onCreate checks Play Services, reads the list and asks for the map asynchronously.
 * onMapReady stores the map, adds the first 15 pins and fits the camera. After that, the action
 * bar switches map types, refits the camera or adds 15 more pins. The bounding box fields and
 * lastWikiDisplayed are shared between the pin loop and the centering code, and every map call
 * needs mapView, which only onMapReady sets.
 */
package com.landano.worldexplorer;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MapViewActivity extends AppCompatActivity implements
        GoogleMap.OnInfoWindowClickListener, View.OnClickListener, OnMapReadyCallback {

    /**
     * Set from the debug_mode string resource; it only gates the Log.d calls of the action bar
     * buttons.
     */
    private boolean debugMode;
    private TextView mapTerms;
    /**
     * Read in onCreate. Each map is expected to hold wiki_title, wiki_stars,
     * wiki_stars_multipliedByTen, wiki_distance, wiki_lat and wiki_lon as strings, all read in
     * displayPinsFromPinItoPinJ.
     */
    private ArrayList<HashMap<String, String>> wikiHashMapArrayList;

    /**
     * Bounding box in degrees of the pins shown. The start values lie outside any valid latitude
     * and longitude, so the first pin replaces them; while min is still above max, centerMap falls
     * back to the whole world.
     */
    private float minLat = 100;
    private float maxLat = -100;
    private float minLon = 200;
    private float maxLon = -200;
    /**
     * Exclusive end index of the pins already on the map; the next "more" click starts here.
     */
    private int lastWikiDisplayed = 0;
    private final static int ACTIVITY_CODE = 7;
    private GoogleMap mapView;
    /**
     * Keeps getMapView from calling getMapAsync a second time while onMapReady is still pending.
     */
    private boolean mapRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_view);

        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // Without Play Services only the error dialog is shown; the list, the toolbar and the map
        // request are all skipped.
        if (status != ConnectionResult.SUCCESS) {
            AGTools.trackAction("MapActivity", "No Google Play Services",
                    "NoLabel", 0);
            int requestCode = 1122;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
                    requestCode);
            dialog.show();
        } else {

            String localDebug = getResources().getString(R.string.debug_mode);
            debugMode = false;
            // Only the exact text "true" turns debugging on.
            if (localDebug.equals("true")) {
                debugMode = true;
            }

            mapTerms = (TextView) findViewById(R.id.map_terms);
            mapTerms.setOnClickListener(this);

            // display map
            wikiHashMapArrayList = (ArrayList<HashMap<String, String>>) getIntent()
                    .getSerializableExtra("wikiHashMapArrayListKey");

            initGoogleActionBar();

            getMapView();

        } // if (status != ConnectionResult.SUCCESS)

    }

    // init a custom action bar
    void initGoogleActionBar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.mapToolbar);
        setSupportActionBar(myToolbar);

        // Remove title
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    // create menu and show it up
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_bar_menu, menu);
        // This reads the list size, so the list must already have been set by onCreate.
        initActionBarButtons(menu);

        return true;
    }

    private void initActionBarButtons(Menu menu) {
        // The labels are handed to AGTools as written, including the two character references
        // below.
        AGTools.initActionBarButton(this, menu, R.id.action_std, "std");
        AGTools.initActionBarButton(this, menu, R.id.action_sat, "sat");
        AGTools.initActionBarButton(this, menu, R.id.action_mix, "mix");
        AGTools.initActionBarButton(this, menu, R.id.action_center, "&#xf05b;");
        AGTools.initActionBarButton(this, menu, R.id.action_more, "&#xf067;");

        // disable "more" button when
        // - only one wiki is displayed
        if (wikiHashMapArrayList.size() == 1) {
            menu.findItem(R.id.action_more).setVisible(false);
        }

    }

    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        int id = item.getItemId();

        // The map buttons wait for the map, which is only set in onMapReady.
        if (mapView == null) {
            return super.onOptionsItemSelected(item);
        }

        // Each map branch returns true to mark the click as handled; only unknown ids go to the
        // superclass.
        if (id == R.id.action_std) {
            if (debugMode) {
                Log.d("MyApp", "click on standardButton");
            }
            mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            returnValue = true;
        } else if (id == R.id.action_sat) {
            if (debugMode) {
                Log.d("MyApp", "click on satelliteButton");
            }
            mapView.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            returnValue = true;
        } else if (id == R.id.action_mix) {
            if (debugMode) {
                Log.d("MyApp", "click on hybridButton");
            }
            mapView.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            returnValue = true;
        } else if (id == R.id.action_center) {
            if (debugMode) {
                Log.d("MyApp", "click on targetButton");
            }
            // Refits the camera to the current bounds without adding pins.
            postMapLoadingCentering();
            returnValue = true;
        } else if (id == R.id.action_more) {
            if (debugMode) {
                Log.d("MyApp", "click on plusButton");
            }
            // Asks for the next 15 pins, with the end clamped to the list size. For 40 entries the
            // clicks show 15, 30, then 40 pins; a further click adds no marker but still refits.
            displayPinsFromPinItoPinJ(lastWikiDisplayed,
                    lastWikiDisplayed + 15);
            postMapLoadingCentering();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    // a click on the balloon opens the corresponding WikiWebView
    @Override
    public void onInfoWindowClick(Marker marker) {

        String markerTitle = marker.getTitle();
        String mapTitle;

        // Markers are matched back to entries by title. With duplicate titles the first entry in
        // the list opens, and a marker whose title matches no entry does nothing.
        for (int i = 0; i < wikiHashMapArrayList.size(); i++) {
            HashMap<String, String> map = wikiHashMapArrayList.get(i);
            mapTitle = map.get("wiki_title");

            if (markerTitle.equals(mapTitle)) {
                openWikiWebViewAfterClickOnBubble(map);
                break;
            }

        } // for
    } // public void onInfoWindowClick(Marker marker)

    private void getMapView() {

        // Requests the map once. onResume calls this again, and mapView is only set in
        // onMapReady.
        if (mapView == null && !mapRequested) {
            mapRequested = true;

            SupportMapFragment mapFrag = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.mapView));
            mapFrag.getMapAsync(this);

        } // if (mapView == null)
    } // private void getMapView()

    private void postMapLoadingCentering() {
        // centerMap only registers a one-shot camera listener; the one-pixel scroll produces the
        // camera change that fires it.
        centerMap(minLat, maxLat, minLon, maxLon);
        // nudge the camera so that the map gets redrawn
        mapView.moveCamera(CameraUpdateFactory.scrollBy(1, 0));
    }

    // display pins from pin i to pin j
    private void displayPinsFromPinItoPinJ(int pinI, int pinJ) {
        // Adds markers for entries pinI up to pinJ exclusive, rebuilds the bounding box over every
        // shown entry and hands it to centerMap. mapView must already be set.
        float curLat;
        float curLon;
        double curStars;
        String curLatString;
        String curLonString;
        String wikiTitle;
        String wikiStars;
        String wikiStarsMultipliedByTen;
        String wikiDistance;

        // do not try to go beyond wikiHashMapArrayList.size() limitation;
        lastWikiDisplayed = Math.min(pinJ, wikiHashMapArrayList.size());

        // The notice appears whenever the end of the list is reached, including the first call
        // when the list has 15 or fewer entries; a one-entry list never shows it.
        if (lastWikiDisplayed == wikiHashMapArrayList.size()
                && wikiHashMapArrayList.size() > 1) {
            Toast.makeText(this,
                    "The maximum number of pins which can be displayed is reached.",
                    Toast.LENGTH_LONG).show();
        }

        // Init markers used. We define their shape using Drawable object.
        Drawable redMarker = getResources().getDrawable(R.drawable.pin_red);
        int markerWidth = redMarker.getIntrinsicWidth();
        int markerHeight = redMarker.getIntrinsicHeight();
        redMarker.setBounds(0, markerHeight, markerWidth, 0);

        Drawable orangeMarker = getResources().getDrawable(R.drawable.pin_orange);
        orangeMarker.setBounds(0, markerHeight, markerWidth, 0);

        Drawable grayMarker = getResources().getDrawable(R.drawable.pin_gray);
        grayMarker.setBounds(0, markerHeight, markerWidth, 0);

        // empty Min and Max Lat Lon corners
        minLat = 100;
        // The box is rebuilt from the pins alone on every call.
        maxLat = -100;
        minLon = 200;
        maxLon = -200;

        HashMap<String, String> map = new HashMap<String, String>();

        // The loop always starts at index 0, so the bounds cover every pin shown so far, not only
        // the newest ones; only the pins from pinI on are added, the others are on the map already.
        for (int i = 0; i < lastWikiDisplayed; i++) {
            map = wikiHashMapArrayList.get(i);
            wikiTitle = map.get("wiki_title");
            wikiStars = map.get("wiki_stars");
            wikiDistance = map.get("wiki_distance");
            wikiStarsMultipliedByTen = map.get("wiki_stars_multipliedByTen");
            // Stars arrive as ten times their value: "25" gives 2.5, which picks the orange pin
            // below.
            curStars = Double.parseDouble(wikiStarsMultipliedByTen) / 10;
            curLatString = map.get("wiki_lat");
            curLonString = map.get("wiki_lon");

            // Coordinates are stored as integer strings in millionths of a degree, so "48856600"
            // becomes 48.8566. A missing or non-numeric value throws here.
            curLat = Float.parseFloat(curLatString) / 1000000;
            curLon = Float.parseFloat(curLonString) / 1000000;

            if (curLat < minLat) {
                minLat = curLat;
            }
            if (curLat > maxLat) {
                maxLat = curLat;
            }
            if (curLon < minLon) {
                minLon = curLon;
            }
            if (curLon > maxLon) {
                maxLon = curLon;
            }

            // Earlier pins still widen the bounds above, but they already have markers, so they
            // are skipped here to avoid duplicates.
            if (i < pinI) {
                continue;
            }

            String starsString = wikiStars + " - ";
            // An entry whose stars are "-" shows only the distance in its snippet, for example "12
            // km" instead of "3 - 12 km".
            if (wikiStars.equals("-")) {
                starsString = "";
            }
            String snippet = starsString + wikiDistance;

            // Color bands: up to 1.5 stars is gray, above 1.5 up to 3.5 is orange, and above 3.5
            // is red.
            if (curStars <= 1.5) {
                mapView.addMarker(new MarkerOptions().position(
                        new LatLng(curLat, curLon)).title(wikiTitle)
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_gray)));

            } else if (curStars > 1.5 && curStars <= 3.5) {
                mapView.addMarker(new MarkerOptions().position(
                        new LatLng(curLat, curLon)).title(wikiTitle)
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_orange)));
            } else {
                mapView.addMarker(new MarkerOptions().position(
                        new LatLng(curLat, curLon)).title(wikiTitle)
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red)));
            }
        } // for

        // widen the area around its center if it is too small
        final float eps = 1.0f / (3600 * 6);
        final float span = 0.0023148148f;
        if ((maxLon - minLon) < eps) {
            float average = ((maxLon + minLon) / 2.0f);
            minLon = average - span;
            maxLon = average + span;
        }
        if ((maxLat - minLat) < eps) {
            float average = ((maxLat + minLat) / 2.0f);
            minLat = average - span;
            maxLat = average + span;
        }

        centerMap(minLat, maxLat, minLon, maxLon);

    }

    /**
     * Registers a camera change listener that, on the next change, moves the camera to fit the box
     * with 50 pixels of padding and then unregisters itself. Nothing moves until that change
     * happens.
     */
    private void centerMap(float minLat, float maxLat, float minLon,
                           float maxLon) {

        final float minLatFinal;
        final float maxLatFinal;
        final float minLonFinal;
        final float maxLonFinal;

        // if min > max then load all world
        if (minLat > maxLat) {
            minLat = -89;
            maxLat = 89;
        }
        if (minLon > maxLon) {
            minLon = -179;
            maxLon = 179;
        }

        // The parameters are reassigned above, so final copies are needed for the anonymous
        // listener to read them.
        maxLatFinal = maxLat;
        minLatFinal = minLat;
        maxLonFinal = maxLon;
        minLonFinal = minLon;

        // fit the bounds on the next camera change only
        mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {


            @Override
            public void onCameraChange(CameraPosition arg0) {
                LatLngBounds latLonBound = new LatLngBounds(new LatLng(
                        minLatFinal, minLonFinal), new LatLng(maxLatFinal,
                        maxLonFinal));
                mapView.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        latLonBound, 50));

                // listen only once
                mapView.setOnCameraChangeListener(null);
            }
        });
    }

    /**
     * Returns the activity's own list, not a copy.
     */
    public ArrayList<HashMap<String, String>> getWikiHashMapArrayList() {
        return wikiHashMapArrayList;
    }

    // Open a WikiWebView after a click on balloon
    private void openWikiWebViewAfterClickOnBubble(
            HashMap<String, String> wikiHashMap) {
        // The single entry is wrapped in a one-element list under the same key this activity
        // reads, so the web view gets the same data shape.
        ArrayList<HashMap<String, String>> tempWikiHashMapArrayList = new ArrayList<HashMap<String, String>>();
        tempWikiHashMapArrayList.add(wikiHashMap);

        Intent intent = new Intent(this, WikiWebViewActivity.class);
        intent.putExtra("wikiHashMapArrayListKey", tempWikiHashMapArrayList);
        startActivityForResult(intent, ACTIVITY_CODE);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on every resume; the guard in getMapView keeps the repeated calls to
        // a single map request.
        getMapView();
    }

    // Click on Google Map terms
    @Override
    public void onClick(View v) {

        // Only mapTerms registers this listener, so each click here shows the Play Services
        // license text in a dialog.
        String terms = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this);
        AGTools.displayAlertWithTitleAndMessage(this, "Google Maps terms of use", terms);
     }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mapView = googleMap;
        UiSettings uiSettings = mapView.getUiSettings();

        uiSettings.setCompassEnabled(true);
        // The compass is shown, but the built-in my-location button stays hidden even when the
        // location layer is on.
        uiSettings.setMyLocationButtonEnabled(false);

        // From Android M on, location permission is granted at run time, so the layer is enabled
        // only when fine or coarse access is held; older versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mapView.setMyLocationEnabled(true);
            }
        } else {
            mapView.setMyLocationEnabled(true);
        }

        // Shows the first 15 entries, or all of them if there are fewer, and starts the camera
        // fit.
        displayPinsFromPinItoPinJ(0, 15);

        mapView.setOnInfoWindowClickListener(this);

    }




}
