/*
 * Wraps chat remote calls in suspend functions, each building a named request through the client's
 * call lambda and parsing the reply into a typed result. Strings are trimmed, blank optional ids
 * dropped and limits clamped before sending. The repository keeps no state beyond its client.
 */
package cn.ralririo.app.data

import org.json.JSONObject

class ChatRepository(
    private val apiClient: NativeApiClient = NativeApiClient()
) {
    suspend fun getChannels(userId: String? = null): ChatChannelEnvelope {
        val response = apiClient.call("getChannels") {
            // A null or blank userId omits the key entirely; " u1 " is sent as "u1".
            userId?.takeIf { it.isNotBlank() }?.let { put("userId", it.trim()) }
        }
        return ChatChannelEnvelope.fromResponse(response)
    }

    suspend fun getChatMessages(
        channelId: String,
        userId: String? = null,
        limit: Int = 50,
        since: Long? = null
    ): ChatMessageEnvelope {
        require(channelId.isNotBlank()) { "channelId must not be blank" }
        val response = apiClient.call("getChatMessages") {
            put("channelId", channelId.trim())
            // Out-of-range sizes are clamped, not rejected: 0 becomes 1 and 500 becomes 100.
            put("limit", limit.coerceIn(1, 100))
            userId?.takeIf { it.isNotBlank() }?.let { put("userId", it.trim()) }
            // Zero or negative values omit "since", so no lower time bound is sent.
            since?.takeIf { it > 0L }?.let { put("since", it) }
        }
        return ChatMessageEnvelope.fromResponse(response)
    }

    suspend fun getChatPresence(
        channelId: String,
        userId: String? = null,
        limit: Int = 8
    ): ChatPresenceSnapshot {
        val response = apiClient.call("chat.getPresence") {
            put("channelId", channelId.trim())
            // Presence has a lower cap of 20, so the default 8 passes unchanged.
            put("limit", limit.coerceIn(1, 20))
            userId?.takeIf { it.isNotBlank() }?.let { put("userId", it.trim()) }
        }
        return ChatPresenceSnapshot.fromResponse(response)
    }

    suspend fun saveChatMessage(
        sessionToken: String,
        userId: String,
        userName: String,
        userAvatar: String,
        channelId: String,
        text: String
    ): SaveChatMessageResult {
        // These checks throw IllegalArgumentException before any request is made.
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(channelId.isNotBlank()) { "channelId must not be blank" }
        require(text.isNotBlank()) { "text must not be blank" }

        val response = apiClient.call("saveChatMessage") {
            put("sessionToken", sessionToken.trim())
            put("userId", userId.trim())
            put("userName", userName.trim())
            put("userAvatar", userAvatar.trim())
            put("channelId", channelId.trim())
            // Only the text is nested under "message"; the other fields are top-level.
            put(
                "message",
                JSONObject().put("text", text.trim())
            )
        }
        // Negative counts from the server are treated as zero.
        val mentionReplies = response.optInt("mentionReplies").takeIf { it > 0 } ?: 0
        return SaveChatMessageResult(mentionReplies = mentionReplies)
    }

    companion object {
        /**
         * Built on first access; Kotlin's default lazy mode synchronizes that creation.
         */
        val shared by lazy { ChatRepository() }
    }
}
