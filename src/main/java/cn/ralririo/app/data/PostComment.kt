/*
 * Builds a comment model from a server JSON object, passing several key spellings per field
 * (camelCase and snake_case) so differently shaped payloads map onto one type.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PostComment(
    val id: String,
    val authorId: String,
    val authorName: String,
    val content: String,
    val timeLabel: String,
    val createdAt: Long?,
) {
    companion object {
        /**
         * A blank author name falls back to a fixed anonymous label, and createdAt stays nullable,
         * so callers must handle its absence.
         */
        fun fromJson(json: JSONObject): PostComment =
            PostComment(
                id = json.requiredString("id"),
                authorId = json.stringValue("authorId", "author_id"),
                authorName = json.stringValue("author", "authorName", "author_name").ifBlank { "匿名用户" },
                content = json.stringValue("text", "content"),
                timeLabel = json.stringValue("time"),
                createdAt = json.longValue("createdAt", "created_at"),
            )
    }
}
