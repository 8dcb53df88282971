/*
 * Holds one tool submission parsed from JSON, with review and repository fields alongside the
 * user-entered ones. The companion factory is the parsing path. It fills a blank user name, icon
 * or status with fixed defaults and derives both icon display fields from the defaulted icon.
 */
package cn.ralririo.app.data

import org.json.JSONObject

/**
 * Every string field is non-null; only the three timestamps are nullable.
 */
data class ToolSubmission(
    val id: String,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val name: String,
    val category: String,
    val url: String,
    val description: String,
    val icon: String,
    val displayIcon: String,
    val isIconImageUrl: Boolean,
    val status: String,
    val reviewNote: String,
    val toolId: String,
    val githubRepoFullName: String,
    val githubDefaultBranch: String,
    val readme: String,
    val createdAt: Long?,
    val updatedAt: Long?,
    val reviewedAt: Long?,
) {
    companion object {
        /**
         * Only id goes through requiredString. Every other string comes from stringValue, and
         * several of those calls pass both a camelCase and a snake_case key.
         */
        fun fromJson(json: JSONObject): ToolSubmission {
            // The icon is defaulted once here, so icon, displayIcon and isIconImageUrl all come
            // from the same value; a blank icon becomes the rocket emoji before either helper sees
            // it.
            val icon = json.stringValue("icon").ifBlank { "🚀" }
            // userName and status fall back to a fixed placeholder name and "pending"; ifBlank
            // also treats whitespace-only text as blank.
            return ToolSubmission(
                id = json.requiredString("id"),
                userId = json.stringValue("userId", "user_id"),
                userName = json.stringValue("userName").ifBlank { "匿名用户" },
                userAvatar = json.stringValue("userAvatar"),
                name = json.stringValue("name"),
                category = json.stringValue("category"),
                url = json.stringValue("url"),
                description = json.stringValue("description"),
                icon = icon,
                displayIcon = resolveToolDisplayIcon(icon),
                isIconImageUrl = isToolIconImageUrl(icon),
                status = json.stringValue("status").ifBlank { "pending" },
                reviewNote = json.stringValue("reviewNote"),
                toolId = json.stringValue("toolId"),
                githubRepoFullName = json.stringValue("githubRepoFullName"),
                githubDefaultBranch = json.stringValue("githubDefaultBranch"),
                readme = json.stringValue("readme"),
                createdAt = json.longValue("createdAt", "created_at"),
                updatedAt = json.longValue("updatedAt", "updated_at"),
                reviewedAt = json.longValue("reviewedAt", "reviewed_at"),
            )
        }
    }
}
