/*
 * Sends requests to the app's server over HTTPS, and the constructor decides which one. The
 * latitude/longitude constructor fetches nearby place entries, the search constructor logs a
 * query, and the no-argument one only sets the base address. Each of the first two starts its
 * AsyncTask immediately. Both tasks build a query URL that carries a key from hashIntFromStringV1,
 * then download and parse the JSON reply into wikis through manageStringUrl, getDataFromJsonString
 * and initWikiArrayWithJsonObject. Only the nearby task passes that list on, to
 * MyApp.mainActivity.updateUI.
 */
package com.landano.worldexplorer;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnector {

	/**
	 * Base address without a scheme; manageStringUrl puts https: in front of the full request
	 * string before parsing it as a URI.
	 */
	private String serverUrl;
	/**
	 * Each ServerConnector has its own list. It stays null until a reply with a results array is
	 * parsed, and onPostExecute uses that null check to decide whether to update the main
	 * activity.
	 */
	private ArrayList<Wiki> wikis;

	// constructeur vide
	public ServerConnector() {
		serverUrl = "//api.sample-server.example/v2";
	}

	// envoyer la requête au serveur
	public ServerConnector(double aLatitude, double aLongitude) {

		serverUrl = "//api.sample-server.example/v2";
		// The coordinates travel to the task as strings and are parsed back as floats there to
		// compute the key.
		new GetWikisForLatLongTask().execute(aLatitude + "", aLongitude + "");

	}

	// logger une recherche sur le serveur
	public ServerConnector(SearchViewActivity searchViewActivity, String aStringToSearch) {

		serverUrl = "//api.sample-server.example/v2";
		new LogSearchTask().execute(aStringToSearch);

	}

	private class GetWikisForLatLongTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			String aLatString = params[0];
			String aLongString = params[1];

			float aLatFloat = Float.parseFloat(aLatString);
			float aLongFloat = Float.parseFloat(aLongString);

			// Sent as 1 when MyApp.englishDisplayed is set and as 0 otherwise.
			int includeEnglishInt = 0;

			if (MyApp.englishDisplayed) {
				includeEnglishInt = 1;
			}
			// The key's time argument is the rounded sum of both absolute coordinates times 100:
			// for lat 48.85 and lon 2.35 that is round(4885 + 235) = 5120.
			String stringUrl = serverUrl + "/request.php?action=findNearbyWikis&&lat=" + aLatString + "&lon="
					+ aLongString + "&key="
					+ hashIntFromStringV1("", Math.round(Math.abs(aLatFloat) * 100 + Math.abs(aLongFloat) * 100))
					+ "&language=" + MyApp.userLanguage + "&maxRows=200&includeEnglish=" + includeEnglishInt;

			if (MyApp.debugMode) {
				Log.d("Kim", "stringUrl = " + stringUrl);
			}

			try {
				manageStringUrl(stringUrl);
			} catch (IOException e) {
				MyApp.trackException(e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread after doInBackground. If the download threw, the
			// reply was not a JSON object, or it had no results array, wikis is still null and
			// nothing is sent.
			if (wikis != null) {
				Log.d("MyApp", "######################################## onPostExecute");
				Log.d("MyApp", "[connector.recipes count] >0");

				// mettre à jour l'activité principale
				MyApp.mainActivity.updateUI(wikis);
			}
		}
	}

	private class LogSearchTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			String aStringToSearch = params[0];
			String countryCode = Locale.getDefault().getCountry();

			// The query is URI-encoded for the q parameter and is also the tag hashed into the
			// key; the key's time argument is 0.
			String stringUrl = serverUrl + "/request.php?action=logSearch&q=" + Uri.encode(aStringToSearch) + "&language="
					+ MyApp.userLanguage + "&countryCode=" + countryCode + "&platform=Android&key="
					+ hashIntFromStringV1(aStringToSearch, 0) + "&source=geonames";

			if (MyApp.debugMode) {
				Log.d("Kim", "stringUrl = " + stringUrl);
			}

			try {
				manageStringUrl(stringUrl);

			} catch (IOException e) {
				MyApp.trackException(e);
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * manageStringUrl still parses the logging reply into wikis, but nothing is done with it
		 * here.
		 */
		@Override
		protected void onPostExecute(Void result) {
		}
	}

	// télécharger une Url au format String
	private void manageStringUrl(String urlString) throws IOException {
		// If the string does not parse, the error is reported and theURI is still null when it is
		// passed to AGTools.getJsonStringForURI.
		URI theURI = null;
		try {
			// Over HTTPS. The leading "//" of serverUrl makes the host the authority; the search text
			// is already encoded where the URL is built.
			theURI = new URI("https:" + urlString);
		} catch (URISyntaxException e1) {
			MyApp.trackException(e1);
			e1.printStackTrace();
		}

		// download JSONString from server
		String jsonString = null;

		Log.d("MyApp", "######################################## pré getJsonStringForURI");
		jsonString = AGTools.getJsonStringForURI(theURI);
		Log.d("MyApp", "######################################## post getJsonStringForURI");
		if (MyApp.debugMode) {
			Log.d("MyApp", "jsonString = " + jsonString);
		}

		try {
			// JSON errors are reported and stop here; an IOException from the download goes up to
			// the calling task's catch.
			getDataFromJsonString(jsonString);

		} catch (JSONException e) {
			MyApp.trackException(e);
			e.printStackTrace();
		}
		Log.d("MyApp", "######################################## post getDataFromJsonString");
	}

	private void getDataFromJsonString(String fullJsonString) throws JSONException {
		Log.d("MyApp", "RecipesServerConnector.java getDataFromJsonString(String fullJsonString)");
		Log.d("MyApp", "fullJsonString = " + fullJsonString);
		// Text that does not parse as a JSON object leaves wikis unchanged.
		boolean isJSONValidBool = isJSONValid(fullJsonString);
		if (isJSONValidBool) {

			JSONObject jObject = new JSONObject(fullJsonString);
			initWikiArrayWithJsonObject(jObject);

		}

	}

	private void initWikiArrayWithJsonObject(JSONObject dataObject) throws JSONException {
		Log.d("MyApp", "RecipesServerConnector.java initRecipesArrayWithJsonObject(JSONObject dataObject)");
		// getJSONArray throws before wikis is replaced when results is missing, so an earlier list
		// survives. Once the list is replaced, an error in a later element leaves the entries
		// added so far.
		JSONArray jsonArray = dataObject.getJSONArray("results");
		wikis = new ArrayList<Wiki>();

		// populate the array
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Wiki wiki = new Wiki();

			// An entry whose languagetitle is the literal text null is dropped unless English is
			// displayed. An entry without that key is kept with no language title.
			if (jsonObject.has("languagetitle")) {

				String aLanguageTitle = jsonObject.getString("languagetitle");

				// on n'indique jamais les titres à null, sauf en anglais
				if ((!aLanguageTitle.equals("null")) || (MyApp.englishDisplayed)) {
					wiki.setLanguageTitle(aLanguageTitle);
				} else {
					// on passe à l'élément suivant
					continue;
				}
			}

			if (jsonObject.has("entitle")) {
				String enTitle = jsonObject.getString("entitle");

				wiki.setEnTitle(enTitle);
			}
			if (jsonObject.has("stars")) {
				double stars = jsonObject.getDouble("stars");
				wiki.setStars(stars);
			}
			if (jsonObject.has("latitude")) {
				wiki.setLatitude(jsonObject.getDouble("latitude"));
			}
			if (jsonObject.has("longitude")) {
				wiki.setLongitude(jsonObject.getDouble("longitude"));
			}
			if (jsonObject.has("distance")) {
				wiki.setDistance(jsonObject.getDouble("distance"));
			}

			// The image and link fields are public on Wiki and are assigned directly; every other
			// value goes through a setter.
			if (jsonObject.has("fullImageUrl")) {
				wiki.fullImageUrl = jsonObject.getString("fullImageUrl");
			}

			if (jsonObject.has("imageThumbUrl")) {
				wiki.imageThumbUrl = jsonObject.getString("imageThumbUrl");
			}

			if (jsonObject.has("imageSourceCreditsUrl")) {
				wiki.imageSourceCreditsUrl = jsonObject.getString("imageSourceCreditsUrl");
			}
			
			if (jsonObject.has("url")) {
				wiki.url = jsonObject.getString("url");
			}
			wikis.add(wiki);
		}
		Log.d("MyApp", "fin initWikisArrayWithJsonObject");
	}

	/**
	 * Parses the text only to test it, so a valid reply is parsed twice. A failure is reported
	 * through MyApp.trackException and gives false.
	 */
	public boolean isJSONValid(String test) {
		boolean testBool;
		try {
			new JSONObject(test);
			testBool = true;
		} catch (JSONException ex) {
			testBool = false;

			MyApp.trackException(ex);
		}
		return testBool;
	}

	/**
	 * Counts lowercase a, e, i, o, u, b, c and d in mapTag, adds one to each count, and weights
	 * them by 1, 3, 5, 7, 11, 13, 17 and 19. It then mixes in mapTime and folds the sum into 123
	 * to 885 when it is non-negative. Example: cab with mapTime 0 gives 2 for a, b and c and 1 for
	 * the rest, so number0 is 107, number1 is 754, and the result is 754 % 763 + 123 = 877.
	 */
	private int hashIntFromStringV1(String mapTag, int mapTime) {
		int hashInt;
		int a = countOccurrencesInStringOfChar(mapTag, "a") + 1;
		int e = countOccurrencesInStringOfChar(mapTag, "e") + 1;
		int i = countOccurrencesInStringOfChar(mapTag, "i") + 1;
		int o = countOccurrencesInStringOfChar(mapTag, "o") + 1;
		int u = countOccurrencesInStringOfChar(mapTag, "u") + 1;
		int b = countOccurrencesInStringOfChar(mapTag, "b") + 1;
		int c = countOccurrencesInStringOfChar(mapTag, "c") + 1;
		int d = countOccurrencesInStringOfChar(mapTag, "d") + 1;

		int number0 = a + e * 3 + i * 5 + o * 7 + u * 11 + b * 13 + c * 17 + d * 19;
		int number1 = number0 * 7 + mapTime * 13 + 5;
		int number2 = number1 % 763 + 123;
		hashInt = number2;

		return hashInt;
	}

	/**
	 * Each character is compared as a one-character string, so only a single-character search
	 * string can ever match; the match is case-sensitive.
	 */
	int countOccurrencesInStringOfChar(String stringToSearchThrough, String stringToSearchFor) {
		int i = 0;
		for (int pos = 0; pos < stringToSearchThrough.length(); pos++) {
			String thisChar = Character.toString(stringToSearchThrough.charAt(pos));
			if (thisChar.equals(stringToSearchFor)) {
				i++;
			}
		}
		return i;
	}

}
