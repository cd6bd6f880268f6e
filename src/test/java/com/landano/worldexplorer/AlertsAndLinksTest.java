package com.landano.worldexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rating and promotion alerts, the emails and the links of the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class AlertsAndLinksTest {

    private static final long HOUR = 3600 * 1000L;
    private agActivity main;

    @Before
    public void startTheApp() {
        main = Robolectric.buildActivity(agActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the language screen
    }

    private static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String titleOf(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void click(int button) {
        latestAlert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void alertAfter(long sinceLastAlert, int actionsCounter) {
        ShadowAlertDialog.reset();
        MyApp.preferences.edit().putLong("lastAlertDate", System.currentTimeMillis() - sinceLastAlert).commit();
        MyApp.actionsCounter = actionsCounter - 1;
        AlertsManager.manageAlerts(main);
    }

    @Test
    public void theFirstStartAsksForARating() {
        assertEquals("Rate this app", titleOf(latestAlert()));
        assertTrue(MyApp.preferences.getLong("lastAlertDate", 0) > 0);
    }

    @Test
    public void alertsComeAtMostEvery15HoursOnEveryThirdAction() {
        alertAfter(14 * HOUR, 3);
        assertNull(latestAlert());
        alertAfter(16 * HOUR, 4);
        assertNull(latestAlert());
        alertAfter(16 * HOUR, 6);
        assertEquals("Rate this app", titleOf(latestAlert()));
    }

    @Test
    public void theButtonsSetTheirKeysAndTheNextPromptFollows() {
        click(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(MyApp.preferences.getBoolean("applicationRated", false));

        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyApp.preferences.getBoolean("applicationRated", false));
        assertEquals("market://details?id=com.landano.worldexplorer", shadowOf(main).getNextStartedActivity().getDataString());

        AlertsManager.displayAlert(main);
        assertEquals("Have a look to our apps!", titleOf(latestAlert()));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MyApp.preferences.getBoolean("catalogAlertAccepted", false));
        assertNull(shadowOf(main).getNextStartedActivity());

        AlertsManager.displayAlert(main);
        assertEquals("Get our weather app for FREE!", titleOf(latestAlert()));
    }

    @Test
    public void thePromotionsComeBackEvery25Launches() {
        MyApp.preferences.edit().putBoolean("applicationRated", true).putBoolean("catalogAlertAccepted", true)
                .putString("counter", "24").commit();
        AlertsManager.displayAlert(main);
        assertEquals("Get our weather app for FREE!", titleOf(latestAlert()));

        MyApp.preferences.edit().putString("counter", "25").commit();
        AlertsManager.displayAlert(main);
        assertEquals("Have a look to our apps!", titleOf(latestAlert()));
        assertTrue(MyApp.preferences.getBoolean("applicationRated", false));
    }

    @Test
    public void theEmailsOpenAChooserWithTheirFields() {
        shadowOf(main).clickMenuItem(R.id.action_contact);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("contact@publisher.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("About Travel Guide for Android (Google Play)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("free version"));

        shadowOf(main).clickMenuItem(R.id.action_recommend);
        email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", email.getType());
        assertFalse("the HTML is sent as styled text", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("<br/>"));

        shadowOf(main).clickMenuItem(R.id.action_newsletter);
        email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Newsletter subscription"));
    }

    @Test
    public void withoutAnEmailAppAToastSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_recommend);
        assertEquals("No email app installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.action_contact);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There are no email clients installed."));
    }

    @Test
    public void theLinksOpenTheirPages() {
        shadowOf(main).clickMenuItem(R.id.action_facebook);
        assertEquals("https://www.facebook.com/n/?Example-App-200000000000", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_terms);
        assertEquals("http://www.app.example/docs/privacyPolicy.html", shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.action_twitter);
        assertEquals("https://twitter.com/300000000", shadowOf(main).getNextStartedActivity().getDataString());
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(main.getPackageManager()).installPackage(twitter);
        shadowOf(main).clickMenuItem(R.id.action_twitter);
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals("twitter://user?user_id=300000000", app.getDataString());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void theBannerOpensTheWeatherAppInTheStore() {
        main.findViewById(R.id.agAdMainLinearLayout).performClick();
        assertEquals("market://details?id=com.landano.myweather", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
