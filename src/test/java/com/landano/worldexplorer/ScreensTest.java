package com.landano.worldexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** The language, map and page screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private agActivity main;

    @Before
    public void startTheApp() {
        main = Robolectric.buildActivity(agActivity.class).setup().get();
    }

    private static HashMap<String, String> wiki(int i, String stars, String starsTimesTen) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("wiki_title", "Wiki " + i);
        map.put("wiki_stars", stars);
        map.put("wiki_stars_multipliedByTen", starsTimesTen);
        map.put("wiki_distance", i + ".0 km");
        map.put("wiki_lat", Integer.toString(48000000 + i * 10000));
        map.put("wiki_lon", Integer.toString(2000000 + i * 20000));
        map.put("wiki_url", "http://wiki.example/" + i);
        return map;
    }

    private static MapViewActivity openMap(ArrayList<HashMap<String, String>> wikis) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class);
        intent.putExtra("wikiHashMapArrayListKey", wikis);
        return Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
    }

    private static GoogleMap mapOf(MapViewActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView))
                .getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static int distinctPins(GoogleMap map) {
        HashSet<String> titles = new HashSet<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles.size();
    }

    @Test
    public void choosingALanguageSavesItAndCloses() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.languageListView);
        assertEquals(37, list.getAdapter().getCount());

        list.performItemClick(null, 19, 19);
        assertEquals("fr", MyApp.userLanguage);
        assertEquals("fr", MyApp.preferences.getString("userLanguage", null));
        assertEquals("Language selected: Français (French)", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMapShowsFifteenPinsThenFifteenMoreUpToAll() {
        ArrayList<HashMap<String, String>> wikis = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 40; i++) {
            wikis.add(wiki(i, "3.0", "30"));
        }
        MapViewActivity activity = openMap(wikis);
        GoogleMap map = mapOf(activity);
        assertEquals(15, distinctPins(map));
        shadowOf(Looper.getMainLooper()).idle();
        LatLng opened = map.getCameraPosition().target;
        assertEquals("the map opens on its pins", (48.0 + 48.14) / 2, opened.latitude, 1e-4);
        assertEquals((2.0 + 2.28) / 2, opened.longitude, 1e-4);

        shadowOf(activity).clickMenuItem(R.id.action_more);
        assertEquals(30, distinctPins(map));
        shadowOf(Looper.getMainLooper()).idle();
        // the camera fits the pins shown
        LatLng target = map.getCameraPosition().target;
        assertEquals((48.0 + 48.29) / 2, target.latitude, 1e-4);
        assertEquals((2.0 + 2.58) / 2, target.longitude, 1e-4);

        shadowOf(activity).clickMenuItem(R.id.action_more);
        assertEquals(40, distinctPins(map));
        assertEquals("The maximum number of pins which can be displayed is reached.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinColoursFollowTheStarsAndTheSnippetDropsMissingStars() {
        ArrayList<HashMap<String, String>> wikis = new ArrayList<HashMap<String, String>>();
        wikis.add(wiki(0, "-", "0"));
        wikis.add(wiki(1, "1.5", "15"));
        wikis.add(wiki(2, "1.6", "16"));
        wikis.add(wiki(3, "3.5", "35"));
        wikis.add(wiki(4, "3.6", "36"));
        GoogleMap map = mapOf(openMap(wikis));

        int[] expected = { R.drawable.pin_gray, R.drawable.pin_gray, R.drawable.pin_orange, R.drawable.pin_orange, R.drawable.pin_red };
        for (int i = 0; i < expected.length; i++) {
            assertEquals("pin " + i, expected[i], map.getMarkers().get(i).getIcon().getResourceId());
        }
        assertEquals("0.0 km", map.getMarkers().get(0).getSnippet());
        assertEquals("1.5 - 1.0 km", map.getMarkers().get(1).getSnippet());
    }

    @Test
    public void theMapTypeButtonsAndTheTermsWork() {
        ArrayList<HashMap<String, String>> wikis = new ArrayList<HashMap<String, String>>();
        wikis.add(wiki(0, "2.0", "20"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class).putExtra("wikiHashMapArrayListKey", wikis);
        MapViewActivity loading = Robolectric.buildActivity(MapViewActivity.class, intent).create().get();
        assertFalse("a map button does nothing until the map is ready", loading.onOptionsItemSelected(new RoboMenuItem(R.id.action_sat)));

        MapViewActivity activity = openMap(wikis);
        GoogleMap map = mapOf(activity);
        assertFalse("no 'more' for a single wiki", shadowOf(activity).getOptionsMenu().findItem(R.id.action_more).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_sat);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.action_mix);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        shadowOf(activity).clickMenuItem(R.id.action_std);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        activity.findViewById(R.id.map_terms).performClick();
        assertEquals("Google Maps terms of use", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aTapOnAPinBubbleOpensItsPage() {
        ArrayList<HashMap<String, String>> wikis = new ArrayList<HashMap<String, String>>();
        wikis.add(wiki(0, "2.0", "20"));
        wikis.add(wiki(1, "4.0", "40"));
        MapViewActivity activity = openMap(wikis);
        GoogleMap map = mapOf(activity);

        map.clickInfoWindow(map.getMarkers().get(1));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WikiWebViewActivity.class.getName(), page.getComponent().getClassName());

        WikiWebViewActivity pageActivity = Robolectric.buildActivity(WikiWebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) pageActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://wiki.example/1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Wiki 1", pageActivity.getTitle().toString());
    }
}
