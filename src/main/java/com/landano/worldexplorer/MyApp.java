/*
 * Keeps app-wide settings and state in static fields and keeps them in step with one shared
 * preferences file. init must run first, with an Activity as its context, because it sets the
 * context and preferences that launchCounter, saveSettings and lockSearch use. init loads the
 * stored values, fills locale-based defaults on a first launch and writes the result back through
 * saveSettings. It then reads the debug and market resources and loads the fonts. launchCounter
 * keeps a launch count in preferences and sends tracking events through AGTools.
 */
package com.landano.worldexplorer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.Tracker;

import java.util.Locale;

// A subclass of Application holding the app-wide "global" state.
public class MyApp extends Application {

    public static Context theContext = null;
    public static Typeface awesomeFont;

    public static SharedPreferences preferences;
    /**
     * Name of the preferences file; init opens it with mode 0, which is private to the app.
     */
    public static final String PREFS_NAME = "WeatherPrefsFile";
    public static SharedPreferences.Editor editor;
    static boolean debugMode = false;
    public static boolean settingsChanged = false;
    /**
     * True after init only when no language was stored and the device language was used instead.
     */
    public static boolean necessityToDisplayLanguageActivityHasToBeEvaluated = false;
    public static int screenWidth = 0;
    public static boolean isTablet = false;
    public static float scale;
    static boolean isBillingSupported = true;
    static boolean adMobShouldBeLoaded = false;
    // true when the user has purchased the in-app item
    static boolean hasPaid;

    public static String marketPlace;

    /**
     * Prefix for store links, chosen in init from the market resource.
     */
    static String appStoreRootURL;
    public static Tracker mTracker;

    static boolean transactionsRestored = false;

    // a static reference to the mainActivity
    public static agActivity mainActivity;

    public static int actionsCounter = 0;

    static String userLanguage;

    // preferences values
    static String preferedUnit;
    static String tempUnit;
    static String altUnit;
    static String timeFormat;
    static String windSpeedUnit;
    static String dateFormat;

    static boolean englishDisplayed = false;

    public static Typeface tf;

    /**
     * The context is cast to Activity to read the display size, so passing an Application context
     * throws ClassCastException.
     */
    public static void init(Context context) {
        theContext = context;

        actionsCounter = 0;
        // screenWidth is in pixels
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) theContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        isTablet = AGTools.isTablet();
        scale = AGTools.getScale();

        awesomeFont = FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");

        settingsChanged = false;
        necessityToDisplayLanguageActivityHasToBeEvaluated = false;

        // Restore preferences
        preferences = context.getSharedPreferences(MyApp.PREFS_NAME, 0);
        editor = preferences.edit();

        // each time this class is recreated hasPaid has to be checked
        hasPaid = preferences.getBoolean("manageAll", false);
        if (context.getPackageName().equals("com.landano.worldexplorer360en") == true) {
            hasPaid = true;
        }

        String lastLaunchDateString = preferences.getString("lastLaunchDate", "");
        userLanguage = preferences.getString("userLanguage", "");

        // An empty stored language means none was saved, so the device locale's language is used
        // and the flag is raised.
        if (userLanguage.equals("")) {
            Locale locale = Locale.getDefault();
            userLanguage = locale.getLanguage();
            necessityToDisplayLanguageActivityHasToBeEvaluated = true;
        } else {
            // Reads the same non-empty stored value again; the "en" default cannot apply here.
            userLanguage = preferences.getString("userLanguage", "en");
        }

        // These defaults apply when nothing is stored; a first launch may replace them below.
        preferedUnit = preferences.getString("preferedUnit", "mi");
        tempUnit = preferences.getString("tempUnit", "°F");
        altUnit = preferences.getString("altUnit", "ft");
        timeFormat = preferences.getString("timeFormat", "AM/PM");
        windSpeedUnit = preferences.getString("windSpeedUnit", "mph");
        dateFormat = preferences.getString("dateFormat", "yyyy-mm-dd");

        transactionsRestored = preferences.getBoolean("transactionsRestored", false);
        englishDisplayed = preferences.getBoolean("englishDisplayed", false);

        // Reset here, then set again from the resource after the settings are saved.
        debugMode = false;

        AGTools.logd("MyApp", "MyApp init() transactionsRestored " + transactionsRestored);

