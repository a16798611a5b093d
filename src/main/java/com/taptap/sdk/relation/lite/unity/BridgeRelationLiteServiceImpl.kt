/*
 * Bridges engine-side calls to TapTapRelationLite and turns each SDK callback into a JSON string
 * sent through EngineBridgeCallback.onResult. Before any value reaches the SDK, null strings are
 * replaced with empty strings. List and sync requests report "success" 0 or -1 together with the
 * matching fields. Register methods wrap the engine callback in an SDK listener, register that
 * listener, and store it in a map keyed by the engine callback. The unregister methods hand every
 * stored listener back to the SDK and then empty that map.
 */
package com.taptap.sdk.relation.lite.unity

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.lite.TapTapRelationLite
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteCallback
import com.taptap.sdk.relation.lite.internal.TapTapRelationLiteInviteCallback
import com.taptap.sdk.relation.lite.internal.TapTapRelationRequestCallback
import com.taptap.sdk.relation.lite.internal.model.RelationLiteUserItem
import kotlinx.serialization.serializer
import org.json.JSONObject

/**
 * relation API 的 bridge 实现类
 */
class BridgeRelationLiteServiceImpl : BridgeRelationLiteService {
    /**
     * Keeps each wrapper passed to TapTapRelationLite.registerRelationLiteCallback, so
     * unregisterRelationLiteCallback can unregister the same object instances. Registering the
     * same engine callback again overwrites its entry.
     */
    private val callbackMap =
        mutableMapOf<EngineBridgeCallback, TapTapRelationLiteCallback>()
    /**
     * Serves the same role as callbackMap, but for invite listeners, and is emptied only by
     * unregisterRelationLiteInviteCallback.
     */
    private val inviteCallbackMap =
        mutableMapOf<EngineBridgeCallback, TapTapRelationLiteInviteCallback>()

