/*
 * Parses a user's follower, following, like and post counts from a JSON response. It accepts
 * either a body wrapped in a data object or the fields at the top level.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class UserProfileStats(
    val userId: String,
    val followersCount: Int,
    val followingCount: Int,
    val likesCount: Int,
    val postsCount: Int,
) {
    companion object {
        fun fromResponse(response: JSONObject): UserProfileStats {
            // If there is no data object, the response itself is read, so both {"data":{...}} and
            // a flat object parse the same way.
            val data = response.optJSONObject("data") ?: response
            return UserProfileStats(
                userId = data.requiredString("userId"),
                followersCount = data.intValue("followersCount"),
                followingCount = data.intValue("followingCount"),
                likesCount = data.intValue("likesCount"),
                postsCount = data.intValue("postsCount"),
            )
        }
    }
}
