/*
 * Turns a post-detail JSON response into one immutable PostDetail. fromResponse unwraps the
 * optional data object, then reads each field through JSONObject helpers, often passing camelCase
 * and snake_case spellings of the same key, and hands each nested comment to PostComment.fromJson.
 */
package cn.ralririo.app.data

import org.json.JSONObject

/**
 * Only avatarUrl, coverUrl, createdAt and price are nullable; every other field is non-null.
 */
data class PostDetail(
    val id: String,
    val authorId: String,
    val authorName: String,
    val authorRole: String,
    val avatarUrl: String?,
    val title: String,
    val summary: String,
    val contentMarkdown: String,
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
    val likedByMe: Boolean,
    val isPremium: Boolean,
    val price: Int?,
    val comments: List<PostComment>
) {
    companion object {
        fun fromResponse(response: JSONObject): PostDetail {
            // The post may be wrapped in a "data" object or sent as the response itself.
            val post = response.optJSONObject("data") ?: response
            // images is read once and used both as imageUrls and as the last fallback for
            // coverUrl, so with no cover key set and an empty list the cover stays null.
            val images = post.optStringList("images")
            // The main category is normalized first because normalizeSubCategory takes it along
            // with the raw subCategory value.
            val category = normalizeMainCategory(post.stringValue("category"))
            // Only id goes through requiredString; a blank author name or role falls back to the
            // anonymous-user label or user, need_unlock also marks premium, and a missing
            // commentList gives no comments.
            return PostDetail(
                id = post.requiredString("id"),
                authorId = post.stringValue("authorId", "author_id"),
                authorName = post.stringValue("author", "author_name").ifBlank { "匿名用户" },
                authorRole = post.stringValue("authorRole", "author_role").ifBlank { "user" },
                avatarUrl = post.firstNonBlank("avatar"),
                title = post.stringValue("title"),
                summary = post.firstNonBlank("summary", "aiSummary", "ai_summary").orEmpty(),
                contentMarkdown = post.stringValue("content"),
                coverUrl = post.firstNonBlank("cover", "image", "imageUrl", "image_url") ?: images.firstOrNull(),
                imageUrls = images,
                tools = post.optStringList("tools"),
                tags = normalizeTags(post.optStringList("tags")),
                category = category,
                subCategory = normalizeSubCategory(category, post.stringValue("subCategory", "sub_category")),
                timeLabel = post.stringValue("time"),
                createdAt = post.longValue("createdAt", "created_at"),
                likeCount = post.intValue("likes", "likeCount"),
                commentCount = post.intValue("comments", "comments_count", "commentCount"),
                likedByMe = post.anyBooleanValue("likedByMe", "liked_by_me"),
                isPremium = post.anyBooleanValue("isPremium", "is_premium", "need_unlock"),
                price = post.intOrNull("price"),
                comments = post.optJSONArray("commentList")?.toObjectList()?.map { PostComment.fromJson(it) }
                    ?: emptyList()
            )
        }
    }
}
