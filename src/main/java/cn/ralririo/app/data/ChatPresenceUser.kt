/*
 * Maps one presence entry with camelCase or snake_case keys. A blank name or channel falls back to
 * the same values as ChatModels' defaults. lastActiveAt falls back to created_at and stays null
 * when no timestamp parses.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ChatPresenceUser(
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val channelId: String,
    val lastActiveAt: Long?,
) {
    companion object {
        fun fromJson(json: JSONObject): ChatPresenceUser {
            return ChatPresenceUser(
                userId = stringValue(json, "userId", "user_id"),
                userName = stringValue(json, "userName", "user_name").ifBlank { "赛博创作者" },
                userAvatar = stringValue(json, "userAvatar", "user_avatar"),
                channelId = stringValue(json, "channelId", "channel_id").ifBlank { "general" },
                lastActiveAt = timestampValue(json, "lastActiveAt", "last_active_at", "created_at"),
            )
        }
    }
}
