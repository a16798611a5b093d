/*
 * Checks the friends-list paging of RelationLiteDataStore against the stub backend, where me and
 * 21 users f00 to f20 follow each other and lonely has no friends. fetch subscribes to a flow
 * before sending the request, so the emitted page cannot be missed, then waits up to five seconds.
 * The first page from an empty token replaces the stored list, and a page from the next token is
 * appended. A user with no friends gets an empty list, forced or not.
 */
package com.taptap.sdk.relation.lite.internal.datastore

import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.login.api.StubLoginService
import com.taptap.sdk.relation.lite.internal.model.FriendsList
import com.taptap.sdk.stub.backend.BackendUser
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RelationLiteDataStoreTest {
    private val store = RelationLiteDataStore

    @Before
    fun setUp() {
        StoreBackend.start().reset()
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("client", RegionType.CN))
        StubLoginService.signIn("me", "u-me")
        listOf("me", "lonely").forEach { StoreBackend.users[it] = BackendUser(it, "u-$it", it) }
        // 0..20 is inclusive, giving 21 friends, and the "%02d" ids f00 to f20 keep them in order.
        for (i in 0..20) {
            val id = "f%02d".format(i)
            StoreBackend.users[id] = BackendUser(id, "u-$id", "Friend $i")
            StoreBackend.follow("me", id)
            StoreBackend.follow(id, "me")
        }
    }

    /** Fetches [token] and returns the page that [flow] emits for it. */
    private fun fetch(flow: SharedFlow<FriendsList>, token: String, force: Boolean = false) = runBlocking {
        // UNDISPATCHED runs the collector on this thread up to its first suspension, so it is
        // already subscribed before fetchFriendsList emits.
        val page = async(start = CoroutineStart.UNDISPATCHED) { flow.first() }
        store.fetchFriendsList(token, force)
        withTimeout(5000) { page.await() }
    }

    @Test
    fun theFirstPageReplacesTheListAndLaterPagesAppend() {
        val first = fetch(store.getInitFriendsList(), "")
        // A next token of "20" means the first page holds 20 of the 21 friends, so the second page
        // holds only f20.
        assertEquals("20", first.nextPageToken)
        assertEquals(first.list, store.getFriendsList())

        val second = fetch(store.getAppendFriendsList(), "20")
        assertEquals(listOf("f20"), second.list.map { it.user.openId })
        // After the append, the stored list holds all 21 friends in order.
        assertEquals((0..20).map { "f%02d".format(it) }, store.getFriendsList().map { it.user.openId })

        // Fetching the first page as lonely replaces the stored list with an empty one, and a
        // forced fetch keeps it empty.
        StubLoginService.signIn("lonely", "u-lonely")
        assertTrue(fetch(store.getInitFriendsList(), "").list.isEmpty())
        assertTrue(store.getFriendsList().isEmpty())
        fetch(store.getInitFriendsList(), "", force = true)
        assertTrue(store.getFriendsList().isEmpty())
    }
}
