package com.landano.worldexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Offline, the main screen lists the wikis of the database shipped in the app. */
@RunWith(RobolectricTestRunner.class)
public class OfflineWikisTest {

    private agActivity main;

    @Before
    public void startTheAppOffline() {
        main = Robolectric.buildActivity(agActivity.class).setup().get();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The search screen hands back a place, as SearchViewActivity does. */
    private void choosePlace(String lat, String lng) {
        main.findViewById(R.id.searchButton).performClick();
        HashMap<String, String> place = new HashMap<String, String>();
        place.put("lat", lat);
        place.put("lng", lng);
        Intent result = new Intent().putExtra("wikiHashMapArrayListKey", place);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 2, result);
    }

    @Test
    public void aChosenPlaceListsTheNearestWikisFirst() {
        MyApp.preferedUnit = "km";
        choosePlace("48853000", "2349900"); // Notre-Dame de Paris
        ListView list = (ListView) main.findViewById(R.id.wikiListView);
        // too few wikis around Paris alone: the search area widens until London's come in too
        assertEquals(32, list.getAdapter().getCount());
        HashMap<String, String> first = (HashMap<String, String>) list.getAdapter().getItem(0);
        assertEquals("Notre-Dame de Paris", first.get("wiki_title"));
        assertEquals("0.0 km", first.get("wiki_distance"));
        assertEquals("4.5", first.get("wiki_stars"));
        assertEquals("45", first.get("wiki_stars_multipliedByTen"));
        assertEquals("48853000", first.get("wiki_lat"));
        assertEquals("Sainte-Chapelle", ((HashMap<String, String>) list.getAdapter().getItem(1)).get("wiki_title"));
        String last = ((HashMap<String, String>) list.getAdapter().getItem(31)).get("wiki_title");
        assertEquals("Hyde Park", last);

        // a row without stars, and the map gets the same rows
        main.findViewById(R.id.mapButton).performClick();
        ArrayList<HashMap<String, String>> onTheMap = (ArrayList<HashMap<String, String>>) shadowOf(main)
                .getNextStartedActivity().getSerializableExtra("wikiHashMapArrayListKey");
        assertEquals(32, onTheMap.size());
        boolean unrated = false;
        for (HashMap<String, String> wiki : onTheMap) {
            unrated |= wiki.get("wiki_title").equals("Place de la Bastille") && wiki.get("wiki_stars").equals("-");
        }
        assertTrue(unrated);

        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WikiWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(first, ((ArrayList<?>) page.getSerializableExtra("wikiHashMapArrayListKey")).get(0));
    }

    @Test
    public void distancesFollowThePreferredUnit() {
        MyApp.preferedUnit = "mi";
        choosePlace("51500700", "-124600"); // Big Ben
        HashMap<String, String> second = (HashMap<String, String>) ((ListView) main.findViewById(R.id.wikiListView))
                .getAdapter().getItem(1);
        assertEquals("Westminster Abbey", second.get("wiki_title"));
        assertEquals("0.2 mi", second.get("wiki_distance"));
    }

    @Test
    public void theTitleSearchMatchesAtTheStartOfAnyWord() throws Exception {
        DBHelper db = new DBHelper(main, MyApp.screenWidth);
        db.createDataBase();
        db.openDataBase();
        List<Wiki> found = db.allocWikisFromDatabaseForSearchedString("tower");
        ArrayList<String> titles = new ArrayList<String>();
        for (Wiki wiki : found) {
            titles.add(wiki.getEnTitle());
        }
        assertEquals("[Eiffel Tower, Montparnasse Tower, Tower of London, Tower Bridge]", titles.toString());
        assertEquals(48.8584, found.get(0).getLatitude(), 1e-9);
        assertEquals(1, db.allocWikisFromDatabaseForSearchedString("musee d'").size());
        assertEquals(1, db.allocWikisFromDatabaseForSearchedString("lachaise").size());
        db.close();
    }
}
