/*
 * Runs a place-name search against the Geonames search web service on an AsyncTask and gives the
 * results to a ConnectorInterface as a list of string maps for a list adapter. The constructor
 * starts the task at once. doInBackground fetches the JSON reply, parses it into LocationObjects
 * and stores them in the locationList field. onPostExecute then runs on the UI thread, keeps one
 * map per distinct display title and calls updateUI. When the URI cannot be built or the reply
 * cannot be parsed as JSON, updateUI is still called, with an empty list.
 */
package com.landano.worldexplorer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Connection to Geonames
// Takes the JsonString sent by Geonames
// returns arrayList of hashMaps for adapter
public class GeonamesConnector {

    /**
     * Receives the finished list through updateUI, on the UI thread.
     */
    private ConnectorInterface parentObject;
    /**
     * Written by doInBackground on the worker thread and read in onPostExecute; AsyncTask orders
     * those two calls, so no locking is used. Stays null when the search fails.
     */
    private List<LocationObject> locationList;
    /**
     * Created in the constructor before the task starts, so onPostExecute always has a non-null
     * list to fill, or to pass along empty.
     */
    private ArrayList<HashMap<String, String>> locationHashMapArrayList;



    public GeonamesConnector(ConnectorInterface anActivityOrObject, String searchedString){

        parentObject = anActivityOrObject;

        locationHashMapArrayList = new ArrayList<>();




        // AsyncTask requires execute to be called from the UI thread, so this constructor must be
        // called there too.
        new LoadAndDisplaySearchResultsTask().execute(searchedString);//searchString
    } //

    // do in background thread
    private class LoadAndDisplaySearchResultsTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * The Bitmap result type goes unused; this always returns null and passes its outcome
         * through the locationList field instead.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            String searchedString = params[0];

            try {
                locationList = getLocationSetFromGeonamesForSearchedString(searchedString);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                MyApp.trackException(e);
            }

