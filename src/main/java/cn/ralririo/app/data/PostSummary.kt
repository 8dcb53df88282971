/*
 * Builds a post summary from a JSON object. The companion's fromJson reads each field through
 * JSONObject extension helpers, often passing several candidate keys per field in camelCase and
 * snake_case forms, and fills in fallbacks for author and cover data.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PostSummary(
    val id: String,
    val authorId: String,
    val authorName: String,
    val authorRole: String,
    val avatarUrl: String?,
    val title: String,
    val summary: String,
    val coverUrl: String?,
    val imageUrls: List<String>,
    val tools: List<String>,
    val tags: List<String>,
    val category: String,
    val subCategory: String,
    val timeLabel: String,
    val createdAt: Long?,
    val likeCount: Int,
    val commentCount: Int,
    val isPremium: Boolean,
    val price: Int?
) {
    companion object {
        fun fromJson(json: JSONObject): PostSummary {
            // Images are read once and used twice: as imageUrls, and as the last fallback for
            // coverUrl when no cover-like key yields a value.
            val images = json.optStringList("images")
            val rawCategory = json.stringValue("category")
            // The category is normalized first because normalizeSubCategory takes this normalized
            // value, not rawCategory.
            val category = normalizeMainCategory(rawCategory)
            // A blank author name becomes the anonymous-user label and a blank role becomes
            // "user". Summary is never null because of orEmpty, while avatarUrl, coverUrl,
            // createdAt and price may stay null.
            return PostSummary(
                id = json.requiredString("id"),
                authorId = json.stringValue("authorId", "author_id"),
                authorName = json.stringValue("author", "author_name").ifBlank { "匿名用户" },
                authorRole = json.stringValue("authorRole", "author_role").ifBlank { "user" },
                avatarUrl = json.firstNonBlank("avatar"),
                title = json.stringValue("title"),
                summary = json.firstNonBlank("summary", "aiSummary", "ai_summary").orEmpty(),
                coverUrl = json.firstNonBlank("cover", "image", "imageUrl", "image_url") ?: images.firstOrNull(),
                imageUrls = images,
                tools = json.optStringList("tools"),
                tags = normalizeTags(json.optStringList("tags")),
                category = category,
                subCategory = normalizeSubCategory(category, json.stringValue("subCategory", "sub_category")),
                timeLabel = json.stringValue("time"),
                createdAt = json.longValue("createdAt", "created_at"),
                likeCount = json.intValue("likes", "likeCount"),
                commentCount = json.intValue("comments", "comments_count", "commentCount"),
                isPremium = json.anyBooleanValue("isPremium", "is_premium", "need_unlock"),
                price = json.intOrNull("price")
            )
        }
    }
}
