/*
 * Stand-in for the store's backend (payments, in-app purchase, friends and relations, profile
 * card, log intake): one small HTTP server on localhost that keeps its state in memory. Each
 * module's routes live beside this file; start() points the SDK's HTTP client at it.
 */
package com.taptap.sdk.stub.backend

import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.kit.internal.http.TapHttpClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One request: its JSON body and who sent it. */
class BackendCall(val body: JsonElement, val openId: String?)

/** Thrown by a route to answer `{"success": false, "data": {"code", "msg"}}`. */
class BackendFailure(val code: Int, message: String) : Exception(message)

/** A store user. */
class BackendUser(val openId: String, val unionId: String, val name: String, val avatar: String = "")

object StoreBackend {
    private var server: HttpServer? = null
    private val routes = ConcurrentHashMap<String, (BackendCall) -> JsonElement>()

    /** The users the store knows, by open id. */
    val users = ConcurrentHashMap<String, BackendUser>()

    /** Who follows whom: follower open id to the open ids it follows. Mutual follows are friends. */
    val follows = ConcurrentHashMap<String, MutableSet<String>>()

    /** Every business log the SDK reported. */
    val logs = CopyOnWriteArrayList<JsonObject>()

    fun route(path: String, handler: (BackendCall) -> JsonElement) {
        routes[path] = handler
    }

    fun user(openId: String?): BackendUser =
        openId?.let { users[it] } ?: throw BackendFailure(404, "Unknown user: $openId")

    fun follow(from: String, to: String) {
        follows.getOrPut(from) { ConcurrentHashMap.newKeySet() }.add(to)
    }

    fun isFollowing(from: String, to: String) = follows[from]?.contains(to) == true

    fun areFriends(a: String, b: String) = isFollowing(a, b) && isFollowing(b, a)

    /** Starts the server on a free local port and points the SDK at it. */
    @JvmStatic
    @Synchronized
    fun start(): StoreBackend {
        if (server == null) {
            route("/openlog/report") { call ->
                logs.add(call.body as JsonObject)
                JsonObject(emptyMap())
            }
            PaymentRoutes.install(this)
            RelationRoutes.install(this)
            ProfileRoutes.install(this)
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            http.createContext("/") { exchange ->
                val text = exchange.requestBody.bufferedReader().use { it.readText() }
                val call = BackendCall(
                    if (text.isBlank()) JsonNull else Json.parseToJsonElement(text),
                    exchange.requestHeaders.getFirst("X-Tap-Open-Id")
                )
                val handler = routes[exchange.requestURI.path]
                val envelope = try {
                    handler ?: throw BackendFailure(404, "No such path: ${exchange.requestURI.path}")
                    JsonObject(mapOf("success" to JsonPrimitive(true), "data" to handler(call)))
                } catch (e: BackendFailure) {
                    failure(e.code, e.message)
                } catch (e: Exception) {
                    failure(400, e.toString())
                }
                val bytes = envelope.toString().toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            http.start()
            server = http
        }
        System.setProperty(TapHttpClient.BASE_URL_PROPERTY, "http://127.0.0.1:${server!!.address.port}")
        return this
    }

    private fun failure(code: Int, msg: String?) = JsonObject(
        mapOf(
            "success" to JsonPrimitive(false),
            "data" to JsonObject(mapOf("code" to JsonPrimitive(code), "msg" to JsonPrimitive(msg)))
        )
    )

    /** Forgets every user, follow, log and module state. */
    @JvmStatic
    fun reset() {
        users.clear()
        follows.clear()
        logs.clear()
        PaymentRoutes.reset()
        RelationRoutes.reset()
        ProfileRoutes.reset()
    }
}