    /**
     * Without a callback no request is made at all, because nothing could receive the result. A
     * null page token is sent to the SDK as an empty string.
     */
    override fun getFansList(nextPageToken: String?, callback: EngineBridgeCallback?) {
        callback ?: return
        // Only the fans-list and error hooks are overridden here, so this request reports results
        // through those two methods alone.
        TapTapRelationLite.getFansList(nextPageToken.orEmpty(), object : TapTapRelationRequestCallback() {
            override fun onFansListResult(
                fansList: List<RelationLiteUserItem>,
                nextPageToken: String,
            ) {
                // Example success payload:
                // {"success":0,"next_page_token":"t2","fans_list":"[{...}]"}. The list is stored
                // as a string holding JSON array text, not as a nested array, so the engine must
                // parse it a second time.
                val jsonObject = JSONObject()
                jsonObject.put("success", 0)
                jsonObject.put("next_page_token", nextPageToken)
                // A serialization failure is logged and replaced by the text "json convert error".
                // The result is still reported with success 0.
                val json = try {
                    val format = TapJson.json
                    format.encodeToString(
                        format.serializersModule.serializer<List<RelationLiteUserItem>>(),
                        fansList
                    )
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
                jsonObject.put(
                    "fans_list",
                    json ?: "json convert error"
                )
                callback.onResult(jsonObject.toString())
            }

            // errorCode is not forwarded. With org.json, putting a null errorMessage leaves the
            // "error_message" key out, so the payload can be just {"success":-1}.
            override fun onRequestError(errorCode: Int, errorMessage: String?) {
                val jsonObject = JSONObject()
                jsonObject.put("success", -1)
                jsonObject.put("error_message", errorMessage)
                callback.onResult(jsonObject.toString())
            }
        })
    }

    /**
     * Works like getFansList, except the list is reported under "following_list" through
     * onFollowingListResult.
     */
    override fun getFollowingList(nextPageToken: String?, callback: EngineBridgeCallback?) {
        callback ?: return
        TapTapRelationLite.getFollowingList(nextPageToken.orEmpty(), object : TapTapRelationRequestCallback() {
            override fun onFollowingListResult(
                followingList: List<RelationLiteUserItem>,
                nextPageToken: String,
            ) {
                val jsonObject = JSONObject()
                jsonObject.put("success", 0)
                jsonObject.put("next_page_token", nextPageToken)
                val json = try {
                    val format = TapJson.json
                    format.encodeToString(
                        format.serializersModule.serializer<List<RelationLiteUserItem>>(),
                        followingList
                    )
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
                // As with fans, this value is either array text or the literal "json convert
                // error", and never a JSONArray.
                jsonObject.put("following_list", json ?: "json convert error")
                callback.onResult(jsonObject.toString())
            }

            override fun onRequestError(errorCode: Int, errorMessage: String?) {
                val jsonObject = JSONObject()
                jsonObject.put("success", -1)
                jsonObject.put("error_message", errorMessage)
                callback.onResult(jsonObject.toString())
            }

        })
    }

    /**
     * Works like getFansList, except the list is reported under "friends_list" through
     * onFriendsListResult.
     */
    override fun getFriendsList(nextPageToken: String?, callback: EngineBridgeCallback?) {
        callback ?: return
        TapTapRelationLite.getFriendsList(nextPageToken.orEmpty(), object : TapTapRelationRequestCallback() {
            override fun onFriendsListResult(
                friendsList: List<RelationLiteUserItem>,
                nextPageToken: String,
            ) {
                val jsonObject = JSONObject()
                jsonObject.put("success", 0)
                jsonObject.put("next_page_token", nextPageToken)
                val json = try {
                    val format = TapJson.json
                    format.encodeToString(
                        format.serializersModule.serializer<List<RelationLiteUserItem>>(),
                        friendsList
                    )
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", throwable = e)
                    null
                }
                jsonObject.put("friends_list", json ?: "json convert error")
                callback.onResult(jsonObject.toString())
            }

            // errorCode is dropped here too, and a null message leaves the "error_message" key
            // out.
            override fun onRequestError(errorCode: Int, errorMessage: String?) {
                val jsonObject = JSONObject()
                jsonObject.put("success", -1)
                jsonObject.put("error_message", errorMessage)
                callback.onResult(jsonObject.toString())
            }

        })
    }

    /**
     * This call gives the engine no result and no callback.
     */
    override fun inviteGameByRelationLite() {
        TapTapRelationLite.inviteGame()
    }

    /**
     * A null team id is passed to the SDK as an empty string.
     */
    override fun inviteTeam(teamId: String?) {
        TapTapRelationLite.inviteTeam(teamId.orEmpty())
    }

    /**
     * Each call creates and registers a new SDK listener, and every listener stays active until
     * unregisterRelationLiteCallback is called.
     */
    override fun registerRelationLiteCallback(callback: EngineBridgeCallback?) {
        callback ?: return
        val relationCallback = object : TapTapRelationLiteCallback {
            override fun onRelationLiteResult(code: Int) {
                val jsonObject = JSONObject()
                // The result code is sent as a string, so code 3 becomes
                // {"relation_lite_result_code":"3"}.
                jsonObject.put("relation_lite_result_code", code.toString())

                callback.onResult(jsonObject.toString())
            }

        }
        // The listener is registered with the SDK first and then recorded, so the unregister path
        // can find the same instance.
        TapTapRelationLite.registerRelationLiteCallback(relationCallback)
        callbackMap[callback] = relationCallback
    }

    override fun registerRelationLiteInviteCallback(callback: EngineBridgeCallback?) {
        callback ?: return
        // One engine callback receives both kinds of invite; the engine tells them apart by
        // "invite_type".
        val relationLiteInviteCallback = object : TapTapRelationLiteInviteCallback {
            override fun onGameInviteReceived(openId: String, unionId: String) {
                val jsonObject = JSONObject()
                jsonObject.put("invite_type", "invite_game")
                jsonObject.put("open_id", openId)
                jsonObject.put("union_id", unionId)

                callback.onResult(jsonObject.toString())
            }

            // Team invites add "team_id" to the same three fields that game invites send.
            override fun onTeamInviteReceived(openId: String, unionId: String, teamId: String) {
                val jsonObject = JSONObject()
                jsonObject.put("invite_type", "invite_team")
                jsonObject.put("open_id", openId)
                jsonObject.put("union_id", unionId)
                jsonObject.put("team_id", teamId)

                callback.onResult(jsonObject.toString())
            }

        }
        TapTapRelationLite.registerRelationLiteInviteCallback(relationLiteInviteCallback)
        inviteCallbackMap[callback] = relationLiteInviteCallback
    }

    /**
     * Null ids reach the SDK as empty strings, and no result comes back to the engine.
     */
    override fun showTapUserProfile(openId: String?, unionId: String?) {
        TapTapRelationLite.showTapUserProfile(openId.orEmpty(), unionId.orEmpty())
    }

    /**
     * The syncRelationAction integer is passed to the SDK unchanged. Both outcomes report only
     * "open_id"; the unionId argument is ignored.
     */
    override fun syncRelationshipWithOpenId(
        syncRelationAction: Int,
        nickname: String?,
        friendNickname: String?,
        friendOpenId: String?,
        callback: EngineBridgeCallback?,
    ) {
        callback ?: return
        TapTapRelationLite.syncRelationshipWithOpenId(
            syncRelationAction, nickname.orEmpty(), friendNickname.orEmpty(), friendOpenId.orEmpty(), object :
                TapTapRelationRequestCallback() {
                // Example failure payload: {"success":-1,"error_message":"...","open_id":"o1"}. If
                // the message is null, the "error_message" key is left out.
                override fun onSyncRelationshipFail(
                    errorMessage: String?,
                    openId: String,
                    unionId: String,
                ) {
                    val jsonObject = JSONObject()
                    jsonObject.put("success", -1)
                    jsonObject.put("error_message", errorMessage)
                    jsonObject.put("open_id", openId)
                    callback.onResult(jsonObject.toString())
                }

                override fun onSyncRelationshipSuccess(openId: String, unionId: String) {
                    val jsonObject = JSONObject()
                    jsonObject.put("success", 0)
                    jsonObject.put("open_id", openId)
                    callback.onResult(jsonObject.toString())
                }

            })
    }

    /**
     * Mirrors syncRelationshipWithOpenId, but both outcomes report "union_id" and ignore openId.
     */
    override fun syncRelationshipWithUnionId(
        action: Int,
        nickname: String?,
        friendNickname: String?,
        friendUnionId: String?,
        callback: EngineBridgeCallback?,
    ) {
        callback ?: return
        TapTapRelationLite.syncRelationshipWithUnionId(action,
            nickname.orEmpty(),
            friendNickname.orEmpty(),
            friendUnionId.orEmpty(),
            object : TapTapRelationRequestCallback() {
                override fun onSyncRelationshipFail(
                    errorMessage: String?,
                    openId: String,
                    unionId: String,
                ) {
                    val jsonObject = JSONObject()
                    jsonObject.put("success", -1)
                    jsonObject.put("error_message", errorMessage)
                    jsonObject.put("union_id", unionId)
                    callback.onResult(jsonObject.toString())
                }

                override fun onSyncRelationshipSuccess(openId: String, unionId: String) {
                    val jsonObject = JSONObject()
                    jsonObject.put("success", 0)
                    jsonObject.put("union_id", unionId)
                    callback.onResult(jsonObject.toString())
                }

            })
    }

    override fun unregisterRelationLiteCallback() {
        // Walks a copy of the values, so the map is emptied only after each wrapper has been
        // passed to the SDK. Calling this when the map is empty does nothing.
        callbackMap.values.toList().forEach {
            TapTapRelationLite.unregisterRelationLiteCallback(it)
        }
        callbackMap.clear()
    }

    override fun unregisterRelationLiteInviteCallback() {
        // Unregisters every stored invite listener in the same snapshot-then-clear order as the
        // relation-callback path.
        inviteCallbackMap.values.toList().forEach {
            TapTapRelationLite.unregisterRelationLiteInviteCallback(it)
        }
        inviteCallbackMap.clear()
    }
}
