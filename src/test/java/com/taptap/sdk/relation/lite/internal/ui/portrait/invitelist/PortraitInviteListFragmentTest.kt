/*
 * Robolectric tests of the friend picker that the engine bridge opens for team and game invites.
 * setUp resets the shared StoreBackend, signs in "me" and makes f00 to f20 follow "me" and be
 * followed back, so the picker has 21 friends, one more than its first page of 20 rows. Each test
 * then drives the picker's views directly, pumping the main looper through waitFor and click. It
 * checks what reached the backend (invites, logs) and what the bridge callback put in results.
 */
package com.taptap.sdk.relation.lite.internal.ui.portrait.invitelist

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.WindowInsets
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.login.api.StubLoginService
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.internal.ui.landscape.invitelist.LandscapeSendFriendAdapter
import com.taptap.sdk.relation.lite.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.sdk.relation.lite.unity.BridgeRelationLiteServiceImpl
import com.taptap.sdk.stub.backend.BackendUser
import com.taptap.sdk.stub.backend.RelationRoutes
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PortraitInviteListFragmentTest {
    /**
     * The bridge the game engine would call; each test opens the picker through it.
     */
    private val bridge = BridgeRelationLiteServiceImpl()
    /**
     * Unbounded, so the callback's put never blocks; tests read it with a timed poll.
     */
    private val results = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        // StoreBackend is reached statically, so its state outlives a single test; it is reset
        // before this test seeds it.
        StoreBackend.start().reset()
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("client", RegionType.CN))
        // The signed-in open id matches backend user "me", which is why every invite asserted
        // below is sent from "me".
        StubLoginService.signIn("me", "u-me")
        StoreBackend.users["me"] = BackendUser("me", "u-me", "Me")
        // A user whose name contains "Friend 2" but who has no follows, so it must not show up
        // when the friends list is searched for "friend 2".
        StoreBackend.users["s1"] = BackendUser("s1", "u-s1", "Friend 2 stranger")
        // 0..20 is 21 users, one more than the first page of 20, so the second page holds only
        // f20.
        for (i in 0..20) {
            val id = "f%02d".format(i)
            StoreBackend.users[id] = BackendUser(id, "u-$id", "Friend %02d".format(i))
            // Following both ways is what makes each of them a friend; a one-way follow, like g1
            // or fan1 in BridgeRelationLiteServiceTest, lands only in the following or fans list.
            StoreBackend.follow("me", id)
            StoreBackend.follow(id, "me")
        }
        // Registered before any test opens the picker, so the result code sent when the picker
        // finishes lands in results.
        bridge.registerRelationLiteCallback(object : EngineBridgeCallback {
            override fun onResult(result: String) = results.put(result)
        })
    }

    /**
     * Polls the condition for up to 5 s, running queued main-looper work each round and sleeping
     * 10 ms so work on other threads can progress. A condition already true returns without
     * idling, and a timeout fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun click(list: RecyclerView, position: Int) {
        // RecyclerView only binds rows near the visible ones, so the row is scrolled to and laid
        // out by idling before its holder is looked up; a position still unbound makes the !!
        // throw.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Whether a log of [action] on the picker's search input reached the intake. */
    private fun searchLogged(action: String) = StoreBackend.logs.any {
        // Every log entry is expected to carry params; one without them throws here instead of
        // being skipped.
        val params = it["params"]!!.jsonObject
        it["action"]!!.jsonPrimitive.content == action &&
            params["page"]?.jsonPrimitive?.content == "invite_play_friend_list" &&
            params["object_type"]?.jsonPrimitive?.content == "search_input"
    }

    @Test
    fun teamInvitePickerPagesSearchesChoosesAtMostNineAndSends() {
        // The bridge starts the picker activity through the application; Robolectric only records
        // the intent, which is taken back here to build the activity.
        bridge.inviteTeam("team-7")
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Brought back from saved state, it keeps its one page, set once below the bars.
        val activity = Robolectric.buildActivity(PortraitMessengerActivity::class.java, intent).setup().recreate().get()
        assertEquals(1, activity.fragmentManager.fragments.size)
        val decor = activity.window.decorView
        shadowOf(Looper.getMainLooper()).idle()
        // Worked example: with a 24 px status bar the sum must be 24, such as 24 on the decor and
        // 0 on the content; 24 on both would give 48 and fail.
        assertEquals(
            decor.rootWindowInsets.getInsets(WindowInsets.Type.statusBars()).top,
            decor.paddingTop + activity.findViewById<View>(android.R.id.content).paddingTop
        )
        val list = activity.findViewById<RecyclerView>(R.id.invite_list_friends)
        // The first page fills 20 rows; scrolling to the last of them loads the second page, which
        // adds only f20.
        waitFor { list.adapter!!.itemCount == 20 }
        list.scrollToPosition(19)
        waitFor { list.adapter!!.itemCount == 21 }

        val search = activity.findViewById<EditText>(R.id.search_edit)
        search.requestFocus()
        // Matching ignores case: "friend 2" is found in "Friend 20" alone, since "Friend 02" reads
        // "friend 02" and s1 is not in the list, so one row. The count is checked without idling,
        // so the filter applies as the text changes.
        search.setText("friend 2")
        assertEquals(1, list.adapter!!.itemCount)
        search.setText("nobody")
        assertEquals(0, list.adapter!!.itemCount)
        // No match shows the empty tips with the no-results text instead of a bare empty list.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.invite_list_empty_tips).visibility)
        assertEquals("没有找到相关用户", activity.findViewById<TextView>(R.id.empty_tips_content).text)
        // Cancel clears the query and hides the tips again.
        activity.findViewById<View>(R.id.search_cancel).performClick()
        assertEquals("", search.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.invite_list_empty_tips).visibility)
        // Both a click log and an end log on the search input of page invite_play_friend_list must
        // reach the backend; they may land after the steps above, hence the wait.
        waitFor { searchLogged("click") && searchLogged("end") }

        (0..9).forEach { click(list, it) }
        assertEquals("最多选择9位好友", ShadowToast.getTextOfLatestToast())
        assertEquals(9, activity.findViewById<RecyclerView>(R.id.invite_list_selected).adapter!!.itemCount)

        // Send invites exactly the nine selected friends, f00 to f08 in the order chosen, as
        // team_invite with team id team-7. It then finishes the activity and reports code "0", as
        // a string, to the registered callback.
        activity.findViewById<View>(R.id.invite_list_send).performClick()
        waitFor { activity.isFinishing }
        assertEquals((0..8).map { RelationRoutes.Invite("me", "f%02d".format(it), "team_invite", "team-7") }, RelationRoutes.invites)
        assertEquals("""{"relation_lite_result_code":"0"}""", results.poll(5, TimeUnit.SECONDS))
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeThePickerIsADialogOverTheGameWithTheLandscapeStrip() {
        // A bare Activity serves as the game screen; in landscape the picker is added to its
        // fragment manager under the tag invite_list and shown as a dialog.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        bridge.inviteGameByRelationLite()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = game.fragmentManager.findFragmentByTag("invite_list") as PortraitInviteListFragment
        assertTrue(picker.dialog!!.isShowing)
        val list = picker.view!!.findViewById<RecyclerView>(R.id.invite_list_friends)
        waitFor { list.adapter!!.itemCount == 20 }

        // Row 3 is f03.
        click(list, 3)
        val strip = picker.view!!.findViewById<RecyclerView>(R.id.invite_list_selected)
        // The same portrait fragment switches its selected strip to the landscape adapter when the
        // configuration is landscape.
        assertTrue(strip.adapter is LandscapeSendFriendAdapter)
        assertEquals(1, strip.adapter!!.itemCount)
        picker.view!!.findViewById<View>(R.id.invite_list_send).performClick()
        // Once the invite is sent, the picker is removed from the game; a game invite carries an
        // empty team id.
        waitFor { RelationRoutes.invites.isNotEmpty() && !picker.isAdded }
        assertEquals(listOf(RelationRoutes.Invite("me", "f03", "game_invite", "")), RelationRoutes.invites)
    }
}
