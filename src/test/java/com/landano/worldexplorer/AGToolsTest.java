package com.landano.worldexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of AGTools' helpers that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AGToolsTest {

    private agActivity main;

    @Before
    public void startTheApp() {
        main = Robolectric.buildActivity(agActivity.class).setup().get();
    }

    @Test
    public void anInterstitialWaitsMoreThan60SecondsAfterTheLastOne() {
        assertTrue(AGTools.shouldDisplayIntersticial());
        MyApp.preferences.edit().putLong("lastIntersticialDate", System.currentTimeMillis() - 60 * 1000).commit();
        assertFalse(AGTools.shouldDisplayIntersticial());
        MyApp.preferences.edit().putLong("lastIntersticialDate", System.currentTimeMillis() - 62 * 1000).commit();
        assertTrue(AGTools.shouldDisplayIntersticial());
    }

    @Test
    public void locationNeedsTheSettingOnAndOnePermission() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertFalse(AGTools.isLocationServicesAvailable(main));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(AGTools.isLocationServicesAvailable(main));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(AGTools.isLocationServicesAvailable(main));
    }

    @Test
    public void fontsScaleWithTheScreenAndPhonesGetMore() {
        LinearLayout layout = new LinearLayout(main);
        TextView text = new TextView(main);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        Toolbar toolbar = new Toolbar(main);
        TextView inToolbar = new TextView(main);
        inToolbar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        toolbar.addView(inToolbar);
        layout.addView(text);
        layout.addView(toolbar);

        MyApp.scale = 1.5f;
        MyApp.isTablet = false;
        AGTools.resizeFontsOfView(layout, true);
        assertEquals(42f, text.getTextSize(), 0.01f);
        assertEquals("toolbars are left alone", 20f, inToolbar.getTextSize(), 0.01f);

        MyApp.isTablet = true;
        AGTools.resizeFontsOfView(layout, true);
        assertEquals(63f, text.getTextSize(), 0.01f);
    }
}
