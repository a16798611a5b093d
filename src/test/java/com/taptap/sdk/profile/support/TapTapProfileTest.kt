/*
 * Drives the user profile card end to end against the stub backend, with me signed in and ann and
 * bob as other users. Each test calls showProfile, builds the activity from the intent it started,
 * then uses until to wait while network work finishes off the main thread. Assertions read visible
 * text and views, and count tracking logs that reached the intake, filtered to ann's card on the
 * user_card page.
 */
package com.taptap.sdk.profile.support

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.taptap.sdk.components.support.dialog.CommonDialogFragment
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.login.api.StubLoginService
import com.taptap.sdk.profile.support.internal.ui.UserProfileActivity
import com.taptap.sdk.stub.backend.BackendUser
import com.taptap.sdk.stub.backend.ProfileRoutes
import com.taptap.sdk.stub.backend.RelationRoutes
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TapTapProfileTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // reset clears backend state left by earlier tests before users are added, keyed by open
        // id.
        TapTapSdk.init(app, TapTapSdkOptions("client-1", RegionType.CN))
        StoreBackend.start()
        StoreBackend.reset()
        listOf(BackendUser("me", "u-me", "Mia"), BackendUser("ann", "u-ann", "Ann"), BackendUser("bob", "u-bob", "Bob"))
            .forEach { StoreBackend.users[it.openId] = it }
        // Signing in as me means every card is seen from me's side, which decides follow state and
        // the own-card case.
        StubLoginService.signIn("me", "u-me")
    }

    private fun open(openId: String, unionId: String = ""): ActivityController<UserProfileActivity> {
        TapTapProfile.showProfile(openId, unionId)
        // The activity is built from the intent showProfile actually started, so it gets exactly
        // the extras showProfile set.
        return Robolectric.buildActivity(UserProfileActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    private fun until(what: String, check: () -> Boolean) {
        // This polls up to 300 times: it advances the main looper 20 ms, checks, then sleeps 20 ms
        // for background threads. After about 12 seconds it fails, naming what it waited for.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Collects the text of shown TextViews depth first in layout order and skips hidden subtrees,
     * so assertions list what a user sees from top to bottom.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun Activity.texts() = texts(window.decorView)

    private fun Activity.shown(id: Int): View? = findViewById<View>(id)?.takeIf { it.isShown }

    /** How many logs of [action] on [objectType] reached the intake from ann's card. */
    private fun logged(action: String, objectType: String) = StoreBackend.logs.count {
        // A log counts only when action, object_type and the user_card page all match. The ctx
        // field, read as text rather than parsed, must also contain ann's card_sdk_user_id.
        val params = it["params"]?.jsonObject
        it["action"]?.jsonPrimitive?.content == action &&
            params?.get("object_type")?.jsonPrimitive?.content == objectType &&
            params["page"]?.jsonPrimitive?.content == "user_card" &&
            "\"card_sdk_user_id\":\"ann\"" in params["ctx"]?.jsonPrimitive?.content.orEmpty()
    }

    @Test
    fun showsTheCardFromTheServer() {
        // 125 minutes is shown as "Played 2 h 5 min".
        ProfileRoutes.playMinutes["ann"] = 125
        ProfileRoutes.achievementCount = 10
        // Two unlocks out of 10 give "Achievements 2/10".
        ProfileRoutes.unlock("ann", "first_win")
        ProfileRoutes.unlock("ann", "no_damage")
        // Scores of 950, 900 and 100 put ann second on Speedrun, shown as "2".
        ProfileRoutes.score("Speedrun", "me", 950)
        ProfileRoutes.score("Speedrun", "ann", 900)
        ProfileRoutes.score("Speedrun", "bob", 100)
        val card = open("ann").get()

        until("the card") { "Ann" in card.texts() }
        assertEquals(listOf("Ann", "Played 2 h 5 min", "Achievements 2/10", "Speedrun", "2", "Follow"), card.texts())
        // The exposure log arrives asynchronously and must be sent exactly once.
        until("the follow row's exposure") { logged("view", "follow_btn") == 1 }

        val byUnionId = open("", "u-bob").get()
        until("the card by union id") { "Bob" in byUnionId.texts() }

        val unknown = open("nobody").get()
        until("the error state") { unknown.shown(R.id.user_profile_error) != null }
        // An unknown open id shows only the error view, with the backend's message.
        assertEquals(listOf("Unknown user: nobody"), unknown.texts())
    }

    @Test
    fun followShowsTheRelationRow() {
        val card = open("ann").get()
        until("the follow row") { card.shown(R.id.profile_follow_button) != null }

        card.findViewById<View>(R.id.profile_follow_button).performClick()

        until("the relation row") { card.shown(R.id.profile_invite_container) != null }
        assertTrue(StoreBackend.isFollowing("me", "ann"))
        assertNull(card.shown(R.id.profile_follow_button))
        until("the click and the follow tracked") { logged("click", "follow_btn") == 1 && logged("follow", "follow_btn") == 1 }
    }

    @Test
    fun unfollowWaitsForConfirmation() {
        StoreBackend.follow("me", "ann")
        val card = open("ann").get()
        until("the relation row") { card.shown(R.id.profile_unfollow_container) != null }
        // Opens the confirmation dialog from the unfollow row and presses one of its buttons. It
        // then advances the main looper by one second so the dismissal completes.
        fun unfollowAnd(button: Int) {
            card.findViewById<View>(R.id.profile_unfollow_container).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = card.fragmentManager.findFragmentByTag(CommonDialogFragment.TAG) as CommonDialogFragment
            dialog.view.findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        unfollowAnd(R.id.unfollow_dialog_cancel)
        // The pause lets any stray backend call land before checking that the follow still stands.
        Thread.sleep(300)
        assertNull(card.fragmentManager.findFragmentByTag(CommonDialogFragment.TAG))
        assertTrue(StoreBackend.isFollowing("me", "ann"))
        until("the dialog and its cancel tracked") { logged("view", "unfollow_dialog") == 1 && logged("click", "cancel_btn") == 1 }

        unfollowAnd(R.id.unfollow_dialog_confirm)
        until("the unfollow") { !StoreBackend.isFollowing("me", "ann") && card.shown(R.id.profile_follow_button) != null }
        until("both clicks, the confirm and the unfollow tracked") {
            // The counts add up over both rounds: two unfollow clicks and two dialog views, but
            // only one confirm and one unfollow.
            logged("click", "not_follow_btn") == 2 && logged("view", "unfollow_dialog") == 2 &&
                logged("click", "confirm_btn") == 1 && logged("unfollow", "not_follow_btn") == 1
        }
    }

    @Test
    fun inviteSendsAndHidesTheCard() {
        StoreBackend.follow("me", "ann")
        val controller = open("ann")
        val card = controller.get()
        until("the relation row") { card.shown(R.id.profile_invite_container) != null }

        card.findViewById<View>(R.id.profile_invite_container).performClick()
        // The invite click finishes the card at once, yet the invite must still reach the backend
        // after the activity is destroyed.
        assertTrue(card.isFinishing)
        controller.pause().stop().destroy()

        // The invite is expected from me to ann, with type game_invite.
        until("the invite") { RelationRoutes.invites == listOf(RelationRoutes.Invite("me", "ann", "game_invite", "")) }
    }

    @Test
    fun chatIsHiddenWhereRelationLiteIsPresent() {
        // relation-lite is present, so checkModule finds it. The chat entry is then gone, and its
        // button never logs an exposure.
        assertTrue(TapSdkChecker.checkModule("TapRelationLite"))
        StoreBackend.follow("me", "ann")
        val card = open("ann").get()
        until("the relation row") { card.shown(R.id.profile_invite_container) != null }

        assertEquals(View.GONE, card.findViewById<View>(R.id.profile_chat_container).visibility)
        until("the row's exposure") { logged("view", "invite_game_online_btn") == 1 && logged("view", "not_follow_btn") == 1 }
        assertEquals(0, logged("view", "message_btn"))
    }

    @Test
    fun ownCardOffersNoActions() {
        val card = open("me").get()

        until("the card") { "Mia" in card.texts() }
        assertNull(card.shown(R.id.profile_follow_button))
        assertNull(card.shown(R.id.profile_invite_container))
    }
}
