/*
 * Maps a like response to the liked flag plus a nullable count read by intOrNull from likes or
 * likeCount.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class PostLikeResult(
    val liked: Boolean,
    val likes: Int?
) {
    companion object {
        fun fromResponse(response: JSONObject): PostLikeResult {
            return PostLikeResult(
                liked = response.booleanValue("liked"),
                likes = response.intOrNull("likes", "likeCount")
            )
        }
    }
}
