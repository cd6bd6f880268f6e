/*
 * Drives agActivity and SearchViewActivity under Robolectric against StandInServer, which is
 * started before each test, though only its first start in a JVM opens the server. openSearch
 * clicks main's search button and builds SearchViewActivity from the captured for-result intent.
 * searchFor types text, presses OK and polls with waitFor until the list has an adapter. A picked
 * place comes back as result code 2 with a HashMap under "wikiHashMapArrayListKey". Handing that
 * to main with receiveResult is expected to fill the wiki list, which the tests poll until it
 * reaches a given size, and rows pulls one key from each HashMap row so assertions compare plain
 * strings.
 */
package com.landano.worldexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Place search and nearby wikis, through the app's own screens, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    private agActivity main;
    /**
     * Set by openSearch and handed back to receiveResult, so main takes the reply as the answer to
     * that same request.
     */
    private ShadowActivity.IntentForResult searchRequest;

    @Before
    public void startTheServersAndTheApp() throws Exception {
        StandInServer.start();
        // setup takes the activity through create, start and resume, so its views exist before any
        // click.
        main = Robolectric.buildActivity(agActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks ask the stand-in. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Runs what has been posted to the main looper, so work handed back to the main thread
            // can progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private SearchViewActivity openSearch() {
        main.findViewById(R.id.searchButton).performClick();
        searchRequest = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SearchViewActivity.class, searchRequest.intent).setup().get();
    }

    private static void searchFor(SearchViewActivity search, String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.searchEditText)).setText(text);
        search.findViewById(R.id.searchOKButton).performClick();
        // The wait ends once any adapter is set, not at a given count, so callers that need more
        // rows, such as the spoken search, poll again.
        waitFor(() -> ((ListView) search.findViewById(R.id.searchListView)).getAdapter() != null);
    }

    private static ArrayList<String> rows(Activity activity, int listId, String key) {
        Adapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        ArrayList<String> rows = new ArrayList<String>();
        // A null adapter yields an empty list rather than an exception, which lets callers poll on
        // size before anything is shown.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(((HashMap<String, String>) adapter.getItem(i)).get(key));
        }
        return rows;
    }

    private static ArrayList<String> places(SearchViewActivity search) {
        return rows(search, R.id.searchListView, "displayedTitle");
    }

    private ArrayList<String> wikiTitles() {
        return rows(main, R.id.wikiListView, "wiki_title");
    }

    @Test
    public void aPlaceSearchedAndPickedFillsTheMainScreenFromTheServer() throws Exception {
        SearchViewActivity search = openSearch();
        searchFor(search, "paris");
        // StandInServer keeps matches in the order of places.json, so this order is fixed.
        assertEquals(Arrays.asList("Paris, Paris, Île-de-France, France", "Paris, Lamar County, Texas, United States",
                "Paris, Henry County, Tennessee, United States"), places(search));
        // Polled because the log entry may reach the server after the list shows; the entry is q,
        // language and countryCode joined by spaces.
        waitFor(() -> StandInServer.loggedSearches().contains("paris en US"));

        ((ListView) search.findViewById(R.id.searchListView)).performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals(2, shadowOf(search).getResultCode());
        HashMap<String, String> place = (HashMap<String, String>) shadowOf(search).getResultIntent()
                .getSerializableExtra("wikiHashMapArrayListKey");
        assertEquals("48853410", place.get("lat"));

        // Passes the pick back to main as the answer to searchRequest, after which the wiki list
        // is expected to fill.
        shadowOf(main).receiveResult(searchRequest.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> wikiTitles().size() == 27);
        assertEquals("Notre-Dame de Paris", wikiTitles().get(0));
        // StandInServer builds this from the page language and the title with spaces turned into
        // underscores, so Notre-Dame de Paris becomes Notre-Dame_de_Paris.
        assertEquals("https://en.wikipedia.org/wiki/Notre-Dame_de_Paris", rows(main, R.id.wikiListView, "wiki_url").get(0));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        SearchViewActivity search = openSearch();
        searchFor(search, "atlantis");
        assertEquals(0, places(search).size());
        assertEquals("No results found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aSearchWithAnAmpersandAsksForAllItsWords() throws Exception {
        SearchViewActivity search = openSearch();
        // The server splits the raw query on &, so the row matches only if the app encodes the
        // ampersand and all three words arrive.
        searchFor(search, "Trinidad & Tobago");
        assertEquals(Arrays.asList("Trinidad & Tobago, Trinidad and Tobago"), places(search));
    }

    @Test
    public void aSpokenSearchRunsOnlineAndSaysSoOffline() throws Exception {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // Registers an activity for the speech intent so the app finds a recognizer; the package
        // and class names are arbitrary.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        SearchViewActivity search = openSearch();
        assertEquals(View.VISIBLE, search.findViewById(R.id.speakButton).getVisibility());

        search.findViewById(R.id.speakButton).performClick();
        Intent speech = shadowOf(search).getNextStartedActivityForResult().intent;
        Intent spoken = new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("london", "lundun")));
        shadowOf(search).receiveResult(speech, Activity.RESULT_OK, spoken);
        assertEquals("london", ((EditText) search.findViewById(R.id.searchEditText)).getText().toString());
        waitFor(() -> places(search).size() == 2);
        assertEquals("London, Ontario, Canada", places(search).get(1));

        // With no active network, the same spoken result is replayed and must now end in the
        // offline dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(search).receiveResult(speech, Activity.RESULT_OK, spoken);
        assertEquals("No Internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void wikisWithoutATitleInTheLanguageComeOnlyWithEnglishTitles() throws Exception {
        MyApp.userLanguage = "fr";
        MyApp.englishDisplayed = false;
        // The click only queues the request; no search screen is built, and the reply is made by
        // hand with the lat and lng strings a pick would carry.
        main.findViewById(R.id.searchButton).performClick();
        HashMap<String, String> paris = new HashMap<String, String>();
        paris.put("lat", "48853410");
        paris.put("lng", "2348800");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 2,
                new Intent().putExtra("wikiHashMapArrayListKey", paris));
        // 24 rather than 27: wikis sent with the title "null" for fr are expected to stay hidden
        // until English is turned on.
        waitFor(() -> wikiTitles().size() == 24);
        assertEquals("Notre-Dame de Paris", wikiTitles().get(0));
        assertTrue(wikiTitles().contains("Tour Eiffel"));
        assertTrue(!wikiTitles().contains("Conciergerie"));

        main.findViewById(R.id.englishButton).performClick();
        waitFor(() -> wikiTitles().size() == 27);
        assertTrue(wikiTitles().contains("Conciergerie"));
    }

    @Test
    public void loadImageReplacesThePlaceholderWithTheThumbnail() throws Exception {
        Wiki wiki = new Wiki();
        Drawable placeholder = wiki.wikiDrawable;
        wiki.imageThumbUrl = "https://api.sample-server.example/v2/thumbs/thumb.png";
        wiki.loadImage();
        waitFor(() -> wiki.wikiDrawable != placeholder);
        assertEquals(32, wiki.wikiDrawable.getIntrinsicWidth());
    }
}
