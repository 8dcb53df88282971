/*
 * Turns a post-list API response into a typed page, taking posts from a "data" array or else a
 * "posts" array, and filling defaults for missing paging fields.
 */
package cn.ralririo.app.data

import org.json.JSONArray
import org.json.JSONObject

data class PostListEnvelope(
    val posts: List<PostSummary>,
    val page: Int,
    val limit: Int,
    val hasMore: Boolean,
) {
    companion object {
        fun fromResponse(response: JSONObject): PostListEnvelope {
            val rawPosts = when (val payload = response.opt("data")) {
                is JSONArray -> payload
                else -> response.optJSONArray("posts") ?: JSONArray()
            }
            return PostListEnvelope(
                posts = rawPosts.toObjectList().map(PostSummary::fromJson),
                page = response.intValue("page").takeIf { it > 0 } ?: 1,
                limit = response.intValue("limit").takeIf { it > 0 } ?: 20,
                hasMore = response.optBoolean("hasMore", false),
            )
        }
    }
}
