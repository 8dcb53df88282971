/*
 * Builds a channel record from a JSON object. Blank id, name or prompt fields are replaced with
 * fixed defaults, so these three are never blank. Counts and timestamps are read through shared
 * helpers that accept alternative key spellings.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class ChatChannel(
    val id: String,
    val name: String,
    val prompt: String,
    val messageCount: Int,
    val dailyCount: Int,
    val lastMessageAt: Long?,
    val createdAt: Long?
) {
    companion object {
        fun fromJson(json: JSONObject): ChatChannel {
            // A blank id falls back to general, and that resolved id then decides which default
            // name is used below.
            val id = stringValue(json, "id").ifBlank { "general" }
            return ChatChannel(
                id = id,
                name = stringValue(json, "topic", "name").ifBlank {
                    // Only the general channel gets the tool-sharing title; any other channel
                    // lacking both topic and name gets the generic discussion title.
                    if (id == "general") "AI 工具分享与经验交流" else "AI 综合讨论"
                },
                prompt = stringValue(json, "prompt").ifBlank {
                    "分享你使用的 AI 工具、工作流，或询问他人的使用经验。"
                },
                messageCount = intValue(json, "messageCount"),
                dailyCount = intValue(json, "daily_count", "dailyCount"),
                lastMessageAt = timestampValue(json, "last_message_at", "lastMessageAt", "updated_at"),
                createdAt = timestampValue(json, "created_at", "createdAt")
            )
        }
    }
}