            return null;
        } // end of do in background

        // in UI thread
        @Override
        protected void onPostExecute(Bitmap result) {

            // remove duplicates and update locationHashMapArrayList
            if (locationList != null && locationList.size() > 0) {
                // A null list (failed search) or an empty one skips this step, so updateUI
                // receives an empty list.
                removeDoublons();
            }


            parentObject.updateUI(locationHashMapArrayList);

        } // end of post execute
    }//end of class


    // sends back a location list, or null if the reply could not be parsed
    private List<LocationObject> getLocationSetFromGeonamesForSearchedString(String searchedString) throws URISyntaxException {
        if(MyApp.debugMode) {
            Log.d("MyApp", "SearchViewActivity getLocationSetFromGeonamesForSearchedString(String searchedString)");
        }

        // The search text is percent-encoded by Uri.encode. lang takes MyApp.userLanguage, which
        // LanguageActivity sets to a language code. maxRows caps the reply at fifty results.
        URI geonamesURI = new URI(
                "https://ws.geonames.net/searchJSON?q=" + Uri.encode(searchedString) + "&lang=" + MyApp.userLanguage + "&fuzzy=0.8&maxRows=50&username=YOUR_GEONAMES_USERNAME");


        String geonamesJsonString = AGTools.getJsonStringForURI(geonamesURI);

        // This local shadows the field of the same name; doInBackground copies the return value
        // into the field.
        List<LocationObject> locationList = null;

        try {// if geonames replies in error, locationList stays null
            locationList =  getLocationListFromJsonString(geonamesJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            MyApp.trackException(e);
        }

        return locationList ;

    }//


    // parse json string sent by geonames
    // return a list of locationObjects
    private List<LocationObject> getLocationListFromJsonString(String geonamesJsonString) throws JSONException {
        AGTools.logd("MyApp", "SearchViewActivity getLocationListFromJsonString");

        // A reply without a top-level geonames array makes getJSONArray throw JSONException, which
        // the caller turns into a null list.
        JSONObject jObject = new JSONObject(geonamesJsonString); // json
        JSONArray geonamesJsonArray = jObject.getJSONArray("geonames"); // get geonames object

        List<LocationObject> locationList = new ArrayList<>();

        for (int i = 0; i < geonamesJsonArray.length(); i++) { // pick one location

            JSONObject locationJsonObject = geonamesJsonArray.getJSONObject(i);


            // These defaults stand in for keys missing from an entry, so an absent field becomes
            // "" or 0.0 instead of failing.
            String name = "";
            double lat = 0.0;
            double lng = 0.0;
            String countryName = "";
            String fclName = "";  // feature class name
            String countryCode = "";
            String adminName1 = "";
            String adminName2 = "";

            if (locationJsonObject.has("name")) {
                name = locationJsonObject.getString("name");
            }

            if (locationJsonObject.has("lat")) {
                lat = locationJsonObject.getDouble("lat");
            }

            if (locationJsonObject.has("lng")) {
                lng = locationJsonObject.getDouble("lng");
            }

            if (locationJsonObject.has("countryName")) {
                countryName = locationJsonObject.getString("countryName");
            }

            countryName = convertPalIfNecessary(countryName);



            if (locationJsonObject.has("fclName")) {
                fclName = locationJsonObject.getString("fclName");
            }



            if (locationJsonObject.has("countryCode")) {
                countryCode = locationJsonObject.getString("countryCode");
            }

            if (locationJsonObject.has("adminName1")) {
                adminName1 = locationJsonObject.getString("adminName1");
            }

            if (locationJsonObject.has("adminName2")) {
                adminName2 = locationJsonObject.getString("adminName2");
            }

            // disregard search result without coordinates or name
            if (lat != 0 && lng != 0 && !name.equals("")) {

                // Entries with lat or lng exactly 0, or with an empty name, are dropped above. The
                // list can therefore be shorter than the reply's array.
                LocationObject loc = new LocationObject(lat, lng, name, countryName, fclName, adminName1, adminName2, countryCode);


                locationList.add(loc);

            } // end of if not useless object

        }


        return locationList;
    }

    /**
     * Returns a single space when the name contains any of the three listed substrings
     * (case-sensitive) or equals the last phrase, ignoring case. Any other name comes back
     * unchanged. removeDoublons treats " " like "" and leaves the country out of the title.
     */
    public String convertPalIfNecessary(String countryName){
        if(countryName.contains("Palestin")){
            countryName = " ";
        }

        if(countryName.contains("palestin")){
            countryName = " ";
        }

        if(countryName.contains("פלסטינה")){
            countryName = " ";
        }

        if(countryName.equalsIgnoreCase("השטחים הפלסטיניים")){
            countryName = " ";
        }
        return countryName;
    }






    /**
     * Keeps the first LocationObject for each display title, in reply order, and drops later ones
     * with the same title. Each kept result is appended to locationHashMapArrayList as a map.
     */
    private void removeDoublons() {





        // remove doubles if displayed title is the same in list
        for (int i=0; i<locationList.size(); i++) {

            LocationObject curLoc = locationList.get(i);

            // Built as name, then adminName2, adminName1 and countryName, each joined with ", "
            // unless it is empty or a single space. For example, Springfield with no adminName2,
            // adminName1 Illinois and country United States gives "Springfield, Illinois, United
            // States".
            String displayedTitle = curLoc.name;

            if ( !curLoc.adminName2.equals("") && !curLoc.adminName2.equals(" ")  ) {
                displayedTitle  = displayedTitle + ", " + curLoc.adminName2;
            }

            if ( !curLoc.adminName1.equals("") && !curLoc.adminName1.equals(" ")  ) {
                displayedTitle  = displayedTitle + ", " + curLoc.adminName1;
            }

            if ( !curLoc.countryName.equals("") && !curLoc.countryName.equals(" ")  ) {
                displayedTitle  = displayedTitle + ", " + curLoc.countryName;
            }


            // eliminate duplicates
            if ( displayedTitleNotYetAddedToList(displayedTitle, locationHashMapArrayList) ) {


                HashMap<String, String> map = new HashMap<String, String>();
                map.put("name", curLoc.name);
                // Stored as integer microdegrees; the cast truncates toward zero. For example,
                // 12.5 becomes "12500000".
                map.put("lat", Integer.toString((int)(curLoc.latitude * 1e6))); // microdegrees
                map.put("lng", Integer.toString((int)(curLoc.longitude * 1e6))); // microdegrees
                map.put("countryName", curLoc.countryName);
                map.put("fclName", curLoc.fclName);

                map.put("displayedTitle", displayedTitle); // name + admin names + country

                locationHashMapArrayList.add(map);



            }


        }// end of for i loop going over geonames list

    }

    /**
     * A linear scan that stops at the first match, so the whole pass is quadratic in the number of
     * results. A map without a displayedTitle key never counts as a match.
     */
    private boolean displayedTitleNotYetAddedToList(String displayedTitle, ArrayList<HashMap<String, String>> theLocationHashMapArrayList){

        boolean displayedTitleNotYetAddedToList = true;


        for (int i=0 ; i< theLocationHashMapArrayList.size() && displayedTitleNotYetAddedToList ; i++ ) { // checking each item for duplicates


            String curDisplayedTitle = theLocationHashMapArrayList.get(i).get("displayedTitle");


            if ( curDisplayedTitle != null &&  curDisplayedTitle.equals(displayedTitle) ) { //duplicate found

                displayedTitleNotYetAddedToList = false;
            }


        }

        return displayedTitleNotYetAddedToList;
    }










}