        // Init preferences to default values the first time
        if (lastLaunchDateString.equals("")) {
            // Use Java locale to get country code depending on what has been set in Android
            Locale locale = Locale.getDefault();
            // Canada and Australia get metric values but keep preferedUnit as read. Other
            // countries go by language alone: English gives imperial units, and any other language
            // gives metric with day-first dates. For example, a device set to German in Germany
            // gets km, °C, m, 24 h, km/h and dd-mm-yyyy.
            String countryCode = locale.getCountry();

            if (countryCode.equals("CA")) {
                tempUnit = "°C";
                altUnit = "m";
                timeFormat = "24 h";
                windSpeedUnit = "km/h";
                dateFormat = "yyyy-mm-dd";
            } else if (countryCode.equals("AU")) {
                tempUnit = "°C";
                altUnit = "m";
                timeFormat = "AM/PM";
                windSpeedUnit = "km/h";
                dateFormat = "yyyy-mm-dd";
            } else // depending on what has been set in Android
            {
                if (userLanguage.equals("en")) {
                    preferedUnit = "mi";
                    tempUnit = "°F";
                    altUnit = "ft";
                    timeFormat = "AM/PM";
                    windSpeedUnit = "mph";
                    dateFormat = "yyyy-mm-dd";
                } else {
                    preferedUnit = "km";
                    tempUnit = "°C";
                    altUnit = "m";
                    timeFormat = "24 h";
                    windSpeedUnit = "km/h";
                    dateFormat = "dd-mm-yyyy";
                }
            } // end else

            // englishDisplayed is false only for the six languages listed.
            if (!userLanguage.equals("fr") && !userLanguage.equals("de") && !userLanguage.equals("it")
                    && !userLanguage.equals("es") && !userLanguage.equals("pt") && !userLanguage.equals("pl")) {
                englishDisplayed = true;
            } else {
                englishDisplayed = false;
            }
        }

        // Runs on every init, so first-launch defaults and a language taken from the locale are
        // written to preferences at once.
        saveSettings();

        // Set debugMode by using resources
        String localDebug = theContext.getResources().getString(R.string.debug_mode);
        if (localDebug.equals("true")) {
            debugMode = true;
        }

        // Market place variables
        marketPlace = theContext.getResources().getString(R.string.market);
        appStoreRootURL = "market://details?id="; // By default Google Play
        // The store prefix changes only when the market resource matches this exact name.
        if (marketPlace.equals("Amazon Market")) {
            appStoreRootURL = "http://www.amazon.com/gp/mas/dl/android?p=";
        }

        tf = Typeface.createFromAsset(theContext.getAssets(), "OpenSans-Regular.otf");
    } // init()

    /**
     * Counts launches in preferences as a decimal string, so "4" becomes "5". On the first count
     * ("0"), an init event is tracked before the increment, and a launch event is tracked on every
     * call. Event names depend on the package name and, for one package, on hasPaid. A stored
     * non-numeric value makes parseInt throw.
     */
    public static void launchCounter() {
        String key = "counter";
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        String counterString = preferences.getString(key, "0");
        if (counterString.equals("0")) {
            if (theContext.getPackageName().equals("com.landano.wghskdgerxplorer") == true) {
                if (hasPaid == true) {
                    AGTools.trackAction("Init_inapp", theContext.getPackageName(), "NoLabel", 0);
                } else {
                    AGTools.trackAction("Init", theContext.getPackageName(), "NoLabel", 0);
                }
            } else {
                AGTools.trackAction("Init_we360", theContext.getPackageName(), "NoLabel", 0);
            } // package equals
        }

        int number = Integer.parseInt(counterString);
        number += 1;
        counterString = number + "";

        preferencesEditor.putString(key, counterString);
        // commit writes synchronously, so the new count is stored before the tracking call.
        preferencesEditor.commit();

        if (theContext.getPackageName().equals("com.landano.wghskdgerxplorer") == true) {
            if (hasPaid == true) {
                AGTools.trackAction("Launches_inapp", theContext.getPackageName(), "NoLabel", 0);
            } else {
                AGTools.trackAction("Launches", theContext.getPackageName(), "NoLabel", 0);
            }
        } else {
            AGTools.trackAction("Launches_we360", theContext.getPackageName(), "NoLabel", 0);
        }
    } // public static void launchCounter()

    /**
     * Writes the unit, format and language settings and two flags from the static fields; hasPaid,
     * debugMode and the launch counter are not stored here.
     */
    public static void saveSettings() {
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putString("preferedUnit", preferedUnit);
        preferencesEditor.putString("tempUnit", tempUnit);
        preferencesEditor.putString("windSpeedUnit", windSpeedUnit);
        preferencesEditor.putString("altUnit", altUnit);
        preferencesEditor.putString("timeFormat", timeFormat);
        preferencesEditor.putString("dateFormat", dateFormat);
        preferencesEditor.putString("userLanguage", userLanguage);
        preferencesEditor.putBoolean("transactionsRestored", transactionsRestored);
        preferencesEditor.putBoolean("englishDisplayed", englishDisplayed);

        AGTools.logd("MyApp", "public static void saveSettings() transactionsRestored " + transactionsRestored);

        preferencesEditor.commit();
    }

    public static void trackException(Exception ex) {
    }

    /**
     * Stores false under the search-unlock key and commits it at once.
     */
    public static void lockSearch() {
        String key = "shouldUnlockSearchTemporarly";
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(key, false);
        preferencesEditor.commit();

    }

}
