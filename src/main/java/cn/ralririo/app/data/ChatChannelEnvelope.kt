/*
 * Wraps the channels parsed from a response's data array, substituting one default channel when
 * parsing yields none.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ChatChannelEnvelope(
    val channels: List<ChatChannel>
) {
    companion object {
        fun fromResponse(response: JSONObject): ChatChannelEnvelope {
            val channels = response.optJSONArray("data")
                .toObjectList()
                .map { ChatChannel.fromJson(it) }
            // ifEmpty guarantees at least one channel, so callers never receive an empty list.
            return ChatChannelEnvelope(channels.ifEmpty { listOf(buildDefaultChatChannel()) })
        }
    }
}
