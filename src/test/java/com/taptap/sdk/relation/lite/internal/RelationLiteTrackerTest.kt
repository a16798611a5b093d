/*
 * Checks what the relation-lite tracker sends to the backend log intake. params polls the logs,
 * flattened to string values, for the first log of an action that matches a filter. The first test
 * follows the SDK's own logs through init, a friends-list call whose start and success share a
 * session id, and the portrait friend picker. It covers the page view, the tip's exposure and
 * re-exposure on resume, and a click whose session id is carried into the opened link. The second
 * test calls the tracker directly and checks which keys appear and how orientation is reported.
 */
package com.taptap.sdk.relation.lite.internal

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.login.api.StubLoginService
import com.taptap.sdk.relation.lite.R
import com.taptap.sdk.relation.lite.TapTapRelationLite
import com.taptap.sdk.relation.lite.internal.ui.portrait.PortraitMessengerActivity
import com.taptap.sdk.stub.backend.BackendUser
import com.taptap.sdk.stub.backend.StoreBackend
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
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

@RunWith(RobolectricTestRunner::class)
class RelationLiteTrackerTest {

    @Before
    fun setUp() {
        StoreBackend.start()
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions("client", RegionType.CN))
        StubLoginService.signIn("me", "u-me")
        StoreBackend.users["me"] = BackendUser("me", "u-me", "Me")
    }

    /** The params, as strings, of the first log with [action] that [where] accepts. */
    private fun params(action: String, where: (Map<String, String>) -> Boolean = { true }): Map<String, String> {
        // Polls for up to five seconds, idling the main looper and sleeping 10 ms between tries.
        // The assert fails the test once the deadline has passed.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            StoreBackend.logs.filter { it["action"]!!.jsonPrimitive.content == action }
                .map { log -> log["params"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content } }
                .firstOrNull(where)?.let { return it }
            assertTrue("no $action log", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun json(text: String?): JsonObject = Json.parseToJsonElement(text!!).jsonObject

    @Test
    fun pageViewsClicksAndLifecycleReportsReachTheLogIntake() {
        // The init log comes from the init call in setUp.
        assertEquals("""{"func_name":"init"}""", params("init")["args"])
        TapTapRelationLite.getFriendsList("", TapTapRelationRequestCallback())
        val start = json(params("start")["args"])
        // func_name is compared through toString, so the JSON string's quotes are part of the
        // expected text.
        assertEquals("\"getFriendsList\"", start["func_name"].toString())
        // The success log must carry the same session id as the start log, which ties both to one
        // call.
        params("success") { json(it["args"])["session_id"] == start["session_id"] }

        val picker = Robolectric.buildActivity(PortraitMessengerActivity::class.java, Intent()).setup()
        val activity = picker.get()
        assertEquals("""{"ui_style_type":"vertical_screen"}""", params("page_view") { it["page"] == "invite_play_friend_list" }["ctx"])
        params("view") { it["object_type"] == "add_friends" }
        // Back on the picker, the tip that still shows is seen again.
        StoreBackend.logs.clear()
        picker.pause().resume()
        params("view") { it["object_type"] == "add_friends" }
        assertEquals("你还没有好友", activity.findViewById<TextView>(R.id.empty_tips_title).text)
        activity.findViewById<View>(R.id.empty_tips_go_tap_button).performClick()
        val click = params("click") { it["object_type"] == "add_friends" }
        assertEquals("""{"ui_style_type":"vertical_screen"}""", click["ctx"])
        // The session id in the click's extra must reappear as the session_id query parameter of
        // the opened URI.
        val sessionId = json(click["extra"])["session_id"]!!.jsonPrimitive.content
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(sessionId, opened.data!!.getQueryParameter("session_id"))
    }

    @Test
    fun parameterMapsLeaveOutEmptyPartsAndTellTheOrientation() {
        RelationLiteTracker.click("p1")
        RelationLiteTracker.track("custom", "p2", "obj", mutableMapOf("k" to "v"), mutableMapOf("a" to "1"), mutableMapOf("e" to "2"))
        RelationLiteTracker.pageTime("p3", 1500)
        RelationLiteTracker.trackFail("f", "s1", errorMessage = "boom")

        // A click with only a page carries just page and ctx; no object_type, extra or args keys
        // appear.
        assertEquals(mapOf("page" to "p1", "ctx" to """{"ui_style_type":"vertical_screen"}"""), params("click") { it["page"] == "p1" })
        // The caller's ctx entries come first, and ui_style_type is added after them.
        assertEquals(
            mapOf("page" to "p2", "ctx" to """{"k":"v","ui_style_type":"vertical_screen"}""", "object_type" to "obj",
                "extra" to """{"e":"2"}""", "args" to """{"a":"1"}"""),
            params("custom")
        )
        // pageTime puts the duration into args as a string, so 1500 becomes "1500".
        assertEquals("""{"page_duration":"1500"}""", params("pageTime") { it["page"] == "p3" }["args"])
        // trackFail sends only args, holding func_name, session_id and error_msg, with no page or
        // ctx.
        assertEquals(mapOf("args" to """{"func_name":"f","session_id":"s1","error_msg":"boom"}"""), params("fail"))

        // Switching the qualifiers to landscape makes later logs report horizontal_screen.
        RuntimeEnvironment.setQualifiers("+land")
        RelationLiteTracker.view("p4")
        assertEquals("""{"ui_style_type":"horizontal_screen"}""", params("view") { it["page"] == "p4" }["ctx"])
    }
}
