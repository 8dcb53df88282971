/*
 * Builds a presence snapshot from a response whose "data" object holds the total and per-channel
 * online counts and user lists. ChatPresenceUser.fromJson parses each user entry.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ChatPresenceSnapshot(
    val allCount: Int,
    val channelCount: Int,
    val allUsers: List<ChatPresenceUser>,
    val channelUsers: List<ChatPresenceUser>,
) {
    companion object {
        fun fromResponse(response: JSONObject): ChatPresenceSnapshot {
            // A missing "data" object gives zero counts and empty lists.
            val data = response.optJSONObject("data") ?: JSONObject()
            return ChatPresenceSnapshot(
                allCount = intValue(data, "allCount"),
                channelCount = intValue(data, "channelCount"),
                allUsers = data.optJSONArray("allUsers").toObjectList().map(ChatPresenceUser::fromJson),
                channelUsers = data.optJSONArray("channelUsers").toObjectList().map(ChatPresenceUser::fromJson),
            )
        }
    }
}
