/*
 * Turns one JSON chat message into a ChatMessage, accepting several key spellings per field. It
 * supplies a fallback id and a default user name when those are blank, and computes a display time
 * label once from the creation timestamp.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ChatMessage(
    val id: String,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val text: String,
    val imageUrl: String,
    val createdAt: Long?,
    val timeLabel: String,
    val isBot: Boolean,
    val isAiBuddy: Boolean,
    val aiStyleLabel: String
) {
    companion object {
        /**
         * index is the message's position in its source array; it is used only when building a
         * fallback id.
         */
        fun fromJson(json: JSONObject, index: Int): ChatMessage {
            // Read once so that the fallback id and the time label both use the same timestamp.
            val createdAt = timestampValue(json, "created_at", "createdAt")
            return ChatMessage(
                id = stringValue(json, "_id", "id").ifBlank {
                    buildFallbackMessageId(json, index, createdAt)
                },
                userId = stringValue(json, "user_id", "userId"),
                userName = stringValue(json, "user_name", "username", "userName").ifBlank { "赛博创作者" },
                userAvatar = stringValue(json, "user_avatar", "userAvatar"),
                text = stringValue(json, "content", "text"),
                imageUrl = stringValue(json, "image_data", "image"),
                createdAt = createdAt,
                timeLabel = formatChatRelativeTime(createdAt),
                isBot = booleanValue(json, "is_bot", "isBot"),
                isAiBuddy = booleanValue(json, "is_ai_buddy", "isAiBuddy"),
                aiStyleLabel = stringValue(json, "ai_style_label", "aiStyleLabel")
            )
        }
    }
}
