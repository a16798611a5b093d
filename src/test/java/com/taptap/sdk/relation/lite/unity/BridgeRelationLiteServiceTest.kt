/*
 * Robolectric tests of the bridge's relation calls as a game engine sees them: each call answers
 * one JSON string on an EngineBridgeCallback, collected in results and parsed by result(). setUp
 * seeds the backend so the lists differ: "me" follows g1, fan1 follows "me", f00 to f20 follow
 * "me" both ways and s1 has no follows. So g1 is only in following, fan1 only in fans, and the 21
 * friends are in all three lists. A success of 0 means success, and -1 means failure with an
 * error_message.
 */
package com.taptap.sdk.relation.lite.unity

import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.login.api.StubLoginService
import com.taptap.sdk.relation.lite.internal.RelationLiteRepository
import com.taptap.sdk.relation.lite.internal.TapRelationLiteInternal
import com.taptap.sdk.stub.backend.BackendUser
import com.taptap.sdk.stub.backend.StoreBackend
import com.taptap.sdk.stub.storeapp.StoreAppInvitations
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BridgeRelationLiteServiceTest {
    private val bridge = BridgeRelationLiteServiceImpl()
    private val results = LinkedBlockingQueue<String>()
    /**
     * One callback serves every call and registration, so all answers queue in results in the
     * order delivered.
     */
    private val engine = object : EngineBridgeCallback {
        override fun onResult(result: String) = results.put(result)
    }

    @Before
    fun setUp() {
        // The backend's state is reached statically, so it is reset before this test seeds it.
        StoreBackend.start().reset()
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("client", RegionType.CN))
        StubLoginService.signIn("me", "u-me")
        listOf("me", "g1", "fan1", "s1").forEach { StoreBackend.users[it] = BackendUser(it, "u-$it", "Name $it") }
        StoreBackend.follow("me", "g1")
        StoreBackend.follow("fan1", "me")
        for (i in 0..20) {
            val id = "f%02d".format(i)
            // Names here are unpadded, so f00 is "Friend 0".
            StoreBackend.users[id] = BackendUser(id, "u-$id", "Friend $i")
            StoreBackend.follow("me", id)
            StoreBackend.follow(id, "me")
        }
    }

    /**
     * Waits up to 5 s for the next answer; if none arrives in time, poll gives null and the !!
     * fails the test.
     */
    private fun result(): JSONObject = JSONObject(results.poll(5, TimeUnit.SECONDS)!!)

    /**
     * Each list arrives as JSON text inside a string field, so it is parsed a second time before
     * open_id is read.
     */
    private fun openIds(page: JSONObject, key: String): List<String> =
        JSONArray(page.getString(key)).let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("open_id") } }

    @Test
    fun listsArePagedByTokenAndAFailureCarriesTheMessage() {
        // A null token asks for the first page: f00 to f19 with next token "20". Passing "20"
        // gives the rest, f20 alone, and an empty token marks the last page.
        bridge.getFriendsList(null, engine)
        val first = result()
        assertEquals(0, first.getInt("success"))
        assertEquals("20", first.getString("next_page_token"))
        assertEquals((0..19).map { "f%02d".format(it) }, openIds(first, "friends_list"))
        assertEquals("Friend 0", JSONArray(first.getString("friends_list")).getJSONObject(0).getString("name"))

        bridge.getFriendsList("20", engine)
        val last = result()
        assertEquals(listOf("f20"), openIds(last, "friends_list"))
        assertEquals("", last.getString("next_page_token"))

        // Following is the 21 friends plus g1, 22 entries, so from token "20" it gives f20 and g1;
        // fans likewise ends with fan1.
        bridge.getFollowingList("20", engine)
        assertEquals(listOf("f20", "g1"), openIds(result(), "following_list"))
        bridge.getFansList("20", engine)
        assertEquals(listOf("f20", "fan1"), openIds(result(), "fans_list"))

        // A token the lists never gave fails with success -1 and the message naming it.
        bridge.getFansList("x", engine)
        val failed = result()
        assertEquals(-1, failed.getInt("success"))
        assertEquals("Bad page token: x", failed.getString("error_message"))
    }

    @Test
    fun syncFollowsOrUnfollowsTheFriendAndAnUnknownFriendFails() {
        // Type 1 follows s1 and echoes the open id; type 2, by union id u-s1, then unfollows the
        // same user and echoes the union id.
        bridge.syncRelationshipWithOpenId(1, "Me", "S", "s1", engine)
        assertEquals("""{"success":0,"open_id":"s1"}""", result().toString())
        assertTrue(StoreBackend.isFollowing("me", "s1"))

        bridge.syncRelationshipWithUnionId(2, "Me", "S", "u-s1", engine)
        assertEquals("""{"success":0,"union_id":"u-s1"}""", result().toString())
        assertFalse(StoreBackend.isFollowing("me", "s1"))

        // An unknown open id fails but still echoes it; these answers are compared as text, so key
        // order counts too.
        bridge.syncRelationshipWithOpenId(1, "Me", "Nobody", "nobody", engine)
        assertEquals("""{"success":-1,"error_message":"Unknown friend: nobody","open_id":"nobody"}""", result().toString())
    }

    @Test
    fun registeredCallbacksGetResultsAndReceivedInvitationsAsJsonUntilUnregistered() {
        // sendInvite suspends, hence runBlocking; getOrThrow fails the test if a send fails. Both
        // invites go from "me" to f01, who signs in next as the receiver.
        runBlocking {
            RelationLiteRepository.sendInvite(listOf("f01"), "team_invite", "team-9").getOrThrow()
            RelationLiteRepository.sendInvite(listOf("f01"), "game_invite", "").getOrThrow()
        }
        StubLoginService.signIn("f01", "u-f01")
        bridge.registerRelationLiteCallback(engine)
        // Both callbacks are the same engine, so result codes and invitations share one queue.
        bridge.registerRelationLiteInviteCallback(engine)

        // The code reaches the callback as the string "0".
        TapRelationLiteInternal.notifyRelationLiteResult(0)
        assertEquals("""{"relation_lite_result_code":"0"}""", result().toString())
        // Handing over delivers both invitations in the order sent; the team one carries team_id
        // and the game one has no such key.
        StoreAppInvitations.handOver()
        assertEquals("""{"invite_type":"invite_team","open_id":"me","union_id":"u-me","team_id":"team-9"}""", result().toString())
        assertEquals("""{"invite_type":"invite_game","open_id":"me","union_id":"u-me"}""", result().toString())

        // After both unregister calls, neither a result code nor handed-over invitations reach
        // results, so an immediate poll finds nothing.
        bridge.unregisterRelationLiteCallback()
        bridge.unregisterRelationLiteInviteCallback()
        TapRelationLiteInternal.notifyRelationLiteResult(-1)
        StoreAppInvitations.handOver()
        assertNull(results.poll())
    }

    @Test
    fun showTapUserProfileOpensTheProfileCard() {
        // Opening a profile starts the profile card activity, checked here by its class name.
        bridge.showTapUserProfile("f01", null)

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.taptap.sdk.profile.support.internal.ui.UserProfileActivity", started.component!!.className)
    }
}
