package com.landano.worldexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static agActivity start() {
        return Robolectric.buildActivity(agActivity.class).setup().get();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MyApp.PREFS_NAME, 0);
    }

    @Test
    public void startSetsUnitDefaultsFromTheDeviceLocale() {
        // language, country -> distance unit, temperature, time format, English titles shown
        String[][] cases = {
                { "en", "US", "mi", "°F", "AM/PM", "true" },
                { "fr", "FR", "km", "°C", "24 h", "false" },
                { "fr", "CA", "mi", "°C", "24 h", "false" },
                { "en", "AU", "mi", "°C", "AM/PM", "true" },
        };
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            preferences().edit().clear().commit();
            start();
            String where = c[0] + "-" + c[1];
            assertEquals(where, c[0], MyApp.userLanguage);
            assertEquals(where, c[2], MyApp.preferedUnit);
            assertEquals(where, c[3], MyApp.tempUnit);
            assertEquals(where, c[4], MyApp.timeFormat);
            assertEquals(where, Boolean.parseBoolean(c[5]), MyApp.englishDisplayed);
            assertEquals(where, c[2], preferences().getString("preferedUnit", null));
            assertEquals(where, c[3], preferences().getString("tempUnit", null));
        }
    }

    @Test
    public void launchCounterSendsTheInitEventOnceThenALaunchEventEachStart() {
        start();
        start();
        assertEquals("2", preferences().getString("counter", null));
        ArrayList<String> actions = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains("category=Init") || item.msg.contains("category=Launches")) {
                actions.add(item.msg.replaceAll(".*category=(\\w+).*", "$1"));
            }
        }
        assertEquals("[Init_we360, Launches_we360, Launches_we360]", actions.toString());
    }

    @Test
    public void bannerIsShownWhileUnpaid() {
        LinearLayout adLayout = (LinearLayout) start().findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());

        preferences().edit().putBoolean("manageAll", true).commit();
        adLayout = (LinearLayout) start().findViewById(R.id.adLayout);
        assertEquals(0, adLayout.getChildCount());
    }

    @Test
    public void theLanguageScreenOpensOnlyWhileNoLanguageIsChosen() {
        agActivity activity = start();
        assertEquals(LanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = start();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachControlOpensItsScreen() {
        agActivity activity = start();
        shadowOf(activity).getNextStartedActivity();

        activity.findViewById(R.id.searchButton).performClick();
        activity.findViewById(R.id.searchButton).performClick();
        assertEquals(SearchViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull("a second tap does not open the search twice", shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.mapButton).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getSerializableExtra("wikiHashMapArrayListKey") instanceof ArrayList);

        activity.findViewById(R.id.languageButton).performClick();
        assertEquals(LanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEnglishControlTogglesAndSavesEnglishTitles() {
        Locale.setDefault(Locale.US);
        agActivity activity = start();
        Button english = (Button) activity.findViewById(R.id.englishButton);
        assertEquals("English: on", english.getText().toString());

        english.performClick();
        assertFalse(MyApp.englishDisplayed);
        assertFalse(preferences().getBoolean("englishDisplayed", true));
        assertEquals("English: off", english.getText().toString());

        english = (Button) start().findViewById(R.id.englishButton);
        assertEquals("a restart keeps the choice", "English: off", english.getText().toString());
    }
}
