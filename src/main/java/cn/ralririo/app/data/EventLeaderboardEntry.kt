/*
 * Builds leaderboard rows from JSON and normalises invalid rank and blank name values.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class EventLeaderboardEntry(
    val rank: Int,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val score: Int
) {
    companion object {
        fun fromJson(json: JSONObject): EventLeaderboardEntry {
            return EventLeaderboardEntry(
                rank = json.intValue("rank").takeIf { it > 0 } ?: 1,
                userId = json.stringValue("userId", "user_id"),
                userName = json.stringValue("userName").ifBlank { "匿名用户" },
                userAvatar = json.stringValue("userAvatar"),
                score = json.intValue("score")
            )
        }
    }
}
