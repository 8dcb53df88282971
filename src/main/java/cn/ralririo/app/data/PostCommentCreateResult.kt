/*
 * Parses the reply to creating a comment, pairing an optional updated count with the comment
 * itself, which goes through PostComment.fromJson.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PostCommentCreateResult(
    val commentCount: Int?,
    val comment: PostComment,
) {
    companion object {
        /**
         * A missing comment object throws IllegalArgumentException instead of producing a partial
         * result.
         */
        fun fromResponse(response: JSONObject): PostCommentCreateResult =
            PostCommentCreateResult(
                commentCount = response.intOrNull("comments", "commentCount", "comments_count"),
                comment = PostComment.fromJson(
                    response.optJSONObject("comment") ?: throw IllegalArgumentException("Missing required field: comment"),
                ),
            )
    }
}
