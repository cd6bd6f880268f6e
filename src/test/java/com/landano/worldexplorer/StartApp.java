/*
 * Prints a text sketch of what the main activity shows once Robolectric has taken it through
 * setup, with StandInServer started first. The sketch gives the title, every visible view with
 * text, a row count per list, a showing dialog's title and the next activity started. print walks
 * the view tree depth-first, adding two spaces of indent per level.
 */
package com.landano.worldexplorer;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Starts the stand-in servers of stubs/server and the app as Android would, under Robolectric, and prints what its main screen shows.
 * Run on demand only: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        agActivity activity = Robolectric.buildActivity(agActivity.class).setup().get();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        // Null when no dialog has been shown, and a dismissed one is skipped by isShowing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
        }
        // Printed as null if the activity started nothing during setup.
        System.out.println("== next screen: " + org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    private static void print(View view, String indent) {
        // Both INVISIBLE and GONE views are skipped, along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            System.out.println(indent + "list of " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()));
        }
        // A list's children are not walked; its row count stands for them.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
