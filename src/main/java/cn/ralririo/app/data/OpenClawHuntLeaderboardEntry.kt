/*
 * Parses one leaderboard row into an OpenClawHuntLeaderboardEntry. It takes most fields as sent,
 * but falls back to the row position for the rank and to a fixed placeholder for a blank name.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class OpenClawHuntLeaderboardEntry(
    val rank: Int,
    val userId: String,
    val userName: String,
    val userAvatar: String,
    val successCount: Int,
    val failedCount: Int,
    val attemptsCount: Int,
    val hunterCredits: Int,
    val lastActionAt: Long?,
) {
    companion object {
        /**
         * The index defaults to 0, so a caller that omits it gets rank 1 whenever the row has no
         * positive rank.
         */
        fun fromJson(
            json: JSONObject,
            index: Int = 0,
        ): OpenClawHuntLeaderboardEntry {
            // For example, a rank of 0 at index 4 becomes 5, while a rank of 3 stays 3 wherever
            // the row sits.
            val rawRank = json.intValue("rank")
            return OpenClawHuntLeaderboardEntry(
                // Non-positive ranks fall back to the 1-based position in the list
                rank = if (rawRank > 0) rawRank else index + 1,
                userId = json.stringValue("userId"),
                userName = json.stringValue("userName").ifBlank { "\u533f\u540d\u730e\u624b" },
                userAvatar = json.stringValue("userAvatar"),
                successCount = json.intValue("successCount"),
                failedCount = json.intValue("failedCount"),
                attemptsCount = json.intValue("attemptsCount"),
                hunterCredits = json.intValue("hunterCredits"),
                lastActionAt = json.longValue("lastActionAt"),
            )
        }
    }
}
