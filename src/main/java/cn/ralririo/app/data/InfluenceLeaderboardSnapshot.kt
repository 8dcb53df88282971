/*
 * Parses a leaderboard API response into an immutable snapshot. Each leaderboard array entry, and
 * the optional me object, go through InfluenceLeaderboardUser.fromJson, while paging fields get
 * fallback values.
 */
package cn.ralririo.app.data

import org.json.JSONObject

data class InfluenceLeaderboardSnapshot(
    val leaderboard: List<InfluenceLeaderboardUser>,
    val myRank: Int?,
    val totalUsers: Int,
    val me: InfluenceLeaderboardUser?,
    val page: Int,
    val limit: Int,
    val hasMore: Boolean,
    val totalPages: Int
) {
    companion object {
        fun fromResponse(response: JSONObject): InfluenceLeaderboardSnapshot {
            // A missing data object is replaced by an empty one, so parsing goes on rather than
            // failing.
            val data = response.optJSONObject("data") ?: JSONObject()
            // Non-positive values are replaced: myRank becomes null, page and totalPages become 1,
            // and limit becomes 10. For example, a limit of -5 gives 10.
            return InfluenceLeaderboardSnapshot(
                leaderboard = data.optJSONArray("leaderboard").toObjectList()
                    .map { InfluenceLeaderboardUser.fromJson(it) },
                myRank = data.intValue("myRank").takeIf { it > 0 },
                totalUsers = data.intValue("totalUsers"),
                me = data.optJSONObject("me")?.let { InfluenceLeaderboardUser.fromJson(it) },
                page = data.intValue("page").takeIf { it > 0 } ?: 1,
                limit = data.intValue("limit").takeIf { it > 0 } ?: 10,
                hasMore = data.booleanValue("hasMore"),
                totalPages = data.intValue("totalPages").takeIf { it > 0 } ?: 1
            )
        }
    }
}
