/*
 * Extracts the new post's id from a create reply, preferring a top-level postId over a nested
 * post.id.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PostCreateResult(
    val postId: String,
) {
    companion object {
        fun fromResponse(response: JSONObject): PostCreateResult {
            val id = response.stringValue("postId").ifBlank {
                // An absent post object yields an empty string here, so the check below still
                // runs.
                response.optJSONObject("post")?.stringValue("id").orEmpty()
            }
            // If both sources are blank, the reply is rejected with IllegalArgumentException.
            require(id.isNotBlank()) { "Missing required field: postId" }
            return PostCreateResult(postId = id)
        }
    }
}
