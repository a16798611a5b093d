/*
 * Filters incoming VIEW intents down to team-invitation deep links whose scheme matches a manifest
 * meta-data value. It stores each accepted team id through a TapInvitationCache backed by a
 * private SharedPreferences file, and logs every outcome into a diagnostic queue of up to 16
 * events. Invitations that are malformed in an explicit way leave a rejection timestamp, and
 * consumeInvalid reports that timestamp once. The game reads a pending invitation as JSON with
 * peek, acknowledges it with finish and can wipe it with clear. Entry points that touch the queue,
 * reportedBridge or preferences are synchronized on the class, so their steps never interleave.
 */
package com.belretor.neonabyss2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Captures team invitation deep links, keeps them in a preference-backed
 * cache and collects diagnostics for the game.
 */
public final class TapInvitationIngress {
    /**
     * Manifest meta-data key read by expectedScheme. When it is absent or empty, every capture
     * stops with missing_scheme_config and drainDiagnostics reports schemeConfigured=false.
     */
    public static final String SCHEME_METADATA =
            "com.belretor.neonabyss2.tap_invitation_scheme";

    /**
     * One preference file holds both the cache's STATE and the feedback INVALID_AT, because
     * cache() and feedbackPrefs() open the same name.
     */
    private static final String PREFS = "tap_invitation_ingress";
    /**
     * Holds the cache's encoded state string; the storage read returns "" when it was never
     * written.
     */
    private static final String STATE = "state";
    /**
     * Wall-clock millis of the latest explicit rejection; while the key is present, feedback is
     * pending.
     */
    private static final String INVALID_AT = "invalid_at";
    /**
     * Written by saveActivityState so that capture skips the intent a recreated activity sees
     * again.
     */
    private static final String HANDLED = "tap_invitation_handled";

    /**
     * Events in arrival order, capped by record and emptied by drainDiagnostics; being static, it
     * outlives any one activity in the process.
     */
    private static final ArrayDeque<String> diagnostics =
            new ArrayDeque<String>();
    /**
     * Set after the first drain so the bridge-ready line appears once per process.
     */
    private static boolean reportedBridge;

    private TapInvitationIngress() {
    }

