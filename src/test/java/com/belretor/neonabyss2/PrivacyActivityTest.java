/*
 * Tests the consent screen that PrivacyActivity shows on launch. A first launch shows a dialog
 * with three links and starts nothing. Agreeing starts CustomAndroidActivity and finishes, and a
 * later launch skips the dialog. Declining drops a pending invitation, and tapping a link opens
 * WebViewActivity while the screen stays open. The static helpers are shared with LaunchApp.
 */
package com.belretor.neonabyss2;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    /**
     * The same intent the home screen uses to start the app.
     */
    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so its dialog is
     * already showing when this returns.
     */
    static PrivacyActivity launch(Intent intent) {
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    /** The summary page's links, in order. */
    static List<String> links(AlertDialog dialog) {
        WebView summary = (WebView) shadowOf(dialog).getView();
        // Only double-quoted href values match, and each group(1) is one address, in page order.
        Matcher matcher = Pattern.compile("href=\"([^\"]+)\"").matcher(shadowOf(summary).getLastLoadData().data);
        List<String> links = new ArrayList<>();
        while (matcher.find()) {
            links.add(matcher.group(1));
        }
        return links;
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog button clicks are delivered through a Handler message, so the main looper is
        // idled to let the listener run before any assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstLaunchAsksConsentThenAgreeEntersTheGameAndNextLaunchGoesStraightIn() {
        PrivacyActivity activity = launch(launcher());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title and both button labels are compared with the exact text the dialog shows.
        assertEquals("隐私政策提示", shadowOf(dialog).getTitle().toString());
        assertEquals(3, links(dialog).size());
        assertEquals("同意", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(dialog, BUTTON_POSITIVE);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAndroidActivity.class.getName(), game.getComponent().getClassName());
        // Exactly these two flags, which bring an already running game activity to the top instead
        // of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, game.getFlags());
        assertTrue(activity.isFinishing());

        PrivacyActivity next = launch(launcher());
        // The second launch built no new dialog, so the agreement outlived the first activity.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(CustomAndroidActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    @Test
    public void declineDropsTheInvitationAndClosesTheScreen() {
        PrivacyActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("neonabyss2://invite_team?open_id=u1&team_id=ab12cd34")));
        // The invitation is held from launch, before any answer, with its team id upper-cased.
        assertTrue(TapInvitationIngress.peek(activity).contains("AB12CD34"));

        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE);

        // Declining empties it and starts nothing.
        assertEquals("", TapInvitationIngress.peek(activity));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLegalLinkOpensItsPageInTheReader() {
        PrivacyActivity activity = launch(launcher());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView summary = (WebView) shadowOf(dialog).getView();
        String url = links(dialog).get(1);

        // A true result means the summary WebView does not navigate itself; the activity opens the
        // reader instead.
        assertTrue(shadowOf(summary).getWebViewClient().shouldOverrideUrlLoading(summary, tap(url)));

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("extra_url"));
        // The consent screen stays open beneath the reader.
        assertFalse(activity.isFinishing());
        WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The reader's WebView is the content frame's first child, and it loaded exactly the
        // tapped address.
        WebView page = (WebView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    /**
     * A main-frame GET with a user gesture and no redirect, as a tap on a link would send.
     */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
