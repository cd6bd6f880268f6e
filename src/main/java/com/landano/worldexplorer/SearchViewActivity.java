/*
 * Lets the user type or dictate a place name, runs a search for it and returns the chosen result
 * to the activity that opened this screen. A typed query starts from the OK button or the keyboard
 * action, and a spoken one from the speech recognizer's result in onActivityResult. Both go
 * through launchSearch, which shows the progress bar and hands the text to the connectors together
 * with this activity. A result list of string maps arrives through updateUI and is shown by
 * displaySearchResults. Tapping a row sends that row's map back as the activity result and
 * finishes.
 */
package com.landano.worldexplorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchViewActivity extends Activity implements View.OnClickListener, ConnectorInterface {
	private EditText searchEditText;
	private ProgressBar searchProgressBar;
	private ArrayAdapter listAdapter;
	private ListView wikiListView;
	/**
	 * Serves as the request code for speech recognition, which onActivityResult checks, and also
	 * as the result code set when handing a place or action back to the caller.
	 */
	private final int ACTIVITY_CODE = 2;
	private TextView loadingTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);

		RelativeLayout mainLLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		AGTools.resizeFontsOfView(mainLLayout, false);

		// on va chercher la résolution d'écran

		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		loadingTextView = (TextView) findViewById(R.id.loading_textview);

		TextView searchOKbutton = (TextView) findViewById(R.id.searchOKButton);
		searchOKbutton.setOnClickListener(this);
		searchOKbutton.setTypeface(MyApp.awesomeFont);
		searchOKbutton.setText(Html.fromHtml("&#xf002;"));

		searchProgressBar = (ProgressBar) findViewById(R.id.searchProgressbar);
		// Stays hidden until launchSearch makes it visible; updateUI removes it again with GONE.
		searchProgressBar.setVisibility(View.INVISIBLE);

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		// The action id given here is KeyEvent.KEYCODE_ENTER, which is why the listener below
		// compares actionId against that key code as well as against IME_ACTION_DONE.
		searchEditText.setImeActionLabel("OK !", KeyEvent.KEYCODE_ENTER);
		searchEditText.setTypeface(MyApp.tf);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// The two ids differ, so one editor action starts at most one search; any other
				// action returns false and is left to the system.
				if (actionId == KeyEvent.KEYCODE_ENTER) {
					launchSearch();
					handled = true;
				}
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					launchSearch();
					handled = true;
				}

				return handled;
			}
		});

		wikiListView = (ListView) findViewById(R.id.searchListView);

		// reconnaissance vocale
		TextView speakButton = (TextView) findViewById(R.id.speakButton);
		speakButton.setOnClickListener(this);
		speakButton.setTypeface(MyApp.awesomeFont);
		speakButton.setText(Html.fromHtml("&#xf130;"));
		// No installed activity answers the speech intent, so the mic button is hidden and cannot
		// start startVoiceRecognitionActivity.
		if (!isSpeakRecognitionSupported()) {
			speakButton.setVisibility(View.INVISIBLE);
		}

		if (MyApp.debugMode) {
			Log.d("MyApp", "SearchViewActivity started");
		}

	}

	/**
	 * Dispatches by view id; both buttons register this activity as their listener in onCreate.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.speakButton:
			startVoiceRecognitionActivity();
			break;

		case R.id.searchOKButton:
			if (MyApp.debugMode) {
				Log.d("MyApp", "click on searchOKbutton");
			}
			launchSearch();
			break;

		default:
			break;
		}
	}

	// lancer une recherche
	private void launchSearch() {
		if (MyApp.debugMode) {
			Log.d("MyApp", "SearchViewActivity launchSearch()");
		}

		// The progress bar is shown before the connectors start, and the current text goes to them
		// as is, including when it is empty.
		searchProgressBar.setVisibility(View.VISIBLE);
		CharSequence searchedCharSequence = searchEditText.getText();
		String searchedString = searchedCharSequence.toString();
		// In debug mode the ServerConnector, whose constructor starts the search-logging request,
		// is skipped, so only the GeonamesConnector search runs.
		if (!MyApp.debugMode) {
			new ServerConnector(this, searchedString);
		}
		new GeonamesConnector(this, searchedString);

	}

	private void displaySearchResults(ArrayList<HashMap<String, String>> locationHashMapArrayList) {

		// A null list leaves the current rows as they are; an empty list shows the no-results
		// dialog and still installs an empty adapter, which clears earlier rows.
		if (locationHashMapArrayList != null) {
			// on affiche un message si le tableau ne contient pas de lieu
			if (locationHashMapArrayList.size() == 0) {
				String message = "Sorry, no results found. Check if there are any typing mistakes and try again.";
				try {
					new AlertDialog.Builder(this).setTitle("No results found").setMessage(message)
							.setPositiveButton("OK", null).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// on a un ArrayList principal avec une HashMap par element
			listAdapter = new ArrayAdapter<HashMap<String, String>>(SearchViewActivity.this, R.layout.simple_list_view_item,
					locationHashMapArrayList) {
				// Reuses the recycled row when one is passed in, so inflation and font resizing
				// run only for new rows; the title comes from the displayedTitle key of the map
				// read back through the list view at this position.
				public View getView(int position, View convertView, ViewGroup parent) {

					View row = convertView;
					if (row == null) {
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						row = inflater.inflate(R.layout.simple_list_view_item, null);
						AGTools.resizeFontsOfView((ViewGroup) row, false);
					}

					// on prend un objet dans la liste
					HashMap<String, String> map = (HashMap<String, String>) wikiListView.getItemAtPosition(position);

					// on remplit le titre
					TextView wikiTitleTextView = (TextView) row.findViewById(R.id.simple_wiki_title);
					wikiTitleTextView.setText(map.get("displayedTitle"));
					wikiTitleTextView.setTypeface(MyApp.tf);

					return row;
				}
			};

			// on set le listAdapter
			wikiListView.setAdapter(listAdapter);
			// on rajoute un listener sur la liste
			/*
			 * Il suffit de connaître la position du clic et de passer la HashMap à la prochaine Activity
			 */
			wikiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					// on prend un objet dans la liste
					HashMap<String, String> map = (HashMap<String, String>) wikiListView.getItemAtPosition(position);

					// The tapped row's whole map is handed to the caller, not just its title.
					goToMainForSelectedWiki(map);
				}
			});

		}

	}

	// ouvrir la classe Main et afficher la HashMap du lieu sélectionné
	private void goToMainForSelectedWiki(HashMap<String, String> aWikiHashMap) {

		Intent returnIntent = new Intent();
		// The map goes in as a Serializable extra under wikiHashMapArrayListKey, and the main
		// activity's searchOpened flag is cleared before finishing.
		returnIntent.putExtra("wikiHashMapArrayListKey", aWikiHashMap);
		MyApp.mainActivity.searchOpened = false;

		// When this activity runs inside a parent activity, the result is set on the parent
		// instead of on this one.
		if (getParent() == null) {
			setResult(ACTIVITY_CODE, returnIntent);
		} else {
			getParent().setResult(ACTIVITY_CODE, returnIntent);
		}
		finish();
	}

	// reconnaissance vocale
	private void startVoiceRecognitionActivity() {
		// Free-form recognition with an empty prompt; the recognized text comes back to
		// onActivityResult under ACTIVITY_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
		// le code de requête doit être un int strictement positif
		startActivityForResult(intent, ACTIVITY_CODE);
	}

	// realiser la recherche avec le resultat de la reco vocale
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the speech request is handled. The first match fills the
		// search field, and the search runs only when AGTools reports a connection; otherwise a
		// no-connection alert is shown. An empty match list does nothing.
		if (requestCode == ACTIVITY_CODE && resultCode == RESULT_OK) {
			// le code de requête doit correspondre à celui utilisé dans startVoiceRecognitionActivity
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				searchEditText.setText(matches.get(0));
				if (AGTools.isOnline()) {
					launchSearch();
				} else {
					AGTools.displayNoInternetConnectionAlert(this);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isSpeakRecognitionSupported() {
		boolean testBool;
		PackageManager pm = getPackageManager();
		// Zero activities resolving the speech intent means no recognizer is available on the
		// device.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			testBool = false;
		} else {
			testBool = true;
		}
		return testBool;
	}

	private void openMainActivityWithAction(String anAction) {

		// Returns an action name to the caller instead of a place. The name is stored under
		// actionKey in a map sent as the actionKeyMap extra, with the same result code and parent
		// handling as goToMainForSelectedWiki.
		Intent returnIntent = new Intent();
		HashMap<String, String> aHashMap = new HashMap<String, String>();
		aHashMap.put("actionKey", anAction);
		returnIntent.putExtra("actionKeyMap", aHashMap);

		if (getParent() == null) {
			setResult(ACTIVITY_CODE, returnIntent);
		} else {
			getParent().setResult(ACTIVITY_CODE, returnIntent);
		}
		finish();

	}

	// interface ConnectorInterface
	public void updateUI(ArrayList<HashMap<String, String>> aLocationHashMapArrayList) {
		// Builds the list first and then removes the loading label and progress bar with GONE;
		// this also happens when the list is null and nothing is shown.
		displaySearchResults(aLocationHashMapArrayList);
		loadingTextView.setVisibility(View.GONE);
		searchProgressBar.setVisibility(View.GONE);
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
	}

}
