/*
 * Shows a list of languages and stores the one the user taps as the app's language code. onCreate
 * sets the layout and title and builds a list of maps, each pairing a display name with its code.
 * It then attaches an ArrayAdapter that shows only the display name. A tap writes the code to
 * MyApp.userLanguage, saves settings, shows a confirmation toast, calls two methods on
 * MyApp.mainActivity and closes this activity. The list is rebuilt from constants on every
 * onCreate.
 */
package com.landano.worldexplorer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguageActivity extends Activity {

    /**
     * One map per language, with keys languageName and shortLanguageName. A position in this list
     * is the same as a position in the ListView, and the click handler depends on that.
     */
    private ArrayList<HashMap<String, String>> hashMapArrayList;
    private ArrayAdapter listAdapter;
    private ListView listView;
    /**
     * Made invisible in onCreate; nothing else in this activity changes it.
     */
    private ProgressBar languageProgressBar;










    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);

        if(MyApp.debugMode) {
            Log.d("MyApp", "LanguageActivity onCreate()");
        }

        // Resizes fonts in the static layout only; list rows are inflated later, so getView
        // resizes them separately.
        AGTools.resizeFontsOfView((LinearLayout) findViewById(R.id.languageLayout), false);

        languageProgressBar= (ProgressBar) findViewById(R.id.languageProgressbar);
        languageProgressBar.setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.searchToolbarTitle);
        title.setText(R.string.select_your_language);

        listView = (ListView) findViewById(R.id.languageListView);



        // Order matters: the adapter wraps hashMapArrayList, so the list must exist before
        // populateListView runs.
        populateHashMapArrayList();
        populateListView();


    }




    /**
     * This and the three lifecycle methods below only forward to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }




    @Override
    public void onStop() {
        super.onStop(); // Always call the superclass method first
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




    private void populateHashMapArrayList() {

        // Parallel to shortLanguageNamesArray: name i is shown for code i. For example, index 15,
        // "English (English)", pairs with "en". Both arrays hold 37 entries. Adding or reordering
        // entries in one array without the other pairs names with the wrong codes.
        String[] languageNamesArray = new String[]{  "العربية (Arabic)",
                                                     "Български (Bulgarian)",
                                                     "中文 (Chinese)",
                                                     "עברית (Hebrew)",
                                                     "日本語 (Japanese)",
                                                     "한국어 (Korean)",
                                                     "فارسی (Persian)",
                                                     "Русский (Russian)",
                                                     "Српски / Srpski (Serbian)",
                                                     "Українська (Ukrainian)",
                                                     "Bahasa Indonesia (Indonesian)",
                                                     "Bahasa Melayu (Malay)",
                                                     "Čeština (Czech)",
                                                     "Dansk (Danish)",
                                                     "Deutsch (German)",
                                                     "English (English)",
                                                     "Español (Spanish)",
                                                     "Esperanto (Esperanto)",
                                                     "Euskara (Basque)",
                                                     "Français (French)",
                                                     "Hrvatski (Croatian)",
                                                     "Italiano (Italian)",
                                                     "Lietuvių (Lithuanian)",
                                                     "Magyar (Hungarian)",
                                                     "Nederlands (Dutch)",
                                                     "Norsk (Bokmål) (Norwegian)",
                                                     "Polski (Polish)",
                                                     "Português (Portuguese)",
                                                     "Română (Romanian)",
                                                     "Slovenčina (Slovak)",
                                                     "Slovenščina (Slovenian)",
                                                     "Suomi (Finnish)",
                                                     "Svenska (Swedish)",
                                                     "Tiếng Việt (Vietnamese)",
                                                     "Türkçe (Turkish)",
                                                     "Volapük (Volapük)",
                                                     "Walon"
        };

        // The chosen code becomes MyApp.userLanguage and is sent as the lang parameter of later
        // Geonames searches.
        String[] shortLanguageNamesArray = new String[]{ "ar",
                                                         "bg",
                                                         "zh",
                                                         "he",
                                                         "ja",
                                                         "ko",
                                                         "fa",
                                                         "ru",
                                                         "sr",
                                                         "uk",
                                                         "id",
                                                         "ms",
                                                         "cs",
                                                         "da",
                                                         "de",
                                                         "en",
                                                         "es",
                                                         "eo",
                                                         "eu",
                                                         "fr",
                                                         "hr",
                                                         "it",
                                                         "lt",
                                                         "hu",
                                                         "nl",
                                                         "no",
                                                         "pl",
                                                         "pt",
                                                         "ro",
                                                         "sk",
                                                         "sl",
                                                         "fi",
                                                         "sv",
                                                         "vi",
                                                         "tr",
                                                         "vo",
                                                         "wa"
        };

        hashMapArrayList = new ArrayList<HashMap<String, String>>(); //create a new list of hashMaps

        // The loop bound comes from the name array only, so the code array must be at least as
        // long, or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < languageNamesArray.length; i++) { // pick each language

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("languageName", languageNamesArray[i]); // displayed name

            map.put("shortLanguageName", shortLanguageNamesArray[i]); // language code

            hashMapArrayList.add(map); // adding to the list








        } // end of for on language list


    }//end of populateHashMapArrayList











    private void populateListView() {

        
        // ArrayAdapter supplies the item count and items from hashMapArrayList. getView is
        // overridden because the default would show each map's toString output.
        listAdapter = new ArrayAdapter<HashMap<String, String>>(this, R.layout.simple_list_view_item, hashMapArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) { // called for each language item displayed
                // ListView recycles rows, so only a newly inflated row goes through
                // resizeFontsOfView. A reused row already went through it when it was first
                // inflated.
                View v = convertView; // reuse an old view v?
                if (convertView == null) { // no view to re-use, create a new one
                    LayoutInflater vi;
                    vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.simple_list_view_item, null);
                    AGTools.resizeFontsOfView((ViewGroup) v, false);
                }



                // Reads the item through the ListView; no header views are added here, so the
                // position maps straight to hashMapArrayList.
                HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);


                // The row's text view is looked up by its layout id and receives only the display
                // name; the code is not shown.
                TextView wikiTitleTextView = (TextView) v.findViewById(R.id.simple_wiki_title);

                wikiTitleTextView.setText(map.get("languageName"));



                return v;
            }
        }; // end of new ArrayAdapter<HashMap<String, String>>

        listView.setAdapter(listAdapter);


        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(

                        AdapterView<?> parent, View view, int position, long id) {

                        // Indexes the backing list directly by the clicked position. This matches
                        // the adapter's order because no headers or filtering are applied.
                        HashMap<String, String> map = hashMapArrayList.get(position);


                        String shortLanguageName = map.get("shortLanguageName");

                        // Set before saveSettings is called; later GeonamesConnector searches send
                        // this code as lang.
                        MyApp.userLanguage = shortLanguageName;
                        MyApp.saveSettings();

                        // A fixed English prefix plus the chosen display name, for example
                        // "Language selected: Deutsch (German)".
                        String confirmStr = "Language selected: " + map.get("languageName");

                        Toast toast = Toast.makeText(LanguageActivity.this, confirmStr, Toast.LENGTH_LONG);
                        toast.show();


                        // Called on the activity held in MyApp before finish(), so
                        // MyApp.mainActivity must be non-null by the time a language is tapped.
                        MyApp.mainActivity.revealWikiWithPosition();
                        MyApp.mainActivity.updateEnglishButton();


                       finish();


                   }
        });
    }

}
