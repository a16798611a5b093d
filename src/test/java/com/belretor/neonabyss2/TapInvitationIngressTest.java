/*
 * Checks how a deep link reaching PrivacyActivity is stored by TapInvitationIngress. A well-formed
 * team invite is kept as JSON until it is finished. A bad team id is flagged once, and other
 * schemes and game invites are ignored. Every outcome adds a line to a diagnostics log that can be
 * drained. The first test launches links through PrivacyActivityTest.launch and reads the results
 * with peek, finish, consumeInvalid and drainDiagnostics. The second test checks capture from
 * newIntent on an open screen and checks that a screen restored from saved state changes nothing.
 */
package com.belretor.neonabyss2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TapInvitationIngressTest {
    /**
     * Every TapInvitationIngress call reads its state through this Application, so whatever the
     * launched activity stored can be seen here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the link the way the system delivers it: ACTION_VIEW with the URI as the intent's
     * data.
     */
    static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void aTeamLinkIsKeptUntilFinishedAndBadOrForeignLinksAreNot() throws Exception {
        // Taken before the launch so that receivedAt can be checked to be no earlier than this
        // time.
        long before = System.currentTimeMillis();
        PrivacyActivityTest.launch(link("neonabyss2://invite_team?open_id=u1&team_id=ab12cd34"));

        // peek returns the pending invitation as JSON text, with serverId, receivedAt and
        // deliveryId.
        JSONObject pending = new JSONObject(TapInvitationIngress.peek(app));
        // The lowercase team_id "ab12cd34" comes back uppercased as "AB12CD34".
        assertEquals("AB12CD34", pending.getString("serverId"));
        assertTrue(pending.getLong("receivedAt") >= before);
        assertFalse(pending.getString("deliveryId").isEmpty());
        // finish takes the pending entry's deliveryId, after which peek returns an empty string.
        TapInvitationIngress.finish(app, pending.getString("deliveryId"));
        assertEquals("", TapInvitationIngress.peek(app));

        // "ab12" is rejected with reason invalid_team_id. consumeInvalid reports true once and
        // then clears the flag, so the second call is false.
        PrivacyActivityTest.launch(link("neonabyss2://invite_team?open_id=u1&team_id=ab12"));
        assertTrue(TapInvitationIngress.consumeInvalid(app));
        assertFalse(TapInvitationIngress.consumeInvalid(app));

        // A foreign scheme and an invite_game host are ignored rather than rejected: nothing is
        // pending and no invalid flag is set.
        PrivacyActivityTest.launch(link("otherscheme://invite_team?open_id=u1&team_id=ab12cd34"));
        PrivacyActivityTest.launch(link("neonabyss2://invite_game?open_id=u1&team_id=ab12cd34"));
        assertEquals("", TapInvitationIngress.peek(app));
        assertFalse(TapInvitationIngress.consumeInvalid(app));

        // The log lines come back in order, each ending in a newline, and draining empties the
        // log, so the second drain returns "".
        String diagnostics = TapInvitationIngress.drainDiagnostics(app);
        assertTrue(diagnostics, diagnostics.startsWith("native bridge ready schemeConfigured=true\n"));
        assertTrue(diagnostics.contains("native invitation retained\n"
                + "capture rejected reason=invalid_team_id\n"
                + "capture ignored reason=scheme_mismatch\n"
                + "capture ignored reason=game_invite\n"));
        assertEquals("", TapInvitationIngress.drainDiagnostics(app));
    }

    @Test
    public void aLinkDeliveredToTheOpenScreenIsCapturedButARestoredScreenCapturesNothing() throws Exception {
        ActivityController<PrivacyActivity> screen =
                Robolectric.buildActivity(PrivacyActivity.class, PrivacyActivityTest.launcher()).setup();

        // This link carries union_id instead of open_id and is still captured.
        screen.newIntent(link("neonabyss2://invite_team?union_id=u2&team_id=ab12cd34"));
        assertEquals("AB12CD34", new JSONObject(TapInvitationIngress.peek(app)).getString("serverId"));
        // Capturing the link from the open screen starts no other activity.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        // The restored screen's intent carries a different team id (ffff0000), yet the pending
        // invitation stays AB12CD34.
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        Robolectric.buildActivity(PrivacyActivity.class,
                link("neonabyss2://invite_team?open_id=u1&team_id=ffff0000")).setup(saved);
        assertEquals("AB12CD34", new JSONObject(TapInvitationIngress.peek(app)).getString("serverId"));
    }
}
