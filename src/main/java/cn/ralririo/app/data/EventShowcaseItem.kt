package cn.ralririo.app.data

import org.json.JSONObject

/**
 * One work shown in an event's showcase; showcaseId is unique within an event.
 */
data class EventShowcaseItem(
    val showcaseId: String,
    val title: String,
    val description: String,
    val imageUrl: String,
    val linkUrl: String,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val createdAt: Long?,
) {
    companion object {
        fun fromJson(json: JSONObject): EventShowcaseItem =
            EventShowcaseItem(
                showcaseId = json.requiredString("showcaseId"),
                title = json.stringValue("title"),
                description = json.stringValue("description"),
                imageUrl = json.stringValue("imageUrl", "image"),
                linkUrl = json.stringValue("linkUrl", "url"),
                userId = json.stringValue("userId", "user_id"),
                userName = json.stringValue("userName", "user_name").ifBlank { "匿名用户" },
                userAvatar = json.stringValue("userAvatar", "user_avatar"),
                createdAt = json.longValue("createdAt", "created_at"),
            )
    }
}