    /**
     * Builds a fresh cache over the application-context preferences on every call, so no state is
     * held in memory here. write returns the result of the synchronous commit, so the cache sees a
     * real success or failure.
     */
    private static TapInvitationCache cache(Context context) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new TapInvitationCache(new TapInvitationCache.Storage() {
            public String read() {
                return prefs.getString(STATE, "");
            }

            public boolean write(String encoded) {
                return prefs.edit().putString(STATE, encoded).commit();
            }
        });
    }

    /**
     * Checks stop at the first failure and record a reason: restored activity, non-VIEW action,
     * relaunch from history, non-hierarchical URI, unconfigured scheme, wrong scheme, or a host
     * other than invite_team. Only the later shape checks (query, identity, team_id) call
     * rejectExplicit and leave feedback. Any exception, including a failed metadata lookup or a
     * failed commit, ends as a logged rejection.
     */
    public static synchronized void capture(Context context, Intent intent,
            Bundle restoredState) {
        if (restoredState != null && restoredState.getBoolean(HANDLED, false)) {
            record("capture ignored reason=restored_activity");
            return;
        }
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            record("capture ignored reason=not_view");
            return;
        }
        // A relaunch from recents redelivers the original intent, so without this check an old
        // invitation would be captured again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
                != 0) {
            record("capture ignored reason=history");
            return;
        }
        try {
            Uri uri = intent.getData();
            // Runs before the URI checks, so a NameNotFoundException reaches the catch even for a
            // URI that would have been ignored.
            String expected = expectedScheme(context);
            if (uri == null || !uri.isHierarchical()) {
                record("capture ignored reason=no_hierarchical_uri");
                return;
            }
            if (expected.isEmpty()) {
                record("capture ignored reason=missing_scheme_config");
                return;
            }
            if (!expected.equalsIgnoreCase(uri.getScheme())) {
                record("capture ignored reason=scheme_mismatch");
                return;
            }
            if (!"invite_team".equalsIgnoreCase(uri.getHost())) {
                String host = uri.getHost();
                String reason = "host_mismatch";
                // An invite_game link is still ignored, but it gets its own reason in diagnostics.
                if ("invite_game".equalsIgnoreCase(host)) {
                    reason = "game_invite";
                }
                record("capture ignored reason=" + reason);
                return;
            }
            // A null encoded query means the URI has no ? part. The length limit applies to the
            // whole URI string, so an 8193-character link fails with query_shape.
            String query = uri.getEncodedQuery();
            if (query == null
                    || uri.toString().length() > 8192) {
                rejectExplicit(context, "query_shape");
                return;
            }
            String openId = uri.getQueryParameter("open_id");
            String unionId = uri.getQueryParameter("union_id");
            // Either identity is enough. The link is rejected only when both are null or empty:
            // open_id= with union_id=abc passes.
            if ((openId == null || openId.isEmpty())
                    && (unionId == null || unionId.isEmpty())) {
                rejectExplicit(context, "missing_identity");
                return;
            }
            // normalize returning null marks team_id as unusable, which includes a missing
            // parameter.
            String serverId = TapInvitationCache.normalize(
                    uri.getQueryParameter("team_id"));
            if (serverId == null) {
                rejectExplicit(context, "invalid_team_id");
                return;
            }
            // A well-formed link cancels earlier rejection feedback. This runs before receive, so
            // the feedback is cleared even when the cache declines the link.
            clearInvalid(context);
            TapInvitationCache cache = cache(context);
            long now = System.currentTimeMillis();
            // Each delivery gets a random UUID as its id. The single timestamp now is passed to
            // generation and twice to receive, so all three values agree. A null envelope means
            // the cache declined.
            TapInvitationCache.Envelope envelope = cache.receive(
                    UUID.randomUUID().toString(), serverId, now,
                    cache.generation(now), now);
            record(envelope == null ? "capture ignored reason=cache_rejected"
                    : "native invitation retained");
        } catch (Exception e) {
            record("native invitation rejected: "
                    + e.getClass().getSimpleName());
        } finally {
            // Once the try is entered, the data is cleared on every outcome. A second capture of
            // the same Intent then stops at no_hierarchical_uri.
            intent.setData(null);
        }
    }

    /**
     * Call from onSaveInstanceState with a non-null bundle; it sets the flag unconditionally.
     */
    public static void saveActivityState(Bundle bundle) {
        bundle.putBoolean(HANDLED, true);
    }

    /**
     * Clears the cached invitation first. If clearInvalid's commit then fails, its
     * IllegalStateException propagates and the event is not recorded.
     */
    public static synchronized void clear(Context context) {
        cache(context).clear(System.currentTimeMillis());
        clearInvalid(context);
        record("native invitation session cleared");
    }

    /**
     * deliveryId is the value peek put in its JSON; the cache receives it with the current time.
     */
    public static synchronized void finish(Context context,
            String deliveryId) {
        cache(context).finish(deliveryId, System.currentTimeMillis());
    }

    /**
     * Returns "" when nothing is pending. Otherwise it returns a JSON object with deliveryId,
     * serverId and receivedAt, and leaves the invitation in place until finish or clear.
     */
    public static synchronized String peek(Context context) {
        TapInvitationCache.Envelope envelope =
                cache(context).peek(System.currentTimeMillis());
        if (envelope == null) {
            return "";
        }
        try {
            return new JSONObject().put("deliveryId", envelope.id)
                    .put("serverId", envelope.serverId)
                    .put("receivedAt", envelope.receivedAt).toString();
        } catch (Exception e) {
            // A JSONException becomes an unchecked exception, and its cause is not attached.
            throw new IllegalStateException(
                    "Invitation encoding failed");
        }
    }

    private static SharedPreferences feedbackPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the app has no meta-data bundle or the key is missing; a
     * NameNotFoundException goes to the caller.
     */
    private static String expectedScheme(Context context)
            throws PackageManager.NameNotFoundException {
        Bundle metadata = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData;
        if (metadata == null) {
            return "";
        }
        return metadata.getString(SCHEME_METADATA, "");
    }

    private static void rejectExplicit(Context context, String reason) {
        // The timestamp is committed first. If the commit fails, the throw skips the record below,
        // and capture's catch logs the exception instead.
        if (!feedbackPrefs(context).edit()
                .putLong(INVALID_AT, System.currentTimeMillis()).commit()) {
            throw new IllegalStateException(
                    "Invitation feedback commit failed");
        }
        record("capture rejected reason=" + reason);
    }

    private static void clearInvalid(Context context) {
        // Removing a key that is absent still commits, and a failed commit throws.
        if (!feedbackPrefs(context).edit().remove(INVALID_AT).commit()) {
            throw new IllegalStateException(
                    "Invitation feedback clear failed");
        }
    }

    /**
     * Works one time only: any call that finds the key removes it, whatever it returns. A value of
     * the wrong type is removed and reported as false.
     */
    public static synchronized boolean consumeInvalid(Context context) {
        SharedPreferences prefs = feedbackPrefs(context);
        if (!prefs.contains(INVALID_AT)) {
            return false;
        }
        final long at;
        try {
            at = prefs.getLong(INVALID_AT, -1L);
        } catch (ClassCastException ignored) {
            clearInvalid(context);
            return false;
        }
        final long now = System.currentTimeMillis();
        // Cleared before the age test, so an expired timestamp or one in the future is also
        // discarded. For example, at = now - 1000 returns true when 1000 is under LIFETIME_MS.
        clearInvalid(context);
        // Feedback is only reported within five minutes of the rejection.
        return at >= 0L && at <= now
                && now - at < TapInvitationCache.LIFETIME_MS;
    }

    /**
     * Returns lines ending in newlines, oldest first. After the first call it returns "" when no
     * events are queued.
     */
    public static synchronized String drainDiagnostics(Context context) {
        StringBuilder out = new StringBuilder();
        if (!reportedBridge) {
            boolean configured = false;
            try {
                // A failed package lookup counts as not configured and does not fail the drain.
                configured = !expectedScheme(context).isEmpty();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            out.append("native bridge ready schemeConfigured=")
                    .append(configured).append('\n');
            reportedBridge = true;
        }
        while (!diagnostics.isEmpty()) {
            out.append(diagnostics.removeFirst()).append('\n');
        }
        return out.toString();
    }

    /**
     * Removes the oldest entries until there is room, so with 16 queued a new event drops the
     * first one. The class monitor is reentrant, so calling this from capture and the other
     * synchronized methods does not block. Each event is also logged at info level under the
     * TapInvitation tag.
     */
    static synchronized void record(String event) {
        while (diagnostics.size() >= 16) {
            diagnostics.removeFirst();
        }
        diagnostics.addLast(event);
        Log.i("TapInvitation", event);
    }
}
