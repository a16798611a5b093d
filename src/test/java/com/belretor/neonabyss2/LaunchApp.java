/*
 * Sends the launcher intent through Robolectric and prints what a player would meet: either the
 * screen started when no consent dialog shows, or the dialog's title, its summary as plain text,
 * its links and both button labels.
 */
package com.belretor.neonabyss2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command: launches the launcher activity as Android does and prints what the screen
 * shows. Run with {@code mvn -B -o test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so any dialog it shows is
        // already up.
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, launcher).setup().get();
        System.out.println("Started " + activity.getLocalClassName() + " (" + activity.getTitle() + ")");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without a showing dialog the activity went straight on, so only the intent it started is
        // printed.
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("No dialog; next screen: " + shadowOf(activity).getNextStartedActivity());
            return;
        }
        // The dialog's view is the summary WebView, and Html.fromHtml flattens the HTML it last
        // loaded into text.
        String summary = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadData().data;
        System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        System.out.println(Html.fromHtml(summary, Html.FROM_HTML_MODE_LEGACY).toString().trim());
        System.out.println("Links: " + PrivacyActivityTest.links(dialog));
        System.out.println("Buttons: [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] ["
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
    }
}
